/*
 * Helpers to pick storage directories, create destination files for copied images, and decide by
 * extension whether a Uri points at an image. getExtensionFromUri tries a MIME type lookup, the
 * URL form of the path and, last, the file name resolved by FileUriUtils.getFileFromUri.
 * isImageFile and createImageFile both consume its result.
 */
package com.obnolio.controller.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.obnolio.controller.photochoser.constant.PhotoExceptionType;
import com.obnolio.controller.photochoser.exception.CameraException;
import com.obnolio.libcore.cache.DrawableCache;
import com.obnolio.libcore.context.ApplicationManager;

import java.io.File;
import java.util.UUID;

public class ImageFileUtils {

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static File getStorageFile(Context context, String fileName) {
        // The app's internal cache is used only when external storage is both unmounted and
        // removable. Otherwise DrawableCache.CACHE_DIR is used, even if storage is unmounted but
        // not removable.
        String cachePath = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable() ? context.getCacheDir().getPath() : DrawableCache.CACHE_DIR;
        // The name is appended to the directory string as it stands, with no separator added here.
        return new File(cachePath + fileName);
    }

    public static File getImageCacheDir(Context context) {
        File f = getStorageFile(context, "u_imgs_cache");
        if (f == null) {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                f = new File(cacheDir, "u_imgs_cache");
                // Create the storage directory if it does not exist
                if (!f.mkdirs() && (!f.exists() || !f.isDirectory())) {
                    f = null;
                }
            }
        }
        return f;
    }

    public static File createImageFile(Activity activity, Uri uri) throws CameraException {
        File dir;
        String extension = getExtensionFromUri(activity, uri);
        // The extension is checked before any filesystem work, so non-images never get a directory
        // or file.
        if (!isImageFile(activity, extension)) {
            throw new CameraException(PhotoExceptionType.TYPE_NOT_IMAGE);
        }
        //保存在私有目录的Pictures目录
        dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        //如果没有Pictures目录,就创建一个
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID keeps repeated copies of the same Uri from overwriting each other.
        String filename = java.util.UUID.randomUUID().toString() + "." + extension;
        return new File(dir, filename);
    }

    public static boolean isImageFile(Context context, String extension) {
        // This is a substring test on the lowercased value, so "jpg", ".JPG" and ".png" all pass,
        // while null or "" fail.
        return !TextUtils.isEmpty(extension) && ".jpg|.gif|.png|.bmp|.jpeg|.webp|".contains(extension.toLowerCase());
    }

    public static String getExtensionFromUri(Activity activity, Uri uri) {
        String extension = null;
        if ("content".equals(uri.getScheme())) {
            // For content Uris the provider's MIME type comes first, for example "image/jpeg" maps
            // to "jpg" with no dot.
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                    activity.getContentResolver().getType(uri));
            //有时返回为null
            if (TextUtils.isEmpty(extension)) {
                // Above API level M the path is wrapped in a FileProvider Uri, otherwise in a file
                // Uri. Only its string form is used, to pull out the extension.
                extension = MimeTypeMap.getFileExtensionFromUrl((Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
                        FileUriUtils.getUriForFile(ApplicationManager.getContext(), new File(uri.getPath())) :
                        Uri.fromFile(new File(uri.getPath()))).toString());
            }
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl((Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
                    FileUriUtils.getUriForFile(ApplicationManager.getContext(), new File(uri.getPath())) :
                    Uri.fromFile(new File(uri.getPath())))
                    .toString());
            //返回为空时按MIME类型取
            if (TextUtils.isEmpty(extension)) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                        activity.getContentResolver().getType(uri));
            }
        }
        //extension这个为""
        if (TextUtils.isEmpty(extension)) {
            // As a last resort the name of the resolved file is used, and here the result keeps
            // its dot.
            File file = FileUriUtils.getFileFromUri(uri, activity);
            String name = file == null ? null : file.getName();
            if (name != null && name.lastIndexOf(".") >= 0) {
                extension = extractExtension(name);
            }
        }
        return extension;
    }

    /**
     * 获取字符串的拓展名
     *
     * @param str
     * @return 从最后一个"."开始的部分(含".")
     */
    public static String extractExtension(String str) {
        // Example: "a.b.png" gives ".png". A name with no dot makes lastIndexOf return -1 and
        // substring throw, which is why the caller checks for a dot first.
        return str.substring(str.lastIndexOf("."), str.length());
    }
}
