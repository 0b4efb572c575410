/*
 * Shows the images of a CubePlaySet one at a time in the rounded image view. On each touch-down it
 * steps to the next image, wrapping to the first, and plays a click when an AudioPlayer is set.
 * bitmapId indexes imgsToPlay, and that entry's resource id goes to the inherited drawing code.
 * The first image appears in setPlaySet if the view already has a size, otherwise in
 * onSizeChanged.
 */
package com.belrelix.libs.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belrelix.libs.R;
import com.belrelix.libs.util.AudioPlayer;

public class PlayHint extends RConerImageView {

	protected AudioPlayer player = null;
	protected CubePlaySet playSet = null;
	protected int bitmapId = -1;

	public PlayHint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayHint(Context context) {
		super(context);
	}

	public void setPlaySet(CubePlaySet set) {
		playSet = set;
		if ((imgHeight > 0) && (imgWidth > 0)) {
			if (!playSet.imgsToPlay.isEmpty()) {
				bitmapId = 0;
				bitmapResId = playSet.imgsToPlay.get(bitmapId).imgResId;
				drawBitmap();
			}
		}
	}

	public void setAudioPlayer(AudioPlayer pl) {
		player = pl;
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		// Zeroing the id first makes the parent's resize skip its own draw, since it redraws only
		// ids above zero; the first image of the set is drawn below instead.
		bitmapResId = 0;
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		if (playSet != null) {
			if (!playSet.imgsToPlay.isEmpty()) {
				bitmapId = 0;
				bitmapResId = playSet.imgsToPlay.get(bitmapId).imgResId;
				drawBitmap();
			}
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (playSet != null) {
				// show the next image, wrapping around
				bitmapId++;
				if (bitmapId >= playSet.imgsToPlay.size()) {
					bitmapId = 0;
				}
				bitmapResId = playSet.imgsToPlay.get(bitmapId).imgResId;
				drawBitmap();
				invalidate();
				// Play the sound
				if (player != null) {
					player.playSound(R.raw.click_snd, true);
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
