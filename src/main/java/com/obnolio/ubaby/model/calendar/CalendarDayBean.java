/*
 * Mutable per-day calendar cell state: a timestamp, a day label, and independent boolean flags
 * (today, checked, recorded, pregnant, after, pregnancy start, clickable), each read and written
 * through a plain getter and setter.
 */
package com.obnolio.ubaby.model.calendar;

public class CalendarDayBean {
	
	/** 是否可以点击  */
	private boolean isClicked = true;
	/** 是否在产后 */
	private boolean isAfter;
	private long mTime;
	private String mDay;
	private boolean isToday;
	private boolean isChecked;
	/** 是否记录 */
	private boolean isRecorded;
	/** 是否在孕期 */
	private boolean isPregnant;
	/** 是否是开始怀孕的那一天  */
	private boolean isPregnantStart = false;
	
	/**
	 * Starts false, and nothing here links it to isPregnant, so callers must keep the two
	 * consistent themselves.
	 */
	public boolean isPregnantStart() {
		return isPregnantStart;
	}

	public void setPregnantStart(boolean isPregnantStart) {
		this.isPregnantStart = isPregnantStart;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	public boolean isAfter() {
		return isAfter;
	}

	public void setAfter(boolean isAfter) {
		this.isAfter = isAfter;
	}

	/**
	 * Accessor names keep the m prefix, so callers use getmTime and setmTime rather than getTime.
	 */
	public long getmTime() {
		return mTime;
	}

	public void setmTime(long mTime) {
		this.mTime = mTime;
	}

	public String getmDay() {
		return mDay;
	}

	public void setmDay(String mDay) {
		this.mDay = mDay;
	}

	public boolean isToday() {
		return isToday;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isRecorded() {
		return isRecorded;
	}

	public void setRecorded(boolean isRecorded) {
		this.isRecorded = isRecorded;
	}

	public boolean isPregnant() {
		return isPregnant;
	}

	public void setPregnant(boolean isPregnant) {
		this.isPregnant = isPregnant;
	}
}
