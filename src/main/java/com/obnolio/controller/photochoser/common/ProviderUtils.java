package com.obnolio.controller.photochoser.common;

import android.content.Context;

/**
 * Authority of the app's FileProvider, which shares picture files with the camera and croppers.
 */
public class ProviderUtils {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
