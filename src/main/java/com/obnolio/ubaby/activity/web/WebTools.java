package com.obnolio.ubaby.activity.web;

import java.util.Stack;

/**
 * web页面栈的静态存储
 */
public class WebTools {
	/**
	 *  静态存储web历史栈
	 */
    public static Stack<PubWebActivity> webActivityStack;
    
    /**
     *  静态存储web栈总数
     */
    public static int totalPageCount = 0;
}
