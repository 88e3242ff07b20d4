/*
 * Holds display settings for a floating text view, gathered by a nested fluent Builder, and
 * attaches that view to the activity's content view. build() checks the activity and text and
 * supplies a default FloatUpAnimation. show() finds or creates one shared FrameLayout wrapper by
 * id, adds a new FloatingTextView to it and hands the builder over to that view. showAt forwards
 * to the view made by show(), so show() must be called first.
 */
package com.obnolio.controller.utils.animations;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnolio.controller.R;
import com.obnolio.controller.utils.animations.spring.FloatUpAnimation;

/**
 * FloatingText
 * 
 */
public class FloatingText {

	private Builder builder;

	private FrameLayout wrapper;
	private FloatingTextView textView;


	protected FloatingText(Builder builder) {

		this.builder = builder;

	}


	/**
	 * Uses the text view created by the latest show() call; before any show() call textView is
	 * still null.
	 */
	public void showAt(View hotView) {
		textView.showAt(hotView);
	}

	public FloatingTextView show() {
		// The content container is only used when no wrapper with this id exists yet; later show()
		// calls reuse that wrapper, so their text views stack in one layout.
		ViewGroup container = (ViewGroup) builder.getActivity().findViewById(android.R.id.content);
		wrapper = (FrameLayout) builder.getActivity().findViewById(R.id.FloatingText_wrapper);
		if (wrapper == null) {
			wrapper = new FrameLayout(builder.getActivity());
			wrapper.setId(R.id.FloatingText_wrapper);
			container.addView(wrapper);
		}
		textView = new FloatingTextView(builder.getActivity());
		// Raising the wrapper keeps it above content children that were added after it.
		wrapper.bringToFront();
		wrapper.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The builder goes to the view after the view is attached to the wrapper, so the view has
		// a parent when it reads its settings.
		textView.setFloatingTextBuilder(builder);

		return textView;
	}



	public static class Builder {

		private Activity activity;

		/**
		 * Defaults to an empty string, so build() rejects the text only when setText(null) was
		 * called.
		 */
		private String text = "";

		private int textColor = Color.RED;

		private int textSize;

		private int offsetX;

		private int offsetY;

		private int width, height;

		private PathProvider pathProvider;

		private FloatingTextAnimation animation;

		public Builder(Activity activity) {

			this.activity = activity;

		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public Activity getActivity() {
			return activity;
		}

		public int getOffsetX() {
			return offsetX;
		}

		public int getOffsetY() {
			return offsetY;
		}

		public FloatingTextAnimation getAnimation() {
			return animation;
		}

		public PathProvider getPathProvider() {
			return pathProvider;
		}

		public String getText() {
			return text;
		}

		public int getTextColor() {
			return textColor;
		}

		public int getTextSize() {
			return textSize;
		}

		public Builder setTextColor(int textColor) {
			this.textColor = textColor;
			return this;
		}

		public Builder setTextSize(int textSize) {
			this.textSize = textSize;
			return this;
		}



		public Builder setOffsetX(int offsetX) {
			this.offsetX = offsetX;
			return this;
		}

		public Builder setOffsetY(int offsetY) {
			this.offsetY = offsetY;
			return this;
		}

		public Builder setText(String textContent) {
			this.text = textContent;
			return this;
		}

		/**
		 * Throws NullPointerException for a null activity or text, and falls back to
		 * FloatUpAnimation when none is set.
		 */
		public FloatingText build() {
			if (activity == null)
				throw new NullPointerException("activity should not be null");
			if (text == null)
				throw new NullPointerException("textContent should not be null");
			if (animation == null) {
				animation = new FloatUpAnimation();
			}
			return new FloatingText(this);
		}
	}
}
