/*
 * Shows the message center: a list of IM conversations fetched through ChatSender's conversation
 * service, with one row per conversation. loadConversations fetches the list, and
 * convertConversation turns each Conversation into a MsgConversationItem. Each item is stored by
 * conversation id in conversationItems and in display order in items, the list the adapter draws.
 * The other party's open id is also queued in pendingOpenIds and pendingUserItems, so that
 * syncUserInfos can fill in nicknames and avatars afterwards. Listeners that are added in onResume
 * and removed in onPause send later conversation updates through the same conversion path. The
 * static isActive flag and the isLoading flag decide whether those updates, and item taps, are
 * acted on.
 */
package com.obnolio.ubaby.activity.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.notice.NoticeItemBuilder;
import com.obnolio.dayima.v2.model.notify.NoticeItem;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.im.ctrl.conversation.ConversationChangeListener;
import com.obnolio.im.ctrl.conversation.ConversationListener;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.protobuf.im.ConversationProtos.Conversation;
import com.obnolio.protobuf.im.IMUserProtos.UserInfo;
import com.obnolio.protobuf.im.MessageProtos.Message;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.ChatActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.model.chat.MsgConversationItem;
import com.obnolio.ubaby.receiver.NotificationHelper;
import com.obnolio.ubaby.service.lisa.UbabyLisaLocal;
import com.obnolio.ubaby.utils.TimeUtils;
import com.obnolio.ubaby.listitem.MessageCenterNoticeItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends Main {
    /**
     * Built in setListeners; only the pull-down callback does work, and the pull-up callback is
     * empty.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener;
    /**
     * Set true by loadConversations and cleared by its callbacks or by syncUserInfos. While it is
     * true, onConversationChange drops incoming updates and list taps are ignored.
     */
    private volatile boolean isLoading = false; // 标记是否正在刷新列表
    /**
     * Static, so it is shared by every instance of this screen. It is set true in onCreate,
     * onRestart, onResume and on pull-down, and false in onStop, onDestroy and finish. The two
     * conversation listeners check it before touching the adapter.
     */
    public static boolean isActive = false;
    /**
     * Keyed by the other party's open id as a decimal string. convertConversation checks this map
     * before queuing, so each open id is queued at most once until the map is cleared.
     */
    private HashMap<String, MsgConversationItem> pendingUserItems = new HashMap<String, MsgConversationItem>(); // 待同步用户信息的队列
    /**
     * Kept alongside pendingUserItems. It is cleared at the start of each full load or change
     * batch, while pendingUserItems is cleared only when a sync finishes.
     */
    private ArrayList<Long> pendingOpenIds = new ArrayList<Long>(); // 待同步用户信息的ID队列
    /**
     * The same item objects live here and in items. Any add, replace or delete has to update both,
     * as replaceItem and deleteConversation do.
     */
    private HashMap<String, MsgConversationItem> conversationItems = new HashMap<String, MsgConversationItem>(); // 主会话列表
    private PullToRefreshListView listView;
    private TopicListAdapter adapter = null;
    /**
     * Holds the single row provider registered in initViews, which every item also names as its
     * viewProvider.
     */
    private List<Class<? extends ItemProvider>> viewProviders = new ArrayList<Class<? extends ItemProvider>>();
    private List<MsgConversationItem> items = new ArrayList<MsgConversationItem>();
    private View emptyView;// emptyView
    /**
     * Sent to listConversation as the number of conversations to request.
     */
    private final int pageSize = 500;
    /**
     * True when the launching intent carried a non-empty "fromPush" extra. It is passed to
     * listConversation and reset to false as soon as that call answers.
     */
    private boolean fromPush = false;

    /**
     * Read once when the activity is constructed. convertConversation combines it with each
     * conversation id to derive the other party's open id.
     */
    private final String userId = PrefsHelper.getString("user_id");
    /**
     * Handles conversation changes by reconverting with forceUpdate true and messageSource 0, so
     * each item is rebuilt from the conversation's latest message. It does not start a user-info
     * lookup itself.
     */
    private ConversationChangeListener conversationChangeListener = new ConversationChangeListener() {

        @Override
        public void onConversationChange(List<Conversation> list) {
            // Skips the update when there is no app context, when isLisaRunning reports true, or
            // when this screen is not active.
            if (Base.getAppContext() == null || UbabyLisaLocal.isLisaRunning(Base.getAppContext()) || !isActive) {
                return;
            }
            // While a full load is running, change pushes are dropped, and the load's own result
            // fills the list instead.
            if (isLoading) {
                return;
            }
            // Only the open ids from this batch stay in the list. Ids already present in
            // pendingUserItems are not queued again, because that map is not cleared here.
            pendingOpenIds.clear();
            if (list != null) {
                Log.e("tag_im", "ConversationChangeListener list = " + list.size());
                int len = list.size();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        Conversation conversation = list.get(i);
                        if (conversation != null) {
                            convertConversation(conversation, true, 0, null);
                        }
                    }

                    // The adapter is refreshed once after the whole batch rather than once per
                    // conversation.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Created lazily by getConversationListener so that onResume adds, and onPause or onDestroy
     * remove, the same instance.
     */
    private ConversationListener conversationListener = null;
    /**
     * Registers nothing; it cancels four kinds of notification so that opening or re-entering this
     * screen clears them from the tray.
     */
    private void registerReceivers() {
        // 清除消息相关的通知
        NotificationHelper.getInstance().cancel(NotificationHelper.NoticeType.MSG_NOTICE.getCode());
        NotificationHelper.getInstance().cancel(NotificationHelper.NoticeType.IM_MESSAGE.getCode());
        NotificationHelper.getInstance().cancel(NotificationHelper.NoticeType.TOPIC.getCode());
        NotificationHelper.getInstance().cancel(NotificationHelper.NoticeType.VOTE_REPLY.getCode());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        registerReceivers();
        // Recomputes fromPush on every new delivery so that the reload below passes the right flag
        // to listConversation.
        String jsonString = getIntent().getStringExtra("fromPush");
        if (StringUtils.isNotEmpty2(jsonString)) {
            fromPush = true;
        } else {
            fromPush = false;
        }
        // A null listView means initViews has not run yet, and therefore there is no adapter to
        // reload into.
        if (listView != null) {
            loadConversations();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceivers();
        setTitleBar(true, "消息");
        String jsonString = getIntent().getStringExtra("fromPush");
        if (StringUtils.isNotEmpty2(jsonString)) {
            // When launched from a push, the IM connection may not be up yet, so a login is
            // started if the auth service reports logged out.
            fromPush = true;
            if (!ChatSender.getInstance().getAuthService().isLogin())
                ChatSender.getInstance().loginIm();
        } else {
            fromPush = false;
        }
        isActive = true;
        // Resets the cached notification count to 0 when the screen opens.
        PrefsHelper.put("cache_notify_count", 0);
        initViews();
    }

    private void initViews() {
        viewProviders.add(MessageCenterNoticeItem.class);
        // The adapter draws from the items list, which is why convertConversation and
        // deleteConversation change items and then call notifyDataSetChanged.
        adapter = new TopicListAdapter(getContext(), items, viewProviders);

        emptyView = findViewById(R.id.empty);
        listView = (PullToRefreshListView) findViewById(R.id.sysMessageView);
        listView.setAdapter(adapter);
        listView.setIsDark(false);
        // Only pull-down is enabled, matching the empty onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        setListeners();
        // Starts the first fetch once the list and its listeners are in place.
        loadConversations();
    }

    private ConversationListener getConversationListener() {
        if (conversationListener == null) {
            conversationListener = new ConversationListener() {

                @Override
                public void onAdded(List<Conversation> list) {
                    // Unlike onConversationChange, this converts even when the screen is inactive
                    // or a load is running. Only the adapter refresh and the user-info sync are
                    // gated by isActive.
                    if (list != null) {
                        Log.e("tag_im", "ConversationListener list = " + list.size());
                        if (Base.getAppContext() == null || UbabyLisaLocal.isLisaRunning(Base.getAppContext())) {
                            return;
                        }
                        int len = list.size();
                        if (len > 0) {
                            for (int i = 0; i < len; i++) {
                                Conversation conversation = list.get(i);
                                if (conversation != null) {
                                    // With messageSource 0, convertConversation replaces the
                                    // passed message with getLatestMessage, so the result is the
                                    // same as passing null.
                                    convertConversation(conversation, true, 0, conversation.getLatestMessage());
                                }
                            }
                            if (isActive) {
                                adapter.notifyDataSetChanged();
                                syncUserInfos(false);
                            }
                        }
                    }
                }
                @Override
                public void onRemoved(List<Conversation> list) {
                }
            };
        }
        return conversationListener;
    }

    /**
     * 会话对象转换
     *
     * @param messageSource
     *            0从conversation中获取数据,1从传参中取出
     */
    private MsgConversationItem convertConversation(Conversation mConversation, boolean forceUpdate, int messageSource, Message message) {
        String conversaionId = mConversation.getConversaionId();
        if (messageSource == 0) {
            message = mConversation.getLatestMessage();
        } else if (messageSource == 1) {
        } else {
            message = null;
        }
        MsgConversationItem item = null;
        // An existing item is reused and mutated in place. If its stored message id equals the new
        // message's id, nothing has changed and the method leaves both collections untouched.
        if (conversationItems.containsKey(conversaionId)) {
            item = conversationItems.get(conversaionId);
            if (item.id == message.getMessageid()) {
                return null;
            }
        } else {
            item = new MsgConversationItem();
        }

        item.viewProvider = MessageCenterNoticeItem.class;
        item.tag = mConversation.getTag();
        // Tag 0 conversations are not shown. An item already in conversationItems for this id is
        // left as it was.
        if (item.tag == 0) {
            item = null;
        } else {
            Log.e("tag_im", "conversaionId = " + conversaionId);
            item.conversationId = conversaionId;
            item.unReadCount = mConversation.getUnreadMessageCount();
            item.time = mConversation.getCreatedAt();
            item.status = mConversation.getConversationStatus();
            // The other party's id is derived from the conversation id together with the signed-in
            // user's id.
            item.otherOpenId = ChatSender.parseLongValue(item.conversationId, userId);
            item.mConversation = mConversation;
            // Stored so that the next conversion can detect an unchanged conversation by comparing
            // message ids.
            item.id = message.getMessageid();
            // 私信
            if ((1 == item.tag || 5 == item.tag)) {
                // The conversation title is only a first value; handleUserInfo later overwrites it
                // with the other party's nickname.
                item.title = mConversation.getTitle();
                if (5 == item.tag) {
                    if (message != null) {
                        item.time = message.getCreateAt();
                        item.userUid = "" + message.getSenderId();
                        try {
                            // getString throws when "content" is missing, which is caught below
                            // and leaves the previous content. The "img" branch is therefore
                            // reached only when "content" exists but is empty, and the upgrade
                            // text only when it is empty and there is no "img" key.
                            JSONObject jsonObject = new JSONObject(message.getMessageContent());
                            String content = jsonObject.getString("content");
                            if (StringUtils.isNotEmpty2(content)) {
                                item.isBBcode = true;
                                item.content = MarkupUtils.toHtml(content);
                            } else if (jsonObject.has("img")) {
                                String img = jsonObject.getString("img");
                                if (StringUtils.isNotEmpty2(img)) {
                                    item.content = "[图片]";
                                }
                            } else {
                                item.content = "[请升级]";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (1 == item.tag) {
                    if (message != null) {
                        item.time = message.getCreateAt();
                        item.userUid = "" + message.getSenderId();
                        // Message tag 2 shows the image placeholder, and tag 3 is converted from
                        // markup to HTML and flagged isBBcode. Other tags show the text as is;
                        // empty text keeps the previous content.
                        int messageType = message.getTag();
                        if (messageType != 2) {
                            String content = message.getMessageContent();
                            if (StringUtils.isNotEmpty2(content)) {
                                if (messageType == 3) {
                                    item.isBBcode = true;
                                    item.content = MarkupUtils.toHtml(content);
                                } else {
                                    item.isBBcode = false;
                                    item.content = content;
                                }
                            }
                        } else if (messageType == 2) {
                            item.content = "[图片]";
                        }
                    }
                }

                // time is in seconds; for example, 90 becomes new Date(90000), which is then
                // formatted as relative text.
                item.createdAt = TimeUtils.formatFriendlyTime(new Date(item.time * 1000));
                // Queues the other party for a nickname and avatar lookup; a second conversation
                // with the same open id is not queued again.
                if (!pendingUserItems.containsKey(item.otherOpenId + "")) {
                    pendingOpenIds.add(new Long(item.otherOpenId));
                    pendingUserItems.put(item.otherOpenId + "", item);
                }

                // When the item was reused from the map, the map entry is this same object, so the
                // times are equal. replaceItem then runs with source and target identical, and the
                // title and userInfo stay unchanged.
                if (conversationItems.containsKey(item.conversationId)) {
                    long oldTime = conversationItems.get(item.conversationId).time;
                    if (item.time > oldTime || item.time == oldTime) {
                        replaceItem(conversationItems.get(item.conversationId), item);
                        conversationItems.remove(item.conversationId);
                        conversationItems.put(item.conversationId, item);
                    }
                } else {
                    conversationItems.put(item.conversationId, item);
                    items.add(item);
                }
            } else {
                // For tag 3 messages, the markup is turned into HTML and then into plain text
                // through Html.fromHtml, so no markup reaches the row.
                if (2 == item.tag) {// 系统通知
                    item.title = "系统通知";
                    if (message != null) {
                        item.userUid = "" + message.getSenderId();
                        item.time = message.getCreateAt();
                        int tag = message.getTag();
                        if (tag != 2) {
                            String content = message.getMessageContent();
                            if (StringUtils.isNotEmpty2(content)) {
                                if (tag == 3) {
                                    item.content = Html.fromHtml(MarkupUtils.toHtml(content)).toString();
                                } else {
                                    item.content = content;
                                }
                            }
                        } else if (tag == 2) {
                            item.content = "[图片]";
                        }
                    }
                } else if (3 == item.tag) {// 帖子回复
                    item.title = "新回帖";
                    if (message != null) {
                        item.userUid = "" + message.getSenderId();
                        item.time = message.getCreateAt();
                        int tag = message.getTag();
                        if (tag != 2) {
                            String content = message.getMessageContent();
                            if (StringUtils.isNotEmpty2(content)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    String contentData = jsonObject.getString("content");
                                    String imJsonString = jsonObject.getString("type");
                                    NoticeItem ni = NoticeItemBuilder.getInstance().buildNoticeItem(contentData, imJsonString, 0L, 0, "0");
                                    if (ni != null) {
                                        item.content = ni.getContent();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else if (tag == 2) {
                            item.content = "[图片]";
                        }
                    }
                } else if (4 == item.tag) {// 帖子点赞
                    item.title = "赞";
                    if (message != null) {
                        item.userUid = "" + message.getSenderId();
                        item.time = message.getCreateAt();
                        int tag = message.getTag();
                        if (tag != 2) {
                            String content = message.getMessageContent();
                            if (StringUtils.isNotEmpty2(content)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    String contentData = jsonObject.getString("content");
                                    String imJsonString = jsonObject.getString("type");
                                    NoticeItem ni = NoticeItemBuilder.getInstance().buildNoticeItem(contentData, imJsonString, 0L, 0, "0");
                                    if (ni != null) {
                                        item.content = ni.getContent();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else if (tag == 2) {
                            item.content = "[图片]";
                        }
                    }
                } else if (6 == item.tag) {// 医生问诊
                    String extensionStr = mConversation.getExtension();
                    ChatUserInfo uInfo = new ChatUserInfo();
                    try {
                        JSONObject jsonObject = new JSONObject(message.getMessageContent());
                        int type = MiscUtils.parseIntOr(jsonObject.getString("messageType"), 0);
                        if (2 == type) {
                            item.content = "[图片]";
                        } else if (4 == type) {// 语音
                            item.content = "[语音]";
                        } else {
                            item.content = jsonObject.getString("message");
                        }
                        // Stored for the tap handler, which opens this URL in a WebIntent for tag
                        // 6 rows.
                        item.url = "ubaby://doctorDepartment//new?questionId=" + jsonObject.getString("questionId") + "&matchId=" + jsonObject.getString("matchId") + "&pagesource=10";
                        Log.e("tag_im", " doctor = " + String.format("ubaby://doctorDepartment//new?questionId=%1$s&matchId=%2$s&pagesource=10", jsonObject.getString("questionId"), jsonObject.getString("matchId")));
                        // The title is set only in this default case; when the extension is used,
                        // item.title keeps whatever value it had before.
                        if (TextUtils.isEmpty(extensionStr) || TextUtils.equals(extensionStr, "{}")) {
                            item.title = "医生问诊";
                            uInfo.userNick = "医生问诊";
                            uInfo.userAvatar = "";
                        } else {
                            JSONObject extensionJson = new JSONObject(extensionStr);
                            if (extensionJson.has("doctorName")) {
                                uInfo.userNick = extensionJson.getString("doctorName");
                                uInfo.userAvatar = extensionJson.getString("doctorIcon");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        item.title = "医生问诊";
                        uInfo.userNick = "医生问诊";
                        uInfo.userAvatar = "";
                    }
                    item.userInfo = uInfo;
                } else {
                    // Unknown tags get the upgrade text; tapping such a row shows
                    // showUnsupportedTip.
                    item.content = "[请升级]";
                }
                item.createdAt = TimeUtils.formatFriendlyTime(new Date(item.time * 1000));
                if (conversationItems.containsKey(item.conversationId)) {
                    long oldTime = conversationItems.get(item.conversationId).time;
                    // forceUpdate lets a change push replace an entry even when its time is older
                    // than the stored one.
                    if (item.time > oldTime || item.time == oldTime || forceUpdate) {
                        replaceItem(conversationItems.get(item.conversationId), item);
                        conversationItems.remove(item.conversationId);
                        conversationItems.put(item.conversationId, item);
                    }
                } else {
                    conversationItems.put(item.conversationId, item);
                    items.add(item);
                }
            }
        }
        return item;
    }

    /**
     * Counts failed user lookups in the current per-id sync and is reset each time such a sync
     * starts.
     */
    private int syncFailCount = 0;

    /**
     * With global false, each queued open id is looked up separately, the work runs on the io
     * scheduler and results are handled on the main thread. With global true, one listUserInfos
     * call fetches every queued id. Both calls shown in this class pass false.
     */
    private void syncUserInfos(boolean global) {
        if (!global) {
            syncFailCount = 0;
            final int userSize = pendingOpenIds.size();
            if (userSize > 0) {
                // The ids are copied into a new list so that later clears of pendingOpenIds do not
                // affect the running stream. flatMap merges the lookups, so results can arrive in
                // any order.
                Observable.from(new ArrayList<Long>(pendingOpenIds)).flatMap(new Func1<Long, Observable<UserInfo>>() {
                    @Override
                    public Observable<UserInfo> call(Long aLong) {
                        return ChatSender.getInstance().getUserService().getUserInfo(aLong);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((UserInfo) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // In RxJava 1, an error ends the merged stream, so lookups that have not yet
                    // delivered are dropped after this.
                    @Override
                    public void onError(Throwable throwable) {
                        syncFailCount++;
                        isLoading = false;
                    }

                    // Fills in the nickname and avatar only when the conversation is not in the
                    // map or its map entry has no userInfo yet. Once set, userInfo survives later
                    // refreshes because replaceItem carries it over.
                    public void handleUserInfo(UserInfo user) {
                        if (user != null) {
                            String id = user.getOpenid() + "";
                            MsgConversationItem cItem = pendingUserItems.get(id);
                            if (cItem != null) {
                                if (!conversationItems.containsKey(cItem.conversationId) || conversationItems.get(cItem.conversationId).userInfo == null) {
                                    cItem.title = user.getNick();
                                    ChatUserInfo uinfo = new ChatUserInfo();
                                    uinfo.userNick = user.getNick();
                                    uinfo.userAvatar = user.getAvatar();
                                    cItem.userInfo = uinfo;
                                    conversationItems.put(cItem.conversationId, cItem);
                                }

                            }

                            adapter.notifyDataSetChanged();
                        }

                        Log.e("tag_im", "syncCount = " + syncFailCount + " user = " + user + "  userSize = " + userSize);
                        // isLoading is cleared after the first result, which lets list taps
                        // through while other lookups are still pending.
                        isLoading = false;
                        // The queues are cleared here only when syncFailCount equals the batch
                        // size captured when the sync started.
                        if (syncFailCount == userSize) {
                            Log.e("tag_im", "doAsnycUpdateUserInfo success ");
                            isLoading = false;
                            pendingUserItems.clear();
                            pendingOpenIds.clear();
                        }
                    }
                });
            } else {
                isLoading = false;
            }
        } else {
            // Only conversations not yet in the map are added, appended to the end of items with
            // their user info already filled in. After the loop, isLoading and both queues are
            // cleared.
            ChatSender.getInstance().getUserService().listUserInfos(new Callback() {
                @Override
                public void onSuccess(Object data) {
                    List<UserInfo> userList = (List<UserInfo>) data;
                    if (userList != null) {
                        int size = userList.size();
                        Log.e("tag_im", "doAsnycUpdateUserInfo size = " + size);
                        for (int i = 0; i < size; i++) {
                            UserInfo user = userList.get(i);
                            if (user != null) {
                                MsgConversationItem item = pendingUserItems.get(user.getOpenid() + "");
                                if (item != null) {
                                    if (!conversationItems.containsKey(item.conversationId)) {
                                        item.title = user.getNick();
                                        ChatUserInfo uinfo = new ChatUserInfo();
                                        uinfo.userNick = user.getNick();
                                        uinfo.userAvatar = user.getAvatar();
                                        item.userInfo = uinfo;
                                        conversationItems.put(item.conversationId, item);
                                        items.add(item);
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        isLoading = false;
                        pendingUserItems.clear();
                        pendingOpenIds.clear();
                    }
                }

                @Override
                public void onException(String exception) {
                    Log.e("tag_im", "doAsnycUpdateUserInfo = " + exception);
                    if (!TextUtils.isEmpty(exception)) {
                        MiscUtils.logMessage(exception);
                    }
                }

                @Override
                public void onProgress(TransferData transferData) {
                }
            }, pendingOpenIds);
        }
    }

    /**
     * Created once and reused. Each long press replaces its positive listener so that it acts on
     * the newly pressed row.
     */
    private ConfirmDialog deleteDialog = null;

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog(int position) {
        if (this.deleteDialog == null) {
            final String string = "确定删除此会话吗?";
            String passString = MiscUtils.getStringResource(R.string.btn_ok);
            String cancelString = MiscUtils.getStringResource(R.string.btn_cancle);
            this.deleteDialog = new ConfirmDialog(getContext(), string, passString, cancelString, "删除会话", true);
        }
        // The position from the ListView counts header views, so the header count is subtracted to
        // get the adapter index; with one header, position 3 maps to item 2.
        if (position > -1) {
            final int headerCount = listView.getRefreshableView().getHeaderViewsCount();
            final MsgConversationItem item = (MsgConversationItem) adapter.getItem(position - headerCount);
            this.deleteDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Conversation mConversation = item.mConversation;
                    if (mConversation != null) {
                        ArrayList<String> conversationIds = new ArrayList<String>();
                        conversationIds.add(mConversation.getConversaionId());
                        // Clears the unread count for this conversation through the service before
                        // the conversation itself is removed.
                        ChatSender.getInstance().getConversationService().resetConversationUnread(null, conversationIds);
                    }
                    deleteConversation(item.conversationId, position - headerCount);
                }
            });
            this.deleteDialog.show();
        }
    }

    /**
     * 删除会话
     */
    private void deleteConversation(final String conversationId, final int position) {
        // This local list shadows the items field, which is why the success callback qualifies the
        // field with MessageCenterActivity.this.
        ArrayList<String> items = new ArrayList<String>();
        items.add(conversationId);
        ChatSender.getInstance().getConversationService().removeConversation(new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                MiscUtils.logResource(R.string.aplacation_alert66);
                MessageCenterActivity.this.items.remove(position);
                MessageCenterActivity.this.conversationItems.remove(conversationId);
                MessageCenterActivity.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(String exception) {
                if (!TextUtils.isEmpty(exception)) {
                    MiscUtils.logMessage(exception);
                }
            }

            @Override
            public void onProgress(TransferData transferData) {
            }
        }, items);
    }

    /**
     * Carries the title, userInfo and sendUserInfo from the old item to the new one, so a refresh
     * does not lose the nickname already fetched. The new item then takes the old one's place at
     * every index where equals matches, keeping its row position.
     */
    private void replaceItem(MsgConversationItem source, MsgConversationItem target) {
        int size = items.size();
        target.sendUserInfo = source.sendUserInfo;
        target.title = source.title;
        target.userInfo = source.userInfo;
        for (int i = 0; i < size; i++) {
            if (items.get(i).equals(source)) {
                items.remove(i);
                items.add(i, target);
            }
        }
    }

    /**
     * Shown when a tapped row has a tag that the tap handler has no screen for.
     */
    private void showUnsupportedTip() {
        HtmlDialog dialog = new HtmlDialog(getContext(), "温馨提示", "暂不支持此类型的消息,需要升级");
        dialog.show();
    }

    /**
     * Returning true consumes the long press, so the tap listener does not also fire.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            showDeleteDialog(position);
            return true;
        }
    };

    private void setListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while a load or sync is running, because items may be changing
                // at that point.
                if (!isLoading) {
                    int headerCount = listView.getRefreshableView().getHeaderViewsCount();
                    MsgConversationItem cItem = (MsgConversationItem) adapter.getItem(position - headerCount);
                    if (cItem != null) {
                        // The unread badge is cleared locally for every tag. Only tags 2, 3, 4, 6
                        // and unknown tags also reset it through the conversation service here.
                        cItem.unReadCount = 0;
                        adapter.notifyDataSetChanged();
                        Intent intent;
                        if (cItem.tag == 1) {
                            intent = new Intent(getContext(), ChatActivity.class);
                            intent.putExtra("chat_userid", cItem.otherOpenId + "");
                            intent.putExtra("chat_conversationid", cItem.conversationId);
                            intent.putExtra("chat_typeid", 21);
                            // The chat screen receives the fetched nickname when there is one, and
                            // a fixed fallback title otherwise.
                            if (cItem.userInfo != null && StringUtils.isNotEmpty2(cItem
                                    .userInfo.userNick)) {
                                intent.putExtra(UserInfoKeys.userNickKey, cItem.userInfo.userNick);
                            } else {
                                intent.putExtra(UserInfoKeys.userNickKey, "聊天");
                            }
                            MiscUtils.startActivityForResultSafe(intent, 409);
                        } else if (cItem.tag == 5) {
                            // Tag 5 rows also record a tracking event before opening the same chat
                            // screen as tag 1.
                            PageTracker.getInstance().trackEvent(5L, new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MessageCenter_UserGuide_Guide.toKey() });
                            intent = new Intent(getContext(), ChatActivity.class);
                            intent.putExtra("chat_userid", cItem.otherOpenId + "");
                            intent.putExtra("chat_conversationid", cItem.conversationId);
                            intent.putExtra("chat_typeid", 21);
                            if (cItem
                                    .userInfo != null && StringUtils.isNotEmpty2(cItem
                                    .userInfo.userNick)) {
                                intent.putExtra(UserInfoKeys.userNickKey, cItem.userInfo.userNick);
                            } else {
                                intent.putExtra(UserInfoKeys.userNickKey, "推荐");
                            }
                            MiscUtils.startActivityForResultSafe(intent, 409);
                        } else if (cItem.tag == 6) {// 医生问诊url跳转
                            // Doctor consultation rows reset unread through the service and then
                            // open the URL that convertConversation built.
                            ArrayList<String> items = new ArrayList<String>();
                            items.add(cItem.conversationId);
                            ChatSender.getInstance().getConversationService().resetConversationUnread(null, items);
                            WebIntent it = new WebIntent(getContext());
                            it.setTagUrl(cItem.url);
                            it.setFromType("");
                            MiscUtils.startActivityForResultSafe(it, 409);
                        } else {
                            ArrayList<String> items = new ArrayList<String>();
                            items.add(cItem.conversationId);
                            ChatSender.getInstance().getConversationService().resetConversationUnread(null, items);
                            // Tags 2, 3 and 4 each open their own notice list screen with the same
                            // three extras that chat rows send.
                            if (cItem.tag == 2) {
                                intent = new Intent(getContext(), SystemMessageAct.class);
                                intent.putExtra("chat_userid", cItem.otherOpenId + "");
                                intent.putExtra("chat_conversationid", cItem.conversationId);
                                intent.putExtra("chat_typeid", 21);
                                MiscUtils.startActivityForResultSafe(intent, 409);
                            } else if (cItem.tag == 3) {
                                intent = new Intent(getContext(), ForumMessageAct.class);
                                intent.putExtra("chat_userid", cItem.otherOpenId + "");
                                intent.putExtra("chat_conversationid", cItem.conversationId);
                                intent.putExtra("chat_typeid", 21);
                                MiscUtils.startActivityForResultSafe(intent, 409);
                            } else if (cItem.tag == 4) {
                                intent = new Intent(getContext(), PraiseMessageAct.class);
                                intent.putExtra("chat_userid", cItem.otherOpenId + "");
                                intent.putExtra("chat_conversationid", cItem.conversationId);
                                intent.putExtra("chat_typeid", 21);
                                MiscUtils.startActivityForResultSafe(intent, 409);
                            } else {
                                showUnsupportedTip();
                            }

                        }
                    }
                }
            }
        });
        //长按删除消息
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Setting isActive lets listener updates refresh the UI again after the reload.
                // The refresh indicator is closed at once rather than when the load answers.
                isActive = true;
                loadConversations();
                listView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        };
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * isLoading stays true until the list comes back empty or null, the call fails, or
     * syncUserInfos clears it. On a non-empty result, each conversation is converted with
     * forceUpdate false, the adapter is refreshed and a per-id user sync starts.
     */
    private void loadConversations() {
        isLoading = true;
        ChatSender.getInstance().getConversationService().listConversation(new Callback() {
            @Override
            public void onSuccess(Object data) {
                List<Conversation> list = (List<Conversation>) data;
                fromPush = false;
                // Only the open ids met during this load stay queued, and ids already in
                // pendingUserItems are skipped by convertConversation.
                pendingOpenIds.clear();
                if (list != null) {
                    Log.e("tag_im", "listConversation size =" + list.size());
                    int len = list.size();
                    if (len > 0) {
                        emptyView.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        for (int i = 0; i < len; i++) {
                            Conversation conversation = list.get(i);
                            if (conversation != null) {
                                convertConversation(conversation, false, 0, null);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        syncUserInfos(false);
                    } else {
                        isLoading = false;
                        // The empty view is shown only when there are no rows at all, so earlier
                        // rows stay visible after an empty response.
                        if (items.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setEmptyView(emptyView);
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                } else {
                    isLoading = false;
                    // A null list with no rows triggers an IM login, at most two times in total
                    // until onDestroy resets the counter. The login does not reload the list by
                    // itself.
                    if (retryCount < 2 && items.size() == 0) {
                        ChatSender.getInstance().loginIm();
                        retryCount++;
                    }
                }
            }

            @Override
            public void onException(String exception) {
                fromPush = false;
                isLoading = false;
                if (!TextUtils.isEmpty(exception)) {
                    MiscUtils.logMessage(exception);
                }
            }

            @Override
            public void onProgress(TransferData transferData) {
            }
        }, pageSize, fromPush);
    }

    /**
     * Static, so the login-retry limit is shared by every instance until onDestroy sets it back to
     * 0.
     */
    private static int retryCount = 0;

    @Override
    protected void onStop() {
        super.onStop();
        // From here on, the listeners still convert incoming conversations but skip the adapter
        // refresh and the user sync.
        isActive = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        ChatSender.getInstance().getConversationService().removeConversationListener(conversationListener);
        ChatSender.getInstance().getConversationService().removeConversationChangeListener(conversationChangeListener);
        retryCount = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both listeners are removed while paused, so nothing is pushed in until onResume adds
        // them again.
        ChatSender.getInstance().getConversationService().removeConversationListener(conversationListener);
        ChatSender.getInstance().getConversationService().removeConversationChangeListener(conversationChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Adds the same lazily created listener instance that onPause and onDestroy remove.
        // Resuming does not reload the list, so later changes arrive only through these listeners
        // or a pull-down.
        ChatSender.getInstance().getConversationService().addConversationListener(getConversationListener());
        ChatSender.getInstance().getConversationService().addConversationChangeListener(conversationChangeListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Clears isActive as soon as finishing starts, before onStop, so listener updates stop
        // touching the list.
        isActive = false;
    }
}
