package com.obnolio.ubaby.activity.message;

import android.os.Bundle;

import com.obnolio.im.ctrl.conversation.ConversationListener;
import com.obnolio.im.ctrl.message.MessageListener;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.protobuf.im.ConversationProtos;
import com.obnolio.protobuf.im.IMUserProtos;
import com.obnolio.protobuf.im.MessageProtos;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.activity.chat.EmptyConversationChangeListener;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.model.chat.EMMessageModel;
import com.obnolio.ubaby.model.chat.MsgConversationItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base screen for one IM conversation. It opens the conversation on create, tracks its unread
 * count and keeps message and conversation listeners registered until finish.
 */
public abstract class BaseMessageActivity
  extends Main
{
  private MessageActivityCallback messageActivityCallback = new MessageActivityCallback() {};
  protected EMMessageModel.ChatType chatType;
  protected String conversationId;
  protected List<MsgConversationItem> historyItems = null;
  ConversationListener conversationListener = new ConversationListener()
  {
    @Override
    public void onAdded(List<ConversationProtos.Conversation> conversations)
    {
      if (conversations != null)
      {
        Iterator<ConversationProtos.Conversation> iterator = conversations.iterator();
        while (iterator.hasNext())
        {
          ConversationProtos.Conversation conversation = iterator.next();
          if (conversation.getTag() == 1) {}
        }
      }
    }
    
    @Override
    public void onRemoved(List<ConversationProtos.Conversation> conversations) {}
  };
  EmptyConversationChangeListener conversationChangeCallback = new EmptyConversationChangeListener() {};
  MessageListener messageListener = new MessageListener()
  {
    @Override
    public void onAdded(List<MessageProtos.Message> messages)
    {
      if (messages != null) {
        BaseMessageActivity.this.onMessagesAdded(messages);
      }
    }
    
    @Override
    public void onRemoved(List<MessageProtos.Message> messages)
    {
      if (messages != null) {
        BaseMessageActivity.this.onMessagesRemoved(messages);
      }
    }
  };
  protected String peerUserId;
  protected IMUserProtos.UserInfo peerUserInfo;
  protected IMUserProtos.UserInfo selfUserInfo;
  protected String userId;
  
  /**
   * Fetches peer and self profiles in two separate requests. Failures are ignored, so peerUserInfo
   * and selfUserInfo stay null until each request succeeds. Both ids must be decimal strings,
   * because new Long throws NumberFormatException on null or non-numeric text.
   */
  private void loadUserInfos()
  {
    ChatSender.getInstance().getUserService().getUserInfo(new Callback()
    {
      @Override
      public void onException(String error) {}
      
      @Override
      public void onProgress(TransferData data) {}
      
      @Override
      public void onSuccess(Object result)
      {
        setPeerUserInfo((IMUserProtos.UserInfo)result);
      }
      
      public void setPeerUserInfo(IMUserProtos.UserInfo userInfo)
      {
        peerUserInfo = userInfo;
      }
    }, new Long(this.peerUserId).longValue());
    ChatSender.getInstance().getUserService().getUserInfo(new Callback()
    {
      @Override
      public void onException(String error) {}
      
      @Override
      public void onProgress(TransferData data) {}
      
      @Override
      public void onSuccess(Object result)
      {
        setSelfUserInfo((IMUserProtos.UserInfo)result);
      }
      
      public void setSelfUserInfo(IMUserProtos.UserInfo userInfo)
      {
        selfUserInfo = userInfo;
      }
    }, new Long(this.userId).longValue());
  }
  
  /**
   * Needs conversationId and userId already set. peerUserId is derived by stripping the user's key
   * prefix from the conversation id.
   */
  private void openConversation(boolean loadMessages)
  {
    this.peerUserId = ChatSender.removeKeyPrefix(this.conversationId, this.userId);
    loadUserInfos();
    ArrayList<String> conversationIds = new ArrayList<>();
    conversationIds.add(this.conversationId);
    // Opening the conversation counts as reading it, so its unread count is cleared before any
    // messages load.
    ChatSender.getInstance().getConversationService().resetConversationUnread(null, conversationIds);
    if (loadMessages) {
      loadInitialMessages();
    }
    // These three registrations are undone in finish(). Keep the two lists matched so no listener
    // outlives the activity.
    ChatSender.getInstance().getMessageService().addMessageListener(this.messageListener);
    ChatSender.getInstance().getConversationService().addConversationChangeListener(this.conversationChangeCallback);
    ChatSender.getInstance().getConversationService().addConversationListener(this.conversationListener);
  }
  
  protected abstract void loadInitialMessages();
  
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // initData must run first, because openConversation reads conversationId and userId. Views and
    // listeners are set up only after the conversation is opened.
    initData();
    openConversation(true);
    initViews();
    initListeners();
  }
  
  protected void onMessagesAdded(List<MessageProtos.Message> messages) {}
  
  protected void onMessagesRemoved(List<MessageProtos.Message> messages) {}
  
  @Override
  protected void onStop()
  {
    super.onStop();
    // Clears the unread count again when the screen is hidden without leaving, so messages that
    // arrived while it was visible are not counted as unread.
    if (!isLeaving())
    {
      // Clear the unread count of this conversation
      ArrayList<String> conversationIds = new ArrayList<>();
      conversationIds.add(this.conversationId);
      ChatSender.getInstance().getConversationService().resetConversationUnread(null, conversationIds);
    }
  }
  
  @Override
  public void finish()
  {
    super.finish();
    ChatSender.getInstance().getMessageService().removeMessageListener(this.messageListener);
    ChatSender.getInstance().getConversationService().removeConversationChangeListener(this.conversationChangeCallback);
    ChatSender.getInstance().getConversationService().removeConversationListener(this.conversationListener);
  }
  
  protected void initListeners() {}
  
  protected void initViews() {}
  
  protected void initData() {}
  
  public interface MessageActivityCallback {}
}
