/*
 * Wipes a rectangle of a canvas to fully transparent pixels by drawing it with a paint in
 * PorterDuff CLEAR mode; CubeRotation calls it before each frame.
 */
package com.belrelix.libs.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class DrawUtils {

	public static void clearRect(Canvas canvas, Rect rect) {
		Paint clrPaint = new Paint();
		clrPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawRect(rect, clrPaint);
	}

}
