/*
 * Renders the frames of a cube-face turn from one image to another. setSide1 and setSide2 stretch
 * source regions into two face bitmaps. startRotation fixes the per-step offsets and the starting
 * quads. Each rotate call then advances one step and warps both faces with Matrix.setPolyToPoly
 * into one shared result bitmap. Every drawing call rebinds the single canvas, so both sides must
 * be set before startRotation, because a later setSide leaves the canvas on a face bitmap.
 */
package com.belrelix.libs.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class CubeRotation {

	protected Bitmap bitmap1 = null;
	protected Bitmap bitmap2 = null;
	/**
	 * Quads hold x,y pairs ordered top-left, top-right, bottom-right, bottom-left, matching
	 * srcPoly, so each image corner maps to the point at the same index.
	 */
	protected final float[] dstPoly1 = new float[8];
	protected float[] dstPoly2 = new float[8];
	protected float[] srcPoly = null;
	protected Rect srcRect = null;
	protected int stepsCount = 0;
	protected Paint paint = null;
	protected Canvas canvas = null;
	protected Matrix matrix = null;
	protected int dY = 0;
	protected int dX = 0;
	protected int rotationStep = 0;
	protected boolean reverse = false;
	protected final Bitmap resultBitmap;

	public CubeRotation(int bitmapWidth, int bitmapHeight) {
		super();
		bitmap1 = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		bitmap2 = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setColor(0xFF000000);
		canvas = new Canvas();
		matrix = new Matrix();
		srcPoly = new float[] { 0, 0, resultBitmap.getWidth(), 0, resultBitmap.getWidth(), resultBitmap.getHeight(), 0,
				resultBitmap.getHeight() };
		srcRect = new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
	}

	public void setSide1(Bitmap bt, Rect src) {
		canvas.setBitmap(bitmap1);
		canvas.drawBitmap(bt, src, srcRect, paint);
	}

	public void setSide2(Bitmap bt, Rect src) {
		canvas.setBitmap(bitmap2);
		canvas.drawBitmap(bt, src, srcRect, paint);
	}

	public int getStep() {
		return rotationStep;
	}

	public int getStepsCount() {
		return stepsCount;
	}

	public void startRotation(int stepCnt, boolean backward) {
		rotationStep = 0;
		reverse = backward;
		stepsCount = stepCnt;
		canvas.setBitmap(resultBitmap);
		// stepCnt must be positive or this division throws. With a 300x300 result and 10 steps, dY
		// = 30 and dX = (int)(45 / 10) = 4.
		dY = resultBitmap.getHeight() / stepCnt;
		// small bitmaps get a stronger perspective narrowing
		if ((resultBitmap.getHeight() < 180) && (resultBitmap.getWidth() < 180)) {
			dX = (int) ((resultBitmap.getWidth() * 0.3) / stepCnt);
		} else {
			dX = (int) ((resultBitmap.getWidth() * 0.15) / stepCnt);
		}
		if (backward) {
			startRotationBackward();
		} else {
			startRotationForward();
		}
	}

	/**
	 * From step stepsCount on, bitmap2 is drawn unwarped, so the last frame is the plain second
	 * image even when dY * stepsCount falls short of the height.
	 */
	public Bitmap rotate() {
		rotationStep++;
		if (rotationStep < stepsCount) {
			if (reverse) {
				rotateBack();
			} else {
				rotateFront();
			}
		} else {
			canvas.drawBitmap(bitmap2, 0, 0, paint);
		}
		return resultBitmap;
	}

	/**
	 * Sets only the coordinates rotateBack leaves fixed, such as face 1's top edge at row 0 and
	 * face 2's bottom edge on the last row.
	 */
	private void startRotationBackward() {
		dstPoly1[0] = 0;
		dstPoly1[1] = 0;
		dstPoly1[2] = resultBitmap.getWidth();
		dstPoly1[3] = 0;
		dstPoly1[4] = resultBitmap.getWidth();
		dstPoly1[5] = (resultBitmap.getHeight() - dY);
		dstPoly1[6] = 0;
		dstPoly1[7] = (resultBitmap.getHeight() - dY);
		dstPoly2[0] = 0;
		dstPoly2[1] = (resultBitmap.getHeight() - dY);
		dstPoly2[2] = resultBitmap.getWidth();
		dstPoly2[3] = (resultBitmap.getHeight() - dY);
		dstPoly2[4] = resultBitmap.getWidth() - (dX * stepsCount);
		dstPoly2[5] = resultBitmap.getHeight();
		dstPoly2[6] = (dX * stepsCount);
		dstPoly2[7] = resultBitmap.getHeight();
	}

	/**
	 * Sets what rotateFront leaves fixed, such as face 1's bottom edge on the last row and face
	 * 2's top edge at row 0.
	 */
	private void startRotationForward() {
		dstPoly1[0] = 0;
		dstPoly1[1] = dY;
		dstPoly1[2] = resultBitmap.getWidth();
		dstPoly1[3] = dY;
		dstPoly1[4] = resultBitmap.getWidth();
		dstPoly1[5] = resultBitmap.getHeight();
		dstPoly1[6] = 0;
		dstPoly1[7] = resultBitmap.getHeight();
		dstPoly2[0] = (dX * stepsCount);
		dstPoly2[1] = 0;
		dstPoly2[2] = resultBitmap.getWidth() - (dX * stepsCount);
		dstPoly2[3] = 0;
		dstPoly2[4] = resultBitmap.getWidth();
		dstPoly2[5] = dY;
		dstPoly2[6] = 0;
		dstPoly2[7] = dY;
	}

	/**
	 * Face 1's bottom edge rises dY per step while its top edge narrows dX per side, and face 2
	 * fills the space below with its bottom edge widening. At step 3 of the 300x300, 10-step case,
	 * face 1 spans y 0 to 210 with top x 12 to 288, and face 2 spans y 210 to 300 with bottom x 28
	 * to 272.
	 */
	protected void rotateBack() {
		float tmp = resultBitmap.getHeight() - dY * rotationStep;
		dstPoly1[5] = tmp;
		dstPoly1[7] = tmp;
		dstPoly2[1] = tmp;
		dstPoly2[3] = tmp;
		tmp = dX * rotationStep;
		dstPoly1[2] = resultBitmap.getWidth() - tmp;
		dstPoly1[0] = tmp;
		tmp = dX * (stepsCount - rotationStep);
		dstPoly2[6] = tmp;
		dstPoly2[4] = resultBitmap.getWidth() - tmp;
		// Cleared because the narrowed quads leave parts of the frame uncovered, which would
		// otherwise keep pixels of the previous step.
		DrawUtils.clearRect(canvas, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()));
		matrix.setPolyToPoly(srcPoly, 0, dstPoly1, 0, 4);
		canvas.drawBitmap(bitmap1, matrix, paint);
		matrix.setPolyToPoly(srcPoly, 0, dstPoly2, 0, 4);
		canvas.drawBitmap(bitmap2, matrix, paint);
	}

	/**
	 * Mirror of rotateBack: face 1's top edge drops and its bottom edge narrows while face 2 grows
	 * down from row 0. At step 3 of the same case, face 1 spans y 90 to 300.
	 */
	protected void rotateFront() {
		float tmp = dY * rotationStep;
		dstPoly1[1] = tmp;
		dstPoly1[3] = tmp;
		dstPoly2[5] = tmp;
		dstPoly2[7] = tmp;
		tmp = dX * rotationStep;
		dstPoly1[4] = resultBitmap.getWidth() - tmp;
		dstPoly1[6] = tmp;
		tmp = dX * (stepsCount - rotationStep);
		dstPoly2[0] = tmp;
		dstPoly2[2] = resultBitmap.getWidth() - tmp;
		DrawUtils.clearRect(canvas, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()));
		matrix.setPolyToPoly(srcPoly, 0, dstPoly1, 0, 4);
		canvas.drawBitmap(bitmap1, matrix, paint);
		matrix.setPolyToPoly(srcPoly, 0, dstPoly2, 0, 4);
		canvas.drawBitmap(bitmap2, matrix, paint);
	}
}
