/*
 * Holds just the title of one knowledge category cell.
 */
package com.obnolio.ubaby.model.knowledge;

/**
 * 知识分类格子里的一项
 */
public class KnowledgeCategoryBean {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
