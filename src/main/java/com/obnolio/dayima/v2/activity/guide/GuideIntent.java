/*
 * Intent that opens NewMaskGuideActivity only when the stored guide bits for a key, ORed with
 * flag, are not 255.
 */
package com.obnolio.dayima.v2.activity.guide;

import android.content.Context;
import android.content.Intent;

public class GuideIntent extends Intent{
	private int flag;
	private int value;//掩藏的第几层引导
	private String key;
	private Context context;
	public GuideIntent(Context context,int flag,int val,String key) {
		super(context, NewMaskGuideActivity.class);
		this.value=val;
		this.flag=flag;
		this.key=key;
		this.context=context;
	}
	public void startIfUnseen(){
		int val=context.getSharedPreferences("newmaskguide"+NewMaskGuideActivity.appVersion, 0).getInt(key, 0);
		// Example: stored 3 with flag 252 gives 255, so nothing starts.
		if((val|flag)!=255){//没完成引导
			this.putExtra(key,value); 
			context.startActivity(this);
		}
	}
}
