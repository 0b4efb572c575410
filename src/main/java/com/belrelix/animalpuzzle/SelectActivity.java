/*
 * Screen where the player chooses which animals to play with. It shows the shared play set in a
 * grid through SelectImgAdapter, backed by a sound player and an image cache. Play closes with
 * RESULT_OK only when at least two images are selected; Return closes with RESULT_CANCELED.
 * onPause stops sound, writes the selection back to preferences and releases cached bitmaps, so
 * the choices are saved whenever the screen is paused.
 */
package com.belrelix.animalpuzzle;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.belrelix.libs.util.AudioPlayer;
import com.belrelix.libs.util.ImageCache;
import com.belrelix.libs.util.MyBanner;

public class SelectActivity extends Activity implements View.OnClickListener {
	
	private MyBanner myBanner;
	private AudioPlayer player = null;
	private ImageCache imageCache = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		
		myBanner = (MyBanner)findViewById(R.id.my_banner);
		
		// The volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		player = new AudioPlayer(this);
		imageCache = new ImageCache(6);
		GridView gridView = (GridView)findViewById(R.id.sel_img_grid);
		SelectImgAdapter ia = new SelectImgAdapter(this, 
									Prefs.getCurrentPlaySet(this),
									player, 
									imageCache);
		gridView.setAdapter(ia);
		
		Button btn = (Button)findViewById(R.id.sel_play_btn);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.sel_return_btn);
		btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.sel_play_btn:
				// at least two images are needed to play
				if (Prefs.getCurrentPlaySet(this).imgsToPlay.size() < 2){
					Toast.makeText(SelectActivity.this, R.string.nothing_to_play, Toast.LENGTH_SHORT).show();						
				}else{
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case R.id.sel_return_btn:
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
				break;
		}
		
	}
	
	@Override
	public void onPause(){
		// The selection is saved here rather than in the button handlers, so it is saved on both
		// Play and Return.
		player.stopSound();
		Prefs.savePlaySet(this);
		imageCache.releaseAllBitmaps();
		myBanner.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		myBanner.onResume();
	}


}
