/*
 * Caches decoded bitmaps in one shared instance, keyed by string and held only through soft
 * references, so the garbage collector can reclaim them when memory runs low. Each cleared
 * reference is posted to a reference queue, and putBitmap drains that queue first so that map
 * entries whose bitmaps were collected are dropped. loadBitmap uses the resource id as a decimal
 * string key. It returns a live cached bitmap, or decodes a downsampled copy through decodeBitmap
 * and stores it. getCachedBitmap only looks up, and getImageSize reads dimensions without decoding
 * pixels.
 */
package com.obnolio.ubaby.stat.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 位图缓存
 *
 */
public class BitmapCache{
    /**
     * The field is volatile so that the double-checked locking in getInstance lets other threads
     * see a fully constructed instance.
     */
    private static volatile BitmapCache instance;
    private static Object lock = new Object();
    /**
     * Hashtable synchronizes each call on its own, so the containsKey then get pair in the lookups
     * is two separate steps.
     */
    private Hashtable<String,SoftBitmapEntry> cache = new Hashtable<String,SoftBitmapEntry>();//缓存列表
    /**
     * The garbage collector enqueues a SoftBitmapEntry here after clearing its bitmap;
     * expungeStaleEntries reads from it.
     */
    private ReferenceQueue<Bitmap> queue = new ReferenceQueue<Bitmap>();

    private BitmapCache(){}

    public static BitmapCache getInstance(){
        if(instance == null){
            synchronized (lock) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    public void putBitmap(Bitmap bitmap,String keyStr){
        expungeStaleEntries();
        SoftBitmapEntry entry = new SoftBitmapEntry(bitmap, queue,keyStr);
        // Replaces any earlier entry under the same key.
        cache.put(keyStr, entry);
    }

    public  Bitmap loadBitmap(int resId,Context context,int width,int height) {
        int key = resId;
        Bitmap bitmap = null;
        if(cache.containsKey(String.valueOf(key))){
            // The entry can still be present after its bitmap was collected, in which case get
            // returns null and the bitmap is decoded again.
            bitmap = cache.get(String.valueOf(key)).get();
        }
        if(bitmap == null){
            bitmap = decodeBitmap(resId,context,width,height);
            // If decoding failed the stored entry holds null, so the next call decodes again.
            putBitmap(bitmap, String.valueOf(key));
        }
        return bitmap;
    }

    public  Bitmap decodeBitmap(int resId,Context context,int width,int height){
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = false;

        // This first full-size decode is used only to read the width and height.
        Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (null == tempBitmap) {
            return null;
        }

        float realWidth = (float) tempBitmap.getWidth();
        float realHeight = (float) tempBitmap.getHeight();

        // 计算缩放比
        int scale = (int)(realWidth / width);
        // The larger of the two ratios is kept so that both sides fit; for a 400x300 image and a
        // 100x100 target, 4 beats 3, so scale is 4.
        int be = (int)(realHeight / height);
        if(scale <= be){
            scale = be;
        }

        // A target larger than the image gives a ratio of 0, which is raised to 1 so no upscaling
        // is requested.
        if (scale < 1) {
            scale = 1;
        }
        Log.e("tag_lv", "图片宽：" + realWidth + " 长：" + realHeight + "  scale:" + scale);

        // RGB_565 stores two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        options.inPurgeable = true;

        options.inInputShareable = true;

        // A sample size of 4 makes each output pixel cover a 4x4 source block, so 400x300 decodes
        // to about 100x75.
        options.inSampleSize = scale;

        new BitmapFactory();
        tempBitmap  = BitmapFactory.decodeResource(context.getResources(), resId, options);

        return tempBitmap;
    }

    /**
     * The key is carried so that a reference taken from the queue can be mapped back to its cache
     * entry.
     */
    private class SoftBitmapEntry extends SoftReference<Bitmap> {
        private String key ="0";
        public SoftBitmapEntry(Bitmap bitmap,ReferenceQueue<Bitmap> queue,String keyStr){
            super(bitmap, queue);
            key = keyStr;
        }
    }

    /**
     * Forces the cache to remove entries that have been removed by the garbage collector
     */
    private void expungeStaleEntries() {
        SoftBitmapEntry sv;
        // poll does not block and returns null once the queue is empty.
        while ((sv = (SoftBitmapEntry) queue.poll()) != null) {
            cache.remove(sv.key);
        }
    }

    /**
     * Returns the size as {height, width}, in that order; inJustDecodeBounds fills only the out
     * fields and allocates no bitmap.
     */
    public int[] getImageSize(android.content.res.Resources res, int id) {
        int[] size = new int[2];
        // 只读取图片尺寸
        android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
        opts.inDither = false; // Disable Dithering mode
        android.graphics.BitmapFactory.decodeResource(res, id, opts);
        size[0] = opts.outHeight;
        size[1] = opts.outWidth;
        return size;
    }

    /**
     * Returns null when the key is absent or when its bitmap has been collected.
     */
    public Bitmap getCachedBitmap(String keyStr){
        Bitmap result = null;
        if(cache.containsKey(keyStr)){
            result = cache.get(keyStr).get();
        }
        return result;
    }
}
