package com.obnolio.controller.mydialog;

import android.content.Context;

/**
 * A titled message with a confirm and a cancel button; the confirm button calls the success
 * listener.
 */
public class DialogTips extends DialogWarn {

	public DialogTips(Context context, String message, String okText, String cancelText, String title, boolean cancelable) {
		super(context, title, message, false, true);
		super.setNamePositiveButton(okText);
		super.setNameNegativeButton(cancelText);
		super.setCancel(cancelable);
	}

	public DialogTips(String title, String okText, String cancelText, String message, boolean cancelable, Context context) {
		this(context, message, okText, cancelText, title, cancelable);
	}
}
