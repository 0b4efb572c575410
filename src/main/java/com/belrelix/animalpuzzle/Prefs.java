/*
 * Keeps the game's persistent settings in one private SharedPreferences file and holds the fixed
 * table of animals with their images, background colors and sounds. Each small static getter or
 * setter opens the file and either reads a key with a default or writes a key and commits at once.
 * The board size is stored as an index into cubeDimens, and the row and column counts are parsed
 * from that label's digits. The selected animals live in one lazily built AnimalsPlaySet shared by
 * the whole process. It is restored from a dot-delimited string of image ids, which savePlaySet
 * writes back.
 */
package com.belrelix.animalpuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belrelix.libs.game.CubePlaySet;

import java.util.Locale;

public class Prefs {
	
	public static final String LOG_PREF = "Prefs: ";
	
	/**
	 * Name of the private preferences file that holds every key below.
	 */
	private static final String PREF = "CubePuzzle_Prefs";
	private static final String PREF_IMAGE_COUNT = "ImageCountID";
	private static final String PREF_RATE = "RateID";
	private static final String PREF_NAME_HINT = "NameHintID";	
	private static final String PREF_DIMENS = "DimensID";
	private static final String PREF_SEL_IMAGES = "SelImagesID";

	/**
	 * Index into cubeDimens used when nothing is stored, which is "2 x 2".
	 */
	public static final int DEFAULT_DIMEN_ID = 1;
	/**
	 * Every label is "R x C" with one-digit counts, so the row digit sits at index 0 and the
	 * column digit at index 4. getRowsCount and getColoumnsCount depend on this layout.
	 */
	public static final String cubeDimens[] = {"2 x 1","2 x 2","2 x 3", "3 x 1","3 x 2","3 x 3","3 x 4", 
					"4 x 1","4 x 2","4 x 3","4 x 4","4 x 5", "5 x 2","5 x 3","5 x 4","5 x 5"};
	
	/**
	 * Built on first use and shared by every caller in the process.
	 */
	private static AnimalsPlaySet animalPlaySet = null;
	// each row: image, small image, background color, sound, name sound
	private static final int[][] animalsInfo = new int[][]{
		{
			R.drawable.cow, 
			R.drawable.cow_sm,
			0xffd4fcc5,
			R.raw.cow,
			R.raw.cow_n
		},{
			R.drawable.owl,
			R.drawable.owl_sm,
			0xfffcfcb3,
			R.raw.owl,
			R.raw.owl_n
		},{
			R.drawable.sheep, 
			R.drawable.sheep_sm,
			0xffedd6a7,
			R.raw.sheep,
			R.raw.sheep_n
		},{
			R.drawable.cat, 
			R.drawable.cat_sm,
			0xfffad6d0,
			R.raw.cat,
			R.raw.cat_n
		},{
			R.drawable.dog, 
			R.drawable.dog_sm,
			0xffc5fafa,
			R.raw.dog,
			R.raw.dog_n
		},{
			R.drawable.zebra, 
			R.drawable.zebra_sm,
			0xffd8f5b3,
			R.raw.zebra,
			R.raw.zebra_n
		},{
			R.drawable.hippo, 
			R.drawable.hippo_sm,
			0xfff4fc9a,
			R.raw.hippo,
			R.raw.hippo_n
		},{
			R.drawable.pig, 
			R.drawable.pig_sm,
			0xffc3fad5,
			R.raw.pig,
			R.raw.pig_n
		},{
			R.drawable.elephant, 
			R.drawable.elephant_sm,
			0xffffe1bf,
			R.raw.elephant,
			R.raw.elephant_n
		},{
			R.drawable.leopard, 
			R.drawable.leopard_sm,
			0xffc2d5ed,
			R.raw.leopard,
			R.raw.leopard_n
		},{
			R.drawable.giraffe, 
			R.drawable.giraffe_sm,
			0xffb4f7f1,
			R.raw.giraffe,
			R.raw.giraffe_n
		},{
			R.drawable.horse, 
			R.drawable.horse_sm,
			0xffe5ffb5,
			R.raw.horse,
			R.raw.horse_n
		},{
			R.drawable.bee, 
			R.drawable.bee_sm,
			0xffd5d6d2,
			R.raw.bee,
			R.raw.bee_n
		},{
			R.drawable.goat, 
			R.drawable.goat_sm,
			0xfff5f5ab,
			R.raw.goat,
			R.raw.goat_n
		},{
			R.drawable.monkey, 
			R.drawable.monkey_sm,
			0xffe8bae8,
			R.raw.monkey,
			R.raw.monkey_n
		},{
			R.drawable.eagle, 
			R.drawable.eagle_sm,
			0xfffcd2d6,
			R.raw.eagle,
			R.raw.eagle_n
		},{
			R.drawable.kangaroo, 
			R.drawable.kangaroo_sm,
			0xffd1f5ab,
			R.raw.kangaroo,
			R.raw.kangaroo_n
		},{
			R.drawable.penguin, 
			R.drawable.penguin_sm,
			0xfffcf1c3,
			R.raw.penguin,
			R.raw.penguin_n
		},{
			R.drawable.moose, 
			R.drawable.moose_sm,
			0xffc4d7f2,
			R.raw.moose,
			R.raw.moose_n
		},{
			R.drawable.lion, 
			R.drawable.lion_sm,
			0xffbaedb4,
			R.raw.lion,
			R.raw.lion_n
		},{
			R.drawable.polar_bear, 
			R.drawable.polar_bear_sm,
			0xffaee5fc,
			R.raw.polar_bear,
			R.raw.polar_bear_n
		},{
			R.drawable.beaver, 
			R.drawable.beaver_sm,
			0xfff2d0ed,
			R.raw.beaver,
			R.raw.beaver_n
		},{
			R.drawable.tiger, 
			R.drawable.tiger_sm,
			0xff9cfce4,
			R.raw.tiger,
			R.raw.tiger_n
		},{
			R.drawable.ostrich, 
			R.drawable.ostrich_sm,
			0xfffeffb0,
			R.raw.ostrich,
			R.raw.ostrich_n
		},{
			R.drawable.squirrel, 
			R.drawable.squirrel_sm,
			0xffdbffb0,
			R.raw.squirrel,
			R.raw.squirrel_n
		},{
			R.drawable.peacock, 
			R.drawable.peacock_sm,
			0xffc4e4e6,
			R.raw.peacock,
			R.raw.peacock_n
		},{
			R.drawable.rabbit, 
			R.drawable.rabbit_sm,
			0xffe4c2ff,
			R.raw.rabbit,
			R.raw.rabbit_n
		},{
			R.drawable.chicken, 
			R.drawable.chicken_sm,
			0xffc2fffb,
			R.raw.chicken,
			R.raw.chicken_n
		},{
			R.drawable.duck, 
			R.drawable.duck_sm,
			0xfff7f1b9,
			R.raw.duck,
			R.raw.duck_n
		},{
			R.drawable.wolf,
			R.drawable.wolf_sm,
			0xffffd1d5,
			R.raw.wolf,
			R.raw.wolf_n
		},{
			R.drawable.turtle,
			R.drawable.turtle_sm,
			0xffffeccf,
			R.raw.turtle,
			R.raw.turtle_n
		},{
			R.drawable.bison,
			R.drawable.bison_sm,
			0xffa4fca4,
			R.raw.bison,
			R.raw.bison_n
		}
	};
	
	/**
	 * Increments the stored counter and returns the new value, so the first call ever returns 1.
	 * commit writes synchronously before the method returns.
	 */
	public static int getFilesCount(Context cnt)	{
		SharedPreferences shPref = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		int count = shPref.getInt(PREF_IMAGE_COUNT, 0);
		count++;
		SharedPreferences.Editor editor = shPref.edit();
		editor.putInt(PREF_IMAGE_COUNT, count);
		editor.commit();
		return count;
	}

	/**
	 * Returns false until setRated has stored true.
	 */
	public static boolean isRated(Context cnt)	{
		SharedPreferences shPref = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		return shPref.getBoolean(PREF_RATE, false);
	}

	public static void setRated(Context cnt)	{
		SharedPreferences shPref = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shPref.edit();
		editor.putBoolean(PREF_RATE, true);
		editor.commit();
	}
	
	/**
	 * Other languages get false whatever is stored. For English and Russian the default is true.
	 */
	public static boolean getHintEnabled(Context cnt){
		// name hints exist only for English and Russian
		String loc = Locale.getDefault().getLanguage();
		loc = loc.substring(0,2);
		loc = loc.toLowerCase();
		if (loc.equals("en") || loc.equals("ru")){
			SharedPreferences shPref = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE);
			return shPref.getBoolean(PREF_NAME_HINT, true);
		}else
			return false;
	}
	
	public static void setHintEnabled(Context cnt, boolean en){
		SharedPreferences shPref = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shPref.edit();
		editor.putBoolean(PREF_NAME_HINT, en);
		editor.commit();
	}
	
	public static int getCubeDimenId(Context cnt){
		SharedPreferences shPref = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		return shPref.getInt(PREF_DIMENS, DEFAULT_DIMEN_ID);
	}
	
	public static void setCubeDimenId(Context cnt, int i){
		// Out-of-range indexes are logged and ignored, so only valid cubeDimens indexes are ever
		// written here.
		if (i<0 || i>= cubeDimens.length){
			Log.e("AnimalPuzzle", LOG_PREF+" invalid cube dimen id got :"+i);
			return;
		}
		SharedPreferences shPref = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shPref.edit();
		editor.putInt(PREF_DIMENS, i);
		editor.commit();
	}
	
	public static int getRowsCount(Context cnt){
		SharedPreferences shPref = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		// Subtracting 48, the character code of '0', turns the first digit into its value: "2 x 3"
		// gives 2 rows.
		int i = shPref.getInt(PREF_DIMENS, DEFAULT_DIMEN_ID);
		// first digit of "R x C" as a number
		return cubeDimens[i].charAt(0)-48;		
	}
	
	public static int getColoumnsCount(Context cnt){
		SharedPreferences shPref = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		// For "2 x 3", charAt(4) is '3', giving 3 columns.
		int i = shPref.getInt(PREF_DIMENS, DEFAULT_DIMEN_ID);
		// last digit of "R x C" as a number
		return cubeDimens[i].charAt(4)-48;		
	}
	
	/**
	 * This does nothing until the play set has been loaded. Each selected id is wrapped in dots,
	 * so ids 12 and 34 become ".12..34.". The dots let getAnimalsPlaySet match whole ids only, so
	 * 12 cannot match inside ".123.".
	 */
	public static void savePlaySet(Context cnt) {
		if (animalPlaySet != null) {
			SharedPreferences shPref = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shPref.edit();
			StringBuffer buf = new StringBuffer(150);
			for (int i = 0; i < animalPlaySet.imgsToPlay.size(); i++)
				buf.append(
						"." + animalPlaySet.imgsToPlay.get(i).imgResId+ ".");
			editor.putString(PREF_SEL_IMAGES, buf.toString());
			editor.commit();
		}
	}	

	
	/**
	 * Package-level access to the shared, lazily built play set.
	 */
	static AnimalsPlaySet getCurrentPlaySet(Context cnt) {
		return getAnimalsPlaySet(cnt);
	}
	
	private static AnimalsPlaySet getAnimalsPlaySet(Context cnt) {
		// The set is built only once, and later calls return the same object. Changes made through
		// imgsToPlay are therefore seen by every screen until savePlaySet stores them.
		if (animalPlaySet == null) {
			animalPlaySet = new AnimalsPlaySet(animalsInfo);
			SharedPreferences shPref = cnt.getSharedPreferences(PREF, Context.MODE_PRIVATE);
			String str = shPref.getString(PREF_SEL_IMAGES, "");
			// The selection is restored in table order, not saved order. With no stored string
			// nothing matches, and the set starts empty.
			for (int j = 0; j < animalsInfo.length; j++) {				
				int[] info = animalsInfo[j];
				if (str.contains("." + info[AnimalsPlaySet.IMG_ID] + ".")) {
					// The name sound goes in as selSound and the plain sound as bingoSound, so
					// they end up in nameSoundResId and bingoSoundResId respectively.
					animalPlaySet.addImg(info[AnimalsPlaySet.IMG_ID],
							info[AnimalsPlaySet.SMALL_IMG_ID], info[AnimalsPlaySet.COLOR_ID],
							info[AnimalsPlaySet.NAME_SOUND_ID], info[AnimalsPlaySet.SOUND_ID]);
				}
			}
		}
		return animalPlaySet;
	}
	
	/**
	 * Keeps the full animal table in imgsInfo, while the chosen subset lives in the inherited
	 * imgsToPlay list.
	 */
	public static class AnimalsPlaySet extends CubePlaySet {
		
		public int imgsInfo[][] = null;
		
		/**
		 * Column indexes into each animalsInfo row.
		 */
		public static final int IMG_ID = 0;
		public static final int SMALL_IMG_ID = 1;
		public static final int COLOR_ID = 2;
		public static final int SOUND_ID = 3;
		public static final int NAME_SOUND_ID = 4;
		public static final int MAX_SMALL_SIZE = 400;
		
		public AnimalsPlaySet(int[][] info) {
			super(null);
			imgsInfo = info;
		}
		
		public void addImg(int img, int smimg, int backg, int selSound, int bingoSound){
			imgsToPlay.add(new AnimalImgInfo(img, smimg, backg, selSound, bingoSound));
		}
		
		/**
		 * Extends the base image entry with the small image, background color and both sound ids.
		 */
		class AnimalImgInfo extends CubePlaySet.ImgInfo {
			int smallImgResId = 0;
			int bcgColor = 0;
			int nameSoundResId = 0;
			int bingoSoundResId = 0;
			AnimalImgInfo(int img, int smimg, int backg, int selSound, int bingoSound){
				imgResId        = img;
				smallImgResId   = smimg;
				bcgColor        = backg;
				nameSoundResId  = selSound;
				bingoSoundResId = bingoSound;				
			}
		}
		
	}

}
