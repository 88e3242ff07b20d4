/*
 * Lets the user pick a new avatar from the camera or the photo gallery and crop it in
 * SetHeadActivity. It then either uploads the cropped image or hands its path back to the caller.
 * The first two menu items call a lazily built ITakePhoto proxy, and this class's invoke hook
 * checks permissions through PermissionManager. takeSuccess then launches the camera for a null
 * result or a gallery picker otherwise. Every picker result returns to onActivityResult, which
 * turns the URI into a file path and opens the crop screen under request 1004. Upload runs
 * uploadAvatar and then updateAccountAvatar, both held in one CompositeSubscription that onDestroy
 * unsubscribes; callers get result 8 on success and 9 on a reported failure.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import rx.Subscriber;

import com.obnolio.controller.apinew.httpresult.ApiResult;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.photochoser.exception.CameraException;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.PermissionUtils;
import com.obnolio.controller.photochoser.permission.TakePhotoInvocationHandler;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.popmenu.PopMenuBase;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.topic.base.ForumPhotoImpl;
import com.obnolio.dayima.v2.view.setheadview.SetHeadActivity;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx.subscriptions.CompositeSubscription;

/**
 *
 * 修改头像
 *
 */
public class ModifyHeadPopMenu extends PopMenuBase implements InvokeListener, TakePhotoResultCallback {
    /**
     * Shares the request-code switch in onActivityResult with the literals 1001 (ACTION_PICK),
     * 1002 (GET_CONTENT) and 1004 (crop screen), so the values must stay distinct.
     */
    private final int REQUEST_CODE_CAPTURE = 1003;//拍照
    /**
     * When non-empty, the cropped path is returned to the caller as result 8 instead of being
     * uploaded.
     */
    private String exUpload = null;
    private CompositeSubscription subscription;
    /**
     * Static, so it outlives this instance; it is reassigned by every createMediaFile call and
     * cleared in onDestroy.
     */
    private static File captureFile;
    /**
     * Set just before the camera is launched and read back when REQUEST_CODE_CAPTURE returns, so
     * the camera result depends on this instance still holding it.
     */
    private Uri captureUri;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must be read before any result arrives, because the 1004 branch uses it to choose
        // between uploading and returning the path.
        exUpload = getIntent().getStringExtra("exUpload");
        //初始化订阅
        subscription = new CompositeSubscription();

        addItem(new PopItem(MiscUtils.getStringResource(R.string.other_1072), PopMenuBase.PopItemStyle.NORAML, new ItemClickListener() {
            @Override
            public void onClick() {
                // Goes through the proxy so the permission check runs first; the camera is only
                // started later, from takeSuccess.
                getTakePhoto().onPickFromCapture(null);
            }
        }));
        addItem(new PopItem(MiscUtils.getStringResource(R.string.other_1073), PopMenuBase.PopItemStyle.NORAML, new ItemClickListener() {
            @Override
            public void onClick() {
                getTakePhoto().onPickFromGallery();
            }
        }));
        addItem(new PopItem(MiscUtils.getStringResource(R.string.btn_cancle), PopMenuBase.PopItemStyle.RED, new ItemClickListener() {
            @Override
            public void onClick() {
                dismissMenu();
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from any launched screen (picker, camera or crop) closes the whole menu
        // activity before the request code is examined.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        switch (requestCode) {
            // 图片选择返回
            case 1001:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    if (null != selectedImage) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Resolves the gallery URI to a filesystem path through the MediaStore
                        // DATA column.
                        Cursor c = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        if (c != null) {
                            c.moveToFirst();
                        } else {
                            // With no cursor the activity returns without finishing, so it stays
                            // open and shows nothing further.
                            return;
                        }
                        int columnIndex = c.getColumnIndex(filePathColumn[0]);
                        String strImagePath = c.getString(columnIndex);
                        // Fallback path lookup, used only when the DATA column gave nothing and
                        // BuildUtils is enabled.
                        if (BuildUtils.hasKitKat() && TextUtils.isEmpty(strImagePath)) {
                            try {
                                strImagePath = FileUriUtils.getFilePath(selectedImage, this);
                            } catch (CameraException e) {
                                e.printStackTrace();
                            }
                        }
                        // The crop screen is started even when strImagePath is still empty,
                        // because no check precedes it.
                        Intent intent = new Intent();
                        intent.putExtra("localPath", strImagePath);
                        intent.setClass(ModifyHeadPopMenu.this, SetHeadActivity.class);
                        startActivityForResult(intent, 1004);
                        // The cursor is closed only on this path, after the crop screen has been
                        // launched.
                        c.close();
                    }
                } else {
                    finish();
                }
                break;
            // GET_CONTENT 图片选择返回
            case 1002:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    String str = selectedImage != null ? selectedImage.toString() : null;
                    if (null != str) {
                        String[] filePathColumn = str.split("///");
                        String localPath = null;
                        if (filePathColumn.length == 2) {
                            localPath = "/" + filePathColumn[1];
                        } else {
                            try {
                                localPath = FileUriUtils.getFilePath(selectedImage, this);
                            } catch (CameraException e) {
                                e.printStackTrace();
                            }
                        }
                        // If no path could be resolved, nothing is launched and the activity stays
                        // open.
                        if (!TextUtils.isEmpty(localPath)) {
                            Intent intent = new Intent();
                            intent.putExtra("localPath", localPath);
                            intent.setClass(ModifyHeadPopMenu.this, SetHeadActivity.class);
                            startActivityForResult(intent, 1004);
                        }
                    }
                } else {
                    finish();
                }
                break;
            // 拍照返回
            case REQUEST_CODE_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    String strImagePath = "";
                    try {
                        // The camera writes to captureUri through EXTRA_OUTPUT, so the image is
                        // read from that URI and not from the returned Intent. On a
                        // CameraException the path stays "" and the crop screen still opens.
                        strImagePath = FileUriUtils.getFilePath(captureUri, this);
                    } catch (CameraException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setClass(ModifyHeadPopMenu.this, SetHeadActivity.class);
                    intent.putExtra("localPath", strImagePath);
                    startActivityForResult(intent, 1004);
                }
                break;
            case 1004:
                // Result code 3 from SetHeadActivity means a crop was produced. A code-3 result
                // with a missing or empty "path" does nothing, and any other code closes the menu.
                if (resultCode == 3) {
                    if (data != null && data.getStringExtra("path") != null && !data.getStringExtra("path").equals("")) {
                        String croppedPath = data.getStringExtra("path");
                        if (TextUtils.isEmpty(exUpload)) {
                            uploadAvatar(croppedPath);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("iocnPath", croppedPath);
                            // Result 8 carries the cropped file path under the key "iocnPath",
                            // spelled as the caller expects it.
                            setResult(8, intent);
                            finish();
                        }
                    }

                } else {
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * 上传头像
     */
    public void uploadAvatar(String path) {
        // The raw Subscriber receives Object, so onNext casts to ApiResult; only a successful
        // upload moves on to updateAccountAvatar.
        Subscriber s = new Subscriber() {
            @Override
            public void onNext(Object o) {
                ApiResult apiResult = (ApiResult) o;
                handleResult(apiResult);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_13));
                setResult(9);
                finish();
            }

            public void handleResult(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    updateAccountAvatar();
                } else {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_13));
                    setResult(9);
                    finish();
                }
            }
        };
        // The subscriber is added after the call starts. onDestroy unsubscribes it, so finish or
        // setResult will not run after the activity is destroyed.
        ForumApi.getInstance().uploadPicture(s, path);
        //加入订阅者订阅列表
        subscription.add(s);
    }

    /**
     * 更新头像
     */
    private void updateAccountAvatar() {
        Subscriber s = new Subscriber() {
            @Override
            public void onNext(Object o) {
                JSONObject jsn = (JSONObject) o;
                handleResponse(jsn);
            }

            @Override
            public void onCompleted() {

            }

            /**
             * 处理网络返回的数据
             */
            public void handleResponse(JSONObject jsn) {
                try {
                    // Success requires errno 0. A missing "errno" or "avatar_ori" key throws
                    // JSONException and is reported as failure (result 9).
                    if (jsn != null && jsn.getInt("errno") == 0) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_12));
                        // Caches the server's avatar_ori value under "other_account_head_icon" so
                        // other screens can read the new avatar locally.
                        PrefsHelper.set("other_account_head_icon", jsn.getString("avatar_ori"));
                        setResult(8);
                        finish();
                    } else {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_13));
                        setResult(9);
                        finish();
                    }
                } catch (JSONException e) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_13));
                    setResult(9);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Unlike the other failure paths, this finishes without setting result 9.
                finish();
            }
        };
        ForumApi.getInstance().getAvatar(s);
        //加入订阅者订阅列表
        subscription.add(s);
    }

    /**
     * 检测系统是否有相机功能.
     */

    public static boolean hasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 创建一个用于保存图片或视频的 File
     */
    private static Uri getFileUri(int type) {
        // Returns null when the storage directory can't be created or the type is neither image
        // nor video; takeSuccess treats null as "finish".
        File mediaFile = createMediaFile(type);
        if (mediaFile == null) {
            return null;
        }
        return Build.VERSION.SDK_INT > 23 ? FileUriUtils.getUriForFile(ApplicationManager.getContext(), mediaFile) : Uri.fromFile(mediaFile);
    }

    /**
     * 为图片或视频创建一个 File
     */
    public static File createMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/obnolio/ubaby/headicon");
        // exists() is checked first so that an existing directory counts as success; mkdirs()
        // alone returns false when the directory is already there.
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            // 存储我们的图片或视频的存储路径
            String strTimeStamp = MiscUtils.formatDateWith(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
            captureFile = null;
            // MEDIA_TYPE_IMAGE gives "IMG_<yyyyMMdd_HHmmss>.jpg", type 2 gives
            // "VID_<yyyyMMdd_HHmmss>.mp4", and any other type leaves captureFile null. Two
            // captures in the same second get the same name.
            if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                captureFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + strTimeStamp + ".jpg");
            } else if (type == 2) {
                captureFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + strTimeStamp + ".mp4");
            }
            return captureFile;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            // Cancels any upload or avatar request still running, so their callbacks can't touch a
            // destroyed activity.
            subscription.unsubscribe();
        }
        captureFile = null;
    }

    //*********************************************************相机相册选取头像 begin******************************************************//
    private ITakePhoto takePhoto;
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // A WAIT result means a runtime permission request is outstanding; the parameter is kept
        // so onRequestPermissionsResult can replay it once the user answers.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(MContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.pendingInvokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the stored pendingInvokeParam back with this activity as both host and listener,
        // so a granted permission resumes the original take-photo call.
        PermissionManager.handlePermissionsResult(this, type, pendingInvokeParam, this);
    }

    private InvokeParam pendingInvokeParam; //记录未处理的授权
    public ITakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Built once and reused; ForumPhotoImpl receives this activity as its two constructor
            // arguments.
            takePhoto = (ITakePhoto) TakePhotoInvocationHandler.of(this).bind(new ForumPhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(ImgSelectorResult selectorResult) {
        // A null result selects the camera path and a non-null one the gallery path. hideMenu runs
        // first in both cases so the menu is gone before the next screen appears.
        if (selectorResult == null) {
            hideMenu();
            // 判断系统是否有相机
            boolean hasCamera = hasCamera(this);
            if (!hasCamera) {
                MiscUtils.logResource(R.string.other_1074);
                finish();
                return;
            } else {
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureUri = getFileUri(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                if (captureUri != null) {
                    // The read/write grant flags let the camera app write into the URI passed as
                    // EXTRA_OUTPUT.
                    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                    startActivityForResult(it, REQUEST_CODE_CAPTURE);
                } else {
                    finish();
                    return;
                }
            }
        } else {
            hideMenu();
            try {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // ACTION_PICK results come back as 1001. If no app handles it, the catch sends
                // ACTION_GET_CONTENT instead, and its result comes back as 1002.
                startActivityForResult(intent, 1001);
            } catch (ActivityNotFoundException f) {
                //无法使用 ACTION_PICK 时改用 GET_CONTENT 选择图片
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1002);
            }
        }
    }

    @Override
    public void takeFail(ImgSelectorResult selectorResult, String msg) {

    }

    @Override
    public void takeCancel() {
        // A cancel is treated as a denied permission, and the dialog offers the system settings.
        showPermissionDialog(true, "需要开启相机的使用权限，请在权限管理中开启");
    }

    /**
     * The negative button always closes the activity. The positive button opens settings and
     * finishes only when needSettings is true; otherwise it just dismisses the dialog.
     */
    private void showPermissionDialog(final boolean needSettings, String message) {
        final ConfirmDialog dialog = new ConfirmDialog(this, message, "去设置", "取消", "温馨提示", false);
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                finish();
            }
        });
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (needSettings) {
                    //跳转到手机原生设置页面
                    PermissionUtils.gotoPermissionSetting();
                    finish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    //*********************************************************相机相册选取头像 end******************************************************//
}
