/*
 * Shows a conversation's system notices as a list that can only be read and deleted. initData
 * reads the conversation id and chat type from the intent and binds the adapter to messageItems.
 * loadInitialMessages fetches up to 500 messages, buildConversationItem turns them into image,
 * rich-text or plain-text rows, and openConversation merges the staged pendingItems at the top. A
 * long-press opens a confirm dialog; confirming deletes the message through the message service
 * and then removes the row locally.
 */
package com.obnolio.ubaby.activity.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.protobuf.im.MessageProtos;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.listitem.SystemMessageItem;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.model.chat.EMMessageModel;
import com.obnolio.ubaby.model.chat.MsgConversationItem;
import com.obnolio.ubaby.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageAct extends BaseMessageActivity implements
        View.OnClickListener {
    private PullToRefreshListView messageList;
    private TopicListAdapter messageAdapter = null;// 消息列表
    private List<Class<? extends ItemProvider>> viewProviders = new ArrayList<Class<? extends ItemProvider>>();
    private List<MsgConversationItem> messageItems = new ArrayList<MsgConversationItem>();// 消息
    /**
     * Staging list: cleared before each initial load, filled in reverse received order, then
     * merged by openConversation.
     */
    private List<MsgConversationItem> pendingItems = new ArrayList<MsgConversationItem>();
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener;


    /**
     * A long-press opens the delete confirmation and consumes the event.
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
     * Built on the first long-press, then reused with a new positive listener for each selection.
     */
    private ConfirmDialog confirmDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "系统通知");
    }

    @Override
    protected View applyNightModeToView(View view) {
        // The given view is replaced by the inflated list layout before the base class processes
        // it.
        view = MiscUtils.inflateView(R.layout.systemmessageact);
        return super.applyNightModeToView(view);
    }

    @Override
    protected void initData() {
        this.conversationId = getIntent().getStringExtra("chat_conversationid");
        this.userId = PrefsHelper.getString("user_id");
        // Defaults to 21, which is single chat; 20 maps to ChatType.Chat, and any other value
        // leaves chatType unchanged.
        int typeId = getIntent().getIntExtra("chat_typeid", 21);
        if (typeId == 21) {
            this.chatType = EMMessageModel.ChatType.SingleChat;
        } else if (typeId == 20) {
            this.chatType = EMMessageModel.ChatType.Chat;
        }
        viewProviders.add(SystemMessageItem.class);
        // The adapter is bound to messageItems itself, so list edits appear after
        // notifyDataSetChanged.
        messageAdapter = new TopicListAdapter(this, messageItems,
                viewProviders);
    }

    @Override
    protected void initViews() {
        messageList = (PullToRefreshListView) findViewById(R.id.sysMessageView);
        messageList.setAdapter(messageAdapter);
        messageList.setIsDark(false);
        messageList.setMode(PullToRefreshBase.Mode.DISABLED);

        // The peer id from the intent is used only when none is set.
        if (StringUtils.isEmpty(peerUserId)) {
            peerUserId = getIntent().getStringExtra("chat_userid");
        }
        // The long-press listener goes on the inner ListView returned by getRefreshableView.
        messageList.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
    }

    @Override
    protected void initListeners() {
        refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // loadUserInfos has an empty body here, so a pull-down only calls onRefreshComplete.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadUserInfos();
                messageList.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        };
        messageList.setOnRefreshListener(refreshListener);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Taps on a notice have no action.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });
    }

    /**
     * Puts the staged items in front of or after the shown rows and refreshes; with nothing staged
     * it only triggers a conversation sync and returns.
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
     * Requests up to 500 messages, anchored at the first shown row's message or unanchored when
     * the list is empty; returns at once without a conversation id.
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

            // Errors are ignored, leaving the list as it was.
            @Override
            public void onException(String errMsg) {

            }

            @Override
            public void onProgress(TransferData progress) {

            }

            // Messages A, B, C are staged as C, B, A. Every item in the batch gets an id equal to
            // the row count before the merge. A null result still reaches openConversation, which
            // then syncs.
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
                openConversation(true);
            }
        }, conversationId, 500, startMsg, false);
    }

    /**
     * Incoming messages are not added here.
     */
    @Override
    protected void onMessagesAdded(List<MessageProtos.Message> messages) {

    }

    /**
     * Builds a system-notice row. Image rows carry the content as a url, tag 3 rows are rich text
     * converted to HTML, and every other tag is shown as plain text.
     */
    private MsgConversationItem buildConversationItem(MessageProtos.Message message, boolean auto) {
        if (message == null)
            return null;
        MsgConversationItem item = new MsgConversationItem();
        item.viewProvider = SystemMessageItem.class;
        item.mMessage = message;
        // createAt is scaled up by 1000 into time, and createdAt divides it back: a createAt of 90
        // gives a time of 90000 and 90 seconds for formatting.
        item.time = message.getCreateAt() * 1000l;
        int tag = message.getTag();
        String content = message.getMessageContent();
        if (tag == 2) {//图片
            item.messageType = EMMessageModel.Type.IMAGE;
            item.url = content;
        } else {//文本
            item.messageType = EMMessageModel.Type.TXT;
            if (tag == 3) {//富文本
                // isBBcode is set alongside the converted HTML content.
                item.isBBcode = true;
                item.content = MarkupUtils.toHtml(content);
            } else {
                item.content = content;
            }
        }
        item.createdAt = TimeUtils.formatRelativeTime(item.time / 1000, System.currentTimeMillis());
        return item;
    }

    /**
     * 弹出确认框
     *
     * @param position
     */
    private void showDeleteDialog(final int position) {
        // The dialog text is fixed, so one instance serves every deletion.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getAppContext(), "确定删除此条消息吗?", MiscUtils.getStringResource(R.string.btn_ok),
                    MiscUtils.getStringResource(R.string.btn_cancle), "删除通知", true);

        }
        // Negative positions are ignored; the header count is subtracted to reach the adapter
        // index.
        if (position > -1) {
            int headerCount = messageList.getRefreshableView()
                    .getHeaderViewsCount();
            final MsgConversationItem selected = (MsgConversationItem) messageAdapter
                    .getItem(position - headerCount);

            // Replaced on each call, so confirming deletes the row captured for this press.
            confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (selected != null && selected.mMessage != null) {
                        // The single message id, converted to a string.
                        final List<String> ids = new ArrayList<String>();
                        ids.add("" + selected.mMessage.getMessageid());
                        ChatSender.getInstance().getMessageService().removeMessages(new Callback() {
                            @Override
                            public void onSuccess(Object data) {
                                List<MessageProtos.Message> messageList = (List<MessageProtos.Message>) data;
                                handleResult(messageList);
                            }

                            // A failure leaves the row in place.
                            @Override
                            public void onException(String errMsg) {

                            }

                            @Override
                            public void onProgress(TransferData progress) {

                            }

                            // The row is removed from messageItems only after success, and then
                            // the list is refreshed.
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

    private void loadUserInfos() {

    }


    @Override
    public void onClick(View v) {
        // All ids fall to the default branch, so clicks do nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

}
