package com.obnolio.ubaby.activity.web;

import java.util.Stack;

/**
 * 用于记录打开PubWebActivity的数量
 */
public class PubWebActivityStack {

	// 用于存放PubWebActivity的实例堆栈
	public static Stack<PubWebActivity> activityStack = null;

	// 记录打开的PubWebActivity的数量
	public static int activityCount = 0;
}
