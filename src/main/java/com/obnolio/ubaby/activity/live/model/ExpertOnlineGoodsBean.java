/*
 * Holds one live-session goods entry behind getters. parseJson writes a field only when its key is
 * present, so missing keys keep the previous value or the default 0 or null, and calling it twice
 * merges the two objects instead of resetting.
 */
package com.obnolio.ubaby.activity.live.model;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

import org.json.JSONObject;

/**
 * Goods of a live session. Its fields are filled by parseJson.
 */
public class ExpertOnlineGoodsBean implements ViewStateProvider {
	/**
	 * 商品id
	 */
	private long id;

	/**
	 * 商品名称
	 */
	private String name;

	/**
	 * 商品图片
	 */
	private String pic;

	/**
	 * 售价
	 */
	private String salePrice;

	/**
	 * 原价
	 */
	private String originPrice;

	/**
	 * 商品详情的url
	 */
	private String url;

	/**
	 * 2 在售
	 */
	private int stage;

	/**
	 * Public and never set by parseJson; getStateType returns it, so a caller must assign it to
	 * choose the view type, else it is 0.
	 */
	public int type_id;

	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPic() {
		return pic;
	}
	public String getSalePrice() {
		return salePrice;
	}
	public String getOriginPrice() {
		return originPrice;
	}
	public String getUrl() {
		return url;
	}
	public int getStage() {
		return stage;
	}

	/**
	 * data must not be null; the first has call would throw before any field changes.
	 */
	public void parseJson(JSONObject data) {
		if(data.has("id")) {
			this.id = data.optLong("id");
		}
		if(data.has("name")) {
			this.name = data.optString("name");
		}
		if(data.has("pic")) {
			this.pic = data.optString("pic");
		}
		if(data.has("salePrice")) {
			this.salePrice = data.optString("salePrice");
		}
		if(data.has("originPrice")) {
			this.originPrice = data.optString("originPrice");
		}
		if(data.has("url")) {
			this.url = data.optString("url");
		}
		if(data.has("stage")) {
			this.stage = data.optInt("stage");
		}
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return null;
	}
	@Override
	public int getStateType() {
		return type_id;
	}
}
