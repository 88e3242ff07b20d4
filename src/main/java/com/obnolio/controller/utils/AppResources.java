package com.obnolio.controller.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;

import com.obnolio.libcore.context.ApplicationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Application resources, and the picture work the screens share: reading a photo's rotation,
 * rotating, shrinking and compressing pictures, cropping round icons and saving bitmaps.
 */
public class AppResources {

    private static final String PICTURE_DIR = ".cache/ubaby/concept/pictures/";

    public static Resources getResources() {
        return ApplicationManager.getContext().getResources();
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    /**
     * Root of the external storage, or the app's files folder when there is none.
     */
    public static String getStorageRoot() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return ApplicationManager.getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Makes sure the folder pictures are written to exists.
     */
    public static File prepare() {
        File dir = new File(getStorageRoot(), PICTURE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The rotation in degrees (0, 90, 180, 270) the photo's EXIF data asks for.
     */
    public static int getImageRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the picture at path, turned upright, with its longer side at most maxLength px, as
     * JPEG bytes of the given quality; null when it can't be read.
     */
    public static byte[] compressImage(String path, int maxLength, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        int sample = 1;
        while (longer / (sample * 2) >= maxLength) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        bitmap = rotateBitmap(getImageRotation(path), bitmap);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxLength) {
            float scale = maxLength / (float) side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * A round icon of size px cut from the middle of the bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float size) {
        if (bitmap == null) {
            return null;
        }
        int px = Math.max(1, Math.round(size));
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, px, px, true);
        Bitmap result = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawCircle(px / 2f, px / 2f, px / 2f, paint);
        return result;
    }

    /**
     * Saves the bitmap as a JPEG in the pictures folder; returns its path, or null.
     */
    public static String saveBitmap(Bitmap bitmap) {
        return save(bitmap, prepare());
    }

    /**
     * Saves the bitmap in the app's cache folder, for when external storage fails.
     */
    public static String saveBitmapFallback(Bitmap bitmap) {
        return save(bitmap, ApplicationManager.getContext().getCacheDir());
    }

    private static String save(Bitmap bitmap, File dir) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
