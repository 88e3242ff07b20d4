/*
 * Builds a vertical LinearLayout inside this ScrollView: child 0 is the single-line title, and the
 * later children are EditText segments and ImageView segments whose tags hold their file paths.
 * lastFocusEdit, updated by each text segment's focus listener, decides where addImage puts an
 * image and a fresh empty text segment. buildEditData, getImageCount and isContentEmpty walk the
 * children from index 1 so the title is never counted. setContent rebuilds everything after the
 * title from a text list with placeholder entries.
 */
package com.obnolio.dayima.v2.view.txtview.richeditor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图文混排的编辑区：第一行是标题，下面是文字段和图片段交替排列
 */
public class RichAreaEditorText extends ScrollView implements IRichEditorData {

	/** 正文中图片的占位符 */
	private static final String IMAGE_HOLDER = "{{<img>}}";

	private final LinearLayout container;
	private final EditText titleView;
	/**
	 * Set at construction, by addImage, by setContent and by focus changes; if it is no longer a
	 * child, addImage falls back to the last child.
	 */
	private EditText lastFocusEdit;
	private IRichImageClickListener clickListener;

	public RichAreaEditorText(Context context) {
		this(context, null);
	}

	public RichAreaEditorText(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleView = new EditText(context);
		titleView.setSingleLine(true);
		container.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Starts the body with one empty text segment so there is a place to type and an anchor
		// for the first image.
		lastFocusEdit = addTextSegment(container.getChildCount(), "");
	}

	public EditText getTitleView() {
		return titleView;
	}

	public void setClickListener(IRichImageClickListener listener) {
		this.clickListener = listener;
	}

	private EditText addTextSegment(int index, String text) {
		final EditText edit = new EditText(getContext());
		edit.setBackgroundDrawable(null);
		edit.setText(text);
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lastFocusEdit = edit;
				}
			}
		});
		container.addView(edit, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return edit;
	}

	private void addImageSegment(int index, final String imagePath) {
		ImageView image = new ImageView(getContext());
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_START);
		image.setTag(imagePath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at one quarter of the width and height, a sixteenth of the pixels, for display;
		// the full path stays in the tag for buildEditData.
		options.inSampleSize = 4;
		image.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(imagePath, imageIndexOf(v));
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = MiscUtils.dpToPx(5);
		lp.bottomMargin = MiscUtils.dpToPx(5);
		container.addView(image, index, lp);
	}

	/**
	 * Counts the ImageViews before view, giving its zero-based position among images, or -1 if
	 * view is not a child.
	 */
	private int imageIndexOf(View view) {
		int index = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child == view) {
				return index;
			}
			if (child instanceof ImageView) {
				index++;
			}
		}
		return -1;
	}

	/**
	 * 在光标所在的文字段之后插入图片，图片后面接一个新的文字段
	 */
	@Override
	public void addImage(String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			return;
		}
		// With [title, text] and the text focused at index 1, the image goes to index 2 and the
		// new text segment to 3; the focused segment's text is not split at the cursor.
		int index = container.indexOfChild(lastFocusEdit);
		if (index < 0) {
			index = container.getChildCount() - 1;
		}
		addImageSegment(index + 1, imagePath);
		lastFocusEdit = addTextSegment(index + 2, "");
		lastFocusEdit.requestFocus();
	}

	@Override
	public void addImageList(List<String> imagePaths) {
		for (String path : imagePaths) {
			addImage(path);
		}
	}

	@Override
	public void addImageArray(String[] imagePaths) {
		addImageList(Arrays.asList(imagePaths));
	}

	@Override
	public int getImageCount() {
		int count = 0;
		for (int i = 1; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof ImageView) {
				count++;
			}
		}
		return count;
	}

	@Override
	public String getTitleData() {
		return titleView.getText().toString().trim();
	}

	@Override
	public boolean isContentEmpty() {
		for (RichEditorData data : buildEditData()) {
			// An image segment makes the content non-empty at once, while a text segment counts
			// only if it is non-blank after trimming, which is stricter than buildEditData's
			// length check.
			if (data.getImagePath() != null || !TextUtils.isEmpty(data.getText().trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 正文按顺序转成文字段和图片段，空的文字段不计
	 */
	@Override
	public List<RichEditorData> buildEditData() {
		List<RichEditorData> list = new ArrayList<RichEditorData>();
		for (int i = 1; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof ImageView) {
				list.add(RichEditorData.ofImage((String) child.getTag()));
			} else if (child instanceof EditText) {
				String text = ((EditText) child).getText().toString();
				// Whitespace-only text is kept, since only zero-length segments are skipped and
				// nothing is trimmed.
				if (text.length() > 0) {
					list.add(RichEditorData.ofText(text));
				}
			}
		}
		return list;
	}

	/**
	 * 恢复正文：texts 中的图片占位符依次换成 images 中的图片
	 */
	public void setContent(List<String> images, List<String> texts) {
		// Everything but the title is removed, including the view lastFocusEdit points to, which
		// is reassigned at the end.
		container.removeViews(1, container.getChildCount() - 1);
		int imageIndex = 0;
		StringBuilder pending = new StringBuilder();
		if (texts != null) {
			for (String text : texts) {
				// Plain strings pile up in pending and are flushed as one text segment before each
				// placeholder that still has an image. Placeholders past the end of images are
				// dropped, and images beyond the placeholders are never added. E.g. texts [a, b,
				// placeholder, c] with images [p] give title, text "ab", image p, text "c".
				if (IMAGE_HOLDER.equals(text) && images != null && imageIndex < images.size()) {
					addTextSegment(container.getChildCount(), pending.toString());
					pending.setLength(0);
					addImageSegment(container.getChildCount(), images.get(imageIndex++));
				} else if (!IMAGE_HOLDER.equals(text)) {
					pending.append(text);
				}
			}
		}
		// The trailing text, possibly empty, becomes the last segment, so each image added by
		// setContent is followed by a text segment.
		lastFocusEdit = addTextSegment(container.getChildCount(), pending.toString());
	}
}
