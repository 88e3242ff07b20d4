/*
 * Holds one body segment, made only through ofText or ofImage, each setting one field and leaving
 * the other null; with no setters a segment never changes after creation.
 */
package com.obnolio.dayima.v2.view.txtview.richeditor;

/**
 * 编辑器中的一段内容：文字段只有 text，图片段只有 imagePath
 */
public class RichEditorData {
	private String text;
	private String imagePath;

	public static RichEditorData ofText(String text) {
		RichEditorData data = new RichEditorData();
		data.text = text;
		return data;
	}

	public static RichEditorData ofImage(String imagePath) {
		RichEditorData data = new RichEditorData();
		data.imagePath = imagePath;
		return data;
	}

	public String getText() {
		return text;
	}

	public String getImagePath() {
		return imagePath;
	}
}
