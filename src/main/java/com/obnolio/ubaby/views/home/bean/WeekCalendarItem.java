/*
 * Serializable data holder for one week calendar entry. Fields without an explicit default start
 * at Java's zero, false or null values.
 */
package com.obnolio.ubaby.views.home.bean;

import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.tips.Tip;

import java.io.Serializable;
import java.util.List;

public class WeekCalendarItem implements Serializable{
	/**
	 * Changing this value stops items serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = 1529234557663705560L;
	public int pregnantTime = 1; //怀孕周数
	
	public String keywords="";
	
	public boolean isReady=false; //已经初始化完成
	
	public long dateline;  //日期
	
	public int weekRecord=0;
	public int remindNum=0;  //记录提醒数量
	
	/**
	 * Starts at -1 until assigned.
	 */
	public int timeline=-1; 
	public int model=1;
	public CalendarLogic20.CalendarDay calendarDay=null;
	
	public String periodDesc;  	//显示的时间
	public String periodPos; //在孕期中的位置

	public long beginDays; //周期天
	public long endDays;
	
	public long remainderDays;
	
	public List<Tip> tips=null;
	
	public Tip periodTip;

	/**
	 * Null until filled. It is declared as SerSparseArray rather than SparseArray so this
	 * Serializable item can write out its events.
	 */
	public SerSparseArray<String> events=null;
}
