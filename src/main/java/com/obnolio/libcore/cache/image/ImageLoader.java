/*
 * Loads images off the calling thread and shows them in a RecyclingImageView, or hands them to an
 * OnDrawableLoadedListener, using the process-wide DrawableCache keyed by the URL string.
 * displayImageInternal first sets a placeholder background and serves cache hits at once; on a
 * miss it starts a BitmapWorkerTask on BackgroundTask.threadPoolExecutor. The task waits while
 * paused, then builds a looping animation for names ending in "gif" or a bitmap drawable through
 * decodeBitmap, which fetches from the network, a local file or assets into a disk cache file, or
 * into memory when external storage is not mounted. An AsyncDrawable put on the view ties the view
 * to its newest task, so stale tasks stop early and drop their results. requestWidth and
 * requestHeight are state shared by all tasks of one loader and are consumed by downloadToStream.
 */
package com.obnolio.libcore.cache.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obnolio.async.BackgroundTask;
import com.obnolio.libcore.cache.DrawableCache;
import com.obnolio.libcore.cache.RecyclingAnimationDrawable;
import com.obnolio.libcore.cache.RecyclingBitmapDrawable;
import com.obnolio.libcore.cache.RecyclingImageView;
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

/**
 * 该类用于异步加载图片，使用时创建类，设置缓存参数后然后进行图像的加载
 * 
 */
public class ImageLoader {

    private Bitmap bitmap;

    /**
     * Monitor for the pause gate: each worker task waits on it at the start of doInBackground2 for
     * as long as paused is true.
     */
    private final byte[] pauseLock = new byte[0];
    /**
     * Held across the whole disk branch of decodeBitmap, so tasks of this loader never write or
     * rename the same .tmp cache file at once.
     */
    private final byte[] diskLock = new byte[0];
    /**
     * Used to open files from assets in copyAssetToStream and when reading a GIF that is neither
     * remote nor an existing file.
     */
    private Context context;

    /**
     * 构造器
     * 
     * @param context
     *            上下文对象
     */
    public ImageLoader(Context context) {
        // resources builds every RecyclingBitmapDrawable and placeholder here; cache is the shared
        // DrawableCache singleton, so results stored by one loader are hits for all others.
        resources = context.getResources();
        cache = DrawableCache.getInstance();
        this.context = context;
    }

    protected Resources resources;
    /**
     * When true, tasks block before doing any work until it becomes false again or the task is
     * cancelled.
     */
    protected boolean paused;
    /**
     * Checked before each loading step; when true, tasks skip the remaining work and onPostExecute
     * discards whatever result was produced.
     */
    private boolean exitTasksEarly = false;
    private DrawableCache cache;

    {
        paused = false;
    }
    
    // 在这里可以强制设定图片大小
    public int requestWidth = 0 ;
    /**
     * Applied only when both are nonzero, and only to the next network fetch made by
     * downloadToStream, which resets both to 0 once it uses them.
     */
    public int requestHeight = 0 ;

    /**
     * 当加载的图片需要设置默认图时进行设置
     * 
     * @param bitmap
     *            默认图片
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 图片加载
     * 
     * 
     * @param url
     *            要加载的图像地址
     * @param imageView
     *            要加载到的imageview
     * @param imageOptions
     *            加载参数
     */
    public void loadImage(String url, RecyclingImageView imageView, ImageOptions imageOptions) {
        displayImage(url, imageView, imageOptions);
    }

    public void displayImage(String url, RecyclingImageView imageView, ImageOptions imageOptions) {
        displayImageInternal(url, imageView, imageOptions, null);
    }

    /**
     * 图片加载
     * 
     * @param url
     *            要加载的图像地址
     * @param imageView
     *            要加载到的imageview
     * @param imageOptions
     *            加载参数
     * @param requestWidth
     *            请求的图片宽度
     * @param requestHeight
     *            请求的图片高度
     */
    public void displayImageResized(String url, RecyclingImageView imageView, ImageOptions imageOptions, int requestWidth, int requestHeight) {
        // The sizes go into the loader, not the task, so they take effect only if this load
        // reaches downloadToStream; a disk or memory cache hit, or a GIF, never reads them.
        this.requestWidth = requestWidth;
        this.requestHeight = requestHeight;
        displayImageInternal(url, imageView, imageOptions, null);
    }

    /**
     * 图片加载
     * 
     * 
     * @param url
     *            要加载的图像地址
     * @param imageOptions
     *            加载参数
     * @param drawableLoadedListener
     *            返回调度
     */
    private void displayImageInternal(String url, RecyclingImageView imageView, ImageOptions imageOptions, OnDrawableLoadedListener drawableLoadedListener) {
        // With a view but no options, a neutral set is substituted: no default bitmap, the effect
        // returns its input unchanged, and state 0, so later steps can call the options without
        // null checks.
        if (imageOptions == null & imageView != null) {
            imageOptions = new ImageOptions() {

                @Override
                public Bitmap getDefaultBitmap() {
                    return null;
                }

                @Override
                public Bitmap applyEffect(Bitmap source) {
                    return source;
                }

                @Override
                public int getState() {
                    return 0;
                }

                @Override
                public Drawable getDrawable() {
                    return null;
                }

                @Override
                public void resetState() {
                }
            };
        }

        // State 1 shows the options' own drawable as the background; any other state wraps
        // getDefaultBitmap in a BitmapDrawable. The placeholder lives in the background so the
        // image drawable slot stays free for the AsyncDrawable.
        if (imageView != null && imageOptions != null) {
            if (imageOptions.getState() == 1) {
                imageView.setBackgroundDrawable(imageOptions.getDrawable());
            } else {
                imageView.setBackgroundDrawable(new BitmapDrawable(resources, imageOptions.getDefaultBitmap()));
            }
        }

        // A null or empty URL leaves only the placeholder: no cache lookup and no task.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Drawable value = null;

        if (cache != null) {
            // The key is the raw URL string, the same key the worker task uses in cache.put, so
            // "a.png" and "A.png" are separate entries.
            value = cache.get(url);
        }

        // A cache hit is delivered synchronously on the calling thread and no task is started.
        if (value != null) {
            if (imageView != null) {

                // Give each view its own copy of a cached animation drawable
                if (value instanceof RecyclingAnimationDrawable) {
                    // A new animation container is built for each view so that each view has its
                    // own playback state; the frame drawables are the cached ones, passed in with
                    // the same durations.
                    final RecyclingAnimationDrawable recyclingAnimationDrawable = (RecyclingAnimationDrawable) value;
                    RecyclingAnimationDrawable animationDrawable = new RecyclingAnimationDrawable();
                    animationDrawable.setOneShot(false);
                    for (int i = 0, nums = recyclingAnimationDrawable.getNumberOfFrames(); i < nums; i++) {
                        animationDrawable.addFrame(recyclingAnimationDrawable.getFrame(i), recyclingAnimationDrawable.getDuration(i));
                    }
                    animationDrawable.setIsDisplayed(true);
                    animationDrawable.setIsCached(true);

                    value = animationDrawable;
                }

                // Clear the ImageView's old background drawable
                imageView.setBackgroundDrawable(null);

                // then set the new image
                imageView.setImageDrawable(value);
            } else if (drawableLoadedListener != null) {
                // With no view, a cache hit goes straight to the listener from the calling thread.
                drawableLoadedListener.onDrawableLoaded(value);
            }

        } else if (cancelPotentialLoad(url, imageView)) {
            // Reached only when no task is bound to the view, or the bound one was just cancelled
            // for a different URL; a request for the URL already loading does nothing.
            if (imageView != null) {
                if (imageOptions.getDefaultBitmap() == null) {
                    Bitmap loadingBitmap = bitmap;
                }

                // The AsyncDrawable must be on the view before the task starts, because
                // getAttachedImageView in the task only returns the view when that drawable points
                // back at this same task; otherwise the task would treat itself as stale and skip
                // the load.
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView, imageOptions);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
                imageView.setImageDrawable(asyncDrawable);
                task.executeOnExecutor(BackgroundTask.threadPoolExecutor, url);
            } else {
                // Listener-only loads have no AsyncDrawable, so cancelPotentialLoad cannot find or
                // cancel them and several can run for the same URL.
                final BitmapWorkerTask task = new BitmapWorkerTask(drawableLoadedListener);
                task.executeOnExecutor(BackgroundTask.threadPoolExecutor, url);
            }
        }
    }

    /**
     * Compares the new request with the task bound to the view. Example: view loading "a.png",
     * request "b.png": the old task gets cancel(true) and true is returned; request "a.png" again
     * returns false. The task's url is only set once doInBackground2 starts, so a task still
     * queued is cancelled even for the same URL.
     */
    public boolean cancelPotentialLoad(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getTaskFromImageView(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.url;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(data)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Yields a task only while the view's current drawable is an AsyncDrawable; once a result or
     * other drawable has replaced it, or the weak task reference was cleared, it yields null and
     * any new request proceeds.
     */
    private static BitmapWorkerTask getTaskFromImageView(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * The actual AsyncTask that will asynchronously download the image.
     */
    public class BitmapWorkerTask extends BackgroundTask<String, Void, Drawable> {
        /**
         * Null until doInBackground2 runs, which cancelPotentialLoad relies on.
         */
        private String url;
        /**
         * Weak, so a queued or running task does not keep a discarded view in memory.
         */
        private WeakReference<RecyclingImageView> imageViewRef;
        private ImageOptions imageOptions;

        private OnDrawableLoadedListener drawableLoadedListener;

        public BitmapWorkerTask(RecyclingImageView imageView, ImageOptions imageOptions) {
            imageViewRef = new WeakReference<RecyclingImageView>(imageView);
            this.imageOptions = imageOptions;
        }

        public BitmapWorkerTask(OnDrawableLoadedListener drawableLoadedListener) {
            this.drawableLoadedListener = drawableLoadedListener;
        }

        /**
         * 后台处理
         */
        @Override
        protected Drawable doInBackground2(String... params) {
            url = params[0];
            // Wait here if work is paused and the task is not cancelled
            synchronized (pauseLock) {
                while (paused && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            Bitmap bitmap = null;

            Drawable drawable = null;

            // The last three characters, lowercased, pick the GIF path; "photo.GIF" and
            // "photo.gif" both give "gif", while "photo.png" gives "png".
            final String fileSuffix = url.substring(url.length() - 3).toLowerCase();

            if ("gif".equals(fileSuffix)) {
                GifDecoder gifDecoder = new GifDecoder();
                // First try the decoder's own cache through decodeGif, and only while the task
                // still owns the view.
                if (!isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                    drawable = decodeGif(gifDecoder);
                }

                if (drawable == null) {
                    if (!isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {

                        final ImageView imageView = getAttachedImageView();
                        // On a cache miss the GIF is read fully: names starting with "http" go
                        // through the decoder's network read, existing file paths through a
                        // FileInputStream, anything else through assets. Read errors are only
                        // printed and the code carries on.
                        gifDecoder.reset();
                        if (url.startsWith("http")) {
                            gifDecoder.read(imageView.getContext(), url);
                        } else {
                            try {
                                if (new File(url).exists()) {
                                    gifDecoder.read(imageView.getContext(), url, new FileInputStream(url));
                                } else {
                                    gifDecoder.read(imageView.getContext(), url, 
                                            context.getAssets().open(url));
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Tried again after the read; if it still yields nothing, frames come
                        // straight from getFrames, where frames without a bitmap are decoded from
                        // their path at the view's measured size and frames that run out of memory
                        // are skipped.
                        drawable = decodeGif(gifDecoder);
                        if (drawable == null) {
                            ArrayList<GifDecoder.GifFrame> frames = gifDecoder.getFrames();
                            if (frames != null && frames.size() > 0) {
                                RecyclingAnimationDrawable animationDrawable = new RecyclingAnimationDrawable();
                                animationDrawable.setOneShot(false);
                                for (int i = 0; i < frames.size(); i++) {
                                    Bitmap gifBitmap = frames.get(i).bitmap;
                                    final String gifPath = frames.get(i).path;
                                    int gifDelay = frames.get(i).delay;
                                    if (gifBitmap == null) {
                                        try {
                                            gifBitmap = BitmapUtils.decodeSampledFile(gifPath, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                                        } catch (OutOfMemoryError e) {
                                        }
                                    }

                                    if (gifBitmap != null) {
                                        Drawable frame = new RecyclingBitmapDrawable(imageView.getResources(), gifBitmap);
                                        animationDrawable.addFrame(frame, gifDelay);
                                    }

                                }
                                drawable = animationDrawable;
                            }
                        }
                    }
                }

                // Both GIF routes end up here, so the animation is cached under the URL whichever
                // way it was built.
                if (drawable != null && cache != null) {
                    cache.put(url, drawable);
                }

            } else {
                // Listener mode: cache first, then decodeBitmap with 0 for both sizes, as there is
                // no view to measure.
                if (drawableLoadedListener != null) {
                    if (!isCancelled() && !exitTasksEarly) {
                        bitmap = cache.getBitmap(url);
                    }

                    if (bitmap == null && !isCancelled() && !exitTasksEarly) {
                        bitmap = decodeBitmap(url, 0, 0);
                    }

                    if (bitmap != null) {
                        // Only non-null bitmaps are wrapped and cached; a failed load leaves
                        // drawable null.
                        drawable = new RecyclingBitmapDrawable(resources, bitmap);

                        if (cache != null) {
                            if (bitmap != null) {
                                cache.put(url, drawable);
                            }
                        }

                    }

                } else {
                    // View mode sizes the decode to the view's measured width and height, which
                    // are 0 if the view has not been laid out yet.
                    if (!isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                        bitmap = cache.getBitmap(url);
                    }

                    if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                        ImageView imageView = getAttachedImageView();
                        if (imageView != null) {
                            bitmap = decodeBitmap(url, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                        }
                    }

                    if (bitmap != null) {
                        Bitmap imageBitmap = null;

                        // The effect runs before caching, and the cache key is the URL alone, so
                        // later hits for the same URL get the already-processed bitmap whatever
                        // options they pass.
                        if (imageOptions != null && imageOptions.getState() != 1) {
                            imageBitmap = imageOptions.applyEffect(bitmap);
                        } else {
                            imageBitmap = bitmap;
                        }

                        drawable = new RecyclingBitmapDrawable(resources, imageBitmap);

                        if (cache != null) {
                            if (imageBitmap != null) {
                                cache.put(url, (RecyclingBitmapDrawable) drawable);
                            }
                        }

                    }
                }
            }

            // Null when the task was cancelled, lost its view, was told to exit early, or every
            // source failed.
            return drawable;
        }

        /**
         * gif渲染
         */
        private Drawable decodeGif(GifDecoder gifDecoder) {
            // Builds a looping animation from the decoder's cached frames, decoding frames that
            // lack a bitmap from their path. On OutOfMemoryError the whole shared cache is cleared
            // and that frame is skipped. If frames exist but all are skipped, an animation with no
            // frames is still returned.
            Drawable drawable = null;
            final ImageView imageView = getAttachedImageView();
            if (imageView != null) {
                if (gifDecoder.readCache(ApplicationManager.getContext(), url)) {
                    GifDecoder.GifFrame[] frames = gifDecoder.getCacheFrames();
                    if (frames.length > 0) {
                        RecyclingAnimationDrawable animationDrawable = new RecyclingAnimationDrawable();
                        animationDrawable.setOneShot(false);
                        for (int i = 0; i < frames.length; i++) {
                            Bitmap gifBitmap = frames[i].bitmap;
                            final String gifPath = frames[i].path;
                            int gifDelay = frames[i].delay;
                            if (gifBitmap == null) {
                                try {
                                    gifBitmap = BitmapUtils.decodeSampledFile(gifPath, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    cache.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (gifBitmap != null) {
                                Drawable frame = new RecyclingBitmapDrawable(imageView.getResources(), gifBitmap);
                                animationDrawable.addFrame(frame, gifDelay);
                            }
                        }
                        drawable = animationDrawable;
                    }
                }
            }
            return drawable;
        }

        /**
         * ui处理
         */
        @Override
        protected void onPostExecute(Drawable value) {
            // A cancelled or early-exit task still reaches the listener, but with null.
            if (isCancelled() || exitTasksEarly) {
                value = null;
            }

            // Sets the displayed and cached flags on a bitmap drawable before handing it over;
            // animation drawables are passed on unchanged.
            if (drawableLoadedListener != null) {
                if (value instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) value).setIsDisplayed(true);
                    ((RecyclingBitmapDrawable) value).setIsCached(true);
                }
                drawableLoadedListener.onDrawableLoaded(value);
            } else {
                // Shown only if the view still exists and still points at this task; if a newer
                // request has taken the view, this result is dropped.
                final RecyclingImageView recyclingImageView = getAttachedImageView();

                if (value != null && recyclingImageView != null) {
                    showDrawable(recyclingImageView, value);
                }
            }
        }

        /**
         * Ownership test used both in the background and in onPostExecute: the view counts as
         * attached only while its AsyncDrawable refers to this task, so the task stops once the
         * view is reused or shows something else.
         */
        private RecyclingImageView getAttachedImageView() {
            final RecyclingImageView imageView = imageViewRef.get();
            if (imageView == null) {
                return null;
            }
            final BitmapWorkerTask bitmapLoadTask = getTaskFromRecyclingView(imageView);

            if (this == bitmapLoadTask) {
                return imageView;
            }

            return null;
        }

        /**
         * Clearing the background removes the placeholder set in displayImageInternal; replacing
         * the image drawable also drops the AsyncDrawable, which unbinds this task from the view.
         */
        private void showDrawable(ImageView imageView, Drawable drawable) {
            imageView.setBackgroundDrawable(null);
            imageView.setImageDrawable(drawable);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * 回调接口
     * 
     * 
     */
    public interface OnDrawableLoadedListener {

        /**
         * 回调
         * 
         * @param drawable
         *            返回的drawable资源
         */
        void onDrawableLoaded(Drawable drawable);
    }

    /**
     * A custom Drawable that will be attached to the imageView while the work is in progress. Contains a reference to the actual worker task, so that it
     * can be stopped if a new binding is required, and makes sure that only the last started worker task can bind its result.
     */
    public class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the placeholder does not keep a finished task alive; a cleared reference reads
         * as no task.
         */
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
            taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }

    /**
     * 加载并解析图片为Bitmap
     * 
     * @param url
     *            图像地址
     * @param requestViewWidth
     *            请求宽度
     * @param requestViewHeight
     *            请求高度
     * @return Bitmap对象
     */
    protected Bitmap decodeBitmap(String url, int requestViewWidth, int requestViewHeight) {
        // With external storage, the image goes through a disk cache file at a path derived from
        // CACHE_DIR and the URL, so later decodes skip fetching. Without it, the bytes are held in
        // memory and only the network and assets are tried. Every failure is caught and ends in
        // null.
        Bitmap bitmap = null;

        String path = BitmapUtils.getCacheFilePath(DrawableCache.CACHE_DIR, url);

        // 是否缓存在磁盘卡
        if (BitmapUtils.isExternalStorageMounted()) {
            // New data is written to a ".tmp" sibling and renamed only after a full copy, so the
            // final path never holds a partial image.
            synchronized (diskLock) {

                File f = new File(path);
                File tmp = new File(f.getAbsolutePath() + ".tmp");

                FileOutputStream oStream = null;
                FileInputStream iStream = null;

                try {
                    // Sources are tried in order: network, local file, asset. Each helper closes
                    // the stream it is given, so a fresh FileOutputStream is opened for the next
                    // try, which also truncates bytes left by a failed attempt. A local path first
                    // fails in downloadToStream because it is not a valid URL, which raises an
                    // IOException that is caught.
                    if (!f.exists()) {
                        tmp.getParentFile().mkdirs();

                        oStream = new FileOutputStream(tmp);
                        // 如果为网络链接
                        if (downloadToStream(url, oStream)) {
                            // 如果文件存在，则重命名文件
                            if (tmp.exists()) {
                                tmp.renameTo(f);
                            }
                        } else {
                            oStream = new FileOutputStream(tmp);
                            if (copyFileToStream(url, oStream)) {
                                if (tmp.exists()) {
                                    tmp.renameTo(f);
                                }
                            } else {
                                oStream = new FileOutputStream(tmp);
                                if (copyAssetToStream(url, oStream)) {
                                    if (tmp.exists()) {
                                        tmp.renameTo(f);
                                    }
                                } else {
                                    // All three sources failed: the leftover temp file is removed,
                                    // and failing to delete it throws, which the catch below
                                    // absorbs.
                                    if (tmp.exists()) {
                                        if (!tmp.delete()) {
                                            throw new IOException();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The decode reads through the file descriptor of the cached file, scaled to
                    // the requested size; if the file was never created, the result stays null.
                    FileDescriptor fd = null;
                    if (f.exists()) {
                        iStream = new FileInputStream(f);
                        fd = iStream.getFD();
                    }

                    if (fd != null) {
                        bitmap = BitmapUtils.decodeSampledFileDescriptor(fd, requestViewWidth, requestViewHeight);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    // Running out of memory empties the whole shared DrawableCache to free space
                    // for later loads; this call still returns null.
                    cache.clear();
                    e.printStackTrace();
                } finally {
                    // Close failures are ignored so they cannot hide the result already decoded.
                    if (iStream != null) {
                        try {
                            iStream.close();
                        } catch (Exception e) {
                        }
                    }

                    if (oStream != null) {
                        try {
                            oStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else {
            // loadUrlBytes yields null when the download fails; in that case, or when decoding
            // fails, the asset copy below is tried.
            try {
                // 此处转如流存入内存
                bitmap = BitmapUtils.decodeSampledByteArray(loadUrlBytes(url), requestViewWidth, requestViewHeight);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                cache.clear();
                e.printStackTrace();
            }
            if (bitmap == null) {
                try {
                    // 此处转如流存入内存
                    bitmap = BitmapUtils.decodeSampledByteArray(loadAssetBytes(url), requestViewWidth, requestViewHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    cache.clear();
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 将文件数据流写入指定FileOutputStream
     * 
     * @param path
     *            文件路径
     * @param outputStream
     *            outputStream
     * @return true代表成功，否则失败
     */
    private boolean copyFileToStream(String path, FileOutputStream outputStream) {
        // Copies byte by byte through 8 KB buffers and returns true only after reaching end of
        // input; an IOException, such as a missing file, gives false. The finally block also
        // closes the caller's output stream through the wrapping buffer.
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            in = new BufferedInputStream(new FileInputStream(path), 8 * 1024);
            out = new BufferedOutputStream(outputStream, 8 * 1024);

            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
            return false;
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
    }

    /**
     * Same copy as copyFileToStream but from the context's assets; any IOException, including an
     * unknown asset name, gives false.
     */
    private boolean copyAssetToStream(String urlString, OutputStream outputStream) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            in = new BufferedInputStream(context.getAssets().open(urlString), 8 * 1024);
            out = new BufferedOutputStream(outputStream, 8 * 1024);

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
     * 获取bytes
     * 
     * @param imageUrl
     *            远程图像资源地址
     * @return byte[]
     */
    public byte[] loadUrlBytes(String imageUrl) {
        // Holds the whole download in memory; null when downloadToStream reports failure.
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        return downloadToStream(imageUrl, stream) ? stream.toByteArray() : null;
    }

    /**
     * 获取bytes
     * 
     * @param imageUrl
     *            assets中的图像路径
     * @return byte[]
     */
    public byte[] loadAssetBytes(String imageUrl) {
        // Holds the whole asset in memory; null when the asset cannot be read.
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        return copyAssetToStream(imageUrl, stream) ? stream.toByteArray() : null;
    }

    /**
     * 将网络数据流写入指定FileOutputStream
     * 
     * @param urlString
     *            urlString
     * @param outputStream
     *            outputStream
     * @return true代表成功，否则失败
     */
    public boolean downloadToStream(String urlString, OutputStream outputStream) {
        // Example: requestWidth 200, requestHeight 100 and "a.jpg" give "a.jpg@200w_100h_1e_1c_",
        // then both fields reset to 0. If either is 0 the URL stays as it is and the fields are
        // kept. The fields are reset even when the string later fails to open as a URL.
        if(requestWidth != 0 && requestHeight != 0 ){
        	urlString = urlString +"@"+requestWidth+"w_"+requestHeight+"h_1e_1c_";
            requestWidth = 0 ;
            requestHeight = 0 ;
        }
        
        URLConnection urlConnection = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            // A malformed URL or a failed connection is an IOException, caught below, and the
            // method returns false.
            urlConnection = new URL(urlString).openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            out = new BufferedOutputStream(outputStream, 8 * 1024);

            int b;
            // Copies until end of stream; returning true only after this loop completes means a
            // dropped connection counts as failure.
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

    /*
     * Gets the BitmapWorkerTask instance of the RecyclingImageView
     */
    private static BitmapWorkerTask getTaskFromRecyclingView(RecyclingImageView imageView) {
        // Same lookup as getTaskFromImageView, typed for RecyclingImageView; getAttachedImageView
        // uses it to check that the view still points at the calling task.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }


}
