/*
 * Runs rounds of sprite animations over a view. Each round takes the next registered image set,
 * decodes its bitmaps, and builds a random number of image holders. Each holder gets a
 * nineoldandroids animator, and the start times are spread over ten seconds. onDraw paints only
 * the holders whose animator is running, and a touch removes the top image or makes it drop. Each
 * holder has one animator recorded in termAnimatorHolderMap, and the end of that animator removes
 * the holder. When the last holder goes, clear() recycles the bitmaps, moves on to the next set
 * and the listener is told. startAnimation needs at least one set and a view size from
 * onSizeChanged, because start positions are drawn from viewWidth.
 */
package com.belrelix.libs.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.belrelix.libs.util.AudioPlayer;
import com.belrelix.libs.util.ImageCache;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Acts as its own listener for the animators and media players it creates. Update callbacks
 * trigger a redraw, end callbacks remove images, and completion callbacks release the player.
 */
public class BingoAnimationView extends View implements ValueAnimator.AnimatorUpdateListener, 
	 Animator.AnimatorListener, MediaPlayer.OnCompletionListener {
	
	/**
	 * Compared with a set's touch sound id, so a set added with touchSound 0 plays nothing on
	 * touch. It shares the value 0 with BUBBLE_ANIM, and any type other than 1 to 4 falls back to
	 * the bubble animation.
	 */
	public static final int NO_SOUND = 0;
	public static final int BUBBLE_ANIM = 0;
	public static final int BALOON_ANIM = 1;
	public static final int FALLING_STAR_ANIM = 2;
	public static final int BUTTERFLY_ANIM = 3;
	public static final int BALL_ANIM = 4;
	
	protected static final int SIZE_KOEFF = 10;
	/**
	 * Span in milliseconds over which start delays are spread: image i waits START_DELAY/count*i,
	 * so a count of 20 gives 500 ms steps and the last image starts at 9500 ms.
	 */
	protected static final int START_DELAY = 10*1000;
	/**
	 * Time for a touched ball to fall the full view height; shorter drops take proportionally
	 * less.
	 */
	protected static final int TOUCH_FALL_DOWN_DURATION = 1*1000;

	
	/**
	 * Called once per round, when its last image has been removed, after clear() has already moved
	 * to the next set.
	 */
	public interface AnimationCompleteListener {
		
		void onAnimationComplete(BingoAnimationView animationView);
		
	}
	
	protected AnimationCompleteListener listener=null;
	
	protected AudioPlayer player=null;
	protected int viewWidth = 0;
	protected int viewHeight = 0;
	protected Random random=null;
	protected Bitmap[] curBitmaps=null;
	protected ArrayList<BingoImageHolder> curImgHolders=null;
	/**
	 * Maps the one animator per holder whose end means the image is finished to that holder;
	 * onAnimationEnd removes the entry and the image together.
	 */
	protected HashMap<Animator,BingoImageHolder> termAnimatorHolderMap=null;
	protected ArrayList<BingoImageSet> bingoSets=null;
	/**
	 * Index into bingoSets of the set used by the current round; clear() advances it and wraps it
	 * to 0.
	 */
	protected int curBingoSetNum=0;
	
	/**
	 * Settings for one round. maxImageCount bounds how many images appear: between half of it and
	 * one less than twice that half.
	 */
	protected class BingoImageSet {
		public int animationType=0;
		public int imageTouchSoundRes=0;
		public int[] bitmapResIds=null;
		public int maxBitmapWidth=70;
		public int maxBitmapHeight=70;
		public int maxImageCount=25;
    	
    	public BingoImageSet (int type, int[] btResIds, int width, int height, int count, int touchSound) {
    		animationType=type;
    		bitmapResIds=btResIds; 
    		maxBitmapWidth=width;
    		maxBitmapHeight=height;
    		maxImageCount=count;
    		imageTouchSoundRes=touchSound;
    	}
	}
	
    public BingoAnimationView(Context context) {
    	
        super(context);
        random=new Random();
        curImgHolders = new ArrayList<BingoImageHolder>();
        bingoSets=new ArrayList<BingoImageSet>();
        termAnimatorHolderMap=new HashMap<Animator,BingoImageHolder>();
        
    }
    
    public BingoAnimationView(Context context,AttributeSet attrs) {
    	
        super(context, attrs);
        random=new Random();
        curImgHolders = new ArrayList<BingoImageHolder>();
        bingoSets=new ArrayList<BingoImageSet>();
        termAnimatorHolderMap=new HashMap<Animator,BingoImageHolder>();
        
    }

	public void setAnimationCompleteListener(AnimationCompleteListener ls) {
		
		listener=ls;
		
	}
    
	public void setAudioPlayer(AudioPlayer pl) {
		
		player=pl;
		
	}
	
	/**
	 * Sets are used in the order they are added, one per round, cycling back to the first.
	 */
	public void addBingoSet(int type, int[] bitmapResIds, int width, int height,int count, int touchSound) {
		
		BingoImageSet set=new BingoImageSet(type,bitmapResIds,width,height,count,touchSound);
		bingoSets.add(set);
		
	}
	
	/**
	 * Returns without doing anything when no set exists or a round is still running, since a
	 * nonempty holder list marks a running round. Duration is the motion time of each image, and
	 * the start delays come on top of it.
	 */
	public void startAnimation(int duration) {
		
		if (bingoSets.isEmpty() || !curImgHolders.isEmpty())
			return;
		
        createAnimation(duration);
		
        // Every animator carries its own start delay, so starting them all at once still makes the
        // images appear one after another.
        for (int i=0;i<curImgHolders.size();i++) {
        	
        	Animator an=curImgHolders.get(i).getAnimator();
        	an.start();
        	
        }
		
	}
	
	/**
	 * Cancelling strips the listeners first, so no end callback removes images and the completion
	 * listener is not called. clear() still advances the set, so the next start uses the following
	 * set even if no round was running.
	 */
	public void stopAnimation() {
		
		for (BingoImageHolder hld:curImgHolders) {
			cancelImageAnimation(hld);
		}
		
		clear();
		
	}
	
	public boolean isAnimationStarted() {

		return !curImgHolders.isEmpty();	
	
	}
	
    /**
     * Uses the shared AudioPlayer when one is given. Otherwise it makes a new MediaPlayer per
     * sound, which onCompletion releases.
     */
    protected void playSound(int resId) {
 	    
 	    if (player!=null) 
 	    	player.playSound(resId,false);
 	    else  {
 	    	MediaPlayer pl=MediaPlayer.create(getContext(), resId);
 	    	pl.setOnCompletionListener(this);
 	    	pl.start();
 	    }
 	    	
	}

    /**
     * Decodes every bitmap of the current set at its maximum size, then builds holders for the
     * set's animation type. The count is random in [cnt, 2*cnt-1], so maxImageCount must be at
     * least 2, since Random.nextInt needs a positive bound.
     */
    protected void createAnimation(int duration) {
    	
    	BingoImageSet bingoSet=bingoSets.get(curBingoSetNum);
    	curBitmaps=new Bitmap[bingoSet.bitmapResIds.length];
        for (int i=0;i<bingoSet.bitmapResIds.length;i++) {
        
        	 Bitmap bt=ImageCache.decodeBitmapFromResource(getResources(), bingoSet.bitmapResIds[i], 
					bingoSet.maxBitmapWidth, bingoSet.maxBitmapHeight); 
        	 curBitmaps[i]=bt;
   		
        }
        
        // For example, maxImageCount 25 gives cnt 12, so a round shows 12 to 23 images.
        int cnt=bingoSet.maxImageCount/2;
        switch (bingoSet.animationType) {
 	    	 case BALOON_ANIM:
 	    		createBallonAnimation(duration,random.nextInt(cnt)+cnt);
 	    		 break;
 	    	 case FALLING_STAR_ANIM:
 	    		createFallingStarAnimation(duration,random.nextInt(cnt)+cnt);
 	    		 break;
 	    	 case BUTTERFLY_ANIM:
 	    		createButterflyAnimation(duration,random.nextInt(cnt)+cnt);
 	    		 break;
	 	     case BALL_ANIM:
	 	    		createBallAnimation(duration,random.nextInt(cnt)+cnt);
	 	    		 break;
 	    	 default :
 	    		createBubbleAnimation(duration,random.nextInt(cnt)+cnt);
 	    		 break;
         }
    	
     }
    
    /**
     * The first count/2 balls fall over the full duration while swinging to one side wall and
     * back. The rest fall in half the duration, drifting to a random x. In both groups the y
     * animator is the one whose end removes the ball.
     */
    protected void createBallAnimation(int duration,int count) {
    	
    	BingoImageSet bingoSet=bingoSets.get(curBingoSetNum);
    	// i carries on across both loops, so delays keep growing, e.g. count 15 gives 666 ms
    	// steps, the last start being 9324 ms.
    	int delay=START_DELAY/count;
    	Bitmap bt;
        int k,btId=-1;
        int cnt=count/2,i,halfDuration=duration/2;
        float iw,ih;
        
        // first half: full-duration fall, swinging sideways and back
	    for (i=0;i<cnt;i++) {
        	
	    	// k is a scale of 91 to 100 percent. The product is computed in int, so a 70 px
	    	// maximum with k 95 gives 6650/100 = 66.
	    	k=100-random.nextInt(10);
	    	iw=bingoSet.maxBitmapWidth*k/100;
	    	ih=bingoSet.maxBitmapHeight*k/100;
	    	// Picks bitmaps round robin, so with 3 bitmaps the images use 0, 1, 2, 0, 1, and so
	    	// on.
	    	btId++;
	    	if (btId>=curBitmaps.length)
	    		btId=0;
	    	bt=curBitmaps[btId];
        	
	    	// x is chosen so the whole image fits inside the width, and every ball starts at the
	    	// top edge.
	    	BingoImageHolder imgHolder=new BingoImageHolder(bt,
	    			random.nextInt(viewWidth-(int)iw),0,iw,ih);
	    	curImgHolders.add(imgHolder);
	    	
	        ObjectAnimator an=ObjectAnimator.ofFloat(imgHolder,"y",
							          imgHolder.getY(),viewHeight-ih).setDuration(duration);
	        an.setInterpolator(new LinearInterpolator());
	        an.addUpdateListener(this);
	        an.addListener(this);
	        // Only this fall animator ends the image: the spin below repeats forever, so the set
	        // on its own would never finish.
	        termAnimatorHolderMap.put(an, imgHolder);
			
	        // The target is 0 or viewWidth-iw, because nextInt(2) yields 0 or 1. A half-duration
	        // leg played forward and then reversed brings the ball back to its start as the fall
	        // ends.
	        ObjectAnimator anX=ObjectAnimator.ofFloat(imgHolder,"x",
					          imgHolder.getX(),random.nextInt(2)*(viewWidth-iw)).setDuration(duration/2);
	        anX.setRepeatMode(ObjectAnimator.REVERSE);
	        anX.setRepeatCount(1);
	        
	        ObjectAnimator anR=ObjectAnimator.ofInt(imgHolder,"rotate",0,360).setDuration(1*1000);
	        anR.setRepeatMode(ObjectAnimator.RESTART);
	        anR.setRepeatCount(ObjectAnimator.INFINITE);
	        anR.setInterpolator(new LinearInterpolator());

	        AnimatorSet anSet=new AnimatorSet();

	        anSet.playTogether(an,anX,anR);
	        anSet.setStartDelay(delay*i);
        	imgHolder.setAnimator(anSet);
	        
        }	    

        // second half: half-duration fall, drifting to a random x
	    cnt=count;
	    // i goes on from count/2, so this group continues the delay sequence of the first group.
	    for (;i<cnt;i++) {
        	
	    	k=100-random.nextInt(10);
	    	iw=bingoSet.maxBitmapWidth*k/100;
	    	ih=bingoSet.maxBitmapHeight*k/100;
	    	btId++;
	    	if (btId>=curBitmaps.length)
	    		btId=0;
	    	bt=curBitmaps[btId];
	    	
	    	
	    	BingoImageHolder imgHolder=new BingoImageHolder(bt,
	    			random.nextInt(viewWidth-(int)iw),0,iw,ih);
	    	curImgHolders.add(imgHolder);
	    	
	        ObjectAnimator an=ObjectAnimator.ofFloat(imgHolder,"y",
							          imgHolder.getY(),viewHeight-ih).setDuration(halfDuration);
	        an.setInterpolator(new LinearInterpolator());
	        an.addUpdateListener(this);
	        an.addListener(this);
	        termAnimatorHolderMap.put(an, imgHolder);
			
	        ObjectAnimator anX=ObjectAnimator.ofFloat(imgHolder,"X",
					          imgHolder.getX(),random.nextInt(viewWidth-(int)iw)).setDuration(halfDuration);
	        
	        ObjectAnimator anR=ObjectAnimator.ofInt(imgHolder,"rotate",0,360).setDuration(1*1000);
	        anR.setRepeatMode(ObjectAnimator.RESTART);
	        // A finite spin count lets this set end, e.g. duration 8000 gives halfDuration 4000 and
	        // repeat count 4, which plays five 1 s turns.
	        anR.setRepeatCount(halfDuration/(1*1000));
	        anR.setInterpolator(new LinearInterpolator());

	        AnimatorSet anSet=new AnimatorSet();

	        anSet.playTogether(an,anX,anR);
	        anSet.setStartDelay(delay*i);
        	imgHolder.setAnimator(anSet);
	        
        }	    
    	

    }

    /**
     * Every star falls from the top to the bottom at constant speed over the full duration,
     * spinning once per second. The fall animator ends the image.
     */
    protected void createFallingStarAnimation(int duration,int count) {
    	
    	BingoImageSet bingoSet=bingoSets.get(curBingoSetNum);
    	int delay=START_DELAY/count;
    	Bitmap bt;
        int k,sx,i,btId=-1;
        float iw,ih;
    	
	    for (i=0;i<count;i++) {
    	
	    	k=100-random.nextInt(10);
	    	iw=bingoSet.maxBitmapWidth*k/100;
	    	ih=bingoSet.maxBitmapHeight*k/100;
        	
	    	// Keeps the image inside the width: with a width of 480 and iw 66, sx lies in [0,
	    	// 413].
	    	sx=random.nextInt(viewWidth-(int)iw);
	    	btId++;
	    	if (btId>=curBitmaps.length)
	    		btId=0;
	    	bt=curBitmaps[btId];
	    	
	    	BingoImageHolder imgHolder=new BingoImageHolder(bt,sx,0,iw,ih);
	    	curImgHolders.add(imgHolder);
	    	
	        ObjectAnimator an=ObjectAnimator.ofFloat(imgHolder,"y",
							          imgHolder.getY(),viewHeight-ih).setDuration(duration);
	        an.setInterpolator(new LinearInterpolator());
	        an.addUpdateListener(this);
	        an.addListener(this);
	        termAnimatorHolderMap.put(an, imgHolder);
			
	        ObjectAnimator anR=ObjectAnimator.ofInt(imgHolder,"rotate",0,360).setDuration(1*1000);
	        anR.setRepeatMode(ObjectAnimator.RESTART);
	        anR.setRepeatCount(ObjectAnimator.INFINITE);
	        anR.setInterpolator(new LinearInterpolator());
	        

	        AnimatorSet anSet=new AnimatorSet();

	        anSet.playTogether(an,anR);
	        anSet.setStartDelay(delay*i);
        	imgHolder.setAnimator(anSet);
	        
        }	    
    	
    }
    
    /**
     * Balloons start at the bottom, rise to the top in half the duration and sink back, while
     * drifting linearly to a random x. Here the whole set is the animator that ends the image, so
     * the image ends once both children have finished, after the full duration.
     */
    protected void createBallonAnimation(int duration,int count) {
    	
    	BingoImageSet bingoSet=bingoSets.get(curBingoSetNum);
    	int delay=START_DELAY/count;
    	Bitmap bt;
        int k,btId=-1;
        int i=0;
        float iw,ih;
	
	    for (i=0;i<count;i++) {
        	
	    	k=100-random.nextInt(10);
	    	iw=bingoSet.maxBitmapWidth*k/100;
	    	ih=bingoSet.maxBitmapHeight*k/100;
	    	
	    	btId++;
	    	if (btId>=curBitmaps.length)
	    		btId=0;
	    	bt=curBitmaps[btId];
    	
	    	BingoImageHolder imgHolder=new BingoImageHolder(bt,
	    				random.nextInt(viewWidth-(int)iw),viewHeight-ih,iw,ih);
	    	curImgHolders.add(imgHolder);
	    	
	        ObjectAnimator anX=ObjectAnimator.ofFloat(imgHolder,"x",
					          imgHolder.getX(),random.nextInt(viewWidth-(int)iw)).setDuration(duration);
	        anX.setInterpolator(new LinearInterpolator());
	        // Only the x animator requests redraws, which is enough because it runs for as long as
	        // the y animator does.
	        anX.addUpdateListener(this);
            
	        ObjectAnimator anY=ObjectAnimator.ofFloat(imgHolder,"y",
		          imgHolder.getY(),0).setDuration(duration/2);
	        anY.setRepeatMode(ObjectAnimator.REVERSE);
	        anY.setRepeatCount(1);
      	    
	        AnimatorSet anSet=new AnimatorSet();

	        anSet.playTogether(anY,anX);
	        anSet.addListener(this);
	        termAnimatorHolderMap.put(anSet, imgHolder);
	        
	        anSet.setStartDelay(delay*i);
        	imgHolder.setAnimator(anSet);
	        
        }	    
    	
    }
    
    /**
     * Each bubble rises from the bottom to the top, slowing as it goes. The single animator both
     * moves it and ends it.
     */
    protected void createBubbleAnimation(int duration,int count) {
    	
    	BingoImageSet bingoSet=bingoSets.get(curBingoSetNum);
    	int delay=START_DELAY/count;
    	Bitmap bt;
        int k,sx,btId=-1;
        int i=0;
        float iw,ih;
	
	    for (i=0;i<count;i++) {
        	
	    	k=100-random.nextInt(10);
	    	iw=bingoSet.maxBitmapWidth*k/100;
	    	ih=bingoSet.maxBitmapHeight*k/100;
        	
	    	sx=random.nextInt(viewWidth-(int)iw);
	    	btId++;
	    	if (btId>=curBitmaps.length)
	    		btId=0;
	    	bt=curBitmaps[0];
	    	
        	BingoImageHolder imgHolder=new BingoImageHolder(bt,sx,viewHeight-ih,iw,ih);
	    	curImgHolders.add(imgHolder);
	    	
	        ObjectAnimator an=ObjectAnimator.ofFloat(imgHolder,"y",
	        		          imgHolder.getY(),0).setDuration(duration);
	        an.setInterpolator(new DecelerateInterpolator());
	        an.addUpdateListener(this);
	        an.addListener(this);
	        termAnimatorHolderMap.put(an, imgHolder);
	        
	        an.setStartDelay(delay*i);
        	imgHolder.setAnimator(an);
	        
        }	    
    	
    }
    	
    /**
     * Butterflies rise linearly over the full duration while x swings between sx and sx+2*iw every
     * quarter of the duration. The rise animator ends the image, because the swing never stops.
     */
    protected void createButterflyAnimation(int duration,int count) {
    	
    	BingoImageSet bingoSet=bingoSets.get(curBingoSetNum);
    	int delay=START_DELAY/count;
    	Bitmap bt;
    	int btId=-1;
        int k,sx;
        int i=0;
        float iw,ih;
	
	    for (i=0;i<count;i++) {
        	
	    	k=100-random.nextInt(10);
	    	iw=bingoSet.maxBitmapWidth*k/100;
	    	ih=bingoSet.maxBitmapHeight*k/100;
	    	// Leaves room for the swing: with a width of 480 and iw 66, sx is below 282, so the
	    	// right edge stays at most 281+132+66 = 479. The width must exceed 3*iw.
	    	sx=random.nextInt(viewWidth-(int)(3*iw));
	    	btId++;
	    	if (btId>=curBitmaps.length)
	    		btId=0;
	    	
	    	bt=curBitmaps[btId];

        	BingoImageHolder imgHolder=new BingoImageHolder(bt,sx,viewHeight-ih,iw,ih);
	    	curImgHolders.add(imgHolder);
	    	
	        ObjectAnimator anY=ObjectAnimator.ofFloat(imgHolder,"y",
						          imgHolder.getY(),0).setDuration(duration);
	        anY.setInterpolator(new LinearInterpolator());
	        anY.addUpdateListener(this);
	        anY.addListener(this);
            termAnimatorHolderMap.put(anY,imgHolder);
	        
	        ObjectAnimator anX=ObjectAnimator.ofFloat(imgHolder,"x",
					          sx,sx+2*iw).setDuration(duration/4);
	        anX.setRepeatMode(ObjectAnimator.REVERSE);
	        anX.setRepeatCount(ObjectAnimator.INFINITE);
      	    
	        AnimatorSet anSet=new AnimatorSet();

	        anSet.playTogether(anY,anX);
	        anSet.setStartDelay(delay*i);
        	imgHolder.setAnimator(anSet);
	        
        }	    
    	
    }
    
    /**
     * Recycles the round's bitmaps, drops all holders and map entries, and then advances the set
     * index, so with 3 sets an index of 2 becomes 0. An empty list means onDraw paints nothing
     * after this.
     */
    protected void clear() {
    	
    	if (curBitmaps!=null) {
    		for (int i=0;i<curBitmaps.length;i++) {
			   curBitmaps[i].recycle();
    		}
    	}
	    curImgHolders.clear();
	    termAnimatorHolderMap.clear();
	    
	    curBingoSetNum++;
	    if (curBingoSetNum>=bingoSets.size())
	    	curBingoSetNum=0;
		
	}
	
	
    /**
     * The new size is used only for rounds created later; images already placed keep their
     * coordinates.
     */
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
        super.onSizeChanged(xNew, yNew, xOld, yOld);
    	
        viewWidth=xNew;
        viewHeight=yNew;
    	
    }
	
    /**
     * Moves the canvas origin to the holder and draws it with its own matrix and paint.
     * Translating back keeps the next holder relative to the view origin.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        for (BingoImageHolder hol:curImgHolders) {
        	if (hol.getAnimator().isRunning()) {
        		canvas.translate(hol.getX(), hol.getY());
        		canvas.drawBitmap(hol.getBitmap(), hol.getMatrix(), hol.getPaint());
	            canvas.translate(-hol.getX(), -hol.getY());
        	} 
        }
     	
    }
	
	/**
	 * One update listener per image is enough, because each call redraws every image.
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		
	    invalidate();
		
	}

	/**
	 * Ends reach here only from the animators recorded in the map, which are the ones this view
	 * listens to. removeImage then cancels the image's other animators, such as an endless spin.
	 */
	@Override
	public void onAnimationEnd(Animator endAn) {
		
		BingoImageHolder imgHolder=termAnimatorHolderMap.remove(endAn);
		if (imgHolder==null)  {
			Log.e("BingoAnimationView"," internal error - unholded animator !");
		} else {
			removeImage(imgHolder);
		}
			
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
	}
	
	/**
	 * Acts only on a press, and still passes the event to View so its default handling runs.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event){
		
	    if (event.getAction() == MotionEvent.ACTION_DOWN && !curImgHolders.isEmpty()) {
	   
	    	float x_click = event.getX();
	        float y_click = event.getY();
	        float ix,iy;
	        BingoImageHolder img;
	        int i,len=curImgHolders.size();
	        // Walks from last to first, so the image drawn on top gets the touch. Only that one is
	        // handled; images still waiting for their start are not drawn, so they can't be hit.
	        for (i=len-1;i>=0;i--) {
	        	img=curImgHolders.get(i);
	        	iy=img.getY(); 
	        	ix=img.getX();
	        	if (img.getAnimator().isRunning() && y_click>iy && y_click < iy+img.getHeight() && 
		   	    	x_click > ix && x_click < ix+img.getWidth()) {
	        		onTouchImage(img);
		    		break;
		    	}	
	        }    
            
        }

    	return super.onTouchEvent(event);  
		
	}
	
	/**
	 * Dispatches on the current set's type with the same mapping that createAnimation used, so the
	 * touch behaviour matches the round on screen.
	 */
	protected void onTouchImage(BingoImageHolder img) {
	    
    	BingoImageSet bingoSet=bingoSets.get(curBingoSetNum);
   	    switch (bingoSet.animationType) {
	    	 case BALOON_ANIM:
	    		 onTouchBaloonAnimation(img);
	    		 break;
	    	 case FALLING_STAR_ANIM:
	    		onTouchFallingStarAnimation(img);
	    		 break;
	    	 case BUTTERFLY_ANIM:
	    		onTouchButterflyAnimation(img);
	    		 break;
    	     case BALL_ANIM:
    	    	onTouchBallAnimation(img);
    	    	break;
	    	 default :
	    		onTouchBubbleAnimation(img);
    	 }
	
	}
	
	/**
	 * Plays the set's touch sound unless it is NO_SOUND, then removes the balloon at once.
	 */
	protected void onTouchBaloonAnimation(BingoImageHolder img) {
		
    	BingoImageSet set=bingoSets.get(curBingoSetNum);
    	if (set.imageTouchSoundRes!=NO_SOUND)
    		playSound(set.imageTouchSoundRes);
	    removeImage(img);

	}
	
	/**
	 * Stars and butterflies vanish on touch without a sound.
	 */
	protected void onTouchFallingStarAnimation(BingoImageHolder img) {

	    removeImage(img);

	}

	protected void onTouchButterflyAnimation(BingoImageHolder img) {
		
	    removeImage(img);

	}
	
	/**
	 * Drops the ball straight down from where it was touched. Its earlier motion is cancelled
	 * without callbacks, so the ball is not removed before the drop.
	 */
	protected void onTouchBallAnimation(BingoImageHolder img) {

		cancelImageAnimation(img);
	    float sy=img.getY();
		
	    float ey=viewHeight-img.getHeight();
	    
	    // Keeps the speed fixed at one view height per second: with a height of 800, sy 200 and a
	    // ball 66 high, ey is 734 and the duration is 1000/800*534 = 667 ms.
	    float dur=(float)TOUCH_FALL_DOWN_DURATION/viewHeight*(ey-sy);
		
	    ObjectAnimator animY=ObjectAnimator.ofFloat(img,"y",sy,ey).setDuration((long)dur);
	    animY.setInterpolator(new LinearInterpolator());
	    animY.addUpdateListener(this);
	    animY.addListener(this);
        // The drop becomes the animator that ends the image. A second touch while the ball is
        // falling starts a new drop from its current y.
        termAnimatorHolderMap.put(animY, img);
	    img.setAnimator(animY);
	    animY.start();
	    
	
	}

	protected void onTouchBubbleAnimation(BingoImageHolder img) {

    	BingoImageSet set=bingoSets.get(curBingoSetNum);
    	if (set.imageTouchSoundRes!=NO_SOUND)
    		playSound(set.imageTouchSoundRes);
        removeImage(img);
	
	}
	
	/**
	 * Listeners are removed before cancel, because cancel delivers an end callback that would
	 * otherwise re-enter removeImage. A set's children are handled one by one since they carry
	 * this view as listener.
	 */
	protected void cancelImageAnimation(BingoImageHolder img) {
		
        Animator imgAn=img.getAnimator();
  	    if (imgAn instanceof AnimatorSet) {
  	    	
      	    ArrayList<Animator> ans=((AnimatorSet)imgAn).getChildAnimations();
      	    for (Animator an:ans) {
      	    	an.removeAllListeners();
      	    	if (an.isStarted())
      			   an.cancel();
      	   }
        }
	    imgAn.removeAllListeners();
	    if (imgAn.isStarted())
	    	imgAn.cancel();
	   
	}
	
	/**
	 * When the last image goes, clear() runs before the listener is called. So a listener that
	 * calls startAnimation sees an empty list and gets the next set.
	 */
	protected void removeImage(BingoImageHolder img) {
		
		cancelImageAnimation(img);
	    curImgHolders.remove(img);
	    if (curImgHolders.isEmpty()) {
	    	clear();
	    	if (listener!=null) {
	    		listener.onAnimationComplete(this);
	    	}
	    }
		
	}
	
	/**
	 * Releases the player created in playSound once its sound has finished.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
		
	}
	

}
