/*
 * Holds a date value plus boolean state and icon flags for one item; init() resets every field to
 * its declared default, so one instance can be reused.
 */
package com.obnolio.ubaby.model;

public class ResultItem {
	/**
	 * 日期
	 */
	public long dateline = 0;
	public boolean is_period = false;
	public boolean is_pregnant = false;
	public boolean is_predict = false;
	public boolean is_danger = false;
	/** 是否为排卵日 */
	public boolean is_egg = false;
	public boolean is_period_start = false;
	public boolean is_period_end = false;
	public boolean is_pregnant_start = false;
	public boolean is_pregnant_end = false;
	/** 是否为未排卵 */
	public boolean is_follicular = false;
	public boolean is_luteal = false;
	/** 是否为非真实的结束状态 */
	public boolean is_period_end_fake = false;
	/** 是否为计划状态，数据是否真实 */
	public boolean is_fake = false;
	/** 是否为排卵图标 */
	public boolean icon_egg = false;
	/**
	 * The icon_ flags are separate fields from the matching is_ flags, so each must be set on its
	 * own.
	 */
	public boolean icon_period_start = false;
	public boolean icon_period_end = false;
	public boolean icon_pregnant_start = false;
	public boolean icon_pregnant_end = false;

	/**
	 * Must list every field above; one left out keeps its old value when the instance is reused.
	 */
	public void init() {
		dateline = 0;
		is_period = false;
		is_pregnant = false;
		is_predict = false;
		is_danger = false;
		is_egg = false;
		is_period_start = false;
		is_period_end = false;
		is_pregnant_start = false;
		is_pregnant_end = false;
		is_follicular = false;
		is_luteal = false;
		is_period_end_fake = false;
		is_fake = false;
		icon_egg = false;
		icon_period_start = false;
		icon_period_end = false;
		icon_pregnant_start = false;
		icon_pregnant_end = false;
	}

}
