/*
 * Three static steps used in order. checkPermission runs before an ITakePhoto call, decides
 * whether the method needs permissions and requests any that are missing under REQUEST_CODE.
 * onRequestPermissionsResult turns the system's answer arrays into a TPermissionType.
 * handlePermissionsResult replays the stored InvokeParam on GRANTED, or reports a denial through
 * takeFail. Storage is required by every listed method; the camera only by names starting with
 * onPickFromCapture.
 */
package com.obnolio.controller.photochoser.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests the permissions an ITakePhoto call needs (camera for capture, storage for
 * every pick), and resumes or fails the call once the user has answered.
 */
public class PermissionManager {
    /**
     * The same code tags the request and filters the answers in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 2000;

    public enum TPermission {
        STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        CAMERA(Manifest.permission.CAMERA),
        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE);

        private final String stringValue;

        TPermission(String stringValue) {
            this.stringValue = stringValue;
        }

        public String stringValue() {
            return stringValue;
        }
    }

    public enum TPermissionType {
        /**
         * WAIT means an answer is pending; ONLY_CAMERA_DENIED and ONLY_STORAGE_DENIED mean exactly
         * one of the two was refused.
         */
        GRANTED, DENIED, WAIT, NOT_NEED, ONLY_CAMERA_DENIED, ONLY_STORAGE_DENIED
    }

    /**
     * Matched by exact method name; any method not listed gets NOT_NEED and no check.
     */
    private static final String[] METHODS_NEED_PERMISSION = {"onPickFromCapture", "onPickFromCaptureWithCrop",
            "onPickMultiple", "onPickMultipleWithCrop", "onPickFromDocuments", "onPickFromDocumentsWithCrop",
            "onPickFromGallery", "onPickFromGalleryWithCrop", "onCrop"};

    /**
     * GRANTED or NOT_NEED when the call can go ahead; WAIT after asking the user (the answer
     * comes to the activity's onRequestPermissionsResult).
     */
    public static TPermissionType checkPermission(MContextWrap contextWrap, Method method) {
        String name = method.getName();
        boolean needed = false;
        for (String m : METHODS_NEED_PERMISSION) {
            if (m.equals(name)) {
                needed = true;
                break;
            }
        }
        if (!needed) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        // Storage is checked for every listed method, including onCrop.
        if (ContextCompat.checkSelfPermission(activity, TPermission.STORAGE.stringValue()) != PackageManager.PERMISSION_GRANTED) {
            missing.add(TPermission.STORAGE.stringValue());
        }
        // The prefix matches both onPickFromCapture and onPickFromCaptureWithCrop.
        if (name.startsWith("onPickFromCapture")
                && ContextCompat.checkSelfPermission(activity, TPermission.CAMERA.stringValue()) != PackageManager.PERMISSION_GRANTED) {
            missing.add(TPermission.CAMERA.stringValue());
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        // Only the missing permissions are asked for. Example: storage granted and camera missing
        // requests the camera alone.
        String[] permissions = missing.toArray(new String[missing.size()]);
        // With a fragment, the answer goes to the fragment's onRequestPermissionsResult rather
        // than the activity's.
        if (contextWrap.getFragment() != null) {
            contextWrap.getFragment().requestPermissions(permissions, REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
        return TPermissionType.WAIT;
    }

    /**
     * What the user's answer to checkPermission's request means for the waiting call.
     */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An answer to another request is passed over as NOT_NEED.
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        // no results: the request was interrupted (say by a second one while the user is asked)
        if (grantResults.length == 0) {
            return TPermissionType.WAIT;
        }
        boolean cameraDenied = false;
        boolean storageDenied = false;
        // Both array lengths bound the loop. Refused permissions other than camera and storage are
        // ignored. Example: [STORAGE, CAMERA] with [GRANTED, DENIED] gives ONLY_CAMERA_DENIED.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (TPermission.CAMERA.stringValue().equals(permissions[i])) {
                    cameraDenied = true;
                } else if (TPermission.STORAGE.stringValue().equals(permissions[i])) {
                    storageDenied = true;
                }
            }
        }
        if (cameraDenied && storageDenied) {
            return TPermissionType.DENIED;
        }
        if (cameraDenied) {
            return TPermissionType.ONLY_CAMERA_DENIED;
        }
        if (storageDenied) {
            return TPermissionType.ONLY_STORAGE_DENIED;
        }
        // Also returned when nothing was refused or only other permissions were.
        return TPermissionType.GRANTED;
    }

    /**
     * Makes the waiting call once granted; reports a denial to the callback.
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam, TakePhotoResultCallback listener) {
        String tip = null;
        // WAIT and NOT_NEED fall through to default and do nothing.
        switch (type) {
            case DENIED:
                tip = "没有获取到相机和存储权限";
                break;
            case ONLY_CAMERA_DENIED:
                tip = "没有获取到相机权限";
                break;
            case ONLY_STORAGE_DENIED:
                tip = "没有获取到存储权限";
                break;
            case GRANTED:
                if (invokeParam != null) {
                    try {
                        // The call is replayed on the proxy, so it passes through the proxy's
                        // invocation handler again.
                        invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        // listener must be non-null here and in the denial path below.
                        listener.takeFail(null, "执行失败");
                    }
                }
                break;
            default:
                break;
        }
        // All three denial cases report through this single takeFail call.
        if (tip != null) {
            listener.takeFail(null, tip);
        }
    }
}
