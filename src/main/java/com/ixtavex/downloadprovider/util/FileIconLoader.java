package com.ixtavex.downloadprovider.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixtavex.downloadprovider.androidutil.GlobalImageLRUCacher.DecodeBitmapCallBack;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of the phone's pictures and videos for the file lists, decoded on one worker thread
 * into a memory cache shared by all loaders (an eighth of the heap). Other files, and U-disk
 * files, have no thumbnail: the lists show their category icon.
 */
public class FileIconLoader {

    private static final LruCache<String, Bitmap> sCache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static final Set<String> sPending = new HashSet<String>();
    private static final ExecutorService sDecoder = Executors.newSingleThreadExecutor();

    public FileIconLoader() {
    }

    /**
     * The cached thumbnail of file at about width x height, or null. On a miss a decode is started
     * (once per file and size) and callback gets (bitmap, imageView) from the worker thread when
     * it ends; the bitmap is null when the file could not be decoded.
     */
    public Bitmap loadThumbnail(Context context, XLFile file, final DecodeBitmapCallBack callback,
            final ImageView imageView, final int width, final int height) {
        final EFileCategoryType type = file.getType();
        // Only phone pictures and videos get thumbnails.
        if (file.mLocation != 0 || file.mPath == null
                || (type != EFileCategoryType.E_PICTURE_CATEGORY && type != EFileCategoryType.E_VIDEO_CATEGORY)) {
            return null;
        }
        final String path = file.mPath;
        // The size is part of the key, so one file at two sizes is two entries.
        final String key = path + "@" + width + "x" + height;
        Bitmap cached = sCache.get(key);
        if (cached != null) {
            return cached;
        }
        synchronized (sPending) {
            // A decode already queued for this key is not queued again. Until it ends, callers get
            // null and no callback.
            if (!sPending.add(key)) {
                return null;
            }
        }
        sDecoder.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    bmp = type == EFileCategoryType.E_PICTURE_CATEGORY ? decodePicture(path, width, height)
                            : decodeVideo(path, width, height);
                } catch (RuntimeException e) {
                    bmp = null;
                }
                if (bmp != null) {
                    sCache.put(key, bmp);
                }
                // The key is removed only after the put, so a later call finds the cache hit
                // instead of starting a second decode.
                synchronized (sPending) {
                    sPending.remove(key);
                }
                if (callback != null) {
                    // This runs on the worker thread; touching imageView needs a post to the UI
                    // thread.
                    callback.callback(bmp, imageView);
                }
            }
        });
        return null;
    }

    private static Bitmap decodePicture(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // The largest power of two that still leaves both sides at least the target. For example,
        // 4000x3000 to 200x150 gives 16, decoding 250x187.
        while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null || width <= 0 || height <= 0) {
            return bmp;
        }
        // Center-crops to exactly width x height and recycles the larger bitmap.
        return ThumbnailUtils.extractThumbnail(bmp, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private static Bitmap decodeVideo(String path, int width, int height) {
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bmp == null || width <= 0 || height <= 0) {
            return bmp;
        }
        return ThumbnailUtils.extractThumbnail(bmp, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
