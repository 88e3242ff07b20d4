/*
 * Runs a screen for composing a topic: a title, a rich body of text and images, an anonymous flag
 * and a set of knowledge tags. onCreate reads the intent extras, binds the views, sets the header,
 * fetches the tags for knowledgeId through KnowledgeService, and offers to restore a draft kept in
 * prefs under "reviewTopic". Images come from a bottom popup, either the camera or a multi-picker,
 * with at most 12 per post. Submitting runs checkInput and then either submitWithUpload, an Rx
 * subscriber on KnowledgeService, or submitTopic, a blocking ApiClient call on a new thread.
 * Success sets result code 153 with the returned topic JSON; finish stores a draft unless
 * topicSaved is set.
 */
package com.obnolio.dayima.v2.activity.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Subscriber;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.remote.KnowledgeService;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.takephoto.TakePhotoConfig;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.photo.MutiPhotoPickerActvity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.dayima.v2.view.txtview.richeditor.IRichImageClickListener;
import com.obnolio.dayima.v2.view.txtview.richeditor.RichEditorData;
import com.obnolio.dayima.v2.view.txtview.richeditor.RichAreaEditorText;
import com.obnolio.dayima.v2.view.vote.MultiLineVoteViewGroup;
import com.obnolio.dayima.v2.view.vote.VoteItem;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加话题的Activity
 *
 */
public class KnowledgeAddTopicAct extends MutiPhotoPickerActvity {

    /**
     * The view the image popup is anchored to at the bottom of the screen.
     */
    private View addArea;
    private TextView addPicView;
    /**
     * When checked, both submit paths send "isanonymous" as "1", otherwise "0".
     */
    protected CheckBox anonymousCheck;
    private TextView popView;// 弹框
    private TextView sourceTitleView;// 来源标题

    private InputMethodManager inputMethodManager;
    protected  RichAreaEditorText richEditor;
    private EditText titleEdit;
    /**
     * Built in initPopupWindow, which bindViews calls, so it exists before initEditorListeners
     * wires the add-picture button to it.
     */
    private PopupWindow popupWindow = null;
    /**
     * Comes from the "k_g_type" extra, with 7 as the fallback. It picks the header text in
     * initHeader and is sent as "topicTypeId".
     */
    int topicType;
    /**
     * Comes from "k_g_id" with 319 as the fallback. Both submit paths overwrite it with 83 when
     * the post is an evaluation.
     */
    private int topicGroupId;
    /**
     * Used for the tag fetch in initViews, and sent as "knowledgeId" on posts that are not
     * evaluations.
     */
    private String knowledgeId;
    private String relatedTitle;
    private LinearLayout popupLayout;
    /**
     * Set true when a submit starts and back to false on every success, error or exception path.
     * submitClick refuses a new submit while it is true.
     */
    protected boolean posting = false;
    /**
     * Set true only by the success branch of submitWithUpload. When true, finish skips writing a
     * draft.
     */
    protected  boolean topicSaved = false;
    /**
     * With the default true, submit goes through submitWithUpload. False sends it through
     * submitTopic on a worker thread.
     */
    protected  boolean postDirectly = true;
    //显示知识点
    public RelativeLayout knowledgeLayout;
    public TextView defaultText;
    public TextView editPoint;
    public MultiLineVoteViewGroup voteGroup;
    /**
     * Each item's content holds a tagId and its title holds the tagName. The submit paths join the
     * contents with "#" into "wikiTags".
     */
    public ArrayList<VoteItem> knowledgeList;
    public LinearLayout arrowRight;
    /**
     * Holds the subscriber of the current upload. It is unsubscribed before a new upload replaces
     * it and again in onDestroy.
     */
    public Subscriber<JSONObject> subscriber;
    /**
     * productId and isEvaluating work together: when isEvaluating equals "1", the request carries
     * "isEvaluating" and, if it is non-empty, "prodId" instead of "knowledgeId".
     */
    public String productId;
    public String isEvaluating;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both ids arrive as string extras and are parsed here, with 7 and 319 given as the
        // fallbacks.
        topicType = MiscUtils.parseIntOr(intent.getStringExtra("k_g_type"), 7);
        topicGroupId  = MiscUtils.parseIntOr(intent.getStringExtra("k_g_id"), 319);
        knowledgeId = intent.getStringExtra("k_k_id");
        relatedTitle = intent.getStringExtra("related_title");
        productId = intent.getStringExtra("product_id");
        isEvaluating = intent.getStringExtra("isEvaluating");
        bindViews();
        initHeader();
        updateRelatedTitle();
        initEditorListeners();
        // showKnowledge list
        initViews();
        // check for app cache restore
        checkReviewDraft();
    }

    /**
     * 绑定知识点标签
     */
    public void initViews() {
        knowledgeLayout = (RelativeLayout) this.findViewById(R.id.relative_knowledge);
        defaultText = (TextView) knowledgeLayout.findViewById(R.id.defaultText);
        editPoint = (TextView) knowledgeLayout.findViewById(R.id.edit_point);
        voteGroup = (MultiLineVoteViewGroup) knowledgeLayout.findViewById(R.id.viewGroup);
        arrowRight = (LinearLayout) knowledgeLayout.findViewById(R.id.arrow_right);
        knowledgeList = new ArrayList<VoteItem>();
        voteGroup.setOnItemClickListener(new KnowledgePointListener());
        Subscriber subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                loadTags(jsonObject);
            }

            public void loadTags(JSONObject jsonObject) {
                loadKnowledgeTags(jsonObject);
            }
        };
        // The response reaches loadKnowledgeTags through onNext.
        KnowledgeService.getInstance().fetchKnowledgeTags(subscriber, knowledgeId);
    }

    /**
     * Appends one VoteItem per entry of the response's "list" array to knowledgeList. For example,
     * [{"tagId":"5","tagName":"A"}] gives content "5" and title "A". If a later entry lacks a key,
     * the JSONException ends the loop and the items already added are kept. Either way,
     * showKnowledgeList then refreshes the area.
     */
    public void loadKnowledgeTags(JSONObject jsonObject) {
        JSONArray jsonArray = null;
        try {
            jsonArray = jsonObject.getJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    VoteItem voteItem = new VoteItem();
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    voteItem.content = object.getString("tagId");
                    voteItem.title = object.getString("tagName");
                    knowledgeList.add(voteItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showKnowledgeList(knowledgeList);
    }
    private void initHeader() {
        // Types 6 and 7 each get their own title and hint. Any other type keeps the layout's
        // defaults. The right button always submits through submitClick.
        if (topicType == 6) {
            setTitle("问一下");
            titleEdit.setHint(R.string.forum_topic_hint_ask_title);
        } else if (topicType == 7) {
            setTitle("晒经验");
            titleEdit.setHint(R.string.forum_topic_hint_exp_title);
        }
        setLeftBackground(R.drawable.common_back);
        setRightText("发布", submitClick);
    }
    /**
     * 绑定view
     */
    private void bindViews() {
        // The title field belongs to richEditor, so the title and the body live in one editor.
        // Tapping an image in it opens a preview keyed by that image.
        addArea = findViewById(R.id.rl_baseadd_addArea);
        addPicView = findViewById(R.id.iv_baseadd_pic);
        anonymousCheck = findViewById(R.id.checkbox);
        popView = findViewById(R.id.tv_baseadd_pop);
        richEditor = findViewById(R.id.richEditor);
        titleEdit = richEditor.getTitleView();
        sourceTitleView = findViewById(R.id.tv_src_title);
        richEditor.setClickListener(new IRichImageClickListener() {
            @Override
            public void onClick(String key, int id) {
                showImagePreview(key);
            }
        });
        initPopupWindow();
        titleEdit.requestFocus();
    }
    private void updateRelatedTitle() {
        // Hides the source line when there is no related title. Otherwise it shows the title with
        // an "@" in front.
        if(TextUtils.isEmpty(relatedTitle)) {
            sourceTitleView.setVisibility(View.GONE);
        }
        else {
            sourceTitleView.setText("@"+relatedTitle);
        }
    }
    private void initEditorListeners() {
        // Touching the title field brings up the keyboard through bindEditText. The add-picture
        // button hides the keyboard first, then slides in the popup content and shows the popup at
        // the bottom of addArea.
        bindEditText(titleEdit);
        addPicView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(titleEdit);
                popupLayout.startAnimation(AnimationUtils.loadAnimation(KnowledgeAddTopicAct.this,R.anim.activity_translate_in));
                popupWindow.showAtLocation(addArea, Gravity.BOTTOM, 0, 0);
            }
        });
    }
    private OnClickListener submitClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only runs when some network is connected. The tracking event fires before
            // validation, so it counts attempts that checkInput later rejects. Offline taps only
            // log a failure message.
            if (NetworkUtils.isAnyNetworkConnected()) {
                PageTracker.getInstance().track(new String[]{
                        getClass().getSimpleName(),
                        PageTracker.TrackEvent.APP_FORUM_POSTTOPIC.toKey()
                });
                if ( !posting && checkInput()) {
                    if (postDirectly) {
                        submitWithUpload();
                    } else {
                        // submitTopic makes a blocking network call, so it runs on its own thread.
                        // Its UI work goes through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                submitTopic();
                            }
                        }).start();
                    }
                }
            } else {
                MiscUtils.logResource(R.string.public_call_interface_failure);
            }

        }
    };

    //popupWindow
    private void initPopupWindow() {
        // The popup fills the width and wraps its height. A background drawable together with
        // outside touch and focus lets a tap outside the content dismiss it. Each button dismisses
        // the popup and clears the slide animation that initEditorListeners started.
        popupWindow = new PopupWindow(this);
        View view = MiscUtils.inflateView(R.layout.photo_item_popupwindows);
        popupLayout = view.findViewById(R.id.ll_popup);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);

        RelativeLayout parent = view.findViewById(R.id.parent);
        Button camera = view.findViewById(R.id.item_popupwindows_camera);
        Button photo = view.findViewById(R.id.item_popupwindows_Photo);
        Button cancel = view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
                // A photo is only taken when external storage is mounted.
                if (!MiscUtils.isExternalStorageMounted()) {
                    MiscUtils.logMessage("未检测到SDcard，拍照不可用!");
                } else {
                    int imageCount = richEditor.getImageCount();

                    // More than 11 existing images means 12 are already in the editor, so the
                    // camera is refused.
                    if(imageCount > 11) {
                        MiscUtils.logObjectDetail("亲,最多可以选择12张图片哦~~");
                    }
                    else {
                        takePhoto();
                    }
                }
            }
        });
        photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
                // pickImages checks the 12-image limit itself.
                pickImages();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }
    @Override
    protected void resetPickerState() {

    }

    @Override
    public void takeSuccess(ImgSelectorResult result) {
        if (result != null && result.getImages() != null) {
            ArrayList<ImageInfo> images = result.getImages();
            List<String> imgs = new ArrayList<>();
            if(images.size() == 1) {
                ImageInfo imgInfo = images.get(0);
                if (imgInfo.isCropped()) {
                    richEditor.addImage(imgInfo.imagePath);
                }
                else {
                    richEditor.addImage(imgInfo.imagePath);
                }
            }
            else {
                for(ImageInfo image : images) {
                    imgs.add(image.imagePath);
                }
                richEditor.addImageList(imgs);
            }
        }
    }

    /**
     * The picker limit is what is left of 12. For example, with 9 images already in the editor the
     * picker allows at most 3 more. With 12 it shows the limit message instead.
     */
    protected void pickImages() {
        hideKeyboard(titleEdit);
        int imageCount = richEditor.getImageCount();
        if(imageCount > 11) {
            MiscUtils.logObjectDetail("亲,最多可以选择12张图片哦~~");
        }
        else {
            getTakePhoto().onPickMultiple(
                    TakePhotoConfig.parseBuilder(TakePhotoConfig.getDefaultConfig())
                    .setLimit(12 - imageCount)
                    .build());
        }
    }
    // check if input has enough content
    protected boolean checkInput() {

        if (PostUtil.isNickEmpty()){
            LoginLauncher.openLogin();
            return false;
        }

        String title = richEditor.getTitleData();

        if (TextUtils.isEmpty(title)) {
            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.aplacation_alert2));
            return false;
        }

        if (title.length() > 50) {
            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_topic_add_1));
            return false;
        }

        if (title.length() < 4) {
            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_topic_add_3));
            return false;
        }
        //这里应采取每一个段落加起来的方法
        List<RichEditorData> segments = richEditor.buildEditData();
        // The joined text includes a 9-character placeholder for each image that sits among text
        // segments, so images count toward the 5000 limit.
        String contentText = joinContent(segments);

        if (contentText.length() > 5000) {
            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_topic_add_2));
            return false;
        }
        int imageCount = richEditor.getImageCount();
        if( imageCount == 0 && contentText.length() < 10) {
            //要求发帖内容需要同时满足文字数≥10;
            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_topic_add_4));
            return false;
        }

        return true;
    }
    /**
     * Text segments are appended as they are, and each image segment adds the "{{<img>}}"
     * placeholder. For example, text "Hi", an image and text "there" give "Hi{{<img>}}there". If
     * there is no text segment at all, count stays 0 and the result is "", even when images exist.
     */
    private String joinContent(List<RichEditorData> segments) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for(RichEditorData ES : segments) {
            if(ES.getText() != null) {
                builder.append(ES.getText());
                count ++;
            }
            else if(ES.getImagePath() != null){
                builder.append("{{<img>}}");
            }
        }
        return count > 0 ? builder.toString() : "";
    }
    /**
     * On touch it shows the keyboard, queues a second show through the handler and records the
     * field as focusedView. Returning false lets the EditText still handle the touch, for example
     * to place the cursor.
     */
    protected void bindEditText(EditText editText) {
        editText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(editText);
                handler.sendEmptyMessage(1);
                focusedView = editText;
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
    private Uri photoUri = null;
    private String photoPath = null;
    private String photoDir = null;

    /**
     * Folder on external storage where captured photos are written. createImageUri creates it when
     * needed.
     */
    private final String imageDir = Environment.getExternalStorageDirectory() + "/obnolio/ubaby/important/imgs/";

    @Override
    protected Uri createImageUri() {
        File dir = new File(imageDir);

        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (!success) {
                return null;
            }
        }
        photoDir = dir.getPath();
        String imageFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File imgFile = new File(photoDir, imageFileName + ".jpg");
        photoPath = imgFile.getAbsolutePath();
        if (Build.VERSION.SDK_INT > 23) {
            return FileUriUtils.getUriForFile(ApplicationManager.getContext(), imgFile);
        }

        return Uri.fromFile(imgFile);
    }

    /**
     * Fetches the system service on first use and caches it.
     */
    protected InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    /**
     * Switching to ADJUST_PAN here also puts the window into the one mode that showKeyboard acts
     * on, so hiding the keyboard re-enables the next show.
     */
    protected void hideKeyboard(View v) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getInputMethodManager().hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Does nothing unless the window is in ADJUST_PAN. Otherwise it switches to resize mode and
     * forces the keyboard up for the given view.
     */
    protected void showKeyboard(View v) {
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            getInputMethodManager().showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
    }
    protected View focusedView = titleEdit;
    /**
     * Created on the activity's thread, so it runs messages on the main looper. Message 0 hides
     * the keyboard for the title, message 1 shows it for focusedView, and any other code is
     * ignored.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideKeyboard(titleEdit);
                    break;
                case 1:
                    showKeyboard(focusedView);
                    break;
            }
        }
    };

    /**
     * A click on any tag opens AddKnowledgePointActivity with the whole current list, whatever the
     * index. The reply comes back in onActivityResult under request code 35192. Removing a tag
     * does nothing here.
     */
    class KnowledgePointListener implements MultiLineVoteViewGroup.OnItemClickListener {

        @Override
        public void onItemClick(int index) {
            Intent intent = new Intent(KnowledgeAddTopicAct.this, AddKnowledgePointActivity.class);
            intent.putExtra("knowledge_data", knowledgeList);
            startActivityForResult(intent, 35192);
        }

        @Override
        public void onItemRemove(int index) {

        }
    }

    /**
     * Shows one of two states: the tag group with the point label in gray_1 when tags exist, or
     * the hidden group with the placeholder text in gray_3 when the list is empty.
     */
    public void showKnowledgeList(ArrayList<VoteItem> voteItems) {
        if(voteItems.size() > 0 ){
            voteGroup.setVisibility(View.VISIBLE);
            defaultText.setText(R.string.topic_knowledge_label_point);
            voteGroup.setData(voteItems);
            defaultText.setTextColor(getResources().getColor(R.color.gray_1));
        }else if(voteItems.size() == 0){
            voteGroup.setVisibility(View.GONE);
            defaultText.setText(R.string.topic_knowledge_label_txt);
            defaultText.setTextColor(getResources().getColor(R.color.gray_3));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1 with RESULT_OK, the image at photoUri is added when photoUri is set.
        // Any error while resolving its path is swallowed and no image is added.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if(photoUri != null) {
                try {
                    String imgPath = FileUriUtils.getFilePath(photoUri, getTopActivity());
                    richEditor.addImage(imgPath);
                }
                catch (Exception ex) {
                }
            }
        }
        // The returned list replaces the tags in place, so the same knowledgeList object the
        // submit paths read now holds the edited tags. resultCode is not checked here; any
        // returned data goes through.
        if(requestCode == 35192 && data != null) {
            ArrayList<VoteItem> voteItems = (ArrayList<VoteItem>) data.getSerializableExtra("knowledge_data");
            knowledgeList.clear();
            knowledgeList.addAll(voteItems);
            showKnowledgeList(knowledgeList);
        }
    }
    // app cache variable
    private MessageDialog reviewDialog;

    /**
     * JSON keys shared by buildDraftJson, which writes them, and restoreDraft, which reads them.
     */
    protected final String titleKey = "title";
    protected final String contentKey = "content";
    protected final String imgKey = "img";


    /**
     * Offers a restore only when a non-empty draft is stored. Negative clears the draft. Positive
     * loads it through restoreDraft. Cancel leaves it stored, so it is offered again on the next
     * open.
     */
    protected void checkReviewDraft() {
        if (!TextUtils.isEmpty(PrefsHelper.getString("reviewTopic"))) {
            reviewDialog = new MessageDialog(MiscUtils.getStringResource(R.string.dialog_title_27), MiscUtils.getStringResource(R.string.unpost_content),
                    new DialogListener() {

                        @Override
                        public void onNegative() {
                            PrefsHelper.putValue("reviewTopic", "");
                            reviewDialog.dismiss();
                        }

                        @Override
                        public void onPositive() {
                            restoreDraft();
                            reviewDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public View getCustomView() {
                            return null;
                        }
                    }, 2);
            reviewDialog.show();
        }
    }

    protected void restoreDraft() {
        try {
            JSONObject draftJson = new JSONObject(PrefsHelper.getString("reviewTopic"));
            if(draftJson.has(titleKey)) {
                titleEdit.setText(draftJson.getString(titleKey));
            }
            List<String> contentParts = null;
            List<String> contentImages = null;
            if(draftJson.has(contentKey)) {
                String content = draftJson.getString(contentKey);
                content.split("@@q@@");
                contentParts = Arrays.asList(content.split("@@q@@"));
            }
            if(draftJson.has(imgKey)) {
                String imgs = draftJson.getString(imgKey);
                String[] imgSource = imgs.split("@@q@@");
                contentImages = Arrays.asList(imgSource);
            }
            richEditor.setContent(contentImages, contentParts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PrefsHelper.putValue("reviewTopic", "");
        reviewDialog.dismiss();
    }

    @Override
    public void finish() {

        // Runs on every exit, including the one after a successful post. An unsaved editor is
        // written as a draft. An empty editor writes nothing, which leaves any stored value as it
        // was.
        ActivityHelper.clearImageCache();
        ActivityHelper.clearSelectedImages();

        if(!topicSaved) {
            // save draft
            String draft = buildDraftJson();
            if (!TextUtils.isEmpty(draft)) {
                PrefsHelper.putValue("reviewTopic", draft);
            }
        }
        // finish can be reached from submitTopic's worker thread, so hiding the keyboard is posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(titleEdit);
            }
        });
        super.finish();
    }

    public String buildDraftJson() {
        try {
            JSONObject draft = new JSONObject();
            String title = richEditor.getTitleData();
            List<RichEditorData> contents = richEditor.buildEditData();
            StringBuilder imgs = new StringBuilder();
            StringBuilder strContent = new StringBuilder();
            for(RichEditorData segment : contents) {
                if(segment.getText() != null) {
                    strContent.append(segment.getText());
                }
                else if(segment.getImagePath() != null){
                    strContent.append("@@q@@{{<img>}}@@q@@");
                    imgs.append(segment.getImagePath()).append("@@q@@");
                }
            }

            String content = strContent.toString();
            if(!TextUtils.isEmpty(title)) draft.put(titleKey, title);
            if(!TextUtils.isEmpty(content)) draft.put(contentKey, content);
            String imgStr = imgs.toString();
            if(!TextUtils.isEmpty(imgStr)) draft.put(imgKey, imgStr);

            if(draft.length() > 0) {
                return draft.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posted to the UI thread because submitTopic calls it from a worker. The inherited
     * loadingDialog is created once and reused. It cannot be cancelled by touch or back, and it is
     * not shown if the activity is finishing.
     */
    protected void showPostingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(KnowledgeAddTopicAct.this);
                }

                if (loadingDialog != null) {
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(R.string.add_topic_posting_text);
                    loadingDialog.setIconResource(R.drawable.add_topic_sending);
                    loadingDialog.setAnimationEnabled(false);
                    if (!isFinishing()) {
                        hideKeyboard(titleEdit);
                        loadingDialog.show();
                    }
                }
            }
        });
    }

    /**
     * The showing check runs on the calling thread, and only the dismissal is posted to the UI
     * thread.
     */
    protected void dismissPostingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }
    /**
     * Runs on a worker thread. It sends the title, the joined content, the anonymous flag, the
     * evaluation or knowledge fields, the group, the type, and the tags joined with "#". For
     * example, tags with contents "12" and "34" give wikiTags "12#34". The upload parts come from
     * PostUtil.buildUploadParts.
     */
    protected void submitTopic() {
        String isAnonymous = anonymousCheck.isChecked() ? "1" : "0";
        posting = true;
        showPostingDialog();
        String contentText = "";
        contentText = joinContent(richEditor.buildEditData());
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("isanonymous", isAnonymous));
        params.add(new BasicNameValuePair("title", titleEdit.getText().toString()));
        params.add(new BasicNameValuePair("content", contentText));
        if(!TextUtils.isEmpty(isEvaluating) && isEvaluating.equals("1")) {
            if(!TextUtils.isEmpty(productId)) {
                params.add(new BasicNameValuePair("prodId", productId));
            }
            params.add(new BasicNameValuePair("isEvaluating","1"));
            topicGroupId = 83;
        }else {
            params.add(new BasicNameValuePair("knowledgeId",knowledgeId));
        }
        params.add(new BasicNameValuePair("topicgroupid", topicGroupId + ""));
        //拼接 多个参数
        if (knowledgeList != null && knowledgeList.size() > 0) {
            String content = null;
            for (int i = 0, size = knowledgeList.size(); i < size; i++) {
                if (i == 0) {
                    content = knowledgeList.get(0).content;
                } else {
                    content += "#" + knowledgeList.get(i).content;
                }
            }
            params.add(new BasicNameValuePair("wikiTags", content));
        }
        params.add(new BasicNameValuePair("topicTypeId", topicType + ""));

        ArrayList<NetRequest> parts = PostUtil.buildUploadParts();

        try {
            JSONObject object = ApiClient.getInstance().requestSync("topic@topic", "addtopic", params, parts, new NetConfig.ProgressListener() {

                @Override
                public void onProgress(long totalBytes, long uploadedBytes) {
                    // When the upload finishes, the dialog switches to the posted text, icon and
                    // colour on the UI thread and is then dismissed.
                    if (uploadedBytes >= totalBytes) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadingDialog.setMessage(R.string.add_topic_posted_text);
                                loadingDialog.setIconResource(R.drawable.trade_icon_post_success);
                                loadingDialog.setTextColor(getResources().getColor(R.color.loading_dialog_title_success));
                                dismissPostingDialog();
                            }
                        });
                    }

                }
            });
            // On errno 0 the returned topic, with the top-level timestamp copied into it, goes
            // back under result code 153. Without a "topic" key no result is set before finish.
            if (object != null && object.getInt("errno") == 0) {
                posting = false;
                dismissPostingDialog();
                if (object.has("topic")) {
                    JSONObject topicInfo = object.getJSONObject("topic");
                    topicInfo.put("timestamp", object.get("timestamp"));
                    Intent intent = new Intent();
                    intent.putExtra("topicInfo", topicInfo.toString());
                    setResult(153, intent);
                }
                finish();
            } else {
                dismissPostingDialog();
                posting = false;
                if (object != null && object.has("errdesc")) {
                    // Error codes 10014 and 10013 show errdesc in a message dialog whose buttons
                    // all just dismiss it. Any other errdesc is logged, and a reply without
                    // errdesc logs a generic failure string.
                    if (object.getInt("errno") == 10014 || object.getInt("errno") == 10013) {
                        final String errdesc = object.getString("errdesc");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                postDialog = new MessageDialog(getContext(), MiscUtils.getStringResource(R.string.dialog_title_27), errdesc,
                                        new DialogListener() {

                                            @Override
                                            public void onNegative() {
                                                postDialog.dismiss();
                                            }

                                            @Override
                                            public void onPositive() {
                                                postDialog.dismiss();
                                            }

                                            @Override
                                            public void onCancel() {
                                                postDialog.dismiss();
                                            }

                                            @Override
                                            public View getCustomView() {
                                                return null;
                                            }
                                        }, 1);
                                if(!isFinishing()) {
                                    postDialog.show();
                                }
                            }
                        });
                    } else {
                        MiscUtils.logMessage(object.getString("errdesc"));
                    }
                } else {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_4));
                }
            }
        } catch (Exception e) {
            // Any exception, including a JSON error, closes the dialog and clears posting so the
            // user can submit again.
            dismissPostingDialog();
            posting = false;
            e.printStackTrace();
        }
    }
    private MessageDialog postDialog;

    /**
     * Builds the same fields as submitTopic into a map and adds "isMixContent". It is "0" when the
     * joined text is empty, and otherwise "1" only if the editor has images. For example, text
     * plus two images gives "1", text alone gives "0", and images alone give "0" because
     * joinContent returns "".
     */
    private void submitWithUpload() {

        HashMap<String, String> params = new HashMap<>();
        String isAnonymous = anonymousCheck.isChecked() ? "1" : "0";
        posting = true;
        showPostingDialog();
        params.put("isanonymous", isAnonymous);
        if(!TextUtils.isEmpty(isEvaluating) && isEvaluating.equals("1")) {
            if(!TextUtils.isEmpty(productId)) {
                params.put("prodId", productId);
            }
            params.put("isEvaluating","1");
            topicGroupId = 83;
        }else {
            params.put("knowledgeId",knowledgeId);
        }
        params.put("topicgroupid", topicGroupId + "");
        //拼接 多个参数
        if (knowledgeList != null && knowledgeList.size() > 0) {
            int size = knowledgeList.size();
            String content = null;
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    content = knowledgeList.get(0).content;
                } else {
                    content += "#" + knowledgeList.get(i).content;
                }
            }
            params.put("wikiTags", content);
        }
        params.put("topicTypeId", topicType + "");

        String contentText = joinContent(richEditor.buildEditData());
        boolean hasImages = TextUtils.isEmpty(contentText) ? true : richEditor.getImageCount() != 0;
        params.put("isMixContent", TextUtils.isEmpty(contentText)? "0" : hasImages ? "1" :"0");
        //生成图片表单数据
        ArrayList<NetRequest> parts = buildImageList();
        // Dropping the previous subscriber means only the latest upload's callbacks act on the
        // screen.
        if (subscriber != null) {
            subscriber.unsubscribe();
            subscriber = null;
        }

        subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissPostingDialog();
            }

            // Resets both flags so a retry is possible and finish will save a draft. It shows the
            // error message, or a generic image-processing message when there is none.
            @Override
            public void onError(Throwable e) {
                dismissPostingDialog();
                posting = false;
                topicSaved = false;
                if(e != null && !TextUtils.isEmpty(e.getMessage())) {
                    MiscUtils.logObjectDetail("上传失败：" + e.getMessage());
                }
                else {
                    MiscUtils.logObjectDetail("图片处理失败，请重新上传！");
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                handleResult(jsonObject);
            }

            // On errno 0 it sets topicSaved so finish skips the draft, then returns result code
            // 153, with the topic and its timestamp when present. Codes 10014 and 10013 show
            // errdesc in an HtmlDialog built on the app context, other codes show errdesc as a
            // message, and any exception resets the flags.
            public void handleResult(JSONObject object) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.setMessage(R.string.add_topic_posted_text);
                    loadingDialog.setIconResource(R.drawable.trade_icon_post_success);
                    loadingDialog.setTextColor(getResources().getColor(R.color.loading_dialog_title_success));
                }
                try {
                    if (object != null) {
                        if (object.getInt("errno") == 0) {
                            posting = false;
                            topicSaved = true;
                            if (object.has("topic")) {
                                JSONObject topicInfo = object.getJSONObject("topic");
                                topicInfo.put("timestamp", object.get("timestamp"));
                                Intent intent = new Intent();
                                intent.putExtra("topicInfo", topicInfo.toString());
                                setResult(153, intent);
                            }
                            else {
                                setResult(153);
                            }
                            finish();
                        } else {
                            posting = false;
                            topicSaved = false;

                            if (object.has("errdesc")) {
                                final String errdesc = object.getString("errdesc");
                                if (object.getInt("errno") == 10014 || object.getInt("errno") == 10013) {
                                    HtmlDialog dialog = new HtmlDialog(Base.getAppContext(), MiscUtils.getStringResource(R.string.dialog_title_27),
                                            errdesc, true, false);
                                    if(!isFinishing()) {
                                        dialog.show();
                                    }
                                } else {
                                    MiscUtils.logObjectDetail(errdesc);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    posting = false;
                    topicSaved = false;
                }
            }
        };

        // The joined content and the title go as separate arguments next to the parameter map and
        // the image parts.
        KnowledgeService.getInstance().postAnswerWithImages(subscriber, params, parts, contentText, titleEdit.getText().toString());


    }
    /**
     * Walks the editor segments and turns each image into a multipart entry: the compressed bytes,
     * the file name, the type "jpeg" and the field "pic[]". An OutOfMemoryError while filling a
     * part skips that image. It returns null when no part was added, for example on a text-only
     * post.
     */
    private ArrayList<NetRequest> buildImageList() {
        int count = 0;
        ArrayList<NetRequest> parts = null;
        List<RichEditorData> segments = richEditor.buildEditData();

        if(segments != null) {
            parts = new ArrayList<>();
            for(RichEditorData ES : segments) {
                if(!TextUtils.isEmpty(ES.getImagePath())) {
                    NetRequest part = new NetRequest();
                    part.setTitle(ES.getImagePath());
                    byte[] data = AppResources.compressImage(ES.getImagePath(), 1600, 80);
                    if(data == null) {
                        break;
                    }
                    File f = new File(ES.getImagePath());

                    if (data != null) {
                        try {

                            part.setBody(data);
                            part.setDescription(f.getName());
                            part.setName("jpeg");
                            part.setUrl("pic[]");
                            parts.add(part);
                            ++count;
                        } catch (OutOfMemoryError e) {// 内存溢出，
                            System.gc();
                        }
                    }
                }
            }
        }
         return count > 0 ? parts : null;
    }



    @Override
    protected void onDestroy() {
        if (subscriber != null) {
            subscriber.unsubscribe();
            subscriber = null;
        }
        super.onDestroy();
    }
    @Override
    protected boolean isCropEnabled() {
        return false;
    }
}
