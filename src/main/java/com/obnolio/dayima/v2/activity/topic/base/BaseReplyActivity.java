/*
 * Base activity for a reply input screen. It binds the editor, image preview, delete and send
 * views, wires their listeners, and then hands setup to the subclass through onInitData.
 * Subclasses supply submission, send-button state and content clearing through abstract hooks.
 * This class handles the shared parts: a sending dialog the user cannot cancel, a draft kept in
 * preferences under the key from getTopicTitle(), and image picking through a permission-checked
 * ITakePhoto. Picking runs pickPhoto or pickGif, then takeSuccess, then a follow-up list activity,
 * while refreshImageArea renders whatever ActivityHelper holds as the selected images. finish
 * saves or wipes the draft depending on draftCleared and empties the ActivityHelper image state.
 */
package com.obnolio.dayima.v2.activity.topic.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Observable;

import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.TakePhotoInvocationHandler;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.utils.KeyboardAdjustHelper;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.ForumImageFoldersActivity;
import com.obnolio.dayima.v2.activity.video.ConvertedGifListActivity;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回帖输入框基类
 */

public abstract class BaseReplyActivity extends Base implements InvokeListener,TakePhotoResultCallback,TopicKeyProvider{

    protected EditText contentEdit;
    protected RelativeLayout imgArea;
    protected RecyclingImageView imageView;
    protected ImageView deleteView;
    protected ImageView picView;
    protected TextView sendView;
    private View transparentHead;
    private MessageDialog unpostDialog;
    protected ViewGroup rootView;
    /**
     * Rotated micro thumbnail built on an io thread in refreshImageArea; the delete button
     * recycles it.
     */
    private Bitmap thumbBitmap;
    /**
     * Held when the permission check answers WAIT, so onRequestPermissionsResult can resume the
     * same call.
     */
    private InvokeParam pendingParam;
    /**
     * Created lazily by getTakePhoto and reused afterwards.
     */
    private ITakePhoto takePhoto;
    private InputMethodManager inputMethodManager;
    protected ImageLoader imageLoader;
    protected String replyId;
    protected String topicId;

    protected String draftKey;
    protected final String contentKey = "content";
    protected final String imgKey = "img";
    protected final int timeoutMillis = 5000;

    /**
     * Read by finish: true wipes the stored draft, false saves the current text.
     */
    protected boolean draftCleared = false;//草稿是否已清除
    protected String draftText = "";
    protected String pendingText = "";

    protected boolean restored = false;
    protected boolean saveDisabled = false;
    protected boolean submitting = false;
    protected boolean sending;
    protected boolean sendEnabled = true;
    protected boolean imageEdited = false;
    protected boolean draftSaved = false;
    protected boolean replyLoaded = false;//回复内容是否已读取
    /**
     * Makes showReplyArea offer the draft dialog at most once per activity instance.
     */
    private boolean unpostShown = false;//是否显示草稿提示框

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound first, listeners are attached to those fields next, and
        // subclass initialisation runs last; attaching listeners earlier would dereference null
        // fields.
        super.onCreate(savedInstanceState);

        updateStatusBarColor();
        updateActionBarColor();

        onInitData();
    }

    /**
     * Looks up the layout's views into fields and creates the image loader; updateActionBarColor
     * depends on these fields being set.
     */
    protected void updateStatusBarColor() {
        contentEdit = (EditText) findViewById(R.id.et_basereply_content);
        imgArea = (RelativeLayout) findViewById(R.id.rl_basereply_imgArea);
        imageView = (RecyclingImageView) findViewById(R.id.custom_basereply_img);
        deleteView = (ImageView) findViewById(R.id.iv_basereply_delete);
		picView= (ImageView) findViewById(R.id.iv_basereply_pic);
        sendView = (TextView) findViewById(R.id.tv_basereply_send);
        rootView = getMainFrame();
        imageLoader = new ImageLoader(BaseReplyActivity.this);
        this.transparentHead = findViewById(R.id.transparent_head);
        // KeyboardAdjustHelper is attached to the content view only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            KeyboardAdjustHelper.attach(findViewById(R.id.content));
        }
    }

    /**
     * Attaches all listeners to the views bound in updateStatusBarColor.
     */
    protected void updateActionBarColor() {
        this.transparentHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through finish means tapping the transparent header also saves or clears
                // the draft.
                finish();
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit asks the subclass to re-evaluate the send button.
                updateSendButton();
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked first; when offline, only a resource message is logged
                // and nothing is submitted.
                if (NetworkUtils.isAnyNetworkConnected()) {
                    // submit runs only while submitting is false and the subclass's canSubmit()
                    // returns true.
                    if (!submitting && canSubmit()) {
                        submit();
                    }
                } else {
                    MiscUtils.logResource(R.string.public_call_interface_failure);
                }
            }
        });

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the preview, so none reach views behind
                // it.
                return true;
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview image is dropped and the thumbnail recycled before the shared
                // selection is cleared, so refreshImageArea sees an empty list, hides the area and
                // resets the padding; the subclass hook runs last.
                imageView.setImageResource(0);
                if (thumbBitmap != null) thumbBitmap.recycle();
                ActivityHelper.clearSelectedImages();
                refreshImageArea();
                onImageCleared();
            }
        });


    }

    /**
     * Called at the end of onCreate, after views and listeners are ready.
     */
    protected abstract void onInitData();

    protected abstract void onImageCleared();

    protected abstract void clearContent();

    protected abstract void submit();

    protected abstract boolean isReplyValid();

    protected abstract void updateSendButton();

    /**
     * Gate checked by the send button before submit.
     */
    protected abstract boolean canSubmit();


    /**
     * Posted to the UI thread so it can be called from any thread. The dialog uses the activity
     * context and cannot be cancelled by the user.
     */
    protected void showSendingDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadingDialog is created on first use and reused afterwards.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BaseReplyActivity.this);
                }
                if (loadingDialog != null) {
                    loadingDialog.setAnimationEnabled(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(msg);
                    loadingDialog.setIconResource(R.drawable.add_topic_sending);
                    // When the activity is finishing, nothing is shown; otherwise the keyboard is
                    // hidden before the dialog appears.
                    if (!isFinishing()) {
                        //隐藏软键盘
                        hideKeyboard(contentEdit);
                        loadingDialog.show();
                    }
                }
            }
        });
    }

    /**
     * 隐藏发送中提示框
     */
    protected void dismissSendingDialog() {
        // isShowing is checked on the calling thread, and only the dismiss itself is posted to the
        // UI thread.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void finish() {
        // Draft persistence happens before the image state is cleared and the activity closes.
        if (!draftCleared) {
            saveDraft();
        } else {
            clearDraft();
        }
        // Clearing ActivityHelper's shared image state means the next reply screen starts with no
        // leftover selection.
        ActivityHelper.clearImageCache();
        ActivityHelper.clearSelectedImages();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(contentEdit);
            }
        });
        super.finish();

    }

    /**
     * Shows the reply root, focuses the editor, and offers the stored draft on the first call
     * only.
     */
    protected void showReplyArea() {
        rootView.setVisibility(View.VISIBLE);
        contentEdit.requestFocus();

        if (!unpostShown) {
            unpostShown = true;
            showUnpostDialog();
        }
    }

    /**
     * 显示草稿提示框
     */
    protected void showUnpostDialog() {
        // The dialog appears only when a non-empty string is stored under getTopicTitle();
        // clearDraft stores an empty string, so a cleared draft suppresses it.
        if (!TextUtils.isEmpty(PrefsHelper.getString(getTopicTitle()))) {
            unpostDialog = new MessageDialog(
                    MiscUtils.getString(R.string.dialog_title_27),
                    MiscUtils.getString(R.string.unpost_content),
                    new DialogListener() {
                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public View getContentView() {
                            return null;
                        }

                        @Override
                        public void onConfirm() {
                            // Confirm calls the subclass's clearContent and then refreshes the
                            // send button.
                            unpostDialog.dismiss();
                            clearContent();
                            updateSendButton();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel wipes the stored draft.
                            clearDraft();
                            unpostDialog.dismiss();
                        }
                    }
                    , 2);
            unpostDialog.show();

        }
    }

    /**
     * 1 means photo and 2 means GIF; takeSuccess reads it to choose the follow-up screen.
     */
    private int pickType = 1;
    protected void pickPhoto() {
        pickType=1;
        // pickPhoto and pickGif both open the same gallery; only pickType tells the two apart
        // later.
        getTakePhoto().onPickFromGallery();
    }
    protected void pickGif() {
        pickType=2;
        getTakePhoto().onPickFromGallery();
    }

    /**
     * Only the first selected image is previewed; with no selection the area is hidden and the
     * editor padding reset.
     */
    protected void refreshImageArea() {
        List<ActivityHelper.ImageItem> imgList = ActivityHelper.getSelectedImages();
        if (imgList != null && imgList.size() > 0) {
            imgArea.setVisibility(View.VISIBLE);
            // Adds a right padding of about 13.33 dp to the editor while the image area is
            // visible.
            contentEdit.setPadding(0, 0, MiscUtils.dpToPx(Double.valueOf(13.333333333)), 0);
            final   ActivityHelper.ImageItem item = imgList.get(0);
            if (item != null) {
                // 后台线程读取并旋转缩略图，主线程显示
                Observable.just(item).subscribeOn(rx.schedulers.Schedulers.io()).map(new rx.functions.Func1<ActivityHelper.ImageItem, Bitmap>() {
                    @Override
                    public Bitmap call(ActivityHelper.ImageItem imageItem) {
                        Bitmap thumbBitmap=null;
                        if (!TextUtils.isEmpty(item.path)) {
                            int degree = AppResources.getImageRotation(item.path);
                            thumbBitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), item.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                            BaseReplyActivity.this.thumbBitmap=AppResources.rotateBitmap(degree, thumbBitmap);
                            return BaseReplyActivity.this.thumbBitmap;
                        }
                        // An empty path yields null, which showBitmap skips, so the previous
                        // preview image stays.
                        return null;
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object bitmap) {
                        showBitmap((Bitmap) bitmap);
                    }

                    public void showBitmap(Bitmap thumbBitmap) {
                        if (thumbBitmap != null) imageView.setImageBitmap(thumbBitmap);
                    }
                });
            }
        } else {
            imgArea.setVisibility(View.GONE);
            contentEdit.setPadding(0, 0, 0, 0);
        }
        // Runs right away, before the asynchronous thumbnail arrives.
        updateSendButton();

    }

    /**
     * Writes an empty string instead of removing the key; showUnpostDialog and saveDraft both
     * treat empty as no draft.
     */
    public void clearDraft() {
        PrefsHelper.put(getTopicTitle(), "");
    }

    public void saveDraft() {

        // The draft text comes from getTopicKey(); when it is empty, the stored draft is wiped
        // instead.
        String text = getTopicKey();

        if (!TextUtils.isEmpty(text)) {
            PrefsHelper.put(getTopicTitle(), text);
        } else {
            clearDraft();
        }
    }

    /**
     * Parses the stored string as JSON; when the text is not valid JSON, the exception is printed
     * and null is returned.
     */
    public JSONObject loadDraft() {
        JSONObject object = null;

        try {
            object = new JSONObject(PrefsHelper.getString(getTopicTitle()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Looked up once and cached.
     */
    protected InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }


    protected void hideKeyboard(View view) {
        // Switches the window to adjust-pan before hiding the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showKeyboard(View view) {
        // Sets adjust-resize together with the always-hidden state flag, then forces the keyboard
        // open for the view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permission needed by the requested method; on WAIT the call is parked in
        // pendingParam, and the returned type lets the caller decide whether to proceed.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(MContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.pendingParam = invokeParam;
        }

        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are mapped to a permission type, then handlePermissionsResult receives
        // the parked pendingParam to resume or abandon.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(BaseReplyActivity.this, type, pendingParam, this);

    }

    public ITakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The handler is built with this activity, which implements InvokeListener, around a
            // ForumPhotoImpl that receives this as both context and result callback.
            takePhoto = (ITakePhoto) TakePhotoInvocationHandler.of(this).bind(new ForumPhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(ImgSelectorResult result) {
        //隐藏软键盘
        hideKeyboard(contentEdit);
        // The gallery result is not used here; pickType 1 opens the folder list limited by
        // imageSizeKey "1", and 2 opens the converted GIF list. Each uses its own request code,
        // and any other value does nothing.
        if (pickType == 1) {
            Intent intent = new Intent(getContext(), ForumImageFoldersActivity.class);
            intent.putExtra(ForumImageFoldersActivity.imageSizeKey, "1");
            startActivityForResult(intent, 35209);
        } else if (pickType == 2) {
            Intent intent = new Intent(getContext(), ConvertedGifListActivity.class);
            intent.putExtra("open_source", 0);
            startActivityForResult(intent, 35216);
        }
    }

    @Override
    public void takeFail(ImgSelectorResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
