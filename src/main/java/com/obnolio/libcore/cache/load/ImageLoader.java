/*
 * Loads images named by a URL, a file path or an asset name and delivers them to a
 * RecyclingImageView or to a BitmapCallback. It checks the shared memory cache first, and on a
 * miss it runs a BitmapLoaderTask on BackgroundTask's thread pool. The task tries the disk cache,
 * then fills a cache file from the network, a local file or an asset, and decodes it sampled to
 * the view's size; names ending in "gif" become frame animations instead. Each view is tied to its
 * pending task through an AsyncDrawable set as its image, so a newer request can cancel an older
 * one and a stale result is dropped. The loader's width/height fields, its pause flag and its disk
 * write lock are shared by all of its tasks.
 */
package com.obnolio.libcore.cache.load;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obnolio.libcore.cache.BitmapCacheManager;
import com.obnolio.libcore.cache.RecyclingAnimationDrawable;
import com.obnolio.libcore.cache.RecyclingBitmapDrawable;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.annotation.NoSecurityChecks;
import com.obnolio.libcore.cache.effect.BitmapEffect;
import com.obnolio.async.BackgroundTask;
import com.obnolio.libcore.cache.bitmap.BitmapUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.gif.GifDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImageLoader {
    /**
     * Zero-length arrays used only as monitors: tasks wait on mPauseWorkLock while mPauseWork is
     * true, and mDiskCacheWriteLock makes the whole fill-and-decode block of processBitmap run for
     * one task of this loader at a time.
     */
    private final byte[] mPauseWorkLock = new byte[0];
    private final byte[] mDiskCacheWriteLock = new byte[0];
    /**
     * Protected so subclasses can pause loading; each task checks it under mPauseWorkLock before
     * doing any work.
     */
    protected boolean mPauseWork = false;
    private Bitmap mLoadingBitmap;
    protected Resources mResources;
    private BitmapCacheManager mCacheManager;
    private Context context;
    /**
     * When true, tasks skip their remaining loading steps and onPostExecute discards whatever was
     * produced.
     */
    private boolean mExitTasksEarly = false;

    /**
     * The context is kept for asset access and its Resources for wrapping bitmaps; the cache
     * manager is a singleton, so every loader shares one memory cache.
     */
    public ImageLoader(Context context) {
        mResources = context.getResources();
        mCacheManager = BitmapCacheManager.getInstance();
        this.context = context;
    }

    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    /**
     * Decodes the resource at full size on the calling thread.
     */
    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    /**
     * The effect may be null; when a view is given, onImageLoad substitutes a pass-through effect.
     */
    public void loadImage(String urlString, RecyclingImageView imageView, BitmapEffect effect) {
        onImageLoad(urlString, imageView, effect, null);
    }

    public void display(String urlString, RecyclingImageView imageView, BitmapEffect effect) {
        loadImage(urlString, imageView, effect);
    }

    /**
     * With no view, the result reaches the caller only through callback.onSuccessed: at once on a
     * memory hit, otherwise from the task's onPostExecute.
     */
    public void loadImage(String urlString, BitmapCallback callback) {
        onImageLoad(urlString, null, null, callback);
    }

    /**
     * pw and ph are stored on the loader as a one-shot size; the next downloadUrlToStream call
     * appends them to the URL and then zeroes them, whichever task that call belongs to.
     */
    public void loadImage(String urlString, RecyclingImageView imageView, BitmapEffect effect, int pw, int ph) {
        width = pw;
        height = ph;
        onImageLoad(urlString, imageView, effect, null);
    }

    private void onImageLoad(String urlString, RecyclingImageView imageView, BitmapEffect effect, BitmapCallback callback) {
        // With a view and no effect, a do-nothing effect is built so that the code below can call
        // getFlag and getDefault without null checks; with no view the effect stays as given, and
        // the callback path never reads it.
        boolean defaultView = null != imageView;
        boolean defaultEffect = null == effect;
        if (defaultView & defaultEffect) {
            effect = new BitmapEffect() {

                @Override
                public void setFlag() {
                }

                @Override
                public int getFlag() {
                    return 0;
                }

                @Override
                public Bitmap effect(Bitmap bitmap) {
                    return bitmap;
                }

                @Override
                public String getTag() {
                    return null;
                }

                @Override
                public Bitmap getDefault() {
                    return null;
                }

                @Override
                public Drawable getDrawable() {
                    return null;
                }
            };
        }
        // The placeholder is set as the view's background before any lookup: flag 1 means the
        // effect supplies a whole drawable, any other flag wraps getDefault(). With the do-nothing
        // effect, that is a BitmapDrawable over a null bitmap.
        if (null != imageView && null != effect) {
            if (effect.getFlag() == 1) {
                imageView.setBackgroundDrawable(effect.getDrawable());
            } else {
                imageView.setBackgroundDrawable(new BitmapDrawable(mResources, effect.getDefault()));
            }
        }
        // A null or empty URL leaves only the placeholder; no task starts and no callback is made.
        if (TextUtils.isEmpty(urlString)) {
            return;
        }

        Drawable value = null;
        if (mCacheManager != null) {
            value = mCacheManager.getBitmapFromMemCache(urlString);
        }
        if (value != null) {
            // 从内存中加载
            if (imageView != null) {
                // A cached animation is copied into a new RecyclingAnimationDrawable that reuses
                // the same frame drawables and durations, so each view gets its own drawable
                // object while the cached entry is never attached to a view; the copy is marked
                // cached and displayed.
                if (value instanceof RecyclingAnimationDrawable) {
                    RecyclingAnimationDrawable src = (RecyclingAnimationDrawable) value;
                    RecyclingAnimationDrawable desc = new RecyclingAnimationDrawable();
                    desc.setOneShot(false);
                    int count = src.getNumberOfFrames();
                    for (int i = 0; i < count; i++) {
                        Drawable drawable = src.getFrame(i);
                        int duration = src.getDuration(i);
                        desc.addFrame(drawable, duration);
                    }
                    desc.setIsCached(true);
                    desc.setIsDisplayed(true);
                    value = desc;
                }

                // The background placeholder is cleared so it does not show behind the loaded
                // image.
                imageView.setBackgroundDrawable(null);
                imageView.setImageDrawable(value);

            } else if (callback != null) {
                callback.onSuccessed(value);
            }

        } else if (cancelPotentialWork(urlString, imageView)) {
            // 在缓存中未找到图片
            if (imageView != null) {
                Bitmap defaultBitmap = effect.getDefault();
                if (null == defaultBitmap) {
                    defaultBitmap = mLoadingBitmap;
                }

                // The AsyncDrawable holds the task weakly and is how cancelPotentialWork and
                // getAttachedImageView find the view's current task. It must be in the view before
                // the task starts, or the task's first getAttachedImageView check returns null and
                // it loads nothing.
                AsyncDrawable asyncDrawable;
                BitmapLoaderTask task = new BitmapLoaderTask(imageView, effect);
                asyncDrawable = new AsyncDrawable(task);
                imageView.setImageDrawable(asyncDrawable);
                task.executeOnExecutor(BackgroundTask.threadPoolExecutor, urlString);
            } else {
                // Callback tasks are tied to no view, so cancelPotentialWork always returns true
                // for them. A later request never cancels them, and repeated calls for the same
                // URL each start a task.
                BitmapLoaderTask task = new BitmapLoaderTask(callback);
                task.executeOnExecutor(BackgroundTask.threadPoolExecutor, urlString);
            }

        }

    }

    /**
     * Returns true when a new task should start. Example: the view's task holds "a.jpg"; a request
     * for "b.jpg" cancels it and returns true, while a second request for "a.jpg" returns false
     * and leaves it running. url is filled only inside doInBackground2, so a task that has not
     * started yet is cancelled even for the same URL.
     */
    public boolean cancelPotentialWork(Object data, ImageView imageView) {

        final BitmapLoaderTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (null != bitmapWorkerTask) {
            boolean isCancel = false;
            final String bitmapData = bitmapWorkerTask.url;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
                isCancel = true;
            } else {
                // The same work is already in progress
                isCancel = false;
            }
            return isCancel;
        }
        // No task associated with the ImageView, so a new task may start
        return true;
    }

    /**
     * Returns null when the view is null, its image is not an AsyncDrawable, or the task has
     * already been garbage collected.
     */
    private static BitmapLoaderTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapLoaderTask();
            }
        }
        return null;
    }

    /**
     * With external storage mounted, it uses the cache file BitmapUtils derives from the URL,
     * fills it if it is absent, then decodes it sampled to pw by ph. Without external storage
     * nothing is written: network bytes, then asset bytes, are decoded in memory. Any failure
     * yields null, and an OutOfMemoryError also empties the memory cache.
     */
    protected Bitmap processBitmap(String urlString, int pw, int ph) {
        String cachePath = BitmapUtils.getCacheFilePath(BitmapCacheManager.CACHE_PATH, urlString);
        Bitmap bitmap = null;
        if (BitmapUtils.isExternalStorageMounted()) {
            synchronized (mDiskCacheWriteLock) {
                File clearCache = null;
                File dirtyCache = null;
                FileOutputStream dirtyCacheOutputStream = null;
                FileInputStream clearCacheInputStream = null;
                try {
                    // Data is written to a ".tmp" sibling and renamed only after a full copy, so a
                    // partial write is never taken for a finished cache file.
                    clearCache = new File(cachePath);
                    dirtyCache = new File(clearCache.getAbsolutePath() + ".tmp");
                    if (!clearCache.exists()) {
                        dirtyCache.getParentFile().mkdirs();

                        // 写入dirtyCache
                        dirtyCacheOutputStream = new FileOutputStream(dirtyCache);
                        // Sources are tried in order: network, local path, asset. Each helper
                        // closes the stream it was given, so every fallback opens a fresh
                        // FileOutputStream, which also truncates whatever the failed attempt left
                        // in the .tmp file.
                        if (downloadUrlToStream(urlString, dirtyCacheOutputStream)) {
                            if (dirtyCache.exists()) {
                                dirtyCache.renameTo(clearCache);
                            }
                        } else {
                            dirtyCacheOutputStream = new FileOutputStream(dirtyCache);
                            if (loadFromPath(urlString, dirtyCacheOutputStream)) {
                                if (dirtyCache.exists()) {
                                    dirtyCache.renameTo(clearCache);
                                }
                            } else {
                                dirtyCacheOutputStream = new FileOutputStream(dirtyCache);
                                if (loadFromRaw(urlString, dirtyCacheOutputStream)) {
                                    if (dirtyCache.exists()) {
                                        dirtyCache.renameTo(clearCache);
                                    }
                                } else {
                                    // All three sources failed, so the .tmp file is removed; if it
                                    // cannot be deleted, the IOException reaches the general catch
                                    // and the result stays null.
                                    if (dirtyCache.exists()) {
                                        if (!dirtyCache.delete()) {
                                            throw new IOException();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // 从本地加载图片
                    if (clearCache.exists()) {
                        // This runs both for a file written just now and for one left by an
                        // earlier load.
                        clearCacheInputStream = new FileInputStream(clearCache);
                        FileDescriptor fileDescriptor = clearCacheInputStream.getFD();
                        if (fileDescriptor != null) {
                            bitmap = BitmapUtils.decodeSampledFileDescriptor(fileDescriptor, pw, ph);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // Emptying the memory cache frees space for later loads; this call still
                    // returns null.
                    mCacheManager.clearCache();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Close errors are ignored. The output stream has usually been closed already
                    // by the helper, and closing it again has no effect.
                    try {
                        if (clearCacheInputStream != null) {
                            clearCacheInputStream.close();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (dirtyCacheOutputStream != null) {
                            dirtyCacheOutputStream.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            try {
                // If the download fails, loadUrlToByteArray gives null; whether BitmapUtils throws
                // on that or returns null, bitmap stays null and the asset bytes are tried next.
                bitmap = BitmapUtils.decodeSampledByteArray(loadUrlToByteArray(urlString), pw, ph);
            } catch (OutOfMemoryError e) {
                mCacheManager.clearCache();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                try {
                    bitmap = BitmapUtils.decodeSampledByteArray(loadAssetsToByteArray(urlString), pw, ph);
                } catch (OutOfMemoryError e) {
                    mCacheManager.clearCache();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 从本地加载图片
     */
    private boolean loadFromPath(String urlString, FileOutputStream outputStream) {
        // urlString is treated as a filesystem path and copied byte by byte through 8 KB buffers.
        // The result is true only if the whole file was copied and false if opening or reading
        // fails. The caller's stream is closed in either case.
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {

            in = new BufferedInputStream(new FileInputStream(urlString), IO_BUFFER_SIZE);
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
        return false;

    }

    /**
     * Same as loadFromPath, but urlString is opened as an asset through AssetManager. It fills
     * both the cache file and the in-memory buffer of loadAssetsToByteArray.
     */
    private boolean loadFromRaw(String urlString, OutputStream outputStream) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(context.getAssets().open(urlString), IO_BUFFER_SIZE);

            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();

                }
            } catch (final IOException e) {
            }
        }
        return false;

    }

    /**
     * Returns the complete body, or null after any IOException; partial data is discarded.
     */
    public byte[] loadUrlToByteArray(String urlString) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (downloadUrlToStream(urlString, baos)) {
            return baos.toByteArray();
        }
        return null;
    }

    public byte[] loadAssetsToByteArray(String urlString) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (loadFromRaw(urlString, baos)) {
            return baos.toByteArray();
        }
        return null;
    }

    /**
     * A file path or asset name makes new URL throw MalformedURLException, which is an
     * IOException. The method then returns false, and that is how such names fall through to
     * loadFromPath and loadFromRaw. The caller's stream is closed either way.
     */
    public boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        URLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        // Both sizes must be nonzero. Example: width 200 and height 100 turn "a.jpg" into
        // "a.jpg@200w_100h_1e_1c_". Zeroing them limits the suffix to one download. processBitmap
        // derives the cache file name from the unsuffixed URL beforehand.
        if (width != 0 && height != 0) {
            urlString += "@" + width + "w_" + height + "h_1e_1c_";
            width = 0;
            height = 0;
        }
        try {
            final URL url = new URL(urlString);
            urlConnection = url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
        return false;
    }

    /**
     * Buffer size, in bytes, of every buffered stream used for copying.
     */
    private final static int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Set by the sized loadImage overload and read, then zeroed, by downloadUrlToStream.
     */
    public int width = 0;
    public int height = 0;
    /**
     * Loads one URL for either a view or a callback; the two constructors set exactly one of them.
     * The view is held weakly so that a pending load does not keep a detached view alive.
     * doInBackground2 builds and caches the drawable, and onPostExecute delivers it.
     */
    public class BitmapLoaderTask extends BackgroundTask<String, Void, Drawable> {
        private WeakReference<RecyclingImageView> imageViewReference;
        private BitmapEffect effect;
        /**
         * Null until doInBackground2 runs; cancelPotentialWork compares requests against it.
         */
        private String url;
        private BitmapCallback callback;

        public BitmapLoaderTask(RecyclingImageView imageView, BitmapEffect effect) {
            imageViewReference = new WeakReference<>(imageView);
            this.effect = effect;
        }

        public BitmapLoaderTask(BitmapCallback callback) {
            this.callback = callback;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Drawable doInBackground2(String... params) {
            // params[0] is the string passed to executeOnExecutor.
            url = params[0];
            Bitmap bitmap = null;
            Drawable drawable = null;

            // Wait here if work is paused and the task is not cancelled
            synchronized (mPauseWorkLock) {
                // Blocks until another thread clears mPauseWork and notifies mPauseWorkLock, or
                // until a wake-up finds the task cancelled; an interrupt only repeats the check.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // The format is chosen by the last three characters, lowercased. For example,
            // "anim.GIF" gives "gif" and takes the animation branch, while "photo.jpeg" gives
            // "peg" and is decoded as a bitmap.
            final String type = url.substring(url.length() - 3).toLowerCase();
            if (!"gif".equals(type)) {
                // Bitmap
                if (callback != null) {
                    // Try and retrieve bitmap from disk cache
                    if (!isCancelled() && !mExitTasksEarly) {

                        // Callback path: disk cache first, then processBitmap with size 0 by 0. No
                        // effect is applied, and the result is stored in the memory cache under
                        // the URL.
                        bitmap = mCacheManager.getBitmapFromDiskCache(url);
                    }
                    if (bitmap == null && !isCancelled() && !mExitTasksEarly) {

                        bitmap = processBitmap(url, 0, 0);
                    }
                    if (bitmap != null) {
                        drawable = new RecyclingBitmapDrawable(mResources, bitmap);
                        if (mCacheManager != null && null != bitmap) {
                            mCacheManager.addBitmapToCache(url, drawable);
                        }
                    }

                } else {
                    // View path: each step also requires that the view still points to this task,
                    // so a recycled view or a newer request stops the work between steps.
                    if (!isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {

                        bitmap = mCacheManager.getBitmapFromDiskCache(url);
                    }
                    if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {

                        final ImageView imageView = getAttachedImageView();
                        if (imageView != null) {
                            // Sampling uses the view's measured size, which is 0 if the view has
                            // not been measured yet.
                            bitmap = processBitmap(url, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                        }
                    }
                    if (bitmap != null) {
                        // An effect with flag 1 supplies its own drawable as the background and
                        // leaves the bitmap unchanged; any other effect transforms it. The
                        // transformed bitmap is cached under the plain URL, so later memory hits
                        // for that URL return it whatever effect they ask for.
                        if (null != effect && effect.getFlag() != 1) {
                            bitmap = effect.effect(bitmap);
                        }
                        drawable = new RecyclingBitmapDrawable(mResources, bitmap);
                        if (mCacheManager != null && null != bitmap) {
                            mCacheManager.addBitmapToCache(url, drawable);
                        }
                    }
                }
            } else {
                // Gif
                GifDecoder decoder = new GifDecoder();
                // Frames the decoder has already cached for this URL are tried first.
                if (!isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                    drawable = proccessGif(decoder);
                }

                // On a miss, the decoder is reset and read from the source: a URL starting with
                // "http" is fetched by the decoder itself, an existing file path through a
                // FileInputStream, anything else as an asset. Read errors are only printed.
                if (null == drawable && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                    final ImageView imageView = getAttachedImageView();
                    decoder.reset();
                    if (url.startsWith("http")) {
                        decoder.read(imageView.getContext(), url);
                    } else {
                        File gifFile = new File(url);
                        if (gifFile.exists()) {
                            try {
                                decoder.read(imageView.getContext(), url, new FileInputStream(url));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                decoder.read(imageView.getContext(), url, context.getAssets().open(url));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Tried again because the read may have filled the decoder's cache; if it is
                    // still null, the frames the decoder holds in memory are used below.
                    drawable = proccessGif(decoder);

                    if (null == drawable) {
                        ArrayList<GifDecoder.GifFrame> frames = decoder.getFrames();
                        if (null != frames && frames.size() > 0) {
                            RecyclingAnimationDrawable animation = new RecyclingAnimationDrawable();
                            animation.setOneShot(false);
                            for (int i = 0; i < frames.size(); i++) {
                                Bitmap frame = frames.get(i).bitmap;
                                String path = frames.get(i).path;
                                int duration = frames.get(i).delay;

                                // A frame without a bitmap is decoded from its path at the view's
                                // size. An OutOfMemoryError here is swallowed and the frame is
                                // left out.
                                if (null == frame) {
                                    try {
                                        frame = BitmapUtils.decodeSampledFile(path, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                                    } catch (OutOfMemoryError e) {

                                    }
                                }

                                if (null != frame) {
                                    animation.addFrame(new RecyclingBitmapDrawable(imageView.getResources(), frame), duration);

                                }
                            }
                            drawable = animation;
                        }
                    }
                }

                // GIF results from either source are cached under the URL; a memory hit later
                // copies them per view in onImageLoad.
                if (null != drawable && mCacheManager != null) {
                    mCacheManager.addBitmapToCache(url, drawable);
                }

            }

            return drawable;
        }

        /**
         * Returns null when the view is no longer attached to this task or readCache finds
         * nothing. Otherwise it builds a looping animation, skipping frames that fail to decode.
         * If every frame fails, the animation is empty but not null, so the caller does not fall
         * back to reading the source.
         */
        private Drawable proccessGif(GifDecoder decoder) {
            final ImageView imageView = getAttachedImageView();
            Drawable drawable = null;
            if (imageView != null && decoder.readCache(ApplicationManager.getContext(), url)) {

                GifDecoder.GifFrame[] frames = decoder.getCacheFrames();
                if (frames.length > 0) {
                    RecyclingAnimationDrawable animation = new RecyclingAnimationDrawable();
                    animation.setOneShot(false);
                    for (int i = 0; i < frames.length; i++) {

                        Bitmap frame = frames[i].bitmap;
                        String path = frames[i].path;
                        int duration = frames[i].delay;

                        if (null == frame) {
                            try {
                                frame = BitmapUtils.decodeSampledFile(path, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                mCacheManager.clearCache();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }

                        if (null != frame) {
                            animation.addFrame(new RecyclingBitmapDrawable(imageView.getResources(), frame), duration);

                        }
                    }
                    drawable = animation;

                }
            }
            return drawable;

        }

        /**
         * A cancelled task, or one finishing while mExitTasksEarly is set, delivers null. A view
         * is updated only when there is a drawable and the view still points to this task;
         * otherwise its current image is left as it is.
         */
        @Override
        protected void onPostExecute(Drawable drawable) {
            if (isCancelled() || mExitTasksEarly) {
                drawable = null;
            }
            if (callback != null) {
                // Final drawable
                if (drawable instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) drawable).setIsCached(true);
                    ((RecyclingBitmapDrawable) drawable).setIsDisplayed(true);
                }

                // Also called with null when loading failed or was cancelled, so callers must
                // handle a null drawable.
                callback.onSuccessed(drawable);

            } else {
                final RecyclingImageView imageView = getAttachedImageView();
                if (drawable != null && imageView != null) {
                    setImageDrawable(imageView, drawable);
                }
            }

        }

        /**
         * Returns the view only while its image is the AsyncDrawable of this very task. Once the
         * view is reassigned or shows another result, this returns null. Callback tasks have no
         * reference, so for them it is always null.
         */
        private RecyclingImageView getAttachedImageView() {
            final RecyclingImageView imageView = imageViewReference == null ? null : imageViewReference.get();
            if (imageView != null) {
                final BitmapLoaderTask bitmapLoaderTask = getBitmapLoaderTask(imageView);
                if (this == bitmapLoaderTask ) {
                    return imageView;
                }
            }
            return null;
        }

        /**
         * The background placeholder is removed so it does not remain behind the final image.
         */
        private void setImageDrawable(ImageView imageView, Drawable drawable) {
            imageView.setBackgroundDrawable(null);
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Placeholder image that links a view to its loading task. The reference is weak so that the
     * placeholder does not keep a task alive, and the one-argument constructor creates it with no
     * bitmap.
     */
    public class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapLoaderTask> bitmapLoaderTaskReference;

        public AsyncDrawable(BitmapLoaderTask bitmapLoaderTask) {
            bitmapLoaderTaskReference = new WeakReference<BitmapLoaderTask>(bitmapLoaderTask);
        }

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoaderTask bitmapLoaderTask) {
            super(res, bitmap);
            bitmapLoaderTaskReference = new WeakReference<BitmapLoaderTask>(bitmapLoaderTask);

        }

        /**
         * Null once the task has been garbage collected; callers then treat the view as having no
         * pending work.
         */
        @NoSecurityChecks
        public BitmapLoaderTask getBitmapLoaderTask() {
            return bitmapLoaderTaskReference.get();
        }

    }

    /**
     * Same lookup as getBitmapWorkerTask, typed for RecyclingImageView; getAttachedImageView uses
     * it to check that the view still belongs to the calling task.
     */
    private static BitmapLoaderTask getBitmapLoaderTask(RecyclingImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapLoaderTask();
            }
        }
        return null;
    }

    /**
     * Receives the loaded drawable, or null when nothing could be loaded.
     */
    public interface BitmapCallback {
        public void onSuccessed(Drawable drawable);
    }

}
