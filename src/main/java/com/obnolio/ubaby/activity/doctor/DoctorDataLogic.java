/*
 * Turns a doctor message JSON object into a BroadcastRoomModel holding a LiveMessageInfo, through
 * one shared instance that keeps no state. The incoming messageType chooses which fields are
 * filled and is mapped to a different type number on the output; the raw message text always goes
 * into content, or null when absent.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.LiveMessageInfo;
import com.obnolio.libcore.util.Misc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDataLogic {

    
    private static final DoctorDataLogic INSTANCE = new DoctorDataLogic();
    
    private DoctorDataLogic(){
        
    }
    
    public static final DoctorDataLogic getInstance(){
        return INSTANCE;
    }
    
     /**
     * 解析医生消息model
     * @param o
     * @return
     */
    public BroadcastRoomModel parseDoctorMessage(JSONObject o) {
        BroadcastRoomModel model = new BroadcastRoomModel();
        LiveMessageInfo postMessage = new LiveMessageInfo();
        try {
            // A missing messageType key throws before any field is set, leaving an empty message;
            // 0 is given as the fallback, which reaches the default branch and leaves messageType
            // unset.
            int typeInt = Misc.parseInt(o.getString("messageType"), 0);// 消息类型
            String textContent = null;// 消息内容
            if (o.has("message")) {
                textContent = o.getString("message");
            }
            postMessage.content = textContent;
            switch (typeInt) {
            case 1:
            case 5:
                postMessage.messageType = 1;
                postMessage.messageContent = textContent;
                break;
            case 2:
                postMessage.messageType = 2;
                Piclist pic = new Piclist();
                JSONArray picArray = o.getJSONArray("pic");
                int picArrayLength = picArray.length();
                if (picArrayLength > 0) {
                    // Every entry writes into the same Piclist, so only the last entry's path,
                    // height and width remain; an empty array leaves it unfilled.
                    for (int j = 0; j < picArrayLength; j++) {
                        JSONObject innerPic = picArray.getJSONObject(j);
                        pic.oriPic = innerPic.getString("path");
                        pic.height = innerPic.getInt("height");
                        pic.width = innerPic.getInt("width");
                    }
                }
                postMessage.picInfo = pic;
                break;
            case 3:
                postMessage.messageType = 4;
                postMessage.messageContent = textContent;
                break;
            // For example, messageType "4" with duration 12 gives type 5, voiceUrl taken from
            // message and mVoiceDuration 12; without duration that field is left untouched.
            case 4:
                postMessage.messageType = 5;
                postMessage.audioIsMp3 = true;
                if (o.has("duration")) {
                    postMessage.mVoiceDuration = o.getInt("duration");
                }
                postMessage.voiceUrl = textContent;
                break;
            default:
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.postMessageInfo = postMessage;
        return model;
    }
}
