/*
 * Turns a JSON array of chat-room messages into BroadcastRoomModel rows for a list view. Each item
 * is split into message info and sender info. It gets a view type from whether the sender is the
 * given uid and whether it quotes an earlier message, and that type then selects a view-provider
 * class. Messages less than two minutes after the last shown time are grouped so that only larger
 * gaps show a timestamp. The single instance is created lazily by the holder class.
 */
package com.obnolio.ubaby.chatroom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.LiveMessageInfo;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.views.livemessage.LiveMessageViewProvider;
import com.obnolio.ubaby.views.livemessage.LiveReceiveItemProvider;
import com.obnolio.ubaby.views.livemessage.ReceiveMessageProvider;
import com.obnolio.ubaby.views.livemessage.SendAloneViewProvider;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageParser {

    private static class InstanceHolder {
        private static final ChatMessageParser INSTANCE = new ChatMessageParser();
    }

    public static final ChatMessageParser getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ChatMessageParser() {

    }

    /**
     * Returns null for a null, JSON-null or empty array. Both branches return rows in reverse
     * array order: one walks backwards and appends, the other walks forwards and inserts at the
     * front. So isAdd2Tail only chooses the direction in which the time gaps are chained.
     */
    public List<BroadcastRoomModel> parseMessages(JsonArray messagesArray, String broadcastId, String uid, long prevDateline, long startDateline, boolean isAdd2Tail) {
        if (null == messagesArray || messagesArray.isJsonNull() || 0 == messagesArray.size())
            return null;

        List<BroadcastRoomModel> ret = new ArrayList<>();
        int size = messagesArray.size();
        if (!isAdd2Tail) {
            // Any failure while reading an item ends the loop, and the rows parsed so far are
            // still returned.
            try {
                for (int i = size - 1; i > -1; i--) {
                    JsonObject item = messagesArray.get(i).getAsJsonObject();
                    BroadcastRoomModel model = parseMessage(item, uid, startDateline);
                    long dateline = model.dateline;
                    model.broadcastId = broadcastId;
                    model.isShowTime = false;
                    // Datelines are in seconds. The anchor moves only when a time is shown, so it
                    // stays at the last shown time. Example with prevDateline 1000 and items at
                    // 1060, 1110 and 1130: the gaps are 60 and 110, so those two show no time; the
                    // gap for 1130 is 130, so it shows its time and becomes the anchor. With
                    // prevDateline 0 the first item shows no time but becomes the anchor.
                    if (0 != prevDateline) {
                        long diff = Math.abs(prevDateline - dateline);
                        if (diff > 2 * 60)
                            model.isShowTime = true;
                        else
                            dateline = prevDateline;
                    }

                    prevDateline = dateline;
                    int type = model.viewType;
                    // Maps 1 (other sender, no reply) to LiveReceiveItemProvider, 2 (other, with
                    // reply) to ReceiveMessageProvider, 6 (own, no reply) to SendAloneViewProvider
                    // and 7 (own, with reply) to LiveMessageViewProvider.
                    if (1 == type) {
                        model.viewProvider = LiveReceiveItemProvider.class;
                    } else if (2 == type) {
                        model.viewProvider = ReceiveMessageProvider.class;
                    } else if (6 == type) {
                        model.viewProvider = SendAloneViewProvider.class;
                    } else if (7 == type) {
                        model.viewProvider = LiveMessageViewProvider.class;
                    }

                    ret.add(model);
                }
            } catch (Exception e) {
            }
        } else {
            try {
                for (int i = 0; i < size; i++) {
                    JsonObject item = messagesArray.get(i).getAsJsonObject();
                    BroadcastRoomModel model = parseMessage(item, uid, startDateline);
                    long dateline = model.dateline;
                    model.broadcastId = broadcastId;
                    model.isShowTime = false;
                    if (0 != prevDateline) {
                        long diff = Math.abs(prevDateline - dateline);
                        if (diff > 2 * 60)
                            model.isShowTime = true;
                        else
                            dateline = prevDateline;
                    }

                    prevDateline = dateline;
                    int type = model.viewType;
                    if (1 == type) {
                        model.viewProvider = LiveReceiveItemProvider.class;
                    } else if (2 == type) {
                        model.viewProvider = ReceiveMessageProvider.class;
                    } else if (6 == type) {
                        model.viewProvider = SendAloneViewProvider.class;
                    } else if (7 == type) {
                        model.viewProvider = LiveMessageViewProvider.class;
                    }

                    ret.add(0, model);
                }
            } catch (Exception e) {
            }
        }

        return ret;
    }

    public BroadcastRoomModel parseMessage(JsonObject msgObject, String myUid, long currentTime) throws JsonIOException {
        BroadcastRoomModel blogItem = new BroadcastRoomModel();
        LiveMessageInfo info = parseMessageInfo(msgObject, currentTime);
        blogItem.postMessageInfo = info;
        blogItem.postUserInfo = parseUserInfo(msgObject);
        blogItem.dateline = info.startTime;
        blogItem.datelineStr = info.dateline;
        blogItem.lastId = info.messageId;
        // A message without "uid" leaves userUid unset, so ownership then depends on how
        // equalsSafe compares it with myUid.
        blogItem.isOwner = StringUtils.equalsSafe(myUid, blogItem.postUserInfo.userUid);

        JsonElement replyElement = msgObject.get("repliedMessage");
        // A missing, JSON-null or non-object "repliedMessage" is treated as no reply; a reply must
        // also carry "id" to count.
        JsonObject replyObject = null != replyElement && replyElement.isJsonObject() ? replyElement.getAsJsonObject() : null;
        if (null != replyObject && !replyObject.isJsonNull() && replyObject.has("id")) {
            blogItem.replyMessageInfo = parseMessageInfo(replyObject, currentTime);
            blogItem.replyUserInfo = parseUserInfo(replyObject);
            blogItem.viewType = blogItem.isOwner ? 7 : 2;
        } else {
            blogItem.viewType = blogItem.isOwner ? 6 : 1;
        }

        return blogItem;
    }

    private LiveMessageInfo parseMessageInfo(JsonObject msgObject, long currentTime) throws JsonIOException {
        LiveMessageInfo info = new LiveMessageInfo();
        info.id = msgObject.get("id").getAsLong();
        info.messageId = msgObject.get("id").getAsString();
        // dateline is in seconds and is multiplied by 1000 for formatting. Messages later than
        // currentTime show only "HH:mm"; older ones also show month and day.
        info.startTime = msgObject.get("dateline").getAsLong();
        if (info.startTime > currentTime)
            info.dateline = MiscUtils.formatDateWith(info.startTime * 1000, "HH:mm");
        else
            info.dateline = MiscUtils.formatDateWith(info.startTime * 1000, "MM-dd HH:mm");
        info.realDateline = MiscUtils.formatDateWith(info.startTime * 1000, "yyyy-MM-dd HH:mm");

        // server message type -> local message type
        switch (msgObject.get("messageType").getAsInt()) {
            // Server types map to local types as follows: 0 to 1 (text), 1 to 2 (picture), 2 to 4
            // (markup, with stripped plain text in content), 3 to 3, 4 to 5 (voice) and 5 to 6.
            // Any other server type leaves messageType as this method found it.
            case 0: {
                info.messageType = 1;
                info.messageContent = msgObject.get("message").getAsString();
                break;
            }

            case 2: {
                info.messageType = 4;
                info.messageContent = msgObject.get("message").getAsString();
                info.content = MarkupUtils.stripMarkup(info.messageContent);
                break;
            }

            case 1: {
                info.messageType = 2;
                Piclist piclist = new Piclist();
                piclist.oriPic = msgObject.get("message").getAsString();
                info.picInfo = piclist;
                break;
            }

            case 3: {
                info.messageType = 3;
                // The server's "message" field is not read here; a fixed markup text is shown
                // instead.
                String temp = "表情功能->请及时关注[[url=http://www.sample-app.example]]示例应用[[/url]]";
                info.messageContent = temp;
                break;
            }

            case 4: {
                info.messageType = 5;
                info.voiceUrl = msgObject.get("message").getAsString();
                // The duration arrives as a number that may have a fraction and is truncated, so
                // 3.7 becomes 3.
                info.mVoiceDuration = (long) msgObject.get("duration").getAsDouble();
                break;
            }

            case 5: {
                info.messageType = 6;
                String temp = "图文功能->请及时关注[[url=http://www.sample-app.example]]示例应用[[/url]]";
                info.messageContent = temp;
                break;
            }
        }

        return info;
    }

    /**
     * "uid" and "nick" are optional. A missing "title", "userIcon", "userLevel" or "userRole"
     * makes get return null and the call throw, which parseMessages catches.
     */
    private ChatUserInfo parseUserInfo(JsonObject msgObject) throws JsonIOException {
        ChatUserInfo info = new ChatUserInfo();
        if (msgObject.has("uid")) {
            info.userUid = msgObject.get("uid").getAsString();
        }
        info.userLabelTitle = msgObject.get("title").getAsString();
        if (msgObject.has("nick")) {
            info.userNick = msgObject.get("nick").getAsString();
        }
        info.userAvatar = msgObject.get("userIcon").getAsString();
        info.userLevel = msgObject.get("userLevel").getAsString();
        info.userRole = msgObject.get("userRole").getAsInt();
        return info;
    }

}
