/*
 * Serializable model of one forum topic with public fields and no per-instance logic. Most strings
 * start null. The exceptions are id, groupTitle, groupTitle2, settop, viewnum and timestamp, which
 * start as "", and groupType, which starts as "0". A lazily built static table maps integer keys
 * to v icon drawable resource ids.
 */
package com.obnolio.dayima.v2.model.forum;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.PictureItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 主题
 * 
 */
public class Topic implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id = "";     // 主题ID
    public String title;       // 主题标题
    public String desc;        // 主题描述
    public String uid;         // 发帖人UID
    public String createtime;  // 发帖时间
    public String dateline;
    public String lastreply;
    public String icon;
    public String nick;
    public String replynum;
    public boolean isTop;    //是否置顶
    public String groupId;
    public String groupTitle = "";
    public String settop = "";
    public int pictrues;
    public boolean isGroup = false;
    public String groupTitle2 = "";
    public boolean isFav; //是否收藏此贴
    public boolean isPicAndText = false;
    public boolean isOnWhitelist = false;
    /**
     * Both picture lists start empty, so callers can add to them or iterate without null checks.
     */
    public ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();

  /**
    * 展示图文用的集合
    */
    public ArrayList<PictureItem> picAndTextArrayList = new ArrayList<PictureItem>();
    public String groupType = "0";
    public String viewnum = "";//观看量 
    public String timestamp = "";
    public String groupIdentity;
    public String topicCategoryId;  // 主题所在分类ID
    public boolean isBan;
    public int userGroupId;
    
    
    /**
     * Shared by all topics and filled only on the first getVIconMap call. Being static, it is not
     * serialized with a Topic.
     */
    private static Map<Integer,Integer> vIconMap;
    
    /**
     * 获取v标志对照表
     * @return
     */
    public static Map<Integer,Integer> getVIconMap() {
		// After the first fill the same HashMap is returned every time. A key absent from it, such
		// as 2, makes get return null, so callers must check before using the value as a drawable
		// id.
		if(vIconMap == null){
			vIconMap = new HashMap<Integer,Integer>();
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
