/*
 * Builds a top bar from the TopBarStyle attributes styleType and needDark. It picks a BarStyle,
 * makes sure that style's layout is present as a child by finding or inflating it, and then looks
 * up the left button, right text, right button, custom view and title inside it. needDark chooses
 * between resources resolved by name through SkinResolver and the app's fixed drawable and colour
 * resources. In edit mode the constructor returns before any lookup, so every getter returns null.
 */
package com.obnolio.controller.topbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.libcore.util.MiscUtils.IdentifiableEnum;

/**
 * 标题栏样式.<br>
 */
public class MultipleTopBar extends RelativeLayout {
	/** 左侧按钮. */
	private View leftView;

	/** 右侧按钮只显示文字. */
	private TextView rightTextView;
	/** 右侧按钮. */
	private View rightButton;
	/** 自定义的右按钮. */
	private View customView;
	/** 标题显示 */
	private TextView titleView;
	private View rootView;
	public int styleType = 0;
	public boolean needDark = false;
	public BarStyle barStyle;

	public MultipleTopBar(Context context) {
		this(context, null);
	}

	public MultipleTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}
		// The styled attributes are recycled before attachAndShow, once both values have been
		// read.
		TypedArray mStyle = context.obtainStyledAttributes(attrs, R.styleable.TopBarStyle);
		styleType = mStyle.getInt(R.styleable.TopBarStyle_styleType, 0);
		needDark = mStyle.getBoolean(R.styleable.TopBarStyle_needDark, false);
		// Styles 0 and 1 both use the default bar; barStyle must be non-null before attachAndShow below.
		switch (styleType) {
			case 0:
				barStyle = BarStyle.ForumDefaultBar;
				break;
			case 1:
				barStyle = BarStyle.ForumDefaultBar;
				break;
		}
		mStyle.recycle();
		// attachAndShow adds the style's layout to this bar, which initViews needs, since it
		// searches this view for the style's ids.
		barStyle.attachAndShow(this, context);
		initViews();

	}

	/**
	 * 设置头部风格
	 *
	 * @param styleType 风格类型
	 * @param needDark  按钮图标是否反色
	 */
	public void setTopBarStyle(int styleType, boolean needDark) {
		// Only stores the values: nothing is re-skinned here, and refreshSkin later reads
		// needDark.
		this.styleType = styleType;
		this.needDark = needDark;
	}

	private void initViews() {
		// Each chained lookup needs the outer id to exist in the inflated layout, or the inner
		// findViewById call throws NullPointerException.
		leftView = findViewById(R.id.topbar_left_btn).findViewById(R.id.left_btn);
		rightTextView = (TextView) findViewById(R.id.topbar_right_btn).findViewById(R.id.rightTxt);
		customView = findViewById(R.id.topbar_right_btn).findViewById(R.id.right_custom_view);
		rightButton = findViewById(R.id.topbar_right_btn).findViewById(R.id.rightBtn);
		titleView = (TextView) findViewById(R.id.actionBarTitle);
		// Root of the style layout, found by the root id that BarStyle exposes through getId.
		rootView = findViewById(barStyle.getId());
		if (needDark) {
			SkinResolver.applyBackgroundResource(rootView, SkinResolver.SkinTarget.FORUM_SKIN, "comm_normal_titlebar_bg");
			SkinResolver.applyBackgroundResource(leftView, SkinResolver.SkinTarget.FORUM_SKIN, "common_back");
			SkinResolver.applyTextColor(titleView, SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
			SkinResolver.applyTextColor(rightTextView, SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
		} else {
			rootView.setBackgroundResource(R.drawable.comm_normal_titlebar_bg);
			titleView.setTextColor(getResources().getColor(R.color.comm_topbar_title_txt));
			rightTextView.setTextColor(getResources().getColor(R.color.comm_topbar_title_txt));
			// The back button is still skinned by name in the light branch, using a different
			// resource name from the dark branch.
			SkinResolver.applyBackgroundResource(leftView, SkinResolver.SkinTarget.FORUM_SKIN, "common_back_normal");

		}

	}

	public View getLeftView() {
		return leftView;
	}

	public TextView getRightTxtView() {
		return rightTextView;
	}

	public View getRightBtnView() {
		return rightButton;
	}

	public View getCustomView() {
		return customView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void refreshSkin() {
		// Repeats the dark-branch lookups for root, back button and title only. When needDark is
		// false this changes nothing.
		if (needDark) {
			SkinResolver.applyBackgroundResource(rootView, SkinResolver.SkinTarget.FORUM_SKIN, "comm_normal_titlebar_bg");
			SkinResolver.applyBackgroundResource(leftView, SkinResolver.SkinTarget.FORUM_SKIN, "common_back");

			SkinResolver.applyTextColor(titleView, SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");

		}
	}

	/**
	 * 标题栏样式.<br>
	 */
	public enum BarStyle implements IdentifiableEnum {
		/**
		 * Single style: style type 0, the root view id that findOrInflateView searches for, and
		 * the layout inflated when that id is absent.
		 */
		ForumDefaultBar(0, R.id.normalActionBarRoot, R.layout.topbar_style_normal);

		int styleType;
		int rootId;
		int layoutId;

		private BarStyle(int styleType, int rootId, int layoutId) {
			this.styleType = styleType;
			this.rootId = rootId;
			this.layoutId = layoutId;
		}

		@Override
		public int getId() {
			return rootId;
		}

		/**
		 * Reuses an existing root if contentView already holds one. Otherwise it inflates without
		 * a parent, gives the view match-parent RelativeLayout params and adds it when contentView
		 * is a ViewGroup. The view is returned even when it is not added.
		 */
		View findOrInflateView(View contentView, Context mContext) throws InstantiationException, IllegalAccessException {
			View targetView = contentView.findViewById(rootId);
			if (targetView == null) {
				targetView = LayoutInflater.from(mContext).inflate(layoutId, null);
				if (contentView instanceof ViewGroup) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					targetView.setLayoutParams(params);
					((ViewGroup) contentView).addView(targetView);
				}
			}
			return targetView;
		}

		void attachAndShow(View contentView, Context mContext) {
			try {
				View targetView = findOrInflateView(contentView, mContext);
				// Visibility is set only when the view is not shown, and both declared exceptions
				// are just printed.
				if (targetView != null && !targetView.isShown()) {
					targetView.setVisibility(View.VISIBLE);
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

	}

}
