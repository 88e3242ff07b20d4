/*
 * Runs a question-to-doctor screen where the user writes a question and attaches up to nine
 * photos. MyQuestionsPagerPresenter supplies the tab pages, the text field, the add-photo button
 * and the submit view. Photos come from a bottom popup that opens the camera or the gallery
 * picker, and return through takeSuccess into the shared selectedImages list, which the presenter
 * and PhotoAdapter both read. When finish runs, the text and image paths are saved as a JSON draft
 * in preferences under the getTopicTitle key. The next onCreate offers to restore that draft
 * through a dialog.
 */
package com.obnolio.ubaby.activity.doctor;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.takephoto.TakePhotoConfig;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.controller.topbar.MultipleTopBar;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.topic.base.TopicKeyProvider;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.core.MutiPicturePickerActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TopicKeyProvider so that getTopicKey builds the draft JSON and getTopicTitle gives
 * the preference key that saveDraft, clearDraft and readDraftJson all share.
 */
public class AskAboutDoctorActivity extends MutiPicturePickerActivity implements TopicKeyProvider {
    private MultipleTopBar topBar;
    private MyQuestionsPagerPresenter contentController;

    private PagerSlidTabStrip tabStrip;
    private NoScrollViewPager viewPager;
    private RecyclerView recyclerView;

    /**
     * Shared selection, mutated in place and handed to the presenter's constructor. Order matters:
     * a camera capture goes in at index 0, and a gallery result replaces the whole list.
     */
    public ArrayList<ImageInfo> selectedImages = new ArrayList<>();

    private ImageRequestOptions imageOptions;
    private AskAboutDoctorActivity.PhotoAdapter photoAdapter;

    private String questionType;//问题类型
    private String doctorId;
    private String clinicName;//诊所名称


    private AskDoctorView doctorView;

    private ImageView addPhotoButton;
    private PopupWindow popupWindow;
    private LinearLayout popupLayout;
    private Button cameraButton;

    private InputMethodManager inputMethodManager;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        questionType = intent.getStringExtra("questionType");
        doctorId = intent.getStringExtra("doctorId");
        clinicName = intent.getStringExtra("hymClinicName");
        contentController.getAskDoctorView().setDoctorInfo(questionType, doctorId, clinicName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.askaboutdoctoractivity);
        setupTitle(true, "医生问诊");
        // Order matters: initData must fill questionType, doctorId and clinicName before
        // initContent passes them to the doctor view, and showCancelDialog runs last because
        // restoring writes into the presenter's text field and the adapter created in initContent.
        initData();
        initViews();
        initContent();
        initPopup();
        showCancelDialog();
    }

    private void initData() {
        // Thumbnails are decoded at 55dp square, with no retries, and the same drawable is used as
        // placeholder and error image.
        imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .setSize(new ImageRequestOptions.ImageSize(MiscUtils.dpToPx(55.0F), MiscUtils.dpToPx(55.0F)))
                .placeholder(R.drawable.forum_icon_dayima)
                .error(R.drawable.forum_icon_dayima)
                .setRetryLimit(0)
                .build();

        questionType = getIntent().getStringExtra("questionType");
        doctorId = getIntent().getStringExtra("doctorId");
        clinicName = getIntent().getStringExtra("hymClinicName");
    }

    private void initViews() {
        tabStrip = findViewById(R.id.pst_tabs);
        viewPager = findViewById(R.id.viewPager);
        topBar = findViewById(R.id.multipleTopBar);
        topBar.getTitleView().setText("问医生");
        topBar.getLeftView().setVisibility(View.VISIBLE);
        viewPager.setNoScroll(true);
    }

    private void initContent() {
        contentController = new MyQuestionsPagerPresenter(this, tabStrip, viewPager, selectedImages);
        addPhotoButton = contentController.getPhotoButton();
        // Hides the keyboard first so the popup isn't covered, starts the slide-in animation on
        // the panel, then shows the popup anchored to the bottom of the window.
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(contentController.getEditText());
                popupLayout.startAnimation(AnimationUtils.loadAnimation(AskAboutDoctorActivity.this, R.anim.activity_translate_in));
                popupWindow.showAtLocation(addPhotoButton, Gravity.BOTTOM, 0, 0);
            }
        });
        recyclerView = contentController.getRecyclerView();
        photoAdapter = new AskAboutDoctorActivity.PhotoAdapter();
        recyclerView.setAdapter(photoAdapter);

        doctorView = contentController.getAskDoctorView();
        // After a successful submit the selection is emptied in place and the thumbnails are
        // refreshed, so the next question starts with no photos.
        doctorView.setOnSuccessListener(new AskDoctorView.SuccessListener() {
            @Override
            public void onSuccess() {
                selectedImages.clear();
                photoAdapter.notifyDataSetChanged();
            }
        });
        contentController.getAskDoctorView().setDoctorInfo(questionType, doctorId, clinicName);
    }

    private void initPopup() {
        popupWindow = new PopupWindow(this);
        View view = MiscUtils.inflateView(R.layout.photo_item_popupwindows);
        popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
        //Resize the pop-up window
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for touches outside it to dismiss it, which
        // pairs with the focusable and outside-touchable settings below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //Enable outside to get the focus
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);

        View parent = view.findViewById(R.id.parent);
        //Take a picture
        cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button photoButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        //设置背景
        SkinResolver.applyBackgroundColor(view.findViewById(R.id.ll_popup), SkinResolver.SkinTarget.FORUM_SKIN, "forum_reply_bg");
        SkinResolver.applyBackgroundColor(view.findViewById(R.id.tv_line), SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyBackgroundResource(cameraButton, SkinResolver.SkinTarget.FORUM_SKIN, "comm_btn_bg1_selector");
        SkinResolver.applyBackgroundResource(photoButton, SkinResolver.SkinTarget.FORUM_SKIN, "comm_btn_bg1_selector");
        SkinResolver.applyBackgroundResource(cancelButton, SkinResolver.SkinTarget.FORUM_SKIN, "comm_btn_bg1_selector");

        // Tapping the area around the button panel closes the popup the same way the cancel button
        // does.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nine-photo cap is checked before the popup is dismissed, so at the limit the
                // popup stays open and only the message is logged.
                if (selectedImages.size() >= 9) {
                    MiscUtils.logMessage("您已达到选择照片的最大数量！");
                    return;
                }

                popupWindow.dismiss();
                popupLayout.clearAnimation();
                // Without mounted external storage the capture isn't started, though the popup has
                // already closed.
                if (!MiscUtils.isExternalStorageMounted()) {
                    MiscUtils.logMessage("未检测到SDcard，拍照不可用!");
                    return;
                }

                takePhoto();
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();

                pickFromGallery();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }

    private void takePhoto() {
        try {
            // This is set before the capture starts so that takeSuccess can tell a camera result
            // from a gallery result. It is reset when a camera result with at least one image
            // arrives, and when the gallery is opened.
            awaitingCapture = true;
            Uri uri = createCaptureUri();
            getTakePhoto().onPickFromCapture(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pickFromGallery() {
        // Clearing the flag makes takeSuccess treat the result as a full gallery selection. The
        // picker is preloaded with the current list, which is why its result replaces
        // selectedImages rather than appending.
        awaitingCapture = false;
        getTakePhoto().onPickMultiple(TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig())
                .setDefaultSelectedList(selectedImages)
                .build());
    }

    /**
     * Set by takePhoto and cleared by pickFromGallery or by a non-empty camera result; read only
     * in takeSuccess.
     */
    private boolean awaitingCapture;

    @Override
    public void takeSuccess(ImgSelectorResult result) {
        ArrayList<ImageInfo> images = result.getImages();
        // A null or empty result clears the whole selection, whichever picker produced it.
        if (images == null || images.isEmpty()) {
            selectedImages.clear();
        } else {
            // Only the first returned image is used for a capture. For example, list [a, b] plus
            // capture c becomes [c, a, b]. The nine-photo cap is not rechecked here.
            if (awaitingCapture) {
                awaitingCapture = false;
                // insert captured image into first position
                selectedImages.add(0, images.get(0));
            } else {
                selectedImages.clear();
                selectedImages.addAll(images);
            }
        }
        // The presenter gets the updated list before the thumbnail row is redrawn.
        contentController.setImageData(selectedImages);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1000 jumps back to the first page; any other result reloads the question
        // list with an empty argument. The superclass still receives every result afterwards,
        // including photo-picker results.
        if (resultCode == 1000) {
            viewPager.setCurrentItem(0);
        } else {
            contentController.loadQuestions("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Field names inside the draft JSON; doc_img holds the image array as a string, not as a
     * nested array.
     */
    private final String docContentKey = "doc_content";
    private final String docImgKey = "doc_img";
    private MessageDialog cancelDialog;

    protected void showCancelDialog() {
        // The dialog appears only when a non-empty draft is stored. The positive button restores
        // it into the form, and the negative button discards it.
        String docStr = PrefsHelper.getString(getTopicTitle());
        if (!TextUtils.isEmpty(docStr)) {
            cancelDialog = new MessageDialog(MiscUtils.getStringResource(R.string.cancel_ask_question), MiscUtils.getStringResource(R.string.continue_ask_question), MiscUtils.getStringResource(R.string.dialog_title_27), MiscUtils.getStringResource(R.string.find_question), new DialogListener() {
                @Override
                public View getContentView() {
                    return null;
                }

                @Override
                public void onShow() {

                }

                @Override
                public void onPositiveClick() {
                    restoreDraft();
                    photoAdapter.notifyDataSetChanged();
                    cancelDialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    clearDraft();
                    cancelDialog.dismiss();
                }
            }
                    , 2);
            cancelDialog.show();
        }
    }

    /**
     * Fills the text field from doc_content, then parses doc_img as a second JSON document. Paths
     * whose file is gone or empty are skipped, so deleted photos drop out silently. The stored
     * draft is cleared afterwards, so the dialog isn't offered again until a later finish saves a
     * new one.
     */
    protected void restoreDraft() {
        JSONObject jsonObject = readDraftJson();
        try {
            if (jsonObject.has(docContentKey)) {
                String content = jsonObject.getString(docContentKey);
                contentController.getEditText().setText(content);
            }
            if (jsonObject.has(docImgKey)) {
                String imgStr = jsonObject.getString(docImgKey);
                if (!TextUtils.isEmpty(imgStr)) {
                    selectedImages.clear();
                    // A malformed image array stops parsing at the bad entry; images added before
                    // it and the restored text stay in place.
                    try {
                        // A stored draft looks like
                        // {"doc_content":"hi","doc_img":"[{\"path\":\"/a.jpg\"}]"}, so the string
                        // read from doc_img is parsed again here.
                        JSONArray images = new JSONArray(imgStr);
                        int length = images.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject image = images.getJSONObject(i);
                            ImageInfo info = new ImageInfo(image.getString("path"));
                            File target = new File(info.imagePath);
                            if (target.exists() && target.length() > 0)
                                selectedImages.add(info);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        clearDraft();
        cancelDialog.dismiss();
    }

    @Override
    public void finish() {
        // The draft is saved only while AskDoctorView.sEnabled is false; otherwise any stored
        // draft is removed. The helper caches are cleared either way.
        if (!AskDoctorView.sEnabled) {
            saveDraft();
        } else {
            clearDraft();
        }
        ActivityHelper.clearImageCache();
        ActivityHelper.clearSelectedImages();
        // runOnUiThread runs the task at once when finish is called on the UI thread, so the
        // keyboard is hidden before super.finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(contentController.getEditText());
            }
        });
        super.finish();
    }

    protected void hideKeyboard(View v) {
        // Switches the soft input mode to pan before hiding the keyboard for the given view's
        // window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 隐藏虚拟键盘
        getInputMethodManager().hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    protected InputMethodManager getInputMethodManager() {
        // Lazily fetched system service, cached for later keyboard hides.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    /**
     * Serialises each selected path as {"path": ...}, for example two images give
     * [{"path":"a"},{"path":"b"}]. It returns an empty string when nothing is selected, so
     * getTopicKey leaves doc_img out.
     */
    public String buildImagesJson() {
        int count = selectedImages.size();

        JSONArray images = new JSONArray();

        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", selectedImages.get(i).imagePath);
                images.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return images.length() > 0 ? images.toString() : "";
    }

    /**
     * Returns an empty string when there is neither text nor any image, which makes saveDraft
     * clear the stored draft instead of saving an empty object.
     */
    @Override
    public String getTopicKey() {
        try {
            JSONObject jsonObject = new JSONObject();
            String content = contentController.getEditText().getText().toString();

            if (!TextUtils.isEmpty(content)) {
                jsonObject.put(docContentKey, content);
            }
            String image = buildImagesJson();
            Log.e("TAG...img", image);
            if (!TextUtils.isEmpty(image)) {
                jsonObject.put(docImgKey, image);
            }

            if (jsonObject.length() > 0) {
                return jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getTopicTitle() {
        return "key_ask_doctor";
    }

    /**
     * Returns null when the stored text isn't valid JSON.
     */
    public JSONObject readDraftJson() {
        JSONObject json = null;
        try {
            json = new JSONObject(PrefsHelper.getString(getTopicTitle()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void clearDraft() {
        // Stores an empty string rather than removing the key; showCancelDialog treats an empty
        // value as no draft.
        PrefsHelper.putValue(getTopicTitle(), (Object) "");
    }

    public void saveDraft() {
        String json = getTopicKey();
        if (!TextUtils.isEmpty(json)) {
            PrefsHelper.putValue(getTopicTitle(), json);
        } else {
            clearDraft();
        }
    }

    /**
     * Rows mirror selectedImages directly, with one thumbnail and one delete icon per entry.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(AskAboutDoctorActivity.this).inflate(R.layout.item_doctor_add_photo, null, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder holder1 = (PhotoViewHolder) holder;
            File target = new File(selectedImages.get(position).imagePath);

            GlideImageLoader.load(holder1.photoView, target, imageOptions, null);
            // The click removes by the position captured at bind time. The full refresh that
            // follows rebinds every row, so each row's captured position matches the list again.
            holder1.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedImages.remove(position);
                    photoAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return selectedImages.size();
        }
    }

    /**
     * Holds the thumbnail and delete icon from item_doctor_add_photo for reuse by PhotoAdapter.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public ImageView deleteView;

        public PhotoViewHolder(View view) {
            super(view);

            photoView = view.findViewById(R.id.iv_photo);
            deleteView = view.findViewById(R.id.iv_delete_photo);

        }
    }
}
