/*
 * Shows a square grid of cells, each holding the matching slice of one image from the play set,
 * and turns a tapped cell to the next or previous image with an animation. `playField` holds, for
 * each cell, an index into `playSet.imgsToPlay`. `playBitmap` holds the drawn field and
 * `shadowBitmap` holds a tinted copy drawn offset behind it; both are drawn through the shared
 * `playCanvas`. `setGameParms` and `setImageCacheToUse` must come before the first
 * `onSizeChanged`, which builds the bitmaps and the grid; `startNewGame` needs them built. A touch
 * starts a rotation, `rotateCell` re-posts itself through `RotationHandler` until the steps run
 * out, then commits the cell and checks whether every cell shows the same image.
 */
package com.belrelix.libs.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrelix.libs.R;
import com.belrelix.libs.util.AudioPlayer;
import com.belrelix.libs.util.ImageCache;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * {@link CubePlayField} is the View that does rotation of the little cubes
 * */
public class CubePlayField extends View implements ImageCache.ImageCacheUser {
	/**
	 * Called from `drawBingo`, once every cell holds the same image index.
	 */
	public interface BingoListener {
		public void onBingo ();
	}
	
	protected static final int DEF_SHADOW_WIDTH = 5;
	protected static final int DEF_GRID_DEPTH = 2;
	
	//local data
	protected int shadowWidth = DEF_SHADOW_WIDTH;
	/**
	 * Half the gridDepth attribute; `getCellRect` insets each cell's left and top by it, giving a
	 * gap between cells (default depth 2 gives 1 px).
	 */
	protected int gridLineSize = 1;
	protected BingoListener bingoListener = null;
	/**
	 * Retargeted with `setBitmap` between `playBitmap` and `shadowBitmap`; `updateShadowBitmap`
	 * always points it back at `playBitmap`.
	 */
	protected Canvas playCanvas = null;
	protected Bitmap playBitmap = null;
	protected Bitmap shadowBitmap = null;
	/**
	 * Non-null only while a cell is rotating; touches are ignored then and `onDraw` draws this
	 * frame over the field.
	 */
	protected Bitmap cellBitmap = null;
	protected Rect dstRect = null;
	/**
	 * Reused: the source slice when drawing an image, and during rotation the rotating cell's rect
	 * shifted by `shadowWidth` for its shadow.
	 */
	protected Rect srcRect = null;
	protected boolean isBingo = false;
	
	protected Paint shadowPaint = null;
	protected Paint bitmapPaint = null;
	
	protected int playFieldHeight = 0;
	protected int playFieldWidth = 0;
		
	//margins
	protected int imgTop = 0;
	protected int imgLeft = 0;
	
	protected int playCellHeight = 0;
	protected int playCellWidth = 0;
	
	protected int rowsCount = 0;
	protected int coloumnsCount = 0;
	
	/**
	 * Indexed [row][column].
	 */
	protected int[][] playField = null;
	protected int downY = 0;
	
	protected ImageCache imageCache = null;
	protected CubePlaySet playSet = null;
	protected AudioPlayer player = null;
	protected final int CLICK_SOUND = R.raw.click_snd;
	
	//rotation data
	protected CubeRotation cellRotation = null;
	protected RotationHandler rotationHandler = null;
	/**
	 * Delay in ms between animation frames.
	 */
	final protected int ROTATION_SLEEP = 60;
	final protected int ROTATION_STEPS_COUNT = 10;
	
	/**
	 * Holds the view weakly so queued frame messages do not keep it alive; a message arriving
	 * after the view is gone does nothing.
	 */
	protected static class RotationHandler extends Handler {
		protected WeakReference<CubePlayField> owner = null;
		RotationHandler(CubePlayField owner) {
			this.owner = new WeakReference<CubePlayField>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			CubePlayField ownerObj = owner.get();
			if (ownerObj != null) {
				ownerObj.rotateCell();
			}
		}
	};
	
	public CubePlayField(Context context) {
		// With null attrs the styled-attribute block is skipped and defaults stay.
		this(context, null);
	}

	public CubePlayField(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
	    int shadowColor = res.getColor(R.color.DarkShadow);

	    //attach attributes to the class vars
	    if (attrs != null) {
	        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameLib);
	        try {
	        	shadowColor = a.getColor(R.styleable.GameLib_shadowColor, shadowColor);
				shadowWidth = a.getDimensionPixelSize(R.styleable.GameLib_shadowWidth, DEF_SHADOW_WIDTH);
				gridLineSize = a.getDimensionPixelSize(R.styleable.GameLib_gridDepth, DEF_GRID_DEPTH) / 2;
	        } finally {
	            a.recycle();
	        }
	    }
	    
	    //init everything needed
	    bitmapPaint = new Paint();
	    bitmapPaint.setFilterBitmap(true);
	    bitmapPaint.setAntiAlias(true);
	    bitmapPaint.setColor(0xFF000000);
	    shadowPaint = new Paint();
	    shadowPaint.setFilterBitmap(true);
	    shadowPaint.setAntiAlias(true);
	    shadowPaint.setColor(shadowColor);
	    // SRC_IN paints every non-transparent pixel in `shadowColor` while keeping its alpha, so
	    // the shadow is a silhouette of the field.
	    shadowPaint.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN)); 
	    dstRect = new Rect();
	    srcRect = new Rect();
	    rotationHandler = new RotationHandler(this);
	}

	/**
	 * `rows` and `coloumns` become divisors in `onSizeChanged`, so they must be set, and non-zero,
	 * before layout.
	 */
	public void setGameParms (CubePlaySet set, int rows, int coloumns) {
		playSet = set;
		rowsCount = rows;
		coloumnsCount = coloumns;
	}
	
	public void setBingoListener (BingoListener bl) {
		bingoListener = bl;
	}

	public void setAudioPlayer (AudioPlayer pl) {
		player = pl;
	}

	/**
	 * Needs `initPlayField` to have run, since it writes into `playField` and `playBitmap`.
	 */
	public void startNewGame () {
		isBingo = false;
		
		initCellsRandom();
		drawPlayField();
		
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		
		// The side is the smaller dimension minus room for the shadow offset. For 500x600 with
		// shadow 5 it is 485, with `imgLeft` 7 and `imgTop` 57.
		playFieldHeight = (xNew < yNew) ? xNew : yNew;
    	playFieldHeight -= shadowWidth * 3;
    	playFieldWidth = playFieldHeight;
    	
    	imgTop = (yNew - playFieldHeight) / 2;
    	imgLeft = (xNew - playFieldWidth) / 2;
		
		// Integer division; the leftover pixels go to the last row and column in `getCellRect`.
		playCellHeight = playFieldHeight / rowsCount;
    	playCellWidth = playFieldWidth / coloumnsCount;
		
		// `imageCache` is used without a null check here, so it must be set first.
		imageCache.setBitmapsMaxSize(playFieldWidth, playFieldHeight);		
		cellRotation = new CubeRotation(playCellWidth, playCellHeight);
		
		//init play data here as we have data as needed
		if (playField == null && playSet != null) {
			initPlayField();
		}
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.translate(imgLeft, imgTop);
    	
    	//draw shadow
    	canvas.drawBitmap(shadowBitmap, shadowWidth, shadowWidth, bitmapPaint);
    	if (cellBitmap != null) {
    		// During rotation `srcRect` holds the cell rect shifted by `shadowWidth`, so the
    		// rotating cell's shadow falls under it.
    		canvas.drawBitmap(cellBitmap, null, srcRect, shadowPaint);
    	}
    	//draw main playfield
    	canvas.drawBitmap(playBitmap, 0, 0, bitmapPaint);
    	//check if cube is rotating now so draw it
    	if (cellBitmap != null) {
    		canvas.drawBitmap(cellBitmap, null, dstRect, bitmapPaint);
    	}
    	
    	canvas.translate(-imgLeft, -imgTop);
    }
    
    protected void rotateCell () {
    	// Each call shows one frame and schedules the next, until the step passes the step count.
    	if (cellRotation.getStep() <= cellRotation.getStepsCount()) {
    		cellBitmap = cellRotation.rotate();
    		// The click sounds one frame before the end.
    		if (cellRotation.getStep() == cellRotation.getStepsCount() - 1 && player != null) {
        		player.playSound(CLICK_SOUND, true);
        	}
    		
    		rotationHandler.sendEmptyMessageDelayed(0, ROTATION_SLEEP);
    	}
    	else {
    		//check if playfield is collected
    		if (drawIsCollected()) {
    			cellBitmap = null;
    			drawBingo();
    		}
    		else {
    			//draw result of rotation on the play field (check if it is not bingo already)
        		if (cellBitmap != null) {
            		// Commits the final frame into the field bitmap and ends the rotation.
            		playCanvas.drawBitmap(cellBitmap, null, dstRect, bitmapPaint);
            		cellBitmap = null;
        		}
    		}
    		//update shadow here
    		updateShadowBitmap();
    	}
    	
    	invalidate();
    }
	
	protected void initCellsRandom () {
		//initialize playField with random data
    	Random rnd = new Random();
    	// `imgsToPlay` must be non-empty, as `nextInt` needs a positive bound.
    	int len = playSet.imgsToPlay.size();
    	int ind = rnd.nextInt(len);
    	for (int x = 0; x < rowsCount; x++) {
    		for (int y = 0; y < coloumnsCount; y++) {
    			// Fills cells with consecutive indexes wrapping at `len`. With `len` 3 and `ind`
    			// 2, the cells get 0, 1, 2, 0 and so on.
    			if (++ind >= len) {
    				ind = 0;
    			}
    			playField[x][y] = ind;
    		}
    	}
    	ind = rowsCount * coloumnsCount; 
    	// Makes rows × columns random swaps; a swap may pick the same cell twice.
    	for (int j = 0; j < ind; j++) {
    		int x1 = rnd.nextInt(rowsCount);
    		int y1 = rnd.nextInt(coloumnsCount);
    		int x2 = rnd.nextInt(rowsCount);
    		int y2 = rnd.nextInt(coloumnsCount);
    		
    		//swap two cells
    		int tmp = playField[x1][y1]; 
    		playField[x1][y1] = playField[x2][y2];
    		playField[x2][y2] = tmp;
    	}
	}
	
	/**
	 * A cached bitmap stays owned by the cache; without a cache a fresh one is decoded.
	 */
	protected Bitmap loadBitmap (int btResId) {
		Bitmap bt = null;
		if (imageCache != null) {
			bt = imageCache.getBitmap(getResources(), btResId);
		}
		else {
        	bt = BitmapFactory.decodeResource(getResources(), btResId);
		}
		
		return bt;
	}
	
	protected void drawPlayField () {
		playCanvas.setBitmap(playBitmap);
    	DrawUtils.clearRect(playCanvas, new Rect(0, 0, playBitmap.getWidth(), playBitmap.getHeight()));
    			
		//draw playing cells
		for (int x = 0; x < rowsCount; x++) {
    		for (int y = 0; y < coloumnsCount; y++) {
    			// Each cell draws its own row/column slice of its image, scaled into the cell
    			// rect.
    			getCellRect(x, y, dstRect);
    			
    			int btResId = playSet.imgsToPlay.get(playField[x][y]).imgResId;
        		Bitmap bt = loadBitmap(btResId);
        		
        		getScaledCellRect(x, y, bt, srcRect);
    			
        		playCanvas.drawBitmap(bt, srcRect, dstRect, bitmapPaint);
    		}
		}
		
		//draw the shadow
		updateShadowBitmap();
	}
	
	protected void initPlayField () {
		// Both bitmaps share the field size so the shadow can copy the field pixel for pixel.
		playBitmap = Bitmap.createBitmap(playFieldWidth, playFieldHeight, Bitmap.Config.ARGB_8888);
		playCanvas = new Canvas(playBitmap);
		
		shadowBitmap = Bitmap.createBitmap(playFieldWidth, playFieldHeight, Bitmap.Config.ARGB_8888);
	    
    	playField = new int[rowsCount][coloumnsCount];
    	
    	initCellsRandom();
    	drawPlayField();
	}
	
	@SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event) {
		// Returning false on `ACTION_DOWN` means the rest of that gesture is not delivered to this
		// view.
		boolean retVal = true;
		
		//ignore touches after bingo or while a cell is rotating
		if (isBingo || cellBitmap != null) {
			retVal = false;
		}
    	else if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		//just get initial coords to remember
    		downY = (int) event.getY();
    	}
    	else {
    		// Coordinates are made relative to the field's top-left corner.
    		int ex = (int) event.getX() - imgLeft;
    		int ey = (int) event.getY() - imgTop;
    		
    		if (event.getAction() == MotionEvent.ACTION_UP && ex >= 0 && ey >= 0) {
	    		//get the cell position
            	int y = ex / playCellWidth;
            	int x = ey / playCellHeight;
        		
        		if (x < rowsCount && y < coloumnsCount) {
            		//do animation of tile rotation
	        		int dlt = downY - (int) event.getY();
	    			// A finger lifted more than 15 px above its down point turns the cell
	    			// backwards. Down at 300 and up at 280 gives `dlt` 20, so reverse.
	    			final boolean bReverse = dlt > 15;
            		startUpdatingCell (x, y, bReverse);
        		}
    		}
    	}
		
    	return retVal;
    }
	
	/**
	 * The order matters: side 1 copies the cell's current pixels before they are cleared, then the
	 * index changes, side 2 takes the new image's slice, and the cleared cell's shadow is removed
	 * before the animation starts.
	 */
	protected void startUpdatingCell(int x, int y, boolean bReverse) {
		getCellRect(x, y, dstRect);
    	//draw current part of the image to side 1 of the rotator
		cellRotation.setSide1(playBitmap, dstRect);
		
		//change the image id in play array
    	int bitmapIndex;
    	if (bReverse) {
    		bitmapIndex = playField[x][y] - 1;
			// Steps wrap around, so the previous image of index 0 is the last one.
			if (bitmapIndex < 0) {
				bitmapIndex = playSet.imgsToPlay.size() - 1;
			}
			playField[x][y] = bitmapIndex;
    	}
    	else {
    		bitmapIndex = playField[x][y] + 1;
    		if (bitmapIndex >= playSet.imgsToPlay.size()) {
    			bitmapIndex = 0;
    		}
    		playField[x][y] = bitmapIndex;
    	}
    	
    	//change images
    	int btResId = playSet.imgsToPlay.get(bitmapIndex).imgResId;
		Bitmap bt = loadBitmap(btResId);
		
		getScaledCellRect(x, y, bt, srcRect);
		//draw next part of the image to side 2
		cellRotation.setSide2(bt, srcRect);
		
		//clear bitmap already here
		playCanvas.setBitmap(playBitmap);
    	DrawUtils.clearRect(playCanvas, dstRect);
    	
    	//update shadow for empty cell already
    	updateShadowBitmap();
    	
    	//shift rect by the size of shadow so the rotating cell's shadow is drawn there
		srcRect.set(dstRect.left + shadowWidth, dstRect.top + shadowWidth, 
    			dstRect.right + shadowWidth, dstRect.bottom + shadowWidth);
    	
		//start rotation here
    	cellRotation.startRotation(ROTATION_STEPS_COUNT, bReverse);
    	rotateCell();
	}

	/**
	 * Rebuilds the silhouette from the current field. It leaves `playCanvas` on `playBitmap`, so
	 * callers can keep drawing on the field.
	 */
	protected void updateShadowBitmap () {
		playCanvas.setBitmap(shadowBitmap);
		DrawUtils.clearRect(playCanvas, new Rect(0, 0, shadowBitmap.getWidth(), shadowBitmap.getHeight()));
		playCanvas.drawBitmap(playBitmap, 0, 0, shadowPaint);
		playCanvas.setBitmap(playBitmap);
	}
	
	protected void drawBingo () {
		isBingo = true;
		
		// All cells match here, so cell (0,0) gives the image.
		int btResId = playSet.imgsToPlay.get(playField[0][0]).imgResId;
		Bitmap bt = loadBitmap(btResId);
		
		//just fit bitmap to the play field and draw that bitmap here
		int dw = bt.getWidth();
    	int dh = bt.getHeight();
    	
    	Matrix matrix = new Matrix();
    	float scaleX = 1f;
    	float scaleY = 1f;
    	// Stretches the image to fill the field, so `dx` and `dy` round to 0. A 400x300 image into
    	// 485 gives `scaleX` 1.2125 and `scaleY` about 1.617.
    	if (dw != playFieldWidth || dh != playFieldHeight) {
            // Generate the scale source
    		scaleX = playFieldWidth / (float) dw;
    		scaleY = playFieldHeight / (float) dh;
        }
    	float dx = (int) ((playFieldWidth - dw * scaleX) * 0.5f + 0.5f);
    	float dy = (int) ((playFieldHeight - dh * scaleY) * 0.5f + 0.5f);
    	matrix.setScale(scaleX, scaleY);
    	matrix.postTranslate(dx, dy);
    	
    	playCanvas.drawBitmap(bt, matrix, bitmapPaint);
		
		if (bingoListener != null) {
			bingoListener.onBingo();
		}
	}
    
    /**
     * `i` is the row and `j` the column. With cell width 100 and `gridLineSize` 1, column 0 spans
     * 1–100 and column 1 spans 101–200.
     */
    protected void getCellRect (int i, int j, Rect rect) {
    	int x1 = playCellWidth * j + gridLineSize;
		int y1 = playCellHeight * i + gridLineSize;
		int x2 = x1 + playCellWidth - gridLineSize;
		int y2 = y1 + playCellHeight - gridLineSize;
		
		//check if this is max x/y so we should fix boundaries
		if (i == rowsCount - 1) {
			y2 = playFieldHeight;
		}
		if (j == coloumnsCount - 1) {
			x2 = playFieldWidth;
		}
		
		rect.set(x1, y1, x2, y2);
    }
    
    protected void getScaledCellRect (int i, int j, Bitmap bitmap, Rect rect) {
    	// The division is on ints before the float conversion: a 400-wide bitmap with 3 columns
    	// gives `celW` 133, so column 2 is 266–399.
    	float celW = bitmap.getWidth() / coloumnsCount;
		float celH = bitmap.getHeight() / rowsCount;
		float cx = j * celW; 
		float cy = i * celH;
		rect.set((int) cx, (int) cy, (int) (cx + celW), (int) (cy + celH));
    }
	
	//check if all cells in the playField is the same (so we have done)
	protected boolean drawIsCollected () {
		// Compares each cell to (0,0) and stops at the first mismatch.
		int ind = playField[0][0];
		for (int y = 0; y < rowsCount; y++) {
			for (int x = 0; x < coloumnsCount; x++) {
				if (playField[y][x] != ind) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	@Override 
	public void setImageCacheToUse(ImageCache c) {
		imageCache = c;
	}
}
