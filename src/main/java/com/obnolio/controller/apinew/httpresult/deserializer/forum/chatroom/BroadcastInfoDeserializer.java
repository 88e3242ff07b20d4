/*
 * Builds a BroadcastInfo from a status-wrapped JSON object, filling the broadcast details from the
 * nested data object only on success. Required keys are read without checks, so a missing one
 * makes get return null and the chained call throw a NullPointerException; the last four keys are
 * checked with has first. deserialize only delegates to parse.
 */
package com.obnolio.controller.apinew.httpresult.deserializer.forum.chatroom;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;

import java.lang.reflect.Type;

public class BroadcastInfoDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return parse(element, type, context);
    }

    public BroadcastInfo parse(JsonElement src, Type type, JsonDeserializationContext context) throws JsonParseException {
        BroadcastInfo aResult = new BroadcastInfo();
        JsonObject object = src.getAsJsonObject();
        // errno is kept both as the int errcode and as its string form, so either can be compared
        // later.
        int errcode = object.get("errno").getAsInt();
        aResult.timestamp = object.get("timestamp").getAsString();
        aResult.errno = errcode + "";
        aResult.errdesc = object.get("errdesc").getAsString();
        aResult.errcode = errcode;
        // On any non-zero errno the data object is never touched, and the result carries only the
        // status fields.
        if (errcode == 0) {
            JsonObject data = object.getAsJsonObject("data");
            aResult.id = data.get("id").getAsString();
            aResult.broadcastName = data.get("broadcastName").getAsString();
            aResult.sign = data.get("sign").getAsString();
            aResult.shareUrl = data.get("shareUrl").getAsString();
            aResult.pic = data.get("pic").getAsString();
            aResult.sharePic = data.get("sharePic").getAsString();
            aResult.beginTime = data.get("beginTime").getAsString();
            aResult.stage = data.get("stage").getAsInt();
            aResult.endTime = data.get("endTime").getAsString();
            aResult.clickUrl = data.get("clickUrl").getAsString();
            aResult.onlineUserCount = data.get("onlineUserCount").getAsString();
            // beginTime and endTime are each read twice, as the original string and as a long, so
            // both must be numeric for getAsLong to succeed.
            aResult.beginTimeMills = data.get("beginTime").getAsLong();
            aResult.endTimeMills = data.get("endTime").getAsLong();
            // These four keys are optional; when absent, the matching fields keep their Java
            // defaults instead of throwing.
            if (data.has("videoUrl")) {
                aResult.mVideoUrl = data.get("videoUrl").getAsString();
            }
            if (data.has("videoPic")) {
                aResult.mVideoPic = data.get("videoPic").getAsString();
            }
            if (data.has("broadcastType")) {
                aResult.mBroadcastType = data.get("broadcastType").getAsInt();
            }
            if (data.has("backUrl")) {
                aResult.mBackUrl = data.get("backUrl").getAsString();
            }
        }
        return aResult;
    }
}
