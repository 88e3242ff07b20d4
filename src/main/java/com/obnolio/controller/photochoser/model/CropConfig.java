/*
 * Builds a single Intent step by step. of sets the source as data and the destination as
 * EXTRA_OUTPUT; withAspect and withMaxSize add extras, and withToActivity chooses an explicit
 * screen. start finishes the Intent in getIntent and launches it with REQUEST_CROP, so the result
 * reaches that activity's or fragment's onActivityResult. Every call changes the same Intent
 * object, so the builders must run before start.
 */
package com.obnolio.controller.photochoser.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Starts a crop screen for one photo, writing the result to the output Uri; its result comes back
 * under REQUEST_CROP.
 */
public class CropConfig {
    /**
     * Callers compare this code in onActivityResult to tell a crop result apart from other
     * results.
     */
    public static final int REQUEST_CROP = 6709;
    public static final String EXTRA_ASPECT_X = "aspect_x";
    public static final String EXTRA_ASPECT_Y = "aspect_y";
    public static final String EXTRA_MAX_X = "max_x";
    public static final String EXTRA_MAX_Y = "max_y";

    /**
     * A single Intent is changed in place by every builder call and by getIntent.
     */
    private final Intent cropIntent = new Intent();
    private final Uri source;
    private Class<? extends Activity> targetClass;

    private CropConfig(Uri source, Uri destination) {
        this.source = source;
        // The system branch of getIntent later replaces this with setDataAndType on the same Uri,
        // adding a mime type.
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static CropConfig of(Uri source, Uri destination) {
        return new CropConfig(source, destination);
    }

    /**
     * x and y are stored under this class's own extra keys; nothing here checks that they are
     * positive.
     */
    public CropConfig withAspect(int x, int y) {
        cropIntent.putExtra(EXTRA_ASPECT_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public CropConfig asSquare() {
        return withAspect(1, 1);
    }

    public CropConfig withMaxSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_X, width);
        cropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    /**
     * The crop screen to open; without one the system's crop action is used.
     */
    public CropConfig withToActivity(Class<? extends Activity> targetClass) {
        this.targetClass = targetClass;
        return this;
    }

    /**
     * An explicit class wins. Only without one does the Intent get the implicit crop action.
     */
    private Intent getIntent(Activity activity) {
        if (targetClass != null) {
            cropIntent.setClass(activity, targetClass);
        } else {
            cropIntent.setAction("com.android.camera.action.CROP");
            // setData alone would leave the Intent with no type, so the type is set with the data.
            // The grant flags let the receiving app read the source and write the output Uri.
            cropIntent.setDataAndType(source, "image/*");
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return cropIntent;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    /**
     * The activity only supplies the context for setClass; the result is delivered to the
     * fragment.
     */
    public void start(Activity activity, Fragment fragment) {
        fragment.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }
}
