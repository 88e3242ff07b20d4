/*
 * Declares three no-argument callbacks that an implementer supplies; it holds no logic of its own.
 */
package com.obnolio.controller.share.weibo;

/**
 * 绑定微博后的回调接口
 */
public interface BindCallBack {
	
	public void BindWeibo();
	
	public void ProgressHide();
	
	public void FinishActivity();

}
