/*
 * Wraps an AdMob banner in a layout whose size it forces from dimension resources. A static flag
 * shared by every instance records that an opened ad was closed. From then on, banners are created
 * or resumed shrunk and invisible, skip ad pause and resume, and stop reacting to touch, until
 * clear() resets the flag. Hosts must forward onPause and onResume.
 */
package com.belrelix.libs.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrelix.libs.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyBanner extends RelativeLayout {
	public static final String LOG_TAG = "MyBanner";

    /*
     *  Content variables
     */
      
    private AdView adView = null;
    
    // hack to keep banner hidden after user followed link
    private static boolean folowedLink = false;
    /**
     * Set by showBanner and hideBanner and applied in onMeasure as the exact size, whatever the
     * parent asks.
     */
    int calcHeight = 0;
    int calcWidth = 0;
    
    
    /* 
     *  Ctors' & onXXX functions
     */

	public MyBanner(Context context) {
		this(context, null);
	}
	
	public MyBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MyBanner(Context context, AttributeSet attrs, int defStyleAttr) {
		super( context, attrs, defStyleAttr);

        if (folowedLink)
			hideBanner();
		else
			showBanner();
	}
	
	public void onPause() {
		if (!folowedLink && adView != null) adView.pause();
	}

	public void onResume() {
		if (!folowedLink) {
			if (adView != null) adView.resume();
		} else {
			// The flag may have been set while this instance was visible, for example by another
			// banner's ad, so the banner shrinks here.
			if (getVisibility() == VISIBLE) {
				hideBanner();
				requestLayout();
			}
		}
	}
	
	/**
	 * Only resets the flag; a banner already hidden stays hidden, since showBanner runs from the
	 * constructor.
	 */
	public static void clear() {
		folowedLink = false;
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!folowedLink) {
            Toast toast = Toast.makeText(getContext(), R.string.hint_add, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpec = MeasureSpec.makeMeasureSpec(calcWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(calcHeight, MeasureSpec.EXACTLY);
		
		// Writing the layout params too makes the parent lay the banner out at the same forced
		// size.
		getLayoutParams().height = calcHeight;
		getLayoutParams().width = calcWidth;
		
		super.onMeasure(widthSpec, heightSpec);
	};

	
	/*
	 *   Banner functions
	 */

	private void initAddView() {
		adView = new AdView(getContext());		
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		// A zero add_mob_600 dimension selects the standard banner, and any other value selects
		// the wider full banner.
		adView.setAdSize((getResources().getDimension(R.dimen.add_mob_600) == 0) ?
				AdSize.BANNER : AdSize.FULL_BANNER);
        adView.setAdListener(mMyAdListener);
				
		addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Requests from the emulator and the listed device ids are served test ads.
		AdRequest adRequest = new AdRequest.Builder()
        	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        	.addTestDevice("B9490EC73C104515946CAC4994C51FF4")     // units pro
        	.addTestDevice("B0F4DD3728EB258787A06CAD5AAFC42B")     // galaxy S2
			.build();
					
		adView.loadAd(adRequest);

	}

    private final AdListener mMyAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {}

        @Override
        public void onAdFailedToLoad(int errorCode) {}

        @Override
        public void onAdOpened() {}

        @Override
        public void onAdClosed() {
            // Sets the flag for every instance; this one shrinks at once, and others shrink on
            // their next onResume or when created.
            folowedLink = true;
            hideBanner();
            requestLayout();
        }

        @Override
        public void onAdLeftApplication() {}
    };

    @Override
    @SuppressLint("ClickableViewAccessibility")  // this view is implements also onTouchEvent
    public boolean onTouchEvent(MotionEvent event) {
        // While active, a touch going down opens a store search and consumes the event. If no app
        // handles the intent, the RuntimeException is logged and default handling runs.
        if (!folowedLink && event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                //noinspection SpellCheckingInspection
                String genStore = "market://search?q=pub:Example Studio";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(genStore));
                getContext().startActivity(i);
                return true;
            } catch (RuntimeException ig) {
                Log.e(LOG_TAG, " Can't open google market : " + ig.getMessage() + ", ignore");
            }
        }

        // Reached when the flag is set, the event is not a press, or no activity handled the store
        // intent.
        return super.onTouchEvent(event);
    }

    private void showBanner() {
    	calcWidth = getResources().getDimensionPixelSize(R.dimen.add_mob_w);
		calcHeight = getResources().getDimensionPixelSize(R.dimen.add_mob_h);
    	
    	if (adView == null) {
    		initAddView();
    	} else {
    		adView.resume();
    	}
    }

    private void hideBanner() {
    	// INVISIBLE keeps the view in layout, so the banner still occupies this small area but
    	// draws nothing.
    	calcHeight = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
		calcWidth = 5;   // little tiny point

		setVisibility(INVISIBLE);
    }
    
}
