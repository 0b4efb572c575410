package com.belrelix.libs.game;

import java.util.ArrayList;

/**
 * {@link CubePlaySet} encapsulates all the imformation needed to play puzzle
 */
public class CubePlaySet {
	public static class ImgInfo {
		public int imgResId;		//id of bitmap resource
	}

	public ArrayList<ImgInfo> imgsToPlay;	//images used on the playfield
	public int[] images;	//array of all resource ids for bitmaps available to play
	
	/**
	 * imgsToPlay starts empty and must be filled before CubePlayField starts a game.
	 */
	public CubePlaySet(int[] info) {
		images = info;
		
		imgsToPlay = new ArrayList<ImgInfo>();
	}
}
