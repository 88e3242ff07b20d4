/*
 * Defines a horizontal board view that inflates its layout into itself and forces wrap-content
 * layout parameters after XML inflation. The nested enum links a numeric type id to a view id and
 * a layout id, and reports that type id through getId. The view's click handling, view setup,
 * measuring and current type do no work of their own yet.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.libcore.util.MiscUtils.IdentifiableEnum;
import com.obnolio.ubaby.R;

public class BulletinBoardWidget extends LinearLayout implements View.OnClickListener {

	/**
	 * 标记类型
	 */
	private BulletinType bulletinType = null;

	/**
	 * 标准构造函数
	 */
	public BulletinBoardWidget(Context context) {
		// Passing null attributes sends creation through the two-argument constructor, so the
		// layout is inflated on both paths.
		this(context, null);
	}

	/**
	 * 带属性的构造函数,加载布局
	 */
	public BulletinBoardWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this makes the inflated children direct children of this widget.
		LayoutInflater.from(context).inflate(R.layout.bulletinboardview, this,
				true);
		initViews();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
	}

	/**
	 * 获取切换状态
	 */
	private BulletinType getCurType() {
		return BulletinType.BULLETIN;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// onFinishInflate runs only when the view is built from XML, so code-built instances keep
		// whatever layout params their parent assigns.
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 公告板类型
	 */
	public enum BulletinType implements IdentifiableEnum {
		/**
		 * The only constant: type id 1, which getId returns.
		 */
		BULLETIN(1, R.id.topBoardView, R.layout.index_board_view);

		BulletinType(int typeId, int viewId, int layoutId) {
			this.typeId = typeId;
			this.viewId = viewId;
			this.layoutId = layoutId;
		}

		int typeId;
		int viewId;
		int layoutId;

		@Override
		public int getId() {
			return typeId;
		}
	}
}
