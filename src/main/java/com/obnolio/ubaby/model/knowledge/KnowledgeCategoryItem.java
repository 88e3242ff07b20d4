/*
 * Holds one knowledge-category list row: three KnowledgeCategoryBean slots, any of which may stay
 * null, plus a flag and text for rows that act as titles.
 */
package com.obnolio.ubaby.model.knowledge;

public class KnowledgeCategoryItem {
	private KnowledgeCategoryBean bean1;
	private KnowledgeCategoryBean bean2;
	private KnowledgeCategoryBean bean3;

	private boolean isTitle;// 是否是标题
	private String title;// 标题

	public KnowledgeCategoryBean getBean1() {
		return bean1;
	}

	public void setBean1(KnowledgeCategoryBean bean1) {
		this.bean1 = bean1;
	}

	public KnowledgeCategoryBean getBean2() {
		return bean2;
	}

	public void setBean2(KnowledgeCategoryBean bean2) {
		this.bean2 = bean2;
	}

	public KnowledgeCategoryBean getBean3() {
		return bean3;
	}

	public void setBean3(KnowledgeCategoryBean bean3) {
		this.bean3 = bean3;
	}

	public boolean isTitle() {
		return isTitle;
	}

	/**
	 * Overloads setTitle(String): a boolean argument sets the title flag, and a String argument
	 * sets the title text.
	 */
	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
