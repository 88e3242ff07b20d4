/*
 * Serializable value object for a dated care reminder. It holds an id, keyword, title, content and
 * week text, a date kept as a yyyyMMdd number, a time of day in minutes, an advance-day count and
 * an enabled flag. Formatting helpers turn the minute count into "HH:mm", the date into a
 * year-month-day string built from string resources, and the date into a Chinese weekday label
 * through dayForWeek. equals and hashCode both cover all nine fields, and the string constants
 * hold each field's name.
 */
package com.obnolio.ubaby.model.alarm;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmCareModel implements Serializable {


	private static final long serialVersionUID = 1L;

	private int id;
	

	private String keyword;

	/**
	 * Starts as an empty string, while the no-arg constructor leaves the other string fields null.
	 */
	private String title = "";

	private String content;

	private String week;



	/**
	 * A yyyyMMdd number. getDateString splits it arithmetically and getWeekString parses its
	 * decimal text, so it must have exactly eight digits to parse.
	 */
	private long date;


	/**
	 * Minutes since midnight; getTimeString turns 65 into "01:05".
	 */
	private int time;
	

	private int advanceday;

	private boolean isAble;

	public AlarmCareModel() {

	}

	public AlarmCareModel(int id, String title,String keyword, String content, String week, long date,
			int time,int advanceday,boolean isAble) {
		this.id = id;
		this.title = title;
		this.keyword = keyword;
		this.content = content;
		this.date = date;
		this.time = time;
		this.advanceday = advanceday;
		this.week = week;
		this.isAble = isAble;
	}
	
	/**
	 * Hours are not wrapped at 24, so 1500 minutes gives "25:00"; each part is zero-padded only
	 * when below 10.
	 */
	public String getTimeString(){
		String minute;
		String hour;
		int hours = getTime() / 60;
		int minutes = getTime() % 60;
		if (hours < 10) {
			hour =  "0" + hours;
		} else {
			hour = hours + "";
		
		}
		if (minutes < 10) {
			minute =  "0" + minutes;
		} else {
			minute =  minutes + "";
		}
		return hour + ":" + minute;
	}
	
	/**
	 * Converts the 1 (Monday) to 7 (Sunday) index from dayForWeek to a label. If the date fails to
	 * parse, the exception is printed and an empty string is returned.
	 */
	public String getWeekString(){

		String weekString = "";

		try {
			int weekIndex = dayForWeek(String.valueOf(getDate()));
			switch (weekIndex) {
			case 1:
				weekString = "周一";
				break;
			case 2:
				weekString = "周二";
				break;
			case 3:
				weekString = "周三";
				break;
			case 4:
				weekString = "周四";
				break;
			case 5:
				weekString = "周五";
				break;
			case 6:
				weekString = "周六";
				break;
			case 7:
				weekString = "周日";
				break;

			}
		
		} catch (Exception e) {
			e.printStackTrace();
			weekString = "";
		}


		return weekString;
		
	}
	public int getAdvanceday() {
		return advanceday;
	}

	public void setAdvanceday(int advanceday) {
		this.advanceday = advanceday;
	}
	
	/**
	 * year = date/10000, month = (date%10000)/100, day = date%100. For example, 10203 gives "01",
	 * "02" and "03", each followed by its resource suffix; values of 10 or more are used as they
	 * are.
	 */
	public String getDateString(){
		String yearString,monthString,dayString;
		long year = this.getDate()/10000;
		long month = (this.getDate()%10000)/100;
		long day = this.getDate()%100;
		if(year<10){
			yearString = MiscUtils.asString("0"+year);
		}else{
			yearString = MiscUtils.asString(year); 
		}
		if(month<10){
			monthString = MiscUtils.asString("0"+month);
		}else{
			monthString = MiscUtils.asString(month); 
		}
		if(day<10){
			dayString = MiscUtils.asString("0"+day);
		}else{
			dayString = MiscUtils.asString(day); 
		}
		String result = yearString + MiscUtils.getStringResource(R.string.year) +  monthString + MiscUtils.getStringResource(R.string.month) +  dayString + MiscUtils.getStringResource(R.string.day_1);
		return result;
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 设置时间 
	 * 用法:eg. 1小时10分 用 70表示 
	 * 7:00 用420表示
	 */
	public void setTime(int time) {

		this.time = time;

	}


	public boolean isAble() {
		return isAble;
	}

	public void setAble(boolean isAble) {
		this.isAble = isAble;
	}


	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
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

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	
	 /**
	  * Calendar numbers Sunday 1 through Saturday 7; this remaps to Monday 1 through Sunday 7, so
	  * Sunday's 1 becomes 7 and Wednesday's 4 becomes 3. Throws ParseException when pTime does not
	  * match yyyyMMdd.
	  */
	 public  int dayForWeek(String pTime) throws Exception {
		  
	        // Builds a new formatter on each call in the default time zone, so no formatter is
	        // shared between threads.
	        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
	        Calendar c = Calendar.getInstance();
	        c.setTime(format.parse(pTime));
	        int dayForWeek =0 ;
	        if(c.get(Calendar.DAY_OF_WEEK) == 1){
	         dayForWeek = 7;
	        }else{
	         dayForWeek = c.get(Calendar.DAY_OF_WEEK)-1;
	        }
	        return dayForWeek;
	    }

	/**
	 * Uses the same fields as equals, so equal objects hash alike. The long date is folded by XOR
	 * of its halves, and the flag uses 1231/1237 as Boolean.hashCode does.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + advanceday;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + (int) (date ^ (date >>> 32));
		result = prime * result + id;
		result = prime * result + (isAble ? 1231 : 1237);
		result = prime * result + ((keyword == null) ? 0 : keyword.hashCode());
		result = prime * result + time;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((week == null) ? 0 : week.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so an instance of a subclass never equals an instance
		// of this class.
		if (getClass() != obj.getClass())
			return false;
		AlarmCareModel other = (AlarmCareModel) obj;
		if (advanceday != other.advanceday)
			return false;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		if (date != other.date)
			return false;
		if (id != other.id)
			return false;
		if (isAble != other.isAble)
			return false;
		if (keyword == null) {
			if (other.keyword != null)
				return false;
		} else if (!keyword.equals(other.keyword))
			return false;
		if (time != other.time)
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (week == null) {
			if (other.week != null)
				return false;
		} else if (!week.equals(other.week))
			return false;
		return true;
	}
	
	/**
	 * Each constant holds a field's name as a string; ISABLE is lowercase "isable".
	 */
	public static final String KEYWORD = "keyword";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String WEEK = "week";
	public static final String TIME = "time";
	public static final String ID = "id";
	public static final String DATE = "date";
	public static final String ISABLE = "isable";
	public static final String ADVANCEDAY = "advanceday";


	@Override
	public String toString() {
		return "AlarmCareModel [id=" + id + ", keyword=" + keyword + ", title=" + title + ", content=" + content
				+ ", week=" + week + ", date=" + date + ", time=" + time + ", advanceday=" + advanceday + ", isAble="
				+ isAble + "]";
	}

	
	
}
