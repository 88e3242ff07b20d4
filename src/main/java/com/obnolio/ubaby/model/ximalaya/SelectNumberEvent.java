/*
 * Carries one message whose kind is told by type. A selected position and a title, content text
 * and image URL travel in the same object, and any field the sender leaves unset reads 0 or null.
 */
package com.obnolio.ubaby.model.ximalaya;

/**
 * EventBus 消息: 选集、切换或专辑信息, type 区分种类
 */
public class SelectNumberEvent {
	private int type;
	private int position;
	private String title;
	private String content;
	private String imageUrl;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
