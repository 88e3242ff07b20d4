/*
 * Pop-up menu that lets the user take a photo with the camera or pick one from the gallery and
 * hands the image's local path back to the caller. Each of the first two items hides the menu and
 * starts another activity under its own request code: 1003 for the camera, 1001 for the picker and
 * 1002 for the GET_CONTENT fallback. onActivityResult turns each result into a file path and
 * returns it with result code 1004 in the "localPath" extra, while a cancelled or unmatched result
 * returns 1001. The camera's output URI is kept in a field between starting the capture and
 * handling its result.
 */
package com.obnolio.ubaby.activity.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obnolio.common.util.UriPathHelper;
import com.obnolio.controller.popmenu.PopMenuBase;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.io.File;

public class SelectedImgPopMenu extends PopMenuBase {
    // 拍照输出的Uri
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 拍照
        addItem(new PopItem(MiscUtils.getStringResource(R.string.other_1072), PopItemStyle.NORAML, new ItemClickListener() {

            @Override
            public void onClick() {
                hideMenu();
                // 先判断是否有相机，没有则提示并关闭
                if (hasCamera(SelectedImgPopMenu.this)) {
                    // 调用系统相机
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 1312 selects the .jpg name in createTempFile; a null URI means the folder
                    // could not be made, and the menu simply closes.
                    photoUri = createImageUri(1312);
                    if (photoUri != null) {
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // EXTRA_OUTPUT makes the camera write the image to photoUri, which is why
                        // the 1003 branch reads the path from that field and not from the result
                        // intent.
                        startActivityForResult(captureIntent, 1003);
                    } else {
                        finish();
                    }

                } else {
                    // Without a camera the user gets a message and the menu closes.
                    MiscUtils.logResource(R.string.other_1074);
                    finish();
                }

            }
        }));

        // 本地照片
        addItem(new PopItem(MiscUtils.getStringResource(R.string.other_1073), PopItemStyle.NORAML, new ItemClickListener() {

            @Override
            public void onClick() {

                hideMenu();
                // 调用系统相册选择
                try {
                    // ACTION_PICK on the image collection is tried first; if no app handles it,
                    // startActivityForResult throws ActivityNotFoundException and GET_CONTENT is
                    // used under the separate code 1002.
                    Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(innerIntent, 1001);
                } catch (ActivityNotFoundException e) {
                    Intent photoIntent = new Intent();
                    photoIntent.setType("image/*");
                    photoIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(photoIntent, 1002);
                }
            }
        }));

        // 取消
        addItem(new PopItem(MiscUtils.getStringResource(R.string.btn_cancle), PopItemStyle.RED, new ItemClickListener() {

            @Override
            public void onClick() {
                // Cancel only dismisses the menu and sets no result.
                dismissMenu();
            }
        }));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from any request returns 1001 before request codes are looked at.
        if (resultCode == Activity.RESULT_CANCELED) {
            setResult(1001);
            finish();
            return;
        }
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            // 获取本地图片结果处理,返回图片路径
            Uri selectedImg = data.getData();
            if (selectedImg != null) {
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImg, filePathColumn, null, null, null);
                if (cursor != null) {
                    // The path comes from the DATA column of the first row; on KitKat and later an
                    // empty value falls back to UriPathHelper, and a null cursor finishes without
                    // setting any result.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    if (BuildUtils.hasKitKat() && TextUtils.isEmpty(picturePath)) {
                        picturePath = UriPathHelper.getPath(getApplicationContext(), selectedImg);
                    }
                    Intent picIntent = new Intent();
                    picIntent.putExtra("localPath", picturePath);
                    setResult(1004, picIntent);
                    cursor.close();
                }
            }
            finish();
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImg = data.getData();
            if (selectedImg != null) {
                String[] filePathColumn = selectedImg.toString().split("///");
                String localPath = filePathColumn.length == 2 ? "/" + filePathColumn[1] : UriPathHelper.getPath(getApplicationContext(), selectedImg);
                // An empty path sets no result, so the caller gets the default cancelled result.
                if (!TextUtils.isEmpty(localPath)) {
                    Intent picIntent = new Intent();
                    picIntent.putExtra("localPath", localPath);
                    setResult(1004, picIntent);
                }
            }
            finish();
        } else if (requestCode == 1003) {
            // For the camera only RESULT_OK sets a path; any other code just closes.
            if (resultCode == Activity.RESULT_OK) {
                Intent picIntent = new Intent();
                picIntent.putExtra("localPath", FileUriUtils.getPathFromUri(this, photoUri));
                setResult(1004, picIntent);
            }
            finish();
        } else {
            // Any other case, such as RESULT_OK with no data, returns 1001.
            setResult(1001);
            finish();
        }

    }


    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    private static Uri createImageUri(int mediaType) {
        File file = createTempFile(mediaType);
        if (file == null) {
            return null;
        } else {
            if(Build.VERSION.SDK_INT > 23){
                return FileUriUtils.getUriForFile(ApplicationManager.getContext(), file);
            }else{
                return Uri.fromFile(file);
            }
        }

    }

    public static File createTempFile(int mediaType) {
        File file = null;
        // Files go to a camera_temp folder in the public Pictures directory, made if missing; if
        // it can be neither found nor made, null is returned.
        File name = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera_temp");
        if (name.exists() || name.mkdirs()) {
            String timeStamp = MiscUtils.formatDateWith(System.currentTimeMillis(), "");
            // Only 1312 and 2 produce a file; any other media type returns null.
            if (mediaType == 1312) {
                file = new File(name.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            } else if (mediaType == 2) {
                file = new File(name.getPath() + File.separator + "" + timeStamp + "");
            }
        }
        return file;
    }
}
