/*
 * Holds one image load's options in package-visible fields. Builder writes into its own private
 * instance. build returns a field-by-field copy made by parseBuilder, so later setter calls don't
 * change configs already built, and parseBuilder(existing) starts a new builder from an existing
 * config's values.
 */
package com.obnolio.controller.utils.glide;

/**
 * Settings of one image load through GlideUtils. Built with parseBuilder, which starts from a copy
 * of another config.
 */
public class GlideLoadConfig {

    /**
     * Disk cache of a load: the source, the transformed result, both or none.
     */
    public enum DiskCache {
        NONE, SOURCE, RESULT, ALL
    }

    /**
     * Size in px the image is decoded to.
     */
    public static class OverrideSize {
        public final int width;
        public final int height;

        public OverrideSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    int placeHolderResId;
    int errorResId;
    /**
     * Null by default; copies share the same OverrideSize object rather than cloning it.
     */
    OverrideSize size;
    boolean cropCircle;
    boolean roundedCorners;
    int cornerValue;
    boolean borderRound;
    /**
     * Shared by reference between copies, and BorderRound's fields are public, so changing it
     * after build affects every config holding it.
     */
    BorderRound borderItem;
    boolean asGif;
    boolean skipMemoryCache;
    DiskCache diskCacheStrategy = DiskCache.ALL;
    /**
     * -1 keeps the view's own scaling, 0 crops to fill, 1 fits inside.
     */
    int cropType = -1;

    /**
     * Private, so instances come only from Builder, including the copies made by build and
     * parseBuilder.
     */
    private GlideLoadConfig() {
    }

    public static Builder parseBuilder(GlideLoadConfig config) {
        Builder builder = new Builder();
        // A null config gives a builder with the defaults: ALL disk caching, cropType -1, and
        // everything else zero, false or null.
        if (config != null) {
            GlideLoadConfig c = builder.config;
            c.placeHolderResId = config.placeHolderResId;
            c.errorResId = config.errorResId;
            c.size = config.size;
            c.cropCircle = config.cropCircle;
            c.roundedCorners = config.roundedCorners;
            c.cornerValue = config.cornerValue;
            c.borderRound = config.borderRound;
            c.borderItem = config.borderItem;
            c.asGif = config.asGif;
            c.skipMemoryCache = config.skipMemoryCache;
            c.diskCacheStrategy = config.diskCacheStrategy;
            // Every field must be copied here; a field added to the class but not here is lost by
            // both parseBuilder and build.
            c.cropType = config.cropType;
        }
        return builder;
    }

    public static class Builder {
        /**
         * The builder's working instance; it is never handed out, only copied.
         */
        private final GlideLoadConfig config = new GlideLoadConfig();

        public Builder setPlaceHolderResId(int resId) {
            config.placeHolderResId = resId;
            return this;
        }

        public Builder setErrorResId(int resId) {
            config.errorResId = resId;
            return this;
        }

        public Builder setSize(OverrideSize size) {
            config.size = size;
            return this;
        }

        public Builder setCropCircle(boolean cropCircle) {
            config.cropCircle = cropCircle;
            return this;
        }

        public Builder setRoundedCorners(boolean roundedCorners) {
            config.roundedCorners = roundedCorners;
            return this;
        }

        /**
         * Corner radius in dp, used with setRoundedCorners(true).
         */
        public Builder setCornerValue(int cornerValue) {
            config.cornerValue = cornerValue;
            return this;
        }

        public Builder setBorderRound(boolean borderRound) {
            config.borderRound = borderRound;
            return this;
        }

        /**
         * Corners and border drawn when setBorderRound(true).
         */
        public Builder setBorderItem(BorderRound borderItem) {
            config.borderItem = borderItem;
            return this;
        }

        public Builder setAsGif(boolean asGif) {
            config.asGif = asGif;
            return this;
        }

        public Builder setSkipMemoryCache(boolean skip) {
            config.skipMemoryCache = skip;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCache strategy) {
            config.diskCacheStrategy = strategy;
            return this;
        }

        /**
         * Stored as given; values other than -1, 0 and 1 are not checked.
         */
        public Builder setCropType(int cropType) {
            config.cropType = cropType;
            return this;
        }

        public GlideLoadConfig build() {
            // Returns a fresh copy, so calling build twice gives two independent configs.
            return parseBuilder(config).config;
        }
    }
}
