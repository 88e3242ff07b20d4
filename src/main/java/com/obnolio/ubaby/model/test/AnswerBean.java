/*
 * Holds one saved answer to a test: the chosen data, the full data, score and time, tied to a test
 * by testId. The fields are package-private, so classes in this package can read them directly.
 */
package com.obnolio.ubaby.model.test;

import java.io.Serializable;

/**
 * 一次测试的答案: 选中的选项, 得分和用时
 */
public class AnswerBean implements Serializable {
	/**
	 * Fixed so instances written by Java serialization can still be read after the class changes
	 * in compatible ways.
	 */
	private static final long serialVersionUID = 1L;

	int id;
	int testId;
	/**
	 * Plain strings; their layout is not parsed or checked here.
	 */
	String data;
	String alldata;
	int score;
	int time;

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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getAlldata() {
		return alldata;
	}

	public void setAlldata(String alldata) {
		this.alldata = alldata;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
