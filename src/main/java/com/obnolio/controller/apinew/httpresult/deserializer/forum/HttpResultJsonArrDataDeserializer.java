/*
 * Gson deserializer that builds an HttpResultJsonArr from a response object. It copies the
 * envelope fields, storing errno both as text and as a number, and reads timestamp twice, as a
 * string and as a long. It can also read a paging field and a time-difference field whose JSON
 * names come from the constructor. The array named by dataElementName is read only when errno is
 * zero.
 */
package com.obnolio.controller.apinew.httpresult.deserializer.forum;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obnolio.controller.apinew.httpresult.HttpResultJsonArr;

import java.lang.reflect.Type;

public class HttpResultJsonArrDataDeserializer implements JsonDeserializer<HttpResultJsonArr> {
    private String pageTag;
    private String dataElementName;
    private String timeDuration;

    public HttpResultJsonArrDataDeserializer(String dataElementName) {
        this.dataElementName = dataElementName;
    }

    public HttpResultJsonArrDataDeserializer(String dataElementName, String pageTag, String timeDuration) {
        this.dataElementName = dataElementName;
        this.pageTag = pageTag;
        this.timeDuration = timeDuration;
    }

    @Override
    public HttpResultJsonArr deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        HttpResultJsonArr ht = new HttpResultJsonArr();

        JsonObject jsonObject = json.getAsJsonObject();
        // If errno, timestamp or errdesc is missing, get returns null and the accessor throws
        // NullPointerException.
        final int errcode = jsonObject.get("errno").getAsInt();
        ht.timestamp = jsonObject.get("timestamp").getAsString();
        ht.errno = errcode + "";
        ht.errdesc = jsonObject.get("errdesc").getAsString();
        ht.errcode = errcode;
        ht.timestampmills = jsonObject.get("timestamp").getAsLong();
        // With the one-argument constructor, pageTag and timeDuration stay null, so both optional
        // reads are skipped.
        if (!TextUtils.isEmpty(this.pageTag)) {
            ht.lastId = jsonObject.get(this.pageTag).getAsString();
        }
        if (!TextUtils.isEmpty(this.timeDuration)) {
            // 获取时间差
            ht.timeDuration = jsonObject.get(this.timeDuration).getAsLong();
        }
        if (errcode == 0) {
            ht.dataList = jsonObject.get(dataElementName).getAsJsonArray();
        }
        return ht;
    }
}
