/*
 * Copies the server's conversations, their messages and the other participant's user info into
 * local storage through the EMChatManager services. syncData asks PeriodAPI for the conversation
 * list and turns each row into a Conversation protobuf. For each row it calls syncMessage and then
 * syncUser, so N usable rows lead to 1 + 2N api calls, made one after another. Missing JSON fields
 * take the opt defaults of an empty string or 0.
 */
package com.obnolio.ubaby.activity.message;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.protobuf.im.ConversationProtos;
import com.obnolio.protobuf.im.IMUserProtos;
import com.obnolio.protobuf.im.MessageProtos;
import com.obnolio.ubaby.logic.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 功能说明：
 *          同步服务器会话信息、消息信息、用户信息到本地数据库
 *          聊天界面拿交互ui的显示数据就可以不需要每次请求网络获取历史信息
*/
public class SyncChatHistoryModel {

    /**
     * All parameters are constants, so every run sends the same request and asks for at most 200
     * conversations.
     */
    public void syncData() {
        ArrayList<BasicNameValuePair> conpa = new ArrayList<>();
        conpa.add(new BasicNameValuePair("type", "1"));
        conpa.add(new BasicNameValuePair("size", "200"));
        conpa.add(new BasicNameValuePair("lastupdateTime", "0"));

        JSONObject conJson = null;
        try {
            // A CacheException is only printed; conJson stays null and nothing is stored.
            conJson = PeriodAPI.getInstance().api("dymyim@yim", "conversation/list", conpa);
        } catch (CacheException e) {
            e.printStackTrace();
        }

        if (conJson != null) {
            JSONArray conarr = conJson.optJSONArray("rows");
            // A reply without a "rows" array ends the sync with nothing stored.
            if (conarr == null) {
                return;
            }
            // The current user id is read once and passed to every syncUser call, which uses it to
            // pick the other side of each conversation.
            final String current_user_uid = Settings.get("user_id");
            List<ConversationProtos.Conversation> conversations = new ArrayList<>();
            ConversationProtos.Conversation.Builder conBuilder;
            MessageProtos.Message.Builder msgBuilder;
            for (int i = 0; i < conarr.length(); i++) {
                JSONObject conObj = conarr.optJSONObject(i);
                // A null or non-object entry is skipped, and no messages or users are fetched for
                // it.
                if (conObj == null) {
                    continue;
                }
                conBuilder = ConversationProtos.Conversation.newBuilder();
                conBuilder.setConversaionId(conObj.optString("conversationId"));
                int type = conObj.optInt("conversationType");
                // For example, 1 gives CHAT and 2 gives GROUP; any other value, including a
                // missing field that optInt reads as 0, gives UNKNOWN.
                if (type == 1) {
                    conBuilder.setConversationType(ConversationProtos.Conversation.ConversationType.CHAT);
                } else if (type == 2) {
                    conBuilder.setConversationType(ConversationProtos.Conversation.ConversationType.GROUP);
                } else {
                    conBuilder.setConversationType(ConversationProtos.Conversation.ConversationType.UNKNOWN);
                }
                conBuilder.setCreatedAt(conObj.optLong("dateline"));
                conBuilder.setLastModifyTime(conObj.optLong("lastMsgTime"));
                conBuilder.setUnreadMessageCount(conObj.optInt("unreadMessageCount"));
                conBuilder.setTag(conObj.optInt("conversationTag"));//type->tag
                // A new message builder is made on each pass, so no field from an earlier
                // conversation's last message carries over.
                msgBuilder = MessageProtos.Message.newBuilder();
                final JSONObject lastmsgObj = conObj.optJSONObject("lastMessage");
                // Without a lastMessage object the conversation is stored with no latest message;
                // the message's conversation id always comes from the conversation row.
                if (lastmsgObj != null) {
                    msgBuilder.setConversationId(conObj.optString("conversationId"));
                    msgBuilder.setMessageid(lastmsgObj.optLong("messageId"));
                    msgBuilder.setCreateAt(lastmsgObj.optLong("dateline"));
                    msgBuilder.setTag(lastmsgObj.optInt("tag"));
                    msgBuilder.setSenderId(lastmsgObj.optLong("senderUid"));
                    msgBuilder.setExtension(lastmsgObj.optString("extension"));
                    msgBuilder.setMessageContent(lastmsgObj.optString("content"));
                    conBuilder.setLatestMessage(msgBuilder);
                }
                // Messages and users are stored before the conversations are, and a CacheException
                // in either is handled inside that method, so the conversation is still added.
                syncMessage(conBuilder.getConversaionId());
                syncUser(conBuilder.getConversaionId(), current_user_uid);
                conversations.add(conBuilder.build());
            }
            // All conversations go in as one batch after the loop, and this happens even when
            // every row was skipped and the list is empty.
            EMChatManager.getInstance().provideConversationService().insertConversation(conversations);
        }
    }

    /*同步消息*/
    private void syncMessage(final String cid) {
        ArrayList<BasicNameValuePair> conpa = new ArrayList<>();
        conpa.add(new BasicNameValuePair("size", "200"));
        conpa.add(new BasicNameValuePair("lastId", "0"));
        conpa.add(new BasicNameValuePair("conversationId", cid));
        conpa.add(new BasicNameValuePair("isDesc", "1"));

        try {
            JSONObject msgJson = PeriodAPI.getInstance().api("dymyim@yim", "msg/list", conpa);
            // A null reply or one without "rows" returns before anything is stored.
            JSONArray msgArr = msgJson == null ? null : msgJson.optJSONArray("rows");
            if (msgArr == null) {
                return;
            }

            List<MessageProtos.Message> messages = new ArrayList<>();

            for (int i = 0; i < msgArr.length(); i++) {
                JSONObject msgobj = msgArr.optJSONObject(i);
                if (msgobj == null) {
                    continue;
                }
                MessageProtos.Message.Builder msgBuilder = MessageProtos.Message.newBuilder();
                // Each message keeps the conversation id from its own row, while the batch is
                // stored under the cid argument.
                msgBuilder.setConversationId(msgobj.optString("conversationId"));
                // The list rows use "id" and "uid", unlike the lastMessage object, which uses
                // "messageId" and "senderUid".
                msgBuilder.setMessageid(msgobj.optLong("id"));//id -> mesage id
                msgBuilder.setCreateAt(msgobj.optLong("dateline"));
                msgBuilder.setTag(msgobj.optInt("tag"));//type -> tag
                msgBuilder.setExtension(msgobj.optString("extension"));
                msgBuilder.setMessageContent(msgobj.optString("content"));
                msgBuilder.setSenderId(msgobj.optLong("uid"));
                messages.add(msgBuilder.build());
            }

            EMChatManager.getInstance().provideMessageService().insertMessage(cid, messages);
        } catch (CacheException e) {
            e.printStackTrace();
        }
    }

    //同步用户信息
    private void syncUser(String cid, String userUid) {
        ArrayList<BasicNameValuePair> conpa = new ArrayList<>();
        // Only one uid is sent: the value EMChatManager.getOtherOpenIdL derives from the
        // conversation id and the current user id, turned into a string.
        conpa.add(new BasicNameValuePair("uids", String.valueOf(EMChatManager.getOtherOpenIdL(cid, userUid))));
        try {
            JSONObject userJson = PeriodAPI.getInstance().api("dymyim@yim", "user/list", conpa);
            JSONArray userArr = userJson == null ? null : userJson.optJSONArray("rows");
            if (userArr == null) {
                return;
            }
            IMUserProtos.UserInfo.Builder userBuilder;
            for (int i = 0; i < userArr.length(); i++) {
                JSONObject userobj = userArr.optJSONObject(i);
                if (userobj == null) {
                    continue;
                }
                userBuilder = IMUserProtos.UserInfo.newBuilder();
                userBuilder.setExtension(userobj.optString("extension"));
                userBuilder.setAvatar(userobj.optString("avatar"));
                userBuilder.setLastUpdateTime(userobj.optLong("lastUpdateTime"));
                userBuilder.setNick(userobj.optString("nick"));
                userBuilder.setOpenid(userobj.optLong("uid"));
                // Users are stored one at a time as they are parsed, not in a batch as messages
                // are.
                EMChatManager.getInstance().provideUserService().insertUser(userBuilder.build());
            }

        } catch (CacheException e) {
            e.printStackTrace();
        }
    }
}
