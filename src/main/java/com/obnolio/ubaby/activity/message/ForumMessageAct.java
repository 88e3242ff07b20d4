/*
 * Shows a list of forum reply notices from one chat conversation and lets the user open, delete or
 * page through them. initData reads the conversation id and chat type from the intent and builds
 * the adapter over messageItems, which every load and delete then changes in place.
 * loadInitialMessages fetches up to 500 messages before the newest held item and puts them at the
 * top, and loadMoreMessages pages 20 older ones onto the bottom. buildMessageItem turns each
 * protobuf message into a list row by parsing its JSON content into a notice. Tapping a row marks
 * it read and opens its link or topic; a long press asks before removing it on the server and then
 * locally.
 */
package com.obnolio.ubaby.activity.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.notice.NoticeItemBuilder;
import com.obnolio.dayima.v2.model.notify.NoticeItem;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.view.topic.TopicOpener;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.protobuf.im.MessageProtos;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.listitem.ReplyNoticeItem;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.model.chat.EMMessageModel;
import com.obnolio.ubaby.model.chat.MsgConversationItem;
import com.obnolio.ubaby.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForumMessageAct
  extends BaseMessageActivity
  implements View.OnClickListener
{
  /**
   * Created in initData over messageItems and viewProviders, so the list view shows exactly what
   * messageItems holds after each notifyDataSetChanged.
   */
  private TopicListAdapter messageAdapter = null;
  private List<Class<? extends ItemProvider>> viewProviders = new ArrayList<>();
  /**
   * Rows in display order, newest first; new items go in at index 0 and older pages are appended.
   */
  private List<MsgConversationItem> messageItems = new ArrayList<>();
  /**
   * Matches the literal 500 passed as the fetch size in loadInitialMessages.
   */
  private final int initialLoadCount = 500;
  private PullToRefreshListView listView;
  /**
   * Staging list for one initial load; cleared before each fetch and merged into messageItems by
   * showNewMessages.
   */
  private List<MsgConversationItem> newMessageItems = new ArrayList<>();
  private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener;
  /**
   * Guards against a second paging request while one is in flight; reset on success, on error and
   * on a thrown exception.
   */
  private boolean isLoadingMore;
  private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
  {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
      ForumMessageAct.this.confirmDeleteMessage(position);
      return true;
    }
  };
  private ConfirmDialog deleteDialog = null;
  protected final int pageSize = 20;
  /**
   * Starts true and turns false once a page comes back empty or shorter than 20 items.
   */
  protected boolean hasMore = true;
  
  /**
   * The dialog is built once and reused, and only its positive listener changes, so it always acts
   * on the row pressed most recently.
   */
  private void confirmDeleteMessage(int position)
  {
    if (this.deleteDialog == null) {
      this.deleteDialog = new ConfirmDialog(getContext(), "确定删除此条消息吗?", MiscUtils.getString(R.string.btn_ok), MiscUtils.getString(R.string.btn_cancle), "删除通知", true);
    }
    if (position > -1)
    {
      // Adapter positions leave out the list's header views, so a press at position 3 with one
      // header maps to adapter item 2.
      position -= this.listView.getRefreshableView().getHeaderViewsCount();
      final MsgConversationItem item = (MsgConversationItem)this.messageAdapter.getItem(position);
      this.deleteDialog.setPositiveListener(new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          if ((item != null) && (item.mMessage != null))
          {
            List<String> messageIds = new ArrayList<>();
            // The service takes ids as strings, so the numeric message id is converted by
            // concatenation.
            messageIds.add("" + item.mMessage.getMessageid());
            ChatSender.getInstance().getMessageService().removeMessages(new Callback()
            {
              @Override
              public void onException(String error) {}
              
              @Override
              public void onProgress(TransferData data) {}
              
              public void onRemoved(List<MessageProtos.Message> messages)
              {
                MiscUtils.showToast(MiscUtils.getString(R.string.aplacation_alert66));
                // The local row is removed only after the server reports the removal; onException
                // does nothing, so a failed delete leaves the row in place.
                messageItems.remove(item);
                messageAdapter.notifyDataSetChanged();
              }
              
              @Override
              public void onSuccess(Object result)
              {
                // Lets the generic result reach the typed handler through an unchecked cast to a
                // message list.
                onRemoved((List)result);
              }
            }, conversationId, messageIds);
          }
        }
      });
      this.deleteDialog.show();
    }
  }
  
  /**
   * Returns null only for a null message. A parse failure is swallowed, so the item still comes
   * back with its time and createdAt but no notice data.
   */
  private MsgConversationItem buildMessageItem(MessageProtos.Message message, boolean isSender)
  {
    if (message == null) {
      return null;
    }
    MsgConversationItem item = new MsgConversationItem();
    item.viewProvider = ReplyNoticeItem.class;
    item.mMessage = message;
    item.time = message.getCreateAt();
    int tag = message.getTag();
    String messageContent = message.getMessageContent();
    // Tag 2 messages get a fixed image placeholder and skip JSON parsing entirely.
    if (tag == 2) {
      item.content = "[图片]";
    } else if (StringUtils.isNotEmpty2(messageContent)) {
      try
      {
        JSONObject contentJson = new JSONObject(messageContent);
        String extension = message.getExtension();
        // Parsing the extension aborts the item on malformed JSON
        if ((TextUtils.isEmpty(extension)) || (!new JSONObject(extension).has("isRead"))) {}
        // The notice is built from the content JSON's content and type fields, with the creation
        // time in seconds; a missing field throws and leaves mNoticeData unset.
        NoticeItem noticeItem = NoticeItemBuilder.getInstance().buildNoticeItem(contentJson.getString("content"), contentJson.getString("type"), item.time / 1000L, 1, "0");
        if (noticeItem != null)
        {
          // With an avatar thumbnail the row keeps the notice for display and item.content stays
          // unset; otherwise the notice text becomes the row content.
          if (contentJson.has("avatar_thumb")) {
            noticeItem.userHeadIcon = contentJson.getString("avatar_thumb");
          } else {
            item.content = noticeItem.getContent();
          }
          // dateline is divided by 1000, so the notice time is in seconds, the same unit the time
          // passed above uses.
          noticeItem.setDatetime(contentJson.getLong("dateline") / 1000L);
          item.mNoticeData = noticeItem;
        }
      }
      catch (Exception e) {}
    }
    // item.time is in milliseconds, since it is divided by 1000 and passed alongside
    // System.currentTimeMillis.
    item.createdAt = TimeUtils.formatRelativeTime(item.time / 1000L, System.currentTimeMillis());
    return item;
  }
  
  /**
   * Only SingleChat conversations page; for other types nothing is fetched and isLoadingMore stays
   * false.
   */
  private void loadMoreMessages()
  {
    if (!StringUtils.isNotEmpty2(this.conversationId)) {
      return;
    }
    if ((this.isLoadingMore) || (!this.hasMore))
    {
      // Ending the pull here keeps the refresh indicator from spinning when no request will be
      // made.
      this.listView.onRefreshComplete();
      return;
    }
    try
    {
      if (this.chatType == EMMessageModel.ChatType.SingleChat)
      {
        this.isLoadingMore = true;
        MessageProtos.Message lastMessage = null;
        int size = this.messageItems.size();
        if (size > 0) {
          // The oldest row shown becomes the anchor, so the next page continues from it; with an
          // empty list the anchor is null.
          lastMessage = this.messageItems.get(size - 1).mMessage;
        }
        ChatSender.getInstance().getMessageService().listMessages(new Callback()
        {
          @Override
          public void onException(String error)
          {
            isLoadingMore = false;
            listView.onRefreshComplete();
          }
          
          @Override
          public void onProgress(TransferData data) {}
          
          @Override
          public void onSuccess(Object result)
          {
            onMessagesLoaded((List)result);
          }
          
          public void onMessagesLoaded(List<MessageProtos.Message> messages)
          {
            if (messages != null)
            {
              // historyItems is shared state, reused and cleared for each page.
              if (historyItems == null) {
                historyItems = new ArrayList<>();
              } else {
                historyItems.clear();
              }
              int count = messages.size();
              for (int i = 0; i < count; i++)
              {
                MessageProtos.Message message = messages.get(i);
                if (message != null)
                {
                  MsgConversationItem item = buildMessageItem(message, false);
                  if (item != null)
                  {
                    // Every item in one page gets the same id, the list size before the page is
                    // appended; for example 40 rows held gives all new items id 40.
                    item.id = messageItems.size();
                    // Inserting at index 0 reverses the order the service returned, so the page
                    // ends up in the list's newest-first order.
                    historyItems.add(0, item);
                  }
                }
              }
            }
            if ((historyItems == null) || (historyItems.size() == 0))
            {
              hasMore = false;
            }
            else
            {
              messageItems.addAll(historyItems);
              messageAdapter.notifyDataSetChanged();
              // A full page means there may be more to load
              if (historyItems.size() != 20) {
                hasMore = false;
              } else {
                hasMore = true;
              }
            }
            isLoadingMore = false;
            listView.onRefreshComplete();
          }
        }, this.conversationId, 20, lastMessage, true);
      }
    }
    catch (Exception e)
    {
      this.isLoadingMore = false;
      this.listView.onRefreshComplete();
    }
  }
  
  private void showNewMessages(boolean atTop)
  {
    // With nothing staged the conversation service is asked to sync, and the list is left
    // unchanged.
    if ((this.newMessageItems == null) || (this.newMessageItems.size() == 0))
    {
      ChatSender.getInstance().getConversationService().syncData();
    }
    else
    {
      if (atTop) {
        // atTop puts the staged batch above existing rows, in the order it was staged.
        this.messageItems.addAll(0, this.newMessageItems);
      } else {
        this.messageItems.addAll(this.newMessageItems);
      }
      this.listView.notifyAllOk();
      this.messageAdapter.notifyDataSetChanged();
    }
  }
  
  private void refreshMessages() {}
  
  @Override
  protected void initData()
  {
    this.conversationId = getIntent().getStringExtra("chat_conversationid");
    this.userId = PrefsHelper.getString("user_id");
    int chatTypeId = getIntent().getIntExtra("chat_typeid", 21);
    // Type 21 is also the default when the intent has no extra; an id that is neither 21 nor 20
    // leaves chatType as it was.
    if (chatTypeId == 21) {
      this.chatType = EMMessageModel.ChatType.SingleChat;
    } else if (chatTypeId == 20) {
      this.chatType = EMMessageModel.ChatType.Chat;
    }
    this.viewProviders.add(ReplyNoticeItem.class);
    this.messageAdapter = new TopicListAdapter(getContext(), this.messageItems, this.viewProviders);
  }
  
  @Override
  protected void initListeners()
  {
    this.refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
    {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
      {
        ForumMessageAct.this.refreshMessages();
        ForumMessageAct.this.listView.onRefreshComplete();
      }
      
      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
    };
    this.listView.setOnRefreshListener(this.refreshListener);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Subtracts the header views the same way the long-press handler does before reading the
        // adapter.
        MsgConversationItem item = (MsgConversationItem)messageAdapter.getItem(position - listView.getRefreshableView().getHeaderViewsCount());
        // Only notices of message type 1 respond to a tap; other rows do nothing.
        if ((item.mNoticeData != null) && (item.mNoticeData.getMessageType() == 1))
        {
          String itemConversationId = item.mMessage.getConversationId();
          ArrayList<String> conversationIds = new ArrayList<>();
          conversationIds.add(itemConversationId);
          // Unread state is reset both for the conversation and for this single message, with no
          // callback for either, and the unread icon is hidden locally at once.
          ChatSender.getInstance().getConversationService().resetConversationUnread(null, conversationIds);
          ArrayList<MessageProtos.Message> readMessages = new ArrayList<>();
          readMessages.add(item.mMessage);
          ChatSender.getInstance().getMessageService().resetMessageUnReadCount(null, itemConversationId, readMessages);
          item.mNoticeData.setShowIcon(false);
          // A live URL opens in the in-app web page as a new task; otherwise the notice's topic
          // and reply ids open the topic detail.
          if (StringUtils.isNotEmpty2(item.mNoticeData.liveurl))
          {
            Intent intent = new Intent(getContext(), PubWebActivity.class);
            intent.putExtra("tag_url", item.mNoticeData.liveurl);
            MiscUtils.startNewTask(intent);
          }
          else
          {
            TopicOpener.openTopicDetail(ForumMessageAct.this, "" + item.mNoticeData.getTopicId(), "" + item.mNoticeData.getReplyId());
          }
        }
      }
    });
    this.listView.getRefreshableView().setOnItemLongClickListener(this.itemLongClickListener);
    this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
    {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}
      
      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
      {
        ForumMessageAct.this.loadMoreMessages();
      }
    });
  }
  
  @Override
  protected void initViews()
  {
    this.listView = ((PullToRefreshListView)findViewById(R.id.sysMessageView));
    // Relies on messageAdapter already existing, so initData has to run before this method.
    this.listView.setAdapter(this.messageAdapter);
    this.listView.setIsDark(false);
    this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
    // The intent's user id is used only when no peer user id has been set.
    if (StringUtils.isEmpty(this.peerUserId)) {
      this.peerUserId = getIntent().getStringExtra("chat_userid");
    }
  }
  
  @Override
  protected void loadInitialMessages()
  {
    if (StringUtils.isNotEmpty2(this.conversationId))
    {
      this.newMessageItems.clear();
      // The newest row shown, or null when the list is empty, anchors the fetch, and the last
      // argument is false, the opposite of the paging call.
      MessageProtos.Message firstMessage = this.messageItems.size() > 0 ? this.messageItems.get(0).mMessage : null;
      ChatSender.getInstance().getMessageService().listMessages(new Callback()
      {
        @Override
        public void onException(String error) {}
        
        @Override
        public void onProgress(TransferData data) {}
        
        @Override
        public void onSuccess(Object result)
        {
          onMessagesLoaded((List)result);
        }
        
        public void onMessagesLoaded(List<MessageProtos.Message> messages)
        {
          if (messages != null)
          {
            int count = messages.size();
            for (int i = 0; i < count; i++)
            {
              MessageProtos.Message message = messages.get(i);
              if (message != null)
              {
                MsgConversationItem item = buildMessageItem(message, false);
                if (item != null)
                {
                  // As in paging, every item in the batch gets the same id, the list size before
                  // the merge.
                  item.id = messageItems.size();
                  newMessageItems.add(0, item);
                }
              }
            }
          }
          // Called even when messages is null; an empty batch then falls through to a conversation
          // sync instead of a list update.
          showNewMessages(true);
        }
      }, this.conversationId, 500, firstMessage, false);
    }
  }
  
  @Override
  protected void onMessagesAdded(List<MessageProtos.Message> messages) {}
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Redrawing on return lets rows reflect changes made while away, such as a hidden unread icon
    // after opening a notice.
    if ((this.messageAdapter != null) && (this.messageItems.size() > 0)) {
      this.messageAdapter.notifyDataSetChanged();
    }
  }
  
  @Override
  protected View wrapContentView(View view)
  {
    // The view passed in is ignored; the system message layout is always inflated and wrapped
    // instead.
    return super.wrapContentView(MiscUtils.inflateView(R.layout.systemmessageact));
  }
  
  @Override
  public void onClick(View view) {}
  
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // The title bar is set after super.onCreate.
    setTitleBar(true, "新回帖");
  }
}
