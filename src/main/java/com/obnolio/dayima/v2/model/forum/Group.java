/*
 * Holds one forum group. It can be built empty, from a server JSON object, or from positional
 * strings. The JSON constructor reads each key on its own, so a missing, null or badly typed key
 * affects only that field. The string fields are read as text, and three int fields hold the
 * user's role and the group's join and audit state. isPublic and isPrivate parse type as a number.
 * equals and hashCode compare the eighteen string fields and ignore the three int fields.
 */
package com.obnolio.dayima.v2.model.forum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组
 */
public class Group {
    /**
     * The string fields stay null when built with the no-argument constructor or when their JSON
     * key is absent or null. They become "" when the JSON value is there but cannot be read.
     */
    public String id, title, num, displayorder, status, dateline, pic, last_upload, cat_id, uid, membernum, descs, type, team_type, verfitycode,
	    verfity_sms_time, verfity_time, mobile;
    /**
     * currentUserIdentify defaults to -1, createorjoin to 0 and is_waiting4audit to 0. These
     * defaults stay in place whenever the JSON key is absent or null.
     */
    public int currentUserIdentify = -1;
    public int createorjoin = 0;
    public int is_waiting4audit = 0;
    /**
     * Leaves every string field null and the int fields at their declared defaults, for callers
     * that fill fields directly.
     */
    public Group() {
    }

    /**
     * Each field is guarded by isNull, which is true for both an absent key and a JSON null. So
     * those cases keep the field's default, and only a failed read falls back to "" or the stated
     * number.
     */
    public Group(JSONObject json) {
	// A null object is rejected up front with a RuntimeException instead of failing on the first
	// key lookup.
	if (json == null) {
	    throw new RuntimeException("group json object cannot be null");
	}
	if (!json.isNull("id")) {
	    try {
		id = json.getString("id");
	    } catch (JSONException e) {
		id = "";
	    }
	}
	if (!json.isNull("title")) {
	    try {
		title = json.getString("title");
	    } catch (JSONException e) {
		title = "";
	    }
	}
	if (!json.isNull("num")) {
	    try {
		num = json.getString("num");
	    } catch (JSONException e) {
		num = "";
	    }
	}
	if (!json.isNull("displayorder")) {
	    try {
		displayorder = json.getString("displayorder");
	    } catch (JSONException e) {
		displayorder = "";
	    }
	}
	if (!json.isNull("status")) {
	    try {
		status = json.getString("status");
	    } catch (JSONException e) {
		status = "";
	    }
	}

	// This second read of status has no isNull guard. So when the key is absent, getString throws
	// and status ends as "" rather than staying null.
	try {
	    status = json.getString("status");
	} catch (JSONException e) {
	    status = "";
	}
	if (!json.isNull("dateline")) {
	    try {
		dateline = json.getString("dateline");
	    } catch (JSONException e) {
		dateline = "";
	    }
	}
	if (!json.isNull("pic")) {
	    try {
		pic = json.getString("pic");
	    } catch (JSONException e) {
		pic = "";
	    }
	}
	if (!json.isNull("last_upload")) {
	    try {
		last_upload = json.getString("last_upload");
	    } catch (JSONException e) {
		last_upload = "";
	    }
	}
	if (!json.isNull("cat_id")) {
	    try {
		cat_id = json.getString("cat_id");
	    } catch (JSONException e) {
		cat_id = "";
	    }
	}
	if (!json.isNull("uid")) {
	    try {
		uid = json.getString("uid");
	    } catch (JSONException e) {
		uid = "";
	    }
	}
	if (!json.isNull("membernum")) {
		try {
		    // Unlike every other field, the member count is stored with a fixed display label in
		    // front. For example, a value of 12 becomes the label followed by 12, ready to show as
		    // it is.
		    membernum = "小组人数:"+json.getString("membernum");
		} catch (JSONException e) {
		    membernum = "";
		}
	    }
	if (!json.isNull("descs")) {
	    try {
		descs = json.getString("descs");

	    } catch (JSONException e) {
		descs = "";
	    }
	}
	if (!json.isNull("type")) {
	    try {
		type = json.getString("type");
	    } catch (JSONException e) {
		type = "";
	    }
	}
	if (!json.isNull("team_type")) {
	    try {
		team_type = json.getString("team_type");
	    } catch (JSONException e) {
		team_type = "";
	    }
	}
	if (!json.isNull("verfitycode")) {
	    try {
		verfitycode = json.getString("verfitycode");
	    } catch (JSONException e) {
		verfitycode = "";
	    }
	}
	if (!json.isNull("verfity_sms_time")) {
	    try {
		verfity_sms_time = json.getString("verfity_sms_time");
	    } catch (JSONException e) {
		verfity_sms_time = "";
	    }
	}
	if (!json.isNull("verfity_time")) {
	    try {
		verfity_time = json.getString("verfity_time");
	    } catch (JSONException e) {
		verfity_time = "";
	    }
	}
	if (!json.isNull("mobile")) {
	    try {
		mobile = json.getString("mobile");
	    } catch (JSONException e) {
		mobile = "";
	    }
	}
	// The user's role is read as an int from the key current_user_indentify. A value that cannot
	// be read as an int resets it to -1.
	if (!json.isNull("current_user_indentify")) {
	    try {
		currentUserIdentify = json.getInt("current_user_indentify");
	    } catch (JSONException e) {
		currentUserIdentify = -1;
	    }
	}
	if (!json.isNull("createorjoin")) {
	    try {
		createorjoin = json.getInt("createorjoin");
	    } catch (JSONException e) {
		// On a failed int read, createorjoin becomes -1, which is different from its default of 0.
		// Callers can therefore tell a bad value from an absent one.
		createorjoin = -1;
	    }
	}
	if (!json.isNull("is_waiting4audit")) {
	    try {
		is_waiting4audit = json.getInt("is_waiting4audit");
	    } catch (JSONException e) {
		is_waiting4audit = 0;
	    }
	}
    }

    /**
     * Positional constructor: the array must hold at least 17 entries, in the same field order as
     * the declaration, or indexing throws. Mobile is taken from an 18th entry when present.
     */
    public Group(String... array) {
	this.id = array[0];
	this.title = array[1];
	this.num = array[2];
	this.displayorder = array[3];
	this.status = array[4];
	this.dateline = array[5];
	this.pic = array[6];
	this.last_upload = array[7];
	this.cat_id = array[8];
	this.uid = array[9];
	this.membernum = array[10];
	this.descs = array[11];
	this.type = array[12];
	this.team_type = array[13];
	this.verfitycode = array[14];
	this.verfity_sms_time = array[15];
	this.verfity_time = array[16];
	this.mobile = array.length > 17 ? array[17] : null;
    }

    @Override
    public String toString() {
	return "Group [id=" + id + ", title=" + title + ", num=" + num + ", displayorder=" + displayorder + ", status=" + status + ", dateline="
		+ dateline + ", pic=" + pic + ", last_upload=" + last_upload + ", cat_id=" + cat_id + ", uid=" + uid + ", membernum=" + membernum
		+ ", descs=" + descs + ", type=" + type + ", team_type=" + team_type + ", verfitycode=" + verfitycode + ", verfity_sms_time="
		+ verfity_sms_time + ", verfity_time=" + verfity_time + ", mobile=" + mobile + ", createorjoin=" + this.createorjoin + "]";
    }

    /**
     * type must hold a decimal integer. A null or non-numeric type makes parseInt throw
     * NumberFormatException.
     */
    public boolean isPublic() {
	return Integer.parseInt(type) == 0;
    }

    /**
     * Same parse as isPublic. A type of 0 is public and 1 is private; any other number, such as 2,
     * makes both methods return false.
     */
    public boolean isPrivate() {
	return Integer.parseInt(type) == 1;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((cat_id == null) ? 0 : cat_id.hashCode());
	result = prime * result + ((dateline == null) ? 0 : dateline.hashCode());
	result = prime * result + ((descs == null) ? 0 : descs.hashCode());
	result = prime * result + ((displayorder == null) ? 0 : displayorder.hashCode());
	result = prime * result + ((id == null) ? 0 : id.hashCode());
	result = prime * result + ((last_upload == null) ? 0 : last_upload.hashCode());
	result = prime * result + ((membernum == null) ? 0 : membernum.hashCode());
	result = prime * result + ((mobile == null) ? 0 : mobile.hashCode());
	result = prime * result + ((num == null) ? 0 : num.hashCode());
	result = prime * result + ((pic == null) ? 0 : pic.hashCode());
	result = prime * result + ((status == null) ? 0 : status.hashCode());
	result = prime * result + ((team_type == null) ? 0 : team_type.hashCode());
	result = prime * result + ((title == null) ? 0 : title.hashCode());
	result = prime * result + ((type == null) ? 0 : type.hashCode());
	result = prime * result + ((uid == null) ? 0 : uid.hashCode());
	result = prime * result + ((verfity_sms_time == null) ? 0 : verfity_sms_time.hashCode());
	result = prime * result + ((verfity_time == null) ? 0 : verfity_time.hashCode());
	result = prime * result + ((verfitycode == null) ? 0 : verfitycode.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	Group other = (Group) obj;
	if (cat_id == null) {
	    if (other.cat_id != null)
		return false;
	} else if (!cat_id.equals(other.cat_id))
	    return false;
	if (dateline == null) {
	    if (other.dateline != null)
		return false;
	} else if (!dateline.equals(other.dateline))
	    return false;
	if (descs == null) {
	    if (other.descs != null)
		return false;
	} else if (!descs.equals(other.descs))
	    return false;
	if (displayorder == null) {
	    if (other.displayorder != null)
		return false;
	} else if (!displayorder.equals(other.displayorder))
	    return false;
	if (id == null) {
	    if (other.id != null)
		return false;
	} else if (!id.equals(other.id))
	    return false;
	if (last_upload == null) {
	    if (other.last_upload != null)
		return false;
	} else if (!last_upload.equals(other.last_upload))
	    return false;
	if (membernum == null) {
	    if (other.membernum != null)
		return false;
	} else if (!membernum.equals(other.membernum))
	    return false;
	if (mobile == null) {
	    if (other.mobile != null)
		return false;
	} else if (!mobile.equals(other.mobile))
	    return false;
	if (num == null) {
	    if (other.num != null)
		return false;
	} else if (!num.equals(other.num))
	    return false;
	if (pic == null) {
	    if (other.pic != null)
		return false;
	} else if (!pic.equals(other.pic))
	    return false;
	if (status == null) {
	    if (other.status != null)
		return false;
	} else if (!status.equals(other.status))
	    return false;
	if (team_type == null) {
	    if (other.team_type != null)
		return false;
	} else if (!team_type.equals(other.team_type))
	    return false;
	if (title == null) {
	    if (other.title != null)
		return false;
	} else if (!title.equals(other.title))
	    return false;
	if (type == null) {
	    if (other.type != null)
		return false;
	} else if (!type.equals(other.type))
	    return false;
	if (uid == null) {
	    if (other.uid != null)
		return false;
	} else if (!uid.equals(other.uid))
	    return false;
	if (verfity_sms_time == null) {
	    if (other.verfity_sms_time != null)
		return false;
	} else if (!verfity_sms_time.equals(other.verfity_sms_time))
	    return false;
	if (verfity_time == null) {
	    if (other.verfity_time != null)
		return false;
	} else if (!verfity_time.equals(other.verfity_time))
	    return false;
	if (verfitycode == null) {
	    if (other.verfitycode != null)
		return false;
	} else if (!verfitycode.equals(other.verfitycode))
	    return false;
	return true;
    }

}
