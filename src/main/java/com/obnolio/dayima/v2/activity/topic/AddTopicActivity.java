/*
 * Runs the screen for composing a forum topic and posting it to a chosen group. The user writes at
 * step 0. When the intent supplies no group, the first tap of the right-hand button validates the
 * draft, loads the group list and moves to step 1, where the user picks a group and taps again to
 * publish. Posting builds form parameters from the rich editor, vote options and tags, adds
 * compressed images, and sends them either through a subscriber (postTopicAsync) or a blocking
 * request on a worker thread (doSend). Both paths set the shared sending and topicSent flags, and
 * on success they keep the returned topic JSON in topicResult and call finish, which turns these
 * into the activity result.
 */
package com.obnolio.dayima.v2.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import rx.Subscriber;
import rx.functions.Action1;

import com.jakewharton.rxbinding.view.RxView;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.remote.KnowledgeService;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.user.UserSession;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.forum.SeeAllGroupActivity;
import com.obnolio.dayima.v2.activity.menu.TopicLablePopMenu;
import com.obnolio.dayima.v2.activity.topic.base.BaseAddActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupNewInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTitleProvider;
import com.obnolio.dayima.v2.util.exview.ActionPopupWindow;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.dayima.v2.view.txtview.richeditor.RichEditorData;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTopicActivity extends BaseAddActivity implements View.OnClickListener {
    /**
     * Renders groupList with the provider classes registered in initViews, and must be notified
     * after groupList changes.
     */
    private TopicListAdapter groupAdapter;
    private PullToRefreshListView groupListView;
    /**
     * Sent as topicgroupid. An empty value in onCreate means the user must pick a group at step 1,
     * and parseGroups clears it again when it drops a row selection.
     */
    private String groupId = "";// 有默认选择值
    /**
     * Holds "1" or "0". The intent extra may seed it, but both send paths overwrite it from
     * checkBox just before posting.
     */
    private String isAnonymous = "0";// 或者is_assistant
    /**
     * Stays null unless the response carries a topic object; finish hands it back under the
     * "result" extra.
     */
    private String topicResult;// 发贴成功后返回的帖子数据
    /**
     * 0 while editing and 1 while the group list is shown. The back listener and sendOrNext branch
     * on it, and updateStepView redraws the bar for it.
     */
    private int step = 0;// 步骤
    /**
     * Set only in onCreate from whether groupId was preset. When true, sendOrNext skips the group
     * step and posts straight away.
     */
    private boolean groupSelected = false;
    /**
     * Sent as groupTypeId when loading groups. It comes from the "topic_circle" extra and may be
     * null.
     */
    public String topicCircle = "";// 发贴圈子
    /**
     * Only postTopicAsync sends it, as prodId, and only when it is non-empty.
     */
    private String productId;// 产品id
    /**
     * Likewise sent only by postTopicAsync, and only when it is non-empty.
     */
    private String experienceApplyNum;// 申请编号
    private TopicLablePopMenu labelPopMenu;
    /**
     * Turns rightArrow when the label menu opens. Fill-after keeps it turned until rotateDownAnim
     * plays on dismiss.
     */
    private Animation rotateUpAnim;
    private Animation rotateDownAnim;
    /**
     * Chooses the send path in sendOrNext: true posts through postTopicAsync, and false runs
     * doSend on a new thread.
     */
    private boolean useAsyncPost = true;

    /**
     * 选择组的点击
     */
    private AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int itemPosition, long itemId) {

            // List positions include header views, so these are subtracted to index groupList.
            // Example: with one header, a tap on position 3 gives realPos 2.
            int realPos = itemPosition - groupListView.getRefreshableView().getHeaderViewsCount();
            // The last entry is the DividBean that parseGroups appends, so only indexes below size
            // - 1 are groups. Example: three groups plus the divider give size 4, so realPos 0 to
            // 2 select a group and 3 falls to the else branch. Tapping the group that is already
            // selected does nothing, because that row is not a DividBean.
            if (realPos < groupList.size() - 1 && realPos != selectedGroupIndex) {

                // createorjoin marks the highlighted row. It is cleared on the old selection
                // before being set on the new one, so at most one group shows as chosen.
                if (selectedGroupIndex > -1) {
                    ((GroupBean) groupList.get(selectedGroupIndex)).createorjoin = 0;
                }
                selectedGroupIndex = realPos;
                ((GroupBean) groupList.get(realPos)).createorjoin = 1;
                groupId = ((GroupBean) groupList.get(realPos)).id;

                // Redraws so the flag changes reach the rows.
                groupAdapter.notifyDataSetChanged();
            } else if (groupList.get(realPos) instanceof DividBean) {
                PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Post_MoreGroup.toKey() });
                // Uses the same extras and request code as onClick does for joinGroupText, so both
                // entries open the same screen and both lead to a reload in onActivityResult.
                Intent intent = new Intent(getContext(), SeeAllGroupActivity.class);
                intent.putExtra("interest_group_groupid", "4");
                intent.putExtra("from_where", "addTopic");
                startActivityForResult(intent, groupRequestCode);
            }
        }
    };
    /**
     * -1 means no row is picked; parseGroups resets it to -1 each time it rebuilds the list.
     */
    private int selectedGroupIndex = -1;
    /**
     * The "more groups" item and joinGroupText both use this code, so onActivityResult reloads
     * after either.
     */
    private final int groupRequestCode = 86;

    /**
     * Sent as topicTypeId. initViews reads it from the intent with 8 as the default, and the label
     * menu overwrites it with the chosen item's flag. Type 11 shows the vote tools, turns on the
     * vote option checks and leaves out wikiTags.
     */
    private int topicCategoryId = 8;
    /**
     * Stays true until a load returns a non-empty list. sendOrNext calls loadGroups only while it
     * is true, and onActivityResult raises it again.
     */
    private boolean needLoadGroups = true;

    @SuppressWarnings("rawtypes")
    private List<Class<? extends ItemProvider>> viewProviderClasses = null;
    /**
     * Shared with groupAdapter, so it is changed in place with clear and add rather than replaced.
     */
    private ArrayList<ViewStateProvider> groupList = new ArrayList<ViewStateProvider>();
    private MessageDialog errorDialog;
    /**
     * Only the value "1" has an effect: it forces groupId to "83" in onCreate and adds
     * isEvaluating=1 in both send paths.
     */
    private String isEvaluating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the button text is set, because whether a group id is present
        // decides if the flow has a group step.
        topicCircle = getIntent().getStringExtra("topic_circle");
        isEvaluating = getIntent().getStringExtra("isEvaluating");

        if (getIntent().hasExtra("interest_group_groupid")) {
            groupId = getIntent().getStringExtra("interest_group_groupid");
        }
        if (getIntent().hasExtra("interest_group_assistant")) {
            isAnonymous = getIntent().getStringExtra("interest_group_assistant");
        }
        // 不显示标题栏
        setTitleBarVisible(false);

        // 产品id
        productId = getIntent().getStringExtra("productId");
        // 申请编号
        experienceApplyNum = getIntent().getStringExtra("experienceApplyNum");
        // An evaluating post uses a fixed group, which also makes groupSelected true below and so
        // skips the group step.
        if (!TextUtils.isEmpty(isEvaluating) && "1".equals(isEvaluating)) {
            groupId = "83";
        }

        // With no group the button reads "next step" and leads to step 1. With a group it reads
        // "publish" and posts at once.
        if (TextUtils.isEmpty(groupId)) {
            groupSelected = false;
            rightTextView.setText("下一步");
        } else {
            groupSelected = true;
            rightTextView.setText("发布");
        }
        // Send button taps reach sendOrNext only through this subscription. No plain click
        // listener is set on rightTextView.
        RxView.clicks(rightTextView).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {

            @Override
            public void call(Void arg0) {
                sendOrNext();
            }
        });

        // Back in the title bar returns from group picking to the editor instead of leaving. Only
        // at step 0 does it finish.
        leftButtonView.setOnClickListener(backClickListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing means a post still in flight no longer delivers its result to
        // handleResponse after the activity is gone.
        if(subscriber != null){
            subscriber.unsubscribe();
            subscriber = null;
        }
    }

    /**
     * 返回按钮
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // At step 1 it restores the editor views and the step, and updateStepView puts the
            // button text back to "next step".
            if (step == 1) {
                selectedGroupRoot.setVisibility(View.GONE);
                firstContentView.setVisibility(View.VISIBLE);
                step = 0;
                updateStepView(step);
            } else if (step == 0) {
                finish();
            }
        }
    };

    @Override
    protected void initViews() {

        super.initViews();

        // Falls back to the normal type 8 when the extra is absent.
        topicCategoryId = getIntent().getIntExtra("group_result_category_id", 8);
        // Each item's flag is a topic type id: 8 "post", 7 "share experience", 6 "ask" and 11
        // "vote". These match the cases in setupLabelMenu.
        List<ActionItem> labelItems = new ArrayList<>();
        ActionItem normalItem = new ActionItem("发个帖");
        normalItem.flag = 8;
        normalItem.iconRes = R.drawable.community_post_common;
        ActionItem expItem = new ActionItem("晒经验");
        expItem.flag = 7;
        expItem.iconRes = R.drawable.community_post_experience;
        ActionItem helpItem = new ActionItem("问一下");
        helpItem.flag = 6;
        helpItem.iconRes = R.drawable.community_post_help;
        ActionItem voteItem = new ActionItem("投票帖");
        voteItem.flag = 11;
        voteItem.iconRes = R.drawable.community_post_vote;
        labelItems.add(normalItem);
        labelItems.add(expItem);
        labelItems.add(helpItem);
        labelItems.add(voteItem);

        // The loading dialog is built on this activity.
        loadingDialog = new LoadingDialog(this);
        labelPopMenu = new TopicLablePopMenu(getContext(), 0, labelItems);
        // The listeners set here use rotateUpAnim and rotateDownAnim only on a click, so it is
        // fine that those animations are loaded further down.
        setupLabelMenu();

        groupListView = (PullToRefreshListView) findViewById(R.id.group_list);
        // Pull-to-refresh is off; the list changes only through loadGroups.
        groupListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // parseGroups gives its items GroupNewInfoProvider and GroupTitleProvider, and both are in
        // this list handed to the adapter.
        viewProviderClasses = new ArrayList<Class<? extends ItemProvider>>();
        viewProviderClasses.add(GroupNewInfoProvider.class);
        viewProviderClasses.add(GroupTitleProvider.class);
        viewProviderClasses.add(DividerViewProvider.class);

        groupListView.setOnItemClickListener(groupItemClickListener);
        groupAdapter = new TopicListAdapter(getContext(), groupList, viewProviderClasses);
        groupListView.setAdapter(groupAdapter);

        // Sets the editor up for the starting type. Type 11 shows the vote views and hides
        // addArea. Every other type hides the vote views, and only 6 and 7 change the label, icon
        // and hint.
        if (topicCategoryId == 11) {
            voteOptionLayout.setVisibility(View.VISIBLE);
            voteList.setVisibility(View.VISIBLE);
            addArea.setVisibility(View.GONE);
            topicLabelIcon.setBackgroundResource(R.drawable.community_post_experience);
            textLabel.setText("投票帖");
            titleEditText.setHint(R.string.forum_topic_hint_vote_title);
        } else {
            voteOptionLayout.setVisibility(View.GONE);
            addArea.setVisibility(View.VISIBLE);
            voteList.setVisibility(View.GONE);
            if (topicCategoryId == 6) {
                topicLabelIcon.setBackgroundResource(R.drawable.community_post_help);
                textLabel.setText("问一下");
                titleEditText.setHint(R.string.forum_topic_hint_ask_title);
            } else if (7 == topicCategoryId) {
                topicLabelIcon.setBackgroundResource(R.drawable.community_post_experience);
                textLabel.setText("晒经验");
                titleEditText.setHint(R.string.forum_topic_hint_exp_title);
            }
        }

        rotateUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_up);
        rotateUpAnim.setFillAfter(true);
        rotateDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_down);

        // This activity's own onClick handles joinGroupText.
        joinGroupText.setOnClickListener(this);
    }

    @Override
    public void finish() {

        // The result is RESULT_CANCELED unless a post succeeded. Success uses result code 4, with
        // the topic JSON and the type id attached when the response carried a topic.
        if (!topicSent) {
            setResult(RESULT_CANCELED);
        } else {
            if (!TextUtils.isEmpty(topicResult)) {
                Intent data = new Intent();
                data.putExtra("result", topicResult);
                // The type id goes back as a string, for example "11" for a vote post.
                data.putExtra("topicType", "" + topicCategoryId);
                setResult(4, data);

            } else {
                setResult(4);// 发贴成功
            }
        }
        super.finish();
    }

    @Override
    protected void onDiscard() {
        JSONObject obj = loadDraft();
        String content = null;
        List<String> strs = null;
        List<String> images = null;
        try {

            if (obj.has("title")) {
                titleEditText.setText(obj.getString("title"));
            }
            if (obj.has("content")) {
                content = obj.getString("content");
                content.split("@@q@@");
                strs = Arrays.asList(content.split("@@q@@"));
            }
            if (obj.has("img")) {
                String imgStr = obj.getString("img");
                images = Arrays.asList(imgStr.split("@@q@@"));
            }
            // Either list is null when its key is missing; both are passed to setContent together.
            richEditor.setContent(images, strs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The draft is cleared and the dialog closed even when parsing threw.
        clearDraft();
        confirmDialog.dismiss();
    }

    @Override
    protected boolean isValid() {
        // Only a non-blank title enables the send button. The fuller checks run in checkSendable
        // at send time.
        return !PostUtil.isBlank(titleEditText.getText().toString());
    }

    @Override
    protected void updateSendState() {
        // Keeps the button's enabled state and skin colour in step with isValid.
        if (isValid()) {
            sendButton.setEnabled(true);
            SkinResolver.applyBackgroundColor(sendButton, SkinResolver.SkinTarget.FORUM_SKIN, "forum_reply_release_btn_enable");
        } else {
            sendButton.setEnabled(false);
            SkinResolver.applyBackgroundColor(sendButton, SkinResolver.SkinTarget.FORUM_SKIN, "forum_reply_release_btn_not_enable");
        }
    }

    /**
     * 收集正文中的图片，压缩后作为上传文件
     */
    private ArrayList<NetRequest> collectImageUploads() {
        // Returns null when the editor yields no segments or no image gets added, so callers get
        // null rather than an empty list. Each upload keeps the path in title, the compressed
        // bytes in body, the file name in description, "jpeg" in name and "pic[]" in url.
        List<RichEditorData> segList = richEditor.buildEditData();
        int fileCount = 0;
        ArrayList<NetRequest> files = null;

        if (segList != null) {
            files = new ArrayList<NetRequest>();
            for (RichEditorData seg : segList) {
                if (!TextUtils.isEmpty(seg.getImagePath())) {
                    NetRequest file = new NetRequest();
                    file.setTitle(seg.getImagePath());
                    byte[] compressImage = AppResources.compressImage(seg.getImagePath(), 1600, 80);
                    // A failed compression ends the loop. That image and every later one are left
                    // out, but images already added are still sent.
                    if (compressImage == null) {
                        break;
                    }
                    File imageFile = new File(seg.getImagePath());
                    if (compressImage != null) {
                        try {
                            file.setBody(compressImage);
                            file.setDescription(imageFile.getName());
                            file.setName("jpeg");
                            file.setUrl("pic[]");
                            files.add(file);
                            fileCount++;
                        } catch (OutOfMemoryError e) {
                            System.gc();
                        }
                    }
                }
            }
        }
        // fileCount and files.size() count the same added items, so the null return means no image
        // was added.
        return fileCount > 0 ? files : null;
    }

    /**
     * A blocking post that sendOrNext runs on a plain thread, so view changes go through
     * runOnUiThread. It sends the same fields as postTopicAsync minus prodId, experienceApplyNum
     * and isMixContent, and it puts the title, content and a sign value in the form.
     */
    @Override
    protected void doSend() {
        // The checkbox is read at send time, so the flag reflects its last state.
        isAnonymous = checkBox.isChecked() ? "1" : "0";
        sending = true;
        showSendingDialog();

        // Each image becomes the "{{<img>}}" placeholder inside the text, while the image files go
        // as separate uploads.
        String joinedText = joinRichContent(richEditor.buildEditData());

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("isanonymous", isAnonymous));
        params.add(new BasicNameValuePair("topicgroupid", groupId));
        params.add(new BasicNameValuePair("title", richEditor.getTitleData()));
        params.add(new BasicNameValuePair("content", joinedText));

        // 投票选项
        if (topicBeans != null && topicBeans.size() > 0) {
            // The vote options go as one JSON array string, for example ["yes","no"].
            org.json.JSONArray array = new org.json.JSONArray();
            for (int i = 0; i < topicBeans.size(); i++) {
                array.put(topicBeans.get(i).content);
            }
            params.add(new BasicNameValuePair("optionNames", array.toString()));
        }

        // 增加发帖标识
        if (knowledgePoints != null && knowledgePoints.size() > 0 && topicCategoryId != 11) {
            int count = knowledgePoints.size();
            String wikiTags = null;
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    wikiTags = knowledgePoints.get(0).title;
                } else {
                    wikiTags += "#" + knowledgePoints.get(i).title;
                }

            }
            params.add(new BasicNameValuePair("wikiTags", wikiTags));
        }

        // The sign input joins the user id, device code, the "topic/addtopic" path, group id,
        // title and joined text in this order. Changing any part or the order changes the sign.
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append(UserSession.getUserId());
        sbuilder.append(ApiClient.getInstance().getDeviceCode());
        sbuilder.append("topic/addtopic");
        sbuilder.append(groupId);
        sbuilder.append(richEditor.getTitleData());
        sbuilder.append(joinedText);
        String sign = "";
        // A stored id of "0" signs with 0. Any other id is parsed to a long, with 0 as the
        // fallback when it is not numeric.
        String userId = PrefsHelper.getString("user_id");
        if (userId.equals("0")) {
            sign = Crypt.encrypt_data(0L, sbuilder.toString(), sbuilder.length());
        } else {
            sign = Crypt.encrypt_data(MiscUtils.parseLongOr(userId, 0L), sbuilder.toString(),
                    sbuilder.length());
        }
        params.add(new BasicNameValuePair("topicTypeId", (topicCategoryId + "")));
        params.add(new BasicNameValuePair("sign", sign));
        if (!TextUtils.isEmpty(isEvaluating) && isEvaluating.equals("1")) {
            params.add(new BasicNameValuePair("isEvaluating", "1"));
        }

        ArrayList<NetRequest> files = collectImageUploads();

        try {
            // Blocks until the response comes back. On each progress call where total is at least
            // current, the loading dialog switches to the posted message and success icon on the
            // UI thread.
            JSONObject jsonObject = ApiClient.getInstance().requestSync("topic@topic", "addtopic", params, files,
                    new NetConfig.ProgressListener() {

                        @Override
                        public void onProgress(long currentBytes, long totalBytes) {
                            if (totalBytes >= currentBytes) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadingDialog.setMessage(R.string.add_topic_posted_text);
                                        loadingDialog.setIconResource(R.drawable.trade_icon_post_success);
                                        loadingDialog.setTextColor(getResources().getColor(
                                                R.color.loading_dialog_title_success));
                                    }
                                });
                            }
                        }
                    });
            hideSendingDialog();
            // A null response or any non-zero errno counts as a failure. Both flags are reset so
            // another tap can retry.
            if (jsonObject == null || jsonObject.getInt("errno") != 0) {

                sending = false;
                topicSent = false;
                if (jsonObject != null && jsonObject.has("errdesc")) {
                    // Codes 10014 and 10013 get a modal dialog with the server text. Other errors
                    // that carry errdesc go to showMessage, and a failure without errdesc shows a
                    // generic string.
                    if (jsonObject.getInt("errno") == 10014 || jsonObject.getInt("errno") == 10013) {

                        final String msg = jsonObject.getString("errdesc");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // All three dialog callbacks only dismiss it.
                                errorDialog = new MessageDialog(getContext(), MiscUtils.getStringResource(R.string.dialog_title_27), msg,
                                        new DialogListener() {

                                            @Override
                                            public View getContentView() {
                                                return null;
                                            }

                                            @Override
                                            public void onConfirm() {
                                                errorDialog.dismiss();

                                            }

                                            @Override
                                            public void onCancel() {
                                                errorDialog.dismiss();

                                            }

                                            @Override
                                            public void onDismiss() {
                                                errorDialog.dismiss();

                                            }
                                        }, 1);

                                // The dialog is not shown when the activity is already finishing.
                                if (!isFinishing()) {
                                    errorDialog.show();
                                }

                            }
                        });

                    } else {
                        MiscUtils.showMessage(jsonObject.getString("errdesc"));
                    }
                } else {
                    MiscUtils.showMessage(MiscUtils.getStringResource(R.string.forum_add_txt_4));
                }

            } else {
                sending = false;
                topicSent = true;

                // The response timestamp is copied into the topic object before it is kept for
                // finish.
                if (jsonObject.has("topic")) {
                    JSONObject topicjson = jsonObject.getJSONObject("topic");
                    topicjson.put("timestamp", jsonObject.get("timestamp"));
                    topicResult = topicjson.toString();
                }
                finish();
            }
        } catch (Exception e) {
            hideSendingDialog();
            sending = false;
            topicSent = false;
            e.printStackTrace();
        }
    }

    /**
     * 异步发贴的订阅者
     */
    Subscriber<JSONObject> subscriber;

    /**
     * Collects most of the fields doSend sends, adding isMixContent, prodId and
     * experienceApplyNum. The title and joined text go to postAnswerWithImages as separate
     * arguments, and no sign is added here. Results come back through subscriber.
     */
    private void postTopicAsync() {
        HashMap<String, String> params = new HashMap<String, String>();

        isAnonymous = checkBox.isChecked() ? "1" : "0";
        sending = true;
        String joinedText = joinRichContent(richEditor.buildEditData());
        showSendingDialog();
        params.put("isanonymous", isAnonymous);
        params.put("topicgroupid", groupId);
        // isMixContent is "1" only when there is text and at least one image. Example: text with
        // two images gives 1, while text alone, or images alone (joinRichContent returns ""
        // without text), give 0.
        if (TextUtils.isEmpty(joinedText) || (!TextUtils.isEmpty(joinedText) && richEditor.getImageCount() == 0)) {
            params.put("isMixContent", "0");
        } else {
            params.put("isMixContent", "1");
        }
        if (!TextUtils.isEmpty(productId)) {
            params.put("prodId", productId);
        }
        if (!TextUtils.isEmpty(experienceApplyNum)) {
            params.put("experienceApplyNum", experienceApplyNum);
        }
        // 投票选项
        if (topicBeans != null && topicBeans.size() > 0) {
            org.json.JSONArray array = new org.json.JSONArray();
            for (int i = 0; i < topicBeans.size(); i++) {
                array.put(topicBeans.get(i).content);
            }
            params.put("optionNames", array.toString());
        }
        // 增加发帖标识
        if (knowledgePoints != null && knowledgePoints.size() > 0 && topicCategoryId != 11) {
            int count = knowledgePoints.size();
            String wikiTags = null;
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    wikiTags = knowledgePoints.get(0).title;
                } else {
                    wikiTags += "#" + knowledgePoints.get(i).title;
                }

            }
            params.put("wikiTags", wikiTags);
        }
        // 贴子类型
        params.put("topicTypeId", (topicCategoryId + ""));

        if (!TextUtils.isEmpty(isEvaluating) && isEvaluating.equals("1")) {

            params.put("isEvaluating", "1");
        }

        ArrayList<NetRequest> files = collectImageUploads();

        // The previous subscription is dropped first, so only the newest post's callbacks run.
        if (subscriber != null) {
            subscriber.unsubscribe();
            subscriber = null;
        }

        subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // onCompleted only hides the dialog; success is handled in onNext.
                hideSendingDialog();
            }

            @Override
            public void onError(Throwable e) {
                // A stream error resets the flags so the send button works again.
                hideSendingDialog();
                sending = false;
                topicSent = false;
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                handleResponse(jsonObject);
            }

            public void handleResponse(JSONObject jsonObject) {
                // The dialog switches to the posted state on any response, including failures,
                // before errno is checked.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.setMessage(R.string.add_topic_posted_text);
                    loadingDialog.setIconResource(R.drawable.trade_icon_post_success);
                    loadingDialog.setTextColor(getResources().getColor(R.color.loading_dialog_title_success));
                }
                if (jsonObject != null) {
                    try {
                        // errno 0 marks the post as sent, keeps the topic with the response
                        // timestamp, and finishes so the result reaches the caller.
                        if (jsonObject.getInt("errno") == 0) {
                            sending = false;
                            topicSent = true;

                            if (jsonObject.has("topic")) {
                                JSONObject topicjson = jsonObject.getJSONObject("topic");
                                topicjson.put("timestamp", jsonObject.get("timestamp"));
                                topicResult = topicjson.toString();
                            }
                            finish();

                        } else {
                            sending = false;
                            topicSent = false;
                            if (jsonObject.has("errdesc")) {
                                final String errmsg = jsonObject.getString("errdesc");
                                if (jsonObject.getInt("errno") == 10014 || jsonObject.getInt("errno") == 10013) {
                                    // Codes 10014 and 10013 show an HtmlDialog built on
                                    // Base.getTopActivity() rather than on this activity. It is
                                    // still skipped when this activity is finishing.
                                    final HtmlDialog dialog = new HtmlDialog(Base.getTopActivity(), MiscUtils.getStringResource(R.string.dialog_title_27), errmsg, true,
                                            false);
                                    if (!isFinishing()) {
                                        dialog.show();
                                    }

                                } else {
                                    // Other error codes pass errdesc to logObjectDetail.
                                    MiscUtils.logObjectDetail(errmsg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A JSON error while reading the response resets the flags as well.
                        sending = false;
                        topicSent = false;

                    }
                }
            }
        };
        // Starts the post, and subscriber receives the result.
        KnowledgeService.getInstance().postAnswerWithImages(subscriber, params, files, joinedText, richEditor.getTitleData());
    }

    @Override
    protected void updateAttachState() {
        // Shows the vote option count in brackets, grey for 0 or for no list and the highlight
        // colour otherwise; three options show "(3)". The label shakes on every update.
        if (null == topicBeans) {
            eventText.setText(Html.fromHtml("<font color=\"#999999\">(0)</font>"));
        } else {
            int s = topicBeans.size();
            if (s == 0) {
                eventText.setText(Html.fromHtml("<font color=\"#999999\">(" + s + ")</font>"));
            } else {
                eventText.setText(Html.fromHtml("<font color=\"#3cd3db\">(" + s + ")</font>"));
            }
        }
        shakeView(eventText, 0.9f, 1.1f, 10f, 1000L);

    }

    @Override
    protected void onSaveOptions() {
        // topicBeans, the list the send paths and checkSendable read, is replaced only when the
        // displayed set passes validation.
        if (validateVoteOptions()) {
            topicBeans.clear();
            topicBeans.addAll(displayedBeans);
            fabToolbar.collapse();
            updateAttachState();
        }
    }

    private void setupLabelMenu() {
        topicSpinnerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the menu opens over the title field.
                hideKeyboard(titleEditText);
                labelPopMenu.showAtView(v);
                rightArrow.startAnimation(rotateUpAnim);
            }
        });

        labelPopMenu.setActionClickListener(new ActionPopupWindow.OnActionClickListener() {

            @Override
            public void onActionClick(ActionItem item, int pos) {
                // The item's flag becomes the topic type, so the next send and checkSendable use
                // it.
                topicCategoryId = item.flag;
                textLabel.setText(item.title);
                topicLabelIcon.setBackgroundResource(item.iconRes);
                // Switching to any type but 11 collapses fabToolbar and hides the vote tools.
                // Choosing 11 keeps the toolbar state.
                switch (topicCategoryId) {
                case 8:
                    voteList.setVisibility(View.GONE);
                    voteOptionLayout.setVisibility(View.GONE);
                    fabToolbar.collapse();
                    addArea.setVisibility(View.VISIBLE);
                    titleEditText.setHint(R.string.forum_topic_hint_normal_title);
                    break;
                case 7:
                    voteOptionLayout.setVisibility(View.GONE);
                    voteList.setVisibility(View.GONE);
                    addArea.setVisibility(View.VISIBLE);
                    fabToolbar.collapse();
                    titleEditText.setHint(R.string.forum_topic_hint_exp_title);

                    break;
                case 11:
                    voteOptionLayout.setVisibility(View.VISIBLE);
                    titleEditText.setHint(R.string.forum_topic_hint_vote_title);
                    voteList.setVisibility(View.VISIBLE);
                    addArea.setVisibility(View.GONE);
                    break;

                case 6:
                    voteOptionLayout.setVisibility(View.GONE);
                    voteList.setVisibility(View.GONE);
                    fabToolbar.collapse();
                    addArea.setVisibility(View.VISIBLE);
                    titleEditText.setHint(R.string.forum_topic_hint_ask_title);
                    break;
                default:
                    break;
                }
            }

        });
        // However the menu closes, the arrow turns back.
        labelPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                rightArrow.startAnimation(rotateDownAnim);
            }
        });
    }

    @Override
    public String getTopicKey() {
        JSONObject obj = new JSONObject();
        try {
            String title = richEditor.getTitleData();
            List<RichEditorData> list = richEditor.buildEditData();
            StringBuilder imgs = new StringBuilder();
            String content = "";
            StringBuilder sb = new StringBuilder();
            for (RichEditorData item : list) {

                if (null != item.getText()) {
                    sb.append(item.getText());
                } else if (null != item.getImagePath()) {
                    sb.append("@@q@@").append("{{<img>}}").append("@@q@@");
                    imgs.append(item.getImagePath()).append("@@q@@");
                }
            }
            content = sb.toString();

            if (!TextUtils.isEmpty(title)) {
                obj.put("title", title);
            }
            if (!TextUtils.isEmpty(content)) {
                obj.put("content", content);
            }
            String imgsObj = imgs.toString();
            if (!TextUtils.isEmpty(imgsObj)) {
                obj.put("img", imgsObj);
            }
            if (obj.length() > 0) {
                return obj.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getTopicTitle() {
        // Returns a constant string that is the same for every instance.
        return "key_add_topic";
    }

    /**
     * Runs before the group step and again before posting. A missing nick opens login. The title
     * must be 4 to 50 characters. Vote posts check each saved option, and then validateVoteOptions
     * checks the options being edited. The joined text may be at most 5000 characters, and without
     * images it must be at least 10.
     */
    @Override
    protected boolean checkSendable() {
        if (PostUtil.isNickEmpty()) {
            LoginLauncher.openLogin();
            return false;
        } else {
            String title = richEditor.getTitleData();
            if (TextUtils.isEmpty(title)) {
                MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.aplacation_alert2));
                return false;
            } else if (title.length() > 50) {
                MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_topic_add_1));
                return false;
            } else if (title.length() < 4) {
                MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_topic_add_3));
                return false;
            } else if (topicCategoryId == 11) {
                String str = "";
                String[] strs = null;
                for (int i = 0; i < topicBeans.size(); i++) {
                    str = topicBeans.get(i).content;
                    if (TextUtils.isEmpty(str)) {
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_votetopic_options));
                        return false;
                    }
                    // split drops trailing empty strings, so only an option made of spaces gives
                    // length 0: "  ".split(" ") is empty, while "a b" gives two parts.
                    if (str.contains(" ")) {
                        strs = str.split(" ");
                        if (strs.length == 0) {
                            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_votetopic_options_space));
                            return false;
                        }
                    }
                    if (str.length() > 12) {
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_votetopic_options_length));
                        return false;
                    }

                }
            }
            if (!validateVoteOptions()) {
                return false;
            }
            // 文本加图的最大数量
            String content = joinRichContent(richEditor.buildEditData());
            if (content.length() > 5000) {
                MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_topic_add_2));
                return false;
            }
            if (richEditor.getImageCount() <= 0 && content.length() < 10) {
                MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_topic_add_4));
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the same checks as the vote loop in checkSendable, but on displayedBeans, the options
     * being edited. It returns true for any type other than 11.
     */
    private boolean validateVoteOptions() {
        if (topicCategoryId == 11) {
            String str = "";
            String[] strs = null;
            for (int i = 0; i < displayedBeans.size(); i++) {
                str = displayedBeans.get(i).content;
                if (TextUtils.isEmpty(str)) {
                    MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_votetopic_options));
                    return false;
                }
                if (str.contains(" ")) {
                    strs = str.split(" ");
                    if (strs.length == 0) {
                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_votetopic_options_space));
                        return false;
                    }
                }
                if (str.length() > 12) {
                    MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_votetopic_options_length));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Joins the text segments in order and puts "{{<img>}}" in place of each image, so [text "A",
     * image, text "B"] gives "A{{<img>}}B". Without any text segment it returns "", so an
     * image-only post has empty content.
     */
    private String joinRichContent(List<RichEditorData> segList) {
        int textCount = 0;
        StringBuilder sb = new StringBuilder();
        for (RichEditorData seg : segList) {
            if (null != seg.getText()) {
                sb.append(seg.getText());
                textCount++;
            } else if (null != seg.getImagePath()) {
                sb.append("{{<img>}}");
            }
        }

        return textCount > 0 ? sb.toString() : "";
    }

    @Override
    protected void initData() {
    }

    protected void onInputChanged() {
    }

    /**
     * 第一步进入选组，或已选组时发布
     */
    private void sendOrNext() {
        // At step 0 without a preset group, the draft is validated first, so the user reaches
        // group picking only with a sendable draft. Groups are loaded unless an earlier load
        // already filled the list.
        if (!groupSelected && step == 0) {
            if (checkSendable()) {
                hideKeyboard(titleEditText);
                if (needLoadGroups) {
                    loadGroups();
                }
                firstContentView.setVisibility(View.GONE);
                selectedGroupRoot.setVisibility(View.VISIBLE);
                step = 1;
                updateStepView(step);
            }
        } else if (!TextUtils.isEmpty(groupId)) {
            if (NetworkUtils.isNetworkAvailable()) {
                PageTracker.getInstance().track(new String[] { getClass().getSimpleName(), PageTracker.TrackEvent.APP_FORUM_POSTTOPIC.toKey() });
                // The sending flag stops a second post while one is in flight. checkSendable runs
                // here because a preset group skips the step 0 check.
                if (!sending && checkSendable()) {
                    if (useAsyncPost) {
                        postTopicAsync();
                    } else {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                doSend();
                            }
                        }).start();
                    }
                }
            } else {
                MiscUtils.showMessageById(R.string.public_call_interface_failure);
            }
        } else {
            // Reached at step 1 when no group has been picked.
            MiscUtils.showMessageById(R.string.add_topic_no_check_group);
        }
    }

    /**
     * Step 1 sets the group-choice title, hides the type spinner and sets "publish". Step 0 clears
     * the title, shows the spinner and sets "next step". Any other value changes nothing.
     */
    private void updateStepView(int currentStep) {
        if (1 == currentStep) {
            actionBarTitle.setText("选择要发布的小组");
            topicSpinnerView.setVisibility(View.GONE);
            rightTextView.setText("发布");
        } else if (currentStep == 0) {
            actionBarTitle.setText("");
            topicSpinnerView.setVisibility(View.VISIBLE);
            rightTextView.setText("下一步");
        }
    }

    /**
     * 加载可发布的小组列表
     */
    private void loadGroups() {
        // Asks for all groups (queryAll=1) of the circle type held in topicCircle.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("queryAll", "1"));
        params.add(new BasicNameValuePair("groupTypeId", topicCircle));
        ApiClient.getInstance().requestAsync("user@im", "grouplist", params, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException,
                    IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
                // Parses first, then updateGroupState picks the layout from the result.
                parseGroups(jsonObject);
                updateGroupState();
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo error) {
                // The error text is shown only when the list already has items; with an empty list
                // the no-group layout shows instead.
                groupListView.onRefreshComplete();
                updateGroupState();
                if (groupList.size() != 0 && error != null
                        && StringUtils.isNotEmpty((CharSequence) error.message)) {
                    MiscUtils.showMessage(error.message);
                }
            }
        });
    }

    /**
     * Rebuilds groupList only when the response has a non-empty list, so an empty or missing list
     * keeps the current items. After a rebuild no row is selected.
     */
    private void parseGroups(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null && jsonObject.has("list")) {
            JSONArray groupArray = jsonObject.getJSONArray("list");
            int length = groupArray.length();
            if (length > 0) {
                groupList.clear();
                // groupId is cleared only when it came from a row pick, so an id preset from the
                // intent survives a reload.
                if (selectedGroupIndex > -1) {
                    groupId = "";
                }
                selectedGroupIndex = -1;
                for (int i = 0; i < length; i++) {
                    JSONObject item = groupArray.getJSONObject(i);
                    GroupBean bean = new GroupBean();
                    if (item.has("current_user_status")) {
                        bean.currentUserIdentify = item.getInt("current_user_status");
                    } else {
                        bean.currentUserIdentify = -1;
                    }
                    bean.id = item.getString("id");
                    bean.title = item.getString("group_name");
                    if (item.has("team_type")) {
                        bean.team_type = item.getString("team_type");
                    }
                    // membernum holds the "from:" label with the circle name, not a count.
                    bean.membernum = "来自:" + item.getString("circleName");
                    // The image URL is requested at 44 dp by 44 dp in png.
                    bean.pic = LinkBuilder.buildImageUrl(item.getString("picPng"), MiscUtils.dip2px(44.0f),
                            MiscUtils.dip2px(44.0f), 100, "png");
                    bean.viewProvider = GroupNewInfoProvider.class;
                    bean.cat_id = "1";
                    // Only the last group row gets showDivid set.
                    if (i == length - 1) {
                        bean.showDivid = true;
                    } else {
                        bean.showDivid = false;
                    }
                    groupList.add(bean);
                }
            }
            // 列表末尾的“更多小组”入口
            if (groupList.size() != 0) {
                DividBean divider = new DividBean();
                divider.viewProvider = GroupTitleProvider.class;
                divider.type = 9;
                groupList.add(divider);
                needLoadGroups = false;
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateGroupState() {
        // Any item in the list shows the list layout; otherwise the no-group layout shows.
        if (groupList != null && groupList.size() >= 1) {
            groupListLayout.setVisibility(View.VISIBLE);
            noGroupListLayout.setVisibility(View.GONE);
        } else {
            groupListLayout.setVisibility(View.GONE);
            noGroupListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads once the group screen returns, whatever resultCode is. The flag is raised so the
        // list counts as stale until parseGroups fills it again.
        if (requestCode == groupRequestCode) {
            needLoadGroups = true;
            loadGroups();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Launches the same screen as the "more groups" row, with the same extras and request
        // code.
        if (v.getId() == R.id.joinGroupTxt) {
            Intent intent = new Intent(getContext(), SeeAllGroupActivity.class);
            intent.putExtra("interest_group_groupid", "4");
            intent.putExtra("from_where", "addTopic");
            startActivityForResult(intent, groupRequestCode);
        }
    }

}
