package com.obnolio.controller.photochoser.permission;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.obnolio.libcore.context.ApplicationManager;

/**
 * Opens the system settings page of this app, where the user can grant permissions.
 * Returns whether that page was opened.
 */
public class PermissionUtils {

    public static boolean gotoPermissionSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", ApplicationManager.getContext().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ApplicationManager.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
}
