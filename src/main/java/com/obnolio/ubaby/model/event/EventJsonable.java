/*
 * Contract for models that can write themselves out as an org.json JSONObject.
 */
package com.obnolio.ubaby.model.event;

import org.json.JSONException;
import org.json.JSONObject;

public interface EventJsonable {
    public JSONObject toJson() throws JSONException;
}
