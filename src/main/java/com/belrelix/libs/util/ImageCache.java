package com.belrelix.libs.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * LRU bitmap cache measured in kilobytes, keyed by file name or by a resource id as its decimal
 * string.
 */
public class ImageCache {
	public static final String LOG_TAG = "ImageCache";

	public static interface ImageCacheUser {
		public void setImageCacheToUse(ImageCache cache);
	}

    public static final String ASSETS_DIR = "file:///android_asset/";

	private LruCache<String, Bitmap> cache = null;
	private int bitmapMaxWidth = 0, bitmapMaxHeight = 0;


    public ImageCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        int maxSys = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // A quarter of the heap, e.g. a 256 MB max gives 262144 KB, so 65536 KB.
        final int cacheSize = maxSys / 4;

        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        
        Log.i(LOG_TAG, "created, size " + cacheSize + " kilobytes");
    }

    public ImageCache(int div) {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        int maxSys = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // div must not be zero, or the integer division throws ArithmeticException. For example,
        // div 8 on a 256 MB heap gives 32768 KB.
        final int cacheSize = maxSys / div;

        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };

        Log.i(LOG_TAG, "created, size " + cacheSize + " kilobytes");
    }

    public void setBitmapsMaxSize(int w, int h) {
    	bitmapMaxWidth = w;
    	bitmapMaxHeight = h;
    }

    public void addBitmap(Resources res, int resId, Bitmap bt) {
        cache.put(String.valueOf(resId), bt);
     }

    public Bitmap getBitmap(Resources res, int resId) {
        Bitmap bitmap = cache.get(String.valueOf(resId));
        if (bitmap == null) {
            bitmap = decodeBitmapFromResource(res, resId, bitmapMaxWidth, bitmapMaxHeight);
            // what does not decode is not cached; LruCache takes no null
            if (bitmap != null) cache.put(String.valueOf(resId), bitmap);
        }

        return bitmap;
     }

    public Bitmap getBitmap(String fileName) {
        Bitmap bitmap = cache.get(fileName);
        if (bitmap == null) {
            bitmap = decodeBitmapFromFile(fileName, bitmapMaxWidth, bitmapMaxHeight);
            if (bitmap != null) cache.put(fileName, bitmap);
        }

        return bitmap;
    }

    public boolean contains(String fileName) {
        // get also marks the entry as most recently used.
        Bitmap bitmap = cache.get(fileName);
        return bitmap != null;
    }

    public void putBitmap(String fileName, Bitmap bitmap) {
        cache.put(fileName, bitmap);
    }

    public void releaseAllBitmaps() {
    	// Only drops references; the bitmaps are not recycled here.
    	cache.evictAll();
    }

    /*
     * Helper functions
     */

    private static int calculateInSampleSize(
            BitmapFactory.Options options, int maxWidth, int maxHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Sample only when both sides exceed the limits, using the smaller ratio so neither side
        // drops below its limit. For example, 4000x3000 with a 1000x1000 limit gives ratios 4 and
        // 3, so 3, which is 1333x1000. Ratios are floored.
        if (width > maxWidth && height > maxHeight) {
            if (height / maxHeight < width / maxWidth)
            	inSampleSize = height / maxHeight;
            else
            	inSampleSize = width / maxWidth;
        }
        return inSampleSize;
    }

    public static Bitmap decodeBitmapFromResource(Resources res, int resId,
                                                  int maxWidth, int maxHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;  // disable scaling for res bitmaps

        // A zero limit means no limit: decode at full size with scaling off. The bounds pass fills
        // only outWidth/outHeight and returns no bitmap.
        if ( maxHeight != 0 && maxWidth != 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, opts);
            opts.inSampleSize = calculateInSampleSize(opts, maxWidth, maxHeight);
            opts.inScaled = true;
            opts.inJustDecodeBounds = false;
        }

        // 4 bytes per pixel, which matches the sizeOf arithmetic.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inDither = false;

        return BitmapFactory.decodeResource(res, resId, opts);
    }

    public static Bitmap decodeBitmapFromAssets(String fileName,
                                              int maxWidth, int maxHeight, Context cnt) {
        Bitmap bitmap = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;  // disable scaling for res bitmaps

        AssetManager assetManager = cnt.getAssets();
        try {
            InputStream istr = assetManager.open(fileName.substring(ASSETS_DIR.length()));

            if ( maxHeight != 0 && maxWidth != 0) {
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(istr, null, opts);
                opts.inSampleSize = calculateInSampleSize(opts, maxWidth, maxHeight);
                opts.inScaled = true;
                opts.inJustDecodeBounds = false;
                // the bounds pass consumed the stream, open it again for the real decode
                istr.close();
                istr = assetManager.open(fileName.substring(ASSETS_DIR.length()));
            }

            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inDither = false;

            bitmap = BitmapFactory.decodeStream(istr, null, opts);
            istr.close();
        } catch (IOException e) {
            // A missing or unreadable asset returns null.
            e.printStackTrace();
        }

        return bitmap;
    }

    public static Bitmap decodeBitmapFromFile(String fileName, int maxWidth, int maxHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;  // disable scaling for res bitmaps

        if ( maxHeight != 0 && maxWidth != 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, opts);
            opts.inSampleSize = calculateInSampleSize(opts, maxWidth, maxHeight);
            opts.inScaled = true;
            opts.inJustDecodeBounds = false;
        }

        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inDither = false;

        return BitmapFactory.decodeFile(fileName, opts);
    }
}
