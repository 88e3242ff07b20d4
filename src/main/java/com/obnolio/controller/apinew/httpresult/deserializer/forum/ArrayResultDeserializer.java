/*
 * Turns a status-wrapped JSON object into an ArrayResult, with the array key and the optional
 * extra-field keys fixed at construction. deserialize only delegates to parse. Keys are read
 * without checks, so a missing one makes get return null and the chained call throw a
 * NullPointerException.
 */
package com.obnolio.controller.apinew.httpresult.deserializer.forum;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obnolio.controller.apinew.httpresult.ArrayResult;

import java.lang.reflect.Type;

public class ArrayResultDeserializer implements JsonDeserializer {
    private String dataKey;
    private String extraLongKey;
    private String extraTextKey;

    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return parse(element, type, context);
    }

    /**
     * Either extra key may be null or empty to skip that field; dataKey names the array, which is
     * read only on success.
     */
    public ArrayResultDeserializer(String dataKey, String extraTextKey, String extraLongKey) {
        this.dataKey = dataKey;
        this.extraTextKey = extraTextKey;
        this.extraLongKey = extraLongKey;
    }

    public ArrayResult parse(JsonElement src, Type type, JsonDeserializationContext context) throws JsonParseException {
        ArrayResult aResult = new ArrayResult();
        JsonObject object = src.getAsJsonObject();
        // The same errno is stored twice, as the int errcode and as its decimal string; for
        // example, 0 becomes "0".
        int errcode = object.get("errno").getAsInt();
        aResult.timestamp = object.get("timestamp").getAsString();
        aResult.errno = errcode + "";
        aResult.errdesc = object.get("errdesc").getAsString();
        aResult.errcode = errcode;
        // The timestamp is read a second time as a long, so a non-numeric timestamp makes
        // getAsLong throw even though the string copy succeeded.
        aResult.timestampMillis = object.get("timestamp").getAsLong();
        if (!TextUtils.isEmpty(this.extraTextKey)) {
            aResult.extraText = object.get(this.extraTextKey).getAsString();
        }
        if (!TextUtils.isEmpty(this.extraLongKey)) {
            aResult.extraLong = object.get(this.extraLongKey).getAsLong();
        }
        // The data array is only present on success
        if (errcode == 0) {
            aResult.dataArray = object.get(this.dataKey).getAsJsonArray();
        }
        return aResult;
    }
}
