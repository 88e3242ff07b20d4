/*
 * Holds one topic for list rows and is Serializable. It can be filled field by field or from a
 * JSON object; the JSON path reads only eight keys and leaves every other field at its default.
 * toString dumps most fields for logging. A static lookup maps integer codes to drawable resource
 * ids, built once and cached for the life of the class.
 */
package com.obnolio.dayima.v2.model.impl;

import android.annotation.SuppressLint;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.forum.Advert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicBean implements ViewStateProvider, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as "", so a topic built without an id, or from JSON lacking one, has "" here rather
     * than null.
     */
    public String id = "";
    public String groupTitle = "";
    public String desc;
    public String uid;
    public String dateline;
    public String title;
    public String replynum;
    public String viewnum;
    public String icon;
    public String nick;
    public String settop = "";
    public String lastreply;
    public String groupTitle2 = "";
    /**
     * linkurl and linkUrl are separate fields: linkurl starts as "" while linkUrl starts null, and
     * only linkurl appears in toString.
     */
    public String linkurl = "";
    public String linkUrl;
    public String groupId;
    public String likecount;
    public boolean islike;
    public String userHonor = "";
    public boolean isessence = false;
    public boolean isevent = false;
    public boolean ismedical = false;
    public int pictrues;
    public boolean isGroup = false;
    public long createDate;
    public String itemType;

    /**
     * Null by default, so getViewProviderClass returns null until a caller assigns a provider.
     */
    public Class<? extends ItemProvider> viewProvider = null;

    public boolean isPicAndText = false;
    public boolean isOnWhitelist = false;
    public int userGroupId;
    public boolean isBan;
    public ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
    public ArrayList<PictureItem> picAndTextArrayList = new ArrayList<PictureItem>();
    public boolean isFav;
    public String groupIdentity = null;// 小组身份：创建者1，超级管理员2；普通管理员3，一般会员0
    public boolean isTop;
    public String groupType = "0";

    public String topicFrom = "";
    public String timestamp = "";

    public boolean canShare = false;
    public String shareUrl = null;
    public Advert advert;

    public boolean showDivid = true;

    public String createtime;
    /**
     * Defaults to -1 here, whereas ReplyBean's isanonymous defaults to 0.
     */
    public int isanonymous = -1;
    public int bgColor = 0;
    /**
     * Both lists start null rather than empty, so check them before iterating; toString prints
     * them as null.
     */
    public List<TopicBean> knowledge_list;
    public List<TopicBean> relation_knowledge_list;
    public String shareContent;
    public String topicCategoryId;
    public String content;

    public String lastId;
    public String topicTypeId = "";
    public String user_icon = "";
    public String auth_info = "";
    public String isAuthenticate;
    public String is_show_auth;
    public String userFrameIconUrl;//用户头像框
    public String step_info = "";
    public boolean isVip = false;

    public TopicBean() {

    }

    /**
     * Throws RuntimeException for a null object. For each of the eight keys, the value is copied
     * only when the key exists and is not JSON null. On JSONException, id, title, topicCategoryId,
     * createtime and content become "", and replynum becomes "0". dateline and viewnum only print
     * the stack trace and stay null. For example, {"title":"a"} gives title "a", id "", and a null
     * replynum.
     */
    public TopicBean(JSONObject json) {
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
        if(!json.isNull("topicCategoryId")){
            try {
                topicCategoryId=json.getString("topicCategoryId");
            } catch (JSONException e) {
                topicCategoryId="";
            }
        }
        if(!json.isNull("createtime")){
            try {
                createtime=json.getString("createtime");
            } catch (JSONException e) {
                createtime="";
            }
        }
        if(!json.isNull("content")){
            try {
                content=json.getString("content");
            } catch (JSONException e) {
                content="";
            }
        }
        if(!json.isNull("replynum")){
            try {
                replynum=json.getString("replynum");
            } catch (JSONException e) {
                // A failed read yields "0", while an absent key leaves replynum null, so callers
                // can see either value.
                replynum="0";
            }
        }
        if(!json.isNull("dateline")){
            try {
                dateline=json.getString("dateline");
            } catch (JSONException e) {
                // No fallback is assigned here, so dateline keeps its prior null; viewnum below
                // behaves the same way.
                e.printStackTrace();
            }
        }
        if(!json.isNull("viewnum")){
            try {
                viewnum=json.getString("viewnum");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }

    @Override
    public String toString() {
        // Joins the fields into one line, quoting most text fields; topicTypeId and is_show_auth
        // are printed without quotes. It also reads isSave, head, step and currentTopic, which are
        // declared further down, and Java allows this because they are instance fields.
        return "TopicBean{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", topicCategoryId='" + topicCategoryId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupTitle='" + groupTitle + '\'' +
                ", createtime='" + createtime + '\'' +
                ", content='" + content + '\'' +
                ", nick='" + nick + '\'' +
                ", lastreply='" + lastreply + '\'' +
                ", title='" + title + '\'' +
                ", replynum='" + replynum + '\'' +
                ", viewnum='" + viewnum + '\'' +
                ", icon='" + icon + '\'' +
                ", desc='" + desc + '\'' +
                ", settop='" + settop + '\'' +
                ", groupTitle2='" + groupTitle2 + '\'' +
                ", linkurl='" + linkurl + '\'' +
                ", likecount='" + likecount + '\'' +
                ", islike=" + islike +
                ", userHonor='" + userHonor + '\'' +
                ", isessence=" + isessence +
                ", isevent=" + isevent +
                ", ismedical=" + ismedical +
                ", pictrues=" + pictrues +
                ", isGroup=" + isGroup +
                ", dateline='" + dateline + '\'' +
                ", viewProvider=" + viewProvider +
                ", isPicAndText=" + isPicAndText +
                ", isOnWhitelist=" + isOnWhitelist +
                ", userGroupId=" + userGroupId +
                ", isBan=" + isBan +
                ", pictures=" + pictures +
                ", picAndTextArrayList=" + picAndTextArrayList +
                ", isFav=" + isFav +
                ", groupIdentity='" + groupIdentity + '\'' +
                ", isTop=" + isTop +
                ", groupType='" + groupType + '\'' +
                ", topicFrom='" + topicFrom + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", canShare=" + canShare +
                ", shareUrl='" + shareUrl + '\'' +
                ", showDivid=" + showDivid +
                ", isanonymous=" + isanonymous +
                ", bgColor=" + bgColor +
                ", knowledge_list=" + knowledge_list +
                ", relation_knowledge_list=" + relation_knowledge_list +
                ", isSave='" + isSave + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", lastId='" + lastId + '\'' +
                ", topicTypeId=" + topicTypeId +
                ", user_icon='" + user_icon + '\'' +
                ", auth_info='" + auth_info + '\'' +
                ", is_show_auth=" + is_show_auth +
                ", step_info='" + step_info + '\'' +
                ", head='" + head + '\'' +
                ", step='" + step + '\'' +
                ", currentTopic=" + currentTopic +
                '}';
    }

    /**
     * Plain instance fields despite their position after toString; all start null or 0.
     */
    public String isSave;
    public String head;
    public String step;
    public int currentTopic;

    /**
     * Shared by all instances and filled lazily by getVIconMap.
     */
    private static Map<Integer, Integer> vIconMap;

    /**
     * The annotation silences Android lint's suggestion to use SparseArray for Integer keys. The
     * first call builds a HashMap of ten entries and stores it, and later calls return that same
     * mutable map, so a change one caller makes is seen by every later caller. Unlisted codes map
     * to nothing: get(2) returns null, so check for null before using the result as a resource id.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, Integer> getVIconMap() {
        if (vIconMap == null) {
            vIconMap = new HashMap<>();
            vIconMap.put(3, R.drawable.v_icon);
            vIconMap.put(1, R.drawable.v_icon2);
            vIconMap.put(13, R.drawable.v_icon8);
            vIconMap.put(14, R.drawable.v_icon4);
            vIconMap.put(15, R.drawable.v_icon12);
            vIconMap.put(1300, R.drawable.v_icon5);
            vIconMap.put(12, R.drawable.v_icon7);
            vIconMap.put(16, R.drawable.v_icon3);
            vIconMap.put(10, R.drawable.v_icon6);
            vIconMap.put(11, R.drawable.v_icon11);
        }
        return vIconMap;
    }
}
