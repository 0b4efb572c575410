/*
 * Draws a square preview of the puzzle board for the settings screen: a randomly chosen animal's
 * small image over its background color, with a drop shadow and grid lines for the stored row and
 * column counts. onSizeChanged does the sizing and loading: it picks the animal and builds the
 * scale matrix and shadow rectangle. onDraw relies on the fields set there. It reads the row and
 * column counts from Prefs on every pass, so a redraw request alone shows a new board size.
 */
package com.belrelix.animalpuzzle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class PrefImage extends View {

	public static final String LOG_PREF = "PrefImage: ";

	private int GRID_COLOR = 0;
	private int GRID_COLOR_LIGHT = 0;

	private int imgWidth = 0;
	private int imgHeight = 0;

	/**
	 * Only a starting value; both constructors replace it with the select_shadow_width dimension.
	 */
	private int SHADOW_WIDTH = 5;
	private float SHADOW_RADIUS = 5;     

	private Paint shadowPaint = null;

	private Matrix matrix = null;
	private Paint paint = null;

	private Rect shadowRect = null;

	private Bitmap animalBitmap = null;
	private int bcgColor = 0;

	/**
	 * Both constructors build the same paints; the one taking an AttributeSet is used when the
	 * view is inflated from a layout.
	 */
	public PrefImage(Context context) {
		super(context);
		Resources res = getResources();
		GRID_COLOR = res.getColor(R.color.PlayGrid);
		GRID_COLOR_LIGHT = res.getColor(R.color.PlayGridLight);
		matrix = new Matrix();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		paint.setColor(GRID_COLOR);
		// Grid lines are half as thick as the play_line_size dimension.
		paint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.play_line_size)/2);
		paint.setStyle(Paint.Style.STROKE);    
		SHADOW_WIDTH = res.getDimensionPixelSize(R.dimen.select_shadow_width);
		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(GRID_COLOR);
		// The shadow falls SHADOW_WIDTH pixels right and down, which is why onSizeChanged shrinks
		// the square by that amount.
		shadowPaint.setShadowLayer(SHADOW_RADIUS, SHADOW_WIDTH, SHADOW_WIDTH, res.getColor(R.color.Shadow));    
	}

	public PrefImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		GRID_COLOR = res.getColor(R.color.PlayGrid);
		GRID_COLOR_LIGHT = res.getColor(R.color.PlayGridLight);
		matrix = new Matrix();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		paint.setColor(GRID_COLOR);
		paint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.play_line_size)/2);
		paint.setStyle(Paint.Style.STROKE);
		SHADOW_WIDTH = res.getDimensionPixelSize(R.dimen.select_shadow_width);
		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(GRID_COLOR);
		shadowPaint.setShadowLayer(SHADOW_RADIUS, SHADOW_WIDTH, SHADOW_WIDTH, res.getColor(R.color.Shadow));    
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
		super.onSizeChanged(xNew, yNew, xOld, yOld);

		// square preview leaving room for the shadow
		imgWidth  = xNew >= yNew ? yNew : xNew;
		// For a 300 x 400 view and a 5 px shadow, the square is 295 x 295.
		imgWidth -= SHADOW_WIDTH;
		imgHeight = imgWidth;

		// pick a random animal as the preview image
		Random rnd = new Random();
		Prefs.AnimalsPlaySet set = Prefs.getCurrentPlaySet(this.getContext());
		// The animal is drawn from the full table, not only the selected images, and a new one is
		// chosen on each size change.
		int info[] = set.imgsInfo[rnd.nextInt(set.imgsInfo.length)];

		animalBitmap = BitmapFactory.decodeResource(getContext().getResources(), info[Prefs.AnimalsPlaySet.SMALL_IMG_ID]);
		bcgColor = info[Prefs.AnimalsPlaySet.COLOR_ID];

		int dw = animalBitmap.getWidth();
		int dh = animalBitmap.getHeight();

		float scaleX, scaleY;
		if (dw == imgWidth && dh == imgHeight){
			scaleX = 1.0f;
			scaleY = 1.0f;
		}else{
			// Each axis is scaled on its own so the bitmap exactly fills the square, without
			// keeping its aspect ratio. For example, a width of 200 into 295 gives a scale of
			// 1.475.
			scaleX = (float)imgWidth  / dw;
			scaleY = (float)imgHeight / dh;
		}

		// With that scale the scaled size equals the square, so the offset is 0. The +0.5 and int
		// cast round any leftover margin to whole pixels.
		float dx = (int) ((imgWidth  - dw * scaleX) * 0.5f + 0.5f);
		float dy = (int) ((imgHeight - dh * scaleY) * 0.5f + 0.5f);

		matrix.setScale(scaleX, scaleY);
		matrix.postTranslate(dx, dy);

		shadowRect = new Rect(1,1,imgWidth-1,imgHeight-1);
	}

	@Override
	protected void onDraw(Canvas canvas){

		// The shadow is drawn before clipping, so the offset part outside the square stays
		// visible.
		canvas.drawRect(shadowRect, shadowPaint);

		// Without this clip, drawColor would fill the whole view and paint over the shadow.
		canvas.clipRect(0, 0, imgWidth, imgHeight);
		canvas.drawColor(bcgColor);
		canvas.drawBitmap(animalBitmap, matrix, paint);

		// grid lines: a short light segment at the edge, then the regular color
		int colCnt = Prefs.getColoumnsCount(this.getContext());
		int rowCnt = Prefs.getRowsCount(this.getContext());
		// This is integer division: 295 / 3 gives 98, so lines fall at 98 and 196 and the last
		// cell is slightly wider.
		int celW = imgWidth/colCnt;
		int celH = imgHeight/rowCnt;
		// Only the inner lines from 1 to count - 1 are drawn. The first 2 px use the light color,
		// and the color is then set back for the rest of the line.
		for (int x=1; x < colCnt; x++){
			float tmp = x*celW;
			paint.setColor(GRID_COLOR_LIGHT);
			canvas.drawLine(tmp, 0, tmp, 2, paint);
			paint.setColor(GRID_COLOR);
			canvas.drawLine(tmp, 2, tmp, imgHeight, paint);
		}
		for (int y=1; y < rowCnt; y++){
			float tmp = y*celH;
			paint.setColor(GRID_COLOR_LIGHT);
			canvas.drawLine(0, tmp, 2, tmp, paint);
			paint.setColor(GRID_COLOR);
			canvas.drawLine(2, tmp, imgWidth, tmp, paint);
		}

	}

}
