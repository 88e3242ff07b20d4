/*
 * One vote option, holding its id, title, displayed percentage, the value to upload, and flags for
 * selection and participation.
 */
package com.obnolio.controller.apinew.httpresult.forum;

public class VoteDetailBean {
	/** 投票id */
	public String id;
	/** 投票标题 */
	public String optionsTitle;
	/**
	 * 需上传的百分比值
	 */
	public String percentageValue;
	/** 投票的百分比 */
	public float percentage = 0;

	public VoteDetailBean() {

	}

	/** 是否选中或者已经投过了 */
	public boolean isChecked = false;
	public boolean isParticipate = false;
}
