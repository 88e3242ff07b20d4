package com.obnolio.controller.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.e_2;
import com.bumptech.glide.g.b.i;
import com.bumptech.glide.g.b.l;
import com.bumptech.glide.h_2;
import com.obnolio.controller.utils.glide.callback.ImageCallback;
import com.obnolio.controller.utils.glide.callback.LoadCallback;
import com.obnolio.libcore.util.MiscUtils;

import java.io.File;

/**
 * Static entry points that build an image request from an ImageRequestOptions and bind it to an
 * ImageView. The option flags are read in a fixed order, so the first matching flag wins.
 */
public class GlideImageLoader {

    /**
     * Applied whenever loadInternal gets null options. It is public and not final, so reassigning
     * it changes every call that passes null.
     */
    public static ImageRequestOptions defaultOptions = new ImageRequestOptions.Builder()
        .setRetryLimit(0)
        .setSkipDisk(true)
        .setDiskCacheStrategy(ImageRequestOptions.DiskCacheStrategy.SOURCE)
        .setPriority(ImageRequestOptions.Priority.HIGH)
        .build();

    /**
     * Same settings as defaultOptions, plus no-cross-fade.
     */
    public static ImageRequestOptions circleOptions = new ImageRequestOptions.Builder().setRetryLimit(0).setSkipDisk(true).setNoCrossFade(true)
            .setDiskCacheStrategy(ImageRequestOptions.DiskCacheStrategy.SOURCE)
            .setPriority(ImageRequestOptions.Priority.HIGH).build();

    public static void load(ImageView imageView, String url, ImageRequestOptions options, LoadCallback loadCallback) {
        loadInternal(imageView.getContext(), imageView, url, options, loadCallback);
    }

    public static void load(Context context, ImageView imageView, String url, ImageRequestOptions options, LoadCallback loadCallback) {
        loadInternal(context, imageView, url, options, loadCallback);
    }

    public static void load(ImageView imageView, File file, ImageRequestOptions options, LoadCallback loadCallback) {
        loadInternal(imageView.getContext(), imageView, file, options, loadCallback);
    }

    public static void load(ImageView imageView, Integer resId, ImageRequestOptions options, LoadCallback loadCallback){
        loadInternal(imageView.getContext(), imageView, resId, options, loadCallback);
    }

    public static void loadCircle(ImageView imageView,String url, ImageRequestOptions options, LoadCallback loadCallback) {
        // Forces skip-memory on, so loadInternal always takes its first branch for these calls,
        // whatever the passed options say.
        loadInternal(imageView.getContext(), imageView, url, ImageRequestOptions.toBuilder(options).setSkipMemory(true).build(), loadCallback);
    }

    /**
     * A null target returns silently. An empty source or any exception shows a fallback resource
     * instead. In none of these cases is loadCallback invoked.
     */
    private static void loadInternal(Context context, ImageView target, Object source, ImageRequestOptions options, LoadCallback loadCallback) {
        if (target == null) {
            return;
        }
        // The test is on source.toString(), so a File or Integer counts as empty only if its
        // string form is empty. getWidth() is tried first as a resource id, then getHeight(); each
        // is used only when positive.
        if (source == null || TextUtils.isEmpty(source.toString())) {
            if (options != null) {
                Integer errorId = options.getWidth();
                Integer width = options.getHeight();
                if (errorId != null && errorId > 0) {
                    target.setImageResource(errorId);
                } else if (width != null && width > 0) {
                    target.setImageResource(width);
                }
            }
            return;
        }
        // Defaulting happens after the empty-source check, so an empty source with null options
        // shows nothing.
        if (options == null) {
            options = defaultOptions;
        }
        // One of skip-memory, skip-disk or center-crop must be set. Otherwise this stays null, the
        // first call on it throws, and the catch block applies the fallback resource.
        e_2 requestBuilder = null;
        try {
            // The branches are exclusive: skip-memory beats skip-disk, which beats center-crop.
            if (options.isSkipMemory()) {
                final h_2 gifRequest = Glide.b(context)
                        .a(source)
                        .k();
                requestBuilder = gifRequest;
                // Only a retry limit of exactly 0 takes the first call; any other value, negative
                // included, takes the second.
                if (options.getRetryLimit() == 0) {
                    gifRequest.a();
                } else {
                    gifRequest.b();
                }
            } else if (options.isSkipDisk()) {
                final com.bumptech.glide.b_2 bitmapRequest = Glide.b(context).a(source).j();
                if (options.getRetryLimit() == 0) {
                    bitmapRequest.a();
                } else {
                    bitmapRequest.b();
                }

                // Only the first matching flag adds a transformation. getRetryCount() passes
                // through dpToPx here, so it is read as a length in dp.
                if (options.isNoAnimation()) {
                    bitmapRequest.a(new com.bumptech.glide.load.g[]{new b.a.a.a.d_2(context,
                            MiscUtils.dpToPx((float) options.getRetryCount()), 0)});
                } else if (options.isNoCrossFade()) {
                    bitmapRequest.a(new com.bumptech.glide.load.g[]{new b.a.a.a.b_2(context)});
                } else if (options.isOnlyCache()) {
                    bitmapRequest.a(new com.bumptech.glide.load.g[]{new b.a.a.a.c_2(context)});
                } else if (options.isPrefetch()) {
                    bitmapRequest.a(new com.bumptech.glide.load.g[]{new b.a.a.a.a_2(context, 8, 8)});
                } else if (options.isIgnoreGif()) {
                    // getQuality() is used as the rotation angle in degrees.
                    bitmapRequest.a(new com.bumptech.glide.load.resource.bitmap.d_2[]{new RotateTransformation(context, options.getQuality())});
                } else if (options.isCrossFade()) {
                    // getDecoration() is not null-checked; a null config throws and ends in the
                    // catch block.
                    DividerConfig config = options.getDecoration();
                    bitmapRequest.a(new com.bumptech.glide.load.g[]{
                            new com.bumptech.glide.load.resource.bitmap.e(context),
                            new DividerTransformation(context, config.width, config.height, config.color, config.rowCount, config.columnCount)
                    });
                }
                requestBuilder = bitmapRequest;
            } else if (options.isCenterCrop()) {
                final com.bumptech.glide.c_2 drawableRequest = Glide.b(context).a(source).c();
                requestBuilder = drawableRequest;
                if (options.getRetryLimit() == 0) {
                    drawableRequest.a();
                } else {
                    drawableRequest.b();
                }
            }

            //设置详情
            requestBuilder
                    .b(options.getDiskCacheStrategy().getGlideStrategy())
                    .b(options.isOnlyRetrieveFromCache())
                    .b(options.getPriority().getGlidePriority());

            requestBuilder.h();

            // Without an explicit key, sources with the same string form share one cache
            // signature.
            if (options.getCacheKey() != null) {
                requestBuilder.b(new com.bumptech.glide.h.c_2(options.getCacheKey()));
            } else {
                requestBuilder.b(new com.bumptech.glide.h.c_2(source.toString()));
            }

            // The error id is applied only when no target is set.
            if (options.getTarget() != null) {
                requestBuilder.b(options.getTarget());
            } else if (options.getErrorId() != null) {
                requestBuilder.f(options.getErrorId());
            }

            // Zero or negative scale means no thumbnail.
            if (options.getThumbnailScale() > 0) {
                requestBuilder.b(options.getThumbnailScale());
            }

            if (options.getHeight() != null) {
                requestBuilder.d(options.getHeight());
            }
            if (options.getWidth() != null) {
                requestBuilder.e(options.getWidth());
            }
            if (options.getSize() != null) {
                requestBuilder.b(options.getSize().getWidth(), options.getSize().getHeight());
            }
            if (loadCallback != null) {
                setRequestListener(requestBuilder, loadCallback);
            }
            // With a transition factory the ImageView is bound directly and applyPlaceholder is
            // skipped.
            if (options.getTransitionFactory() != null) {
                requestBuilder.b(
                        Glide.b(context)
                                .a(options.getTransitionFactory())
                                .j()
                ).a(target);
            } else {
                applyPlaceholder(requestBuilder, options, target);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // options cannot be null here, because it was defaulted above. Only getHeight() is
            // used as the fallback here, unlike the empty-source path, which tries getWidth()
            // first.
            if (options != null) {
                Integer width = options.getHeight();
                if (width != null && width > 0) {
                    target.setImageResource(width);
                }
            }
        }
    }

    private static void setRequestListener(e_2 request, final LoadCallback loadCallback) {
        // Both methods return false, so Glide still does its normal handling of the result after
        // the callback.
        request.b(new com.bumptech.glide.g.f() {
            @Override
            public boolean a(Exception e, Object model, l target, boolean isFirstResource) {
                //"divide by zero" 异常不回调失败
                if (e == null || !TextUtils.equals(e.getMessage(), "divide by zero")) {
                    loadCallback.onError();
                }
                return false;
            }

            @Override
            public boolean a(Object resource, Object model, l target, boolean isFromMemoryCache, boolean isFirstResource) {
                loadCallback.onSuccess();
                return false;
            }
        });
    }

    /**
     * Only the first non-null of custom target, scale type, placeholder and error drawable is
     * passed. The ImageView is bound only when all four are null.
     */
    private static void applyPlaceholder(e_2 requestBuilder, ImageRequestOptions options, ImageView target) {
        if (options.getCustomTarget() != null) {
            requestBuilder.a(options.getCustomTarget());
        } else if (options.getScaleType() != null) {
            requestBuilder.a(options.getScaleType());
        } else if (options.getPlaceholder() != null) {
            requestBuilder.a(options.getPlaceholder());
        } else if (options.getErrorDrawable() != null) {
            requestBuilder.a(options.getErrorDrawable());
        } else {
            requestBuilder.a(target);
        }
    }

    public static void loadBitmap(Context context, Object source, final ImageCallback callback) {
        // A null source calls onStart and returns; onResult is never called in that case. A null
        // callback is allowed everywhere.
        if (source == null) {
            if (callback != null) {
                callback.onStart();
            }
            return;
        }
        Glide.b(context).a(source).j().a(com.bumptech.glide.load.b.b_2.NONE).c().a(new i<Bitmap>() {
            @Override
            public void a(Bitmap resource, com.bumptech.glide.g.a.c_2<? super Bitmap> transition) {
                if (callback != null) {
                    callback.onResult(resource);
                }
            }

        });
    }
}
