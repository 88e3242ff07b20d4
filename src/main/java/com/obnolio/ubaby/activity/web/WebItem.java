package com.obnolio.ubaby.activity.web;

import com.obnolio.dayima.v2.model.PictureItem;

import java.io.Serializable;

/**
 * 用途 h5栈对象
 */
public class WebItem implements Serializable{
	/**
	 * 是否退出
	 */
    public boolean isQuit = false;
    
    /**
     * 退出栈的数目
     */
    public String quit;
    
    /**
     * 重新open的链接
     */
    public String reopenurl; // 恢复用
    
    /**
     *  截图
     */
    public PictureItem picItem; // 截图
}
