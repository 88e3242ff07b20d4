/*
 * Envelope variant that adds a numeric timestamp, a Gson array list, a paging id and a time
 * difference.
 */
package com.obnolio.controller.apinew.httpresult;

import com.google.gson.JsonArray;

import org.json.JSONArray;

public class HttpResultJsonArr extends HttpResult<JSONArray> {
    public long timestampmills;
    public JsonArray dataList;
    public String  lastId;
    public long timeDuration;
}
