/*
 * Carries the status fields plus a raw Gson array, an optional extra text and number, and the
 * timestamp as a long.
 */
package com.obnolio.controller.apinew.httpresult;

import com.google.gson.JsonArray;

import org.json.JSONArray;

public class ArrayResult extends GenericResult<JSONArray> {
    public JsonArray dataArray;
    public String extraText;
    public long extraLong = 0;
    public long timestampMillis = 0;
}
