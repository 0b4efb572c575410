package com.belrelix.animalpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.belrelix.libs.util.MyBanner;
import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests do as a user of the app: a fresh start of the process, the way into the main
 * screen, taps, and what the user hears and sees.
 */
public class PuzzleUser {

	private static final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** The static state that a new process starts with; every sound is recorded. */
	public static void newProcess() throws ReflectiveOperationException {
		Field playSet = Prefs.class.getDeclaredField("animalPlaySet");
		playSet.setAccessible(true);
		playSet.set(null, null);
		MyBanner.clear();
		// the animations left by an earlier test would wait for frames of a looper that was reset
		ValueAnimator.clearAllAnimations();
		players.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	public static boolean played(int soundResId) {
		for (ShadowMediaPlayer player : players) {
			if (player.getSourceResId() == soundResId) {
				return true;
			}
		}
		return false;
	}

	/** First start from the launcher: the choose-animals screen opens, the first count animals are checked and Play tapped. */
	public static ActivityController<MainActivity> startMain(int count) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent selectIntent = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class, selectIntent).setup();
		GridView grid = select.get().findViewById(R.id.sel_img_grid);
		for (int i = 0; i < count; i++) {
			grid.getChildAt(i).findViewById(R.id.sel_img_chb).performClick();
		}
		select.get().findViewById(R.id.sel_play_btn).performClick();
		returnTo(main, selectIntent, select);
		return main;
	}

	/** The screen opened by intent finishes and hands its result back to main. */
	public static void returnTo(ActivityController<MainActivity> main, Intent intent, ActivityController<? extends Activity> screen) {
		screen.pause().stop().destroy();
		shadowOf(main.get()).receiveResult(intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
		idle(0);
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	public static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
