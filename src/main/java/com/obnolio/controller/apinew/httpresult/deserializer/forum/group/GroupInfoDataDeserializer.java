/*
 * Gson deserializer that turns a group JSON object into a TopicDetailGroupBean wrapping a
 * GroupInfoBean. Group fields are renamed on the way: group_name becomes title, desc becomes
 * descs, group_type_id becomes cat_id and memberNumStr becomes membernum. The user's status and
 * the topic count go on the outer bean. The view provider class given to the constructor is
 * attached to each bean, and the no-argument constructor leaves it null.
 */
package com.obnolio.controller.apinew.httpresult.deserializer.forum.group;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obnolio.controller.apinew.httpresult.forum.group.GroupInfoBean;
import com.obnolio.controller.apinew.httpresult.forum.group.TopicDetailGroupBean;
import com.obnolio.controller.viewprovider.IViewProvider;

import java.lang.reflect.Type;

public class GroupInfoDataDeserializer implements JsonDeserializer<TopicDetailGroupBean> {
    private Class<? extends IViewProvider> cls;
    public GroupInfoDataDeserializer() {

    }

    public GroupInfoDataDeserializer(Class<? extends IViewProvider> viewProviderClass) {
        cls = viewProviderClass;
    }

    @Override
    public TopicDetailGroupBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        TopicDetailGroupBean bean = new TopicDetailGroupBean();
        GroupInfoBean item = new GroupInfoBean();

        JsonObject jsonObject = json.getAsJsonObject();
        // Unlike the envelope deserializers, this one reads fields directly from the given object
        // with no errno check, so any absent key throws NullPointerException.
        item.id = jsonObject.get("id").getAsString();
        item.title = jsonObject.get("group_name").getAsString();
        item.descs = jsonObject.get("desc").getAsString();
        item.pic = jsonObject.get("pic").getAsString();
        item.cat_id = jsonObject.get("group_type_id").getAsString();
        item.membernum = jsonObject.get("memberNumStr").getAsString();

        bean.currentUserIdentify = jsonObject.get("current_user_status").getAsInt();
        bean.topicNum = jsonObject.get("topicNumStr").getAsString();

        bean.groupInfo = item;
        bean.viewProvider = cls;

        return bean;
    }
}
