/*
 * Turns chat room message JSON into display models for a list. getLiveMsgDataList walks the array
 * and has parseMessageToModel build each model from its message part and its sender part. It then
 * flags which messages show a time marker and picks a view provider class from the view type the
 * parser set. The parser maps the server's message type codes to local ones and formats each
 * timestamp against a given start-of-today value. The class is a stateless singleton reached
 * through getInstance.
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
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.views.live.ReceiveAloneViewProvider;
import com.obnolio.ubaby.views.live.ReceiveReplyViewProvider;
import com.obnolio.ubaby.views.live.SendAloneViewProvider;
import com.obnolio.ubaby.views.live.SendReplyViewProvider;

import java.util.ArrayList;
import java.util.List;

public class LiveDataLogic {
    private LiveDataLogic() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes sure it is built only once.
     */
    private static class SingletonHolder {
        private static final LiveDataLogic INSTANCE = new LiveDataLogic();
    }

    public static final LiveDataLogic getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 拿到消息数据
     */
    public List<BroadcastRoomModel> getLiveMsgDataList(JsonArray jsonArr, String id, String userUid, long startTime, long todayDateline, boolean isDesc) {
        List<BroadcastRoomModel> list = null;
        // A null or empty array gives null rather than an empty list.
        if (jsonArr == null || jsonArr.isJsonNull() || jsonArr.size() == 0) {
            return null;
        }
        list = new ArrayList<>();
        JsonObject json = null;
        BroadcastRoomModel msg = null;
        int size = jsonArr.size();
        // lasttime is the timestamp, in seconds, of the last message that showed a time marker. A
        // startTime of 0 means the first message only sets this baseline and gets no marker.
        long lasttime = startTime;
        long curtime;
        if (!isDesc) {
            // Walking from the end and appending leaves the result in the reverse of the array's
            // order.
            for (int i = size - 1; i > -1; i--) {
                try {
                    json = jsonArr.get(i).getAsJsonObject();
                    msg = parseMessageToModel(json, userUid,todayDateline);
                    curtime = msg.dateline;
                    msg.broadcastId = id;
                    msg.isShowTime = false;
                    if (lasttime == 0) {
                        lasttime = curtime;
                    } else {
                        // The gap is measured from the last marker, not from the previous message.
                        // With lasttime 1200, messages at 1280 and 1340 give 80 (no marker), then
                        // 140 (marker, and lasttime becomes 1340).
                        if (Math.abs(lasttime - curtime) > 2 * 60) {
                            //间隔大于两分钟显示时间
                            msg.isShowTime = true;
                            lasttime = curtime;
                        }
                    }

                    // Only the four view types that parseMessageToModel produces are mapped; any
                    // other value would leave viewProvider unset.
                    final int viewType = msg.viewType;
                    if (1 == viewType) {
                        msg.viewProvider = ReceiveAloneViewProvider.class;
                    } else if (2 == viewType) {
                        msg.viewProvider = ReceiveReplyViewProvider.class;
                    } else if (6 == viewType) {
                        msg.viewProvider = SendAloneViewProvider.class;
                    } else if (7 == viewType) {
                        msg.viewProvider = SendReplyViewProvider.class;
                    }

                    list.add(msg);
                } catch (Exception e) {
                    // The first message that fails to parse ends the loop, and the messages
                    // already added are still returned.
                    break;
                }
            }
        } else {
            try {
                // The try wraps the whole loop, so here too the first failure stops parsing and
                // keeps what was collected.
                for (int i = 0; i < size; i++) {
                    json = jsonArr.get(i).getAsJsonObject();
                    msg = parseMessageToModel(json, userUid,todayDateline);
                    curtime = msg.dateline;
                    msg.broadcastId = id;
                    msg.isShowTime = false;
                    if (lasttime == 0) {
                        lasttime = curtime;
                    } else {
                        // Same two-minute rule, but comparisons run from the first array element
                        // onward, so markers can fall on different messages than in the other
                        // branch.
                        if (Math.abs(lasttime - curtime) > 2 * 60) {
                            //间隔大于两分钟显示时间
                            msg.isShowTime = true;
                            lasttime = curtime;
                        }
                    }

                    final int viewType = msg.viewType;
                    if (1 == viewType) {
                        msg.viewProvider = ReceiveAloneViewProvider.class;
                    } else if (2 == viewType) {
                        msg.viewProvider = ReceiveReplyViewProvider.class;
                    } else if (6 == viewType) {
                        msg.viewProvider = SendAloneViewProvider.class;
                    } else if (7 == viewType) {
                        msg.viewProvider = SendReplyViewProvider.class;
                    }

                    // Inserting at index 0 while walking forward also gives the array reversed,
                    // the same order as the other branch.
                    list.add(0, msg);
                }
            } catch (Exception e) {
                // 解析失败时返回已解析的部分
            }
        }

        return list;
    }

    /**
     * 将消息段数据解析为Model
     */
    public BroadcastRoomModel parseMessageToModel(JsonObject json, String userUid, long todayDateline) throws JsonIOException {
        BroadcastRoomModel bean = new BroadcastRoomModel();
        LiveMessageInfo postMessageInfo = null;
        LiveMessageInfo replyMessageInfo = null;

        postMessageInfo = parseLiveMessageInfo(json,todayDateline);
        bean.postMessageInfo = postMessageInfo;
        bean.postUserInfo = parseChatUserInfo(json);
        // dateline keeps the raw seconds used for gap comparisons, and datelineStr keeps the
        // display text.
        bean.dateline = postMessageInfo.startTime;
        bean.datelineStr = postMessageInfo.dateline;
        bean.lastId = postMessageInfo.messageId;

        // Ownership is a uid string comparison; if the sender JSON has no uid, userUid stays at
        // its default.
        bean.isOwner = StringsUtils.equals(userUid, bean.postUserInfo.userUid);

        JsonElement replyElement = json.get("repliedMessage");
        JsonObject replyJson = (null != replyElement && replyElement.isJsonObject()) ? replyElement.getAsJsonObject() : null;
        // A reply is recognised only when repliedMessage is a JSON object with an id, and the
        // replied message is parsed by the same two helpers.
        if (null != replyJson && !replyJson.isJsonNull() && replyJson.has("id")) {
            //回复消息
            replyMessageInfo = parseLiveMessageInfo(replyJson,todayDateline);
            bean.replyMessageInfo = replyMessageInfo;
            bean.replyUserInfo = parseChatUserInfo(replyJson);


            // View types: 7 own reply, 2 received reply, 6 own plain, 1 received plain.
            // getLiveMsgDataList maps these to view providers.
            if (bean.isOwner) {
                bean.viewType = 7;
            } else {
                bean.viewType = 2;
            }
        } else {
            if (bean.isOwner) {
                bean.viewType = 6;
            } else {
                bean.viewType = 1;
            }
        }

        return bean;
    }

    /**
     * 解析消息数据
     */
    private LiveMessageInfo parseLiveMessageInfo(JsonObject json, long todayDateline) throws JsonIOException {
        // id, dateline and messageType are read without checks. A missing key makes Gson's get
        // return null, the call after it throws, and the list builder treats that as the end of
        // parsing.
        LiveMessageInfo postMessageInfo = new LiveMessageInfo();
        postMessageInfo.id = json.get("id").getAsLong();
        postMessageInfo.messageId = json.get("id").getAsString();
        postMessageInfo.startTime = json.get("dateline").getAsLong();
        // dateline is in seconds, multiplied by 1000 for formatting. Messages after todayDateline
        // show only HH:mm, and older ones also show month and day.
        if(postMessageInfo.startTime > todayDateline) {
            postMessageInfo.dateline = Misc.dateFormat(postMessageInfo.startTime * 1000, "HH:mm");
        } else {
            postMessageInfo.dateline = Misc.dateFormat(postMessageInfo.startTime * 1000, "MM-dd HH:mm");
        }
        postMessageInfo.realDateline =  Misc.dateFormat(postMessageInfo.startTime * 1000, "yyyy-MM-dd HH:mm");
        int messageType = json.get("messageType").getAsInt();
        // Server codes map to local types: 0 text to 1, 1 picture to 2, 2 bbcode to 4, 3 to 3, 4
        // voice to 5, 5 to 6. An unknown code leaves the type and content at their defaults.
        switch (messageType) {
            case 0:
                postMessageInfo.messageType = 1;
                postMessageInfo.messageContent = json.get("message").getAsString();
                break;
            case 1:
                postMessageInfo.messageType = 2;
                Piclist picInfo = new Piclist();
                picInfo.oriPic = json.get("message").getAsString();
                postMessageInfo.picInfo = picInfo;
                break;
            case 2:
                postMessageInfo.messageType = 4;
                postMessageInfo.messageContent = json.get("message").getAsString();
                // messageContent keeps the raw bbcode, and content holds the converted form.
                postMessageInfo.content = BBCodeUtil.unbbcode(postMessageInfo.messageContent);
                break;
            case 3:
                // Types 3 and 5 ignore the payload and store a fixed notice text instead.
                postMessageInfo.messageContent = "表情功能->请及时关注[[url=http://www.sample-app.example]]示例应用[[/url]]";
                postMessageInfo.messageType = 3;
                break;
            case 4:
                postMessageInfo.messageType = 5;
                String voiceUrl = json.get("message").getAsString();
                postMessageInfo.voiceUrl = voiceUrl;
                // duration is read as a double and truncated, so 4.9 becomes 4.
                postMessageInfo.mVoiceDuration = (long) json.get("duration").getAsDouble();
                break;
            case 5:
                postMessageInfo.messageType = 6;
                postMessageInfo.messageContent = "图文功能->请及时关注[[url=http://www.sample-app.example]]示例应用[[/url]]";
                break;
            default:
                break;
        }

        return postMessageInfo;
    }

    /**
     * 解析发送者数据
     */
    private ChatUserInfo parseChatUserInfo(JsonObject json) throws JsonIOException {
        // uid and nick are optional; title, userIcon, userLevel and userRole are required and
        // throw when absent.
        ChatUserInfo postUserInfo = new ChatUserInfo();
        if (json.has("uid")) {
            postUserInfo.userUid = json.get("uid").getAsString();
        }

        postUserInfo.userLabelTitle = json.get("title").getAsString();

        if (json.has("nick")) {
            postUserInfo.userNick = json.get("nick").getAsString();
        }
        postUserInfo.userAvatar = json.get("userIcon").getAsString();
        postUserInfo.userLevel = json.get("userLevel").getAsString();

        postUserInfo.userRole = json.get("userRole").getAsInt();

        return postUserInfo;
    }

}
