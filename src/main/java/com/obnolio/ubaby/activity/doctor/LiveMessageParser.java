/*
 * Turns one socket message JSON into a BroadcastRoomModel whose postMessageInfo is a
 * LiveMessageInfo, translating the server's messageType codes into local display types. A single
 * shared instance is exposed through getInstance, and it keeps no state between calls.
 */
package com.obnolio.ubaby.activity.doctor;

import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastRoomModel;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.LiveMessageInfo;
import com.obnolio.libcore.util.MiscUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMessageParser {
    
    private static final LiveMessageParser INSTANCE = new LiveMessageParser();

    private LiveMessageParser() {
    }
    
    public static final LiveMessageParser getInstance() {
        return INSTANCE;
    }
    
    /**
     * Always returns a model, even for malformed input: a JSONException stops filling fields at
     * the failing key, and the partly filled message is still attached.
     */
    public BroadcastRoomModel parseMessage(JSONObject socketMessage) {
        
        BroadcastRoomModel temp = new BroadcastRoomModel();
        LiveMessageInfo liveMessage = new LiveMessageInfo();
        
        try {
            
            // A missing "messageType" key throws and ends parsing. The value is parsed with 0 as
            // the fallback, and 0 reaches the default branch, which leaves the local type unset.
            int message = MiscUtils.parseIntOr(socketMessage.getString("messageType"), 0);
            
            String messageBody = null;
            
            if (socketMessage.has("message")) {
                messageBody = socketMessage.getString("message");
            }
            
            liveMessage.content = messageBody;
            
            // map the server's message type to the local display type
            switch (message) {
            // Server types 1 and 5 both become text type 1, 3 becomes 4, and 4 becomes 5. For
            // example, a server type 4 message turns into a local type 5 MP3 voice message whose
            // URL is the message body.
            case 1:
            case 5:
                liveMessage.messageType = 1;
                liveMessage.messageContent = messageBody;
                break;
            case 2:
                liveMessage.messageType = 2;
                
                Piclist picInfo = new Piclist();
                
                JSONArray piclist = socketMessage.getJSONArray("pic");
                
                int picCount = piclist.length();
                
                if (picCount > 0) {
                    // Every entry writes into the same Piclist, so after the loop it holds the
                    // path, height and width of the last entry only; an empty array leaves its
                    // fields at their defaults.
                    for (int i = 0; i < picCount; i++) {
                        JSONObject picDic = piclist.getJSONObject(i);
                        picInfo.oriPic = picDic.getString("path");
                        picInfo.height = picDic.getInt("height");
                        picInfo.width = picDic.getInt("width");
                    }
                }
                liveMessage.picInfo = picInfo;
                
                break;
            case 3:
                liveMessage.messageType = 4;
                liveMessage.messageContent = messageBody;
                break;
            case 4:
                liveMessage.messageType = 5;
                liveMessage.audioIsMp3 = true;
                // Duration is optional and keeps its default when the key is absent.
                if (socketMessage.has("duration")) {
                    liveMessage.mVoiceDuration = socketMessage.getInt("duration");
                }
                liveMessage.voiceUrl = messageBody;
                break;
            default:
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        temp.postMessageInfo = liveMessage;
        
        return temp;
    }
}
