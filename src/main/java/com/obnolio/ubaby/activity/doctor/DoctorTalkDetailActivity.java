/*
 * Shows one doctor consultation as a chat screen. It reads the doctor, question, match and
 * conversation ids from the launching intent and asks DoctorPresenter for the consultation detail.
 * When onDetailLoaded arrives, it fills the doctor header, builds the list headers and, for
 * consultations that are not type 5, loads messages. Messages come from ChatSender's message
 * service, both as an initial page and through messageListener. Both paths keep only tag 5
 * messages, skip ids already in loadedMessageIds and turn each into a row in broadcastList through
 * addMessage. Bottom-menu input arrives as EventBus ChatRoomEvents and is sent through the
 * presenter only while consultOpen is true.
 */
package com.obnolio.ubaby.activity.doctor;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.async.TaskExecutor;
import com.obnolio.common.util.UriPathHelper;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.controller.photochoser.model.InvokeParam;
import com.obnolio.controller.photochoser.permission.InvokeListener;
import com.obnolio.controller.photochoser.permission.PermissionManager;
import com.obnolio.controller.photochoser.permission.TakePhotoInvocationHandler;
import com.obnolio.controller.photochoser.takephoto.ITakePhoto;
import com.obnolio.controller.photochoser.takephoto.MContextWrap;
import com.obnolio.controller.photochoser.takephoto.TakePhotoResultCallback;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.weibo.WeiboSsoHelper;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.ForumImageFoldersActivity;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.guide.GuideIntent;
import com.obnolio.dayima.v2.activity.topic.base.ForumPhotoImpl;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.util.ActivityHelper;
import com.obnolio.im.ctrl.message.MessageListener;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.protobuf.im.MessageProtos;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.ChatActivity;
import com.obnolio.ubaby.activity.message.SyncChatHistoryModel;
import com.obnolio.ubaby.chatroom.AudioRecorderButton;
import com.obnolio.ubaby.chatroom.ChatRoomEvent;
import com.obnolio.ubaby.chatroom.LiveBottomMenuView;
import com.obnolio.ubaby.chatroom.Mp3VoicePlayer;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.model.chat.EMMessageBody;
import com.obnolio.ubaby.model.chat.EMMessageModel;
import com.obnolio.ubaby.utils.TimeUtils;
import com.obnolio.ubaby.views.livemessage.LiveReceiveItemProvider;
import com.obnolio.ubaby.views.livemessage.SendAloneViewProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生聊天界面
 */

public class DoctorTalkDetailActivity extends Main implements View.OnClickListener, InvokeListener, TakePhotoResultCallback,DoctorApiCallback {
    /**
     * 关闭按钮
     */
    private TextView talkCloseView;
    /**
     * 底部输入栏
     */
    private LiveBottomMenuView bottomMenu;
    /**
     * 返回按钮
     */
    private TextView leftBtn;
    /**
     * 聊天列表
     */
    private PullToRefreshListView talkListView;
    /**
     * 聊天数据
     */
    public TopicListAdapter chatAdapter;
    /**
     * 聊天信息列表
     */
    private List<BroadcastRoomModel> broadcastList;
    // 图片列表
    private ArrayList<PictureItem> pictureList;
    /***
     * chatadapter Provider
     */
    private List<Class<? extends ItemProvider>> viewProviders;
    /**
     * 加载消息条数
     */
    private final int pageSize = 100;
    /**
     * 已加载过的消息id记录
     */
    private ArrayList<Long> loadedMessageIds = new ArrayList<Long>();
    /**
     * 当前用户id
     */
    private String userId;

    private ImageView docIcon;// 医生头像
    private TextView docName;// 医生名称
    private TextView docStatus;// 医生状态
    private TextView docHospital;// 医院
    private TextView txtServer;// 服务
    private TextView txtInfo;// 更多

    private String doctorId;// 医生id
    /**
     * Both ids are assigned only from the intent and passed on unchanged to the presenter and the
     * doctor detail screen; onClick also uses matchId to choose the info dialog title.
     */
    private String questionId,matchId;// 问答id
    /**
     * Built once in initViews from the loader's default options with circle cropping and a default
     * avatar placeholder, then reused for the doctor icon.
     */
    private ImageRequestOptions avatarOptions;// 头像设置
    /**
     * 会话状态提示
     */
    private String conversationStat;
    /**
     * Created with this activity as its callback, so its replies come back through onDetailLoaded,
     * onLoadFailed and onFollowSent.
     */
    private DoctorPresenter presenter;
    private InputMethodManager mInputMethodManager;
    /**
     * Set from the camera ChatRoomEvent. takePhotoByCamera passes it as the capture target, and
     * onActivityResult reads it back for request code 1.
     */
    private Uri photoUri;// 当前photo的uri
    /**
     * 医生头像
     */
    String doctorImage;
    /**
     * 温馨提示
     */
    String prompt;
    /**
     * 问题状态  已经咨询过的为3
     */
    String questionStatus;
    /**
     * Created on the first tap of txtInfo and reused after that, so the title and prompt it was
     * built with stay fixed for the life of the screen.
     */
    private HtmlDialog infoDialog;
    /**
     * 医生信息view
     */
    private RelativeLayout doctorInfoLayout;
    /**
     * Built in initChatList from questionContent and pictureList, which onDetailLoaded fills
     * before it calls initChatList.
     */
    private QuestionContentView questionView;

    private TextView askIcon;//跳转反馈
    /**
     * Stays null until the first successful feedback lookup; once set, later lookups skip starting
     * another history sync.
     */
    private SyncChatHistoryModel chatHelper;
    /**
     * 长按文本复制弹窗
     */
    private PopupWindow popupWindow;
    /**
     * Set by the long-click listener to the text of the pressed text message, and copied to the
     * clipboard when txtCopy is tapped.
     */
    private String copyText;// 复制文字
    // 弹窗显示位置
    private int[] location = new int[2];
    /**
     * Reused coordinate buffers, so a long press allocates no arrays; after the handler runs,
     * location holds the popup's x and the row's y.
     */
    private int[] contentLocation = new int[2];

    /***
     * 当前对话ID
     */
    private String conversationId;
    /**
     * initViews starts the detail request, so most of the screen is built later in onDetailLoaded;
     * the copy popup is created once here and reused for every long press.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initPopupWindow();
    }

    /**
     * Wires views and listeners, reads the ids, starts the detail request and registers for
     * bottom-menu events; the chat list itself is built only after the detail arrives.
     */
    public void initViews() {
        // These lists are shared with the adapter and the question header, so they must exist
        // before any callback can fill them.
        broadcastList =new ArrayList<>();
        // Compared in addMessage with each sender id to choose between a sent row and a received
        // row; addMessage reads it again if it is empty here.
        userId = PrefsHelper.getString("user_id");
        pictureList = new ArrayList<PictureItem>();
        viewProviders = new ArrayList<>();
        // These are the only row classes that addMessage assigns, so a new row type must be added
        // both here and in addMessage.
        viewProviders.add(SendAloneViewProvider.class);
        viewProviders.add(LiveReceiveItemProvider.class);
        viewProviders.add(WarnItemProvider.class);

        avatarOptions =
                ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(Integer.valueOf(R.drawable.group_default_avatar))
                        .build();
        Intent intent = getIntent();
        //上个页面传递的doctorId
        doctorId = intent.getStringExtra("doctorId");
        questionId = intent.getStringExtra("questionId");
        matchId = intent.getStringExtra("matchId");
        // conversationId may be absent here; onDetailLoaded replaces it with the server's value
        // before loadMessages uses it.
        conversationId = intent.getStringExtra("conversationId");
        presenter =new DoctorPresenter(this);
        talkCloseView = (TextView)findViewById(R.id.talkClose);
        askIcon = (TextView)findViewById(R.id.askIcon);
        bottomMenu = (LiveBottomMenuView)findViewById(R.id.bottomView);
        talkListView = (PullToRefreshListView)findViewById(R.id.talkListView);
        doctorInfoLayout = (RelativeLayout)findViewById(R.id.doctorInfo);

        leftBtn = (TextView)findViewById(R.id.left_btn);


        docIcon = (ImageView)findViewById(R.id.docIcon);// 医生头像
        docName = (TextView)findViewById(R.id.docName);// 医生名称
        docStatus = (TextView)findViewById(R.id.docStatus);// 医生状态
        docHospital = (TextView)findViewById(R.id.docHospital);// 医院
        txtServer = (TextView)findViewById(R.id.txtServer);// 服务
        txtInfo = (TextView)findViewById(R.id.txtInfo);// 更多
        txtInfo.setOnClickListener(this);
        doctorInfoLayout.setOnClickListener(this);
        askIcon.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        // Nothing beyond the bare views is filled until this request answers through
        // onDetailLoaded or onLoadFailed.
        presenter.fetchConversationDetail(matchId,questionId);

        // Registration lets onEventMenuItemSelected receive bottom-menu events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        bottomMenu.setFileSuffixToMp3();
        bottomMenu.setHinTxt("输入文字描述病情");
        bottomMenu.setFinishRecorderCallBack(new AudioRecorderButton.OnRecordFinishListener() {
            @Override
            public void onStart() {
                // 首先停止播放
                Mp3VoicePlayer.getInstance().release();
            }

            @Override
            public void onFinish(float recoderTime, String recorderPath) {
                // A recording that finishes after the consultation has closed is not uploaded;
                // only a message is shown.
                if(!consultOpen){
                    MiscUtils.logMessage("医生质询已经关闭！");
                }else {
                	// Voice clips are uploaded with type "4", the file path and the duration as a
                	// string; for example, a time of 3.5 is sent as "3.5".
                	presenter.uploadFollowMessage(conversationId, "4",
                            null, recorderPath, recoderTime + "", doctorId, questionId);
                }
            }
        });
        // hideKeyboard also switches the window to resize for the keyboard, so the screen opens
        // with the keyboard hidden and that mode set.
        hideKeyboard(bottomMenu);
    }

    /**
     * 初始化数据
     */
    public void initChatList() {
        // Reads questionContent, pictureList, isSpecialType, isFinished and conversationStat, so
        // it must run only after onDetailLoaded has set them.
        LinearLayout warnLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.doctor_talk_warn_txt, null);
        final TextView titleTxt = (TextView)warnLayout.findViewById(R.id.warnTxt);
        // The question header is added before the status line, so it sits above it; both headers
        // shift every message's list position.
        questionView = new QuestionContentView(this,null,pictureList,questionContent,true);
        talkListView.getRefreshableView().addHeaderView(questionView);
        // Type 5 consultations have no chat input and no close banner. The status text replaces
        // the server's conversation_stat, and the status line is stretched to full width and 200
        // dp tall.
        if(isSpecialType){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)titleTxt.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = MiscUtils.dpToPx(200.0F);
            bottomMenu.setVisibility(View.GONE);
            talkCloseView.setVisibility(View.GONE);
            if(isFinished){
            	this.conversationStat = "电话咨询已完成";
            }else{
            	this.conversationStat = "问题提交成功，请保持手机畅通，以便工作人员和您确认咨询时间!";
            }
        }
        titleTxt.setText(this.conversationStat);
        talkListView.getRefreshableView().addHeaderView(warnLayout);
        // The transparent selector keeps rows from showing a press highlight.
        talkListView.getRefreshableView().setSelector(android.R.color.transparent);
        // The adapter holds broadcastList itself; addMessage appends to that list, and callers
        // then call notifyDataSetChanged.
        chatAdapter =new TopicListAdapter(this,broadcastList,viewProviders);
        talkListView.setAdapter(chatAdapter);
        talkListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts a list position into a message index. For example, with 2 headers a
                // press at position 5 is message 3; presses on headers give a negative index and
                // are ignored.
                int headerViewCount = talkListView.getRefreshableView().getHeaderViewsCount();
                boolean result = false;
                int curPosition = position - headerViewCount;
                if (curPosition >= 0) {
                    BroadcastRoomModel broadcastRoomModel = broadcastList.get(curPosition);
                    // Only rows with messageType 1 offer copying; for other rows the method
                    // returns false and the long press is not consumed.
                    if (broadcastRoomModel.postMessageInfo.messageType == 1) {
                        copyText = broadcastRoomModel.postMessageInfo.messageContent;
                        view.getLocationInWindow(location);
                        int viewWidth = 0;
                        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.relative_content);
                        // If the content box reports x of 0, its own position and width are used;
                        // otherwise the whole row's width is used together with the content box's
                        // x.
                        relativeLayout.getLocationInWindow(location);

                        if (location[0] == 0) {
                            relativeLayout.getLocationInWindow(contentLocation);
                            viewWidth = relativeLayout.getWidth();
                            location[0] = contentLocation[0];
                            location[1] = contentLocation[1];
                        } else {
                            viewWidth = view.getWidth();
                            contentLocation[0] = location[0];
                        }
                        // Centers the popup over the content and places it 30 dp above the row.
                        // For example, with content x of 100 px, width 400 px and 33 dp equal to
                        // 99 px, x is 100 + 200 − 99 = 201.
                        location[0] = contentLocation[0] + viewWidth / 2 - MiscUtils.dpToPx(33.0F);
                        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
                                location[1] - MiscUtils.dpToPx(30.0F));
                        result = true;
                    }
                }
                return result;
            }
        });
        //若果非咨询电话
        if(!isSpecialType){
            // Only consultations that are not type 5 load chat history and attach the live
            // listener.
            loadMessages();
        }
    }

    /**
     * Requests up to pageSize messages for conversationId, then registers messageListener for new
     * ones. Both paths share loadedMessageIds, so a message delivered by both appears only once.
     */
    public void loadMessages() {
        ChatSender.getInstance().getMessageService()
                .listMessages(new Callback<List<MessageProtos.Message>>() {
                    @Override
                    public void onSuccess(List<MessageProtos.Message> messages) {
                        if (messages != null) {
                            int size = messages.size();
                            if (size > 0) {
                                for (int i = 0; i < size; ++i) {
                                    MessageProtos.Message message = messages.get(i);
                                    // Only tag 5 messages become rows; messages with other tags
                                    // are dropped without being recorded.
                                    if (message.getTag() == 5) {
                                        long messageid = message.getMessageid();
                                        // The id check is a linear scan of the list; the id is
                                        // recorded even when addMessage fails to parse the
                                        // content, so that message is not tried again.
                                        if (!loadedMessageIds.contains(messageid)) {
                                            addMessage(message);
                                            loadedMessageIds.add(messageid);
                                        }
                                    }
                                }
                                // Refreshes once per batch and scrolls to the last row at header
                                // count plus last index; for example, 2 headers and 10 messages
                                // give position 11.
                                chatAdapter.notifyDataSetChanged();
                                int headerViewCount = talkListView.getRefreshableView().getHeaderViewsCount();
                                talkListView.getRefreshableView().smoothScrollToPosition(headerViewCount
                                        + (broadcastList.size() - 1));
                            }
                        }
                    }

                    // Failures and progress are ignored, so the list stays as it was.
                    @Override
                    public void onException(String s) {

                    }

                    @Override
                    public void onProgress(TransferData transferData) {

                    }
                }, conversationId, pageSize,null, false);
        // The listener is registered right after the request is issued; onDestroy removes it.
        ChatSender.getInstance().getMessageService()
                .addMessageListener(messageListener);
    }

    /**
     * Turns one protobuf message into a BroadcastRoomModel and appends it to broadcastList without
     * notifying the adapter. The content must be JSON; on a parse failure the trace is printed and
     * nothing is appended.
     */
    public void addMessage(MessageProtos.Message mMessage) {
        BroadcastRoomModel broadcastRoomModel = new BroadcastRoomModel();
        ChatUserInfo chatUserInfo = new ChatUserInfo();
        EMMessageModel messageModel = new EMMessageModel();
        EMMessageBody body = new EMMessageBody();
        body.mMessage = mMessage;
        messageModel.messageBody = body;
        String msgContent = mMessage.getMessageContent();
        long msgId = mMessage.getMessageid();
        try {
            JSONObject msgJson = new JSONObject(msgContent);
            int len = broadcastList.size();
            long dateLong = 0;
            // Takes the time of the last row, or 0 when the list is empty, so the first message
            // always shows its time.
            if (len > 0) {
            	broadcastRoomModel =broadcastList.get(len - 1);
                dateLong = broadcastRoomModel.dateline;
            }
            // The parser's result replaces the model; the earlier list item was read only for its
            // time.
            broadcastRoomModel =  LiveMessageParser.getInstance().parseMessage(msgJson);
            // If the messageType key is missing, a JSONException is thrown and the message is
            // skipped; a value that is not a number becomes 0.
            int messageType = MiscUtils.parseIntOr(msgJson.getString("messageType"), 0);
            // createAt is multiplied by 1000, treating it as seconds, so the result can be
            // compared with System.currentTimeMillis.
            broadcastRoomModel.dateline =  mMessage.getCreateAt() * 1000l;
            broadcastRoomModel.broadcastId = this.conversationId;
            // The time label is hidden when this message is within 2 minutes (120000 ms) of the
            // previous row. For example, gaps of 90 s and 150 s give hidden and shown.
            long datelong = broadcastRoomModel.dateline;
            //判断是否显示时间
            if(Math.abs(datelong - dateLong) <2*60*1000){
                broadcastRoomModel.isShowTime =false;
            }else{
                broadcastRoomModel.isShowTime =true;
                //获取时间
                long currentTime = System.currentTimeMillis();
                // The label shows only hours and minutes for today, adds month and day for an
                // earlier day this year, and adds the year for other years.
                if(TimeUtils.isSameDay(currentTime,datelong)){
                    broadcastRoomModel.datelineStr =MiscUtils.formatDateWith(datelong,"HH:mm");
                }else if(!TimeUtils.isSameYear(currentTime,datelong)){
                    broadcastRoomModel.datelineStr =MiscUtils.formatDateWith(datelong,"yyyy-MM-dd HH:mm");
                }else{
                    broadcastRoomModel.datelineStr =MiscUtils.formatDateWith(datelong,"MM-dd HH:mm");
                }
            }
            // The sender id is turned into a string so it can be compared with the stored userId.
            String uid = mMessage.getSenderId() + "";
            // Type 5 is checked first, so a warning row uses WarnItemProvider whoever sent it.
            if (messageType == 5) {
                broadcastRoomModel.viewProvider = WarnItemProvider.class;
            } else if (!TextUtils.isEmpty(userId) && userId.equals(uid)) {
                // 这是本人的消息
                broadcastRoomModel.viewProvider = SendAloneViewProvider.class;
                broadcastRoomModel.isOwner = true;
                chatUserInfo.userUid = userId;
                chatUserInfo.userRole = 4;
                // The own avatar is read from the stored preference, not from the message.
                chatUserInfo.userAvatar = PrefsHelper.getString("other_account_head_icon");
                broadcastRoomModel.postUserInfo = chatUserInfo;
            } else {
                // When userId is empty, it is read again for later messages; the current message
                // is still treated as received.
                if(TextUtils.isEmpty(userId)){
                    userId = PrefsHelper.getString("user_id");
                }
                broadcastRoomModel.viewProvider = LiveReceiveItemProvider.class;
                broadcastRoomModel.postMessageInfo.mVoiceDuration = -1;
                chatUserInfo.userAvatar = doctorImage;
                chatUserInfo.userRole = 4;
                broadcastRoomModel.postUserInfo = chatUserInfo;
            }
            broadcastRoomModel.postMessageInfo.messageId = msgId + "";
            // A type 5 message closes the consultation: sending is turned off, the close banner is
            // shown and the input bar is hidden.
            if (messageType == 5) {
                consultOpen = false;
                talkCloseView.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.GONE);
            }
            broadcastList.add(broadcastRoomModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /***
     * 加载问诊信息
     */
    @Override
    public void onDetailLoaded(JSONObject questionObject){
        // Fills the screen state from the detail JSON in this order, then builds the chat list.
        // Every key is required; a missing one throws a JSONException, which leaves the later
        // fields unset and the list unbuilt.
        try {
            String provider = questionObject.getString("prvider");
            this.prompt = questionObject.getString("prompt");
            // Replacing conversationId here, before initChatList runs, means loadMessages and the
            // listener use the server's conversation.
            this.conversationId = questionObject.getString("conversationId");
            this.conversationStat = questionObject.getString("conversation_stat");
            JSONObject question = questionObject.getJSONObject("question");
            JSONObject doctorInfo = questionObject.getJSONObject("doctorInfo");
            String  doctorName = doctorInfo.getString("doctorName");
            String  doctorTitle = doctorInfo.getString("doctorTitle");
            String  hosipital = doctorInfo.getString("hospital");
            String  partnerClinic = doctorInfo.getString("partnerClinic");
            this.questionStatus = question.getString("status");
            // Status "3" marks the question finished and closes the consultation in the same way a
            // type 5 message does.
            if(!TextUtils.isEmpty(this.questionStatus) && "3".equals(this.questionStatus)){
            	consultOpen = false;
            	talkCloseView.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.GONE);
                isFinished = true;
            }else{
            	isFinished = false;
            }
            this.doctorId = doctorInfo.getString("id");
            this.doctorImage = doctorInfo.getString("doctorImage");
            txtServer.setText(provider);
            docName.setText(doctorName);
            docStatus.setText(partnerClinic+" "+doctorTitle);
            docHospital.setText(hosipital);
            GlideImageLoader.load(this,docIcon,doctorImage,avatarOptions,null);
            this.questionContent= question.getString("content");
            // question_type "1" or an empty value means a chat consultation and "5" means special;
            // any other value leaves isSpecialType unchanged, which is false unless it was set
            // earlier.
            String type = question.getString("question_type");
            if(!TextUtils.isEmpty(type)){
                if(type.equals("1")){
                    this.isSpecialType =false;
                }else if(type.equals("5")){
                    this.isSpecialType =true;
                }
            }else{
                this.isSpecialType =false;
            }
            // Each imageList entry becomes a PictureItem holding its path as the original picture;
            // entries are appended to pictureList, which is never cleared.
            JSONArray  pictureArray = question.getJSONArray("imageList");
            int  size = pictureArray.length();
            if(size>0){
                JSONObject pictureObject = null;
                PictureItem item = null;
                for(int i = 0 ;i<size;i++){
                    pictureObject = pictureArray.getJSONObject(i);
                    String destUrl =pictureObject.getString("path");
                    item = new PictureItem();
                    item.originalPic = destUrl;
                    pictureList.add(item);
                }
            }
            //设置详情
            initChatList();
            // This runs only after the detail has parsed and the chat list has been built.
            GuideIntent guideIntent = new GuideIntent(getActivity(), 254, 1,"attention_mask_flag_v12");
            guideIntent.startIfUnseen();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 详情加载失败
     */
    @Override
    public void onLoadFailed(JSONObject jsonObject){
        // Only a null payload produces the network error message; a non-null failure payload is
        // ignored.
        if(jsonObject == null){
            MiscUtils.logResource(R.string.public_refresh_net_err);
        }

    }

    /**
     * Clears the input and hides the keyboard; the sent message is not added to the list here,
     * only through the message service paths.
     */
    @Override
    public void onFollowSent(Object jsonObject) {
        MiscUtils.logMessage("发送成功");
        //清除输入内容
        bottomMenu.clearText();
        hideKeyboard(bottomMenu);
    }

    /**
     * 打开相机获取要发送的图片
     */
    private void takePhotoByCamera() {
        // Request code 1 matches the camera branch of onActivityResult, which uploads the image
        // saved at photoUri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // intent到达后会自动重写图片到photoUri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 1);
    }

    /**
     * 跳转到图库选择图片
     */
    private void pickPhotoFromFolders() {
        hideKeyboard(bottomMenu);
        // Request code 0x8989 matches the gallery branch of onActivityResult, which reads the
        // chosen images from ActivityHelper.
        Intent intent = new Intent(this, ForumImageFoldersActivity.class);
        intent.putExtra(ForumImageFoldersActivity.imageSizeKey, "1");
        startActivityForResult(intent, 0x8989);
    }

    /**
     * Handles bottom-menu actions by name; the gallery, camera and text actions check consultOpen
     * first, while the voice, keyboard actions do not.
     */
    @Subscribe
    public void onEventMenuItemSelected(ChatRoomEvent event) {
        if (null != event) {
            if ("open_folders".equals(event.action)) {
                // 打开相册
                if(!consultOpen){
                    MiscUtils.logMessage("医生质询已经关闭！");
                }else {
                    getTakePhoto().onPickFromGallery();
                }
            } else if ("open_camera".equals(event.action)) {
                // 打开相机
                if(!consultOpen){
                    MiscUtils.logMessage("医生质询已经关闭！");
                }else {
                    // photoUri is stored before the picker runs so that takePhotoByCamera and
                    // onActivityResult can use it later.
                    photoUri = event.uri;
                    getTakePhoto().onPickFromDocuments();
                }
            } else if ("voiceOnClick".equals(event.action)) {
                // The result of this call reaches takeSuccess, which switches to voice mode when
                // the returned image path is "record_video".
                getTakePhoto().onPickFromCaptureWithCrop(null, null);
               
            } else if ("hiddenSoftkeyboard".equals(event.action)) {
                // 隐藏键盘
                hideKeyboard(bottomMenu);
            } else if ("displaySoftKeyboard".equals(event.action)) {
                // 显示键盘
                showKeyboard(bottomMenu);
            } else if ("sendmessage".equals(event.action)) {
                // 发送消息
                String txtMessageContent;
                if(!consultOpen){
                    MiscUtils.logMessage("医生质询已经关闭！");
                }else {
                    txtMessageContent = bottomMenu.getTxtMessageContent();
                    // Text of 300 characters or more is refused, so at most 299 characters are
                    // sent; for example, a 300-character message is not sent.
                    if(txtMessageContent.length()>=300){
                        MiscUtils.logObjectDetail("单次消息不能超过300字哦~");
                        return;
                    }
                    // Text messages are sent with type "1"; the input is cleared only when
                    // onFollowSent reports success.
                    presenter.sendFollowMessage(conversationId, "1",txtMessageContent,doctorId,questionId);
                }
            }
        }
    }
    /**
     * Each result, whichever branch it takes, is also forwarded to WeiboSsoHelper at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // A camera image is uploaded with type "2"; any error while resolving the path is caught,
        // and nothing is uploaded.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (photoUri != null) {
                try {
                    // 上传拍摄的图片
                    String picPath = UriPathHelper.getPath(getApplicationContext(), photoUri);
                    presenter.uploadFollowMessage(conversationId, "2", picPath,null,null,doctorId,questionId);
                } catch (Exception e) {
                }
            }
        } else if (requestCode == 0x8989) {
            List<ActivityHelper.ImageItem> items = ActivityHelper.getSelectedImages();
            if (items != null && items.size() != 0) {
                String picPath = items.get(0).path;
                presenter.uploadFollowMessage(conversationId, "2", picPath,null,null,doctorId,questionId);
            }
        }else if(requestCode == 153 && resultCode == 152){
            finish();
        }
        WeiboSsoHelper.getInstance(DoctorTalkDetailActivity.this).onActivityResult(requestCode, resultCode, intent);
    }
    /**
     * Dispatches taps on the back button, feedback icon, doctor header, info text and copy button.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.left_btn){//返回
            // RESULT_OK is reported to the caller on a back tap.
            setResult(RESULT_OK);
            finish();
        }else if (viewId == R.id.askIcon){
            // Records a tracking event, then looks up the feedback account and opens a chat with
            // it.
            PageTracker.getInstance().track(new String[]{getActivity().getClass().getSimpleName(), PageTracker.TrackEvent.LOGIN_ABOUT_FEEDBACK.toKey()});
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            ApiClient.getInstance().requestAsync("user@app", "getFeedbackInfo", params, new NetConfig.JsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    if(jsonObject!=null){

                        String ubby_name = jsonObject.getString("feedback_user_name");
                        String ubaby_id = jsonObject.getString("feedback_user_id");

                        Intent cIntent = new Intent(DoctorTalkDetailActivity.this, ChatActivity.class);
                        long curUserid = PrefsHelper.getLong("user_id");
                        long ubabyId = MiscUtils.parseLongOr(ubaby_id, 0L);
                        // The conversation key puts the smaller id first; for example, user 120
                        // and feedback id 45 give "45:120" in either order.
                        String convItdentity = curUserid + ":" + ubabyId;
                        if (curUserid > ubabyId) {
                            convItdentity = ubabyId + ":" + curUserid;
                        }
                        cIntent.putExtra("chat_userid", ubaby_id);
                        cIntent.putExtra("chat_conversationid", convItdentity);
                        cIntent.putExtra("chat_typeid", 21);
                        // 反馈账号昵称
                        if (!TextUtils.isEmpty(ubby_name)) {
                            cIntent.putExtra(UserInfoKeys.userNickKey, ubby_name);
                        }
                        cIntent.putExtra("isFromSetUbaby", true);
                        MiscUtils.startNewTask(cIntent);
                        // The chat history sync is created once and run on a background thread.
                        // Later clicks reuse it.
                        if(chatHelper == null){
                            // The sync runs on a background executor, so onClick returns without
                            // waiting for it.
                            chatHelper = new SyncChatHistoryModel();
                            TaskExecutor.executeAsync(new Runnable() {
                                @Override
                                public void run() {
                                    chatHelper.syncData();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                    // The server's error message is shown only when it is not empty.
                    if (errorInfo != null && StringUtils.isNotEmpty2(errorInfo.message)) {
                        MiscUtils.logMessage(errorInfo.message);
                    }
                }
            });

        }else if(viewId == R.id.doctorInfo){// 医生详情
            Intent intent = new Intent(this,DoctorInfoDetailActivity.class);
            intent.putExtra("doctorId",doctorId);
            // When the consultation is closed, the doctor screen is opened for result 153 so it
            // can finish this one; when open, it is started normally with the question id.
            if(!consultOpen){
                intent.putExtra("isChooseDoctor",true);
                startActivityForResult(intent,153);
            }else{
                intent.putExtra("mQuestionId",questionId);
                intent.putExtra("isChooseDoctor",false);
                startActivity(intent);
            }

        }else if(viewId == R.id.txtInfo){//友好提示弹窗
            // The dialog title depends on whether a matchId was passed, and it is fixed when the
            // dialog is first created.
            if(infoDialog==null){
                String msg ="指定医生图文咨询";
                if(TextUtils.isEmpty(matchId)){
                    msg = "指定医生图文咨询";
                }else{
                    msg = "快速图文咨询";
                }
                infoDialog = new HtmlDialog(this, msg, this.prompt, false);
                infoDialog.setTopLayoutVisible(true);
            }
            infoDialog.show();
        }
        else if( viewId == R.id.txtCopy){// 文字复制
            ClipboardManager cmb = null;
            // Copying happens only when copyText is not empty; otherwise the popup stays open.
            if (!TextUtils.isEmpty(copyText)) {
                cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(copyText);
                MiscUtils.logMessage("复制成功！");
                popupWindow.dismiss();
            }
        }

    }
    /**
     * Builds the copy popup once: wrap-content width, 40 dp high, dismissed by outside touches,
     * with its copy button routed to onClick.
     */
    public void initPopupWindow() {
        RelativeLayout viewGroup = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.doctor_item_popwindow, null);
        popupWindow = new PopupWindow(viewGroup, ViewGroup.LayoutParams.WRAP_CONTENT, MiscUtils.dpToPx(40.0F));
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setOutsideTouchable(true);
        // 设置点击窗口外边窗口消失
        popupWindow.setFocusable(true);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setTouchable(true);
        BitmapDrawable bitmap = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(bitmap);
        View copyTxt = viewGroup.findViewById(R.id.txtCopy);
        copyTxt.setOnClickListener(this);
        
    }
    /**
     * The input method service is fetched on first use and cached.
     */
    protected InputMethodManager getInputMethodManager() {
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return mInputMethodManager;
    }
    /**
     * 隐藏键盘
     */
    protected void hideKeyboard(final View view) {
        // The window's soft-input mode is set before the keyboard is hidden, so it stays hidden
        // and the layout resizes for it.
        DoctorTalkDetailActivity.this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     */
    protected void showKeyboard(final View view) {
        // Runs 200 ms later on the looper of the calling thread, then forces the keyboard open for
        // the view.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                DoctorTalkDetailActivity.this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }
    /**
     * Releases the menu, the selected-image state, the shared voice player, the event registration
     * and the message listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bottomMenu.release();
        ActivityHelper.clearSelectedImages();
        ActivityHelper.clearImageCache();
        // 停止播放声音
        Mp3VoicePlayer.getInstance().release();
        //销毁的时候取消事件注册
        EventBus.getDefault().unregister(this);
        ChatSender.getInstance().getMessageService()
                .removeMessageListener(messageListener);
    }
    /**
     * 问题内容
     */
    private String questionContent;
    /**
     * Saved by invoke when the permission check returns WAIT, and handed to
     * handlePermissionsResult when the permission answer arrives.
     */
    private InvokeParam mInvokeParam;
    /**
     * Created lazily by getTakePhoto and cached.
     */
    private ITakePhoto takePhoto;
    /**
     * 是否开放质询
     */
    private boolean consultOpen = true;
    /**
     * Set from question_type in onDetailLoaded; read only in initChatList.
     */
    private boolean isSpecialType  =false;
    /**
     * Set from question status "3" in onDetailLoaded; read only in initChatList to choose the type
     * 5 status text.
     */
    private boolean isFinished =false;

    /**
     * 获取TakePhoto实例
     */
    public  ITakePhoto getTakePhoto(){
        // Built on first use by wrapping a ForumPhotoImpl with TakePhotoInvocationHandler, then
        // cached.
        if (takePhoto==null){
            takePhoto= (ITakePhoto) TakePhotoInvocationHandler.of(this).bind(new ForumPhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * Returns the permission state for the requested method and keeps the parameter only while the
     * answer is pending.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(MContextWrap.of(this), invokeParam.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.mInvokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Passes the system's permission answer, together with the saved parameter, to
     * PermissionManager.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType tPermissionType = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(DoctorTalkDetailActivity.this, tPermissionType, mInvokeParam, this);
    }

    /**
     * A null result opens the camera; a "record_video" image path switches the menu to voice mode;
     * any other result opens the gallery.
     */
    @Override
    public void takeSuccess(ImgSelectorResult imgSelectorResult) {
        if(imgSelectorResult==null){
            takePhotoByCamera();
        }else{
            if(TextUtils.equals("record_video",imgSelectorResult.getImage().imagePath)){
                //录音
                bottomMenu.switchToVoiceMode();
            }else {
                //这是相册
                pickPhotoFromFolders();
            }


        }
    }

    /**
     * Failures and cancellations are ignored, and the screen stays as it was.
     */
    @Override
    public void takeFail(ImgSelectorResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }


    /**
     * Syncs conversations each time the screen comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 同步消息
        ChatSender.getInstance().getConversationService().syncData();
    }

    /**
     * Adds live messages whose tag is 5 and whose conversation id matches this screen's, using the
     * same duplicate check as loadMessages.
     */
    MessageListener messageListener = new MessageListener() {
        @Override
        public void onAdded(final List<MessageProtos.Message> messages) {
            // The count is read here, and the list is read later inside the posted runnable; the
            // list and adapter are touched only on the UI thread.
            final int count = messages.size();
            DoctorTalkDetailActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (count > 0) {
                        for (int i = 0; i < count; ++i) {
                            MessageProtos.Message message = messages.get(i);
                            String conversationId = message.getConversationId();
                            if (message.getTag() == 5 && !TextUtils.isEmpty(conversationId)
                                    && conversationId.equals(DoctorTalkDetailActivity.this.conversationId)) {
                                long messageid = message.getMessageid();
                                if (!loadedMessageIds.contains(messageid)) {
                                    addMessage(message);
                                    loadedMessageIds.add(messageid);
                                }
                            }
                        }
                        // Refreshes once per batch and scrolls to header count plus last index, as
                        // loadMessages does.
                        chatAdapter.notifyDataSetChanged();
                        int headerViewCount = talkListView.getRefreshableView().getHeaderViewsCount();
                        talkListView.getRefreshableView().smoothScrollToPosition(headerViewCount
                                + (broadcastList.size() - 1));
                    }
                }
            });
        }

        // Removed messages are ignored, so their rows stay in the list.
        @Override
        public void onRemoved(List<MessageProtos.Message> messages) {

        }
    };

}
