/*
 * Declares what a photo picker offers its caller: picking one or several images from documents,
 * the gallery or the camera, each with or without cropping, cropping images it already has,
 * turning on compression, and taking in the host's saved state, activity results and permission
 * outcomes.
 */
package com.obnolio.controller.photochoser.takephoto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obnolio.controller.photochoser.constant.CompressConfig;
import com.obnolio.controller.photochoser.exceptions.PhotoException;
import com.obnolio.controller.photochoser.model.CropOptions;
import com.obnolio.controller.photochoser.model.MultipleCrop;
import com.obnolio.controller.photochoser.permission.PermissionManager;

/**
 * Picks photos from the gallery, documents or camera, optionally cropped and compressed; results
 * come back through a TakePhotoResultCallback.
 */
public interface ITakePhoto {
    void onPickMultiple(TakePhotoConfig photoConfig);

    void onPickFromDocuments();

    void onPickFromGallery();

    void onPickFromCapture(Uri outPutUri);

    void onPickMultipleWithCrop(int maxSize, CropOptions options);

    void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options);

    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /**
     * Crops one image into outPutUri; the overload below takes a MultipleCrop instead, and both
     * can throw PhotoException.
     */
    void onCrop(Uri imageUri, Uri outPutUri, CropOptions options) throws PhotoException;

    void onCrop(MultipleCrop multipleCrop, CropOptions options) throws PhotoException;

    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle state);

    void onSaveInstanceState(Bundle outState);

    /**
     * Takes the same three values Android hands to the host's own onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void permissionNotify(PermissionManager.TPermissionType type);
}
