package com.obnolio.ubaby.model;

import android.content.Context;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.data.ItemQueryDao;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Message row persisted through Item. Only content, displayorder and type are registered as mapped
 * fields; the read flag travels separately in the "isread" column.
 */
public class SystemMsg extends Item<Item, Item> {
	
	public String content;
	
	public int displayorder;
	
	public int type;
	
	View view;
	
	boolean read = false;
	
	public SystemMsg() {
		super();
		try {
			// getField only finds public fields, so these three must stay public. A missing one
			// throws, which also skips the registrations after it in this block.
			this.setFieldName(SystemMsg.class.getField("content"), null, null);
			this.setFieldName(SystemMsg.class.getField("displayorder"), null, null);
			this.setFieldName(SystemMsg.class.getField("type"), null, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
	
	public SystemMsg(int id) {
		super();
		try {
			this.setFieldName(SystemMsg.class.getField("content"), null, null);
			this.setFieldName(SystemMsg.class.getField("displayorder"), null, null);
			this.setFieldName(SystemMsg.class.getField("type"), null, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		// Fields are registered before loading so the load sees all three.
		fromDbById(id, false);
	}
	
	public SystemMsg(HashMap<String, String> map) {
		super();
		try {
			this.setFieldName(SystemMsg.class.getField("content"), null, null);
			this.setFieldName(SystemMsg.class.getField("displayorder"), null, null);
			this.setFieldName(SystemMsg.class.getField("type"), null, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		this.fromDbRow(map);
	}
	
	public SystemMsg(JSONObject json) {
		super();
		try {
			this.setFieldName(SystemMsg.class.getField("content"), null, null);
			this.setFieldName(SystemMsg.class.getField("displayorder"), null, null);
			this.setFieldName(SystemMsg.class.getField("type"), null, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		this.fromJson(json);
	}

	public String getContent() {
		return content;
	}
	
	/**
	 * The view is inflated at most once per instance and cached for later calls.
	 */
	public View getView(Context context) {
		if (null == view) {
			view = inflate(context);
		}
		return null;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 *  should bind data 2 ui
	 */
	public void setView(final Context mContext, final View mView){
		
	}
	
	void updateIsReadIcon(View mView){
		
	}
	
	/**
	 * 设置布局
	 */
	public View inflate(Context mContext){
		return null;
	}
	
	public CharSequence getContentForView(){
		return null;
	}
	
	public View getFullView(){
		return null;
	}
	
    /**
     * 是否已读
     * 默认false
     */
    public boolean isRead(){
    	return read;
    }
    
    public void setRead(boolean read){
    	this.read = read;
    }
	
	@Override
	protected void beforeToDB(HashMap<String, String> updateMap) {
		// Stored as "1" or "0" so the unread query can compare against '1'.
		updateMap.put("isread", read?"1":"0");
		super.beforeToDB(updateMap);
	}
	
	@Override
	protected void afterFromDB(HashMap<String, String> map) {
		String value = map.get("isread");
		// A missing or non-numeric value parses as 0, so the message counts as unread. Any nonzero
		// value counts as read.
		this.read = MiscUtils.parseIntOr(value, 0) != 0;
		super.afterFromDB(map);
	}
	
	public static String getOrderStr(){
		// The spaces on both ends let this be concatenated into SQL. Ordering is highest type
		// first, then displayorder, then largest dateline.
		return " type desc , displayorder desc ,dateline desc ";
	}
	
	public static ArrayList<SystemMsg> getUnReadItems(){
		ArrayList<SystemMsg> result = new ArrayList<SystemMsg>();
		// The empty anonymous subclass records SystemMsg as the type argument in its generic
		// signature.
		result.addAll(new ItemQueryDao<SystemMsg>() {
		}.query(" isread != '1' ", null, getOrderStr(), -1));
		return result;
	}
}
