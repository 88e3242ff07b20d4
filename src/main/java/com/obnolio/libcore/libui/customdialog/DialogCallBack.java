/*
 * Callbacks for a dialog's OK, cancel and custom buttons, plus a View supplier.
 */
package com.obnolio.libcore.libui.customdialog;

import android.view.View;

public interface DialogCallBack {
	public void btnOKOnClickListener();
	public void btnCancleClickListene();
	public void btnSelfdefineClickListener();
	public View getLiveView();
}
