/*
 * Intent aimed at SharePopMenu. Its setters store share data as string extras under fixed key
 * names, so the receiving screen must read the same keys.
 */
package com.obnolio.dayima.v2.activity.menu;

import android.content.Context;
import android.content.Intent;

public class ShareIntent extends Intent{
	

	public ShareIntent(Context packageContext) {
		super(packageContext, SharePopMenu.class);
	}

	/**
	 * 设置图片路径
	 * @param path
	 */
	public void setImgPath(String path){
		putExtra("imgpath", path);
	}
	/**
	 * 图片网络地址
	 * @param value
	 */
	public void setShareImgValue(String value){
		putExtra("shareimgValue", value);
	}
	/**
	 * 设置要分享的内容
	 * @param text
	 */
	public void setContent(String text){
		putExtra("content", text);
	}
	/**
	 * 是否执行分享统计加一
	 * @param flag
	 */
	public void setAddNumFlag(String flag){
		// The flag is passed as a String, not a boolean, and is stored unchanged under isAddNum.
		putExtra("isAddNum", flag);
	}
	/**
	 * 设置分享标题
	 * @param title
	 */
	public void setShareTitle(String title){
		putExtra("shareTitle", title);
	}
	/**
	 * 分享来源
	 * @param text
	 */
	public void setSource(String text){
		putExtra("source", text);
	}
	
	
	public void setShareUrl(String text){
        putExtra("shareUrl", text);
    }
	
    /**
     * The wb setters use keys separate from shareTitle, shareUrl and imgpath, so both sets can be
     * put on one intent.
     */
    public void setWbTitle(String text){
        putExtra("wbTitle", text);
    }
    public void setWbUrl(String text){
        putExtra("wbUrl", text);
    }
    public void setWbImgPath(String text){
        putExtra("wbImgpath", text);
    }
}
