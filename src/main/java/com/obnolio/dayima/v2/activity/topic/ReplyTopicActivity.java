/*
 * Builds a forum reply screen where the user writes text and can attach one extra item: a picked
 * photo, an emoji from the in-page panel, or a GIF file returned by another screen. The int
 * sourceType records which attachment is active. The icon click handler, the activity results, the
 * preview methods and onImageCleared all change sourceType, and submit, getTopicKey, isReplyValid
 * and canSubmit read it to decide what to send or save. A Handler with messages 1 and 4 switches
 * between the soft keyboard and the emoji panel, and emotionIconState remembers which of the two
 * the emotion icon will open next. Drafts are saved as JSON by getTopicKey and read back by
 * clearContent, and submit posts through KnowledgeService and broadcasts the result.
 */
package com.obnolio.dayima.v2.activity.topic;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.a.ErrorResultCallback;
import com.obnolio.controller.apinew.httpresult.ApiSubscriber;
import com.obnolio.controller.apinew.remote.KnowledgeService;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.skin.SkinResolver.SkinTarget;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.topic.base.BaseReplyActivity;
import com.obnolio.dayima.v2.activity.topic.base.TopicReplyController;
import com.obnolio.dayima.v2.activity.topic.base.TopicReplyController.ReplyCallback;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.dayima.v2.util.ActivityHelper.ImageItem;
import com.obnolio.dayima.v2.util.exview.action.EmojiItem;
import com.obnolio.dayima.v2.util.exview.emoji.EmojiMap;
import com.obnolio.dayima.v2.util.exview.emoji.EmojiPageManager;
import com.obnolio.dayima.v2.util.exview.emoji.FaceRelativeLayout;
import com.obnolio.dayima.v2.util.exview.emoji.FaceRelativeLayout.OnCorpusSelectedListener;
import com.obnolio.libcore.cache.DrawableCache;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复帖子页.
 */

public class ReplyTopicActivity extends BaseReplyActivity {
    
    /**
     * Emotion icon. Depending on emotionIconState, a tap either opens the emoji panel or returns
     * to the keyboard.
     */
    private ImageView emotionButton;
    private ImageView expressionButton;
    /**
     * Preview area for the active attachment. It is shown by the preview methods and hidden in
     * canSubmit when a GIF file has disappeared.
     */
    private RelativeLayout imageArea;
    /**
     * Built on the first submit and then reused by later submits.
     */
    ErrorResultCallback<JSONObject> replyCallback;
    private FaceRelativeLayout faceLayout;
    /**
     * Emoji chosen from the panel or restored from a draft. It is set to null whenever a photo or
     * GIF replaces it.
     */
    private EmojiItem selectedCorpus;
    /**
     * Values for sourceType. Only one kind of attachment is active at a time, and sourceNone means
     * text only.
     */
    private final int sourceNone = 0; // 来源於空
    private final int sourceImage = 1; // 来源於图片
    private final int sourceEmoji = 2; // 来源于表情
    private final int sourceFile = 3;   //  动态图
    private final int sourceKeyboard = 4; //  控件弹出
    /**
     * Request parameter name under which submit sends the wrapped emoji text.
     */
    private final String emotionKey = "emotion";
    /**
     * Attachment currently active. isReplyValid treats any value other than sourceNone as enough
     * content to send.
     */
    private int sourceType = sourceNone;
    /**
     * Path of the GIF chosen through the GIF picker. canSubmit expects it to be set whenever
     * sourceType is sourceFile.
     */
    private String imagePath;
    /**
     * Created while the activity is being constructed, so messages are handled on the main thread.
     * This lets the Timer callback and the delayed Runnable change views safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // Message 1 closes the emoji panel and brings back the cursor and keyboard.
            case 1:
                faceLayout.setVisibility(View.GONE);
                contentEdit.setCursorVisible(true);
                showKeyboard(contentEdit);
                break;
            // Message 4 opens the emoji panel and hides the cursor and keyboard, so the two never
            // show at the same time.
            case 4:
                faceLayout.setVisibility(View.VISIBLE);
                contentEdit.setCursorVisible(false);
                hideKeyboard(contentEdit);
                break;
            default:
                break;
            }
        };
    };
    private MessageDialog confirmDialog;
    //ICON类型
    private final int emojiIconCode = 0x1111;
    private final int keyboardIconCode = 0x2222;
    private int emotionIconState = emojiIconCode;
    
    @Override
    protected void updateStatusBarColor() {
        // Besides the status bar, this override reads the topic id and binds the reply-specific
        // views. These views must exist before updateActionBarColor attaches listeners to them.
        super.updateStatusBarColor();
        setTitleBarVisible(false);
        topicId = getIntent().getStringExtra("topic_id");

        emotionButton = (ImageView) findViewById(R.id.iv_basereply_emotion);
        emotionButton.setVisibility(View.VISIBLE);
        expressionButton = (ImageView) findViewById(R.id.iv_basereply_expression);
        expressionButton.setVisibility(View.VISIBLE);
        imageArea = (RelativeLayout) findViewById(R.id.rl_basereply_imgArea);
        // 表情
        faceLayout = (FaceRelativeLayout) findViewById(R.id.faceRelativeLayout);
        // Sets up the emoji panel grid with 4 columns and 8 emojis per page before the secondary
        // face set is parsed into pages.
        faceLayout.setPage_columns_num(4);
        EmojiPageManager.getInstance().setPageSize(8);
        faceLayout.setFaces(EmojiPageManager.getInstance().parseEmojis(EmojiMap.secondaryFaces,getContext()));
    }
    
    

    @Override
    protected void updateActionBarColor() {
        super.updateActionBarColor();
        //输入框获得焦点时键盘 表情面板 切换逻辑
        contentEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switchEmotionPanel(keyboardIconCode);
                return false;
            }
        });
        
        // The photo, emotion and GIF icons all go through handleIconClick, which tells them apart
        // by view id.
        picView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                handleIconClick(v.getId());
            }
        });
        emotionButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                handleIconClick(v.getId());
            }
        });
        expressionButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                handleIconClick(v.getId());
            }
        });
        faceLayout.setOnCorpusSelectedListener(new OnCorpusSelectedListener() {
            
            @Override
            public void onCorpusSelected(EmojiItem emoji) {
                // Choosing an emoji removes any selected photos, so the two attachments stay
                // exclusive. Message 4 keeps the panel open, and the preview key is folder and
                // name joined by a dot.
                selectedCorpus = emoji;
                ActivityHelper.clearSelectedImages();
                handler.sendEmptyMessage(4);
                ReplyTopicActivity.this.showEmojiPreview(emoji.getFolder() + "."
                        + emoji.getName());
            }
        });

    }
    
    @Override
    protected void onInitData() {
        // Reads the reply target from the launch intent and builds the input hint and the reply
        // prefix (pendingText).
        String replyTip = MiscUtils.getStringResource(R.string.reply);
        Intent intent = getIntent();
        if (intent != null) {
            restored = intent.getBooleanExtra("is_reply_topic", false);
            replyId = intent.getStringExtra("group_id");
            draftKey = intent.getStringExtra("reply_id");
            topicId = intent.getStringExtra("topic_id");
            String replyWho = intent.getStringExtra("reply_who");
            // When this extra is present, saveDisabled is set.
            if (intent.hasExtra("mainpage_sister_toforum")) {
                saveDisabled = true;
            }

            if (intent.hasExtra("forum_reply_floor")) {
                draftText = intent.getStringExtra("forum_reply_floor");
            }

            // An empty draftText means replying to the topic starter. Any other value is treated
            // as a floor label and placed inside the prefix together with the replied user's name.
            if ("".equals(draftText)) {
                // 楼主
                pendingText = TextUtils.isEmpty(replyWho) ? "" : String.format(MiscUtils.getStringResource(R.string.forum_topic_reply_2), replyWho);
                replyTip = replyTip + MiscUtils.getStringResource(R.string.louzhu);
                contentEdit.setHint(replyTip);
            } else {
                // 楼层
                pendingText = TextUtils.isEmpty(replyWho) ? "" : MiscUtils.concatValues(MiscUtils.getStringResource(R.string.btn_reply), draftText, MiscUtils.getStringResource(R.string.topic_floor), " ", replyWho, ":");
                replyTip = replyTip + ":" + replyWho;
                contentEdit.setHint(pendingText);
            }
            // The prefix replaces draftText, so the floor value is no longer held after this
            // point.
            draftText = pendingText;
            if (replyTip.length() > 10) {
                replyTip = replyTip.subSequence(0, 10) + "...";
            }
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // The controller is looked up by this class name. It gets a new callback on every resume
        // and then loads content for replyId.
        final TopicReplyController myController = TopicReplyController.getInstance(ReplyTopicActivity.class.getName());
        myController.setCallback(new ReplyCallback() {
            
            @Override
            public void onViewVisibilityChanged(int visibility) {
                rootView.setVisibility(visibility);
            }
            
            @Override
            public void onResult(int type, String title, String body) {
                
                // Result types 0 and 1 both mark the reply as loaded and show the input area.
                // Other types are ignored.
                switch (type) {
                    case 0:
                    case 1:
                        replyLoaded = true;
                        showReplyArea();
                        break;
                    default:
                        break;
                }
            }
            
            @Override
            public void onRefresh() {
                finish();
            }
        });
        myController.loadContent(this, replyId);
    }
    
    
    /**
     * 处理ICON点击
     * 
     * @param id
     */
    private void handleIconClick(int id) {
        // A tap opens its picker right away unless a conflicting attachment is active: a GIF
        // blocks the GIF icon, an emoji blocks the photo icon, and a photo blocks the emotion
        // icon. Only blocked taps fall through to the dialog logic below.
        if (id == R.id.iv_basereply_expression) {
            if (sourceType != sourceFile) {
                pickGif();
                return;
            }
        } else if (id == R.id.iv_basereply_pic) {
            if (sourceType != sourceEmoji) {
                pickPhoto();
                return;
            }
        } else if (id == R.id.iv_basereply_emotion) {
            if (sourceType != sourceImage) {
                switchEmotionPanel(emotionIconState);
                return;
            }
        }
        // While this preference flag is true, a blocked tap shows a one-choice warning. Either
        // button clears the flag, so the warning appears once and later blocked taps act directly
        // through the else branch.
        if (PrefsHelper.getBoolean("key_forum_first_emoji-pic")) {
            // 只能选择一种开
            String messContent = "表情和图片只可以选择添加一种哦！";
            // The photo and emotion icons get message texts from resources. The GIF icon keeps the
            // literal default text.
            if (id == R.id.iv_basereply_pic) {
                messContent = MiscUtils
                        .getStringResource(R.string.message_content_23);
            } else if (id == R.id.iv_basereply_emotion) {
                messContent = MiscUtils
                        .getStringResource(R.string.message_content_22);
            }
            // The keyboard is hidden first so it does not cover the dialog.
            hideKeyboard(contentEdit);
            confirmDialog = new MessageDialog(
                    MiscUtils.getStringResource(R.string.dialog_title_27),
                    messContent, new DialogListener() {
                        
                        @Override
                        public void onCancel() {
                            PrefsHelper.setBoolean("key_forum_first_emoji-pic",
                                    false);
                            confirmDialog.dismiss();
                        }
                        
                        @Override
                        public View getContentView() {
                            return null;
                        }
                        
                        @Override
                        public void onConfirm() {
                            PrefsHelper.setBoolean("key_forum_first_emoji-pic",
                                    false);
                            confirmDialog.dismiss();
                            if (id == R.id.iv_basereply_pic) {
                                pickPhoto();
                            } else if (id == R.id.iv_basereply_emotion) {
                                switchEmotionPanel(emotionIconState);
                            }
                        }
                        
                        @Override
                        public void onNeutral() {
                            
                        }
                    }, 2);
            // Showing a dialog on a finishing activity could fail, so the dialog is skipped in
            // that case.
            if(!isFinishing()){
                confirmDialog.show();
            }
        } else {
            if (id == R.id.iv_basereply_pic) {
                pickPhoto();
            } else if (id == R.id.iv_basereply_emotion) {
                switchEmotionPanel(emotionIconState);
            } else if (id == R.id.iv_basereply_expression) {
                pickGif();
            }
        }

    }


    // 切换表情显示
    private void switchEmotionPanel(int imageType) {
        // emojiIconCode opens the panel at once and changes the icon to a keyboard.
        // keyboardIconCode resets the icon and, after 200 ms, sends message 1 to close the panel
        // and show the keyboard.
        if (emojiIconCode == imageType) {   
            emotionIconState = keyboardIconCode;
            SkinResolver.applyImageResource((ImageView)findViewById(R.id.iv_basereply_emotion),SkinTarget.FORUM_SKIN, "live_keyboard_icon");
            handler.sendEmptyMessage(4);
        } else if (keyboardIconCode == imageType) {
            emotionIconState = emojiIconCode;
            if (sourceType == sourceEmoji) {
                SkinResolver.applyImageResource((ImageView) findViewById(R.id.iv_basereply_emotion), SkinTarget.FORUM_SKIN, "forum_btn_reply_smile_normal_unavailable");
            } else {
                SkinResolver.applyImageResource((ImageView) findViewById(R.id.iv_basereply_emotion), SkinTarget.FORUM_SKIN, "forum_btn_reply_smile_normal_unavailable");
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 200);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            
            @Override
            public void run() {
                
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        switchEmotionPanel(keyboardIconCode);
                    }
                });
                
            }
        }, 200);
        
        // This branch handles the photo picker, which leaves its choice in ActivityHelper. An
        // empty selection brings back what was active before: the emoji preview, else the GIF
        // (kept in imagePath), else nothing.
        if (requestCode == 35209) {
            List<ImageItem> imgs = ActivityHelper.getSelectedImages();
            if (imgs == null || imgs.size() == 0) {

                sourceType = sourceNone;
                if (selectedCorpus != null) {
                    showEmojiPreview(selectedCorpus.getFolder() + "."
                            + selectedCorpus.getName());
                } else if (!TextUtils.isEmpty(imagePath)) {
                    sourceType = sourceFile;
                } else {
                    sourceType = sourceNone;
                }
            } else {
                // Only the first selected image is previewed and counted as the attachment.
                refreshImageArea();
                showPickedImage(imgs.get(0).path);
            }
        } else if (requestCode == 35216) {
            if (data != null) {
               String selectFilePath =  data.getStringExtra("gif_path");
               if (!TextUtils.isEmpty(selectFilePath)) {
                   showGifPreview(selectFilePath);
               }
            }
        }
    }
    /**
     * 选择gif 预览
     */
    private void showGifPreview(String imagePath) {
        // Makes the GIF the active attachment and drops any emoji. The view is cleared before
        // Glide loads the file, with the default icon as placeholder and error image.
        sourceType = sourceFile;
        selectedCorpus = null;
        imageArea.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(imagePath)) {
            updateSendButton();
        }
        this.imagePath = imagePath;
        
        imageView.setImageResource(0);
        imageView.setBackgroundResource(0);
        ImageRequestOptions options = ImageRequestOptions
                .toBuilder(GlideImageLoader.defaultOptions)
                .placeholder(
                        Integer.valueOf(com.obnolio.controller.R.drawable.forum_icon_dayima))
                .error(Integer.valueOf(com.obnolio.controller.R.drawable.forum_icon_dayima))
                .setWidth(0).setCrossFade(true).build();
        GlideImageLoader.load(imageView, new File(imagePath), options, null);
    }
    
    private void showPickedImage(String imagePath) {
        // Makes the picked photo the active attachment and drops any emoji. The image itself is
        // drawn by refreshImageArea, called just before this by onActivityResult.
        sourceType = sourceImage;
        selectedCorpus = null;
        imageArea.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(imagePath)) {
            updateSendButton();
        }
    }
    /**
     * 显示表情预览图.
     * @param imgKey  表情key
     */
    private void showEmojiPreview(String imgKey) {
        // The key has the form folder.name. An empty key still sets sourceEmoji and shows the
        // area, but skips loading, padding and icon changes.
        sourceType = sourceEmoji;
        imageArea.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(imgKey)) {
            imageLoader.loadImage(imgKey, this.imageView,
                    IconEffect.GroupPhotoEffect);
            // Adds about 13.3 dp of right padding to the input while an emoji preview is shown.
            contentEdit.setPadding(
                    0,
                    0,
                    MiscUtils.dpToPx(Double.valueOf(13.333333333)), 0);
            SkinResolver.applyImageResource(picView,SkinTarget.FORUM_SKIN,"forum_btn_picture_normal_unavailable");
            updateSendButton();
        }
    }
    
    @Override
    protected void onImageCleared() {
        // Called when the attachment is removed. It resets every attachment field, so isReplyValid
        // depends only on the text until a new item is picked.
        sourceType = sourceNone;
        selectedCorpus = null;
        imagePath = null;
        updateSendButton();
        SkinResolver.applyImageResource(picView,SkinTarget.FORUM_SKIN,"forum_btn_picture_normal_unavailable");
        SkinResolver.applyImageResource(emotionButton,SkinTarget.FORUM_SKIN,"forum_btn_reply_smile_normal_unavailable");
    }
    
    @Override
    protected void clearContent() {
        // Despite the name, this method restores a saved draft. It reads back the JSON written by
        // getTopicKey: text, serialized photos, and the emoji string.
        JSONObject json = loadDraft();
        try {
            if (json.has("content")) {
                contentEdit.setText(json.getString("content"));
            }
            if (json.has("img")) {
                PostUtil.restorePictures(json.getString("img"));
                refreshImageArea();
                // A restored photo draft becomes the active attachment, just as a fresh pick
                // would.
                sourceType = sourceImage;
                SkinResolver.applyImageResource(picView,SkinTarget.FORUM_SKIN,"forum_btn_reply_picture_normal");
            }
            if (json.has("emotion")) {
                String emoView = json.getString("emotion");
                // The split depends on the last dot coming before the last slash. The emoji name
                // must hold no slash and the text must hold no dot, or the substring bounds no
                // longer line up.
                String emoKey = emoView.substring(0, emoView.lastIndexOf("."));
                String emoCode = emoView.substring(emoView.lastIndexOf(".") + 1,
                        emoView.lastIndexOf("/"));
                String emoText = emoView
                        .substring(emoView.lastIndexOf("/") + 1);
                EmojiItem emoji = new EmojiItem();
                emoji.setFolder(emoKey);
                emoji.setName(emoCode);
                emoji.setText(emoText);
                selectedCorpus = emoji;
                // showEmojiPreview sets sourceType to sourceEmoji, so an emoji in the draft takes
                // priority over a photo restored just above.
                showEmojiPreview(emoKey + "." + emoCode);
                
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    protected void submit() {
        // submitting stays true until the callback reports success or an error.
        submitting = true;
        showSendingDialog(MiscUtils.getStringResource(R.string.add_repy_posting_text));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", contentEdit.getText().toString());
        // The emoji is sent as text in a separate parameter, wrapped in a bracketed marker, and
        // only when it has text. The GIF or photo goes through the upload path further down.
        if (sourceType == sourceEmoji && !TextUtils.isEmpty(selectedCorpus.getText())) {
            params.put(emotionKey, "[小幸孕:" + selectedCorpus.getText() + "]");
        }
        
        // draftKey holds the reply_id extra. When present, it is sent as the answer being replied
        // to.
        if (!TextUtils.isEmpty(draftKey)) {
            params.put("up_answer_id", draftKey);
        }

        if (replyCallback == null) {
            replyCallback = new ErrorResultCallback<JSONObject>() {
                
                @Override
                public void onError(int errorType, String message) {
                    dismissSendingDialog();
                    submitting = false;
                    sending = false;
                }
                
                @Override
                public void onSuccess(JSONObject obj) {
                    dismissSendingDialog();
                    submitting = false;
                    if (obj != null) {
                        loadingDialog.setTitle(R.string.add_reply_posted_text);
                        loadingDialog.setIconResource(R.drawable.trade_icon_post_success);
                        loadingDialog.setTextColor(getResources().getColor(R.color.loading_dialog_title_success));
                        // 广播回复
                        Intent intent = null;
                        try {
                            if (obj != null) {
                                // Only errno 0 counts as success. A non-zero errno, or a JSON
                                // error while reading it, leaves sending false, and a non-empty
                                // errdesc is shown in an HTML dialog.
                                if(obj.getInt("errno") == 0){
                                    PageTracker.getInstance().track(new String[]{getClass().getSimpleName(),PageTracker.TrackEvent.APP_FORUM_REPLYTOPIC.toKey()});
                                    sending = true;
                                    // A reply to the topic and a reply to a floor send different
                                    // broadcast actions. The floor reply also carries the answer
                                    // id and the prefix so listeners can show who was replied to.
                                    if (restored) {
                                        intent = new Intent("action_topic_add_reply");
                                        intent.putExtra("reply_topic", true);
                                    } else {
                                        intent = new Intent("action_topic_reply_somebody");
                                        intent.putExtra("reply_id", draftKey);
                                        intent.putExtra("reply_to_prefix", pendingText);
                                        intent.putExtra("reply_topic", false);
                                    }
                                    intent.putExtra("reply_json_body", obj.toString());
                                    intent.putExtra("current_topic_id", topicId);
                                    sendBroadcast(intent);
                                    MiscUtils.logResourceDetail(R.string.add_reply_posted_text);
                                    // The screen closes after the broadcast, and the return skips
                                    // the error handling below.
                                    finish();
                                    return;
                                }
                            }
                            sending = false;
                            if (StringUtils.isNotEmpty(obj.getString("errdesc"))) {
                                String content = obj.getString("errdesc");
                                HtmlDialog dialog = new HtmlDialog(ReplyTopicActivity.this, MiscUtils.getStringResource(R.string.dialog_title_27), content, true, false);
                                if (!ReplyTopicActivity.this.isFinishing()) {
                                    dialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            sending = false;
                        }
                    } else {
                        if (obj == null) {
                            MiscUtils.logResourceDetail(R.string.other_1061);
                        }
                    }
                }
            };
        }
        ApiSubscriber<JSONObject> subscriber = new ApiSubscriber<JSONObject>(
                replyCallback);
        // A GIF sends its stored path. Otherwise the first selected photo is sent, if there is
        // one. An emoji usually has no photos, because choosing it cleared them, so imgPath stays
        // null.
        String imgPath = null;
        List<ImageItem> imgs = ActivityHelper.getSelectedImages();
        if (sourceType == sourceFile) {
            imgPath = imagePath;
        } else {
            if (imgs != null && imgs.size() > 0) {
                imgPath = imgs.get(0).path;
            }
        }

        KnowledgeService.getInstance().postAnswerPic(
                subscriber, params, topicId, imgPath);
    }
    
    @Override
    public String getTopicKey() {
        // Builds the draft string. Returns "" when there is no text and no attachment, since the
        // JSON is then empty.
        String draftStr = "";
        try {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
                json.put("content", contentEdit.getText().toString());
            }
            // A GIF is never put in the draft, so only text, photos or an emoji survive a restore.
            if (sourceType == sourceImage) {
                String imgs = PostUtil.serializePictures();
                if (!TextUtils.isEmpty(imgs)) {
                    json.put("img", imgs);
                }
            } else if (sourceType == sourceEmoji) {
                // This string must stay in the "folder.name/text" form that clearContent splits with
                // lastIndexOf. For example, folder "abc", name "12" and text "smile" give
                // "abc.12/smile".
                json.put(
                        "emotion",
                        selectedCorpus.getFolder() + "."
                        + selectedCorpus.getName() + "/"
                                + selectedCorpus.getText());
            }
            if (json.length() > 0) {
                draftStr = json.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return draftStr;
    }
    
    @Override
    public String getTopicTitle() {
        return "key_reply_topic";
    }
    
    @Override
    protected boolean isReplyValid() {
        // Non-blank text or any active attachment is enough to send. For example, an emoji alone
        // with empty text is valid.
        return !PostUtil.isBlank(contentEdit.getText().toString())
                || sourceType != sourceNone;
    }
    @Override
    protected void updateSendButton() {
        // Enables the send view and applies the matching skin color. The preview methods and
        // onImageCleared call this after changing sourceType.
        if (isReplyValid()) {
            sendView.setEnabled(true);
            SkinResolver.applyTextColor(sendView,SkinTarget.FORUM_SKIN,"forum_reply_release_btn_enable");
        } else {
            sendView.setEnabled(false);
            SkinResolver.applyTextColor(sendView,SkinTarget.FORUM_SKIN,"forum_reply_release_btn_not_enable");
        }
    }
    
    @Override
    protected boolean canSubmit() {
        boolean result = false;
        String content = contentEdit.getText().toString();
        // Text longer than 5000 characters is rejected with a message, and nothing else is
        // checked.
        if (content.length() > 5000) {
            MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_topic_reply_1));
        } else {
            result = true;
            // 文件判空.防止文件被删除
            // 本次上传的动态图没有文件在存在了
            if (sourceType == sourceFile) {
                File gifFile = new File(imagePath);
                // A missing GIF with no text would leave nothing to send, so the attachment is
                // cleared and sending is stopped.
                if ((gifFile == null || !gifFile.exists())
                        && TextUtils.isEmpty(content)) {
                    MiscUtils.logMessage("你选择的表情可能已经修改，无法上传，请重新选择！");
                    imageView.setImageResource(0);
                    imageView.setBackgroundResource(0);
                    imageArea.setVisibility(View.GONE);
                    this.onImageCleared();
                    return false;
                } else if ((gifFile == null || !gifFile.exists())
                        && !TextUtils.isEmpty(content)) {
                    sourceType = sourceNone;
                    imagePath = null;
                    imageView.setImageResource(0);
                    imageView.setBackgroundResource(0);
                    imageArea.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return result;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the drawable cache and the panel and preview views when the screen is destroyed.
        DrawableCache.getInstance().clearMemory();
        MiscUtils.recycleView(faceLayout);
        MiscUtils.recycleView(imageView);
    }
    @Override
    protected void refreshSkin() {
        // Applies the forum skin to the input, backgrounds, icons, dividers and send view. The
        // send view starts in its disabled color until updateSendButton runs.
        SkinResolver.applyTextColor((EditText)findViewById(R.id.et_basereply_content),SkinTarget.FORUM_SKIN,"forum_reply_content");
        SkinResolver.applyBackgroundColor(findViewById(R.id.custom_basereply_img),SkinTarget.FORUM_SKIN,"forum_reply_pic_bg");
        SkinResolver.applyBackgroundColor(findViewById(R.id.rl_basereply),SkinTarget.FORUM_SKIN,"forum_reply_bg");
        SkinResolver.applyImageResource((ImageView)findViewById(R.id.iv_basereply_pic),SkinTarget.FORUM_SKIN,"forum_btn_picture_normal_unavailable");
        SkinResolver.applyImageResource((ImageView)findViewById(R.id.iv_basereply_emotion),SkinTarget.FORUM_SKIN,"forum_btn_reply_smile_normal_unavailable");
        TextView sendView = ((TextView)findViewById(R.id.tv_basereply_send));
        if(sendView != null){
            SkinResolver.applyBackgroundResource(sendView,SkinTarget.FORUM_SKIN,"forum_release_selector");
            SkinResolver.applyTextColor(sendView,SkinTarget.FORUM_SKIN,"forum_reply_release_btn_not_enable");
            // Sets about 16.7 dp of horizontal and 2.3 dp of vertical padding on the send view
            // after its background is replaced.
            sendView.setPadding(MiscUtils.dpToPx(Double.valueOf(16.666666667)), MiscUtils.dpToPx(Double.valueOf(2.333333333)), MiscUtils.dpToPx(Double.valueOf(16.666666667)), MiscUtils.dpToPx(Double.valueOf(2.333333333)));
        }
        SkinResolver.applyBackgroundColor(findViewById(R.id.rl_basereply_addArea),SkinTarget.FORUM_SKIN,"forum_reply_btn_rl_bg");
        SkinResolver.applyBackgroundColor(findViewById(R.id.tv_basereply_divider),SkinTarget.FORUM_SKIN,"forum_divider_gray");
        SkinResolver.applyBackgroundColor(findViewById(R.id.line_basereply_divider),SkinTarget.FORUM_SKIN,"forum_divider_gray");
        SkinResolver.applyBackgroundColor(findViewById(R.id.tv_basereply_img_bg),SkinTarget.FORUM_SKIN,"forum_reply_pic_bg");
    }
}
