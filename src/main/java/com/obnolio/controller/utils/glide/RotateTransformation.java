/*
 * A Glide bitmap transformation that rotates each decoded bitmap by a fixed angle with a Matrix.
 * The output is a new bitmap sized to the rotated bounds, for example 100x50 at 90 degrees gives
 * 50x100.
 */
package com.obnolio.controller.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    private float degrees = 0f;
    public RotateTransformation(Context context, float degrees) {
        super(context);
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform
                .getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        // Including the angle in the id keeps cached results for different rotations apart.
        return "rotate" + degrees;
    }
}
