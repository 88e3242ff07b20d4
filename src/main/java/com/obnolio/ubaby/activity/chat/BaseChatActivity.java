/*
 * Drives a one-to-one chat screen: it loads the conversation for targetId, the peer's profile and
 * pages of older messages, and toggles the input panels (more, faces, buttons). onCreate runs
 * initData, loadConversation, initViews and initListeners in that order. Once a non-null
 * conversation arrives it derives chatKey, fetches peer info, clears the unread count and calls
 * onConversationReady. Pulling down prepends pages of up to 20 older messages to the messages list
 * that the adapter shares. Subclasses supply sending and pictures, and can override
 * onMessagesAdded, onMessagesRemoved and applyMenuSettings.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.im.ctrl.conversation.ConversationChangeListener;
import com.obnolio.im.ctrl.conversation.ConversationListener;
import com.obnolio.im.ctrl.message.MessageListener;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.protobuf.im.ConversationProtos.Conversation;
import com.obnolio.protobuf.im.IMUserProtos;
import com.obnolio.protobuf.im.MessageProtos;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.adapter.ChatMessageAdapter;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.model.chat.EMMessageBody;
import com.obnolio.ubaby.model.chat.EMMessageModel;
import com.obnolio.ubaby.views.chat.PasteEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the emoticon and send views; onClick dispatches by
 * view id.
 */
public abstract class BaseChatActivity extends Main implements OnClickListener {

    /**
     * Handed to ChatMessageAdapter in initData; the instance below ignores both arguments and
     * re-fetches the conversation.
     */
    public interface ReloadListener {
        void onReload(Object value, int position);
    }

    protected PasteEditText inputEdit;

    /**
     * Guards history paging so only one request is in flight: set before listMessages and cleared
     * on success, on onException and when a synchronous exception is caught.
     */
    private boolean loadingHistory;
    private ProgressBar loadMoreBar;
    /**
     * Read again from the "isFromSetUbaby" intent extra on every send click; when true the
     * empty-nickname login redirect is skipped.
     */
    private boolean fromSetUbaby;

    protected PullToRefreshListView listView;
    protected View moreLayout;
    protected ImageView emoticonsNormal;
    protected ImageView emoticonsChecked;
    protected RelativeLayout editLayout;
    protected Button moreButton;
    protected LinearLayout faceContainer;
    protected LinearLayout btnContainer;
    private InputMethodManager inputMethodManager;

    protected ChatMessageAdapter messageAdapter;
    protected View sendButton;
    protected View pictureButton;
    protected View bottomBar;
    public ImageView chatBgIcon;

    /**
     * While true, send clicks never reach doSend; this class only reads it.
     */
    protected boolean sending = false;

    /**
     * The same list instance is given to the adapter, so any change here must be followed by
     * notifyDataSetChanged. History pages are inserted at index 0, so element 0 is the oldest
     * loaded message and serves as the anchor for the next page.
     */
    protected ArrayList<EMMessageModel> messages = new ArrayList<EMMessageModel>();

    /**
     * Page length requested from listMessages; a page of exactly 20 keeps hasMore true, any other
     * size (for example 13) ends paging.
     */
    protected final int pageSize = 20;

    /**
     * Cleared when a page comes back empty or short; while false, pull-down only ends the refresh.
     */
    protected boolean hasMore = true;
    /**
     * Filled from the conversation's unread count when it loads, before the unread count is reset
     * on the service.
     */
    protected int unreadCount = 0;

    protected EMMessageModel.ChatType chatType;
    protected ChatUserInfo chatUserInfo;// 对方用户头像信息
    protected Conversation conversation;
    protected IMUserProtos.UserInfo userInfo;


    /**
     * targetId is only read in this class; it must hold the peer id before loadConversation runs,
     * which is right after initData.
     */
    protected String targetId;
    /**
     * selfId comes from the "user_id" preference and is compared with each history message's
     * sender id to set its direction.
     */
    protected String selfId;
    /**
     * chatKey is the conversation id with the selfId prefix removed; loadUserInfo parses it as a
     * long.
     */
    protected String chatKey;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before loadConversation because the conversation callback uses selfId
        // and the adapter, and initListeners needs the views found by initViews.
        super.onCreate(savedInstanceState);
        initData();
        loadConversation(true);
        initViews();
        initListeners();
    }

    /**
     * Removed from the conversation service in finish.
     */
    ConversationChangeListener conversationChangeListener = new ConversationChangeListener() {
        @Override
        public void onConversationChange(List<Conversation> conversations) {
        }
    };

    ConversationListener conversationListener = new ConversationListener() {
        @Override
        public void onRemoved(List<Conversation> conversations) {
        }

        @Override
        public void onAdded(List<Conversation> conversations) {
            if (conversations != null) {
                for (Conversation conversation : conversations) {
                    if (conversation.getTag() == 1) {

                    }
                }
            }
        }
    };

    /**
     * Registered each time loadConversation runs and removed in finish and onDestroy. Each
     * incoming list is re-delivered on the main thread through observeOn before it reaches the
     * subclass hooks, so those hooks may touch views and the adapter.
     */
    MessageListener messageListener = new MessageListener() {
        @Override
        public void onAdded(final List<MessageProtos.Message> list) {
            // Null lists are dropped and never reach the hooks.
            if (list != null) {
                Observable.just(list).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object result) {
                        handleAdded((List<MessageProtos.Message>) result);
                    }


                    private void handleAdded(List<MessageProtos.Message> list) {
                        Log.e("tag_im", "onAdded list = " + list);
                        onMessagesAdded(list);
                    }
                });
            }
        }

        @Override
        public void onRemoved(final List<MessageProtos.Message> list) {
            if (list != null) {
                Observable.just(list).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object result) {
                        handleRemoved((List<MessageProtos.Message>) result);
                    }

                    private void handleRemoved(List<MessageProtos.Message> list) {
                        onMessagesRemoved(list);
                    }
                });
            }
        }
    };

    /**
     * With showEmoticonToggle false (its default) the more button is hidden and the send button is
     * always shown; with true, the smiley images start in the closed state and onTextChanged swaps
     * more and send. The picture button starts hidden until the peer's "sendPic" setting shows it.
     */
    protected void initViews() {
        chatBgIcon = (ImageView) findViewById(R.id.chat_bg_icon);
        bottomBar = findViewById(R.id.bar_bottom);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        inputEdit = (PasteEditText) findViewById(R.id.et_sendmessage);
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        editLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
        emoticonsNormal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emoticonsChecked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        moreButton = (Button) findViewById(R.id.btn_more);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setSelected(false);
        moreLayout = findViewById(R.id.more);
        pictureButton = findViewById(R.id.btn_set_picture);

        // showEmoticonToggle is a field initialised at construction, so a subclass must change it
        // before initViews runs for it to affect this setup.
        if (showEmoticonToggle) {
            emoticonsNormal.setVisibility(View.VISIBLE);
            emoticonsChecked.setVisibility(View.INVISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);

        }
        pictureButton.setVisibility(View.GONE);

        // When the layout has a focus view it requests focus last, so it ends up holding focus
        // rather than editLayout.
        editLayout.requestFocus();


        loadMoreBar = (ProgressBar) findViewById(R.id.pb_load_more);
        LinearLayout focus = (LinearLayout) findViewById(R.id.focus);
        if (focus != null) {
            focus.requestFocus();
        }
    }

    /**
     * Overrides must keep calling this, since the adapter and selfId are created here and
     * loadConversation runs right after.
     */
    protected void initData() {
        selfId = PrefsHelper.getString("user_id");
        messageAdapter = new ChatMessageAdapter(this, messages, reloadListener);
    }

    /**
     * onReady is true only from onCreate, so a reload from the adapter refreshes state without
     * calling onConversationReady again.
     */
    private void loadConversation(final boolean onReady) {
        ChatSender.getInstance().getConversationService().getConverstion(new Callback() {

            @Override
            public void onSuccess(final Object result) {
                handleConversation((Conversation) result);
            }

            // A null result leaves conversation null and skips everything, including
            // onConversationReady; otherwise the unread reset uses the full, still-prefixed
            // conversation id.
            private void handleConversation(Conversation loaded) {
                conversation = loaded;
                if (conversation != null) {
                    String tmpChatKey = conversation.getConversaionId();
                    chatKey = ChatSender.removeKeyPrefix(tmpChatKey, selfId);
                    loadUserInfo();
                    unreadCount = conversation.getUnreadMessageCount();
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(tmpChatKey);
                    ChatSender.getInstance().getConversationService().resetConversationUnread(null, list);
                }

                if (conversation != null && onReady) {
                    onConversationReady();
                }
            }

            @Override
            public void onProgress(TransferData result) {

            }

            @Override
            public void onException(String code) {

            }
        }, targetId);

        // The listener is added right after the request is issued, whatever the result, and once
        // more on every reload.
        ChatSender.getInstance().getMessageService().addMessageListener(messageListener);
    }

    /**
     * Fetches the peer profile by chatKey as a number. chatUserInfo is built at once with the
     * avatar stored under "other_account_head_icon", before the profile request answers.
     */
    private void loadUserInfo() {

        ChatSender.getInstance()
                .getUserService()
                .getUserInfo(new Callback() {

                    @Override
                    public void onSuccess(final Object result) {
                        handleUserInfo((IMUserProtos.UserInfo) result);
                    }

                    private void handleUserInfo(IMUserProtos.UserInfo info) {
                        if (info != null) {
                            boolean needReply = false;
                            String greeting = null, pictureMode = null, reply = null;
                            userInfo = info;
                            // The extension is a JSON object: "msg" and "menu" are passed raw to
                            // applyMenuSettings as greeting and pictureMode. A missing "reply" key
                            // gives needReply true and "1" gives false. "sendPic" containing "1"
                            // shows the picture button; any other value, or no key, hides it.
                            String extension = userInfo.getExtension();
                            if (StringUtils.isNotEmpty2(extension)) {
                                try {
                                    JSONObject json = new JSONObject(extension);
                                    if (json.has("msg")) {
                                        greeting = json.getString("msg");
                                        if (greeting.contains("1")) {
                                        } else if (greeting.contains("2")) {

                                        }
                                    }

                                    if (json.has("menu")) {
                                        pictureMode = json.getString("menu");
                                        if (pictureMode.contains("1")) {
                                        } else if (pictureMode.contains("2")) {

                                        }
                                    }

                                    if (json.has("reply")) {
                                        reply = json.getString("reply");
                                        needReply = MiscUtils.parseIntOr(reply, 0) != 1;
                                    } else {
                                        needReply = true;
                                    }

                                    if (json.has("sendPic")) {
                                        if (json.getString("sendPic").contains("1")) {
                                            pictureButton.setVisibility(View.VISIBLE);
                                        } else {
                                            pictureButton.setVisibility(View.GONE);
                                        }
                                    } else {
                                        pictureButton.setVisibility(View.GONE);

                                    }
                                    applyMenuSettings(pictureMode, greeting, needReply);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An empty extension still calls the hook, with no greeting or
                                // mode and needReply true; the picture button keeps its initial
                                // hidden state.
                                applyMenuSettings(null, null, true);
                            }
                        }
                    }

                    @Override
                    public void onProgress(TransferData result) {

                    }

                    @Override
                    public void onException(String code) {

                    }
                }, Long.parseLong(chatKey));
        chatUserInfo = new ChatUserInfo();
        chatUserInfo.userAvatar = PrefsHelper.getString("other_account_head_icon");

    }

    protected void initListeners() {
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        // Tapping the input closes the more panel, face grid and button grid and puts the smiley
        // toggle back to closed, so only the keyboard remains.
        inputEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.GONE);
                if (showEmoticonToggle) {
                    emoticonsNormal.setVisibility(View.VISIBLE);
                    emoticonsChecked.setVisibility(View.INVISIBLE);
                }
                faceContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
            }
        });

        // onTextChanged swaps more and send only in toggle mode. afterTextChanged marks send as
        // selected in both modes: typing "a" selects it, and deleting back to empty clears it.
        inputEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (showEmoticonToggle) {
                    if (!TextUtils.isEmpty(s)) {
                        moreButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        moreButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    sendButton.setSelected(false);
                } else {
                    sendButton.setSelected(true);
                }
            }
        });
        inputEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        emoticonsNormal.setOnClickListener(this);
        emoticonsChecked.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // ALWAYS_SCROLL makes the list jump to the bottom whenever the adapter data changes; if
        // rows already exist, the last one is selected.
        listView.setOnScrollListener(new LoadMoreScrollListener());
        listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        int lastItem = listView.getRefreshableView().getCount();
        if (lastItem > 0) {
            listView.getRefreshableView().setSelection(lastItem - 1);
        }
        // Touching the list hides the keyboard and every panel. Returning false leaves the touch
        // to the list so it still scrolls.
        listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                moreLayout.setVisibility(View.GONE);
                if (showEmoticonToggle) {
                    emoticonsNormal.setVisibility(View.VISIBLE);
                    emoticonsChecked.setVisibility(View.INVISIBLE);
                }
                faceContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                return false;
            }
        });

        listView.setIsDark(false);
        listView.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        // Only pulling from the top triggers a refresh, which loads older history.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With messages present, NORMAL mode keeps prepended history from pulling the view
                // down to the bottom; an empty list keeps ALWAYS_SCROLL so the first page lands at
                // the end.
                if (messages != null && messages.size() != 0) {
                    listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                } else {
                    listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
                loadHistory();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

        });


    }

    /**
     * Called on the main thread with each non-null list from the message service; the default does
     * nothing.
     */
    protected void onMessagesAdded(final List<MessageProtos.Message> list) {
        //TODO: 需要具体page实现
    }

    protected void onMessagesRemoved(final List<MessageProtos.Message> list) {
        //TODO: 需要具体page实现
    }

    /**
     * 点击更多按钮
     *
     * @param v
     */
    public void more(View v) {
        // Closed panel: hide the keyboard and post MSG_LIST so the handler opens the panel showing
        // the button grid. Open with faces: switch to buttons. Open with buttons: close it.
        if (moreLayout.getVisibility() == View.GONE) {
            hideKeyboard();
            handler.sendEmptyMessageAtTime(MSG_LIST, 50);
        } else {
            if (faceContainer.getVisibility() == View.VISIBLE) {
                faceContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.VISIBLE);
                if (showEmoticonToggle) {
                    emoticonsNormal.setVisibility(View.VISIBLE);
                    emoticonsChecked.setVisibility(View.INVISIBLE);
                }
            } else {
                moreLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reused buffer holding the last page converted; it is cleared on each response before
     * refilling.
     */
    protected List<EMMessageModel> historyMessages = null;

    /**
     * Loads only when the conversation is loaded, the first row is visible, no load is running,
     * hasMore is set and the chat is SingleChat. Every path that sends no request still calls
     * onRefreshComplete so the pull indicator stops.
     */
    private void loadHistory() {
        if (conversation != null) {
            boolean isFirstItem = listView.getRefreshableView().getFirstVisiblePosition() == 0;
            if (isFirstItem && !loadingHistory && hasMore) {// 滑动到第一条消息且未在加载历史记录
                try {
                    if (chatType == EMMessageModel.ChatType.SingleChat) {
                        loadingHistory = true;
                        MessageProtos.Message fromMessage = null;
                        // The oldest loaded message is the anchor; with an empty list a null
                        // anchor is passed for the first page.
                        if (messages.size() > 0) {
                            EMMessageModel firstModel = messages.get(0);
                            fromMessage = firstModel.messageBody.mMessage;
                        }

                        ChatSender.getInstance().getMessageService().listMessages(new Callback() {
                            @Override
                            public void onSuccess(final Object result) {
                                List<MessageProtos.Message> list = (List<MessageProtos.Message>) result;
                                handleHistory(list);
                            }

                            // Each non-null message becomes a SUCCESS model. Its sender id is
                            // compared with selfId to set the direction, and only received
                            // messages get the peer avatar. Tag 2 makes an image whose content
                            // serves as both remote and thumbnail url; other tags give text. Tag 3
                            // sets chatFrom to "kefu", and any other tag becomes its number as a
                            // string, for example 1 becomes "1".
                            protected void handleHistory(List<MessageProtos.Message> list) {
                                if (list != null) {
                                    if (historyMessages == null) {
                                        historyMessages = new ArrayList<EMMessageModel>();
                                    } else {
                                        historyMessages.clear();
                                    }
                                    int size = list.size();
                                    for (int i = 0; i < size; i++) {
                                        MessageProtos.Message message = list.get(i);
                                        if (message != null) {
                                            EMMessageModel msg = null;
                                            EMMessageModel.ChatStatus status = EMMessageModel.ChatStatus.PREPARED;
                                            status = EMMessageModel.ChatStatus.SUCCESS;
                                            msg = new EMMessageModel(status);
                                            EMMessageBody msgBody = new EMMessageBody();
                                            msgBody.messageId = message.getMessageid();
                                            msg.userUid = message.getSenderId() + "";
                                            if (selfId.equals(msg.userUid)) {
                                                msg.mDirect = EMMessageModel.Direct.SEND;
                                            } else {
                                                msg.mDirect = EMMessageModel.Direct.RECEIVE;
                                                if (userInfo != null) {
                                                    msg.userAvatar = userInfo.getAvatar();
                                                }
                                            }
                                            long tagFrom = message.getTag();
                                            msgBody.messageContent = message.getMessageContent();
                                            if (tagFrom == 2) {
                                                msg.mType = EMMessageModel.Type.IMAGE;
                                                msgBody.remoteUrl = msgBody.thumbnailUrl = message.getMessageContent();
                                            } else {
                                                msg.mType = EMMessageModel.Type.TXT;
                                            }
                                            msg.messageBody = msgBody;
                                            msg.msgTime = message.getCreateAt();

                                            String extension = message.getExtension();
                                            // An empty extension marks the message not acked;
                                            // otherwise "isRead" equal to 1 sets acked, and a
                                            // missing key or invalid JSON leaves the model
                                            // default.
                                            if (TextUtils.isEmpty(extension)) {
                                                msg.isAcked = false;
                                            } else {
                                                try {
                                                    JSONObject json = new JSONObject(extension);
                                                    if (json.has("isRead")) {
                                                        msg.isAcked = json.getInt("isRead") == 1;
                                                    }
                                                } catch (JSONException e) {
                                                }
                                            }

                                            if (3 == tagFrom) {
                                                msg.chatFrom = "kefu";
                                            } else {
                                                msg.chatFrom = tagFrom + "";
                                            }
                                            historyMessages.add(msg);
                                        }
                                    }
                                }
                                // A null or empty result stops paging and adds nothing. Otherwise
                                // the page is inserted at index 0 in the order returned: 20 items
                                // keeps paging and 7 stops it.
                                if (list == null || historyMessages == null || historyMessages.size() == 0) {
                                    hasMore = false;
                                } else {
                                    messages.addAll(0, historyMessages);
                                    messageAdapter.notifyDataSetChanged();
                                    if (historyMessages.size() != pageSize) {
                                        hasMore = false;
                                    } else {
                                        hasMore = true;
                                    }
                                }
                                // Reset on every success path so the next pull can load again.
                                loadingHistory = false;
                                listView.onRefreshComplete();
                            }

                            @Override
                            public void onProgress(TransferData result) {

                            }

                            @Override
                            public void onException(String code) {
                                loadingHistory = false;
                                listView.onRefreshComplete();
                            }
                        }, targetId, pageSize, fromMessage, false);
                    } else {
                        listView.onRefreshComplete();
                    }

                } catch (Exception e) {
                    loadingHistory = false;
                    listView.onRefreshComplete();
                }
            } else {
                listView.onRefreshComplete();
            }
        } else {
            listView.onRefreshComplete();
        }
    }

    /**
     * Only onScroll has an effect: once more than 10 rows lie below the visible window it restores
     * ALWAYS_SCROLL. For example, first 0, visible 8, total 30 gives 8 < 20.
     */
    private class LoadMoreScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    if (view.getFirstVisiblePosition() == 0 && !loadingHistory && hasMore) {
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount < totalItemCount - 10) {
                listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    }

    /**
     * Looked up once and cached for later calls.
     */
    protected InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    protected void hideKeyboard() {
        // Skipped when softInputMode equals SOFT_INPUT_STATE_HIDDEN exactly or no view has focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                // 隐藏软键盘
                getInputMethodManager().hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open more panel takes the first back press; the next one leaves the screen.
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
            if (showEmoticonToggle) {
                emoticonsNormal.setVisibility(View.VISIBLE);
                emoticonsChecked.setVisibility(View.INVISIBLE);
            }

        } else {
            super.onBackPressed();

        }
    }

    public void editClick(View v) {

        // Scrolls to the last row before closing the panel.
        listView.getRefreshableView().setSelection(listView.getRefreshableView()
                .getCount() - 1);
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
            if (showEmoticonToggle) {
                emoticonsNormal.setVisibility(View.VISIBLE);
                emoticonsChecked.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * Without a network only a resource message is logged. An empty nickname outside the set flow
     * opens LoginAndReg as a new task and sends nothing. Otherwise doSend runs when not sending
     * and canSend returns true.
     */
    private void onSendClick() {
        fromSetUbaby = getIntent().getBooleanExtra("isFromSetUbaby", false);

        if (NetworkUtils.isAnyNetworkConnected()) {
            if (PostUtil.isNickEmpty() && !fromSetUbaby) {
                Intent intent = new Intent();
                intent.setClass(BaseChatActivity.this, LoginAndReg.class);
                intent.putExtra("login_page_source", "la");
                intent.putExtra("need_show_back_btn", true);
                MiscUtils.startNewTask(intent);

            } else {
                if (!sending && canSend()) {
                    doSend();
                }

            }
        } else {
            MiscUtils.logResource(R.string.public_call_interface_failure);
        }
    }

    protected abstract boolean canSend();

    protected abstract void doSend();

    protected abstract void takePicture();

    protected abstract void pickPicture();

    @Override
    public void onClick(View v) {
        // Ids are compared one by one; btn_set_picture and btn_picture both lead to pickPicture.
        int id = v.getId();
        if (id == R.id.btn_send) {
            onSendClick();

        } else if (id == R.id.btn_take_picture) {
            takePicture();

        } else if (id == R.id.btn_picture) {
            pickPicture();

        } else if (id == R.id.iv_emoticons_normal) { // 点击显示表情框
            // The keyboard is hidden first, then MSG_FACE opens the face panel 50 ms later.
            hideKeyboard();
            handler.sendEmptyMessageDelayed(MSG_FACE, 50);

        } else if (id == R.id.iv_emoticons_checked) { // 点击隐藏表情框
            if (showEmoticonToggle) {
                emoticonsNormal.setVisibility(View.VISIBLE);
                emoticonsChecked.setVisibility(View.INVISIBLE);
            }
            btnContainer.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);

        } else if (id == R.id.btn_set_picture) {
            pickPicture();
        }

    }

    /**
     * Codes for the handler below: MSG_LIST opens the panel with buttons, MSG_FACE opens it with
     * faces.
     */
    protected static final int MSG_LIST = 300;
    protected static final int MSG_FACE = 200;

    /**
     * When true, the two smiley images act as an open/closed toggle, and more and send swap
     * depending on whether there is text.
     */
    protected boolean showEmoticonToggle = false;

    /**
     * Built during construction, so it runs on the main looper; returning true marks every message
     * as handled, including unknown codes, which change nothing.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == MSG_FACE) {
                moreLayout.setVisibility(View.VISIBLE);
                if (showEmoticonToggle) {
                    emoticonsNormal.setVisibility(View.INVISIBLE);
                    emoticonsChecked.setVisibility(View.VISIBLE);

                }
                btnContainer.setVisibility(View.GONE);
                faceContainer.setVisibility(View.VISIBLE);

            } else if (msg.what == MSG_LIST) {
                moreLayout.setVisibility(View.VISIBLE);
                btnContainer.setVisibility(View.VISIBLE);
                faceContainer.setVisibility(View.GONE);
            }
            return true;
        }
    });

    /**
     * Called once, from the load started in onCreate, after a non-null conversation arrives.
     */
    protected abstract void onConversationReady();

    /**
     * Receives the peer's raw "menu" and "msg" values; the default does nothing.
     */
    protected void applyMenuSettings(String pictureMode, String greeting, boolean needReply) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets unread with targetId rather than the prefixed conversation id used during load,
        // and only when a conversation loaded and isInBackground returns false.
        if (conversation != null && !isInBackground()) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(targetId);
            ChatSender.getInstance().getConversationService().resetConversationUnread(null, list);
        }
    }

    /**
     * Listeners are removed in finish. The message listener is also removed in onDestroy, so a
     * destroy without finish does not leave it attached.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
        ChatSender.getInstance().getMessageService().removeMessageListener(messageListener);
        ChatSender.getInstance().getConversationService().removeConversationChangeListener(conversationChangeListener);
        ChatSender.getInstance().getConversationService().removeConversationListener(conversationListener);
    }

    @Override
    protected void onDestroy() {
        // Clears profile references; removing messageListener again here also covers a destroy
        // without finish.
        super.onDestroy();
        ChatSender.getInstance().getMessageService().removeMessageListener(messageListener);
        chatUserInfo = null;
        userInfo = null;
    }

    /**
     * Assigned at construction, so it is already non-null when initData hands it to the adapter.
     * Each reload re-fetches the conversation and user info, resets unread and registers
     * messageListener once more.
     */
    private ReloadListener reloadListener = new ReloadListener() {

        @Override
        public void onReload(final Object value, int position) {
            loadConversation(false);
        }
    };

}
