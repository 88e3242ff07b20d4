/*
 * Shows a lazily created progress dialog that cannot be cancelled, for user registration and
 * change operations. onMessage updates the dialog's text on the UI thread. onError and onComplete
 * dismiss it. onSuccess and onError only show an alert when the message is non-empty, and both
 * return false.
 */
package com.obnolio.ubaby.logic.user;

import android.content.Context;
import android.view.KeyEvent;

import com.obnolio.controller.progressdialog.LoadingDialog;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Base;

public class CallbackWithProcessDialog implements UserRegProcess.UserRegCallback,
		UserChangeProcess.UserChangeCallback {
	private Context context;
	private LoadingDialog changeDialog;
	private String title = "";

	public CallbackWithProcessDialog(String title, Context context) {
		this.title = title;
		this.context = context;
	}

	public LoadingDialog getChangeDialog() {
		if (changeDialog == null) {
			// The dialog is built once and cached in changeDialog. While it is showing, the back
			// key is consumed and an alert appears instead. Touches outside the dialog do not
			// cancel it.
			changeDialog = new LoadingDialog(
					context) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
						Misc.alert("正在同步数据...");
						return true;
					}
					return super.onKeyDown(keyCode, event);
				}
			};
			changeDialog.setCanceledOnTouchOutside(false);
		}
		return changeDialog;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onMessage(final String message) {
		// The work is posted to the activity's UI thread because callers invoke this from worker
		// threads. Any exception while showing or updating the dialog is swallowed.
		Base.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!getChangeDialog().isShowing()) {
						try {
							getChangeDialog().show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// changeDialog is non-null here because getChangeDialog above has created it.
					changeDialog.setText(message);
				} catch (Exception e) {
				}
			}
		});

	}

	@Override
	public boolean onError(Object message) {
		if (message != null && !message.equals("")) {
			Base.alertStatic(message);
		}
		try {
			getChangeDialog().dismiss();
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onComplete(Object message) {
		try {
			getChangeDialog().dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onSuccess(Object message, String newUserName, String password) {
		if (message != null && !message.equals("")) {
			Base.alertStatic(message);
		}
		return false;
	}

}
