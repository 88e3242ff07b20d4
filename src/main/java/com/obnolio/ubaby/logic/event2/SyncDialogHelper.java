package com.obnolio.ubaby.logic.event2;

import android.content.Context;
import android.view.KeyEvent;

import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;

/**
 * Shows a loading dialog while a sync runs and closes it when a result arrives.
 */
public class SyncDialogHelper implements LoginManager.LoginListener, AccountLogic.UiView {
	private String tag = ""; // 接口标志

	private Context context;
	public SyncDialogHelper(String usage, Context context) {
		this.tag = usage;
		this.context = context;
	}
	
	private LoadingDialog dialog;
	/**
	 * Created once, on the given context. Back is swallowed while it shows, with only a log
	 * line, and touches outside do not cancel it.
	 */
	public LoadingDialog getDialog(){
		if(null==dialog){
			dialog = new LoadingDialog(context){
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
						MiscUtils.logMessage("正在同步数据...");
						return true;
					}
					return super.onKeyDown(keyCode, event);
				}
			};
			dialog.setCanceledOnTouchOutside(false);
		}
		return dialog;
	}

	@Override
	public void showMessage(final String msg) {
		// Dialog work runs on the current activity's UI thread. Show failures are printed; any
		// other failure is ignored.
		Base.getCurrentActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (!getDialog().isShowing()) {
						try {
							getDialog().show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					dialog.setMessage(msg);
				} catch (Exception localException) {
				}
			}
		});
	}

	@Override
	public boolean handleResult(Object data) {
		// Non-null, non-empty data is passed to Base.toastOnUiThread before the dialog is closed;
		// the method always returns false.
		if (null != data && !data.equals("")) {
			Base.toastOnUiThread(data);
		}

		try {
			getDialog().dismiss();
		} catch (Exception localException) {
		}
		return false;
	}

	@Override
	public void showResult(Object data) {
		try {
			getDialog().dismiss();
		} catch (Exception localException) {
		}
	}

	@Override
	public boolean handleResultDetail(Object data, String entity, String where) {
		if (null != data && !data.equals("")) {
			Base.toastOnUiThread(data);
		}
		return false;
	}

}
