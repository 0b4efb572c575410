/*
 * Decodes a bitmap off the UI thread within the given width and height and hands it to a listener.
 * The listener is held weakly, so a pending task does not keep it alive. It receives the result
 * only if it still exists, the task was not cancelled, and it still names this task as current;
 * otherwise the bitmap is recycled.
 */
package com.belrelix.libs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public static final String LOG_TAG = "BitmapLoadTask";

    public final String fileName;
    public final int width, height;
    
    public static interface BitmapLoadTaskListener {
        public void onBitmapLoaded(BitmapLoadTask self, Bitmap bitmap);
        public BitmapLoadTask getCurrentTask();
    }
    
    protected final WeakReference<BitmapLoadTaskListener> listenerRef;
 
    protected Context context;  // context used to load assets from app

    public BitmapLoadTask(String file, int w, int h, BitmapLoadTaskListener lst, Context cnt) {
        fileName = file;
        width = w;
        height = h;
        listenerRef = new WeakReference<>(lst);
        context = cnt;
    }

    @Override
    protected Bitmap doInBackground( Void... params) {
        Bitmap bitmap;
        try {
            bitmap = fileName.startsWith(ImageCache.ASSETS_DIR) ?
                    ImageCache.decodeBitmapFromAssets(fileName, width, height, context) :
                        ImageCache.decodeBitmapFromFile(fileName, width, height);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Exception during bitmap loading " + fileName, ex);
            bitmap = null;
        }
        return bitmap;
    }
    
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if ( listenerRef != null && !isCancelled() ) {
            BitmapLoadTaskListener lst = listenerRef.get();
            if (lst != null) {
                if (lst.getCurrentTask() == this) {
                    lst.onBitmapLoaded(this, bitmap);
                    return;
                }
            }
        }
        
        if (bitmap != null) bitmap.recycle();
    }
}
