/*
 * Reads a follow-relation response into a RelationResult, copying the status strings and, when
 * present, turning the relation code into an integer and a display label. The codes -1 and 0 to 5
 * are mapped, and anything else is flagged as needing an upgrade. deserialize only delegates to
 * parse.
 */
package com.obnolio.controller.apinew.httpresult.deserializer.user;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obnolio.controller.apinew.httpresult.user.RelationResult;

import java.lang.reflect.Type;

public class RelationDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return parse(element, type, context);
    }

    public RelationResult parse(JsonElement src, Type type, JsonDeserializationContext context) throws JsonParseException {
        RelationResult result = new RelationResult();
        JsonObject data = src.getAsJsonObject();
        result.errno = data.get("errno").getAsString();
        result.errdesc = data.get("errdesc").getAsString();
        // Without a relation key, only errno and errdesc are set and the relation fields keep
        // their defaults.
        if (data.has("relation")) {
            String relation = data.get("relation").getAsString();
            // Each string code maps to the same integer plus a label; -1 and 4 share one label but
            // keep distinct integers, so "4" yields relation 4.
            if ("1".equals(relation)) {
                result.relationValue = "已关注";
                result.relation = 1;
            } else if ("2".equals(relation)) {
                result.relationValue = "相互关注";
                result.relation = 2;
            } else if ("-1".equals(relation)) {
                result.relationValue = "加关注";
                result.relation = -1;
            } else if ("3".equals(relation)) {
                result.relationValue = "黑名单";
                result.relation = 3;
            } else if ("0".equals(relation)) {
                result.relationValue = "本尊";
                result.relation = 0;
            } else if ("4".equals(relation)) {
                result.relationValue = "加关注";
                result.relation = 4;
            } else if ("5".equals(relation)) {
                result.relationValue = "逆向黑名单";
                result.relation = 5;
            } else {
                // Unknown relation values ask the user to upgrade
                result.relationValue = "升级";
                // -100 lies outside every mapped code, so it and needUpgrade both mark an
                // unrecognised relation.
                result.relation = -100;
                result.needUpgrade = true;
            }
        }
        return result;
    }
}
