/*
 * Draws a square image, clipped to a rounded rectangle and centred over a blurred drop shadow. The
 * image is named by a resource id or a file path, and each setter clears the other. Resource
 * images are decoded at once, through the ImageCache when one is set. File images come from the
 * cache or from a background BitmapLoadTask that reports back through onBitmapLoaded. The result
 * is prepared once into fmtBitmap, sized in onSizeChanged, so onDraw only paints the shadow and
 * copies it; cancelPotentialTask decides whether a new load replaces the one tracked task.
 */
package com.belrelix.libs.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belrelix.libs.R;
import com.belrelix.libs.util.BitmapLoadTask;
import com.belrelix.libs.util.ImageCache;

import java.lang.ref.WeakReference;

public class RConerImageView extends View implements ImageCache.ImageCacheUser, BitmapLoadTask.BitmapLoadTaskListener {

	//
	// Listener interface for bitmap composition result
	//
	public interface BitmapLoadResultListener {
		/**
		 * success is false only when a file load delivered no bitmap; resource and cache paths
		 * always report true.
		 */
		void onBitmapLoaded(RConerImageView imgView, boolean success);
	}

	//
	// for errors only
	//
	public static final String LOG_TAG = "RConerImageView";
	/**
	 * Used only as the colour of the CLEAR fill that wipes fmtBitmap.
	 */
	protected int TRANSPARENT_COLOR = 0;
	//
	// rounded corner radius
	//
	protected float cornerRadius = 0;
	/**
	 * Besides offsetting the shadow, it shrinks the image by twice its value and shifts it by
	 * half, leaving room for the shadow.
	 */
	protected int shadowWidth = 5;
	protected float shadowRadius = 4.5f;
	protected int shadowColor = 0;
	// default parameters
	protected static final int DEF_SHADOW_WIDTH = 5;
	protected static final float DEF_SHADOW_RADIUS = 4.5f;
	protected ImageCache imageCache = null;
	protected Bitmap fmtBitmap = null;
	/**
	 * -1 means no resource. drawBitmap treats any id from 0 up as a resource, but the resize and
	 * reattach paths redraw only for ids above 0.
	 */
	protected int bitmapResId = -1;
	protected String bitmapFile = null;
	/**
	 * Side of the square image, zero until the first layout; the setters draw only once it is set.
	 */
	protected int imgWidth = 0;
	protected int imgHeight = 0;
	protected int imgTop = 0;
	protected int imgLeft = 0;
	protected RectF borderRect = null;
	protected RectF shadowRect = null;
	protected Paint paint = null;
	/**
	 * Null while no file load is pending, and onDraw hides the image while it is set.
	 * cancelPotentialTask drops it once the task has been collected.
	 */
	protected WeakReference<BitmapLoadTask> bitmapLoadTaskRef = null;
	protected BitmapLoadResultListener listener = null;

	@SuppressLint("InlinedApi")
	public RConerImageView(Context context) {
		super(context);
		Resources res = context.getResources();
		shadowColor = res.getColor(R.color.Shadow);
		TRANSPARENT_COLOR = res.getColor(android.R.color.transparent);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(res.getColor(android.R.color.white));
		// software layer is needed for the shadow layer to be drawn
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		}
	}

	@SuppressLint("InlinedApi")
	public RConerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		shadowColor = res.getColor(R.color.Shadow);
		TRANSPARENT_COLOR = res.getColor(android.R.color.transparent);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(res.getColor(android.R.color.white));
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameLib);
		try {
			shadowColor = a.getColor(R.styleable.GameLib_shadowColor, shadowColor);
			shadowRadius = a.getFloat(R.styleable.GameLib_shadowRadius, DEF_SHADOW_RADIUS);
			shadowWidth = a.getDimensionPixelSize(R.styleable.GameLib_shadowWidth, DEF_SHADOW_WIDTH);
		} finally {
			a.recycle();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		}
	}

	public void setBitmapLoadResultListener(BitmapLoadResultListener lst) {
		listener = lst;
	}

	public int getImageWidth() {
		return imgWidth;
	}

	public int getImageHeight() {
		return imgHeight;
	}

	public void setImageBitmap(int btResid) {
		bitmapResId = btResid;
		bitmapFile = null;
		if ((imgWidth != 0) && (imgHeight != 0)) {
			drawBitmap();
		}
	}

	public void setImageBitmap(String file) {
		bitmapFile = file;
		bitmapResId = -1;
		if ((imgWidth != 0) && (imgHeight != 0)) {
			drawBitmap();
		}
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		// For a 300x200 view with shadowWidth 5, this gives imgWidth 200, imgLeft 52, imgTop 2,
		// cornerRadius about 11.1 and a 190x190 fmtBitmap. The view must exceed 2 * shadowWidth on
		// both sides, or createBitmap gets a non-positive size and throws.
		imgWidth = xNew < yNew ? xNew : yNew;
		imgHeight = imgWidth; // square only
		imgTop = (yNew - imgHeight) / 2 + shadowWidth / 2;
		imgLeft = (xNew - imgWidth) / 2 + shadowWidth / 2;
		cornerRadius = imgWidth / 18f;
		borderRect = new RectF(0, 0, imgWidth - shadowWidth * 2, imgHeight - shadowWidth * 2);
		shadowRect = new RectF(2, 2, imgWidth - shadowWidth * 2 - 2, imgHeight - shadowWidth * 2 - 2);
		if (fmtBitmap != null) {
			fmtBitmap.recycle();
		}
		fmtBitmap = Bitmap.createBitmap((int) borderRect.right, (int) borderRect.bottom, Bitmap.Config.ARGB_8888);
		if (bitmapResId > 0 || bitmapFile != null) {
			drawBitmap();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (fmtBitmap != null) {
			canvas.translate(imgLeft, imgTop);
			// The white rounded rect drawn with a shadow layer produces the shadow. The layer is
			// reset right after, so the image itself has none.
			if (shadowRadius > 0) {
				paint.setShadowLayer(shadowRadius, shadowWidth, shadowWidth, shadowColor);
				canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint);
				paint.setShadowLayer(0, shadowWidth, shadowWidth, shadowColor);
			}
			// the image is drawn only when no load task is pending
			if (bitmapLoadTaskRef == null) {
				canvas.drawBitmap(fmtBitmap, 0, 0, paint);
			}
			canvas.translate(-imgLeft, -imgTop);
		}
	}

	@Override
	public void setImageCacheToUse(ImageCache cache) {
		imageCache = cache;
	}

	/**
	 * Stretches bt independently in x and y to fill fmtBitmap, so its aspect ratio is not kept. A
	 * 100x50 bitmap into 190x190 gets scales 1.9 and 3.8, and dx and dy come out as 0.5, truncated
	 * to 0. A null bt leaves a plain rounded rect in the paint colour.
	 */
	protected void copyBitmap(Bitmap bt) {
		Canvas canvas = new Canvas(fmtBitmap);
		canvas.drawColor(TRANSPARENT_COLOR, PorterDuff.Mode.CLEAR);
		if (bt != null) {
			final int iw = fmtBitmap.getWidth(), ih = fmtBitmap.getHeight();
			Matrix matrix = new Matrix();
			float scaleX, scaleY;
			final int dw = bt.getWidth();
			final int dh = bt.getHeight();
			if (dw == iw && dh == ih) {
				scaleX = scaleY = 1.0f;
			} else {
				scaleX = (float) iw / dw;
				scaleY = (float) ih / dh;
			}
			float dx = ((iw - dw * scaleX) * 0.5f + 0.5f);
			float dy = ((ih - dh * scaleY) * 0.5f + 0.5f);
			matrix.setScale(scaleX, scaleY);
			matrix.postTranslate((int) dx, (int) dy);
			BitmapShader shader = new BitmapShader(bt, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
			canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, paint);
			paint.setShader(null);
		} else {
			canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, paint);
		}
	}

	@Override
	public void onBitmapLoaded(BitmapLoadTask self, Bitmap bitmap) {
		copyBitmap(bitmap);
		if (bitmap != null) {
			if (imageCache != null) {
				// copy to internal cache, do not dispose
				imageCache.putBitmap(self.fileName, bitmap);
			} else {
				// no cache - memory cleanup
				bitmap.recycle();
			}
		}
		// cleanup
		bitmapLoadTaskRef.clear();
		// With the reference gone, onDraw shows the image again.
		bitmapLoadTaskRef = null;
		// redraw
		invalidate();
		if (listener != null) {
			listener.onBitmapLoaded(this, (bitmap != null));
		}
	}

	@Override
	public BitmapLoadTask getCurrentTask() {
		return bitmapLoadTaskRef != null ? bitmapLoadTaskRef.get() : null;
	}

	/**
	 * The task decodes for imgWidth x imgHeight, and copyBitmap later scales the result to
	 * fmtBitmap. The new reference replaces any earlier one.
	 */
	protected void loadBitmap() {
		BitmapLoadTask tsk = new BitmapLoadTask(bitmapFile, imgWidth, imgHeight, this, getContext());
		tsk.execute();
		bitmapLoadTaskRef = new WeakReference<>(tsk);
	}

	/**
	 * Draws into fmtBitmap, so that bitmap must already exist. A resource or cached file is copied
	 * at once and the listener is told; otherwise a load starts and the image stays hidden until
	 * onBitmapLoaded.
	 */
	protected void drawBitmap() {
		if (bitmapResId >= 0) {
			// With onDraw true, any live task is cancelled whatever its file, because the resource
			// image replaces it.
			cancelPotentialTask("", true);
			if (imageCache != null) {
				Bitmap bt = imageCache.getBitmap(getResources(), bitmapResId);
				copyBitmap(bt);
			} else {
				Bitmap bt = ImageCache.decodeBitmapFromResource(getResources(), bitmapResId, fmtBitmap.getWidth(),
						fmtBitmap.getHeight());
				copyBitmap(bt);
				// Recycled because its pixels now live in fmtBitmap and no cache holds it.
				bt.recycle();
			}
			invalidate();
			// notify
			if (listener != null) {
				listener.onBitmapLoaded(this, true);
			}
		} else if (bitmapFile != null) {
			if (imageCache != null) {
				if (imageCache.contains(bitmapFile)) {
					cancelPotentialTask(bitmapFile, true);
					Bitmap bt = imageCache.getBitmap(bitmapFile);
					copyBitmap(bt);
					invalidate();
					if (listener != null) {
						listener.onBitmapLoaded(this, true);
					}
				} else {
					loadBitmap();
				}
			} else {
				// without the cache - load from the file unless a task for it is already running
				if (cancelPotentialTask(bitmapFile, false)) {
					loadBitmap();
				}
			}
		} else {
			Log.e(LOG_TAG, "drawBitmap - no res id, no file");
		}
	}

	/**
	 * Returns true when the caller may start a new load: no task was tracked, the tracked one was
	 * collected, or it was cancelled because its file differs or onDraw is true. Only a live task
	 * for the same file with onDraw false is kept, and the method then returns false.
	 */
	public boolean cancelPotentialTask(String file, boolean onDraw) {
		boolean result = true;
		if (bitmapLoadTaskRef != null) {
			final BitmapLoadTask task = bitmapLoadTaskRef.get();
			if (task != null) {
				final String oldFile = task.fileName;
				if (!file.equals(oldFile)) {
					task.cancel(true);
					bitmapLoadTaskRef.clear();
					bitmapLoadTaskRef = null;
				} else {
					if (onDraw) {
						task.cancel(true);
						bitmapLoadTaskRef.clear();
						bitmapLoadTaskRef = null;
					} else {
						// the same file is already in progress
						result = false;
					}
				}
			} else {
				bitmapLoadTaskRef.clear();
				bitmapLoadTaskRef = null;
			}
		}
		return result;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels any live load, whatever its file, before fmtBitmap is released.
		cancelPotentialTask(bitmapFile, true);
		if (fmtBitmap != null) {
			fmtBitmap.recycle();
		}
		// With fmtBitmap null, onDraw draws nothing until onSizeChanged or the next attach creates a
		// new one.
		fmtBitmap = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attached again at the same size, no onSizeChanged comes, so the bitmap is made here.
		if (fmtBitmap == null && borderRect != null) {
			fmtBitmap = Bitmap.createBitmap((int) borderRect.right, (int) borderRect.bottom, Bitmap.Config.ARGB_8888);
			if (bitmapResId > 0 || bitmapFile != null) {
				drawBitmap();
			}
		}
	}
}
