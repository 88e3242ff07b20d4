/*
 * Base screen for writing or editing a diary entry of text plus up to nine pictures, with a date
 * picker, a photo source chooser and save and exit flows. onCreate reads the intent flags, finds
 * the views, wires the listeners and then calls the subclass's setupViews. Picture choices live in
 * the shared ActivityHelper selection; refreshPictureList copies them into pictureList, and a
 * main-thread Handler keyed by small integer codes updates the picture strip, the count badge, the
 * keyboard and the step-by-step download of an existing entry's pictures. Subclasses supply
 * validateDiary and doSave; doSave runs on a background thread, so it reaches the UI through the
 * runOnUiThread-based dialog helpers.
 */
package com.obnolio.ubaby.activity.diary;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.controller.photochoser.exception.CameraException;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.TakePhotoInvocationHandler;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.dayima.v2.activity.forum.ForumImageFoldersActivity;
import com.obnolio.dayima.v2.activity.topic.base.ForumPhotoImpl;
import com.obnolio.dayima.v2.activity.topic.util.PostRelativeLayout;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.share.PictureDownloader;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.dayima.v2.util.ActivityHelper.ImageItem;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.diary.DiaryListBean;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.utils.toast.ToastUtils;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"ResourceAsColor"})
public abstract class BaseAddDiaryActivity extends SampleBase implements InvokeListener, TakePhotoResultCallback {
    protected TextView subTitle;
    protected EditText contentEdit;
    private Button picButton;
    protected CheckBox checkBox;
    private TextView picCountText;
    private TextView saveText;
    protected TextView titleText;
    protected com.obnolio.dayima.v2.util.exview.TitlePopup expandHelper;

    private  CustomViewDialog datePickerDialog;
    private  LocalDatePicker datePicker;
    protected View timePicker;

    private LinearLayout popupLayout;
    private InputMethodManager inputMethodManager;
    protected final String contentKey = "diary_content";
    protected final String imgKey = "diary_img";
    protected int diaryDateline; // 编辑一条日记时的时间线
    // Kept in the same order as ActivityHelper.getSelectedImages(), since a removal deletes the
    // same index from both lists.
    protected List<ActivityHelper.ImageItem> pictureList = new ArrayList<ActivityHelper.ImageItem>();
    private PostRelativeLayout picContent;
    protected View currentFocusView = contentEdit;
    protected DiaryListBean diaryBean = new DiaryListBean();

    private View addAreaView;
    protected ImageView titleIcon;
    protected View titleLeftBtn;

    private ImageView rightBtn;
    protected LoadingDialog loadingDialog7;
    protected LoadingDialog savingDialog;
    private com.obnolio.controller.ui.dialog.MessageDialog confirmDialog;
    // Set only by the Action_Pic handler case; it lets the save button accept an entry with
    // pictures and no text.
    private boolean hasPictures;

    // Index into diaryBean.pictures of the picture being downloaded; refreshPictureList advances
    // it while isUploadingPics is true.
    protected int pictureIndex = 0;
    // Server ids of pictures the user removed, filled by onPictureClicked and syncRemovedPicIds.
    protected List<Integer> deletedPicIds = new ArrayList<Integer>();
    // Ids of pictures loaded from the existing entry through the Action_Picadd handler case.
    protected List<Integer> addedPicIds = new ArrayList<Integer>();

    protected int picCounter = 0;

    protected boolean isBabyFeed = false;
    protected boolean isUploadingPics = false;
    protected boolean isEditing = false;
    protected boolean isDirty = false;
    protected boolean isFromList = false;

    // While false the save button only logs a message; the Action_Upload case sets it back to true
    // once every picture of diaryBean has been handled.
    protected boolean canSave = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extras must be read before initViews, because the title text depends on isBabyFeed.
        isBabyFeed = intent.getBooleanExtra("isBbabyFeed",false);
        isFromList = intent.getBooleanExtra("isFromList",false);

        // initViews has to run first: setListeners dereferences the views it finds, and setupViews
        // comes last so a subclass sees the views already wired.
        initViews();
        setListeners();
        setupViews();
    }

    protected void initViews() {
        if(isBabyFeed){
            setTitleBar(true,"喂养日记");
        }else{
            setTitleBar(true,"好孕日记");
        }
        View titleBar = findViewById(R.id.title_root);
        titleText = (TextView) titleBar.findViewById(R.id.actionBarTitle);
        titleIcon = (ImageView) titleBar.findViewById(R.id.topBarTitleIcon);
        titleLeftBtn = titleBar.findViewById(R.id.title_left_btn);
        rightBtn = (ImageView) titleBar.findViewById(R.id.right_btn);

        addAreaView = findViewById(R.id.rl_baseadd_addArea);
        picButton = (Button) findViewById(R.id.iv_baseadd_pic);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        picCountText = (TextView) findViewById(R.id.tv_baseadd_pop);
        saveText = (TextView) findViewById(R.id.tv_baseadd_save);
        picContent = (PostRelativeLayout) findViewById(R.id.pic_content);
        contentEdit = (EditText) findViewById(R.id.et_baseadd_content);
        timePicker = findViewById(R.id.timePicker);
        subTitle = (TextView) findViewById(R.id.subTitle);

        initPopupWindow();
    }

    private PopupWindow popupWindow=null;
    // Builds the bottom chooser once per activity; the picture button and the strip's add item
    // only show it with a slide-in animation.
    private void initPopupWindow() {
        popupWindow =new PopupWindow(this);
        View view = MiscUtils.inflateView(R.layout.photo_item_popupwindows);
        popupLayout=(LinearLayout) view.findViewById(R.id.ll_popup);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gives the popup a non-null background so outside touches and back can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        SkinResolver.applyBackgroundColor(view.findViewById(R.id.ll_popup),SkinResolver.SkinTarget.APP_SKIN,"forum_reply_bg");
        SkinResolver.applyBackgroundColor(view.findViewById(R.id.tv_line),SkinResolver.SkinTarget.APP_SKIN,"forum_divider_gray");
        SkinResolver.applyBackgroundResource(bt1,SkinResolver.SkinTarget.APP_SKIN,"comm_btn_bg1_selector");
        SkinResolver.applyBackgroundResource(bt2,SkinResolver.SkinTarget.APP_SKIN,"comm_btn_bg1_selector");
        SkinResolver.applyBackgroundResource(bt3,SkinResolver.SkinTarget.APP_SKIN,"comm_btn_bg1_selector");
        // Taps on the outer area of the layout dismiss the chooser like the cancel button does.
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }

        });
        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 拍照
                popupWindow.dismiss();
                popupLayout.clearAnimation();
                // Without mounted external storage the choice is only logged and nothing is
                // launched.
                if (!MiscUtils.isExternalStorageMounted()) {
                    MiscUtils.logMessage("未检测到CDcard，拍照不可用!");
                    return;
                }
                // Goes through the lazily built ITakePhoto; a successful result reaches
                // takeSuccess, which starts the camera when the result is null.
                getTakePhoto().onPickFromDocuments();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 照片
                popupWindow.dismiss();
                popupLayout.clearAnimation();
                // A non-null result in takeSuccess opens the folder picker from here.
                getTakePhoto().onPickFromGallery();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to the exit confirmation, so the activity never
        // closes straight from the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开始拍照
     */
    public void startCamera() {
        // Request code 1 is the one onActivityResult checks to add the captured file; the grant
        // flags let the camera app write to a content URI.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureUri = createCaptureUri();
        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(openCameraIntent, 1);
    }

    private String photoDir = null;
    // Photos are stored under a fixed folder on external storage; createCaptureUri creates it on
    // demand.
    private final String photoDirPath = Environment.getExternalStorageDirectory() + "/examplevendor/exampleapp/important/imgs/";
    private Uri captureUri = null;
    private String capturePath = null;
    // Returns null when the folder cannot be created; otherwise it also sets photoDir and
    // capturePath, which onActivityResult reads after the capture.
    protected Uri createCaptureUri() {
        Uri imageFileUri;
        // 检查目录
        File file = new File(photoDirPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                imageFileUri = null;
                return imageFileUri;
            }
        }
        photoDir = file.getPath();

        // 新文件名
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // Names come from the current time at one-second precision, so two captures in the same
        // second get the same file name.
        String photoFileName = dateFormatter.format(new Date()) + ".jpg";// 以时间命名上传的照片
        file = new File(photoDir, photoFileName);
        capturePath = file.getAbsolutePath();
        // 返回URI
        if(Build.VERSION.SDK_INT > 23){
            imageFileUri = FileUriUtils.getUriForFile(ApplicationManager.getContext(),file);
        }else{
            imageFileUri = Uri.fromFile(file);
        }
        return imageFileUri;
    }

    protected void setListeners() {
        // expandHelper is not assigned in this class, so a subclass must set it before the title
        // is tapped.
        titleLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleIcon.setBackgroundResource(R.drawable.community_open);
                expandHelper.showAligned(titleText,true);
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes at once when there is neither text nor a picture; otherwise it asks
                // first, like the back key.
                if (TextUtils.isEmpty(contentEdit.getText().toString()) && pictureList.size() < 1) {
                    finish();
                } else {
                    showExitConfirm();
                }
            }
        });

        // Gives the content field the touch handling that hides the picture strip and shows the
        // keyboard.
        bindContentEdit(contentEdit);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast is shown on each change while the text is longer than 8000 characters;
                // the input itself is not cut.
                if (s.length() > 8000) {
                    ToastUtils.showToast("已到8000字上限", ApplicationManager.getContext());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates canSubmit after every edit so the save button follows the text.
                updateSaveButton();
            }
        });

        timePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageTracker.getInstance().trackEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MyDiary_EditDiary_ModifyDate.toKey()});
                showDatePicker();
            }
        });



        picButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With pictures the tap sends code 0 (Action_Next) to show the strip and hide the
                // keyboard; with none it opens the photo source chooser.
                if (pictureList.size() > 0) {
                    hideKeyboard(v);
                    handler.sendEmptyMessage(0);
                } else {
                    hideKeyboard(contentEdit);
                    // 弹框
                    popupLayout.startAnimation(AnimationUtils.loadAnimation(BaseAddDiaryActivity.this,
                            R.anim.activity_translate_in));
                    popupWindow.showAtLocation(addAreaView, Gravity.BOTTOM,0,0);
                }
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without pictures, text is required; the messages go through
                // MiscUtils.logObjectDetail and the save stops.
                if (!hasPictures) {
                    if (TextUtils.isEmpty(contentEdit.getText().toString()) && pictureList.size() < 1) {
                        MiscUtils.logObjectDetail("随便写点什么吧，亲～");
                        return;
                    } else if (contentEdit.getText().toString().length() < 1) {
                        MiscUtils.logObjectDetail("需要添点文字哦，亲～");
                        return;
                    }
                }
                if (canSave == false) {
                    MiscUtils.logObjectDetail("您的日记未加载成功,无法上传");

                } else {
                    // validateDiary runs on the UI thread; doSave then runs on a new thread, so an
                    // implementation must not touch views directly.
                    if (validateDiary()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doSave();
                            }
                        }).start();
                    }
                }
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        picContent.setOnItemClickListener(new PostRelativeLayout.OnItemClickListener() {
            @Override
            public void onAddClicked(int position, ActivityHelper.ImageItem imageItem) {
                // Only the add item at position 10010 opens the chooser; other positions do
                // nothing.
                if (position == 10010) {
                    hideKeyboard(contentEdit);
                    // 弹框
                    popupLayout.startAnimation(AnimationUtils.loadAnimation(BaseAddDiaryActivity.this, R.anim.activity_translate_in));
                    popupWindow.showAtLocation(addAreaView, Gravity.BOTTOM,0,0);
                }
            }

            @Override
            public void onPictureClicked(int position, ActivityHelper.ImageItem imageItem) {
                // Tapping a picture removes it: its id goes to deletedPicIds, the same index
                // leaves both pictureList and the shared selection, and code 2 (Action_Pic)
                // updates the badge and save button.
                if (pictureList != null && position < pictureList.size()) {
                    deletedPicIds.add(pictureList.get(position).id);
                    pictureList.remove(position);

                    picContent.setViewList(pictureList);
                    handler.sendEmptyMessage(2);
                    ActivityHelper.getSelectedImages().remove(position);
                    picContent.refresh();

                    // When the last picture goes, the shared selection and image cache are cleared
                    // too.
                    if (pictureList.size() == 0) {
                        ActivityHelper.clearImageCache();
                        ActivityHelper.clearSelectedImages();
                    }
                }
            }
        });
        /** 必须启动的时候加载这个方法 **/
        picContent.setup(getContext(), pictureList);
        SkinResolver.applyBackgroundColor(picContent.findViewById(R.id.ll_facechoose),SkinResolver.SkinTarget.APP_SKIN,"forum_reply_btn_rl_bg");
    }

    // Message codes for the handler; the literal 0, 1 and 2 sent elsewhere in this class are
    // Action_Next, Action_Pref and Action_Pic.
    private  final int Action_Next = 0x0000;
    private  final int Action_Pref = 0x0001;
    private  final int Action_Pic = 0x0002;
    private  final int Action_Upload = 0x0003;
    private  final int Action_Picadd = 0x0004;
    // Created on the activity's main thread, so every case runs there even when the message is
    // sent from a Timer or a background thread.
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Action_Next:
                    picContent.setVisibility(View.VISIBLE);
                    hideKeyboard(contentEdit);
                    break;
                case Action_Pref:
                    picContent.setVisibility(View.GONE);
                    showKeyboard(currentFocusView);
                    break;
                case Action_Pic:
                    // Updates the badge and hasPictures from the current list size, then the save
                    // button and the subclass hook.
                    int size = pictureList.size();
                    if (size > 0) {
                        picCountText.setVisibility(View.VISIBLE);
                        picCountText.setText(String.valueOf(size));
                        hasPictures = true;
                    } else {
                        picCountText.setVisibility(View.GONE);
                        hasPictures = false;
                    }
                    updateSaveButton();
                    onPicCountChanged();
                    break;
                case Action_Upload:
                    // One step of loading an existing entry's pictures: enqueue diaryBean.pictures
                    // at pictureIndex for download, or, once the index reaches the list size, hide
                    // the loading dialog and allow saving.
                    if (pictureIndex < diaryBean.pictures.size()) {
                        PictureItem picture = diaryBean.pictures.get(pictureIndex);
                        PictureDownloader.getInstance(getContext()).enqueue(picture);
                    } else {
                        hideLoadingDialog();
                        canSave = true;
                    }
                    break;
                case Action_Picadd:
                    // msg.obj carries the local path of the picture at pictureIndex; an empty path
                    // stops here, so neither the list nor pictureIndex moves.
                    String path = (String) msg.obj;
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }
                    ImageItem item = new ImageItem();
                    // The item keeps the server id of the picture at pictureIndex, and that id is
                    // also recorded in addedPicIds.
                    item.id = diaryBean.pictures.get(pictureIndex).id;
                    addedPicIds.add(item.id);
                    item.path = path;
                    item.selected = true;
                    item.originalPath = path;
                    item.thumbPath = path;
                    item.selected = true;
                    // Marked as not needing upload, since the picture already belongs to the saved
                    // entry.
                    item.sourceType = 2;
                    item.needUpload = false;
                    ActivityHelper.getSelectedImages().add(item);
                    // While isUploadingPics is true this advances pictureIndex and posts
                    // Action_Upload, so each added picture triggers the next download until the
                    // list is exhausted.
                    refreshPictureList();
                    break;
            }
        }
    };

    // Attaches the focus and keyboard handling to an editor; it can be called for any EditText a
    // subclass adds.
    protected void bindContentEdit(final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching an editor shows the keyboard, sends code 1 (Action_Pref) to hide the
                // picture strip, and remembers the editor so Action_Pref can later refocus it.
                showKeyboard(editText);
                handler.sendEmptyMessage(1);
                currentFocusView = editText;
                // Returning false leaves the touch to the EditText itself, so cursor placement and
                // focus still work.
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Enabled when canSubmit holds: the text is not blank according to PostUtil.isBlank, or at
    // least one picture is attached.
    private void updateSaveButton() {
        if (canSubmit()) {
            saveText.setEnabled(true);
        } else {
            saveText.setEnabled(false);
        }
    }

    private boolean canSubmit() {
        return !PostUtil.isBlank(contentEdit.getText().toString()) || hasPictures;
    }

    @Override
    public void finish() {
        // The picture selection and cache in ActivityHelper are shared state, so they are cleared
        // on every exit to keep them out of the next diary screen.
        ActivityHelper.clearSelectedImages();
        ActivityHelper.clearImageCache();
        // Posted to the UI thread because finish can be reached from the confirmation dialog
        // callbacks.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideKeyboard(contentEdit);
            }
        });
        super.finish();
    }

    // Request code 0; the folder picker is given a limit of 9 pictures, and a result code of 35209
    // makes onActivityResult re-read the selection.
    protected void openPicFolder() {
        hideKeyboard(contentEdit);
        Intent intent = new Intent(getContext(), ForumImageFoldersActivity.class);
        Bundle data = new Bundle();
        data.putInt("add_pic_num", 9);
        intent.putExtras(data);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked for every request code, not just the folder picker's.
        if (resultCode == 35209) {
            refreshPictureList();
        }
        // A capture is added only while fewer than 9 images
        // are attached, the same limit passed to the folder picker.
        if (requestCode == 1 ){
            if(resultCode == RESULT_OK){
                // The captured file is used for path and thumbnail; originalPath comes from
                // FileUriUtils.getFilePath and stays empty if it throws CameraException.
                if (ActivityHelper.getSelectedImages().size() < 9) {
                    Uri uri = captureUri;
                    try {
                        if (uri != null) {
                            String realFilePath ="";
                            try {
                                realFilePath=FileUriUtils.getFilePath(captureUri,this);
                            } catch (CameraException e) {
                                e.printStackTrace();
                            }
                            ImageItem item = new ImageItem();
                            item.path = capturePath;
                            item.originalPath = realFilePath;
                            item.thumbPath = capturePath;
                            item.selected = true;
                            ActivityHelper.getSelectedImages().add(item);
                            refreshPictureList();
                        }
                    } catch (Exception e) {
                    }
                }
            }

        }
    }

    /**
     * <p>
     * 刷新图片列表
     * </p>
     */
    protected void refreshPictureList() {
        // Rebuilds pictureList from the shared selection and then drives the handler; a null or
        // empty selection counts as no pictures.
        List<ActivityHelper.ImageItem> items = ActivityHelper.getSelectedImages();
        if (null == items || items.size() == 0) {
            if (pictureList.size() > 0) {
                pictureList.clear();
                picContent.setViewList(pictureList);
                picContent.refresh();
            }
            handler.sendEmptyMessage(Action_Pic);
            // After 200 ms a Timer thread posts Action_Pref through the UI thread, which hides the
            // picture strip and reopens the keyboard once the list has emptied.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(Action_Pref);
                        }
                    });
                }
            }, 200);
        } else {
            // Copies the selection item by item, so pictureList holds the same ImageItem objects
            // as ActivityHelper.
            pictureList.clear();
            for (ImageItem item : items) {
                pictureList.add(item);
            }

            if (pictureList.size() > 0) {
                picContent.setViewList(pictureList);
                picContent.refresh();
            }
            // Action_Next shows the strip before Action_Pic updates the badge and save button.
            handler.sendEmptyMessage(Action_Next);
            handler.sendEmptyMessage(Action_Pic);
        }
        // Part of the step-by-step picture load: each refresh during that load moves to the next
        // index and asks for it.
        if (isUploadingPics) {
            pictureIndex++;
            Message msg = new Message();
            msg.what = Action_Upload;
            handler.sendMessage(msg);
        }
    }

    /******
     * 已添加的图片若不在 picList 中，就加入待删除列表
     *
     * @param picList
     */
    protected void syncRemovedPicIds(List<ImageItem> picList) {
        // For each id in addedPicIds, scans picList; items with id 0 are skipped, and an id
        // without a match is appended to deletedPicIds. Example: addedPicIds 5 and 8 with picList
        // ids 0 and 5 appends 8 only.
        for (int i = 0; i < addedPicIds.size(); i++) {
            int picId = addedPicIds.get(i).intValue();
            boolean isFine = false;
            if (picList.size() != 0) {
                for (int j = 0; j < picList.size(); j++) {
                    ImageItem item = picList.get(j);
                    if (item.id == 0) {
                        continue;
                    }
                    if (picId == item.id) {
                        isFine = true;
                        break;
                    }
                }
            }
            // An empty picList matches nothing, so every added id is appended.
            if (!isFine) {
                deletedPicIds.add(picId);
            }
        }
    }

    // Built lazily on the UI thread and reused; it can be cancelled with back but not by touching
    // outside.
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadingDialog7 == null) {
                    loadingDialog7 = new LoadingDialog(BaseAddDiaryActivity.this);
                }
                if (loadingDialog7 != null) {
                    loadingDialog7.setCanceledOnTouchOutside(false);
                    loadingDialog7.setCancelable(true);
                    loadingDialog7.setMessage("正在获取日记内容");
                    // Not shown once the activity is finishing, since showing a dialog for a
                    // finishing activity can fail.
                    if (!BaseAddDiaryActivity.this.isFinishing()) {
                        hideKeyboard(contentEdit);
                        loadingDialog7.show();
                    }
                }
            }
        });
    }

    // The isShowing check happens on the calling thread; only cancel is posted to the UI thread.
    protected void hideLoadingDialog() {
        if (loadingDialog7 != null && loadingDialog7.isShowing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loadingDialog7.cancel();
                }
            });
        }
    }

    // Unlike the loading dialog it cannot be cancelled by the user, and the icon animation is
    // turned off.
    protected void showSavingDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (savingDialog == null) {
                    savingDialog = new LoadingDialog(BaseAddDiaryActivity.this);
                }
                if (savingDialog != null) {
                    savingDialog.setCanceledOnTouchOutside(false);
                    savingDialog.setCancelable(false);
                    savingDialog.setMessage("正在保存日记");
                    savingDialog.setIconResource(R.drawable.add_topic_sending);
                    savingDialog.setAnimationEnabled(false);
                    if (!BaseAddDiaryActivity.this.isFinishing()) {
                        hideKeyboard(contentEdit);
                        savingDialog.show();
                    }
                }
            }
        });
    }

    // Safe to call from doSave's background thread for the same reason as hideLoadingDialog.
    protected void hideSavingDialog() {
        if (savingDialog != null && savingDialog.isShowing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    savingDialog.cancel();
                }
            });
        }
    }

    // The dialog is built once on first use and reused; confirm finishes the activity, cancel just
    // closes it, and discard also hides the saving dialog.
    protected void showExitConfirm() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (confirmDialog == null) {
                    confirmDialog = new MessageDialog(MiscUtils.getStringResource(R.string.dialog_title_27), "日记还没有保存，确定要关闭页面吗？", new DialogListener() {

                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            confirmDialog.dismiss();
                            BaseAddDiaryActivity.this.finish();

                        }

                        @Override
                        public void onDiscard() {
                            confirmDialog.dismiss();
                            hideSavingDialog();

                        }

                        @Override
                        public View getCustomView() {
                            return null;
                        }
                    }, 2);
                }
                confirmDialog.show();
            }
        });
    }

    // Caches the system input method service after the first lookup.
    protected InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    // Switching the window to ADJUST_PAN here is what lets the next showKeyboard call act.
    protected void hideKeyboard(View v) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getInputMethodManager().hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    protected void showKeyboard(View v) {
        // Acts only when the mode is ADJUST_PAN, as hideKeyboard leaves it, so a second show
        // without a hide in between does nothing; it then switches to ADJUST_RESIZE and forces the
        // keyboard up.
        if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getInputMethodManager().showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
    }

    // Only writes the given text into the subtitle; the date picker passes the chosen date as
    // year-month-day.
    protected void registerPush(String time) {
        subTitle.setText(time);
    }

    private  void showDatePicker() {
        getDatePickerDialog().show();
    }

    // Created on first use and reused, so the picker keeps its last date between openings.
    private  CustomViewDialog getDatePickerDialog() {

        if (datePickerDialog == null) {
            View view = MiscUtils.inflateView(R.layout.ex_dialog_date_picker);
            datePickerDialog = new CustomViewDialog(getContext(), view, MiscUtils.getStringResource(R.string.other_button_ok),
                    MiscUtils.getStringResource(R.string.other_button_cancle), "请选择记录日期:", false);

            datePicker = (LocalDatePicker)view.findViewById(R.id.txtLastPeriod);
            datePickerDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // android.text.format.Time.set takes day, month, year in that order; the month
                    // is zero-based, like the picker's.
                    Time t = new Time();
                    t.set(datePicker.getDay(),datePicker.getMonth(),datePicker.getYear());
                    // toMillis returns -1 when the time cannot be normalized, which becomes 0
                    // seconds here and takes the first branch.
                    long d = t.toMillis(false)/1000;
                    if (d < 1) {
                        // 时间无效时，取当天时间线
                        setDateline(0l);
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.pregnant_49));
                    } else if (d > DateCalendar.getTodayStartTime()) {
                        MiscUtils.logMessage("不能选择未来时间哦");
                    } else {
                        // Builds the dateline from zero-padded parts: picker month index 2 becomes
                        // 3 and then "03", day 7 becomes "07", and the year digits followed by
                        // 0307 are parsed as a long and stored in diaryDateline.
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDay();
                        String m = "";
                        if(month<10)
                        {
                            m = "0"+month;
                        }
                        else
                        {
                            m = ""+month;
                        }

                        String dd = "";
                        if(day<10)
                        {
                            dd = "0"+day;
                        }
                        else
                        {
                            dd = ""+day;
                        }
                        long date = Long.parseLong(MiscUtils.concatValues(year,m ,dd ));
                        diaryDateline = (int)date;

                        // The same padded parts are shown in the subtitle joined by hyphens.
                        String showDate = year+"-"+m+"-"+dd;
                        registerPush(showDate);
                    }
                }
            });
        }
        return datePickerDialog;
    }

    // Moves the picker to the day of a dateline; 0 means today, via
    // CalendarLogic20.getTodayDateline. The picker must exist, so this is only safe after
    // getDatePickerDialog has run.
    private void setDateline(long timeline) {
        if (0 == timeline) {
            timeline = CalendarLogic20.getTodayDateline();
        }
        Time t2 = new Time();
        // datelineToSeconds gives seconds, hence the multiplication by 1000 for Time's
        // milliseconds.
        t2.set(CalendarLogic20.datelineToSeconds(timeline) * 1000l);
        datePicker.setDate(t2.year,t2.month,t2.monthDay,null);
    }


    // Called once at the end of onCreate, after every view and listener is ready.
    protected abstract void setupViews();

    // Called from the Action_Pic case each time the picture count is recomputed.
    protected abstract void onPicCountChanged();

    // Runs on the UI thread right before doSave; returning false stops the save.
    protected abstract boolean validateDiary();

    // Runs on a new background thread started by the save button.
    protected abstract void doSave();

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // A WAIT result means the system permission dialog is pending, so the call is kept for
        // onRequestPermissionsResult to continue.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(MContextWrap.of(this),
                invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.pendingInvokeParam = invokeParam;
        }
        return type;
    }
    private InvokeParam pendingInvokeParam;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Passes the stored call along with the outcome so PermissionManager can resume or drop
        // it.
        PermissionManager.handlePermissionsResult(this, type, pendingInvokeParam, this);

    }

    private ITakePhoto takePhoto;
    // Built once and reused for every chooser action.
    public ITakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (ITakePhoto) TakePhotoInvocationHandler.of(this).bind(new ForumPhotoImpl(this, this));
        }

        return takePhoto;
    }

    @Override
    public void takeSuccess(ImgSelectorResult result) {
        // A null result starts the camera capture flow; any other result opens the folder picker.
        if(result == null){
            startCamera();
        }else{
            openPicFolder();
        }

    }

    // A failed pick is ignored; no message is shown.
    @Override
    public void takeFail(ImgSelectorResult result, String msg) {

    }

    // Cancelling the pick leaves the screen as it was.
    @Override
    public void takeCancel() {

    }
}
