/*
 * Converts between image files and content Uris for photo picking and camera capture. Files are
 * exposed through this app's FileProvider authority. Uris are turned back into paths through a
 * MediaStore DATA query, this app's shared-path layout, or the raw Uri path. getFilePath and
 * getPathOrCopy are the checked entry points: they resolve a file with getFileFromUri, check the
 * extension through ImageFileUtils, and report failures as CameraException with a
 * PhotoExceptionType. getPathOrCopy first copies document Uris into a private Pictures file.
 */
package com.obnolio.controller.utils.glide;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.obnolio.controller.photochoser.constant.PhotoExceptionType;
import com.obnolio.controller.photochoser.common.ProviderUtils;
import com.obnolio.controller.photochoser.exception.CameraException;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUriUtils {
    /**
     * 获取文件对应的Uri对象
     * @param context 上下文对象
     * @param targetFile 获取Uri的文件
     */
    public static Uri getUriForFile(Context context,File targetFile){
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority, so callers must pass files under those shared roots.
        return FileProvider.getUriForFile(context,ProviderUtils.getAuthority(context),targetFile);
    }

    /**
     * 获取图片保存的Uri
     * @param context 上下文对象
     * @throws CameraException 如果创建文件失败
     */
    public static Uri createImageUri(Context context) throws CameraException {
        // The name has one-second resolution, so two captures started in the same second map to
        // the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The result is the external storage root plus "/images/<stamp>.jpg", so the parent is the
        // shared images directory.
        File file = new File(ImageFileUtils.getExternalStoragePath(), "/images/" + timeStamp + ".jpg");
        if (!file.getParentFile().exists()) {
            // The exists check comes first because mkdirs returns false for a directory that is
            // already there. A false result here means the directory could not be created.
            if (!file.getParentFile().mkdirs()) {
                throw new CameraException(PhotoExceptionType.TYPE_NOT_URI_FILE);
            }
        }
        return getUriForFile(context,file);
    }

    /**
     * 将Uri解析为文件路径,本应用authority的uri按共享路径还原,其他uri直接取path
     * @param uri 待解析Uri对象
     * @param context 上下文环境
     * @return 如果Uri为null返回null
     */
    public static String getPathFromUri(Context context,Uri uri){
        String path;
        if (uri == null) { //引用为空,返回null
            return null;
        }
        //和file共享有关的
        if(TextUtils.equals(uri.getAuthority(),ProviderUtils.getAuthority(context))){
            StringBuilder stringBuilder = new StringBuilder();
            //解析效果类似content://包名/external_storage_root/com/package/
            String uriPath = uri.getPath();
            // Example: "/external_storage_root/DCIM/a.jpg" becomes "/DCIM/a.jpg", and the external
            // storage root is then prefixed to give "<root>/DCIM/a.jpg".
            if (uriPath.contains("external_storage_root")) {
                //判断uriPath的类别为共享SD卡路径
                uriPath = uriPath.replace("external_storage_root/", "");
                stringBuilder.append(Environment.getExternalStorageDirectory()
                        .getAbsolutePath());
            } else if (uriPath.contains("external_cache")) {
                //判断uriPath的类别为共享私有缓存路径
                uriPath = uriPath.replace("external_cache/", "");
                stringBuilder.append(context.getExternalCacheDir().getAbsolutePath());
            }
            // When neither marker is found the builder is still empty, so the bare Uri path is
            // returned on its own.
            path = stringBuilder.append(new File(uriPath).getAbsolutePath()).toString();
        } else {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * 获取Uri对应的文件路径
     * @param uri 待解析Uri对象
     * @param activity 上下文对象
     * @throws CameraException uri为null、解析失败或不是图片时抛出异常
     */
    public static String getFilePath(Uri uri,Activity activity) throws CameraException {
        if(uri==null){
            throw new CameraException(PhotoExceptionType.TYPE_URI_NULL);
        }
        // The null check above is needed because getFileFromUri reads the scheme without checking
        // for null.
        File file = getFileFromUri(uri,activity);
        String path = file == null ? null : file.getPath();
        if (TextUtils.isEmpty(path)) {
            throw new CameraException(PhotoExceptionType.TYPE_URI_PARSE_FAIL);
        }
        // The image check works on the Uri's MIME type or name, not on the resolved path. A
        // readable non-image path still fails with TYPE_NOT_IMAGE.
        if (!ImageFileUtils.isImageFile(activity, ImageFileUtils.getExtensionFromUri(activity, uri))) {
            throw new CameraException(PhotoExceptionType.TYPE_NOT_IMAGE);
        }
        return path;
    }

    /**
     * 从一个Uri中获取文件,支持content和file两种scheme
     * @param uri 要读取的Uri
     *
     * @return 返回Uri所指向的文件,解析不到路径时返回null
     */
    public static File getFileFromUri(Uri uri, Activity activity) {
        String path = null;
        String scheme = uri.getScheme();
        // Content Uris are resolved by asking the provider for the MediaStore DATA column, which
        // holds a file path.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] columns = {MediaStore.Images.Media.DATA};
            //查询MediaStore.Images.ImageColumns.DATA字段
            Cursor cursor = activity.getContentResolver().query(uri, columns, null,
                    null, null);
            //游标从-1开始，使用前必须moveToNext/moveToFirst
            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(columns[0]);
            // A provider that exposes DATA but returns no row yields null. Without that column,
            // only this app's own Uris are decoded, and foreign providers yield null.
            if (columnIndex >= 0) {
                path = hasRow ? cursor.getString(columnIndex) : null;
            } else if (TextUtils.equals(uri.getAuthority(),
                    ProviderUtils.getAuthority(activity))) {
                //权限是我们应用的权限
                path = getPathFromUri(activity,uri);
            }
            cursor.close();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            //scheme为file的情况
            path = uri.getPath();
        }
        // An empty path is treated like null, so callers only need a null check.
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    /**
     * 获取有效的图片文件路径,document类型的content uri会把图片复制到应用的Pictures目录,返回复制后的文件路径<br>
     * @param uri 待解析图片地址
     * @param activity 应用可用的上下文对象
     * @return 返回有效的图片文件路径,uri为null时返回null
     * @throws CameraException 图片不能打开或解析失败时抛出此异常.
     */
    public static String getPathOrCopy(Uri uri, Activity activity) throws CameraException {
        String path = null;
        if (uri == null) {
            return null;
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())&&
                uri.getPath().contains("document")) {
            // This throws TYPE_NOT_IMAGE before any copy when the Uri's extension is not an image
            // type.
            File file=ImageFileUtils.createImageFile(activity,uri);
            try {
                ImageFileWriter.writeStream(activity.getContentResolver()
                        .openInputStream(uri),file);
                return file.getPath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // This is reached only when the input stream cannot be opened, and it is then reported
            // as TYPE_NO_FIND.
            throw new CameraException(PhotoExceptionType.TYPE_NO_FIND);
        } else {
            // Other Uris are not copied; all of getFilePath's checks and exceptions apply to them.
            path = getFilePath(uri,activity);//可能抛异常
        }
        return path;
    }
}
