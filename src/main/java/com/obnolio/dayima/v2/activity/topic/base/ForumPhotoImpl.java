/*
 * Implements ITakePhoto without opening a camera or gallery: each of three pick methods reports
 * straight to the callback, and the document pick reuses the capture path. Before reporting, each
 * checks the last type passed to permissionNotify and reports failure instead while it is WAIT.
 * The remaining methods, including the crop, compress and lifecycle hooks, have empty bodies.
 */
package com.obnolio.dayima.v2.activity.topic.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obnolio.controller.photochoser.constant.CompressConfig;
import com.obnolio.controller.photochoser.exception.CameraException;
import com.obnolio.controller.photochoser.model.CropOptions;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.MultipleCrop;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.TakePhotoConfig;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;

public class ForumPhotoImpl implements ITakePhoto {
    private TakePhotoResultCallback callback;
    /**
     * Null until permissionNotify is called, and null is not WAIT, so picks made before any
     * notification succeed.
     */
    private PermissionManager.TPermissionType permissionType;

    public ForumPhotoImpl(Activity mActivity, TakePhotoResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPickMultiple(TakePhotoConfig config) {

        //相册选取 多选

    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions crop) {

    }

    @Override
    public void onPickFromDocuments() {
        // Reuses the capture path, so a document pick reports a null success or a failure in the
        // same way.
        onPickFromCapture(null);
    }

    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions crop) {

    }

    @Override
    public void onPickFromGallery() {
        // While permission is pending, the pick fails at once with null arguments and no result is
        // produced.
        if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
            if (callback != null)
                callback.takeFail(null, null);
            return;
        }
        // Success here wraps a single ImageInfo in the result.
        if (callback != null) callback.takeSuccess(ImgSelectorResult.of(new ImageInfo("")));
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions crop) {

    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
            if (callback != null)
                callback.takeFail(null, null);
            return;
        }
        // Unlike the gallery pick, a capture succeeds with a null result, so callers must accept
        // null.
        if (callback != null) callback.takeSuccess(null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions crop) {


        if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
            if (callback != null) callback.takeFail(null, null);
            return;
        }
        // The success result carries an ImageInfo built from the fixed string "record_video".
        if (callback != null) callback.takeSuccess(ImgSelectorResult.of(new ImageInfo("record_video")));
    }

    @Override
    public void onCrop(Uri rawUri, Uri outPutUri, CropOptions crop) throws CameraException {

    }


    @Override
    public void onCrop(MultipleCrop multipleCrop, CropOptions crop) throws CameraException {

    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showProgressBar) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void permissionNotify(PermissionManager.TPermissionType type) {
        // Only changes how later pick calls behave; it triggers nothing itself.
        permissionType = type;
    }
}
