/*
 * Turns one group JSON object into a TopicDetailGroupBean, putting the descriptive fields in a
 * nested GroupInfoBean and the user status and topic count on the outer bean. The bean also
 * receives the ItemProvider class given at construction. Every key is required, and deserialize
 * only delegates to parse.
 */
package com.obnolio.controller.apinew.httpresult.deserializer.forum.group;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.forum.group.GroupInfoBean;
import com.obnolio.controller.apinew.httpresult.forum.group.TopicDetailGroupBean;

import java.lang.reflect.Type;

public class TopicDetailGroupDeserializer implements JsonDeserializer {
    /**
     * Stays null when the no-argument constructor is used; parse copies it unchanged onto every
     * bean it builds.
     */
    private Class<? extends ItemProvider> viewProviderClass;

    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return parse(element, type, context);
    }

    public TopicDetailGroupDeserializer() {
    }

    public TopicDetailGroupDeserializer(Class<? extends ItemProvider> viewProviderClass) {
        this.viewProviderClass = viewProviderClass;
    }

    public TopicDetailGroupBean parse(JsonElement src, Type type, JsonDeserializationContext context) throws JsonParseException {
        TopicDetailGroupBean aResult = new TopicDetailGroupBean();
        GroupInfoBean groupInfo = new GroupInfoBean();
        JsonObject object = src.getAsJsonObject();
        // Server keys differ from the bean fields: group_name goes to title, desc to descs,
        // group_type_id to cat_id, and memberNumStr to membernum.
        groupInfo.id = object.get("id").getAsString();
        groupInfo.title = object.get("group_name").getAsString();
        groupInfo.descs = object.get("desc").getAsString();
        groupInfo.pic = object.get("pic").getAsString();
        groupInfo.cat_id = object.get("group_type_id").getAsString();
        groupInfo.membernum = object.get("memberNumStr").getAsString();
        // current_user_status is the only value read as an int, so a non-numeric value throws; the
        // counts stay as strings.
        aResult.currentUserIdentify = object.get("current_user_status").getAsInt();
        aResult.topicNum = object.get("topicNumStr").getAsString();
        aResult.groupInfo = groupInfo;
        aResult.viewProvider = this.viewProviderClass;
        return aResult;
    }
}
