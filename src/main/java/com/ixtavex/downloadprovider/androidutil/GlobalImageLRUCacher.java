package com.ixtavex.downloadprovider.androidutil;

import android.graphics.Bitmap;

/**
 * Holds the callback type of the thumbnail loader (util.FileIconLoader).
 */
public class GlobalImageLRUCacher {

    /**
     * Called from the decoding thread when a thumbnail is ready; bmp is null when decoding failed,
     * flag is the ImageView the thumbnail was asked for.
     */
    public interface DecodeBitmapCallBack {
        /**
         * Implementations run off the main thread, so any ImageView update must be posted to the
         * UI thread.
         */
        void callback(Bitmap bmp, Object flag);
    }
}
