/*
 * Connects an Activity, or the Fragment held in its MContextWrap, to the photo picker, camera and
 * crop screens. It launches each screen with a fixed request code. onActivityResult then turns
 * what comes back into an ImgSelectorResult and reports it through TakePhotoResultCallback as
 * success, failure or cancel. The fields carry state from a launch to its result: output Uri, crop
 * options, multi-crop progress and the single-pick crop flag. onSaveInstanceState and onCreate
 * keep part of that state across Activity recreation. The host must forward onActivityResult, the
 * instance-state calls and permissionNotify, and most delivered results end with clearParams
 * resetting the crop and compress state.
 */
package com.obnolio.ubaby.activity.baby.albums;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.obnolio.controller.photochoser.permission.PermissionManager.TPermissionType;
import com.obnolio.controller.photochoser.photopicker.SelectedPhotoIntent;
import com.obnolio.controller.photochoser.photopicker.ShowTimeSelectedImgActivity;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TIntentWap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoConfig;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.controller.utils.glide.ImageFileWriter;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.libcore.context.ApplicationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds state for one pick or capture at a time, so a new launch before the previous result
 * arrives overwrites outPutUri and cropOptions.
 */
public class CustomTakePhotoImpl implements ITakePhoto {
    /**
     * Set once in the constructor. handleTakeCallBack skips dispatch and clearing when it is null.
     */
    private TakePhotoResultCallback resultCallback;
    /**
     * Starts as null, which is not WAIT, so launches proceed until permissionNotify stores WAIT.
     * WAIT stops onPickMultiple, onPickFromCapture and onCrop from launching.
     */
    private TPermissionType permissionType;
    private MContextWrap contextWrap;
    private CropOptions cropOptions;// 裁剪
    /**
     * When non-null, crop results under request codes 1001 and 6709 go to cropContinue instead of
     * being delivered directly.
     */
    private MultipleCrop multipleCrop;//多图裁剪
    /**
     * Target file for capture and crop, read back when the result arrives. It is saved in the
     * bundle because the host may be recreated while the camera or cropper is open.
     */
    private Uri outPutUri;// 图片输出地址
    private Uri tempUri;// 临时地址

    private CompressConfig compressConfig;// 压缩设置

    private int targetSdkVersion = 22;
    /**
     * While false, selectPicture uses the built-in picker instead of system or other-app intents.
     * clearParams sets it back to false.
     */
    private boolean withOtherApp = false;//使用三方应用
    /**
     * Tells the 1008 result handler to crop the picked image instead of returning it.
     */
    private boolean cropSinglePick = false;//单图选择后裁剪

    public CustomTakePhotoImpl(Activity activity, TakePhotoResultCallback listener) {
        super();
        // Launches go through this wrapper, and startActivityForResult prefers its Fragment when
        // one is present.
        contextWrap = MContextWrap.of(activity);
        resultCallback = listener;
    }

    /**
     * 选择照片
     *
     * @param config 选择配置,为空时使用默认配置
     */
    @Override
    public void onPickMultiple(TakePhotoConfig config) {
        // Returns silently while permission is pending, without any callback.
        if (TPermissionType.WAIT.equals(permissionType)) {
            return;
        }
        // Cleared so a plain multi-pick is not cropped. Callers that want cropping set it again
        // after this returns.
        cropSinglePick = false;
        if (config == null) {
            //防止config是空的传错误
            config = TakePhotoConfig.getDefaultConfig();
        }
        // Type 100 opens ShowTimeSelectedGifActivity, any other type opens
        // ShowTimeSelectedImgActivity. Both branches configure the intent the same way and both
        // use request code 1008.
        if (config != null && config.getType() == 100) {
            SelectedPhotoIntent photoIntent = new SelectedPhotoIntent(contextWrap.getActivity(), ShowTimeSelectedGifActivity.class);
            photoIntent.setSelectCountMode(config.getSelectmodel());
            photoIntent.setShowCamera(config.isShowcarema());
            photoIntent.setMaxSelectCount(config.getLimit());
            ArrayList<ImageInfo> imginfos = config.getDefaultSelectedList();
            // The pre-selected list goes under "default_result" only when it holds at least one
            // item, so null and empty both mean nothing is preselected.
            if (imginfos != null && imginfos.size() > 0) {
                photoIntent.putExtra("default_result", imginfos);
            }
            startActivityForResult(contextWrap, new TIntentWap(photoIntent, 1008));
        } else {
            SelectedPhotoIntent photoIntent = new SelectedPhotoIntent(contextWrap.getActivity(), ShowTimeSelectedImgActivity.class);
            photoIntent.setSelectCountMode(config.getSelectmodel());
            photoIntent.setShowCamera(config.isShowcarema());
            photoIntent.setMaxSelectCount(config.getLimit());
            ArrayList<ImageInfo> imginfos = config.getDefaultSelectedList();
            if (imginfos != null && imginfos.size() > 0) {
                photoIntent.putExtra("default_result", imginfos);
            }
            startActivityForResult(contextWrap, new TIntentWap(photoIntent, 1008));
        }
    }

    /**
     * 通过相册选择图片
     */
    @Override
    public void onPickFromDocuments() {
        // Index 0 starts the fallback list at ACTION_GET_CONTENT. On the built-in picker path the
        // index is ignored.
        selectPicture(0, false);
    }

    /**
     * 从图库中选择图片
     */
    @Override
    public void onPickFromGallery() {
        // Index 1 starts the fallback list at ACTION_PICK, so ACTION_GET_CONTENT is never tried.
        selectPicture(1, false);
    }

    /**
     * 通过照相获取图片,需要照相权限
     *
     * @param outPutUri 输出地址
     */
    @Override
    public void onPickFromCapture(Uri outPutUri) {
        // Pending permission blocks the camera launch, with no callback.
        if (TPermissionType.WAIT.equals(permissionType)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            this.outPutUri = outPutUri;
        } else {
            this.outPutUri = outPutUri;
        }
        try {
            // The camera writes to this.outPutUri, and the 1003 branch reads the photo back from
            // that same field.
            captureBySafely(contextWrap, new TIntentWap(getCaptureIntent(this.outPutUri), 1003));
        } catch (PhotoException e) {
            // When no camera app resolves, a failure is reported with an empty ImageInfo and the
            // exception's detail message.
            takeResult(ImgSelectorResult.of(new ImageInfo("")),e.getDetailMessage());
            e.printStackTrace();
        }

    }
    /**
     * 选择照片(裁剪情况)
     *
     * @param limit       最多选择数量
     * @param cropOptions 裁剪配置
     */
    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions cropOptions) {
        // cropOptions is stored only after the launch, which is still before any result.
        // onPickMultiple has cleared cropSinglePick, so the 1008 branch returns the images without
        // starting a crop.
        onPickMultiple(TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig()).setLimit(limit).build());
        this.cropOptions = cropOptions;
    }
    /**
     * 启动拍照,输出到outPutUri,不使用裁剪配置
     *
     * @param outPutUri 输出的地址
     */
    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions cropOptions) {
        // Launches the camera under 1003 like onPickFromCapture, but skips the permission check
        // and does not keep the crop options.
        if (Build.VERSION.SDK_INT >= 23) {
            this.outPutUri=outPutUri;
        } else {
            this.outPutUri = outPutUri;
        }
        try {
            captureBySafely(contextWrap, new TIntentWap(getCaptureIntent(this.outPutUri), 1003));
        } catch (PhotoException e) {
            takeResult(ImgSelectorResult.of(new ImageInfo("")),e.getDetailMessage());
            e.printStackTrace();
        }
    }

    /**
     * 从图库中选择图片(裁剪情况)
     *
     * @param outPutUri  输出地址
     * @param cropOptions 裁剪配置
     */
    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions cropOptions) {
        this.cropOptions = cropOptions;
        this.outPutUri = outPutUri;
        // The true flag only affects the third-party app path. With the built-in picker, a limit
        // of 1 is used and the picked image is then cropped with cropOptions.
        selectPicture(1, true);
        // Must come after selectPicture, because the built-in path runs onPickMultiple, which
        // resets the flag. The 1008 result arrives later, so the flag is set in time.
        cropSinglePick = true;
    }

    /**
     * 拍照后裁剪,空实现
     */
    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions cropOptions) {

    }

    /**
     * 裁剪单张图片
     *
     * @param imageUri  输入地址
     * @param outPutUri 输出地址
     * @param options   裁剪配置
     */
    @Override
    public void onCrop(Uri imageUri, Uri outPutUri, CropOptions options) throws PhotoException {
        if (TPermissionType.WAIT.equals(permissionType)) {
            return;
        }
        // Stored so the 1001/6709 result handler can read the cropped file from outPutUri.
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        // Nothing is launched when options is null, because cropWithOwnApp ignores a null
        // CropOptions.
        cropWithOwnApp(contextWrap, imageUri, outPutUri, options);
    }

    /**
     * 裁剪多张图片,空实现
     */
    @Override
    public void onCrop(MultipleCrop multipleCrop, CropOptions cropOptions) throws PhotoException {

    }

    /**
     * 图片压缩,空实现
     */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {

    }

    /**
     * 恢复保存的参数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Null on first creation, in which case the fields keep their defaults.
        if (savedInstanceState != null) {
            cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            tempUri = savedInstanceState.getParcelable("tempUri");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
        }
    }

    /**
     * 保存当前参数,防止页面回收时出现异常
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存照相、裁剪参数
        outState.putSerializable("cropOptions", cropOptions);
        // Keys must match those read in onCreate. multipleCrop, cropSinglePick and withOtherApp
        // are not saved.
        outState.putParcelable("outPutUri", outPutUri);
        outState.putParcelable("tempUri", tempUri);
        outState.putSerializable("compressConfig", compressConfig);
    }

    /**
     * 返回输出onActivityResult回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
            // Crop results. RESULT_OK is success; any other code except RESULT_CANCELED is a crop
            // failure; RESULT_CANCELED may still carry a bitmap.
            case 6709://处理完回调
                if (resultCode == Activity.RESULT_OK) {
                    // In multi-crop mode, the next image is cropped before anything is reported.
                    if (multipleCrop != null) {
                        cropContinue(true);
                    } else {
                        try {
                            // Resolves outPutUri to a file path so the reported ImageInfo holds a
                            // path.
                            String picPath = FileUriUtils.getFilePath(outPutUri,contextWrap.getActivity());
                            ImageInfo image = new ImageInfo(picPath);
                            image.setCropped(true);
                            takeResult(ImgSelectorResult.of(image));
                        } catch (PhotoException e) {
                            // When path resolution fails, the raw Uri path is reported as a
                            // failure together with the detail message.
                            takeResult(ImgSelectorResult.of(new ImageInfo(outPutUri.getPath())),e.getDetailMessage());
                            e.printStackTrace();
                        }catch (Exception e){
                            // Other exceptions are only logged, so the caller receives no callback
                            // for this pick.
                            e.printStackTrace();
                        }
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                //裁剪失败
                    if (multipleCrop != null) {
                        cropContinue(false);
                    } else {
                        resultCallback.takeCancel();
                    }
                }else{
                    // On cancel, a bitmap returned under the "data" extra is written to outPutUri
                    // and counted as a successful crop. Without a bitmap it is a cancel, or a
                    // failed step in multi-crop.
                    if(multipleCrop != null){
                        if(data != null){
                            Bitmap  re = data.getParcelableExtra("data");
                            ImageFileWriter.saveBitmap(re, outPutUri);
                            cropContinue(true);
                        }else{
                            cropContinue(false);
                        }
                    }else{
                        if(data != null){
                            Bitmap  re = data.getParcelableExtra("data");
                            ImageFileWriter.saveBitmap(re, outPutUri);
                            ImageInfo image = new ImageInfo(outPutUri.getPath());
                            image.setCropped(true);
                            takeResult(ImgSelectorResult.of(image));
                        }else{
                            //取消裁剪
                            resultCallback.takeCancel();
                        }
                    }
                }
                break;
            case 1008: {//图库多图选择
                // 取消选择 or 多选时处理
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picker returns its selection under "select_result".
                    ArrayList<ImageInfo> images = (ArrayList<ImageInfo>) data.getSerializableExtra("select_result");
                    try {
                        if (images != null && images.size() > 0) {
                            // Crops only a single-pick result that has options. For example, two
                            // images with cropSinglePick set are returned uncropped.
                            if (cropSinglePick && images.size() == 1 && cropOptions != null) {
                                // Cleared first so that the later crop result is not cropped
                                // again.
                                cropSinglePick = false;
                                cropWithOwnApp(contextWrap, Uri.fromFile(new File(images.get(0).imagePath)), outPutUri, cropOptions);
                                // Leaves the switch without a callback; the crop result arrives
                                // later under 1001 or 6709.
                                break;
                            }
                            takeResult(ImgSelectorResult.of(images));
                        } else {
                            // A null or empty list is still delivered as a success.
                            takeResult(ImgSelectorResult.of(images));
                        }
                    }catch (Exception e){
                        // Any exception, including one from starting the crop, is reported with an
                        // empty ImageInfo and the exception message.
                        takeResult(ImgSelectorResult.of(new ImageInfo("")),e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // Covers both user cancel and RESULT_OK with no data.
                    resultCallback.takeCancel();
                }
                break;
            }

            case 1003: {
                Log.e("tag_photo", "outPutUri = " + outPutUri + " resultCode = " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Log.e("tag_photo", "outPutUri = " + outPutUri);
                        // Rotates the captured file in place before its path is read, so the
                        // reported file already has its final orientation.
                        BitmapUtils.rotateFile(contextWrap.getActivity(), outPutUri);
                        String picPath = FileUriUtils.getFilePath(outPutUri,contextWrap.getActivity());
                        ImageInfo info = new ImageInfo(picPath);
                        // Converts milliseconds to whole seconds, for example 1234567 ms becomes
                        // 1234.
                        info.dateTime = System.currentTimeMillis() / 1000;
                        takeResult(ImgSelectorResult.of(info));
                        //添加图片到相册
                        galleryAddPic(contextWrap, picPath);
                    } catch (PhotoException e) {
                        takeResult(ImgSelectorResult.of(new ImageInfo(outPutUri.getPath())),e.getDetailMessage());
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    Log.e("tag_photo", "resultCallback = " + resultCallback + " resultCode = " + resultCode);
                    resultCallback.takeCancel();
                }
                break;
            }
            case 1004: { //第三方图库处理
                // 取消选择
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // getPathOrCopy turns the returned content Uri into a file path. When that
                        // fails, outPutUri's path is reported as the failed item.
                        takeResult(ImgSelectorResult.of(new ImageInfo(FileUriUtils.getPathOrCopy(data.getData(),contextWrap.getActivity()))));
                    } catch (PhotoException e) {
                        takeResult(ImgSelectorResult.of(new ImageInfo(outPutUri.getPath())),e.getDetailMessage());
                        e.printStackTrace();
                    }
                } else {
                    resultCallback.takeCancel();
                }
                break;
            }
            case 1006://系统图库选择处理
                // 取消选择
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The system picker result uses getFilePath. When that fails, the returned
                        // Uri's own path is reported.
                        takeResult(ImgSelectorResult.of(new ImageInfo(FileUriUtils.getFilePath(data.getData(),contextWrap.getActivity()))));
                    } catch (PhotoException e) {
                        takeResult(ImgSelectorResult.of(new ImageInfo(data.getData().getPath())),e.getDetailMessage());
                        e.printStackTrace();
                    }
                } else {
                    resultCallback.takeCancel();
                }
                break;
        }
    }

    /**
     * 保存权限回调接口
     *
     * @param type 权限类型
     */
    @Override
    public void permissionNotify(TPermissionType type) {
        // Called by the permission layer, and only read by the launch guards above.
        permissionType = type;
    }

    /**
     * 多图裁剪的完成/失败处理
     *
     * @param complete 上一张是否裁剪成功
     */
    private void cropContinue(boolean complete) {
        // Records the finished step and returns a map with "index" for the image just handled and
        // "isLast".
        Map result = multipleCrop.setCropWithUri(outPutUri, complete);
        int index = (int) result.get("index");
        boolean isLast = (boolean) result.get("isLast");
        // Example with three images: after index 0 or 1 the next one is cropped; after index 2 all
        // images are reported, with a cancel note when that last crop failed.
        if (isLast) {
            if (complete) {
                takeResult(ImgSelectorResult.of(multipleCrop.gettImages()));
            } else {
                takeResult(ImgSelectorResult.of(multipleCrop.gettImages()),outPutUri.getPath() + "取消裁剪");
            }
        } else {
            // outPutUri moves to the next output so the next 1001/6709 result is read from the
            // right file.
            outPutUri = multipleCrop.getOutUris().get(index + 1);
            cropWithOwnApp(contextWrap, multipleCrop.getUris().get(index + 1), outPutUri, cropOptions);
        }
    }

    /**
     * 选择图片,不使用三方应用时打开单选图库,
     * 否则依次尝试系统/三方图库的Intent
     */
    private void selectPicture(int defaultIndex, boolean crop) {
        // The built-in picker ignores defaultIndex and crop and always allows one image.
        if (!withOtherApp) {
            onPickMultiple(TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig()).setLimit(1).build());
        } else {
            ArrayList<TIntentWap> intentWapList = new ArrayList<>();
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("image/*");
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setAction(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            // Request codes: ACTION_GET_CONTENT uses 1004 (1005 with crop), and ACTION_PICK uses
            // 1006 (1007 with crop).
            intentWapList.add(new TIntentWap(getContentIntent, crop ? 1005 : 1004));
            intentWapList.add(new TIntentWap(photoPickerIntent, crop ? 1007 : 1006));
            try {
                sendIntentBySafely(contextWrap, intentWapList, defaultIndex, crop);
            } catch (PhotoException e) {
                takeResult(ImgSelectorResult.of(new ImageInfo("")),e.getDetailMessage());

                e.printStackTrace();
            }
        }

    }

    /**
     * 通过顺序递归调用,安全的发送相机或者图库选择的Intent
     *
     * @param contextWrap    context包装
     * @param intentWapList  intent列表
     * @param defaultIndex   默认解析列表的顺序
     * @param fromSystemCrop 是否裁剪
     **/
    public void sendIntentBySafely(MContextWrap contextWrap, List<TIntentWap> intentWapList, int defaultIndex, boolean fromSystemCrop) throws PhotoException {
        // Tries the intent at defaultIndex and recurses to the next when no activity resolves it.
        // For example, index 1 of two intents tries only ACTION_PICK, and if that fails, index 2
        // exceeds the size and the method throws.
        if (defaultIndex + 1 > intentWapList.size()) {
            throw new PhotoException(fromSystemCrop ? PhotoExceptionType.TYPE_NO_MATCH_PICK_INTENT : PhotoExceptionType.TYPE_NO_MATCH_CROP_INTENT);
        }
        TIntentWap intentWap = intentWapList.get(defaultIndex);
        // Asks the package manager which activities can handle the intent. An empty list means
        // nothing can handle it, so launching it would fail.
        List<ResolveInfo> result = contextWrap.getActivity().getPackageManager().queryIntentActivities(intentWap.getIntent(), PackageManager.GET_RESOLVED_FILTER);
        if (result.isEmpty()) {
            sendIntentBySafely(contextWrap, intentWapList, defaultIndex + 1, fromSystemCrop);
        } else {
            startActivityForResult(contextWrap, intentWap);
        }
    }


    public void startActivityForResult(MContextWrap contextWrap, TIntentWap intentWap) {
        if (contextWrap != null) {
            // A Fragment launch makes the result arrive in that Fragment's onActivityResult rather
            // than the Activity's. A null wrapper launches nothing.
            if (contextWrap.getFragment() != null) {
                contextWrap.getFragment().startActivityForResult(intentWap.getIntent(), intentWap.getRequestCode());
            } else {
                contextWrap.getActivity().startActivityForResult(intentWap.getIntent(), intentWap.getRequestCode());
            }
        }
    }

    /**
     * 安全拍照功能,May Throw PhotoException
     *
     * @param contextWrap context包装
     * @param intentWap   intent
     */
    public void captureBySafely(MContextWrap contextWrap, TIntentWap intentWap) throws PhotoException {
        List<ResolveInfo> result = contextWrap.getActivity().getPackageManager().queryIntentActivities(intentWap.getIntent(), PackageManager.GET_RESOLVED_FILTER);
        // No activity can handle the capture intent, so the caller receives TYPE_NO_CAMERA instead
        // of a failed launch.
        if (result.isEmpty()) {
            throw new PhotoException(PhotoExceptionType.TYPE_NO_CAMERA);
        } else {
            startActivityForResult(contextWrap, intentWap);
        }

    }

    /**
     * 获得拍照的Intent
     */
    public static Intent getCaptureIntent(Uri outPutUri) {
        Intent openCameraIntent = new Intent();
        // Grants read access on the output Uri. EXTRA_OUTPUT makes the camera write the full image
        // there, so the 1003 branch does not depend on returned data.
        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定输出地址
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        return openCameraIntent;
    }

    /**
     * 相册增加图片
     *
     * @param contextWrap       context包装
     * @param mCurrentPhotoPath 图片路径
     */
    public void galleryAddPic(MContextWrap contextWrap, String mCurrentPhotoPath) {
        // From API 19 the whole external storage root is scanned and the given path is not used.
        // Below API 19 a broadcast is sent whose action depends on whether the path is a
        // directory.
        if (Build.VERSION.SDK_INT >= 19) {
            String[] paths = new String[]{Environment.getExternalStorageDirectory().toString()};
            //扫描外部存储目录
            MediaScannerConnection.scanFile(contextWrap.getActivity(), paths, null, null);
        } else {
            File f = new File(mCurrentPhotoPath);
            if (f.isDirectory()) {
                // A directory gets a media-mounted broadcast aimed at the media provider's scanner
                // receiver, with the storage root as its data.
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media",
                        "com.android.providers.media.MediaScannerReceiver");
                Uri url;
                if (Build.VERSION.SDK_INT > 23) {
                    url = FileUriUtils.getUriForFile(ApplicationManager.getContext(), Environment.getExternalStorageDirectory());
                } else {
                    url = Uri.fromFile(Environment.getExternalStorageDirectory());
                }
                intent.setData(url);
                contextWrap.getActivity().sendBroadcast(intent);
            } else {
                Intent local_Intent = new Intent();
                // A single file is announced with a scan-file broadcast whose data is that file's
                // Uri.
                local_Intent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri url;
                if (Build.VERSION.SDK_INT > 23) {
                    url = FileUriUtils.getUriForFile(ApplicationManager.getContext(), f);
                } else {
                    url = Uri.fromFile(f);
                }
                local_Intent.setData(url);
                contextWrap.getActivity().sendBroadcast(local_Intent);
            }
        }
    }

    /**
     * 分发选择结果,设置了压缩时不回调
     *
     * @param imgSelectorResult 选择结果
     * @param msg               回调信息
     */
    private void takeResult(ImgSelectorResult imgSelectorResult, String... msg) {
        // While compressConfig is set, nothing is dispatched and clearParams is not run, so the
        // caller receives no callback.
        if (compressConfig == null) {
            //没有压缩不做任何拦截
            handleTakeCallBack(imgSelectorResult, msg);
        }
    }


    /**
     * 处理回调工作
     *
     * @param imgSelectorResult 选择结果
     * @param msg               回调信息
     */
    private void handleTakeCallBack(ImgSelectorResult imgSelectorResult, String... msg) {
        // With no callback nothing is reported and the state is not cleared.
        if (resultCallback != null) {
            // Any message makes this a failure, even when images are present.
            if (msg.length > 0) {
                resultCallback.takeFail(imgSelectorResult, msg[0]);
            } else {
                // Multi-crop with any failed step reports failure for the whole batch.
                if (multipleCrop != null && multipleCrop.hasFailed) {
                    resultCallback.takeFail(imgSelectorResult, "图片裁剪失败");
                } else {
                    if (compressConfig != null) {
                        boolean isSuccess = true;
                        // Each image must be non-null and compressed. The first one that is not
                        // makes the whole result a failure.
                        for (ImageInfo tImage : imgSelectorResult.getImages()) {
                            if (tImage == null || !tImage.isCompressed()) {
                                //如果有一个压缩失败则返回失败
                                isSuccess = false;
                                break;
                            }
                        }
                        if (!isSuccess)
                            resultCallback.takeFail(imgSelectorResult, "图片压缩失败");
                        else
                            resultCallback.takeSuccess(imgSelectorResult);
                    } else {
                        //没有压缩
                        resultCallback.takeSuccess(imgSelectorResult);
                    }
                }
            }
            //清除参数
            clearParams();
        }
    }

    /**
     * 根据裁剪参数选择裁剪方式(按比例、按最大尺寸或正方形)
     *
     * @param contextWrap  上下文包装
     * @param imageUri     图片地址
     * @param outPutUri     裁剪后图片地址
     * @param cropOptions  裁剪参数
     */
    public static void cropWithOwnApp(MContextWrap contextWrap, Uri imageUri, Uri outPutUri, CropOptions cropOptions){
        // Null options start no crop and report nothing.
        if(cropOptions != null){
            // Example: aspect 4x3 gives 12 > 0, so a fixed-ratio crop is used. Aspect 0x3 gives 0
            // and falls through to max output size, such as 800x600. When both products are 0 the
            // crop is square.
            if (cropOptions.getAspectX() * cropOptions.getAspectY() > 0) {
                // Launching from the Fragment sends the crop result to it, mirroring
                // startActivityForResult.
                if(contextWrap.getFragment()!=null){
                    CropConfig.of(imageUri,outPutUri).withAspect(cropOptions.getAspectX(), cropOptions.getAspectY()).withToActivity(cropOptions.getTargetClass()).start(contextWrap.getActivity(),contextWrap.getFragment());
                }else{
                    CropConfig.of(imageUri,outPutUri).withAspect(cropOptions.getAspectX(), cropOptions.getAspectY()).withToActivity(cropOptions.getTargetClass()).start(contextWrap.getActivity());
                }
            } else if (cropOptions.getOutputX() * cropOptions.getOutputY() > 0) {
                if(contextWrap.getFragment()!=null){
                    CropConfig.of(imageUri,outPutUri).withMaxSize(cropOptions.getOutputX(), cropOptions.getOutputY()).withToActivity(cropOptions.getTargetClass()).start(contextWrap.getActivity(),contextWrap.getFragment());
                }else{
                    CropConfig.of(imageUri,outPutUri).withMaxSize(cropOptions.getOutputX(), cropOptions.getOutputY()).withToActivity(cropOptions.getTargetClass()).start(contextWrap.getActivity());
                }
            } else {
                if(contextWrap.getFragment()!=null){
                    CropConfig.of(imageUri,outPutUri).asSquare().withToActivity(cropOptions.getTargetClass()).start(contextWrap.getActivity(),contextWrap.getFragment());
                }else{
                    CropConfig.of(imageUri,outPutUri).asSquare().withToActivity(cropOptions.getTargetClass()).start(contextWrap.getActivity());
                }
            }
        }
    }
    /**
     * outPutUri, tempUri, cropSinglePick and permissionType are kept, so only per-request crop,
     * compress and source settings are reset.
     */
    private void clearParams() {
        compressConfig = null;
        cropOptions = null;
        multipleCrop = null;
        withOtherApp = false;
    }
}
