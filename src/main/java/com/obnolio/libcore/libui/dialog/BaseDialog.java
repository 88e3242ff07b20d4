/*
 * Builds itself in onCreate. It sets the layout from getLayoutId, runs the subclass init hooks in
 * a fixed order, binds the negative and third buttons by id, and then applies stored texts and
 * visibility. Width, title visibility and outside-touch settings are kept in fields and read only
 * during onCreate, so they must be set before the first show. Button texts are also pushed to
 * buttons that are already bound.
 */
package com.obnolio.libcore.libui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.obnolio.libcore.R;

/**
 * 对话框基类：onCreate时载入getLayoutId()的布局，依次调用各init方法；
 * 取消按钮走onNegativeClick与取消流程（onDialogCancel），返回键与点击外部只走取消流程：
 * 有的取消按钮清除记录，不随返回键执行。
 */
public abstract class BaseDialog extends Dialog {

	protected Context context;
	protected View customView;
	protected Button positiveButton;
	protected Button negativeButton;
	protected Button thirdButton;
	protected String titleText = "";
	protected String messageText;
	protected String positiveButtonText;
	protected String negativeButtonText;
	protected String singleButtonText;
	protected DialogInterface.OnClickListener positiveListener;
	protected DialogInterface.OnClickListener negativeListener;

	private int dialogWidth;
	private boolean titleVisible = true;
	private boolean outsideTouchable;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Set in the constructor so cancel and dismiss reach the overridable hooks. A later
		// setOnCancelListener or setOnDismissListener call replaces these.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onDialogCancel();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onDialogDismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calling super directly bypasses any subclass override of setContentView.
		super.setContentView(getLayoutId());
		initParams();
		onPrepare();
		setCanceledOnTouchOutside(outsideTouchable);
		// A width of 0 or less keeps the theme's width.
		if (!isCustomStyle() && dialogWidth > 0) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = dialogWidth;
			getWindow().setAttributes(params);
		}
		initTitle();
		View titleLine = findViewById(R.id.title_divid_line);
		// Hidden only when the title is turned off and the layout contains this view. A missing id
		// is tolerated here and for the buttons below.
		if (!titleVisible && titleLine != null) {
			titleLine.setVisibility(View.GONE);
		}
		initMessage();
		initGravity();
		initMessageGravity();
		initCustomView();
		// Bound before initButtons, so a subclass can replace these click listeners there.
		View negative = findViewById(R.id.dialog_negativebutton);
		if (negative != null) {
			negative.setOnClickListener(getNegativeClickListener());
		}
		View third = findViewById(R.id.dialog_negativebutton3);
		if (third != null) {
			third.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onThirdButtonClick();
				}
			});
		}
		initButtons();
		// Applied after initButtons because thirdButton may only be assigned there. An earlier
		// setSingleButtonText call only stored the text.
		if (thirdButton != null && singleButtonText != null) {
			thirdButton.setText(singleButtonText);
		}
		if (negativeButton != null) {
			// A null or empty negative text hides the button. Example: setNegativeText("") before
			// show sets it to GONE.
			if (TextUtils.isEmpty(negativeButtonText)) {
				negativeButton.setVisibility(View.GONE);
			} else {
				negativeButton.setText(negativeButtonText);
			}
		}
		initBottomPanel();
		initExtra();
	}

	protected abstract int getLayoutId();

	protected abstract void initTitle();

	protected abstract void initMessage();

	protected abstract void initCustomView();

	protected abstract void initButtons();

	protected void initParams() {
	}

	protected void onPrepare() {
	}

	protected void initGravity() {
	}

	protected void initMessageGravity() {
	}

	protected void initBottomPanel() {
	}

	protected void initExtra() {
	}

	protected boolean isCustomStyle() {
		return false;
	}

	protected boolean isMessageCentered() {
		return false;
	}

	/**
	 * 确定按钮，返回true时关闭对话框
	 */
	protected boolean onPositiveClick() {
		if (positiveListener != null) {
			positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		}
		// Returning true lets getPositiveClickListener dismiss the dialog.
		return true;
	}

	protected void onNegativeClick() {
		if (negativeListener != null) {
			negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		}
	}

	protected void onThirdButtonClick() {
	}

	protected void onDialogCancel() {
	}

	protected void onDialogDismiss() {
	}

	protected View.OnClickListener getPositiveClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses only when onPositiveClick returns true, so an override can keep the
				// dialog open.
				if (onPositiveClick()) {
					dismiss();
				}
			}
		};
	}

	protected View.OnClickListener getNegativeClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onNegativeClick runs while the dialog is still showing. cancel() then calls
				// onDialogCancel and dismisses the dialog.
				onNegativeClick();
				cancel();
			}
		};
	}

	public void setPositiveListener(DialogInterface.OnClickListener listener) {
		this.positiveListener = listener;
	}

	public void setNegativeListener(DialogInterface.OnClickListener listener) {
		this.negativeListener = listener;
	}

	public void setDialogWidth(int width) {
		this.dialogWidth = width;
	}

	public void setTitleVisible(boolean visible) {
		this.titleVisible = visible;
	}

	public void setOutsideTouchable(boolean outsideTouchable) {
		this.outsideTouchable = outsideTouchable;
	}

	public void setCustomView(View view) {
		this.customView = view;
	}

	public void setDialogTitle(String title) {
		this.titleText = title;
	}

	public String getDialogTitle() {
		return titleText;
	}

	public void setTitleText(String title) {
		setDialogTitle(title);
	}

	public String getTitleText() {
		return titleText;
	}

	public void setDialogMessage(String message) {
		this.messageText = message;
	}

	public String getDialogMessage() {
		return messageText;
	}

	public void setMessageText(String message) {
		setDialogMessage(message);
	}

	public String getMessageText() {
		return messageText;
	}

	public void setPositiveButtonText(String text) {
		this.positiveButtonText = text;
		// The text is always stored, but the button is updated only when it is bound and the text
		// is non-null, so null keeps the current label.
		if (positiveButton != null && text != null) {
			positiveButton.setText(text);
		}
	}

	public void setNegativeButtonText(String text) {
		this.negativeButtonText = text;
		if (negativeButton != null && text != null) {
			negativeButton.setText(text);
		}
	}

	/**
	 * 单按钮样式下那个按钮（thirdButton）的文字
	 */
	public void setSingleButtonText(String text) {
		this.singleButtonText = text;
		// Same rule as the other button setters. Before thirdButton is bound, onCreate applies the
		// stored text.
		if (thirdButton != null && text != null) {
			thirdButton.setText(text);
		}
	}

	public void setPositiveText(String text) {
		setPositiveButtonText(text);
	}

	public void setNegativeText(String text) {
		setNegativeButtonText(text);
	}
}
