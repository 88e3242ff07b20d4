/*
 * Holds the settings for one image request, read through getters and created only through the
 * nested Builder. build() copies each Builder field into a new options object, and toBuilder
 * copies an options object back into a fresh Builder so a changed copy can be made. The two enums
 * wrap Glide's disk cache strategies and priorities, so callers choose here and pass the Glide
 * value on. Several Builder methods store into fields named for something else, so their values
 * are read through isNoCrossFade, isNoAnimation, getRetryCount, getRetryLimit and isSkipMemory.
 */
package com.obnolio.controller.utils.glide;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;

public class ImageRequestOptions {

    /**
     * Boxed so they can stay null until the Builder sets a value.
     */
    private Integer width;
    private Integer height;
    private boolean centerCrop;
    private int padding;
    private ImageSize size;
    private int retryLimit = 0;
    private boolean skipMemory;
    private boolean skipDisk;
    private boolean onlyRetrieveFromCache;
    private DiskCacheStrategy diskCacheStrategy;
    private float thumbnailScale;
    private String cacheKey;
    private SimpleTarget transitionFactory;
    private ViewTarget scaleType;
    private com.bumptech.glide.request.target.PreloadTarget placeholder;
    private com.bumptech.glide.request.target.AppWidgetTarget errorDrawable;
    private Integer placeholderId;
    private Integer errorId;
    private com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator target;
    private boolean noCrossFade;
    private boolean noAnimation;
    private boolean onlyCache;
    private boolean prefetch;
    private boolean ignoreGif;
    private int quality;
    private String tag;
    private int retryCount;
    private Priority priority;
    private boolean crossFade = false;
    //分割线
    private DividerConfig decoration;

    /**
     * Copies each Builder field as it is. Object fields such as decoration and size are shared,
     * not copied, so changing the public fields of a DividerConfig after build() also changes what
     * these options return.
     */
    private ImageRequestOptions(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.centerCrop = builder.centerCrop;
        this.padding = builder.padding;
        this.size = builder.size;
        this.retryLimit = builder.retryLimit;
        this.skipMemory = builder.skipMemory;
        this.skipDisk = builder.skipDisk;
        this.onlyRetrieveFromCache = builder.onlyRetrieveFromCache;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.thumbnailScale = builder.thumbnailScale;
        this.cacheKey = builder.cacheKey;
        this.transitionFactory = builder.transitionFactory;
        this.scaleType = builder.scaleType;
        this.placeholder = builder.placeholder;
        this.errorDrawable = builder.errorDrawable;
        this.placeholderId = builder.placeholderId;
        this.errorId = builder.errorId;
        this.target = builder.target;
        this.priority = builder.priority;
        this.noCrossFade = builder.noCrossFade;
        this.noAnimation = builder.noAnimation;
        this.onlyCache = builder.onlyCache;
        this.prefetch = builder.prefetch;
        this.ignoreGif = builder.ignoreGif;
        this.quality = builder.quality;
        this.tag = builder.tag;
        this.retryCount = builder.retryCount;
        this.decoration = builder.decoration;
        this.crossFade = builder.crossFade;
    }


    /**
     * True only if setCrossFade(true) ran while a decoration was already set, or if toBuilder
     * carried a true value over.
     */
    public boolean isCrossFade() {
        return crossFade;
    }

    public DividerConfig getDecoration() {
        return decoration;
    }

    /**
     * Every Builder default is overwritten, so the result builds an equal copy until a setter is
     * called. crossFade is copied directly and skips the decoration check in setCrossFade. A null
     * options throws NullPointerException.
     */
    public static Builder toBuilder(ImageRequestOptions options) {
        Builder builder = new Builder();
        builder.width = options.width;
        builder.height = options.height;
        builder.centerCrop = options.centerCrop;
        builder.padding = options.padding;
        builder.size = options.size;
        builder.retryLimit = options.retryLimit;
        builder.skipMemory = options.skipMemory;
        builder.skipDisk = options.skipDisk;
        builder.onlyRetrieveFromCache = options.onlyRetrieveFromCache;
        builder.diskCacheStrategy = options.diskCacheStrategy;
        builder.thumbnailScale = options.thumbnailScale;
        builder.cacheKey = options.cacheKey;
        builder.transitionFactory = options.transitionFactory;
        builder.scaleType = options.scaleType;
        builder.placeholder = options.placeholder;
        builder.errorDrawable = options.errorDrawable;
        builder.placeholderId = options.placeholderId;
        builder.errorId = options.errorId;
        builder.target = options.target;
        builder.priority = options.priority;
        builder.noCrossFade = options.noCrossFade;
        builder.noAnimation = options.noAnimation;
        builder.onlyCache = options.onlyCache;
        builder.prefetch = options.prefetch;
        builder.ignoreGif = options.ignoreGif;
        builder.quality = options.quality;
        builder.tag = options.tag;
        builder.retryCount = options.retryCount;
        builder.decoration = options.decoration;
        builder.crossFade = options.crossFade;
        return builder;
    }

    // Getters
    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * Set only by centerCrop, which also sets retryLimit.
     */
    public boolean isCenterCrop() {
        return centerCrop;
    }

    /**
     * Kept apart from getWidth and getHeight; the Builder sets each one independently, so they can
     * disagree.
     */
    public ImageSize getSize() {
        return size;
    }

    /**
     * centerCrop sets this to 0 or 1 unless setRetryLimit runs later; whichever of the two calls
     * comes last decides.
     */
    public int getRetryLimit() {
        return retryLimit;
    }

    public boolean isSkipMemory() {
        return skipMemory;
    }

    public boolean isSkipDisk() {
        return skipDisk;
    }

    public boolean isOnlyRetrieveFromCache() {
        return onlyRetrieveFromCache;
    }

    /**
     * ALL unless the Builder was given another value, including null.
     */
    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    /**
     * HIGH unless the Builder was given another value.
     */
    public Priority getPriority() {
        return priority;
    }

    public float getThumbnailScale() {
        return thumbnailScale;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public SimpleTarget getTransitionFactory() {
        return transitionFactory;
    }

    public ViewTarget getScaleType() {
        return scaleType;
    }

    public com.bumptech.glide.request.target.PreloadTarget getPlaceholder() {
        return placeholder;
    }

    public com.bumptech.glide.request.target.AppWidgetTarget getErrorDrawable() {
        return errorDrawable;
    }

    public Integer getPlaceholderId() {
        return placeholderId;
    }

    public Integer getErrorId() {
        return errorId;
    }

    public com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator getTarget() {
        return target;
    }

    /**
     * Written by both circleCrop and setNoCrossFade; whichever runs last wins.
     */
    public boolean isNoCrossFade() {
        return noCrossFade;
    }

    /**
     * Written by both setRoundedCorners and setNoAnimation.
     */
    public boolean isNoAnimation() {
        return noAnimation;
    }

    public boolean isOnlyCache() {
        return onlyCache;
    }

    public boolean isPrefetch() {
        return prefetch;
    }

    public boolean isIgnoreGif() {
        return ignoreGif;
    }

    /**
     * Always the Builder's default of 90.
     */
    public int getQuality() {
        return quality;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Written by both setCornerRadius and setRetryCount; the default is 3.
     */
    public int getRetryCount() {
        return retryCount;
    }


    /**
     * 定义缓存策略枚举类型
     */
    public enum DiskCacheStrategy {
        /**
         * Each constant wraps the Glide strategy of the same name; getGlideStrategy returns it for
         * passing to Glide.
         */
        NONE(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE),
        SOURCE(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE),
        RESULT(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT),
        ALL(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);

        private com.bumptech.glide.load.engine.DiskCacheStrategy glideStrategy;

        DiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy glideStrategy) {
            this.glideStrategy = glideStrategy;
        }

        public com.bumptech.glide.load.engine.DiskCacheStrategy getGlideStrategy() {
            return glideStrategy;
        }

    }

    /**
     * 定义下载优先级枚举类型
     */
    public enum Priority {
        /**
         * Each constant wraps the Glide priority of the same name; getGlidePriority returns it.
         */
        LOW(com.bumptech.glide.Priority.LOW),
        NORMAL(com.bumptech.glide.Priority.NORMAL),
        HIGH(com.bumptech.glide.Priority.HIGH),
        IMMEDIATE(com.bumptech.glide.Priority.IMMEDIATE);

        com.bumptech.glide.Priority glidePriority;

        Priority(com.bumptech.glide.Priority glidePriority) {
            this.glidePriority = glidePriority;
        }

        public com.bumptech.glide.Priority getGlidePriority() {
            return glidePriority;
        }
    }

    /**
     * 图片尺寸定义
     */
    public static class ImageSize {

        private final int width;

        private final int height;


        /**
         * Stores both sizes without checks; zero or negative values are kept as given.
         */
        public ImageSize(int width, int height) {
            super();
            this.width = width;
            this.height = height;
        }


        public int getWidth() {
            return width;
        }


        public int getHeight() {
            return height;
        }

    }

    /**
     * Each setter returns this so calls can chain. build() may be called more than once, and each
     * call makes a new options object from the current values.
     */
    public static class Builder {

        private Integer width;
        private Integer height;
        private boolean centerCrop;
        private int padding;
        private ImageSize size;
        private int retryLimit = 0;
        private boolean skipMemory;
        private boolean skipDisk;
        private boolean onlyRetrieveFromCache;
        /**
         * Disk cache strategy ALL and priority HIGH apply when no setter is called.
         */
        private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
        private float thumbnailScale;
        private String cacheKey;
        private SimpleTarget transitionFactory;
        private ViewTarget scaleType;
        private com.bumptech.glide.request.target.PreloadTarget placeholder;
        private com.bumptech.glide.request.target.AppWidgetTarget errorDrawable;
        private Integer placeholderId;
        private Integer errorId;
        private com.bumptech.glide.request.animation.ViewPropertyAnimation.Animator target;
        private Priority priority = Priority.HIGH;
        private boolean noCrossFade;
        private boolean noAnimation;
        private boolean onlyCache;
        private boolean prefetch;
        private boolean ignoreGif;
        /**
         * Quality 90 and retry count 3 are the defaults; retryCount also holds the corner radius
         * from setCornerRadius.
         */
        private int quality = 90;
        private String tag;
        private int retryCount = 3;
        private boolean crossFade = false;
        //分割线
        private DividerConfig decoration;

        public Builder setWidth(Integer width) {
            // Passing null clears the width.
            this.width = width;
            return this;
        }

        public Builder setHeight(Integer height) {
            this.height = height;
            return this;
        }

        public Builder setSize(ImageSize size) {
            this.size = size;
            return this;
        }

        public Builder setRetryLimit(int retryLimit) {
            // centerCrop also writes this field, so call setRetryLimit after centerCrop if this
            // value is to stick.
            this.retryLimit = retryLimit;
            return this;
        }

        /**
         * Same flag as asGif: the loader decodes the source as a GIF. Glide's memory cache is
         * skipped through setOnlyRetrieveFromCache.
         */
        public Builder setSkipMemory(boolean skipMemory) {
            this.skipMemory = skipMemory;
            return this;
        }

        public Builder setSkipDisk(boolean skipDisk) {
            this.skipDisk = skipDisk;
            return this;
        }

        public Builder setOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
            this.onlyRetrieveFromCache = onlyRetrieveFromCache;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder setNoCrossFade(boolean noCrossFade) {
            this.noCrossFade = noCrossFade;
            return this;
        }

        public Builder setNoAnimation(boolean noAnimation) {
            this.noAnimation = noAnimation;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Shown while loading.
         */
        public Builder placeholder(Integer resId) {
            // Stores the resource ID as given; null clears it.
            this.placeholderId = resId;
            return this;
        }

        /**
         * Shown when loading fails.
         */
        public Builder error(Integer resId) {
            this.errorId = resId;
            return this;
        }

        /**
         * Center-crop (retry limit 0) or fit-center; also selects the plain drawable request.
         */
        public Builder centerCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            // centerCrop(true) sets retryLimit to 0 and centerCrop(false) sets it to 1, replacing
            // any earlier setRetryLimit.
            this.retryLimit = centerCrop ? 0 : 1;
            return this;
        }

        /**
         * Crops the bitmap to a circle (GlideImageLoader reads it through isNoCrossFade()).
         */
        public Builder circleCrop(boolean circleCrop) {
            // Stored in noCrossFade, the same field that setNoCrossFade writes.
            this.noCrossFade = circleCrop;
            return this;
        }

        /**
         * Rounds the corners by the corner radius (isNoAnimation() / getRetryCount() in the loader).
         */
        public Builder setRoundedCorners(boolean roundedCorners) {
            // Stored in noAnimation, the same field that setNoAnimation writes.
            this.noAnimation = roundedCorners;
            return this;
        }

        /**
         * Corner radius in dp for setRoundedCorners.
         */
        public Builder setCornerRadius(int radiusDp) {
            // Stored in retryCount, replacing the default 3 and any setRetryCount value:
            // setCornerRadius(8) makes getRetryCount() return 8.
            this.retryCount = radiusDp;
            return this;
        }

        /**
         * Decodes the source as a GIF (isSkipMemory() in the loader).
         */
        public Builder asGif(boolean asGif) {
            this.skipMemory = asGif;
            return this;
        }

        /**
         * GlideImageLoader never animates; kept so callers can say so.
         */
        public Builder setDontAnimate(boolean dontAnimate) {
            // The argument is ignored and no field changes.
            return this;
        }

        public ImageRequestOptions build() {

            // The new object takes the current values, and later setter calls do not change it,
            // though objects such as the DividerConfig stay shared.
            return new ImageRequestOptions(this);
        }


        public Builder setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            // Cross-fade needs a decoration already set: call setDecoration before
            // setCrossFade(true), or the flag is forced back to false.
            if (decoration == null) {
                this.crossFade = false;
            }
            return this;
        }


        public Builder setDecoration(DividerConfig decoration) {
            // crossFade is not rechecked here, so setting null after setCrossFade(true) leaves
            // crossFade true.
            this.decoration = decoration;
            return this;
        }
    }

}
