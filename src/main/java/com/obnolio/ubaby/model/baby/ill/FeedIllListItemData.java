/*
 * Serializable holder pairing one FeedIllModel title entry with a list of content entries, both
 * non-null initially.
 */
package com.obnolio.ubaby.model.baby.ill;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 那如果有子项或者有其他扩展功能的话再这添加
 */
public class FeedIllListItemData implements Serializable {
	public FeedIllModel IllTitle = new FeedIllModel();
	public ArrayList<FeedIllModel> illContentList = new ArrayList<FeedIllModel>();


}
