/*
 * Gson deserializer that builds a BroadcastInfo from a response object. It copies the envelope
 * fields, storing errno both as text and as a number. Only when errno is zero does it copy the
 * broadcast fields from the nested data object. beginTime and endTime are each read twice, as
 * strings and as longs. Four further fields are copied only when their keys are present; otherwise
 * they keep the bean's defaults.
 */
package com.obnolio.controller.apinew.httpresult.deserializer.forum.chatroom;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;

import java.lang.reflect.Type;

public class BroadcastInfoDataDeserializer implements JsonDeserializer<BroadcastInfo> {
    @Override
    public BroadcastInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        BroadcastInfo bean = new BroadcastInfo();

        JsonObject jsonObject = json.getAsJsonObject();
        final int errcode = jsonObject.get("errno").getAsInt();
        bean.timestamp = jsonObject.get("timestamp").getAsString();
        bean.errno = errcode + "";
        bean.errdesc = jsonObject.get("errdesc").getAsString();
        bean.errcode = errcode;

        if (errcode == 0) {
            // A zero errno with no data object leaves jsonObjectData null, and the next line then
            // throws NullPointerException.
            JsonObject jsonObjectData = jsonObject.getAsJsonObject("data");
            // Each field from here to onlineUserCount is required: an absent key throws
            // NullPointerException, and a JSON null makes the accessor throw.
            bean.id = jsonObjectData.get("id").getAsString();
            bean.broadcastName = jsonObjectData.get("broadcastName").getAsString();
            bean.sign = jsonObjectData.get("sign").getAsString();
            bean.shareUrl = jsonObjectData.get("shareUrl").getAsString();
            bean.pic = jsonObjectData.get("pic").getAsString();
            bean.sharePic = jsonObjectData.get("sharePic").getAsString();
            bean.beginTime = jsonObjectData.get("beginTime").getAsString();
            bean.stage = jsonObjectData.get("stage").getAsInt();
            bean.endTime = jsonObjectData.get("endTime").getAsString();
            bean.clickUrl = jsonObjectData.get("clickUrl").getAsString();
            bean.onlineUserCount = jsonObjectData.get("onlineUserCount").getAsString();

            // getAsLong parses the same values as numbers, so a non-numeric beginTime or endTime
            // throws NumberFormatException.
            bean.beginTimeMills = jsonObjectData.get("beginTime").getAsLong();
            bean.endTimeMills = jsonObjectData.get("endTime").getAsLong();

            if (jsonObjectData.has("videoUrl")) {
                bean.mVideoUrl = jsonObjectData.get("videoUrl").getAsString();
            }
            if (jsonObjectData.has("videoPic")) {
                bean.mVideoPic = jsonObjectData.get("videoPic").getAsString();
            }
            if (jsonObjectData.has("broadcastType")) {
                bean.mBroadcastType = jsonObjectData.get("broadcastType").getAsInt();
            }
            if (jsonObjectData.has("backUrl")) {
                bean.mBackUrl = jsonObjectData.get("backUrl").getAsString();
            }
        }

        return bean;
    }
}
