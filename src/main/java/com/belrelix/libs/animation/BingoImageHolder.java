package com.belrelix.libs.animation;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.nineoldandroids.animation.Animator;

/**
 * One image of a bingo animation: its bitmap, position, size and turn. Animators move it through
 * its "x", "y" and "rotate" properties.
 */
public class BingoImageHolder {

	protected Bitmap bitmap = null;
	protected Paint paint = null;
	protected Matrix matrix = null;
	protected Animator animator = null;
	protected float x = 0;
	protected float y = 0;
	protected float width = 0;
	protected float height = 0;
	protected int rotate = 0;

	public BingoImageHolder(Bitmap bt, float x, float y, float width, float height) {
		bitmap = bt;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		matrix = new Matrix();
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	/**
	 * Turn in degrees about the image centre.
	 */
	public void setRotate(int degrees) {
		rotate = degrees;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Paint getPaint() {
		return paint;
	}

	/**
	 * Scales the bitmap to width x height and turns it about its centre, relative to the image
	 * origin.
	 */
	public Matrix getMatrix() {
		matrix.setScale(width / bitmap.getWidth(), height / bitmap.getHeight());
		matrix.postRotate(rotate, width / 2, height / 2);
		return matrix;
	}

	public Animator getAnimator() {
		return animator;
	}

	public void setAnimator(Animator an) {
		animator = an;
	}
}
