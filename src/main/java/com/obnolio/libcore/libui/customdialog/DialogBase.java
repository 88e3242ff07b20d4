/*
 * Maps BaseDialog's lifecycle hooks onto an older set of names, so subclasses implement
 * setBaseUIStyle, initDialogTitle, initDialogMessage, initDialogCustomView and
 * initDialogBtnListener. Setters store values in this class's own fields and also forward them to
 * BaseDialog, keeping both copies the same. The button step also uses dialog_negativebutton3 as
 * BaseDialog's thirdButton when none is set.
 */
package com.obnolio.libcore.libui.customdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.obnolio.libcore.libui.dialog.BaseDialog;

/**
 * 对话框基类的另一套方法名（布局、各init步骤、按钮点击），对应到BaseDialog的流程上
 */
public abstract class DialogBase extends BaseDialog {

	/**
	 * Holds the same context that BaseDialog.context receives.
	 */
	protected Context mainContext;
	protected View view;
	protected String title;
	protected String message;
	protected String namePositiveButton;
	protected String nameNegativeButton;
	protected String singleTitle;
	/** 单按钮样式的按钮 */
	protected Button dialog_negativebutton3;
	/** 子类在确定、取消按钮的点击里调用 */
	protected DialogInterface.OnClickListener onSuccessListener;
	/**
	 * These listeners are not copied into BaseDialog's positiveListener or negativeListener, so
	 * BaseDialog's default click handlers do not call them.
	 */
	protected DialogInterface.OnClickListener onCancelListener;

	public DialogBase(Context context, int theme) {
		super(context, theme);
		this.mainContext = context;
	}

	/**
	 * 对话框的布局
	 */
	protected abstract int setBaseUIStyle();

	protected abstract void initDialogTitle();

	protected abstract void initDialogMessage();

	protected abstract void initDialogCustomView();

	protected abstract void initDialogBtnListener();

	protected void initInvisibleButton() {
	}

	protected void onBuilding() {
	}

	protected boolean OnMessageCenter() {
		return false;
	}

	protected void setMessageCenter() {
	}

	/**
	 * 确定按钮，返回true时关闭对话框
	 */
	protected boolean OnClickPositiveButton() {
		return true;
	}

	protected void OnClickNegativeButton() {
	}

	protected void onDismiss() {
	}

	/**
	 * 对话框底部与屏幕底部的距离
	 */
	protected void setPosition(int position) {
	}

	@Override
	protected final int getLayoutId() {
		// Final, so the layout can only come from setBaseUIStyle.
		return setBaseUIStyle();
	}

	@Override
	protected void onPrepare() {
		onBuilding();
	}

	@Override
	protected void initTitle() {
		initDialogTitle();
	}

	@Override
	protected void initMessage() {
		initDialogMessage();
	}

	@Override
	protected void initMessageGravity() {
		setMessageCenter();
	}

	@Override
	protected boolean isMessageCentered() {
		return OnMessageCenter();
	}

	@Override
	protected void initCustomView() {
		initDialogCustomView();
	}

	@Override
	protected void initButtons() {
		initDialogBtnListener();
		// Runs after initDialogBtnListener, so a button bound there can become thirdButton, and
		// BaseDialog then applies singleButtonText to it. A thirdButton that is already set is
		// kept.
		if (thirdButton == null) {
			thirdButton = dialog_negativebutton3;
		}
		initInvisibleButton();
	}

	@Override
	protected boolean onPositiveClick() {
		// This replaces BaseDialog's default, so positiveListener is not called unless the
		// subclass does it. The default here returns true, which closes the dialog.
		return OnClickPositiveButton();
	}

	@Override
	protected void onNegativeClick() {
		OnClickNegativeButton();
	}

	@Override
	protected void onDialogDismiss() {
		onDismiss();
	}

	protected View.OnClickListener GetPositiveButtonOnClickListener() {
		return getPositiveClickListener();
	}

	protected View.OnClickListener GetNegativeButtonOnClickListener() {
		return getNegativeClickListener();
	}

	public void setTitle(String title) {
		this.title = title;
		// Also forwards to BaseDialog so titleText matches. The field here is what getTitle
		// returns.
		setDialogTitle(title);
	}

	public String getTitle() {
		return title;
	}

	public void setMessage(String message) {
		this.message = message;
		setDialogMessage(message);
	}

	public String getMessage() {
		return message;
	}

	public void setSingleTitle(String singleTitle) {
		this.singleTitle = singleTitle;
		setSingleButtonText(singleTitle);
	}

	public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
		this.onSuccessListener = listener;
	}

	public void SetOnCancelListener(DialogInterface.OnClickListener listener) {
		this.onCancelListener = listener;
	}

	public void setNamePositiveButton(String name) {
		this.namePositiveButton = name;
		setPositiveButtonText(name);
	}

	public void setNameNegativeButton(String name) {
		this.nameNegativeButton = name;
		setNegativeButtonText(name);
	}

	public void setView(View view) {
		this.view = view;
		setCustomView(view);
	}

	public void setWidth(int width) {
		// BaseDialog reads the width only in onCreate, and only when it is positive and the dialog
		// is not in custom style.
		setDialogWidth(width);
	}

	public void setHasTitle(boolean hasTitle) {
		setTitleVisible(hasTitle);
	}

	/**
	 * 点击对话框外部是否关闭
	 */
	public void setCancel(boolean cancel) {
		// Applied in BaseDialog.onCreate, so it must be called before the first show to take
		// effect.
		setOutsideTouchable(cancel);
	}
}
