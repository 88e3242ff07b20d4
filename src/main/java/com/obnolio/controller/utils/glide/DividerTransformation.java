package com.obnolio.controller.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;

/**
 * Draws the image inset by spacing on every side and, below it, a divider line of the given
 * thickness and color that stops margin px short of each edge and sits offset px lower.
 */
public class DividerTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    private final int margin;
    private final int thickness;
    private final int color;
    private final int spacing;
    private final int offset;

    /**
     * @param color a color, or a color resource id (0x7f......)
     */
    public DividerTransformation(Context context, int margin, int thickness, int color, int spacing, int offset) {
        super(context);
        this.margin = margin;
        this.thickness = thickness;
        this.color = (color >>> 24) == 0x7f ? ContextCompat.getColor(context, color) : color;
        this.spacing = spacing;
        this.offset = offset;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int bottom = Math.max(spacing, height - spacing - thickness);
        canvas.drawBitmap(toTransform, null, new Rect(spacing, spacing, Math.max(spacing, width - spacing), bottom), paint);
        if (thickness > 0) {
            paint.setColor(color);
            int top = Math.min(height - thickness, bottom + offset);
            canvas.drawRect(margin, top, width - margin, top + thickness, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        return "divider" + margin + "_" + thickness + "_" + color + "_" + spacing + "_" + offset;
    }
}
