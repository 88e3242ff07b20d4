/*
 * Holds one order notice for a live session: who ordered which goods, a display url and a
 * remaining-time count. It is filled from a JSON object and read through getters, with the
 * nickname masked on read.
 */
package com.obnolio.ubaby.activity.live.model;

import android.text.TextUtils;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

import org.json.JSONObject;

public class ExpertOnlineBuyMessageBean implements ViewStateProvider{
	/**
	 * 消息id
	 */
	private long id;
	
	/**
	 * 下订单用户的id
	 */
	private long uid;
	
	/**
	 * 下订单用户的昵称
	 */
	private String nick;
	
	/**
	 * 下单商品id
	 */
	private long goodsId;
	
	/**
	 * 商品名称
	 */
	private String goodsName;
	
	/**
	 * 商品展示的url
	 */
	private String url;
	
	/**
	 * 商品剩余时间
	 */
	private int remainder;
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	/**
	 * Masks the stored nickname in place and returns it. Null or empty becomes "", one character
	 * stays as is, and two or more keep the first and last two characters around "**", so "abcdef"
	 * becomes "ab**ef". Because the field is overwritten, later calls mask the masked value again,
	 * which leaves "ab**ef" unchanged.
	 */
	public String getNick() {
		if(TextUtils.isEmpty(nick)) {
			nick = "";
		} else if(nick.length()>=2) {
			String start = nick.substring(0, 2);
			String end = nick.substring(nick.length()-2, nick.length());
			nick = start + "**" + end;
		}
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public long getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getRemainder() {
		return remainder;
	}
	public void setRemainder(int remainder) {
		this.remainder = remainder;
	}

	
	/**
	 * Copies only the keys present in data; absent keys keep the current field values, so parsing
	 * twice merges rather than resets.
	 */
	public void parseJson(JSONObject data) {
		if(data.has("id")) {
			this.id = data.optLong("id");
		}
		if(data.has("uid")) {
			this.uid = data.optLong("uid");
		}
		if(data.has("nick")) {
			this.nick = data.optString("nick");
		}
		if(data.has("goodsId")) {
			this.goodsId = data.optLong("goodsId");
		}
		if(data.has("goodsName")) {
			this.goodsName = data.optString("goodsName");
		}
		if(data.has("url")) {
			this.url = data.optString("url");
		}
		if(data.has("remainder")) {
			this.remainder = data.optInt("remainder");
		}
	}
	
	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return null;
	}
	@Override
	public int getStateType() {
		return 0;
	}
	
}
