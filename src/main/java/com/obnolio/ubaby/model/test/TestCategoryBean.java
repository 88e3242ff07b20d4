/*
 * Holds one test category: its own id, a parent id, a category id and text, a title, an answer
 * flag and a score analysis string, all with plain accessors. TestCategoryAdapter shows its title
 * and uses getId as the row id.
 */
package com.obnolio.ubaby.model.test;

import java.io.Serializable;

/**
 * 测试分类
 */
public class TestCategoryBean implements Serializable {
	private static final long serialVersionUID = 1L;

	int id;
	/**
	 * Links this category to another by id; nothing here checks that the parent exists.
	 */
	int parentId;
	int categoryId;
	String categoryStr;
	/**
	 * Can hold more than one part joined by "|"; the category list shows only the first part.
	 */
	String title;
	/**
	 * Stored as an int with plain accessors; this class gives it no fixed meaning.
	 */
	int exit_answer;
	/**
	 * A single string; nothing here parses it into ScoreAnalyseBean ranges.
	 */
	String scoreAnalyse;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryStr() {
		return categoryStr;
	}

	public void setCategoryStr(String categoryStr) {
		this.categoryStr = categoryStr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getExit_answer() {
		return exit_answer;
	}

	public void setExit_answer(int exit_answer) {
		this.exit_answer = exit_answer;
	}

	public String getScoreAnalyse() {
		return scoreAnalyse;
	}

	public void setScoreAnalyse(String scoreAnalyse) {
		this.scoreAnalyse = scoreAnalyse;
	}
}
