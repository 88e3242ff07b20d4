/*
 * Holds one forum group record in nineteen public string fields, filled one of two ways: a varargs
 * constructor that copies values by position, or a JSONObject constructor that reads each key on
 * its own with a fallback per field. Value equality compares all nineteen fields. The hash covers
 * every field except createorjoin, so equal objects still hash alike. isPublic and isPrivate read
 * type as an integer, so they need type to hold a numeric string.
 */
package com.obnolio.dayima.v2.model.forum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的圈子
 * 
 */
public class MyGroup {
    public String id;                 // '圈子ID'
    public String title;              // '圈子名称'
    public String num;                // 人数
    public String displayorder;       // '显示顺序'
    public String status;             // '状态'
    public String dateline;           // '开始时间'
    public String pic;                // '图标'
    public String last_upload;        // 最后上传
    public String cat_id;             // '分类ID'
    public String uid;                // 用户ID
    public String membernum;          // '小组人数'
    public String descs;              // '简介'
    public String type;               // 0-公有 1-私有
    public String team_type;          // '小组类型'
    public String verfitycode;        // '验证码'
    public String verfity_sms_time;   // '上次更新时间'
    public String verfity_time;       // '验证码更新时间'
    public String mobile;             // '验证手机'
    public String createorjoin;          // 创建或者加入圈子
	/**
	 * Values are taken by position, val[0] into id through val[18] into createorjoin, so callers
	 * must pass at least 19 values in exactly the field order. Fewer values throw
	 * ArrayIndexOutOfBoundsException and extra values are ignored. membernum is stored as given,
	 * without the label the JSON constructor adds.
	 */
	public MyGroup(String... val) {
		this.id = val[0];
		this.title = val[1];
		this.num = val[2];
		this.displayorder = val[3];
		this.status = val[4];
		this.dateline = val[5];
		this.pic = val[6];
		this.last_upload = val[7];
		this.cat_id = val[8];
		this.uid = val[9];
		this.membernum = val[10];
		this.descs = val[11];
		this.type = val[12];
		this.team_type = val[13];
		this.verfitycode = val[14];
		this.verfity_sms_time = val[15];
		this.verfity_time = val[16];
		this.mobile = val[17];
		this.createorjoin = val[18];
	}

	/**
	 * Each key is handled separately. If isNull reports the key missing or JSON null, the field
	 * stays null. If getString throws JSONException, the field becomes an empty string. Otherwise
	 * the field holds the string value. After construction a field may therefore be null, "" or
	 * the server value, and readers must handle all three.
	 */
	public MyGroup(JSONObject json){
		
		// A null argument fails at once with RuntimeException instead of producing an object with
		// every field null.
		if(json == null){
			throw new RuntimeException("group json object cannot be null");
		}
		if(!json.isNull("id")){
			try {
				this.id = json.getString("id");
			} catch (JSONException e) {
				this.id = "";
			}
		}
		if(!json.isNull("title")){
			try {
				this.title = json.getString("title");
			} catch (JSONException e) {
				this.title = "";
			}
		}
		if(!json.isNull("num")){
			try {
				this.num = json.getString("num");
			} catch (JSONException e) {
				this.num = "";
			}
		}
		if(!json.isNull("displayorder")){
			try {
				this.displayorder = json.getString("displayorder");
			} catch (JSONException e) {
				this.displayorder = "";
			}
		}
		if(!json.isNull("status")){
			try {
				this.status = json.getString("status");
			} catch (JSONException e) {
				this.status = "";
			}
		}
		// status is read a second time without the isNull guard, overwriting the result above.
		// Whenever getString throws here, for instance when the key is absent, status ends up as
		// "" rather than staying null.
		try {
			this.status = json.getString("status");
		} catch (JSONException e) {
			this.status = "";
		}
		if(!json.isNull("dateline")){
			try {
				this.dateline = json.getString("dateline");
			} catch (JSONException e) {
				this.dateline = "";
			}
		}
		if(!json.isNull("pic")){
			try {
				this.pic = json.getString("pic");
			} catch (JSONException e) {
				this.pic = "";
			}
		}
		if(!json.isNull("last_upload")){
			try {
				this.last_upload = json.getString("last_upload");
			} catch (JSONException e) {
				this.last_upload = "";
			}
		}
		if(!json.isNull("cat_id")){
			try {
				this.cat_id = json.getString("cat_id");
			} catch (JSONException e) {
				this.cat_id = "";
			}
		}
		if(!json.isNull("uid")){
			try {
				this.uid = json.getString("uid");
			} catch (JSONException e) {
				this.uid = "";
			}
		}
		if(!json.isNull("membernum")){
			try {
				// The count is stored behind a display label, e.g. membernum 12 in the JSON
				// becomes "小组人数:12". This field therefore holds display text rather than a bare
				// number, and equals and hashCode compare the labelled text.
				this.membernum = "小组人数:"+json.getString("membernum");
			} catch (JSONException e) {
				this.membernum = "";
			}
		}
		if(!json.isNull("descs")){
			try {
				this.descs = json.getString("descs");
			} catch (JSONException e) {
				this.descs = "";
			}
		}
		if(!json.isNull("type")){
			try {
				this.type = json.getString("type");
			} catch (JSONException e) {
				this.type = "";
			}
		}
		if(!json.isNull("team_type")){
			try {
				this.team_type = json.getString("team_type");
			} catch (JSONException e) {
				this.team_type = "";
			}
		}
		if(!json.isNull("verfitycode")){
			try {
				this.verfitycode = json.getString("verfitycode");
			} catch (JSONException e) {
				this.verfitycode = "";
			}
		}
		if(!json.isNull("verfity_sms_time")){
			try {
				this.verfity_sms_time = json.getString("verfity_sms_time");
			} catch (JSONException e) {
				this.verfity_sms_time = "";
			}
		}
		if(!json.isNull("verfity_time")){
			try {
				this.verfity_time = json.getString("verfity_time");
			} catch (JSONException e) {
				this.verfity_time = "";
			}
		}
		if(!json.isNull("mobile")){
			try {
				this.mobile = json.getString("mobile");
			} catch (JSONException e) {
				this.mobile = "";
			}
		}
		if(!json.isNull("createorjoin")){
			try {
				this.createorjoin = json.getString("createorjoin");
			} catch (JSONException e) {
				this.createorjoin = "";
			}
		}
	}

	@Override
	public String toString() {
		// Concatenates every field for debugging output; a null field prints as "null".
		return "Group [id=" + id + ", title=" + title + ", num=" + num
				+ ", displayorder=" + displayorder + ", status=" + status
				+ ", dateline=" + dateline + ", pic=" + pic + ", last_upload="
				+ last_upload + ", cat_id=" + cat_id + ", uid=" + uid
				+ ", membernum=" + membernum + ", descs=" + descs + ", type="
				+ type + ", team_type=" + team_type + ", verfitycode="
				+ verfitycode + ", verfity_sms_time=" + verfity_sms_time
				+ ", verfity_time=" + verfity_time + ", mobile=" + mobile
				+ ",createorjoin=" + createorjoin
				+ "]";
	}
	
	/**
	 * 是否公有
	 * @return true,false
	 */
	public boolean isPublic(){
		// Integer.parseInt throws NumberFormatException when type is null or not numeric, e.g.
		// when the JSON omitted type (null) or getString failed and left "". A type of "0" returns
		// true, while "1" or "2" returns false.
		return Integer.parseInt(this.type) == 0;
	}
	
	/**
	 * 是否为私有
	 * @return true,false
	 */
	public boolean isPrivate(){
		// Uses the same parse as isPublic but is true only for 1. A type such as "2" is neither
		// public nor private, and a null or empty type throws NumberFormatException.
		return Integer.parseInt(this.type) == 1;
	}

	@Override
	public int hashCode() {
		// Accumulates with multiplier 31 over 18 fields, and a null field contributes 0.
		// createorjoin is left out. This still agrees with equals, because equal objects share
		// every hashed field, but groups that differ only in createorjoin get the same hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cat_id == null) ? 0 : cat_id.hashCode());
		result = prime * result
				+ ((dateline == null) ? 0 : dateline.hashCode());
		result = prime * result + ((descs == null) ? 0 : descs.hashCode());
		result = prime * result
				+ ((displayorder == null) ? 0 : displayorder.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result
				+ ((last_upload == null) ? 0 : last_upload.hashCode());
		result = prime * result
				+ ((membernum == null) ? 0 : membernum.hashCode());
		result = prime * result + ((mobile == null) ? 0 : mobile.hashCode());
		result = prime * result + ((num == null) ? 0 : num.hashCode());
		result = prime * result + ((pic == null) ? 0 : pic.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result
				+ ((team_type == null) ? 0 : team_type.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		result = prime
				* result
				+ ((verfity_sms_time == null) ? 0 : verfity_sms_time.hashCode());
		result = prime * result
				+ ((verfity_time == null) ? 0 : verfity_time.hashCode());
		result = prime * result
				+ ((verfitycode == null) ? 0 : verfitycode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The getClass comparison means a subclass instance never equals a MyGroup, even when
		// every field matches.
		if (getClass() != obj.getClass())
			return false;
		MyGroup other = (MyGroup) obj;
		// Each field pair is compared null-safely: two nulls match, null against a value does not,
		// and otherwise String.equals decides. The first mismatch returns false.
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
		// createorjoin takes part in equality even though hashCode skips it.
		if (createorjoin == null) {
			if (other.createorjoin != null)
				return false;
		} else if (!createorjoin.equals(other.createorjoin))
			return false;
		return true;
	}
}
