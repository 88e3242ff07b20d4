/*
 * Holds one tool card's display data and the flags the card adapter uses to place and draw it, and
 * writes the display fields to JSON. Identity rests on hcode alone in equals and compareTo.
 */
package com.obnolio.ubaby.activity.card;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Card_Item implements Serializable,Comparable<Card_Item> {

	public String icon;    //icon的url
    public int defaultImgId;    //使用的默认icon资源id
	public String url;
	public String content = "";    //左侧内容
    public String hcode;   //模块编码
	
	/**
	 * canOpen marks a row slid open to its delete area, canAdd marks an item below the marker, and
	 * isNormal marks the marker itself.
	 */
	public boolean canDelete = true;
	public boolean canOpen = false;
	public boolean canAdd = false;
	public boolean isNormal = false;
	public boolean isNew;
	public boolean isCanMove = true;

    public Card_Item(){

    }

    public Card_Item(String hcode){
        this.hcode = hcode;
    }

    public JSONObject toJsonObject(){
        // Keys differ from field names: defaultImgId goes under defaultId and content under title.
        // A JSONException is only printed, so the returned object may lack the later keys.
        JSONObject js = new JSONObject();
        try {
            js.put("icon", icon);
            js.put("defaultId", defaultImgId);
            js.put("title", content);
            js.put("url", url);
            js.put("hcode", hcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    @Override
    public int compareTo(Card_Item another) {
        if(TextUtils.equals(hcode, another.hcode)){
            return 0;
        }
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their hcode strings match; null yields false.
        boolean result = false;
        if(o != null){
            Card_Item cardItem = (Card_Item)o;
            if(TextUtils.equals(hcode, cardItem.hcode)){
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
