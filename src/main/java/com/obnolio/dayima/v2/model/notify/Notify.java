/*
 * Base for notifications parsed from JSON. fromJSON reads id, uid, type, the content string and
 * dateline, and a missing key throws JSONException. It then parses that string as JSON and passes
 * it to the subclass's parseCententJson, ignoring any exception from that step. Equality and
 * hashing use only id and dateline.
 */
package com.obnolio.dayima.v2.model.notify;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class Notify {
	int id;
	long dateline;
	String type;
	String notifyContentStr;
	boolean read;
	int uid;

	public void fromJSON(JSONObject json) throws JSONException {
		id = json.getInt("id");
		uid = json.getInt("uid");
		type = json.getString("type");
		notifyContentStr = json.getString("content");
		dateline = json.getLong("dateline");

		try {
			JSONObject contentJSON = new JSONObject(notifyContentStr);
			parseCententJson(contentJSON);
		} catch (Exception e) {

		}

	}

	abstract void parseCententJson(JSONObject contentJSON) throws JSONException;

	public int getId() {
		return id;
	}

	public long getDateline() {
		return dateline;
	}

	public boolean equals(Notify o) {
		return id == o.id && dateline == o.dateline;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Notify && equals((Notify) o);
	}

	/**
	 * id * 2592000 is int arithmetic and wraps for ids above 828, before the long dateline is
	 * added and the sum is cast back to int.
	 */
	public int hashCode() {
		return (int) (id * 3600 * 24 * 30 + dateline);
	}
	
	public boolean isRead()
	{
	    return read;
	}

	void touchRead() {
		read = true;

	}

}
