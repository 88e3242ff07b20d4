/*
 * Base screen for writing a group or topic post: it wires a rich editor (with its own title
 * field), a bottom photo popup for the camera or gallery, a vote options list and a
 * knowledge-point area, and leaves validation, sending and draft content to subclasses through
 * abstract hooks. onCreate builds views, then listeners, then subclass data, then offers any saved
 * draft. Drafts live in PrefsHelper under the key getTopicTitle(): finish() saves the text from
 * getTopicKey() unless topicSent is set, and clears it otherwise. Sending runs doSend() on a new
 * thread, so the dialog helpers post their work to the UI thread. The shared handler shows or
 * hides the keyboard and scrolls the vote list.
 */
package com.obnolio.dayima.v2.activity.topic.base;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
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
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.takephoto.TakePhotoConfig;
import com.obnolio.controller.supportanimator.reveal.FabToolbar;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.utils.glide.FileUriUtils;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.photo.MutiPhotoPickerActvity;
import com.obnolio.dayima.v2.activity.topic.AddKnowledgePointActivity;
import com.obnolio.dayima.v2.adapter.SendTopicAdapter;
import com.obnolio.dayima.v2.model.SendTopicBean;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.dayima.v2.view.txtview.richeditor.IRichImageClickListener;
import com.obnolio.dayima.v2.view.txtview.richeditor.RichAreaEditorText;
import com.obnolio.dayima.v2.view.vote.MultiLineVoteViewGroup;
import com.obnolio.dayima.v2.view.vote.VoteItem;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组、话题发布公共功能部分
 */
public abstract class BaseAddActivity extends MutiPhotoPickerActvity implements TopicKeyProvider {


    /**
     * 插入图片区域
     */
    protected View addArea;

    /**
     * 文章标题 TextView
     */
    protected EditText titleEditText;

    /**
     * Opens the camera/gallery popup; sendButton starts the network check, checkSendable() and
     * doSend() chain.
     */
    protected TextView picButton;
    protected TextView sendButton;


    /**
     * 确认对话框
     */
    protected MessageDialog confirmDialog;
    /**
     * 是否匿名发帖
     */
    protected CheckBox checkBox;

    protected final String titleKey = "title";
    protected final String contentKey = "content";
    protected final String imageKey = "img";
    /**
     * Read by finish(): false saves the current draft, true clears it, so a subclass must set it
     * after a post succeeds.
     */
    protected boolean topicSent = false;

    protected View firstContentView;
    protected View selectedGroupRoot;
    //普通帖的选择按钮

    protected View topicSpinnerView;
    protected TextView textLabel;
    /**
     * 传入选中的话题
     */
    protected TextView topicLabelIcon;
    protected View rightArrow;
    //组列表加载信息
    protected View groupListLayout;
    protected View noGroupListLayout;
    protected View joinGroupText;
    /*投票草稿箱*/
    public ListView voteList;
    //投票适配器
    public SendTopicAdapter voteAdapter;
    //跳转到下一页要传递的数据
    public List<SendTopicBean> topicBeans;
    /**
     * List actually bound to voteAdapter; setupVoteList refills it from topicBeans or with two
     * placeholder options, and the attach button clears it.
     */
    public List<SendTopicBean> displayedBeans;
    /*知识点草稿数据*/
    public RelativeLayout knowledgeLayout;
    public TextView defaultText;
    public TextView editPoint;
    public MultiLineVoteViewGroup knowledgeGroup;
    /**
     * Same list object is passed to the knowledge editor and refilled in place from its result, so
     * knowledgeGroup keeps showing it.
     */
    public ArrayList<VoteItem> knowledgePoints;
    protected RichAreaEditorText richEditor;
    protected FabToolbar fabToolbar;
    protected TextView eventText;

    protected View leftButtonView;
    protected View voteOptionLayout;
    protected TextView rightTextView;
    protected TextView actionBarTitle;
    protected View.OnClickListener voteClickListener;
    /**
     * Scrolled to the bottom when the handler receives message 33881.
     */
    private ScrollView voteScrollView;
    /**
     * 焦点所在的控件
     */
    protected View focusedView = titleEditText;

    /**
     * The send click returns early while this is true; this class never sets it, so subclasses own
     * setting and resetting it around doSend().
     */
    protected boolean sending = false;


    /**
     * Order matters: initActions needs the views from initViews, initData runs once listeners
     * exist, and the draft dialog comes last so its choice acts on a fully built screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActions();
        initData();
        showDraftDialog();
    }

    /**
     * richEditor must be found before titleEditText is read from it, and initPopup must run before
     * initActions, because the photo button uses popupLayout and popupWindow.
     */
    protected void initViews() {
        firstContentView = findViewById(R.id.firstContent);
        selectedGroupRoot = findViewById(R.id.selectedGroupRoot);
        picButton = (TextView) findViewById(R.id.iv_baseadd_pic);
        sendButton = (TextView) findViewById(R.id.tv_baseadd_send);

        addArea = findViewById(R.id.rl_baseadd_addArea);

        checkBox = (CheckBox) findViewById(R.id.checkbox);

        topicSpinnerView = findViewById(R.id.topicSpinner);
        textLabel = (TextView) findViewById(R.id.tv_text);
        topicLabelIcon = (TextView) findViewById(R.id.topicLableIcon);
        rightArrow = findViewById(R.id.rightArrow);
        groupListLayout = findViewById(R.id.groupListLL);
        noGroupListLayout = findViewById(R.id.noGroupListRL);
        joinGroupText = findViewById(R.id.joinGroupTxt);
        richEditor = (RichAreaEditorText) findViewById(R.id.richEditor);
        fabToolbar = (FabToolbar) findViewById(R.id.fab_toolbar);

        titleEditText = richEditor.getTitleView();
        leftButtonView = findViewById(R.id.left_btn_view);
        rightTextView = (TextView) findViewById(R.id.rightTxtView);
        actionBarTitle = (TextView) findViewById(R.id.actionBarTitleView);
        voteScrollView=(ScrollView)findViewById(R.id.voteScrollView);
        voteOptionLayout=findViewById(R.id.editorVoteOptionRl);
        initPopup();
        setupVoteList();
        setupKnowledgeArea();
        richEditor.setClickListener(new IRichImageClickListener() {
            @Override
            public void onClick(String str, int resType) {
                showImagePreview(str);
            }
        });

       // When topicBeans holds 1 to 4 options the last one is flagged isAdd, for example 3 options
       // sets index 2; with exactly 5 every isAdd flag is cleared; an empty list is left as is.
       // updateAttachState() then lets the subclass redraw.
       findViewById(R.id.attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabToolbar.collapse();
                displayedBeans.clear();
                if (topicBeans.size() - 1 >= 0 && topicBeans.size() != 5) {
                    SendTopicBean bean = topicBeans.get(topicBeans.size() - 1);
                    if (!bean.isAdd) {
                        bean.isAdd = true;
                    }
                } else if (topicBeans.size() == 5) {
                    for (SendTopicBean bean : topicBeans) {
                        if (bean.isAdd) {
                            bean.isAdd = false;
                        }
                    }
                }
                updateAttachState();

            }
        });
        eventText = (TextView) findViewById(R.id.event);
        // Rebuilds the vote list from topicBeans before revealing the toolbar contents, so saved
        // options show again each time, then sends a click event to SensorsTracker.
        voteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupVoteList();
                fabToolbar.showContents();
                HashMap<String, Object> params = new HashMap<>();
                params.put("element_name", "发帖页面-投票的点击");
                SensorsTracker.getInstance().track2(params,"ClickButton");
            }
        };
        voteOptionLayout.setOnClickListener(voteClickListener);

        findViewById(R.id.saveOptionsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveOptions();
            }
        });


        //焦点获取
        titleEditText.requestFocus();


    }

    /**
     * 投票草稿箱
     */
    public void setupVoteList() {
        // Lists are created only when null, so repeat calls (from initViews and from each vote
        // tap) keep saved options; each call binds a new adapter, which gets the handler so it can
        // post messages such as the scroll request.
        voteList = (ListView) findViewById(R.id.voteList);
        if (topicBeans == null) {
            topicBeans = new ArrayList<>();
        }
        if (displayedBeans == null) {
            displayedBeans = new ArrayList<>();
        }
        // Two or more saved options are copied into the displayed list; the saved list itself is
        // not handed to the adapter.
        if (topicBeans.size() >= 2) {
            displayedBeans.clear();
            displayedBeans.addAll(topicBeans);
            voteAdapter = new SendTopicAdapter(displayedBeans, this, handler);
            voteList.setAdapter(voteAdapter);
            voteList.setVerticalScrollBarEnabled(false);

            voteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        } else {
            // Fewer than two saved options, including one, are replaced on screen by two empty
            // placeholders: the first with isShow false, the second flagged isAdd.
            displayedBeans.clear();
            SendTopicBean bean1 = new SendTopicBean();
            bean1.hintContent = "选项1";
            bean1.isShow=false;
            displayedBeans.add(bean1);

            SendTopicBean bean2 = new SendTopicBean();
            bean2.hintContent = "选项2";
            bean2.isAdd = true;
            displayedBeans.add(bean2);

            voteAdapter = new SendTopicAdapter(displayedBeans, this, handler);
            voteList.setAdapter(voteAdapter);
            voteList.setVerticalScrollBarEnabled(false);

            voteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        }
    }

    /**
     * 知识点草稿箱
     */
    public void setupKnowledgeArea(){
        // knowledgePoints starts empty, so the first refresh shows the placeholder label; a tap
        // opens AddKnowledgePointActivity with request code 35192, which onActivityResult matches.
        knowledgeLayout=(RelativeLayout)findViewById(R.id.relative_knowledge);
        defaultText=(TextView) knowledgeLayout.findViewById(R.id.defaultText);
        editPoint=(TextView)knowledgeLayout.findViewById(R.id.edit_point);
        knowledgeGroup=(MultiLineVoteViewGroup)knowledgeLayout.findViewById(R.id.viewGroup);
        knowledgePoints=new ArrayList<>();
        knowledgeGroup.setOnItemClickListener(new KnowledgeClickListener());
        refreshKnowledgePoints(knowledgePoints);
        knowledgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseAddActivity.this, AddKnowledgePointActivity.class);
                intent.putExtra("knowledge_data", knowledgePoints);
                startActivityForResult(intent, 35192);
            }
        });
    }

    /**
     * A non-empty list shows the group with the point label in gray_1; an empty one hides the
     * group and shows the hint label in gray_3.
     */
    public void refreshKnowledgePoints(ArrayList<VoteItem> datas) {
        if (datas.size() > 0) {
            knowledgeGroup.setVisibility(View.VISIBLE);
            defaultText.setText(R.string.topic_knowledge_label_point);
            defaultText.setTextColor(getResources().getColor(R.color.gray_1));
            knowledgeGroup.setData(datas);
        } else {
            knowledgeGroup.setVisibility(View.GONE);
            defaultText.setText(R.string.topic_knowledge_label_txt);
            defaultText.setTextColor(getResources().getColor(R.color.gray_3));
        }
    }

    /**
     * Any chip tap opens the same editor as the layout tap, with the full list; removing a chip
     * here does nothing.
     */
    class KnowledgeClickListener implements MultiLineVoteViewGroup.OnItemClickListener {
        @Override
        public void onItemClick(int position) {
            Intent intent = new Intent(BaseAddActivity.this, AddKnowledgePointActivity.class);
            intent.putExtra("knowledge_data", knowledgePoints);
            startActivityForResult(intent, 35192);
        }

        @Override
        public void onItemRemove(int position) {

        }
    }

    /**
     * 初始化监听器
     */
    protected void initActions() {
        // Only the title field gets the touch and text listeners here; subclasses can bind other
        // editors with bindEditorListeners.
        bindEditorListeners(titleEditText);
        picButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 插图片
                hideKeyboard(titleEditText);
                // The slide-in animation is started on the inner layout before the popup is shown,
                // anchored to the bottom of addArea.
                popupLayout.startAnimation(AnimationUtils.loadAnimation(BaseAddActivity.this, R.anim.activity_translate_in));
                popupWindow.showAtLocation(addArea, Gravity.BOTTOM, 0, 0);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View you) {
                if (NetworkUtils.isAnyNetworkConnected()) {
                    PageTracker.getInstance().track(new String[]{getClass().getSimpleName(), PageTracker.TrackEvent.APP_FORUM_POSTTOPIC.toKey()});
                    if (sending) {
                        return;
                    }
                    if (checkSendable()) {
                        // doSend() runs off the main thread, so any view work it does must go
                        // through runOnUiThread, as showSendingDialog and hideSendingDialog do.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                BaseAddActivity.this.doSend();
                            }
                        }).start();


                    }
                } else {
                    // With no connection only a failure message is logged and nothing is sent.
                    MiscUtils.logResource(R.string.public_call_interface_failure);
                }
            }
        });
    }

    /**
     * Folder under the external storage root where createImageUri puts camera captures.
     */
    private final String imageDirectory = Environment.getExternalStorageDirectory() + "/obnolio/ubaby/important/imgs/";
    private PopupWindow popupWindow = null;
    private LinearLayout popupLayout;

    /**
     * Each of the three buttons and the outer parent dismiss the popup and clear the slide-in
     * animation before acting.
     */
    protected void initPopup() {
        popupWindow = new PopupWindow(this);
        View popupView = MiscUtils.inflateView(R.layout.photo_item_popupwindows);
        popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_popup);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置背景图片， 点击区域以外的区域消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);

        RelativeLayout parent = (RelativeLayout) popupView.findViewById(R.id.parent);
        Button photo = (Button) popupView.findViewById(R.id.item_popupwindows_camera);
        Button photo_pick = (Button) popupView.findViewById(R.id.item_popupwindows_Photo);
        Button cancel = (Button) popupView.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //parent为 PopupWindow的父控件
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();

                if (!MiscUtils.isExternalStorageMounted()) {
                    MiscUtils.logMessage("未检测到CDcard，拍照不可用!");
                    return;
                }

                // Twenty images are allowed, so a count above 19 means the editor is already full.
                if (richEditor.getImageCount() > 19) {
                    MiscUtils.logObjectDetail("亲,最多可以选择20张图片哦~~");
                    return;
                }
                takePhoto();
            }
        });
        photo_pick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
                pickPhotos();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }


    /**
     * Set by createImageUri and checked in onActivityResult for request code 1; both must be
     * non-null for a capture to be inserted.
     */
    private Uri imageUri = null;
    private File imageFile = null;

    @Override
    protected Uri createImageUri() {
        imageUri = null;
        File file = new File(imageDirectory);
        if (file.exists() || file.mkdirs()) {
            String path = file.getPath();
            SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
            String name = dateformat1.format(new Date());
            imageFile = new File(path, name + ".jpg");
            if (Build.VERSION.SDK_INT > 23) {
                imageUri = FileUriUtils.getUriForFile(ApplicationManager.getContext(), imageFile);
            } else {
                imageUri = Uri.fromFile(imageFile);
            }
        }
        return imageUri;
    }

    /**
     * 显示草稿对话框
     */
    protected void showDraftDialog() {
        // A draft counts as present only when the stored string is non-empty. The positive button
        // calls onDiscard(); the negative one clears the stored draft; both then dismiss.
        String content = PrefsHelper.get(getTopicTitle());
        if (!TextUtils.isEmpty(content)) {
            confirmDialog = new MessageDialog(MiscUtils.getStringResource(R.string.dialog_title_27), MiscUtils.getStringResource(R.string.unpost_content), new DialogListener() {

                @Override
                public void onPositiveClick() {
                    onDiscard();
                    confirmDialog.dismiss();
                }

                @Override
                public View getCustomView() {
                    return null;
                }

                @Override
                public void onNeutralClick() {

                }

                @Override
                public void onNegativeClick() {
                    clearDraft();
                    confirmDialog.dismiss();
                }
            }, 2);
            confirmDialog.show();
        }
    }

    /**
     * The picker limit is what is left of 20: with 7 images already in the editor, up to 13 more
     * can be picked; at 20 a message is shown and nothing opens.
     */
    protected void pickPhotos() {
        hideKeyboard(titleEditText);
        final int mixSelNum = 20;
        int selectedCount = richEditor.getImageCount();

        if (selectedCount > mixSelNum - 1) {
            MiscUtils.logObjectDetail((Object) ("亲,最多可以选择" + mixSelNum + "张图片哦~~"));
            return;
        }
        getTakePhoto().onPickMultiple(TakePhotoConfig.parseBuilder(
                TakePhotoConfig.getDefaultConfig()).setLimit(mixSelNum - selectedCount).build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result is inserted only when OK and the URI and file from createImageUri exist;
        // any failure resolving the path is printed and skipped.
        if (requestCode == 1 && resultCode == RESULT_OK && imageUri != null && imageFile != null) {
            try {
                String path = FileUriUtils.getFilePath(imageUri, BaseAddActivity.this.getTopActivity());
                richEditor.addImage(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //知识点草稿
        if (requestCode == 35192 && data != null) {
            ArrayList<VoteItem> tempPoint = (ArrayList<VoteItem>) data.getSerializableExtra("knowledge_data");
            knowledgePoints.clear();
            knowledgePoints.addAll(tempPoint);
            refreshKnowledgePoints(knowledgePoints);
        }
        // Runs after every result, whether or not a branch above matched.
        updateSendState();
    }

    /**
     * Safe to call from the send thread because all work is posted to the UI thread; the dialog is
     * made once and reused, cannot be cancelled, and is not shown once the activity is finishing.
     */
    protected void showSendingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BaseAddActivity.this);
                }
                if (loadingDialog != null) {
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(R.string.add_topic_posting_text);
                    loadingDialog.setIconResource(R.drawable.add_topic_sending);
                    loadingDialog.setAnimationEnabled(false);
                    if (!isFinishing()) {
                        hideKeyboard(titleEditText);
                        loadingDialog.show();
                    }
                }
            }
        });
    }

    /**
     * isShowing is checked on the calling thread, and only the dismiss is posted to the UI thread.
     */
    protected void hideSendingDialog() {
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
     * Called after the attach button has adjusted the isAdd flags on topicBeans.
     */
    protected abstract void updateAttachState();

    /**
     * Called by the save-options button.
     */
    protected abstract void onSaveOptions();

    /**
     * Called when the positive button of the draft dialog is chosen.
     */
    protected abstract void onDiscard();

    protected abstract boolean isValid();

    /**
     * Gates the send button; returning false stops before any thread is started.
     */
    protected abstract boolean checkSendable();

    /**
     * Called after every text change in bound editors and after every activity result.
     */
    protected abstract void updateSendState();

    /**
     * Called in onCreate after views and listeners exist and before the draft dialog.
     */
    protected abstract void initData();

    /**
     * Runs on a plain background thread started by the send button, not on the UI thread.
     */
    protected abstract void doSend();

    /**
     * Draft handling runs before the image selection and cache are cleared, and the keyboard hide
     * is posted to the UI thread before super.finish().
     */
    @Override
    public void finish() {
        if (!topicSent) {
            saveDraft();
        } else {
            clearDraft();
        }

        ActivityHelper.clearSelectedImages();
        ActivityHelper.clearImageCache();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(titleEditText);
            }
        });
        super.finish();
    }

    /**
     * An empty string is what showDraftDialog reads as no draft.
     */
    public void clearDraft() {
        PrefsHelper.put(getTopicTitle(), "");
    }

    /**
     * Stores whatever getTopicKey() returns; an empty result clears the draft rather than storing
     * it.
     */
    public void saveDraft() {
        String json = this.getTopicKey();
        if (!TextUtils.isEmpty(json)) {
            PrefsHelper.put(getTopicTitle(), json);
        } else {
            clearDraft();
        }
    }

    /**
     * Returns null when the stored text fails to parse as JSON, such as after clearDraft has
     * stored an empty string.
     */
    public JSONObject loadDraft() {
        JSONObject o = null;
        try {
            o = new JSONObject(PrefsHelper.get(getTopicTitle()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * 触摸时弹出键盘并记录焦点控件，文字变化时刷新发送状态
     */
    protected void bindEditorListeners(final EditText editText) {
        // sendEmptyMessage(1) carries no view, so the handler uses focusedView; the message is
        // handled later on the same thread, after focusedView is set below. Returning false lets
        // the editor still handle the touch itself.
        editText.setOnTouchListener(new View.OnTouchListener() {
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
                updateSendState();
            }
        });
    }

    private InputMethodManager inputMethodManager;

    /**
     * Fetched lazily once and reused for every keyboard call.
     */
    protected InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    /**
     * Switching to ADJUST_PAN also marks the keyboard as hidden for showKeyboard.
     */
    protected void hideKeyboard(View view) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showKeyboard(View view) {
        // Acts only when the mode is ADJUST_PAN, then switches to ADJUST_RESIZE, so repeated
        // touches do nothing until hideKeyboard runs again; before the first hide, it acts only if
        // the window started in ADJUST_PAN.
        if(getWindow().getAttributes().softInputMode ==WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Created as a field, so it is bound to the thread building the activity. Message 0 hides the
     * keyboard, 1 shows it for msg.obj when given or else focusedView, and 33881 posts the scroll
     * so it runs after pending layout.
     */
    protected final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    hideKeyboard(titleEditText);
                    break;
                case 1:
                    if (msg.obj != null) {
                        focusedView = (View) msg.obj;
                    }
                    showKeyboard(focusedView);
                    break;
                case 33881:
                    new Handler().post(new Runnable() {
                        public void run() {
                            voteScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void takeSuccess(ImgSelectorResult result) {
        if (result != null && result.getImages() != null) {
            ArrayList<ImageInfo> images = result.getImages();
            List<String> sizeImages = new ArrayList<>();
            if (images.size() == 1) {
                ImageInfo imageInfo = images.get(0);
                if (imageInfo.isCropped()) {
                    richEditor.addImage(imageInfo.imagePath);
                } else {
                    richEditor.addImage(imageInfo.imagePath);
                }
            } else {
                for (ImageInfo img : images) {
                    sizeImages.add(img.imagePath);
                }
                richEditor.addImageList(sizeImages);
            }
        }
    }

    /**
     * 反复缩放震动
     *
     * @param view   view
     * @param large  大图倍率
     * @param little 小图倍率
     * @param abs    震动角度
     * @param time   播放时长
     */
    public void shakeView(View view, final float large, final float little, final float abs, long time) {
        if (view == null) {
            return;
        }
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.25f, large),
                Keyframe.ofFloat(0.5f, little),
                Keyframe.ofFloat(0.75f, little),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.25f, large),
                Keyframe.ofFloat(0.5f, little),
                Keyframe.ofFloat(0.75f, little),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -abs),
                Keyframe.ofFloat(0.2f, abs),
                Keyframe.ofFloat(0.3f, -abs),
                Keyframe.ofFloat(0.4f, abs),
                Keyframe.ofFloat(0.5f, -abs),
                Keyframe.ofFloat(0.6f, abs),
                Keyframe.ofFloat(0.7f, -abs),
                Keyframe.ofFloat(0.8f, abs),
                Keyframe.ofFloat(0.9f, -abs),
                Keyframe.ofFloat(1f, 0f)
        );
        final ObjectAnimator holder = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder, scaleYHolder, rotationHolder);
        holder.setDuration(time);
        holder.start();
    }
}
