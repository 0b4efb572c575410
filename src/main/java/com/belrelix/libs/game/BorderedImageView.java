package com.belrelix.libs.game;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belrelix.libs.R;
import com.belrelix.libs.util.ImageCache;

/**
 * {@link BorderedImageView} is a View that in addition to rendering a bitmap
 * does display a border with shadow around it and is also able to create
 * different background color to any format image.
 */
public class BorderedImageView extends View implements ImageCache.ImageCacheUser {
	protected static final int DEF_SHADOW_WIDTH = 5;
	protected static final float DEF_SHADOW_RADIUS = 3.5f;
	protected static final int DEF_BORDER_WIDTH = 10;
	/**
	 * Any color equal to -1, which is opaque white 0xFFFFFFFF, reads as "no background", so a
	 * white bcgColor paints nothing behind the image.
	 */
	protected static final int NO_BCG = -1;
	
	//local data 
	protected int TRANSPARENT_COLOR = 0; 
	protected int shadowWidth = DEF_SHADOW_WIDTH;
	protected float shadowRadius = DEF_SHADOW_RADIUS;
	protected int shadowColor = 0xFFFFFFFF;
	protected int borderWidth = DEF_BORDER_WIDTH;
	protected int borderColor = 0xFFFFFFFF;
	protected int bcgColor = NO_BCG;
	protected Bitmap fmtBitmap = null;
	protected int bitmapResId = -1;
	protected int imgWidth = 0;
	protected int imgHeight = 0;
	protected int imgTop = 0;
	protected int imgLeft = 0;
	protected Paint paint = null;		//used to draw bitmap itself
	protected Paint borderPaint = null;	//used to draw border
	
	protected ImageCache imageCache = null;
	
	public BorderedImageView(Context context) {
		super(context);
		
		Resources res = context.getResources();
		shadowColor = res.getColor(R.color.Shadow);
		borderColor = res.getColor(android.R.color.white);
		TRANSPARENT_COLOR = res.getColor(android.R.color.transparent);
		
	    //init default drawing objects
	    paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	    paint.setColor(res.getColor(android.R.color.black));
	    borderPaint = new Paint();
	    borderPaint.setAntiAlias(true);
	    borderPaint.setColor(this.borderColor);
	    borderPaint.setStrokeWidth(this.borderWidth);
	    borderPaint.setStyle(Paint.Style.STROKE);
	    // The shadow is offset by shadowWidth both right and down, which is why drawBitmap insets
	    // the border by shadowWidth as well.
	    borderPaint.setShadowLayer(shadowRadius, shadowWidth, shadowWidth, shadowColor);
	}

	public BorderedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources res = context.getResources();
	    shadowColor = res.getColor(R.color.Shadow);
	    borderColor = res.getColor(android.R.color.white);
		TRANSPARENT_COLOR = res.getColor(android.R.color.transparent);
	    
	    //init default drawing objects
	    paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	    paint.setColor(res.getColor(android.R.color.black));
	    borderPaint = new Paint();
	    borderPaint.setAntiAlias(true);
	    
		//attach attributes to the class vars
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameLib);
        try {
        	shadowColor = a.getColor(R.styleable.GameLib_shadowColor, shadowColor);
        	shadowRadius = a.getFloat(R.styleable.GameLib_shadowRadius, DEF_SHADOW_RADIUS);
			shadowWidth = a.getDimensionPixelSize(R.styleable.GameLib_shadowWidth, DEF_SHADOW_WIDTH);
            borderColor = a.getColor(R.styleable.GameLib_borderColor, borderColor);
            borderWidth = a.getDimensionPixelSize(R.styleable.GameLib_borderWidth, DEF_BORDER_WIDTH);
            bcgColor = a.getColor(R.styleable.GameLib_bcgColor, NO_BCG);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }
        
        borderPaint.setColor(this.borderColor);
	    borderPaint.setStrokeWidth(this.borderWidth);
	    borderPaint.setStyle(Paint.Style.STROKE);
	    borderPaint.setShadowLayer(shadowRadius, shadowWidth, shadowWidth, shadowColor);
	}
	
	public void setImageBitmap (int btResid) {
		bitmapResId = btResid;
		// Before the first layout the size is unknown, so drawing waits for onSizeChanged.
		if (imgWidth != 0 && imgHeight != 0) {
			drawBitmap();
			invalidate();
		}
	}
	
	@Override
	public void setBackgroundColor (int color) {
		bcgColor = color;
		// Only positive resource ids are drawn; the default -1 means no image yet.
		if (imgWidth != 0 && imgHeight != 0 && bitmapResId > 0) {
			drawBitmap();
			invalidate();
		}
	}
	
	@Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
    	super.onSizeChanged(xNew, yNew, xOld, yOld);
    	
		// The drawn area is a square as big as the smaller side, centered in the view; a 300x200
		// view gives a 200x200 square at left 50, top 0.
		imgWidth = (xNew < yNew) ? xNew : yNew;
    	imgHeight = imgWidth;
		imgTop = (yNew - imgHeight) / 2;
		imgLeft = (xNew - imgWidth) / 2;
		// The bitmap of the old size is dropped, so drawBitmap makes one of the new size.
		if (fmtBitmap != null) {
			fmtBitmap.recycle();
		}
		fmtBitmap = null;
		
		if (bitmapResId > 0) {
			drawBitmap();
		}
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// Nothing is drawn until drawBitmap has produced fmtBitmap; the translate pair keeps the
    	// offset from leaking to later drawing.
    	if (fmtBitmap != null) {
        	canvas.translate(imgLeft, imgTop);
        	canvas.drawBitmap(fmtBitmap, 0, 0, paint);
        	canvas.translate(-imgLeft, -imgTop);
    	}
    }
    
    @Override
	public void setImageCacheToUse(ImageCache c) {
		imageCache = c;
	}
	
	//--- protected methods ----------------
	
	//this method draw needed bitmap with background and border
	protected void drawBitmap () {
		// The bitmap is made once per size; when it already exists it is wiped to fully
		// transparent (CLEAR ignores the color) so the old border and image don't show through.
		if (fmtBitmap == null) {
			fmtBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
		}
		else {
			//clear canvas at first
			Canvas canvas = new Canvas(fmtBitmap);
			canvas.drawColor(TRANSPARENT_COLOR, PorterDuff.Mode.CLEAR);
		}
		
		//at first draw border around view
		Canvas canvas = new Canvas(fmtBitmap);

		// The stroke is centered on this rect, so it is inset by the full border width plus the
		// shadow offset to keep stroke and shadow inside the bitmap; with defaults x = 10 + 5 =
		// 15.
		int x = borderWidth + shadowWidth;
		Rect borderRect = new Rect(x, x, imgWidth - x, imgHeight - x);
		canvas.drawRect(borderRect, borderPaint);
		
		//than add image
		
		//get max possible image size
		x += borderWidth / 2;	//add half of border width so the image stays inside the border
		// With defaults x is now 20, so a 200 px square leaves a 160x160 image area.
		int iw = imgWidth - x * 2;
		int ih = imgHeight - x * 2;
		
		//load bitmap to draw
		Bitmap bt = null;
		if (imageCache != null) {
			bt = imageCache.getBitmap(getResources(), bitmapResId);
		}
		else {
        	bt = ImageCache.decodeBitmapFromResource(getResources(), bitmapResId, iw, ih);
		}
		
		//create bitmap and fit it to new target rect
		int dw = bt.getWidth();
    	int dh = bt.getHeight();
    	float scaleX = 1f;
    	float scaleY = 1f;
    	// The image is stretched to fill the inner area with X and Y scaled separately, so its
    	// aspect ratio is not kept.
    	if (dw != iw || dh != ih) {
            // Generate the scale source
    		scaleX = iw / (float) dw;
    		scaleY = ih / (float) dh;
    	}
    	// Because dw * scaleX equals iw, this centers the image at offset x; the + 0.5f rounds to
    	// nearest.
    	int dx = (int) ((imgWidth - dw * scaleX) * 0.5f + 0.5f);
    	int dy = (int) ((imgHeight - dh * scaleY) * 0.5f + 0.5f);
    	Matrix matrix = new Matrix();
    	matrix.setScale(scaleX, scaleY);
    	matrix.postTranslate(dx, dy);
    
		//draw image here on this bitmap
		int restoreCt = canvas.getSaveCount();
		// Saving here lets restoreToCount drop the clip, so later drawing on this canvas is not
		// clipped.
		canvas.save();
		
		//clip out border 
		borderRect.set(x, x, imgWidth - x, imgHeight - x);
        canvas.clipRect(borderRect);
        
        // The background fill covers only the clipped inner area, not the border.
        if (bcgColor != NO_BCG) {
        	canvas.drawColor(bcgColor);
        }
        
        //draw image
    	canvas.drawBitmap(bt, matrix, paint);
		
		canvas.restoreToCount(restoreCt);
		
		//recycle bitmap if cache is not used
		if (imageCache == null) {
    		bt.recycle();
    	}
	}
	
	@Override
    protected void onDetachedFromWindow() {
		//let's clear this bitmap here because it could take some memory
		if (fmtBitmap != null) {
			fmtBitmap.recycle();
		}
		// Nulling it makes the next drawBitmap create a fresh bitmap instead of drawing into a
		// recycled one.
		fmtBitmap = null;
				
		super.onDetachedFromWindow();
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attached again at the same size, no onSizeChanged comes, so the image is drawn here.
		if (imgWidth != 0 && imgHeight != 0 && bitmapResId > 0) {
			drawBitmap();
		}
	}
}
