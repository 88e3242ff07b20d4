/*
 * Screen that collects a phone number, checks it, asks the user to confirm it in a dialog, then
 * calls the "user"/"sendverify" API with it as "mobile". A loading indicator covers the request.
 * On success InputIdentify is started with the number in the "phonenum" extra and this screen
 * finishes; on error the screen stays open for another try.
 */
package com.obnolio.ubaby.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.CustomViewDialog;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入手机号码
 */
public class InputPhone extends Main implements View.OnClickListener {

	private EditText phoneEdit;
	private TextView nextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, MiscUtils.getStringResource(R.string.activity_inputphone_title));
		phoneEdit = (EditText) findViewById(R.id.et_phone_num);
		nextView = (TextView) findViewById(R.id.next);
		nextView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			// Declared final so the dialog listener and the request callbacks can read it.
			final String phone;
			phone = phoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				MiscUtils.logObjectDetail("手机号码不能为空");
			} else if (phone.length() != 11) {
				MiscUtils.logObjectDetail("手机号格式不对");
			} else {
				View mDialogView = MiscUtils.inflateView(R.layout.phone_dialog);
				((TextView) mDialogView.findViewById(R.id.content)).setText(R.string.setubaby_72);
				((TextView) mDialogView.findViewById(R.id.phoneNum)).setText(phone);
				CustomViewDialog dialog = new CustomViewDialog(this, mDialogView, "确定", "取消", "确认手机号",true);
				dialog.setPositiveListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The confirm dialog closes first, and the loading indicator stays up
						// until one of the callbacks hides it.
						dialog.cancel();
						showLoading();
						ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("mobile", phone));
						ApiClient.getInstance().requestAsync("user", "sendverify",
								params, new JsonCallback() {
									@Override
									public void onSuccess(JSONObject jsonObject) throws JSONException,SecurityException,IllegalArgumentException,NoSuchMethodException,InstantiationException,IllegalAccessException,InvocationTargetException{
										// Passes the number under "phonenum", the key
										// InputIdentify reads to display it and to resend the
										// code.
										Intent intent = new Intent(InputPhone.this,InputIdentify.class);
										intent.putExtra("phonenum", phone);
										MiscUtils.startNewTask(intent);
										hideLoading();
										finish();
									}
									@Override
									public void onError(JSONObject jsonObject,ErrorInfo error) {
										// The message is logged only when the JSON body is
										// missing, but loading is hidden on every error.
										if (jsonObject == null) {
											MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.other_438));
										}
										hideLoading();
									}
								});
					}
				});
				dialog.show();
			}
			break;

		default:
			break;
		}

	}
}
