/*
 * Holds one option of a test question: its text, score, tips and checked state, tied to a test by
 * testId. Serializable with a fixed version id, so it can be stored or passed as extras.
 */
package com.obnolio.ubaby.model.test;

import java.io.Serializable;

/**
 * 测试题的选项
 */
public class OptionBean implements Serializable {
	private static final long serialVersionUID = 1L;

	int id;
	int testId;
	String content;
	/**
	 * TestAdapter reads this on every getView to draw the check mark, so changing it shows after
	 * the list refreshes.
	 */
	boolean checked;
	/**
	 * Kept per option; adding scores up across options happens outside this class.
	 */
	int score;
	String tips;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}
}
