/*
 * Holds a string flag and an id defaulting to -1 until set.
 */
package com.obnolio.ubaby.model;

public class HomeTabThridBean {
	
	public static final String TAB_THIRD = "tab_third";
	public int id = -1;
	public String isTabThrid;
	public HomeTabThridBean(String isTabThrid){
		this.isTabThrid = isTabThrid;
	}
}
