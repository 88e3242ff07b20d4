/*
 * Intent preset to open PubWebActivity, whose setters store the page URL, banner id, source type
 * and title as extras under fixed keys the receiving activity reads.
 */
package com.obnolio.ubaby.activity.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

/**
 * 以web形式打开PubWebActivity的intent。
 */
@SuppressLint("ParcelCreator")
public class WebIntent extends Intent {

	/**
	 * The target class is given explicitly, so no intent resolution is needed.
	 */
	public WebIntent(Context packageContext) {
		super(packageContext, PubWebActivity.class);
	}
	
	public void setTagUrl(String url){
		this.putExtra("tag_url", url);
	}


	public void setBannerId(String bannerId){
		this.putExtra("banner_id", bannerId);
	}

	public void setFromType(String type){
		this.putExtra("com.obnolio.ubaby.action.from_type", type);
	}

	public void setTitle(String title){
		this.putExtra("title", title);
	}

}
