/*
 * Serializable plain data holder for a knowledge item: two string ids, an int score, a checked
 * flag and content text.
 */
package com.obnolio.dayima.v2.view.vote;

import java.io.Serializable;

public class KnowledgePointModel implements Serializable{
	public String knowledgeId;
	public String	knowledgeCategoryId;
	public int NunPoint;//知识点分数
	public boolean  isCheck ;//是否选中
	public String content;//知识内容
}
