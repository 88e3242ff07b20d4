package com.obnolio.ubaby.views.components.progressbar;

/**
 * Progress is reported only as a start and end color pair, never as a number.
 */
public interface ProgressListener {
	/**
	 * 更新当前进度
	 * 
	 * @param startColor 开始颜色
	 * @param endColor 结束颜色
	 */
	public void setProgress(int startColor, int endColor);
}
