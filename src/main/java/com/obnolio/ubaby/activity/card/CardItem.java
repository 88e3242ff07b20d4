/*
 * Holds one module or tool row: display data plus the flags CardAdapter reads. Equality, hashCode
 * and compareTo use only hcode, so two items with null hcode count as equal. compareTo gives 0 for
 * equal hcodes and 1 otherwise, rather than an ordering. toJson keeps icon, defaultId, title, url
 * and hcode but none of the flags.
 */
package com.obnolio.ubaby.activity.card;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CardItem implements Serializable,Comparable{

	public int defaultId;
	public String title = "";
	public String icon;
	public String url;
	public boolean flagged;
	public boolean deletable = true;
	public boolean expanded = false;
	public boolean unselected = false;
	public boolean isDivider = false;
	public boolean showRightIcon = true;
	public String hcode;
	public CardItem() {}
	
	@Override
	public int compareTo(Object o){
		return this.compareByHcode((CardItem) o);
	}
	
	public CardItem(String hCode) {
		this.hcode= hCode;
	}
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("icon", icon);
			obj.put("defaultId", defaultId);
			obj.put("title", title);
			obj.put("url", url);
			obj.put("hcode", hcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	public int compareByHcode(CardItem other){
		return TextUtils.equals(this.hcode, other.hcode)?0:1;
	}
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if(o!=null){
			CardItem other = (CardItem)o;
			isEquals = TextUtils.equals(this.hcode, other.hcode);
		}
		return isEquals;
	}
	@Override
	public int hashCode() {
		return hcode == null ? 0 : hcode.hashCode();
	}
}
