/*
 * Holds a tag label and value; the constructor sets only the label.
 */
package com.obnolio.dayima.v2.activity.topic.model;

/**
 * @Name：TopicTag
 */

public class TopicTag {
	
	public String label;
	
	public String value;
	
	public TopicTag(String label) {
		this.label = label;
	}
	
}
