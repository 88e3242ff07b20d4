/*
 * Builds a DialogBase subclass whose body is a caller-supplied view, with an optional title, a
 * positive button and a cancel setting. Constructors store their settings in fields and pass the
 * rest to base-class setters. The overridden init hooks read those fields to show or hide parts of
 * the layout, and onBuilding applies the title and negative flags. Positive clicks notify
 * onSuccessListener with 1 and return dismissResult; negative clicks notify onCancelListener with
 * 0.
 */
package com.obnolio.controller.mydialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.libcore.libui.customdialog.DialogBase;

public class DialogWap extends DialogBase {

	/**
	 * Negative label that onBuilding applies only when hasNegative is true.
	 */
	private String negetiveText = "取消";


	/**
	 * Returned to the base class by OnClickPositiveButton; only the seven-argument constructor can
	 * set it to anything other than true.
	 */
	public boolean dismissResult = true;

	private boolean hasNegative;

	private boolean hasTitle;

	/**
	 * When true, initInvisibleButton hides the bottom button row and its divider line.
	 */
	public boolean isNoButton = false;

	/**
	 * Uses the library dialog style as the theme.
	 */
	public DialogWap(Context context) {
		this(context, R.style.lib_core_ui_dialog);
	}

	public DialogWap(Context context, int dialogThemeStyle) {
		super(context, dialogThemeStyle);
	}

	public DialogWap(Context context, View contentView, String title, String buttonText, boolean hasNegative,
			boolean hasTitle) {
		// Only this constructor lets the caller choose both hasNegative and hasTitle.
		this(context);// 初始化
		super.setView(contentView);
		super.setNamePositiveButton(buttonText);
		this.hasNegative = hasNegative;
		this.hasTitle = hasTitle;
		super.setTitle(title);
	}

	public DialogWap(Context context, View contentView, String buttonText, String negetiveText, String title,
			boolean isCancel) {
		this(context);// 初始化
		super.setView(contentView);
		super.setNamePositiveButton(buttonText);
		// hasNegative stays false because the given negative label goes straight to the base
		// class, so onBuilding must not overwrite it with the default.
		hasNegative = false;
		super.setNameNegativeButton(negetiveText);
		hasTitle = true;
		super.setTitle(title);
		super.setCancel(isCancel);
	}

	public DialogWap(Context context, View contentView, String buttonText, String negetiveText, String title,
			boolean dismiss, boolean isCancel) {
		this(context);// 初始化
		super.setView(contentView);
		super.setNamePositiveButton(buttonText);
		hasNegative = false;
		super.setNameNegativeButton(negetiveText);
		hasTitle = true;
		super.setTitle(title);
		// The only difference from the six-argument constructor is the dismiss flag returned on
		// positive clicks.
		dismissResult = dismiss;
		super.setCancel(isCancel);
	}

	/**
	 * Both title and negative flags stay false, so onBuilding turns the title off; with no
	 * positive label set, initDialogBtnListener hides that button.
	 */
	public DialogWap(Context context, View contentView, boolean isCancel, boolean isNoButton) {
		this(context);// 初始化
		super.setView(contentView);
		super.setCancel(isCancel);
		this.isNoButton = isNoButton;
	}

	@Override
	protected void initDialogBtnListener() {
		positiveButton = (Button) findViewById(R.id.dialog_positivebutton);
		negativeButton = (Button) findViewById(R.id.dialog_negativebutton);
		// A missing or empty positive label hides the button and shows the two spacers instead;
		// only a labelled button gets the click listener.
		if (namePositiveButton == null || namePositiveButton.length() <= 0) {
			positiveButton.setVisibility(View.GONE);
			findViewById(R.id.dialog_leftspacer).setVisibility(View.VISIBLE);
			findViewById(R.id.dialog_rightspacer).setVisibility(View.VISIBLE);
		} else {

			positiveButton.setText(namePositiveButton);
			positiveButton.setOnClickListener(GetPositiveButtonOnClickListener());
		}
	}

	@Override
	protected void initDialogCustomView() {
		// A custom view fills the custom frame and hides the plain content panel; with no view,
		// the custom panel itself is hidden.
		if (view != null) {
			FrameLayout custom = (FrameLayout) this.findViewById(R.id.dialog_custom);
			custom.addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
			findViewById(R.id.dialog_contentPanel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.dialog_customPanel).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initDialogMessage() {
	}

	@Override
	protected void initDialogTitle() {
		LinearLayout dialog_top = (LinearLayout) findViewById(R.id.dialog_top);
		View divid_line = findViewById(R.id.title_divid_line);
		// The title text comes from getTitle, which holds the value the constructors passed to
		// setTitle.
		if (hasTitle) {
			dialog_top.setVisibility(View.VISIBLE);
			TextView titleTextView = (TextView) findViewById(R.id.dialog_title);
			titleTextView.setText(getTitle());
		} else {
			dialog_top.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean OnClickPositiveButton() {
		// The listener is optional, and the 1 marks the positive button.
		if (onSuccessListener != null) {
			onSuccessListener.onClick(this, 1);
		}
		return dismissResult;
	}

	@Override
	protected void OnClickNegativeButton() {
		if (onCancelListener != null) {
			onCancelListener.onClick(this, 0);
		}
	}

	@Override
	protected boolean OnMessageCenter() {
		return false;
	}

	@Override
	protected void setMessageCenter() {
	}

	@Override
	protected int setBaseUIStyle() {
		return R.layout.libcore_ui_ubaby_dialog_base;
	}

	@Override
	protected void setPosition(int position) {

	}

	@Override
	protected void onDismiss() {
		// The dismissal hook closes the dialog directly.
		dismiss();
	}

	@Override
	protected void onBuilding() {
		if (hasNegative) {
			super.setNameNegativeButton(negetiveText);
		}

		// Constructors that take no title leave hasTitle false, and that is passed on to the base
		// class here.
		if (!hasTitle) {
			super.setHasTitle(false);
		}
	}

	@Override
	protected void initInvisibleButton() {
		if (isNoButton) {
			LinearLayout bottomRootLinear = (LinearLayout) findViewById(R.id.dialog_bottom);
			View bottomLine = findViewById(R.id.buttonLine);
			bottomRootLinear.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
		}
	}
}
