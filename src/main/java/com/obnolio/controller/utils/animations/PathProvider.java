/*
 * Trajectory source held by FloatingText.Builder; getPathInfo builds a PathHolder for each text
 * view.
 */
package com.obnolio.controller.utils.animations;

/**
 * 设置轨迹，由实现此接口的类设置Path并且装入PathHolder对象
 * 
 */
public interface PathProvider {
	public PathHolder getPathInfo(FloatingTextView textView);
}
