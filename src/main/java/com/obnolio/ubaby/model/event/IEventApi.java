/*
 * Contract for objects read from a database Row, exposing long and string getters and converting
 * to and from JSON.
 */
package com.obnolio.ubaby.model.event;

import com.obnolio.libcore.database.Row;

import org.json.JSONException;
import org.json.JSONObject;

public interface IEventApi {

    IEventApi fromDb(Row row);

    long getUpdateTime();

    long getDateline();

    long getmTime();

    String getData();

    long getEventTypeId();

    JSONObject toJson() throws JSONException;

    void fromJson(JSONObject jsonObject);

}
