/*
 * Hosts the puzzle board, the hint picture and the celebration view, and gives the same
 * AudioPlayer to all three and the same ImageCache to the board and the hint. onCreate reads the
 * current play set, and with fewer than two animals it opens the choose-animals screen without
 * building any views. Whatever screen returns, onActivityResult reads the saved set again, then
 * finishes the activity or recreates it. A bingo from the board starts a five-second celebration,
 * and when the celebration ends the board starts a new game.
 */
package com.belrelix.animalpuzzle;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.belrelix.libs.animation.BingoAnimationView;
import com.belrelix.libs.game.CubePlayField;
import com.belrelix.libs.game.PlayHint;
import com.belrelix.libs.util.AudioPlayer;
import com.belrelix.libs.util.ImageCache;

/**
 * The puzzle board with its hint picture and the celebration over it. The game needs two animals
 * at least, so a start with fewer opens the choose-animals screen first.
 */
public class MainActivity extends Activity implements View.OnClickListener,
		CubePlayField.BingoListener, BingoAnimationView.AnimationCompleteListener {

	/**
	 * Request codes that tell the two child screens apart, though onActivityResult handles both in
	 * the same way.
	 */
	private static final int SELECT_REQUEST = 1;
	private static final int PREFS_REQUEST = 2;
	/**
	 * Celebration length in milliseconds: 5*1000 = 5000, passed to startAnimation on every bingo.
	 */
	private static final int BINGO_DURATION = 5*1000;
	/**
	 * BINGO_IMG_SIZE is passed as both width and height of each celebration image, and
	 * BINGO_IMG_COUNT is the number of images in every set.
	 */
	private static final int BINGO_IMG_SIZE = 70;
	private static final int BINGO_IMG_COUNT = 20;

	/**
	 * These stay null until onCreate, and after the early return there only player is set.
	 */
	private AudioPlayer player = null;
	private CubePlayField playField = null;
	private BingoAnimationView bingoView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		player = new AudioPlayer(this);

		// With fewer than two animals, onCreate returns before setContentView, so no views or
		// listeners exist until onActivityResult recreates or finishes the activity.
		Prefs.AnimalsPlaySet playSet = Prefs.getCurrentPlaySet(this);
		if (playSet.imgsToPlay.size() < 2) {
			startActivityForResult(new Intent(this, SelectActivity.class), SELECT_REQUEST);
			return;
		}

		setContentView(R.layout.activity_main);
		ImageCache imageCache = new ImageCache(6);

		// The board is sized once, at its first layout, so it gets everything before that.
		playField = (CubePlayField)findViewById(R.id.main_play_field);
		playField.setImageCacheToUse(imageCache);
		playField.setAudioPlayer(player);
		playField.setGameParms(playSet, Prefs.getRowsCount(this), Prefs.getColoumnsCount(this));
		playField.setBingoListener(this);

		PlayHint hint = (PlayHint)findViewById(R.id.main_hint);
		hint.setImageCacheToUse(imageCache);
		hint.setAudioPlayer(player);
		hint.setPlaySet(playSet);

		bingoView = (BingoAnimationView)findViewById(R.id.main_bingo);
		bingoView.setAudioPlayer(player);
		bingoView.setAnimationCompleteListener(this);
		// One set for each kind of animation, each with a single bitmap; only bubbles and balloons
		// play a pop sound, and the others pass NO_SOUND.
		addBingoSet(BingoAnimationView.BUBBLE_ANIM, R.drawable.bubble, R.raw.pop_snd);
		addBingoSet(BingoAnimationView.BALOON_ANIM, R.drawable.balloon, R.raw.pop_snd);
		addBingoSet(BingoAnimationView.FALLING_STAR_ANIM, R.drawable.star, BingoAnimationView.NO_SOUND);
		addBingoSet(BingoAnimationView.BUTTERFLY_ANIM, R.drawable.butterfly, BingoAnimationView.NO_SOUND);
		addBingoSet(BingoAnimationView.BALL_ANIM, R.drawable.ball, BingoAnimationView.NO_SOUND);

		findViewById(R.id.main_select_btn).setOnClickListener(this);
		findViewById(R.id.main_prefs_btn).setOnClickListener(this);
	}

	/**
	 * Puts the one resource id in an array and gives every set the same square size and image
	 * count.
	 */
	private void addBingoSet(int type, int bitmapResId, int touchSound) {
		bingoView.addBingoSet(type, new int[]{bitmapResId}, BINGO_IMG_SIZE, BINGO_IMG_SIZE,
				BINGO_IMG_COUNT, touchSound);
	}

	/**
	 * Only the select and prefs buttons are registered, so any other view id here means the prefs
	 * button.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_select_btn) {
			startActivityForResult(new Intent(this, SelectActivity.class), SELECT_REQUEST);
		} else {
			startActivityForResult(new Intent(this, PrefsActivity.class), PREFS_REQUEST);
		}
	}

	/**
	 * The request code and result code are ignored, so a cancelled screen is handled like a
	 * confirmed one. For example, leaving the choose-animals screen with one animal checked closes
	 * the app.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Prefs.getCurrentPlaySet(this).imgsToPlay.size() < 2) {
			finish();
		} else {
			// The choice or the size may have changed, and the board is built only once.
			recreate();
		}
	}

	@Override
	public void onBingo() {
		bingoView.startAnimation(BINGO_DURATION);
	}

	/**
	 * The next round starts only after the celebration has run to its end.
	 */
	@Override
	public void onAnimationComplete(BingoAnimationView animationView) {
		playField.startNewGame();
	}

	/**
	 * Stops any sound still playing before the screen loses focus.
	 */
	@Override
	public void onPause() {
		player.stopSound();
		super.onPause();
	}

}
