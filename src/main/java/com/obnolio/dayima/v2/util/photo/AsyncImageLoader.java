/*
 * Loads bitmaps for ImageViews off the UI thread, preferring a local file path over the url.
 * Decoded bitmaps are kept in a soft-reference map keyed by whichever of the two was used. display
 * answers at once on a cache hit. On a miss it clears the view and hands decoding to a shared
 * static pool, which falls back to a bundled drawable when decoding fails, caches the result and
 * posts the callback to the handler's thread. On that path the callback is what receives the
 * loaded bitmap.
 */
package com.obnolio.dayima.v2.util.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {

    /**
     * Holds at most 30 waiting tasks; once full, DiscardOldestPolicy drops the oldest queued task,
     * whose callback then never fires.
     */
    private static final ArrayBlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(30);
    /**
     * Three core threads; extra threads up to 5 are created only when the queue is full, and they
     * end after 10 idle seconds.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 10,
                                                   TimeUnit.SECONDS, taskQueue,
                                                   new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Bound to the looper of the thread that constructs this loader, so callbacks run on that
     * thread.
     */
    public Handler mainHandler = new Handler();

    /**
     * SoftReference 缓存bitmap
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Skips empty keys and null bitmaps; the lock is needed because pool threads write here while
     * display reads.
     */
    public void cacheBitmap(String key, Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            synchronized (bitmapCache) {
                bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
            }
        }
    }

    /**
     * 加载图片
     */
    public void display(final ImageView view, final String localPath, final String url, final ImageLoadCallback callback) {
        if (TextUtils.isEmpty(localPath) && TextUtils.isEmpty(url)) {
            return;
        }
        final String cacheKey;
        final boolean useFile;
        if (!TextUtils.isEmpty(localPath)) {
            cacheKey = localPath;
            useFile = true;
        } else if (!TextUtils.isEmpty(url)) {
            cacheKey = url;
            useFile = false;
        } else {
            return;
        }
        SoftReference<Bitmap> ref;
        synchronized (bitmapCache) {
            ref = bitmapCache.get(cacheKey);
        }
        // The garbage collector may clear a soft reference under memory pressure, in which case
        // get returns null and the image is loaded again.
        if (ref != null) {
            Bitmap bmp = ref.get();
            if (bmp != null) {
                if (callback != null) {
                    callback.onImageLoaded(view, bmp, url);
                }
                view.setImageBitmap(bmp);
                return;
            }
        }
        // Cleared so a reused view does not keep showing its previous image while the load runs.
        view.setImageBitmap(null);
        executor.submit(new Runnable() {
            Bitmap result;
            
            @Override
            public void run() {
                try {
                    if (useFile) {
                        // decodeFile returns null for a missing or unreadable file; the url is
                        // then tried as a file path through decodeSampled.
                        result = BitmapFactory.decodeFile(localPath);
                        if (result == null) {
                            result = decodeSampled(url);
                        }
                    } else {
                        result = decodeSampled(url);
                    }
                } catch (Exception e) {
                    
                }
                // The placeholder is cached and delivered instead of null, including after a
                // decode exception.
                if (result == null) {
                    result = BitmapFactory.decodeResource(Base.getAppContext().getResources(), R.drawable.advert_normal);
                }
                cacheBitmap(cacheKey, result);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageLoaded(view, result, url);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads only the bounds first, then picks the smallest power-of-two sample size that brings
     * both sides to 256 or less. For a 1000x600 image, a shift of 2 gives 250x150, so inSampleSize
     * is 4. The file is opened twice because the bounds pass consumes the first stream.
     */
    public Bitmap decodeSampled(String path) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int log2 = 0;
        while (options.outWidth >> log2 > 256 || options.outHeight >> log2 > 256) {
            log2++;
        }
        in = new BufferedInputStream(new FileInputStream(new File(path)));
        options.inSampleSize = (int) Math.pow(2., log2);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(in, null, options);
    }

    public interface ImageLoadCallback {
        /**
         * display passes the url as the single tag.
         */
        void onImageLoaded(ImageView view, Bitmap bmp, Object... tag);
    }

}
