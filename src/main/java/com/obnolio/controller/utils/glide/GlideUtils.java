/*
 * Loads images into ImageViews with Glide and decodes URLs into bitmaps for listeners. Both
 * loadStringRes overloads and loadResId pass a model to load, which falls back to defConfig when
 * no config is given. An empty model shows the error or placeholder resource at once. Otherwise
 * load builds a GIF or drawable request from the config's placeholder, error, size and cache
 * fields, adds a transformation chain to drawable requests, and forwards the result to the
 * ImgLoadListener. loadBitmap takes its own path and delivers a decoded Bitmap through
 * BitmapLoadingListener. BorderRoundTransformation is the chain's shape step for configs that
 * carry a BorderRound.
 */
package com.obnolio.controller.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.obnolio.controller.utils.bitmap.CircleCrop;
import com.obnolio.controller.utils.bitmap.RoundedCorners;
import com.obnolio.controller.utils.glide.listener.BitmapLoadingListener;
import com.obnolio.controller.utils.glide.listener.ImgLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads images into views with Glide, shaped and cached as a GlideLoadConfig says.
 */
public class GlideUtils {

    /**
     * Base config: cache everything, no placeholder, no shape.
     */
    public static final GlideLoadConfig defConfig = GlideLoadConfig.parseBuilder(null).build();

    /**
     * Takes the context from the view itself; a null view makes the call do nothing, and no
     * listener callback is made.
     */
    public static void loadStringRes(ImageView view, String url, GlideLoadConfig config, ImgLoadListener listener) {
        if (view != null) {
            load(view.getContext(), view, url, config, listener);
        }
    }

    /**
     * Uses the given context instead of the view's; load still returns silently when either the
     * view or the context is null.
     */
    public static void loadStringRes(Context context, ImageView view, String url, GlideLoadConfig config, ImgLoadListener listener) {
        load(context, view, url, config, listener);
    }

    public static void loadResId(ImageView view, int resId, GlideLoadConfig config, ImgLoadListener listener) {
        if (view != null) {
            // Resource id 0 becomes a null model, so load treats it like an empty URL and shows
            // the error or placeholder image.
            load(view.getContext(), view, resId == 0 ? null : Integer.valueOf(resId), config, listener);
        }
    }

    /**
     * Decodes the image of url into a bitmap and hands it to the listener.
     */
    public static void loadBitmap(Context context, String url, final BitmapLoadingListener listener) {
        // An empty or null URL reports onError straight away on the calling thread, without
        // starting a Glide request.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (listener != null) {
                    listener.onSuccess(resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Shared worker for the view loaders. The order is fixed: guard the view and context, default
     * the config, handle an empty model, then build the request and call into() last, after every
     * option is set.
     */
    private static void load(Context context, ImageView view, Object model, GlideLoadConfig config, final ImgLoadListener listener) {
        if (view == null || context == null) {
            return;
        }
        if (config == null) {
            config = defConfig;
        }
        // The empty check runs on toString, so an empty String model ("") counts as missing, just
        // like null.
        if (model == null || TextUtils.isEmpty(model.toString())) {
            // The error image is preferred over the placeholder. With both at 0 the view is
            // cleared, so a recycled row does not keep its old picture.
            int res = config.errorResId != 0 ? config.errorResId : config.placeHolderResId;
            if (res != 0) {
                view.setImageResource(res);
            } else {
                view.setImageDrawable(null);
            }
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        // Adapts Glide's callback to ImgLoadListener. It is only created when a listener exists,
        // so the builders get no listener otherwise.
        RequestListener<Object, Object> requestListener = listener == null ? null : new RequestListener<Object, Object>() {
            @Override
            public boolean onException(Exception e, Object model, Target<Object> target, boolean isFirstResource) {
                listener.onError();
                // Returning false leaves Glide's own handling in place, so the error drawable or
                // the loaded image is still set on the view.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target<Object> target, boolean isFromMemoryCache, boolean isFirstResource) {
                listener.onSuccess();
                return false;
            }
        };
        // GIF requests get the same placeholder, error, size and cache options but none of the
        // crop or shape transformations.
        if (config.asGif) {
            GifRequestBuilder<Object> gif = Glide.with(context).load(model).asGif();
            if (config.placeHolderResId != 0) {
                gif.placeholder(config.placeHolderResId);
            }
            if (config.errorResId != 0) {
                gif.error(config.errorResId);
            }
            if (config.size != null) {
                gif.override(config.size.width, config.size.height);
            }
            // A null diskCacheStrategy in the config maps to ALL through diskCache.
            gif.skipMemoryCache(config.skipMemoryCache).diskCacheStrategy(diskCache(config.diskCacheStrategy));
            if (requestListener != null) {
                gif.listener((RequestListener) requestListener);
            }
            gif.into(view);
            return;
        }
        DrawableRequestBuilder<Object> request = Glide.with(context).load(model);
        if (config.placeHolderResId != 0) {
            request.placeholder(config.placeHolderResId);
        }
        if (config.errorResId != 0) {
            request.error(config.errorResId);
        }
        if (config.size != null) {
            request.override(config.size.width, config.size.height);
        }
        request.skipMemoryCache(config.skipMemoryCache).diskCacheStrategy(diskCache(config.diskCacheStrategy));
        // Crop comes first and shape second, since Glide applies the array in order. Example:
        // cropType 0 with roundedCorners gives [CenterCrop, RoundedCorners].
        List<BitmapTransformation> transforms = new ArrayList<>();
        // cropType 0 picks CenterCrop and 1 picks FitCenter. Any other value adds no crop step
        // here.
        if (config.cropType == 0) {
            transforms.add(new CenterCrop(context));
        } else if (config.cropType == 1) {
            transforms.add(new FitCenter(context));
        }
        // Only one shape is applied, with this precedence: circle, then a border round that has a
        // borderItem, then plain rounded corners.
        if (config.cropCircle) {
            transforms.add(new CircleCrop(context));
        } else if (config.borderRound && config.borderItem != null) {
            // A negative cropType gets a CenterCrop in front of the border shape, so the image
            // fills the rectangle that gets rounded. The circle branch adds no such step.
            if (config.cropType < 0) {
                transforms.add(new CenterCrop(context));
            }
            transforms.add(new BorderRoundTransformation(context, config.borderItem));
        } else if (config.roundedCorners) {
            if (config.cropType < 0) {
                transforms.add(new CenterCrop(context));
            }
            transforms.add(new RoundedCorners(context, config.cornerValue));
        }
        // transform is only called when the chain has something in it. With an empty chain the
        // request keeps Glide's default handling.
        if (!transforms.isEmpty()) {
            request.transform(transforms.toArray(new BitmapTransformation[transforms.size()]));
        }
        if (requestListener != null) {
            request.listener((RequestListener) requestListener);
        }
        request.into(view);
    }

    /**
     * Maps the config's cache enum onto Glide's. Both null and any constant not listed fall back
     * to ALL.
     */
    private static DiskCacheStrategy diskCache(GlideLoadConfig.DiskCache cache) {
        if (cache == null) {
            return DiskCacheStrategy.ALL;
        }
        switch (cache) {
            case NONE:
                return DiskCacheStrategy.NONE;
            case SOURCE:
                return DiskCacheStrategy.SOURCE;
            case RESULT:
                return DiskCacheStrategy.RESULT;
            default:
                return DiskCacheStrategy.ALL;
        }
    }

    /**
     * Rounds the corners a BorderRound names and draws its border line along the edge.
     */
    static class BorderRoundTransformation extends BitmapTransformation {
        private final BorderRound border;

        BorderRoundTransformation(Context context, BorderRound border) {
            super(context);
            this.border = border;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The output has the source's size, not outWidth by outHeight. Any resizing is left to
            // the crop step before it in the chain.
            int w = source.getWidth(), h = source.getHeight();
            // A bitmap is reused from Glide's pool when one of this size and config is free, and
            // allocated only when the pool has none.
            Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            float r = border.radius;
            float[] radii = new float[8];
            // The mask order matches the corner order of addRoundRect's radii array, and each
            // corner takes an x and a y radius. Example: position TOP_LEFT|TOP_RIGHT with radius
            // 10 gives {10,10,10,10,0,0,0,0}.
            int[] masks = {BorderRound.TOP_LEFT, BorderRound.TOP_RIGHT, BorderRound.BOTTOM_RIGHT, BorderRound.BOTTOM_LEFT};
            for (int i = 0; i < 4; i++) {
                float v = (border.position & masks[i]) != 0 ? r : 0;
                radii[i * 2] = v;
                radii[i * 2 + 1] = v;
            }
            // The path is inset by half the border width because a stroke is centred on the path.
            // With width 4 the rect starts at 2, and the line covers pixels 0 to 4 without being
            // cut off at the bitmap edge.
            float half = border.borderWidth / 2f;
            Path path = new Path();
            path.addRoundRect(new RectF(half, half, w - half, h - half), radii, Path.Direction.CW);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The CLAMP shader paints the source pixels at their own coordinates, so filling the
            // path copies the image inside the rounded shape and leaves the corners transparent.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
            // The border is stroked on the same path after the fill, so it sits on top of the
            // image edge. A width of 0 draws no line.
            if (border.borderWidth > 0) {
                Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
                line.setStyle(Paint.Style.STROKE);
                line.setStrokeWidth(border.borderWidth);
                line.setColor(border.borderColor);
                canvas.drawPath(path, line);
            }
            return result;
        }

        @Override
        public String getId() {
            // The id covers every BorderRound field used in transform, so Glide's cache keeps
            // results with different borders apart.
            return "BorderRound" + border.position + "_" + border.borderWidth + "_" + border.borderColor + "_" + border.radius;
        }
    }
}
