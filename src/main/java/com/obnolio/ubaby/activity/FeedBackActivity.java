/*
 * Lets the user type and send feedback text. A click on the submit button passes a repeat-click
 * guard and a length check, then shows a loading dialog and sends the text asynchronously through
 * ApiClient. The response callback closes the dialog; on errno 0 it sets submitted and closes the
 * screen, and on error it shows a message. A resize listener on the root layout tracks keyboard
 * visibility, which finish uses to hide the keyboard before closing.
 */
package com.obnolio.ubaby.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.utils.extend.ResizeLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends Main implements View.OnClickListener {
	
	private EditText contentEdit;
	private Button submitButton;
	private LoadingDialog loadingDialog;
	private boolean submitting = false;
	/**
	 * Set only after a successful send; finish uses it to decide whether to reset the text field.
	 */
	private boolean submitted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTitleBar(true, MiscUtils.getStringResource(R.string.activity_feed_back_title));
		// Also binds the views, so contentEdit and the button exist before any click or finish.
		setupResizeListener();
	}
	
	private void setupResizeListener() {
		bindViews();
		ResizeLayout root = (ResizeLayout) findViewById(R.id.rl_root);
		root.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// A shrinking height counts as the keyboard opening; growing or equal height
				// counts as closed.
				if (h < oldh) {
					keyboardVisible = true;
				} else {
					keyboardVisible = false;
				}
			}
		});
	}

	/**
	 * 绑定View
	 */
	private void bindViews() {
		contentEdit = (EditText) findViewById(R.id.et_content);
		submitButton = (Button) findViewById(R.id.feedSubmitBtn);
		submitButton.setOnClickListener(FeedBackActivity.this);
	}
	
	/**
	 * 用户输入合法性验证
	 */
	private boolean validateContent() {
		// Accepts 10 to 5000 characters inclusive: 9 characters shows setubaby_53, 5001 shows
		// forum_topic_add_2, and both return false.
		boolean ok = false;
		String content = contentEdit.getText().toString();
		if (content.length() > 5000) {
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_topic_add_2));
		} else if (content.length() < 10) {
			MiscUtils.logMessage(MiscUtils.getStringResource(R.string.setubaby_53));
		} else {
			ok = true;
		}
		return ok;
	}
	
	/**
	 * 提交意见反馈
	 */
	private void submitFeedback() {
		// Sends the whole text as a single "content" parameter to the "app"/"soft_feedback" call;
		// the result arrives later in the callback.
		List<BasicNameValuePair> paramLst = new ArrayList<BasicNameValuePair>();
		paramLst.add(new BasicNameValuePair("content", contentEdit.getText().toString()));
		ApiClient.getInstance().requestAsync("app", "soft_feedback", paramLst, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				// The dialog is dismissed first in both callbacks, so it closes whatever the
				// outcome.
				dismissLoading();
				if (json != null) {
					int status = json.getInt("errno");
					if(status == 0){
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.feed_back_success));
						submitted = true;
						finish();
					}
				}
			}
			
			@Override
			public void onError(JSONObject json, ErrorInfo error) {
				dismissLoading();
				// A JSON error body gets the feed_back_fail message; no body at all gets
				// other_438.
				if(json != null){
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.feed_back_fail));
				}else {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.other_438));
				}
			};
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.feedSubmitBtn) {
			// Rapid repeat clicks are rejected before validation, so they show no validation
			// message either.
			if (RepeatClickGuard.isRepeatClick()) {
				return;
			}
			if (validateContent() && !submitting) {
				showLoading("正在提交，请稍等....");
				submitFeedback();
			}
		}
	}

	@Override
	public void finish() {
		// Hides the keyboard before the window closes, using the state tracked by the resize
		// listener.
		if(keyboardVisible){
			hideKeyboard();
		}
		if (!submitted) {
			contentEdit.setText(contentEdit.getText().toString());
		}
		super.finish();
		
	}
	
	/**
	 * Runs on the UI thread so it can be called from any thread; the dialog is created on first
	 * use and then reused with a new message.
	 */
	public void showLoading(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(FeedBackActivity.this);
				}
				loadingDialog.setMessage(msg);
				if (!loadingDialog.isShowing()){
					loadingDialog.show();
				}
			}
		});
	}
	
	public void dismissLoading() {
		// Checks the dialog before posting, so calling this with no dialog or a hidden one does
		// nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingDialog.dismiss();
				}
			});
		}
	}
	
	private void hideKeyboard(){
		if(keyboardVisible){
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the reference makes later dismissLoading calls skip the dialog.
		loadingDialog = null;
	}
}
