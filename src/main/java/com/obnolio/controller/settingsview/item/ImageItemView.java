/*
 * A settings row that inflates the setting_view_image_item layout into this FrameLayout and keeps
 * references to its title, icon, image, arrow and container views. The two-argument constructor
 * then styles those views from SettingViewItem XML attributes, while bindItem styles them from a
 * SettingItem2 at run time. The one-argument constructor only inflates, so the row keeps the
 * layout's own defaults until bindItem is called. applyAttributes and bindItem both write to the
 * bound views, so inflateLayout must run first. The getters hand those same views to callers for
 * further changes.
 */
package com.obnolio.controller.settingsview.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.controller.settingsview.item2.SettingItem2;

/**
 * 设置模块图片item布局,布局由setting_view_image_item.xml解析而来
 */
public class ImageItemView extends FrameLayout {

	/**
	 * 设置容器
	 */
	private LinearLayout container = null;

	/**
	 * 图片
	 */
	private ImageView image = null;

	/**
	 * 箭头
	 */
	private ImageView arrow = null;

	/**
	 * 图标
	 */
	private ImageView icon = null;

	/**
	 * 标题文本
	 */
	private TextView title = null;

	/**
	 * 根元素视图
	 */
	private View rootView = null;

	/**
	 * LayoutInflater实例
	 */
	private LayoutInflater inflater = null;

	public ImageItemView(Context context) {
		super(context);
		inflateLayout(context);
		
	}
	
	public ImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
		applyAttributes(context, attrs);
	}
	
	/**
	 * 解析ImageItemView布局
	 */
	private void inflateLayout(Context context) {
		inflater = LayoutInflater.from(context);
		// No parent is passed, so the XML root's own layout attributes are not applied; addView
		// then gives it this FrameLayout's default layout params.
		rootView = inflater.inflate(R.layout.setting_view_image_item, null);
		addView(rootView);
		// The view lookups read from rootView, so they must come after inflation.
		bindViews();
	}
	
	/**
	 * 绑定TextView, ImageView实例到具体的视图
	 */
	private void bindViews() {
		title = (TextView)rootView.findViewById(R.id.setting_view_image_item_title);
		icon = (ImageView)rootView.findViewById(R.id.setting_view_image_item_icon);
		image = (ImageView)rootView.findViewById(R.id.setting_view_image_item_image);
		arrow = (ImageView)rootView.findViewById(R.id.setting_view_image_item_arrow);
		container = (LinearLayout)rootView.findViewById(R.id.setting_view_image_item_container);
	}
	
	/**
	 * 解析自定义属性
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		if(attrs != null) {
			// The TypedArray is released by recycle at the end of this block, and every read must
			// happen before that.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingViewItem);
			// An arrow attribute that resolves to no drawable, for example @null, falls back to
			// setting_view_arrow. A missing attribute leaves the layout's arrow unchanged.
			if (a.hasValue(R.styleable.SettingViewItem_arrow)) {
				Drawable d = a.getDrawable(R.styleable.SettingViewItem_arrow);
				if (d != null) {
					arrow.setImageDrawable(d);
				} else {
					arrow.setImageResource(R.drawable.setting_view_arrow);
				}
			}
			
			// Unlike the arrow, an image attribute that yields no drawable hides the image view.
			if (a.hasValue(R.styleable.SettingViewItem_image)) {
				Drawable d = a.getDrawable(R.styleable.SettingViewItem_image);
				if (d != null) {
					image.setImageDrawable(d);
				} else {
					image.setVisibility(View.GONE);
				}
			}
			
			if (a.hasValue(R.styleable.SettingViewItem_settingBackground)) {
				Drawable d = a.getDrawable(R.styleable.SettingViewItem_settingBackground);
				if (d != null) {
					container.setBackgroundDrawable(d);
				} else {
					container.setBackgroundResource(R.drawable.setting_view_item_selector);
				}
			}
			
			// The icon is the only view hidden when its attribute is absent, so an icon shows only
			// when a drawable is given.
			if(a.hasValue(R.styleable.SettingViewItem_drawable)) {
				Drawable d = a.getDrawable(R.styleable.SettingViewItem_drawable);
				if(d != null) {
					icon.setImageDrawable(d);
				} else {
					icon.setVisibility(View.GONE);
				}
			} else {
				icon.setVisibility(View.GONE);
			}

			if(a.hasValue(R.styleable.SettingViewItem_setTitle)) {
				String label = a.getString(R.styleable.SettingViewItem_setTitle);
				// An empty title leaves whatever text the layout already holds.
				if(!TextUtils.isEmpty(label)) {
					title.setText(label);
				}
			}

			if (a.hasValue(R.styleable.SettingViewItem_titleColor)) {
				ColorStateList c = a.getColorStateList(R.styleable.SettingViewItem_titleColor);
				if (c != null) {
					title.setTextColor(c);
				}
			}

			if (a.hasValue(R.styleable.SettingViewItem_titleSize)) {
				// applyDimension with COMPLEX_UNIT_PX returns its input unchanged. A 20dp
				// attribute at density 2 is read as 40 px and set as 40 px.
				int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.SettingViewItem_titleSize, 16), getResources().getDisplayMetrics());
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}

			// The container is clickable unless the attribute explicitly says false.
			if (a.hasValue(R.styleable.SettingViewItem_clickable)) {
				boolean clickable = a.getBoolean(R.styleable.SettingViewItem_clickable, true);
				container.setClickable(clickable);
			} else {
				container.setClickable(true);
			}
			a.recycle();
		}
	}
	
	/**
	 * A null item changes nothing. Otherwise each field is applied when present, and an empty
	 * title or null drawable hides its view. A null background falls back to the item selector.
	 */
	public void bindItem(SettingItem2 item) {
		if (item != null) {
			if (!TextUtils.isEmpty(item.getTitle())) {
				title.setText(item.getTitle());
			} else {
				title.setVisibility(View.GONE);
			}
			
			if (item.getDrawable() != null) {
				icon.setImageDrawable(item.getDrawable());
			} else {
				icon.setVisibility(View.GONE);
			}
			
			if (item.getInfo() != null) {
				image.setImageDrawable(item.getInfo());
			} else {
				image.setVisibility(View.GONE);
			}
			
			if (item.getBackground() != null) {
				container.setBackgroundDrawable(item.getBackground());
			} else {
				container.setBackgroundResource(R.drawable.setting_view_item_selector);
			}
			
			// Only non-zero values are applied; zero leaves the current color.
			if (item.getTitleColor() != 0) {
				title.setTextColor(item.getTitleColor());
			}
			
			// Sizes of zero or below leave the current text size.
			if (item.getTitleSize() > 0) {
				int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize(), getResources().getDisplayMetrics());
				title.setTextSize(size);
			}
		}
	}
	
	/**
	 * Returns the image view from the layout, the same one set by the image attribute and getInfo.
	 */
	public ImageView getmImage() {
		return image;
	}

	/**
	 * Returns the icon view, not a drawable.
	 */
	public ImageView getmDrawable() {
		return icon;
	}

	public TextView getmTitle() {
		return title;
	}

}
