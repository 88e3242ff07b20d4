/*
 * Gson deserializer that builds a RelationResult from a JSON object. It copies errno and errdesc
 * as strings, and turns the optional relation field into a numeric code and a display label. It
 * sets needUpgrade for relation values it does not recognise.
 */
package com.obnolio.controller.apinew.httpresult.deserializer.user;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obnolio.controller.apinew.httpresult.user.RelationResult;

import java.lang.reflect.Type;

public class RelationDataDeserializer implements JsonDeserializer<RelationResult> {
    public RelationDataDeserializer() {
    }

    @Override
    public RelationResult deserialize(JsonElement json, Type t, JsonDeserializationContext conext) throws JsonParseException {
        RelationResult result = new RelationResult();
        // getAsJsonObject throws if the payload is not a JSON object.
        JsonObject resultObject = json.getAsJsonObject();
        // JsonObject.get returns null for a missing member, so errno and errdesc must both be
        // present or this throws.
        result.errno = resultObject.get("errno").getAsString();
        result.errdesc = resultObject.get("errdesc").getAsString();
        // Without a relation member, the relation fields keep RelationResult's defaults.
        if (resultObject.has("relation")) {
            // Matching is on the string form, so a JSON number 1 reads as "1" and matches, but 1.0
            // reads as "1.0" and falls to the upgrade branch.
            String relationStr = resultObject.get("relation").getAsString();
            if ("1".equals(relationStr)) {
                result.relationValue = "已关注";
                result.relation = 1;
            } else if ("2".equals(relationStr)) {
                result.relationValue = "相互关注";
                result.relation = 2;
            } else if ("-1".equals(relationStr)) {
                result.relationValue = "加关注";
                result.relation = -1;
            } else if ("3".equals(relationStr)) {
                result.relationValue = "黑名单";
                result.relation = 3;
            } else if ("0".equals(relationStr)) {
                result.relationValue = "本尊";
                result.relation = 0;
            } else if ("4".equals(relationStr)) {
                result.relationValue = "加关注";
                // Codes 4 and -1 share the same label, but the code keeps them distinct for
                // callers.
                result.relation = 4;
            } else if ("5".equals(relationStr)) {
                result.relationValue = "逆向黑名单";
                result.relation = 5;
            } else {
                // unknown relation: client needs an upgrade
                result.relationValue = "升级";
                // Any other value, such as "6", maps to -100 with needUpgrade set.
                result.relation = -100;
                result.needUpgrade = true;
            }
        }

        return result;
    }
}
