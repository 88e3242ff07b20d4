/*
 * Serializable user-defined alarm holding a title, a time in minutes of the day, an enabled flag
 * and seven weekday slots. getTimeString formats the time as "HH:mm", and getContent lists the
 * chosen weekdays; AlarmItem shows that list as its content.
 */
package com.obnolio.ubaby.model.alarm;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.io.Serializable;

public class AlarmModel implements Serializable {


	private static final long serialVersionUID = 1L;


	private String title = "";
	
	private int time;

	private boolean isAble;
	
	/**
	 * Index 0 is Sunday through 6 for Saturday. The four-argument constructor and setWeek keep the
	 * passed array itself.
	 */
	private boolean[] week = new boolean[7];

	
	public AlarmModel() {
		
	}

	
	
	public AlarmModel(String title,int time,boolean isAble,boolean[] week) {
		this.title =title;
		this.time = time;
		this.isAble = isAble;
		this.week = week;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	
	public int getTime() {
		return time;
	}
	/**
	 * Formats like AlarmCareModel, so 450 gives "07:30" and hours are not wrapped.
	 */
	public String getTimeString(){
		String minute;
		String hour;
		int hours = getTime() / 60;
		int minutes = getTime() % 60;
		if (hours < 10) {
			hour = "0" + hours;
		} else {
			hour = hours + "";
		}
		if (minutes < 10) {
			minute = "0" + minutes;
		} else {
			minute = minutes + "";
		}
		return hour + ":" + minute;
	}
	
	
	

	/**
	 * 设置时间 
	 * 用法:eg. 1小时10分 用 70表示 
	 * 7:00 用420表示
	 */
	public void setTime(int time) {
		this.time =time;

	}

	
	public boolean isAble() {
		return isAble;
	}

	public void setAble(boolean isAble) {
		this.isAble = isAble;
	}

	
	public boolean[] getWeek() {
		return week;
	}

	public void setWeek(boolean[] week) {
		this.week = week;
	}

	public static final String TITLE = "title";

	public static final String TIME = "time";
	
	public static final String ISABLE = "isable";

	public static final String WEEK = "week";


	/**
	 * With only slots 0 and 3 set, the result is "日 三 ", trailing space included. A null array or
	 * no slot set returns the "never" resource.
	 */
	public String getContent(){
		String weekDay = "";
		if(week!=null){
			for(int i=0;i<week.length;i++){
				switch(i){
				case 0:
					if(week[i]){
						weekDay = "日 ";
					}
					break;
				case 1:
					if(week[i]){
						weekDay += "一 ";
					}
					break;
				case 2:
					if(week[i]){
						weekDay += "二 ";
					}
					break;
				case 3:
					if(week[i]){
						weekDay += "三 ";
					}
					break;
				case 4:
					if(week[i]){
						weekDay += "四 ";
					}
					break;
				case 5:
					if(week[i]){
						weekDay += "五 ";
					}
					break;
				case 6:
					if(week[i]){
						weekDay += "六 ";
					}
					break;
				default:
					break;
				}
			}
		}

		return "".equals(weekDay)?MiscUtils.getStringResource(R.string.never):weekDay;
	}



	/**
	 * Equality depends on time alone, ignoring title, flag and week. The argument is cast without
	 * a check, so only AlarmModel values are expected.
	 */
	@Override
	public boolean equals(Object o) {
		AlarmModel tmpAlarm = (AlarmModel) o;
		if(getTime()==tmpAlarm.getTime()){
			return true;
		}
		return false;
	}

}
