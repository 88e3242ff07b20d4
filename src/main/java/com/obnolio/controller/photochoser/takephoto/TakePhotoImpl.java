/*
 * Drives photo picking, camera capture and cropping for an activity or fragment: each entry method
 * launches another activity with a fixed request code, and onActivityResult dispatches on that
 * code to turn the returned data or the stored outPutUri into an ImgSelectorResult. Fields set
 * before a launch, chiefly outPutUri, cropOptions, cropSinglePick and multipleCrop, are read when
 * the result comes back, so the host must forward onActivityResult here and call
 * onCreate/onSaveInstanceState to keep them across activity recreation. Successes and failures
 * pass through takeResult and handleTakeCallBack to the TakePhotoResultCallback, which then clears
 * per-request parameters, while cancellations call takeCancel directly. A WAIT permission state
 * reported through permissionNotify makes several entry points return without launching anything.
 */
package com.obnolio.controller.photochoser.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.obnolio.controller.photochoser.constant.CompressConfig;
import com.obnolio.controller.photochoser.constant.PhotoExceptionType;
import com.obnolio.controller.photochoser.exceptions.PhotoException;
import com.obnolio.controller.photochoser.model.CropConfig;
import com.obnolio.controller.photochoser.model.CropOptions;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.MultipleCrop;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.photopicker.SelectedPhotoIntent;
import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.controller.utils.glide.ImageFileWriter;
import com.obnolio.libcore.context.ApplicationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TakePhotoImpl implements ITakePhoto {

    private int targetSdkVersion = 22;

    //待处理图片uri
    private Uri tempUri;

    //输出图片uri
    private Uri  outPutUri;

    //多图裁剪参数
    private MultipleCrop  multipleCrop;

    /**
     * Crop settings kept until the picked image returns, then passed to cropWithOwnApp; null means
     * no crop is started.
     */
    private CropOptions  cropOptions;

    //单图选择后是否裁剪
    private boolean cropSinglePick = false;

    //压缩参数
    private CompressConfig compressConfig;

    //绑定Activity对象
    private MContextWrap contextWrap;

    //接口回调对象
    private TakePhotoResultCallback resultCallback;

    //是否启动其它app进行图片操作
    private boolean  withOtherApp = false;

    /**
     * Last state passed to permissionNotify; WAIT makes onPickMultiple, onPickFromCapture and
     * onCrop return early.
     */
    private PermissionManager.TPermissionType permissionType;

    /**
     * All outcomes go to listener; the activity is wrapped so launches and path lookups go through
     * MContextWrap.
     */
    public TakePhotoImpl(Activity activity, TakePhotoResultCallback listener){
        this.contextWrap = MContextWrap.of(activity);
        this.resultCallback = listener;
    }

    @Override
    public void onPickMultiple(TakePhotoConfig photoConfig) {
        if(PermissionManager.TPermissionType.WAIT.equals(permissionType)){
            return;
        }
        cropSinglePick=false;
        if(photoConfig==null){
            // A null config falls back to the default configuration.
            photoConfig=TakePhotoConfig.getDefaultConfig();
        }
            SelectedPhotoIntent intent = new SelectedPhotoIntent(this.contextWrap.getActivity());
            intent.setSelectCountMode(photoConfig.getSelectmodel());
            intent.setShowCamera(photoConfig.isShowcarema());
            intent.setMaxSelectCount(photoConfig.getLimit());

            ArrayList<ImageInfo>  imginfos=photoConfig.getDefaultSelectedList();
            // Previously selected images are passed as paths so the picker opens with them
            // checked; a null or empty list passes nothing.
            if(imginfos!=null&&imginfos.size()>0){
                ArrayList<String> imagePaths=new ArrayList<String>();
                for(ImageInfo info:imginfos){
                 imagePaths.add(info.imagePath);
                }
                intent.setDefaultResult(imagePaths);
            }
            startActivityForResult(contextWrap,new TIntentWap(intent,1008));
       }

    @Override
    public void onPickFromDocuments() {
        // Index 0 starts at the ACTION_GET_CONTENT entry in selectPicture's list, with ACTION_PICK
        // as the fallback.
        selectPicture(0,false);
    }

    @Override
    public void onPickFromGallery() {
        // Index 1 starts at ACTION_PICK; if nothing handles it there is no later entry, so
        // sendIntentBySafely throws.
        selectPicture(1,false);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        if(PermissionManager.TPermissionType.WAIT.equals(permissionType)){
            return;
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            this.outPutUri=outPutUri;
        }else{
            this.outPutUri=outPutUri;
        }
        try {
            captureBySafely(this.contextWrap,new TIntentWap(getCaptureIntent(this.outPutUri),1003));
        } catch (PhotoException e) {
            takeResult(ImgSelectorResult.of(new ImageInfo("")),e.getDetailMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onPickMultipleWithCrop(int maxSize, CropOptions options) {
        onPickMultiple(TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig()).setLimit(maxSize).build());
        // Stored after the launch call, which still precedes the asynchronous result that reads
        // it.
        cropOptions=options;
    }

    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            this.outPutUri=outPutUri;
        }else{
            this.outPutUri=outPutUri;
        }
        try {
            captureBySafely(this.contextWrap,new TIntentWap(getCaptureIntent(this.outPutUri),1003));
        } catch (PhotoException e) {
            takeResult(ImgSelectorResult.of(new ImageInfo("")),e.getDetailMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.cropOptions = options;
        this.outPutUri=outPutUri;
        selectPicture(1,true);
        // Must follow selectPicture: on the in-app path that call goes through onPickMultiple,
        // which resets the flag to false, and the flag is read only when the 1008 result arrives.
        cropSinglePick=true;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {

    }

    @Override
    public void onCrop(Uri imageUri, Uri outPutUri, CropOptions options) throws PhotoException { if(PermissionManager.TPermissionType.WAIT.equals(permissionType)){
        return;
    }
        this.outPutUri=outPutUri;
        this.cropOptions=options;
        cropWithOwnApp(contextWrap,imageUri,outPutUri,options);

    }

    @Override
    public void onCrop(MultipleCrop multipleCrop, CropOptions options) throws PhotoException {


    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {

    }

    @Override
    public void onCreate(Bundle state) {
        // Restores the fields saved by onSaveInstanceState so a result arriving after recreation
        // still finds its outPutUri and crop settings; a null state keeps current values.
        if(state!=null){
            cropOptions=(CropOptions)state.getSerializable("cropOptions");
            outPutUri=state.getParcelable("outPutUri");
            tempUri=state.getParcelable("tempUri");
            compressConfig=(CompressConfig)state.getSerializable("compressConfig");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these four fields are kept, under keys that must match the ones onCreate reads.
        outState.putSerializable("cropOptions",cropOptions);
        outState.putParcelable("outPutUri",outPutUri);
        outState.putParcelable("tempUri",tempUri);
        outState.putSerializable("compressConfig",compressConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request codes used by the launch methods; any other code is ignored.
        switch (requestCode){
            case 1001 : //裁剪返回
            case CropConfig.REQUEST_CROP:
            if(resultCode == Activity.RESULT_OK){
                    // Each finished crop of a multi-image crop advances to the next image instead
                    // of reporting.
                    if(multipleCrop!=null){//多图裁剪处理
                       cropContinue(true);
                    }else{
                        try {
                            // On PhotoException the raw URI path is reported as a failure; other
                            // exceptions are only printed.
                            String picPath= FileUriUtils.getFilePath(outPutUri,contextWrap.getActivity());
                            ImageInfo image=new ImageInfo(picPath);
                            image.setCropped(true);
                            takeResult(ImgSelectorResult.of(image));
                        } catch (PhotoException e) {
                            takeResult(ImgSelectorResult.of(new ImageInfo(outPutUri.getPath())),e.getDetailMessage());
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if(resultCode== Activity.RESULT_CANCELED){
                    // A canceled crop can still carry a Bitmap under the "data" extra; it is
                    // written to outPutUri and treated as a finished crop.
                    if(multipleCrop!=null){//多图裁剪处理
                        if(data!=null){
                            Bitmap bitmap = (Bitmap)data.getParcelableExtra("data");//获取传递过来的bitmap
                            ImageFileWriter.saveBitmap(bitmap,outPutUri);
                            cropContinue(true);
                        }else{
                            cropContinue(false);
                        }

                    }else {
                        if (data != null) {
                            Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");//获取传递过来的bitmap
                            ImageFileWriter.saveBitmap(bitmap, outPutUri);
                            ImageInfo image = new ImageInfo(outPutUri.getPath());
                            image.setCropped(true);
                            takeResult(ImgSelectorResult.of(image));
                        } else {
                            resultCallback.takeCancel();
                        }
                    }
                }else {//图片裁剪失败一定要回调取消
                    if(multipleCrop!=null){//多图裁剪处理
                        cropContinue(false);
                    }else {
                        resultCallback.takeCancel();
                    }
                }
            break;
            case 1003:  //相机获取同步
                Log.e("tag_photo","outPutUri = "+outPutUri+" resultCode = "+resultCode);
                // The image is read from outPutUri, where the capture intent asked the camera to
                // save it, so data is not consulted.
                if(resultCode==Activity.RESULT_OK){
                    try {

                        Log.e("tag_photo","outPutUri = "+outPutUri);

                        // BitmapUtils.rotateFile runs on the file before its path is resolved and
                        // reported.
                        BitmapUtils.rotateFile(contextWrap.getActivity(),outPutUri);
                        String picPath=FileUriUtils.getFilePath(outPutUri,contextWrap.getActivity());
                        takeResult(ImgSelectorResult.of(new ImageInfo(picPath)));
                        //添加到系统媒体库
                        galleryAddPic(contextWrap,picPath);
                    }catch (PhotoException e) {

                        takeResult(ImgSelectorResult.of(new ImageInfo(outPutUri.getPath())),e.getDetailMessage());
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    Log.e("tag_photo","resultCallback = "+resultCallback+" resultCode = "+Activity.RESULT_OK);
                    resultCallback.takeCancel();
                 }
                break;
            case 1004://获取文档选择同步
                if(resultCode==Activity.RESULT_OK){
                    try {
                        // The chosen document's URI comes from data.getData() and is turned into a
                        // path before reporting.
                        takeResult(ImgSelectorResult.of(new ImageInfo(FileUriUtils.getPathOrCopy(data.getData(),contextWrap.getActivity()))));
                    } catch (PhotoException e) {
                        takeResult(ImgSelectorResult.of(new ImageInfo(outPutUri.getPath())),e.getDetailMessage());
                        e.printStackTrace();
                    }
                }else{
                    resultCallback.takeCancel();
                }
                break;
            case 1006://获取系统选择同步
                if(resultCode==Activity.RESULT_OK){
                    try {
                        // Uses getFilePath, and on failure reports the returned URI's own path
                        // rather than outPutUri's.
                        takeResult(ImgSelectorResult.of(new ImageInfo(FileUriUtils.getFilePath(data.getData(),contextWrap.getActivity()))));
                    } catch (PhotoException e) {
                        takeResult(ImgSelectorResult.of(new ImageInfo(data.getData().getPath())),e.getDetailMessage());
                        e.printStackTrace();
                    }
                }else{
                    resultCallback.takeCancel();
                }
                break;
            case 1008://多选返回
                // A missing data intent counts as a cancellation even with RESULT_OK.
                if (resultCode == Activity.RESULT_OK&&data!=null) {
                    ArrayList<String> tmp= data.getStringArrayListExtra("select_result");
                    try {
                        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
                        if(tmp!=null&&tmp.size()>0){
                            int size=tmp.size();
                            for(int index=0;index<size;index++){
                                images.add(new ImageInfo(tmp.get(index)));
                            }
                            // Exactly one path, with cropSinglePick set and cropOptions present,
                            // starts a crop of that file into outPutUri, and break leaves the
                            // switch so nothing is reported until the crop result. For example,
                            // one path after onPickFromGalleryWithCrop is cropped, while two paths
                            // are both reported uncropped.
                            if(cropSinglePick&&size==1&&cropOptions!=null){
                                cropSinglePick=false;
                                cropWithOwnApp(contextWrap,Uri.fromFile(new File(tmp.get(0))),outPutUri,cropOptions);
                                break;
                            }
                            takeResult(ImgSelectorResult.of(images));

                        }else{
                            // A null or empty list is still reported, as a result with no images.
                            takeResult(ImgSelectorResult.of(images));
                        }
                    } catch (Exception e) {
                        // Any exception here, including one from starting the crop, is reported as
                        // a failure with an empty-path image.
                        takeResult(ImgSelectorResult.of(new ImageInfo("")),e.getMessage());
                        e.printStackTrace();
                    }
                }else{
                    resultCallback.takeCancel();
                }
                break;

        }

    }

    @Override
    public void permissionNotify(PermissionManager.TPermissionType type) {
        permissionType=type;
    }

    /**
     * Records the outcome for the current outPutUri in multipleCrop, which returns the finished
     * image's index and whether it was the last. If not, the output and source URIs at index+1
     * become current and their crop starts; with three images, finishing index 0 launches the crop
     * of image 1 into outUris[1]. After the last image the whole list is reported, as a failure
     * naming outPutUri's path when that final crop did not succeed.
     */
    private void cropContinue(boolean isSuccess){
        Map<String,Object> result= multipleCrop.setCropWithUri(outPutUri,isSuccess);
        int index=(int)result.get("index");
        boolean isLast=(boolean)result.get("isLast");
        if(isLast){
            if(isSuccess){
                takeResult(ImgSelectorResult.of(multipleCrop.gettImages()));
            }else{
                takeResult(ImgSelectorResult.of(multipleCrop.gettImages()),outPutUri.getPath()+"取消裁剪");
            }
        }else{
            outPutUri=(Uri)multipleCrop.getOutUris().get(index+1);
            cropWithOwnApp(contextWrap,(Uri)multipleCrop.getUris().get(index+1),outPutUri,cropOptions);
        }

    }


    /**
     * Without withOtherApp, the in-app picker opens with a limit of one and defaultIndex and
     * isCrop are not used. Otherwise two system intents are built in order, GET_CONTENT then PICK,
     * each tagged with a request code that depends on isCrop, and defaultIndex chooses where to
     * start.
     */
    private void selectPicture(int defaultIndex,boolean isCrop){
        if(!withOtherApp){
            onPickMultiple(TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig()).setLimit(1).build());
        }else {
            ArrayList<TIntentWap> intentWapArrayList=new ArrayList<TIntentWap>();
            Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
            intent1.setType("image/*");

            Intent intent2 = new Intent();
            intent2.setAction(Intent.ACTION_PICK);
            intent2.setType("image/*");

            intentWapArrayList.add(new TIntentWap(intent1,isCrop?1005:1004));
            intentWapArrayList.add(new TIntentWap(intent2,isCrop?1007:1006));

            try {
                sendIntentBySafely(this.contextWrap,intentWapArrayList,defaultIndex,isCrop);
            } catch (PhotoException e) {
                // A PhotoException here means no listed intent from defaultIndex on resolved; it
                // is reported as a failure with an empty-path image.
                takeResult(ImgSelectorResult.of(new ImageInfo("")),e.getDetailMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Walks intentWapList from defaultIndex and launches the first intent some activity can
     * handle, recursing with the next index on each miss and throwing once past the end. With two
     * intents and defaultIndex 1, an unresolvable PICK recurses to index 2, where 2+1 > 2 throws;
     * entry 0 is never tried.
     */
    public void sendIntentBySafely(MContextWrap contextWrap,List<TIntentWap> intentWapList,int defaultIndex,boolean isCrop) throws PhotoException {
        if(defaultIndex+1>intentWapList.size()){
            throw new PhotoException(isCrop?PhotoExceptionType.TYPE_NO_MATCH_PICK_INTENT:PhotoExceptionType.TYPE_NO_MATCH_CROP_INTENT);
        }
        TIntentWap intentWap=intentWapList.get(defaultIndex);
        List<ResolveInfo> result =contextWrap.getActivity().getPackageManager().queryIntentActivities(intentWap.getIntent(), 64);
        if(result.isEmpty()){
            sendIntentBySafely(contextWrap,intentWapList,defaultIndex+1,isCrop);
        }else{
            startActivityForResult(contextWrap, intentWap);
        }

    }

    /**
     * Launching from the fragment when present sends the result to the fragment's
     * onActivityResult, which must then forward it here. A null wrapper launches nothing.
     */
    public void startActivityForResult(MContextWrap contextWrap,TIntentWap intentWap){
        if(contextWrap!=null) {
            if (contextWrap.getFragment() != null) {
                contextWrap.getFragment().startActivityForResult(intentWap.getIntent(), intentWap.getRequestCode());
            } else {
                contextWrap.getActivity().startActivityForResult(intentWap.getIntent(), intentWap.getRequestCode());
            }
        }
    }

    /**
     * Checks that some activity resolves the capture intent before launching; otherwise throws
     * TYPE_NO_CAMERA for the caller to report.
     */
    public void captureBySafely(MContextWrap contextWrap,TIntentWap intentWap) throws PhotoException {

        List<ResolveInfo> result =contextWrap.getActivity().getPackageManager().queryIntentActivities(intentWap.getIntent(), 64);

        if(result.isEmpty()){
            throw new PhotoException(PhotoExceptionType.TYPE_NO_CAMERA);
        }else{
            startActivityForResult(contextWrap,intentWap);
        }
    }

    /**
     * EXTRA_OUTPUT asks the camera to save the full image at outPutUri, which the request 1003
     * handler then reads.
     */
    public static Intent getCaptureIntent(Uri outPutUri){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        return intent;
    }

    /**
     * From KitKat on, this scans the whole external storage root, not just this file. Earlier
     * versions broadcast a mount for directories or a single-file scan for files. Above M, the URI
     * comes from FileUriUtils.getUriForFile.
     */
    public void galleryAddPic(MContextWrap contextWrap,String mCurrentPhotoPath){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            String[] paths=new String[]{ Environment.getExternalStorageDirectory().toString() };
            MediaScannerConnection.scanFile(contextWrap.getActivity(), paths,null,null);
        }else{
            Intent mediaScanIntent=null;
            File f = new File(mCurrentPhotoPath);
            if(f.isDirectory()){
                mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                // The broadcast is addressed to the media provider's scanner receiver, with the
                // storage root as its data.
                mediaScanIntent.setClassName("com.android.providers.media","com.android.providers.media.MediaScannerReceiver");
                Uri uri=null;
                if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M){
                    uri=FileUriUtils.getUriForFile(ApplicationManager.getContext(),Environment.getExternalStorageDirectory());
                }else{
                    uri = Uri.fromFile(Environment.getExternalStorageDirectory());
                }
                mediaScanIntent.setData(uri);
                contextWrap.getActivity().sendBroadcast(mediaScanIntent);
            }else{
                mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                Uri contentUri=null;
                if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M){
                    contentUri=FileUriUtils.getUriForFile(ApplicationManager.getContext(),f);
                }else{
                    contentUri = Uri.fromFile(f);
                }

                mediaScanIntent.setData(contentUri);
                contextWrap.getActivity().sendBroadcast(mediaScanIntent);

            }
        }
    }

    /**
     * A message, when given, marks the outcome as a failure, and only its first element is used.
     * Nothing is delivered while compressConfig is non-null.
     */
    private void takeResult(ImgSelectorResult result,String... message){
        if(compressConfig==null){
            handleTakeCallBack(result,message);
        }
    }

    /**
     * Picks one outcome by priority: an explicit message, then a failed multi-image crop, then
     * compression status, else success. Parameters are cleared only after a delivery, so with a
     * null callback they stay in place.
     */
    private void handleTakeCallBack(ImgSelectorResult result,String...message){

        if(resultCallback!=null){

            if(message.length>0){
                resultCallback.takeFail(result,message[0]);
            }
            else if(multipleCrop!=null&&multipleCrop.hasFailed){
                resultCallback.takeFail(result,"图片裁剪失败");
            }
            else if(compressConfig!=null){

                boolean isFailed=false;
                // Any null or uncompressed image makes the whole result a failure.
                for(ImageInfo image:result.getImages()){
                    if(image==null||!image.isCompressed()){
                        isFailed=true;
                        break;
                    }
                }
                if(isFailed){
                    resultCallback.takeFail(result,"图片压缩失败");
                }else{
                    resultCallback.takeSuccess(result);
                }
            }
            else {
                resultCallback.takeSuccess(result);
            }

            clearParams();
        }

    }



    /**
     * Chooses the crop mode from options: a positive aspect product uses that ratio, else a
     * positive output-size product caps the size, else the crop is square. For example, aspect 4
     * by 3 gives 12 > 0 and an aspect crop, aspect 0 with output 800 by 600 gives a max-size crop,
     * and all zeros give a square crop. Null options start nothing and report nothing. Each mode
     * starts from the fragment when present so the result reaches it.
     */
    public static void cropWithOwnApp(MContextWrap contextWrap,Uri imageUri,Uri outPutUri,CropOptions options) {
        if(options!=null){
            if(options.getAspectX()*options.getAspectY()>0){
                if(contextWrap.getFragment()!=null) {
                    CropConfig.of(imageUri,outPutUri)
                            .withAspect(options.getAspectX(),options.getAspectY())
                            .withToActivity(options.getTargetClass())
                            .start(contextWrap.getActivity(),contextWrap.getFragment());
                }else{
                    CropConfig.of(imageUri,outPutUri)
                            .withAspect(options.getAspectX(),options.getAspectY())
                            .withToActivity(options.getTargetClass())
                            .start(contextWrap.getActivity());
                }

            }else if(options.getOutputX()*options.getOutputY()>0){

                if(contextWrap.getFragment()!=null) {
                    CropConfig.of(imageUri,outPutUri)
                            .withMaxSize(options.getOutputX(),options.getOutputY())
                            .withToActivity(options.getTargetClass())
                            .start(contextWrap.getActivity(),contextWrap.getFragment());
                }else{
                    CropConfig.of(imageUri,outPutUri).withMaxSize(options.getOutputX(),options.getOutputY())
                            .withToActivity(options.getTargetClass())
                            .start(contextWrap.getActivity());
                }
            }else{
                if(contextWrap.getFragment()!=null) {
                    CropConfig.of(imageUri,outPutUri)
                            .asSquare()
                            .withToActivity(options.getTargetClass())
                            .start(contextWrap.getActivity(),contextWrap.getFragment());
                }else{
                    CropConfig.of(imageUri,outPutUri)
                            .asSquare()
                            .withToActivity(options.getTargetClass())
                            .start(contextWrap.getActivity());
                }
            }
        }
    }


    /**
     * Resets per-request settings after a delivery; outPutUri, tempUri, cropSinglePick and
     * permissionType keep their values.
     */
    private void clearParams(){
        compressConfig=null;
        cropOptions=null;
        multipleCrop=null;
        withOtherApp=false;
    }

}
