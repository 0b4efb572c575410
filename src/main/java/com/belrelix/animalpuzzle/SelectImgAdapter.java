/*
 * Supplies the grid cells for choosing which pictures go into a play set, one cell per row of
 * playSet.imgsInfo. Each cell shows the small image on its background colour, with a checkbox. On
 * every bind, the checkbox state is rebuilt by scanning playSet.imgsToPlay for the row's big image
 * id. Clicks change that same shared list through a listener made for each row. When hints are on,
 * checking a picture also plays its name sound.
 */
package com.belrelix.animalpuzzle;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.belrelix.libs.game.BorderedImageView;
import com.belrelix.libs.game.CubePlaySet;
import com.belrelix.libs.util.AudioPlayer;
import com.belrelix.libs.util.ImageCache;

public class SelectImgAdapter extends BaseAdapter {
	
	public static final String LOG_PREF = "SelectImgAdapter: ";
	
	private Prefs.AnimalsPlaySet playSet  = null;
	private Context context               = null;
	private AudioPlayer audioPlayer       = null;
	private ImageCache imgCache           = null;
	
	private int imgWidth;
	private int imgHeight;
	private boolean hintEnabled = false;
	
	public SelectImgAdapter(Context cnt, Prefs.AnimalsPlaySet ps, AudioPlayer pl, ImageCache cache) {
		
		playSet     = ps;
		context     = cnt;
		audioPlayer = pl;
		
		// Cells are square; the cache is then capped to this size so bitmaps are no larger than a
		// cell.
		imgWidth  = context.getResources().getDimensionPixelSize(R.dimen.select_img_size);
		imgHeight = imgWidth; 
		imgCache = cache;
		imgCache.setBitmapsMaxSize(imgWidth, imgHeight);
		// Read once here, so the hint setting stays fixed for this adapter's lifetime.
		hintEnabled = Prefs.getHintEnabled(cnt);
	}
	
	@Override
	public int getCount() {
		return playSet.imgsInfo.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout gridCell;
		
		// A recycled cell keeps the previous row's colour, image, check state and listener, so
		// everything below is reset on every bind.
		if(convertView == null) {
			gridCell = new LinearLayout(context);
			View.inflate(context, R.layout.select_img, gridCell);
		} else {
			Log.d("AnimalPuzzle", LOG_PREF + " reuse view !");
			gridCell = (LinearLayout) convertView;
		}
		
		BorderedImageView image = (BorderedImageView) gridCell.findViewById(R.id.sel_img);
		
		int imgInfo[] = playSet.imgsInfo[position];
		/* info array:
         *  0: big image resource id
         *  1: small image resource id
         *  2: background color
         *  3: play sound resource id
         *  4: name sound resource id */
		int backgoundColor = imgInfo[Prefs.AnimalsPlaySet.COLOR_ID];
		image.setImageCacheToUse(imgCache);
		image.setBackgroundColor(backgoundColor);
		image.setImageBitmap(imgInfo[Prefs.AnimalsPlaySet.SMALL_IMG_ID]);
		image.invalidate();

		CheckBox chb = (CheckBox) gridCell.findViewById(R.id.sel_img_chb);
		
		// Cleared first so a recycled cell never shows the old row's check when no match is found.
		chb.setChecked(false);
		// check if the image is already checked (so it's in the imgsToPlay list) 
		CubePlaySet.ImgInfo tmpImgInfo;
		for(int i = 0; i < playSet.imgsToPlay.size(); i++) {
			tmpImgInfo = playSet.imgsToPlay.get(i);
			// Entries are matched by the big image id, not the small one shown in the cell.
			if(tmpImgInfo.imgResId == playSet.imgsInfo[position][Prefs.AnimalsPlaySet.IMG_ID]) {
				chb.setChecked(true);
				break;
			}
		}
		
		// A fresh listener captures this row's info and replaces any left on a recycled checkbox.
		chb.setOnClickListener(new CheckBoxClickListener(playSet.imgsInfo[position]));
		
		return gridCell;
	}

	 private class CheckBoxClickListener implements View.OnClickListener {

		 private int nameSound;
		 private int imgResId;
		 private int smallImgResId;
		 private int bcgColor;
		 private int playSound;

		 public CheckBoxClickListener(int[] imginfo) {
			 imgResId      = imginfo[Prefs.AnimalsPlaySet.IMG_ID];
			 smallImgResId = imginfo[Prefs.AnimalsPlaySet.SMALL_IMG_ID];
			 bcgColor      = imginfo[Prefs.AnimalsPlaySet.COLOR_ID];
			 nameSound     = imginfo[Prefs.AnimalsPlaySet.NAME_SOUND_ID];
			 playSound     = imginfo[Prefs.AnimalsPlaySet.SOUND_ID];
		 }

		 @Override
		 public void onClick(View v) {
			 boolean checked = ((CheckBox) v).isChecked();
			 
			 CubePlaySet.ImgInfo tmpImgInfo;
			 int i;
			 // After the loop, i equals size() when no entry matches, or holds the matching index
			 // otherwise.
			 for(i = 0; i < playSet.imgsToPlay.size(); i++) {
				 tmpImgInfo = playSet.imgsToPlay.get(i);
				 if(tmpImgInfo.imgResId == imgResId)
					 break;
			 }
			 // not found in imgsToPlay list. Add it now if the CheckBox has been checked   
			 if((i == playSet.imgsToPlay.size()) && checked) {
				 Log.d("AnimalPuzzle", LOG_PREF + " add image " + imgResId + " to play list ");
				 playSet.addImg(imgResId, smallImgResId, bcgColor, nameSound, playSound);
				 if(hintEnabled) {
					 audioPlayer.playSound(nameSound, true);
				 }
				} else
			    // found in the imgsToPlay list. Remove it now if the CheckBox has been unchecked 
				 if((i < playSet.imgsToPlay.size()) && !checked) {
					 Log.d("AnimalPuzzle", LOG_PREF + " remove image " + imgResId + " from play list ");
					 playSet.imgsToPlay.remove(i);
				 }
		 }
	 }
}
