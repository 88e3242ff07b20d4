/*
 * Bottom bar of a product detail screen, built in the constructor from one of two layouts
 * depending on whether a buy URL is given. Taps on reply, favorite and lights-off are forwarded to
 * an optional Listener. The wish checkbox shows the status stored by setProductStatus only once
 * refreshWishIcon is called.
 */
package com.obnolio.ubaby.activity.shopmall.utils.refreash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.ubaby.R;

/**
 * 类描述: 新商城详情页底部
 */

public class ProductBottomView extends LinearLayout {

	private int status = 0;
	/**
	 * Both layouts must contain myfav_ll and trun_off_ligths_ll, because their click listeners are
	 * attached after the branch without null checks. Only the buy layout needs buyName and
	 * forum_reply_ll.
	 */
	public ProductBottomView(Context context, AttributeSet attrs, String buyUrl,String buyName) {
		super(context, attrs);
		if(buyUrl!=null && buyUrl.length()>0){
			View btnView = LayoutInflater.from(context).inflate(R.layout.product_detail_bottom_view, null);
			this.addView(btnView);
			TextView buyNameTv = (TextView) findViewById(R.id.buyName);
			buyNameTv.setText(buyName);
			
			this.findViewById(R.id.forum_reply_ll).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener field is read at tap time. Taps before setListener are ignored,
					// and a listener set later still receives them.
					if(listener!=null){
						listener.onReplyClick();
					}
				}
			});
		}else {
			View btnView = LayoutInflater.from(context).inflate(R.layout.product_detail_bottom_none, null);
			this.addView(btnView);
		}
		
		findViewById(R.id.myfav_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onFavoriteClick();
				}
			}
		});
		findViewById(R.id.trun_off_ligths_ll).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onLightsOffClick();
				}
			}
		});
	}
	
	public Listener listener;
	public interface Listener {
		/** 回复 */
		void onReplyClick();
		/** 收藏 */
		void onFavoriteClick();
		/** 关灯 */
		void onLightsOffClick();
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public void setProductStatus(int status) {
		this.status = status;
	}
	
	public void refreshWishIcon() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.wishIcon);
		// A status of 0 unchecks the box, and any other value, such as 1, checks it.
		if(this.status == 0) {
			checkBox.setChecked(false);
		}else {
			checkBox.setChecked(true);
		}
	}
}
