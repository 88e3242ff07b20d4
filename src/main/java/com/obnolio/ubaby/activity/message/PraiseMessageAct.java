/*
 * Shows a conversation's praise notices as a list, and lets the user open a notice's topic or
 * delete the notice. initData reads the conversation id and chat type from the launching intent
 * and binds the adapter to messageItems. loadInitialMessages then asks the message service for up
 * to initialLoadSize messages. buildConversationItem turns each message into a
 * MsgConversationItem, the items are staged in pendingItems, and openConversation puts them at the
 * top. A pull-up fetches pageSize more items after the last shown one, guarded by isLoading and
 * hasMore. Every change edits messageItems in place and then calls notifyDataSetChanged, because
 * the adapter reads that same list.
 */
package com.obnolio.ubaby.activity.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.notice.NoticeItemBuilder;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.model.notify.NoticeItem;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.protobuf.im.MessageProtos;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.listitem.ReplyNoticeItem;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.model.chat.EMMessageModel;
import com.obnolio.ubaby.model.chat.MsgConversationItem;
import com.obnolio.ubaby.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PraiseMessageAct extends BaseMessageActivity implements
        View.OnClickListener {
    private PullToRefreshListView messageList;
    private TopicListAdapter messageAdapter = null;// 消息列表
    /**
     * Item view types handed to the adapter; initData registers ReplyNoticeItem as the only one.
     */
    private List<Class<? extends ItemProvider>> viewProviders = new ArrayList<>();
    /**
     * The adapter is built on this list instance, so loads and deletes must edit it in place
     * rather than replace it.
     */
    private List<MsgConversationItem> messageItems = new ArrayList<>();// 消息
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener;

    /**
     * Upper bound on the number of messages requested by loadInitialMessages.
     */
    private final int initialLoadSize = 500;

    /**
     * True while a page request from loadUserInfos is outstanding. It is set before the request
     * and cleared on success, on failure or on a thrown exception, so a second pull cannot start
     * an overlapping request.
     */
    private boolean isLoading;
    /**
     * Staging list that loadInitialMessages fills and openConversation merges into messageItems;
     * it is cleared before each initial load.
     */
    private List<MsgConversationItem> pendingItems = new ArrayList<>();

    /**
     * A long-press on any row opens the delete confirmation for that position, and returning true
     * consumes the event so no normal click follows.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent,
                                       View view, int position, long id) {
            showDeleteDialog(position);
            return true;
        }
    };
    /**
     * Created on the first long-press and reused afterwards; only its positive listener changes
     * for each selection.
     */
    private ConfirmDialog confirmDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "赞");
    }

    @Override
    protected View applyNightModeToView(View view) {
        // The passed view is ignored; the list layout is inflated here and handed to the base
        // implementation instead.
        view = MiscUtils.inflateView(R.layout.systemmessageact);
        return super.applyNightModeToView(view);
    }

    @Override
    protected void initData() {
        this.conversationId = getIntent().getStringExtra("chat_conversationid");
        this.userId = PrefsHelper.getString("user_id");
        // A missing extra defaults to 21, which is single chat; a value other than 21 or 20 leaves
        // chatType as it was.
        int typeId = getIntent().getIntExtra("chat_typeid", 21);
        if (typeId == 21) {
            this.chatType = EMMessageModel.ChatType.SingleChat;
        } else if (typeId == 20) {
            this.chatType = EMMessageModel.ChatType.Chat;
        }
        viewProviders.add(ReplyNoticeItem.class);
        // The adapter wraps messageItems itself, so later edits to that list appear after
        // notifyDataSetChanged.
        messageAdapter = new TopicListAdapter(getAppContext(), messageItems,
                viewProviders);
    }

    @Override
    protected void initViews() {
        messageList = (PullToRefreshListView) findViewById(R.id.sysMessageView);
        messageList.setAdapter(messageAdapter);
        messageList.setIsDark(false);
        messageList.setMode(PullToRefreshBase.Mode.DISABLED);

        // The peer id from the intent is used only when none is set yet.
        if (StringUtils.isEmpty(peerUserId)) {
            peerUserId = getIntent().getStringExtra("chat_userid");
        }
    }

    @Override
    protected void initListeners() {
        // reloadMessages has an empty body, so this pull-down handler only calls
        // onRefreshComplete.
        refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadMessages();
                messageList.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        };
        messageList.setOnRefreshListener(refreshListener);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The ListView position counts header views, so they are subtracted to get the
                // adapter index; with one header, position 3 reads adapter item 2.
                int headerCount = messageList.getRefreshableView()
                        .getHeaderViewsCount();
                MsgConversationItem conversationItem = (MsgConversationItem) messageAdapter.getItem(position - headerCount);

                if (conversationItem.mNoticeData != null && conversationItem.mNoticeData.getMessageType() == 4) {//表示进入论坛
                    // Opening the notice first clears the unread count of its conversation and of
                    // this single message, and hides the item's unread icon before leaving.
                    ArrayList<String> unReadConversations = new ArrayList<>();
                    String conId = conversationItem.mMessage.getConversationId();
                    unReadConversations.add(conId);
                    ChatSender.getInstance().getConversationService().resetConversationUnread(null, unReadConversations);

                    ArrayList<MessageProtos.Message> resetMessageList = new ArrayList<>();
                    resetMessageList.add(conversationItem.mMessage);
                    ChatSender.getInstance().getMessageService().resetMessageUnReadCount(null, conId,resetMessageList);

                    conversationItem.mNoticeData.setShowIcon(false);

                    //进入社区页面跳转到话题详情页面
                    Intent intent = new Intent(PraiseMessageAct.this, TopicDetailActivity.class);
                    // Ids are passed as strings by appending them to an empty string.
                    intent.putExtra("topic_id", conversationItem.mNoticeData.getTopicId() + "");
                    String replayId = conversationItem.mNoticeData.getReplyId() + "";
                    intent.putExtra("reply_id", replayId);

                    intent.putExtra("is_in_group", true);
                    // The forum flag is added only when the reply id is nonzero; a reply id of 0
                    // is still sent as the string "0".
                    if (conversationItem.mNoticeData.getReplyId() != 0) {
                        intent.putExtra("message_center_toforum", true);
                    }
                    startActivity(intent);
                }
            }
        });
        messageList.getRefreshableView()
                .setOnItemLongClickListener(itemLongClickListener);
        // The pull-up handler loads the next page through loadUserInfos.
        messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadUserInfos();
            }
        });
    }

    /**
     * Merges the staged pendingItems into messageItems, at the front when atTop is true and at the
     * end otherwise, then refreshes the list. With nothing staged it only asks the conversation
     * service to sync and leaves the list untouched.
     */
    private void openConversation(boolean atTop) {
        if (pendingItems == null || pendingItems.size() == 0) {
            //更新会话
            ChatSender.getInstance().getConversationService().syncData();
            return;
        }
        if (atTop) {
            messageItems.addAll(0, pendingItems);
        } else {
            messageItems.addAll(pendingItems);
        }
        messageList.notifyAllOk();
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Requests up to initialLoadSize messages anchored at the first shown row's message, or with
     * no anchor when the list is empty. Returns at once when conversationId is empty.
     */
    @Override
    protected void loadInitialMessages() {
        if (!StringUtils.isNotEmpty2(conversationId)) return;
        pendingItems.clear();
        int size = messageItems.size();
        MessageProtos.Message startMsg = null;
        if (size > 0)
            startMsg = messageItems.get(0).mMessage;
        ChatSender.getInstance().getMessageService().listMessages(new Callback() {
            @Override
            public void onSuccess(Object data) {
                List<MessageProtos.Message> messages = (List<MessageProtos.Message>) data;
                handleMessages(messages);
            }

            // Failures are ignored: pendingItems stays empty and openConversation is not called.
            @Override
            public void onException(String errMsg) {

            }

            @Override
            public void onProgress(TransferData progress) {

            }

            // Builds items in received order but inserts each one at index 0, so the staged order
            // is reversed: messages A, B, C become C, B, A. Null or unbuildable messages are
            // skipped. Every item of one batch gets the same id, the row count before the merge.
            public void handleMessages(List<MessageProtos.Message> messages) {
                if (messages != null) {
                    int total = messages.size();
                    MessageProtos.Message msg = null;
                    MsgConversationItem item = null;
                    for (int i = 0; i < total; i++) {
                        msg = messages.get(i);
                        if (msg != null) {
                            item = (MsgConversationItem) buildConversationItem(msg, false);
                            if (item != null) {
                                item.id = messageItems.size();
                                pendingItems.add(0, item);
                            }
                        }
                    }
                }
                // Runs even when the service returns null; nothing is staged then, so only a sync
                // is triggered.
                openConversation(true);
            }
        }, conversationId, initialLoadSize, startMsg, false);
    }

    /**
     * Incoming messages are not added to this list.
     */
    @Override
    protected void onMessagesAdded(List<MessageProtos.Message> messages) {

    }

    private void reloadMessages() {
    }

    /**
     * Turns one protocol message into a list row. The row always gets the reply-notice view and a
     * relative time. Its content and notice data are filled only for a non-image message whose
     * content parses as the expected JSON.
     */
    private MsgConversationItem buildConversationItem(MessageProtos.Message message, boolean auto) {
        if (message == null)
            return null;
        MsgConversationItem item = new MsgConversationItem();
        item.viewProvider = ReplyNoticeItem.class;
        item.mMessage = message;
        // time keeps createAt unchanged; it is divided by 1000 below wherever seconds are needed.
        item.time = message.getCreateAt();
        int tag = message.getTag();
        String content = message.getMessageContent();
        if (tag == 2) {//图片
            // Images get a fixed placeholder text and no notice data.
            item.content = "[图片]";
        } else {//文本
            if (StringUtils.isNotEmpty2(content)) {
                try {
                    // Content must be a JSON object holding "content", "type" and "dateline". Any
                    // parse error or missing key lands in the empty catch, and the item is still
                    // returned without content or notice data.
                    JSONObject object = new JSONObject(content);
                    //已读标记目前不做处理
                    String ex = message.getExtension();
                    // The extension is logged and then parsed, so a malformed extension also ends
                    // in the catch and drops the notice data.
                    Log.e("tag_msg", " extension =" + ex);
                    if (!TextUtils.isEmpty(ex)) {
                        JSONObject jsonObject = new JSONObject(ex);
                        if (jsonObject.has("isRead")) {
                        }
                    }

                    // Time is passed in seconds; for example, a time of 90000 becomes 90.
                    NoticeItem noticeItem = NoticeItemBuilder.getInstance().buildNoticeItem(object.getString("content"), object.getString("type"), item.time / 1000l, 1, "0");


                    if (noticeItem != null) {
                        // The avatar is optional; without avatar_thumb the notice keeps whatever
                        // head icon the builder set.
                        if (object.has("avatar_thumb")) {
                            noticeItem.userHeadIcon = object.getString("avatar_thumb");
                        }
                        // dateline is scaled down by 1000, so 90000 is stored as 90. A null notice
                        // item leaves the row without content.
                        noticeItem.setDatetime(object.getLong("dateline") / 1000);
                        item.content = noticeItem.getContent();
                        item.mNoticeData = noticeItem;
                    }
                } catch (Exception e) {
                }
            }
        }
        // createdAt formats the time in seconds against the current wall clock in milliseconds.
        item.createdAt = TimeUtils.formatRelativeTime(item.time / 1000, System.currentTimeMillis());
        return item;
    }

    /**
     * 弹出确认框
     *
     * @param position
     */
    private void showDeleteDialog(final int position) {
        // The dialog has fixed text, so it is built once and reused for later long-presses.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getAppContext(), "确定删除此条消息吗?", MiscUtils.getStringResource(R.string.btn_ok),
                    MiscUtils.getStringResource(R.string.btn_cancle), "删除通知", true);

        }
        // Negative positions show nothing; otherwise the header count is subtracted to find the
        // adapter item, as in the click handler.
        if (position > -1) {
            int headerCount = messageList.getRefreshableView()
                    .getHeaderViewsCount();
            final MsgConversationItem selected = (MsgConversationItem) messageAdapter
                    .getItem(position - headerCount);

            // The positive listener is replaced on every call, so it deletes the item captured for
            // this press and not an earlier one.
            confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (selected != null && selected.mMessage != null) {
                        // A one-element id list that holds the message id as a string.
                        final List<String> ids = new ArrayList();
                        ids.add("" + selected.mMessage.getMessageid());
                        ChatSender.getInstance().getMessageService().removeMessages(new Callback() {
                            @Override
                            public void onSuccess(Object data) {
                                List<MessageProtos.Message> messageList = (List<MessageProtos.Message>) data;
                                handleResult(messageList);
                            }

                            // On failure the row stays in the list and no feedback is given.
                            @Override
                            public void onException(String errMsg) {

                            }

                            @Override
                            public void onProgress(TransferData progress) {

                            }

                            // The row is removed locally, matched by the captured object, and the
                            // list refreshed only after the service reports success.
                            public void handleResult(List<MessageProtos.Message> messageList) {
                                MiscUtils.logMessage(MiscUtils
                                        .getStringResource(R.string.aplacation_alert66));
                                messageItems.remove(selected);
                                messageAdapter.notifyDataSetChanged();
                            }
                        }, conversationId, ids);
                    }
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Page size for loadUserInfos; a page shorter than this marks the end of the history.
     */
    protected final int pageSize = 20;
    /**
     * Starts true and becomes false once a page comes back empty or short; after that, further
     * pulls only call onRefreshComplete.
     */
    protected boolean hasMore = true;

    /**
     * 下拉刷新,加载数据
     */
    private void loadUserInfos() {
        // Loads up to pageSize messages after the last shown row's message and appends them.
        if (!StringUtils.isNotEmpty2(conversationId))
            return;
        // When a load is running or nothing is left, the pull is ended at once with
        // onRefreshComplete.
        if (isLoading || !hasMore) {
            messageList.onRefreshComplete();
            return;
        }
        try {
            // Only single chats are paged; for any other chat type nothing is requested.
            if (chatType == EMMessageModel.ChatType.SingleChat) {
                isLoading = true;
                MessageProtos.Message startMsg = null;
                int size = messageItems.size();
                if (size > 0)
                    startMsg = messageItems.get(size - 1).mMessage;
                ChatSender.getInstance().getMessageService().listMessages(new Callback() {
                    @Override
                    public void onSuccess(Object data) {
                        List<MessageProtos.Message> messages = (List<MessageProtos.Message>) data;
                        handleMessages(messages);
                    }

                    // A failure releases the busy flag so the next pull can retry; hasMore is not
                    // changed.
                    @Override
                    public void onException(String errMsg) {
                        isLoading = false;
                        messageList.onRefreshComplete();
                    }

                    @Override
                    public void onProgress(TransferData progress) {

                    }

                    // Builds the page into historyItems in reverse received order, as the initial
                    // load does, then appends it after the existing rows. With 20 built items
                    // hasMore stays true; with 7, or none, it becomes false.
                    public void handleMessages(List<MessageProtos.Message> messages) {
                        MsgConversationItem item = null;
                        if (messages != null) {
                            if (historyItems == null) {
                                historyItems = new ArrayList<>();
                            } else {
                                historyItems.clear();
                            }
                            int count = messages.size();
                            for (int i = 0; i < count; i++) {
                                MessageProtos.Message msg = messages.get(i);
                                if (msg != null) {
                                    item = (MsgConversationItem) buildConversationItem(msg, false);
                                    if (item != null) {
                                        item.id = messageItems.size();
                                        historyItems.add(0, item);
                                    }
                                }
                            }
                        }
                        if (historyItems == null || historyItems.size() == 0) {
                            hasMore = false;
                        } else {
                            messageItems.addAll(historyItems);
                            messageAdapter.notifyDataSetChanged();
                            // The comparison counts built items, so a full page that contains one
                            // null or unbuildable message is treated as the last page.
                            if (historyItems.size() != pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                        }
                        isLoading = false;
                        messageList.onRefreshComplete();
                    }
                }, conversationId, pageSize, startMsg, false);
            }
        } catch (Exception e) {
            // An exception thrown while starting the request also releases the busy flag.
            isLoading = false;
            messageList.onRefreshComplete();
        }
    }


    @Override
    public void onClick(View v) {
        // Every id falls to the default branch, so clicks do nothing here.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return, so changes made while away, such as a hidden unread icon,
        // appear; this is skipped while there are no rows.
        if (messageAdapter != null && messageItems.size() > 0) {
            messageAdapter.notifyDataSetChanged();
        }
    }
}
