/*
 * Lets the user write a reply to the topic named by the "topic_id" extra, attach either one picked
 * photo or one emoji from a panel, and send it through KnowledgeService; on a zero errno it
 * returns the server JSON under result code 30583 and finishes. It fills in hooks of
 * BaseReplyActivity: view setup and listener wiring run from the two color-update overrides,
 * onInitData reads the intent, submit and replyTopicCommentCallback handle sending, and
 * getTopicKey and clearContent write and read a JSON draft. The field attachMode records which
 * attachment is present and drives the buttons, the send button and the submitted fields.
 * Meanwhile panelToggleCode and messageHandler switch between the emoji panel and the soft
 * keyboard.
 */
package com.obnolio.ubaby.activity.shopmall.productdetail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.a.ErrorResultCallback;
import com.obnolio.controller.apinew.httpresult.ApiSubscriber;
import com.obnolio.controller.apinew.remote.KnowledgeService;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.dayima.v2.activity.topic.base.BaseReplyActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.dayima.v2.util.ActivityHelper.ImageItem;
import com.obnolio.dayima.v2.util.exview.action.EmojiItem;
import com.obnolio.dayima.v2.util.exview.emoji.EmojiMap;
import com.obnolio.dayima.v2.util.exview.emoji.EmojiPageManager;
import com.obnolio.dayima.v2.util.exview.emoji.FaceRelativeLayout;
import com.obnolio.libcore.cache.DrawableCache;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表商圈商品评论
 * 支持图片
 */
public class PublishProductCommentAct extends BaseReplyActivity {
    //附件RelativeLayout
    private RelativeLayout imageArea;
    private ImageView emotionButton;
    /**
     * Values of attachMode: nothing attached, a photo attached, or an emoji attached; the code
     * keeps at most one attachment kind at a time.
     */
    private final int STATE_NONE = 0;
    private final int STATE_IMAGE = 1;
    private final int STATE_EMOTION = 2;

    private FaceRelativeLayout faceLayout;

    /**
     * Message code for messageHandler that shows the emoji panel and hides the keyboard; message 1
     * does the reverse.
     */
    private final int MSG_SHOW_FACE = 4;
    /**
     * Emoji currently attached; it is assigned before every call to onEmotionSelected and cleared
     * when a photo is chosen or the attachment is removed, so submit and getTopicKey can read it
     * whenever attachMode is STATE_EMOTION.
     */
    private EmojiItem selectedCorpus;

    /**
     * Request parameter name under which submit sends the emoji tag.
     */
    private final String EMOTION_KEY = "emotion";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Used here for one-time view setup: hides the title bar, reads the topic id, and configures
     * the emoji panel with 4 columns, sets the shared EmojiPageManager page size to 8, then loads
     * the faces and applies fixed colors.
     */
    @Override
    protected  void updateStatusBarColor() {
        super.updateStatusBarColor();
        this.setTitleBarVisible(false);

        topicId = getIntent().getStringExtra("topic_id");

        emotionButton = (ImageView) findViewById(R.id.iv_basereply_emotion);
        emotionButton.setVisibility(View.VISIBLE);

        imageArea = (RelativeLayout) findViewById(R.id.rl_basereply_imgArea);
        faceLayout = (FaceRelativeLayout) findViewById(R.id.faceRelativeLayout);
        faceLayout.setPage_columns_num(4);
        EmojiPageManager.getInstance().setPageSize(8);
        faceLayout.setIsDark(false);
        faceLayout.setFaces(EmojiPageManager.getInstance().parseEmojis(EmojiMap.secondaryFaces, getContext()));

        ((EditText) this.findViewById(R.id.et_basereply_content)).setTextColor(0xff666666);
        this.findViewById(R.id.custom_basereply_img).setBackgroundColor(0xfff3f3f3);
        this.findViewById(R.id.rl_basereply).setBackgroundColor(Color.WHITE);
        // This local sendView is looked up and styled here; updateSendButton works on the
        // inherited sendView member instead.
        TextView sendView = (TextView) findViewById(R.id.tv_basereply_send);
        if (null != sendView) {
            sendView.setBackgroundDrawable(getResources().getDrawable(R.drawable.forum_release_selector));
            sendView.setTextColor(0xff999999);
            sendView.setPadding(MiscUtils.dpToPx(16.666666667), MiscUtils.dpToPx(2.333333333), MiscUtils.dpToPx(16.666666667), MiscUtils.dpToPx(2.333333333));
        }


        this.findViewById(R.id.rl_basereply_addArea).setBackgroundColor(Color.WHITE);
        this.findViewById(R.id.tv_basereply_divider).setBackgroundColor(0xffeaeaea);
        this.findViewById(R.id.line_basereply_divider).setBackgroundColor(0xffeaeaea);
        this.findViewById(R.id.tv_basereply_img_bg).setBackgroundColor(0xfff3f3f3);
    }

    /**
     * Wires the input listeners after the base setup has run, routing both attachment buttons
     * through handleButtonClick.
     */
    @Override
    protected void updateActionBarColor() {
        super.updateActionBarColor();
        // Touching the text box always switches to the keyboard; returning false lets the EditText
        // still handle the touch itself.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                togglePanel(CODE_PANEL_SHOWN);
                return false;
            }
        });

        picView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleButtonClick(v.getId());
            }
        });

        emotionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleButtonClick(v.getId());
            }
        });

        // Picking an emoji makes it the only attachment: selected photos are cleared, the panel is
        // kept visible, and the preview is loaded from folder.name.
        faceLayout.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {
            @Override
            public void onCorpusSelected(EmojiItem corpus) {

                selectedCorpus = corpus;
                ActivityHelper.clearSelectedImages();//同时只能选择一个附件
                messageHandler.sendEmptyMessage(MSG_SHOW_FACE);

                onEmotionSelected(corpus.getFolder() + "." + corpus.getName());

            }
        });
    }

    /**
     * Copies the reply context from the intent into the base fields, each keyed by the extra read
     * on its line, and builds pendingText from the author.
     */
    @Override
    protected void onInitData() {
        String title = MiscUtils.getStringResource(R.string.reply);
        Intent intent = getIntent();
        if (null != intent) {
            restored = intent.getBooleanExtra("is_reply_topic", false);
            replyId = intent.getStringExtra("group_id");
            sending = intent.getBooleanExtra("is_in_group", false);
            draftKey = intent.getStringExtra("reply_id");
            topicId = intent.getStringExtra("topic_id");
            String author = intent.getStringExtra("reply_who");
            if (intent.hasExtra("mainpage_sister_toforum")) {
                saveDisabled = true;
            }

            if (intent.hasExtra("forum_reply_floor")) {
                draftText = intent.getStringExtra("forum_reply_floor");
            }

            // Only an exactly empty draftText takes this branch; null or any other text goes to
            // the else branch, which builds the hint from btn_reply, the floor text, topic_floor,
            // a space, the author and a colon. Only the else branch sets the hint, both give an
            // empty pendingText when author is empty, and pendingText then replaces draftText.
            if ("".equals(draftText)) {
                pendingText = TextUtils.isEmpty(author) ? "" : String.format(MiscUtils.getStringResource(R.string.forum_topic_reply_2), author);
                title += MiscUtils.getStringResource(R.string.louzhu);
            } else {
                pendingText = TextUtils.isEmpty(author) ? "" : MiscUtils.concatValues(MiscUtils.getStringResource(R.string.btn_reply), draftText, MiscUtils.getStringResource(R.string.topic_floor), " ", author, ":");
                title += ":" + author;
                contentEdit.setHint(pendingText);
            }
            draftText = pendingText;
            if (title.length() > 10) {
                String tmp = title.subSequence(0, 10) + "...";
            }
        }
    }

    @Override
    protected void refreshSkin() {
    }

    /**
     * Every path dismisses the sending dialog and clears submitting; draftCleared becomes true
     * only when the reply is accepted.
     */
    private ErrorResultCallback<JSONObject> replyTopicCommentCallback = new ErrorResultCallback<JSONObject>() {
        @Override
        public void onError(int ret, String errMsg) {
            dismissSendingDialog();
            submitting = false;
            draftCleared = false;
        }

        @Override
        public void onSuccess(JSONObject data) {
            dismissSendingDialog();
            submitting = false;
            if (data != null) {
                //弹出提示框，提示发帖成功
                loadingDialog.setMessage(R.string.add_reply_posted_text);
                loadingDialog.setIconResource(R.drawable.trade_icon_post_success);
                loadingDialog.setTextColor(getResources().getColor(R.color.loading_dialog_title_success));
                // An errno of 0 means accepted: the event is tracked and the response JSON goes
                // back under "replyContent". Otherwise errdesc is toasted when non-empty; a
                // missing errno or errdesc throws JSONException, which leaves draftCleared false
                // with no toast.
                try {
                    if (data != null && data.getInt("errno") == 0) {
                        PageTracker.getInstance().track(new String[]{"PublishProductCommentAct", PageTracker.TrackEvent.Tools_ShoppingGuide_ReplyProduct.toKey()});
                        Intent intent = new Intent();
                        draftCleared = true;
                        if (restored) {
                        }

                        intent.putExtra("replyContent", data.toString());
                        setResult(30583, intent);
                        finish();
                    } else {
                        draftCleared = false;
                        if (StringUtils.isNotEmpty((CharSequence) data.getString("errdesc"))) {
                            MiscUtils.showToast(data.getString("errdesc"));
                        }
                    }
                } catch (JSONException e) {
                    draftCleared = false;
                }
            } else if (data == null) {
                // A null response shows a generic message and leaves draftCleared as it was.
                MiscUtils.showToastResource(R.string.other_1061);
            }
        }
    };

    @Override
    protected boolean isReplyValid() {
        // Sending is allowed with non-blank text or with any attachment, so a photo or emoji alone
        // is enough.
        return !PostUtil.isBlank(contentEdit.getText().toString()) || attachMode != STATE_NONE;
    }

    /**
     * Each button acts at once unless the other attachment kind is present; for example with
     * STATE_EMOTION a picture click falls through. While the "key_forum_first_emoji-pic"
     * preference is true it then asks first, and either answer sets it to false; confirm performs
     * the click, cancel does nothing more. Once the preference is false the click acts directly.
     */
    private void handleButtonClick(int id) {
        if (id == R.id.iv_basereply_pic) {
            if (attachMode != STATE_EMOTION) {
                pickPhoto();
                return;
            }
        } else if (id == R.id.iv_basereply_emotion && attachMode != STATE_IMAGE) {
            togglePanel(panelToggleCode);
            return;
        }

        // 首次点击时弹出提示
        if (PrefsHelper.getBoolean("key_forum_first_emoji-pic")) {

            String confirmMessage = "";
            if (id == R.id.iv_basereply_pic) {
                confirmMessage = MiscUtils.getStringResource(R.string.message_content_23);
            } else if (id == R.id.iv_basereply_emotion) {
                confirmMessage = MiscUtils.getStringResource(R.string.message_content_22);
            }

            hideKeyboard(contentEdit);
            confirmDialog = new MessageDialog(MiscUtils.getStringResource(R.string.dialog_title_27), confirmMessage, new DialogListener() {
                @Override
                public void onConfirm() {//确定
                    PrefsHelper.putBoolean("key_forum_first_emoji-pic", false);
                    confirmDialog.dismiss();
                    if (id == R.id.iv_basereply_pic) {
                        PublishProductCommentAct.this.pickPhoto();
                    } else if (id == R.id.iv_basereply_emotion) {
                        togglePanel(panelToggleCode);
                    }
                }

                @Override
                public void onNeutral() {}

                @Override
                public void onCancel() {//取消
                    PrefsHelper.putBoolean("key_forum_first_emoji-pic", false);
                    confirmDialog.dismiss();
                }

                @Override
                public View getContentView() {
                    return null;
                }
            }, 2);
            // The dialog is shown only while the activity is not finishing; if skipped, the
            // preference stays true and neither action runs.
            if (!this.isFinishing()) {
                confirmDialog.show();
            }
        } else if (id == R.id.iv_basereply_pic) {
            pickPhoto();
        } else if (id == R.id.iv_basereply_emotion) {
            togglePanel(panelToggleCode);
        }
    }

    /**
     * 处理表情面板/软键盘的切换
     */
    private void togglePanel(int code) {
        // panelToggleCode holds the code the next emoji-button click passes, so passing it flips
        // the state: from CODE_PANEL_HIDDEN a click shows the panel and stores CODE_PANEL_SHOWN,
        // and the next click stores CODE_PANEL_HIDDEN and brings back the keyboard.
        if (CODE_PANEL_HIDDEN == code) {//转换之后，按钮切换为"软键盘"
            panelToggleCode = CODE_PANEL_SHOWN;
            ((ImageView) findViewById(R.id.iv_basereply_emotion)).setImageResource(R.drawable.forum_btn_reply_keyboard_normal);
            messageHandler.sendEmptyMessage(MSG_SHOW_FACE);
        } else if (CODE_PANEL_SHOWN == code) {//转换之后，按钮切换为"表情"
            panelToggleCode = CODE_PANEL_HIDDEN;

            ImageView emotionButton = (ImageView) findViewById(R.id.iv_basereply_emotion);
            // The smile icon appears available only while an emoji is attached.
            if (attachMode == STATE_EMOTION) {
                emotionButton.setImageResource(R.drawable.forum_btn_reply_smile_normal);
            } else {
                emotionButton.setImageResource(R.drawable.forum_btn_reply_smile_normal_unavailable);
            }

            // The keyboard comes back 200 ms later through message 1, which also hides the panel.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    messageHandler.sendEmptyMessage(1);
                }
            }, 200);
        }
    }

    /**
     * Codes passed to togglePanel; only their being different matters.
     */
    private final int CODE_PANEL_HIDDEN = 0x1111;
    private final int CODE_PANEL_SHOWN = 0x2222;

    /**
     * Starts as CODE_PANEL_HIDDEN, so the first emoji-button click opens the panel.
     */
    private int panelToggleCode = CODE_PANEL_HIDDEN;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After returning from any started activity the keyboard is restored 200 ms later; the
        // Timer fires off the main thread, so the toggle is posted back with runOnUiThread.
        new Timer().schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        togglePanel(CODE_PANEL_SHOWN);
                    }
                });
            }
        }, 200);

        // Request 35209 returns from photo picking and only the first image is attached. With
        // nothing picked, attachMode is reset and an emoji still held in selectedCorpus is shown
        // again.
        if (requestCode == 35209) {//选择图片
            List<ImageItem> imgs = ActivityHelper.getSelectedImages();

            if (imgs != null && imgs.size() != 0) {
                refreshImageArea();

                onImageSelected(imgs.get(0).path);
                picView.setBackgroundResource(R.drawable.forum_btn_reply_picture_normal);

            } else {
                attachMode = STATE_NONE;

                if (selectedCorpus != null) {
                    onEmotionSelected(selectedCorpus.getFolder() + "." + selectedCorpus.getName());
                } else {
                    attachMode = STATE_NONE;
                }
            }
        }
    }

    /**
     * Which attachment is present; read by isReplyValid, handleButtonClick, togglePanel, submit
     * and getTopicKey.
     */
    private int attachMode = STATE_NONE;

    private void onImageSelected(String path) {
        // Switching to a photo drops the emoji; the send button is refreshed only for a non-empty
        // path.
        this.attachMode = STATE_IMAGE;
        selectedCorpus = null;

        imageArea.setVisibility(View.VISIBLE);//展开附件区
        if (!TextUtils.isEmpty(path)) {
            updateSendButton();
        }
    }

    private void onEmotionSelected(String emotion_url) {
        // The attachment area opens on every call, but the preview, the right padding, the greyed
        // picture icon and the send-button refresh happen only for a non-empty URL.
        this.attachMode = STATE_EMOTION;
        imageArea.setVisibility(View.VISIBLE);//展开附件区
        if (!TextUtils.isEmpty(emotion_url)) {
            imageLoader.displayImage(emotion_url, imageView, IconEffect.GroupPhotoEffect);
            contentEdit.setPadding(0, 0, MiscUtils.dpToPx(13.333333333), 0);
            picView.setBackgroundResource(R.drawable.forum_btn_picture_normal_unavailable);
            updateSendButton();
        }
    }

    @Override
    protected void onImageCleared() {
        // Removing the attachment returns to text only, so the send button then depends on the
        // text alone, and both attachment icons are greyed.
        attachMode = STATE_NONE;
        selectedCorpus = null;
        updateSendButton();
        picView.setBackgroundResource(R.drawable.forum_btn_picture_normal_unavailable);
        emotionButton.setBackgroundResource(R.drawable.forum_btn_reply_smile_normal_unavailable);
    }

    @Override
    protected void submit() {
        // Sends the text, the optional emoji tag, the optional parent comment id taken from
        // draftKey, and the first selected image path or null; the result arrives in
        // replyTopicCommentCallback, which clears submitting again.
        submitting = true;
        showSendingDialog(MiscUtils.getStringResource(R.string.other_427));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", contentEdit.getText().toString());
        // Relies on selectedCorpus being non-null in emoji mode; the emoji text is wrapped in a
        // bracketed tag with a fixed prefix.
        if (attachMode == STATE_EMOTION && !TextUtils.isEmpty(selectedCorpus.getText())) {
            params.put(EMOTION_KEY, "[小纠结:" + selectedCorpus.getText() + "]");
        }
        if (!TextUtils.isEmpty(draftKey)) {
            params.put("upCommentId", draftKey);
        }

        ApiSubscriber<JSONObject> topicAddUrl = new ApiSubscriber<>(replyTopicCommentCallback);

        // The image path comes from the shared photo selection rather than attachMode; picking an
        // emoji from the panel clears that selection.
        List<ImageItem> uris = ActivityHelper.getSelectedImages();
        String targetPath = null;
        if (uris != null && uris.size() > 0) {
            targetPath = uris.get(0).path;
        }
        KnowledgeService.getInstance().postAnswerPicAlt(topicAddUrl, params, topicId, targetPath);
    }

    @Override
    protected void clearContent() {
        // Restores a draft in the format getTopicKey writes: text first, then pictures (setting
        // photo mode), then an emoji, which wins if both are present.
        JSONObject draft = loadDraft();
        try {
            if (draft.has("content")) {
                contentEdit.setText(draft.getString("content"));
            }
            if (draft.has("img")) {
                PostUtil.restorePictures(draft.getString("img"));
                refreshImageArea();
                this.attachMode = STATE_IMAGE;
                picView.setBackgroundResource(R.drawable.forum_btn_reply_picture_normal);
            }
            if (draft.has("emotion")) {
                String emotionStr = draft.getString("emotion");
                // The emoji string is split at its last '.' and last '/': for example
                // "faces.smile/hi" gives folder "faces", name "smile" and text "hi". The text part
                // must contain no '.' or '/' for the split to match what getTopicKey wrote.
                String cate = emotionStr.substring(0, emotionStr.lastIndexOf("."));
                String suffix = emotionStr.substring(emotionStr.lastIndexOf(".") + 1, emotionStr.lastIndexOf("/"));
                String url = emotionStr.substring(emotionStr.lastIndexOf("/") + 1);

                EmojiItem corpus = new EmojiItem();
                corpus.setFolder(cate);
                corpus.setName(suffix);
                corpus.setText(url);

                this.selectedCorpus = corpus;

                onEmotionSelected(cate + "." + suffix);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTopicKey() {
        // Serializes only the parts present: "content" for non-empty text, "img" in photo mode
        // when serialization is non-empty, or "emotion" as folder.name/text in emoji mode. With
        // nothing to save it returns an empty string rather than "{}".
        String content = "";
        try {
            JSONObject obj = new JSONObject();
            if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
                obj.put("content", contentEdit.getText().toString());
            }
            if (attachMode == STATE_IMAGE) {
                String images = PostUtil.serializePictures();
                if (!TextUtils.isEmpty(images)) {
                    obj.put("img", images);
                }
            } else if (attachMode == STATE_EMOTION) {
                obj.put("emotion", selectedCorpus.getFolder() + "." + selectedCorpus.getName() + "/" + selectedCorpus.getText());
            }
            if (obj.length() > 0) {
                content = obj.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public String getTopicTitle() {
        return "key_reply_topic";
    }

    /**
     * 最基本-文字的检查
     */
    @Override
    protected boolean canSubmit() {
        // Text longer than 5000 characters is refused with a notice; exactly 5000 passes.
        if (contentEdit.getText().toString().length() > 5000) {
            MiscUtils.showNotice(MiscUtils.getStringResource(R.string.forum_topic_reply_1));
            return false;
        }
        return true;
    }

    @Override
    protected void updateSendButton() {
        // Enables the send button in the highlight color when isReplyValid holds, otherwise
        // disables it in grey.
        if (isReplyValid()) {
            sendView.setEnabled(true);
            sendView.setTextColor(0xff3cd3db);
        } else {
            sendView.setEnabled(false);
            sendView.setTextColor(0xff999999);
        }
    }

    private MessageDialog confirmDialog;

    // 切换表情面板与软键盘
    private Handler messageHandler = new Handler() {
        // Message 1 hides the panel and shows the keyboard with the cursor; MSG_SHOW_FACE hides
        // the cursor and keyboard and shows the panel. Other codes are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    faceLayout.setVisibility(View.GONE);
                    contentEdit.setCursorVisible(true);
                    showKeyboard(contentEdit);
                    break;
                case MSG_SHOW_FACE:
                    faceLayout.setVisibility(View.VISIBLE);
                    contentEdit.setCursorVisible(false);
                    hideKeyboard(contentEdit);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // After the base teardown, clears the in-memory drawable cache and releases the emoji
        // panel and preview image views.
        super.onDestroy();
        DrawableCache.getInstance().clearMemory();
        MiscUtils.recycleView(faceLayout);
        MiscUtils.recycleView(imageView);
    }


}
