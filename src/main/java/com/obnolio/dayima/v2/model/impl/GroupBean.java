/*
 * Holds one group's data for a list row, filled either from a JSON object or from eighteen
 * positional strings, and compared by value over its eighteen text fields. The JSON constructor
 * copies each key only when it is present and non-null, so absent keys leave the defaults. The
 * positional constructor fills the same text fields but without the label that the JSON path adds
 * to membernum. isPublic and isPrivate parse type, and the row's renderer is whatever viewProvider
 * holds, which is null by default.
 */
package com.obnolio.dayima.v2.model.impl;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBean implements ViewStateProvider {

    public String id;
    public String title;
    public String num;
    public String displayorder;
    public String status;
    public String dateline;
    public String pic;
    public String last_upload;
    public String cat_id;
    public String uid;
    public String membernum;
    public String descs;
    public String type;
    public String team_type;
    public String verfitycode;
    public String verfity_sms_time;
    public String verfity_time;
    public String mobile;
    /**
     * Loaded from the JSON key current_user_indentify as written; stays -1 when that key is
     * absent, null or unreadable.
     */
    public int currentUserIdentify = -1;// -1为默认值；0为普通会员；1为创建者；2为超级管理员；3为普通管理员
    /**
     * Stays 0 when the JSON key is absent or null, but becomes -1 when the value can't be read as
     * an int, so a bean may carry either 0 or -1 depending on which case occurred.
     */
    public int createorjoin = 0;

    public String authInfo = "";
    public int is_waiting4audit = 0; //是否在等待审核 1为等待审核  0不在

    public boolean showDivid = true;

    /**
     * Null by default, so getViewProviderClass returns null until a caller assigns a provider
     * class.
     */
    public Class<? extends ItemProvider> viewProvider = null;
    /**
     * Starts as an empty list per instance and is left out of equals, hashCode and toString.
     */
    public List<GroupBean> recommendList = new ArrayList<GroupBean>();
    public String userFrameIconUrl;//用户头像框
    public String leader_num;
    public String topic_num;
    public int uMengCondition;
    public int uMengSortOrder;
    public String isShowAuth;
    public boolean isVip = false;

    public GroupBean() {
    }

    /**
     * Rejects a null object with a RuntimeException. Every key is handled the same way: skipped if
     * missing or JSON null, copied if readable, and for text fields reset to an empty string when
     * reading throws JSONException. For example, {"id":"7"} yields id "7" with every other text
     * field still null.
     */
    public GroupBean(JSONObject json) {
    	if(json==null){
    		throw new RuntimeException("group json object cannot be null");
    	}
    	if(!json.isNull("id")){
    		try {
				id = json.getString("id");
			} catch (JSONException e) {
				id="";
			}
    	}
    	if(!json.isNull("title")){
    		try {
				title=json.getString("title");
			} catch (JSONException e) {
				title="";
			}
    	}
    	if(!json.isNull("num")){
    		try {
        		num=json.getString("num");
        		
			} catch (JSONException e) {
				num="";
			}
    	}
    	
    	if(!json.isNull("displayorder")){
    		try {
        		displayorder=json.getString("displayorder");
			} catch (JSONException e) {
				displayorder="";
			}
    	}
    	if(!json.isNull("status")){
    		try {
        		status=json.getString("status");
			} catch (JSONException e) {
				status="";
			}
    	}
    	if(!json.isNull("dateline")){
    		try {
        		dateline=json.getString("dateline");
			} catch (JSONException e) {
				dateline="";
			}
    	}
    	if(!json.isNull("pic")){
    		try {
        		pic=json.getString("pic");
			} catch (JSONException e) {
				pic="";
			}
    	}
    	if(!json.isNull("last_upload")){
    		try {
        		last_upload=json.getString("last_upload");
			} catch (JSONException e) {
				last_upload="";
			}
    	}
    	if(!json.isNull("cat_id")){
    		try {
        		cat_id=json.getString("cat_id");
			} catch (JSONException e) {
				cat_id="";
			}
    	}
    	if(!json.isNull("uid")){
    		try {
        		uid=json.getString("uid");
			} catch (JSONException e) {
				uid="";
			}
    	}
    	if(!json.isNull("membernum")){
    		try {
        		// The JSON path stores display text, not a bare count: the value is prefixed with
        		// a fixed label, so 12 becomes that label followed by 12. The positional
        		// constructor copies membernum without it.
        		membernum="小组人数:"+json.getString("membernum");
			} catch (JSONException e) {
				membernum="";
			}
    	}
    	if(!json.isNull("descs")){
    		try {
        		descs=json.getString("descs");
			} catch (JSONException e) {
				descs="";
			}
    	}
    	if(!json.isNull("type")){
    		try {
        		type=json.getString("type");
			} catch (JSONException e) {
				type="";
			}
    	}
    	if(!json.isNull("team_type")){
    		try {
        		team_type=json.getString("team_type");
			} catch (JSONException e) {
				team_type="";
			}
    	}
    	if(!json.isNull("verfitycode")){
    		try {
        		verfitycode=json.getString("verfitycode");
			} catch (JSONException e) {
				verfitycode="";
			}
    	}
    	if(!json.isNull("verfity_sms_time")){
    		try {
        		verfity_sms_time=json.getString("verfity_sms_time");
			} catch (JSONException e) {
				verfity_sms_time="";
			}
    	}
    	if(!json.isNull("verfity_time")){
    		try {
        		verfity_time=json.getString("verfity_time");
			} catch (JSONException e) {
				verfity_time="";
			}
    	}
    	if(!json.isNull("mobile")){
    		try {
        		mobile=json.getString("mobile");
			} catch (JSONException e) {
				mobile="";
			}
    	}
    	if(!json.isNull("current_user_indentify")){
    		try {
        		// getInt accepts a number or a numeric string; anything else throws, which
        		// restores the -1 default.
        		currentUserIdentify=json.getInt("current_user_indentify");
			} catch (JSONException e) {
				currentUserIdentify=-1;
			}
    	}
    	if(!json.isNull("createorjoin")){
    		try {
        		createorjoin=json.getInt("createorjoin");
			} catch (JSONException e) {
				// A read failure gives -1 here, while the field's declared default is 0.
				createorjoin=-1;
			}
    	}
    	if(!json.isNull("is_waiting4audit")){
    		try {
        		is_waiting4audit=json.getInt("is_waiting4audit");
			} catch (JSONException e) {
				// A read failure gives 0, matching the declared default, so it can't be told apart
				// from an absent key.
				is_waiting4audit=0;
			}
    	}
    	
    }
    
    /**
     * Assigns params[0] through params[17] in field order, from id to mobile. Fewer than 18
     * arguments throws ArrayIndexOutOfBoundsException, extra arguments are ignored, and the int,
     * boolean and list fields keep their defaults.
     */
    public GroupBean(String... params) {
        this.id = params[0];
        this.title = params[1];
        this.num = params[2];
        this.displayorder = params[3];
        this.status = params[4];
        this.dateline = params[5];
        this.pic = params[6];
        this.last_upload = params[7];
        this.cat_id = params[8];
        this.uid = params[9];
        this.membernum = params[10];
        this.descs = params[11];
        this.type = params[12];
        this.team_type = params[13];
        this.verfitycode = params[14];
        this.verfity_sms_time = params[15];
        this.verfity_time = params[16];
        this.mobile = params[17];
    }

    @Override
    public String toString() {
        // Covers the eighteen text fields plus createorjoin; the other int, boolean, list and
        // provider fields are left out.
        return "Group [id=" + id + ", title=" + title + ", num=" + num + ", displayorder=" + displayorder + ", status=" + status + ", dateline="
                + dateline + ", pic=" + pic + ", last_upload=" + last_upload + ", cat_id=" + cat_id + ", uid=" + uid + ", membernum=" + membernum
                + ", descs=" + descs + ", type=" + type + ", team_type=" + team_type + ", verfitycode=" + verfitycode + ", verfity_sms_time="
                + verfity_sms_time + ", verfity_time=" + verfity_time + ", mobile=" + mobile + ", createorjoin=" + createorjoin + "]";
    }

    /**
     * Parses type on every call. A null or non-numeric type throws NumberFormatException, and any
     * value other than 0 or 1, such as "2", makes both isPublic and isPrivate return false.
     */
    public boolean isPublic() {
        return Integer.parseInt(type) == 0;
    }

    public boolean isPrivate() {
        return Integer.parseInt(type) == 1;
    }

    @Override
    public int hashCode() {
        // Combines the same eighteen text fields that equals compares, in alphabetical field-name
        // order. It starts from 1 and multiplies by 31 before adding each field's hash, counting
        // null as 0. Keeping the two field sets identical preserves the equals and hashCode
        // contract. Changing any of these fields while the bean sits in a hash-based collection
        // changes its hash.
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
        // Value equality over the eighteen text fields, each compared null-safely. Two beans that
        // differ only in their int fields, flags, recommendList or viewProvider count as equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The getClass check means an instance of a subclass never equals a plain GroupBean, even
        // with identical fields.
        if (getClass() != obj.getClass())
            return false;
        GroupBean other = (GroupBean) obj;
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

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }

    @Override
    public int getStateType() {
        // Returns the constant 1 for every group row, unlike the spacer and header beans, which
        // return 2.
        return 1;
    }

}
