/*
 * Holds the analysis text for a score range from low to high, serializable with a fixed version
 * id.
 */
package com.obnolio.ubaby.model.test;

import java.io.Serializable;

/**
 * 一段得分(low 到 high)的分析
 */
public class ScoreAnalyseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Bounds as stored; nothing here checks that low is at most high or whether the ends are
	 * inclusive.
	 */
	int low;
	int high;
	String analyse;

	public int getLow() {
		return low;
	}

	public void setLow(int low) {
		this.low = low;
	}

	public int getHigh() {
		return high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public String getAnalyse() {
		return analyse;
	}

	public void setAnalyse(String analyse) {
		this.analyse = analyse;
	}
}
