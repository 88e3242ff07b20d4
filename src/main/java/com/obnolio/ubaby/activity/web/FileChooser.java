/*
 * Opens the system content picker for a MIME type on behalf of an activity and turns the returned
 * content or file URIs into absolute File objects. openChooserOptions checks that some activity
 * answers ACTION_GET_CONTENT, marks the picker open and starts it with request code 9973. The host
 * must pass its onActivityResult arguments to handleActivityResult, which clears the open flag and
 * stores the converted files for getSelectedFiles. The static helpers resolve document URIs from
 * the external-storage, downloads and media providers, as well as plain content and file URIs,
 * through a content-resolver query or the URI's own path.
 */
package com.obnolio.ubaby.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能： 传入mimeType 与title 可以打开系统的选择文件的控件以选择各种类型的文件 并把所有类型的文介统一转成File 对象
 */
@SuppressLint("NewApi")
public class FileChooser {
    /**
     * Set when a picker is started and cleared only by handleActivityResult for request 9973;
     * while it is true, openChooserOptions returns false.
     */
    private boolean chooserOpen = false; // 标识是否系统的选择控件已经打开
    private final Activity activity;
    /**
     * Result of the last successful handleActivityResult; null before any, and possibly empty when
     * none of the returned URIs resolve.
     */
    private File[] selectedFiles;
    private boolean checkReadable;

    public FileChooser(Activity activity) {
        this.activity = activity;
    }

    /**
     * The overloads chain down to openChooserOptions with defaults of no title, single selection
     * and no readability check.
     */
    public boolean openChooser(String mimeType) {
        return openChooserWithTitle(mimeType, null);
    }

    public boolean openChooserWithTitle(String mimeType, String title) {
        return openChooserMultiple(mimeType, title, false);
    }

    public boolean openChooserMultiple(String mimeType, String title, boolean multiple) {
        return openChooserOptions(mimeType, title, multiple, false);
    }

    public boolean openChooserOptions(String mimeType, String title, boolean multiple, boolean checkReadable) {
        if (mimeType == null) return false;
        if (chooserOpen) return false;

        chooserOpen = true;
        final PackageManager pm = activity.getPackageManager();
        // 判断能否通过intent打开选择控件
        Intent test = new Intent(Intent.ACTION_GET_CONTENT);
        test.setType(mimeType);
        final List<ResolveInfo> list =
                pm.queryIntentActivities(test, PackageManager.MATCH_DEFAULT_ONLY);
        // With no activity able to handle the content intent, no picker is started and false is
        // returned.
        if (list.size() <= 0) return false;

        // Kept in a field because the conversion runs later, in handleActivityResult, after the
        // picker returns.
        this.checkReadable = checkReadable;

        // 用intent打开选择控件
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        // EXTRA_ALLOW_MULTIPLE lets the picker return several items through ClipData;
        // EXTRA_LOCAL_ONLY asks for data already on the device.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        Intent chooser = Intent.createChooser(intent, title);
        // The request code must match the check in handleActivityResult.
        activity.startActivityForResult(chooser, 9973);

        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes return false without touching state; any result for
        // 9973, even a cancelled one, reopens the chooser for later calls.
        if (requestCode != 9973) return false;
        chooserOpen = false;
        if (resultCode != Activity.RESULT_OK) return false;

        // A single URI in getData is checked first, so when it is present any ClipData is ignored.
        final Uri uri = intent.getData();
        if (uri != null) {
            final File[] files = toFiles(activity, new Uri[]{uri}, checkReadable);
            selectedFiles = files;
            return true;
        }
        // ClipData needs API 16; each item's URI is converted, and true is returned even if none
        // of them resolve.
        if (Build.VERSION.SDK_INT >= 16) {
            ClipData clip = intent.getClipData();
            if (clip != null) {
                final int count = clip.getItemCount();
                if (count > 0) {
                    final Uri[] uris = new Uri[count];
                    for (int i = 0; i < count; ++i) uris[i] = clip.getItemAt(i).getUri();
                    final File[] files = toFiles(activity, uris, checkReadable);
                    selectedFiles = files;
                    return true;
                }
            }
        }
        return false;
    }

    public File[] getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * URIs that do not resolve are dropped and order is kept, so three URIs with one unknown media
     * type give a two-element array.
     */
    public static File[] toFiles(Context activity, Uri[] uris, boolean checkReadable) {
        ArrayList<File> paths = new ArrayList<File>();
        File path;
        for (Uri uri : uris) {
            path = toFile(activity, uri, checkReadable);
            if (path != null) paths.add(path);
        }
        final File[] pathArray = new File[paths.size()];
        paths.toArray(pathArray);
        return pathArray;
    }


    public static File toFile(Context context, Uri uri, boolean checkReadable) {
        if (uri == null) return null;

        File pathFile = null;
        // Document URIs from API 19 are matched by provider authority; a document URI from any
        // other authority gives null.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            final String authority = uri.getAuthority();
            // test for various document types
            if ("com.android.externalstorage.documents".equals(authority)) { // ExternalStorage
                // The document id has the form type:path, and only the "primary" volume is mapped;
                // other volumes give null.
                final String[] pair = DocumentsContract.getDocumentId(uri).split(":");
                final String type = pair[0];
                if ("primary".equals(type)) {
                    final String path = Environment.getExternalStorageDirectory() + "" + pair[1];
                    pathFile = fromPath(path, checkReadable);
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) { // DownloadsProvider
                // The id is parsed as a number for the public downloads URI, so a non-numeric id
                // throws NumberFormatException, which this method does not catch.
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                final String path = queryDataColumn(context, contentUri);
                pathFile = fromPath(path, checkReadable);
            } else if ("com.android.providers.media.documents".equals(authority)) { // MediaProvider
                // The prefix before the colon picks the image, video or audio collection and the
                // part after it is the row id; any other prefix returns null at once.
                final String[] pair = DocumentsContract.getDocumentId(uri).split(":");
                Uri contentUri = null;
                final String type = pair[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // unkown, skip
                    return pathFile;
                }
                final Uri pathUri = ContentUris.withAppendedId(contentUri, Long.parseLong(pair[1]));
                final String path = queryDataColumn(context, pathUri);
                pathFile = fromPath(path, checkReadable);
            }
        } else { // file or content
            // For non-document URIs a content scheme is queried and a file scheme gives its path
            // directly; any other scheme leaves path null, so the result is null.
            String path = null;
            final String scheme = uri.getScheme();
            if ("content".equals(scheme)) {
                path = queryDataColumn(context, uri);
            } else if ("file".equals(scheme)) {
                path = uri.getPath();
            }
            pathFile = fromPath(path, checkReadable);
        }
        return pathFile;
    }

    /**
     * Returns null for a null path, for an unreadable file when checkReadable is set (after trying
     * setReadable), or when building the File throws.
     */
    public static File fromPath(String path, boolean checkReadable) {
        File pathFile = null;
        if (path == null) return pathFile;
        try {
            final File file = new File(path);
            if (checkReadable) {
                file.setReadable(true);
                if (!file.canRead()) return pathFile;
            }
            pathFile = file.getAbsoluteFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathFile;
    }


    /**
     * Returns the data column of the first row, or null when the cursor is null or empty or the
     * query throws; the cursor is closed in every case.
     */
    public static String queryDataColumn(Context c, Uri uri) {
        final String[] dataColumn = {""};
        Cursor cursor = null;
        try {
            cursor = c.getContentResolver().query(uri, dataColumn, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) return null;
            // try to return file path
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }
        return null;
    }

}
