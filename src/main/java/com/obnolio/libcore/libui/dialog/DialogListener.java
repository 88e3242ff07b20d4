/*
 * Every method is either a no-op or forwards to the next method in its chain, so overriding one
 * method in a chain also catches calls to the methods before it. Example: overriding onPositive
 * receives onPositiveClick and onConfirm calls, but a direct onConfirmClick call skips it.
 */
package com.obnolio.libcore.libui.dialog;

import android.view.View;

/**
 * 对话框回调。各组同义的方法依次默认转给下一个，使用者覆写其中任一个即可：
 * 内容视图 createContentView → getContentView → createView → getCustomView → getDialogView；
 * 确定 onPositiveClick → onConfirm → onPositive → onConfirmClick；取消 onCancel → onNegativeClick → onNegative → onCancelClick；
 * 第三个按钮 onNeutralClick → onNeutral → onDiscard；关闭 onDismiss → onDismissed。
 */
public abstract class DialogListener {

	public View createContentView() {
		return getContentView();
	}

	public View getContentView() {
		return createView();
	}

	public View createView() {
		return getCustomView();
	}

	public View getCustomView() {
		return getDialogView();
	}

	public View getDialogView() {
		// End of the view chain, so the content view is null unless some method in the chain is
		// overridden.
		return null;
	}

	public void onPositiveClick() {
		onConfirm();
	}

	public void onConfirm() {
		onPositive();
	}

	public void onPositive() {
		onConfirmClick();
	}

	public void onConfirmClick() {
	}

	public void onCancel() {
		onNegativeClick();
	}

	public void onNegativeClick() {
		onNegative();
	}

	public void onNegative() {
		onCancelClick();
	}

	public void onCancelClick() {
	}

	public void onNeutralClick() {
		onNeutral();
	}

	public void onNeutral() {
		onDiscard();
	}

	public void onDiscard() {
	}

	/**
	 * 对话框创建时
	 */
	public void onInit() {
	}

	public void onShow() {
	}

	public void onDismiss() {
		onDismissed();
	}

	public void onDismissed() {
	}
}
