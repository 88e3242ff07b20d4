package com.obnolio.libcore.analytics;

public interface EventSink {
	/** 
	 * 跟踪页面的访问
	 * @param code		访问代码
	 * @param value		附加的值
	 */
	public void track(long code,String ...value);
	
	/**
	 * 跟踪事件
	 * @param label		事件标签
	 */
	public void trackEvent(String label);
	
	/** 
	 * 跟踪多个代码的访问
	 * @param codes		访问代码
	 * @param value		附加的值
	 */
	public void trackAll(long[] codes,String ...value);

}
