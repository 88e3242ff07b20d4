/*
 * Builds a GroupListResultBean from a JSON object that holds a list of groups, a refresh time and
 * status strings. The list goes through the Gson context, while the other fields are copied
 * directly; deserialize only delegates to parse.
 */
package com.obnolio.controller.apinew.httpresult.deserializer.forum.group;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obnolio.controller.apinew.httpresult.forum.group.GroupListResultBean;
import com.obnolio.controller.apinew.httpresult.forum.group.TopicDetailGroupBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupListDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return parse(element, type, context);
    }

    public GroupListResultBean parse(JsonElement src, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject dataObject = src.getAsJsonObject();
        GroupListResultBean listResultBean = new GroupListResultBean();
        // Passing a List<TopicDetailGroupBean> type token makes each item go through whatever
        // adapter this Gson instance has for that bean; Gson builds an ArrayList for a List type,
        // which the cast relies on.
        listResultBean.grouplist = (ArrayList) context.deserialize(dataObject.get("list"), new TypeToken<List<TopicDetailGroupBean>>() {
        }.getType());
        listResultBean.refreshtime = dataObject.get("refreshtime").getAsString();
        listResultBean.timestamp = dataObject.get("timestamp").getAsString();
        // errno is kept only as a string here and no numeric errcode is set; no field depends on
        // success.
        listResultBean.errno = dataObject.get("errno").getAsString();
        listResultBean.errdesc = dataObject.get("errdesc").getAsString();
        return listResultBean;
    }
}
