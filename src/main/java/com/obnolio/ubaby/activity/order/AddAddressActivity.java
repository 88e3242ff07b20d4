/*
 * A form for a reservation contact's name and phone, used both to create a new entry and to edit
 * an existing one. initViews prefills the fields from intent extras, and a non-empty "name" extra
 * switches to edit mode. On save, both fields must be filled. Then addAddress or updateAddress
 * posts to the "user@userAddressInfo" service, and each callback shows a message, may set result
 * code 18, and finishes the activity.
 */
package com.obnolio.ubaby.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加预约人地址修改地址几乎一样
 */
public class AddAddressActivity extends Main implements View.OnClickListener{
	public EditText nameEdit;
	public EditText telEdit;
	/**
	 * Rebuilt from scratch on every request, so no values carry over between saves.
	 */
	public List<BasicNameValuePair> params;

	int addressId;
	/**
	 * Only a non-empty "name" extra sets this; a "phone" extra alone leaves the form in add mode.
	 */
	boolean isEditMode = false;
	public RelativeLayout saveButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleBar(true, "新增预约人地址");
		initViews();
	}
	
	public void initViews() {
		nameEdit = (EditText) findViewById(R.id.name);
		telEdit = (EditText) findViewById(R.id.tel);
		saveButton = (RelativeLayout) findViewById(R.id.saveAddress);
		saveButton.setOnClickListener(this);
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String phone = intent.getStringExtra("phone");
		// Defaults to 0 when the caller passes no "id" extra; only updateAddress sends it.
		addressId = intent.getIntExtra("id", 0);
		if(!TextUtils.isEmpty(name)) {
			nameEdit.setText(name);
			telEdit.setText(phone);
			isEditMode = true;
		}
	}

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveAddress:
			
			// TextUtils.isEmpty checks only length, so a field holding only spaces counts as
			// filled. With an empty field, a message is shown and no request is sent.
			if(TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(telEdit.getText())) {
				MiscUtils.logMessage("请把信息填写完整");
			} else {
				if(isEditMode) {
					updateAddress();
				} else {
		            addAddress();
				}
			}
			
			break;
		default:
			break;
		}
    }
	
	public void addAddress() {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userName", nameEdit.getText().toString()));
		params.add(new BasicNameValuePair("phone", telEdit.getText().toString()));
		ApiClient.getInstance().requestAsync("user@userAddressInfo", "addAddressInfo", params,
				new JsonCallback() {

					@Override
					public void onSuccess(JSONObject data) throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
						// errno is compared as the string "0". On any other value setResult is not
						// called, so the caller gets the default canceled result while the
						// activity still closes.
						if (data.getString("errno").equals("0")) {
							MiscUtils.logMessage("保存成功");
							setResult(18);
						} else {
							MiscUtils.logMessage("保存失败");
						}
						finish();
					}
					@Override
					public void onError(JSONObject data, ErrorInfo errorinfo) {
						MiscUtils.logMessage("保存失败");
						// On a network error the caller receives the same code 18 as on success,
						// and the screen closes either way.
						setResult(18);
						finish();
					}
				});
	}
	public void updateAddress() {
		params = new ArrayList<BasicNameValuePair>();
		// The id is sent as a decimal string, for example "0" when no "id" extra was given.
		params.add(new BasicNameValuePair("id", addressId+""));
		params.add(new BasicNameValuePair("userName", nameEdit.getText().toString()));
		params.add(new BasicNameValuePair("phone", telEdit.getText().toString()));
		ApiClient.getInstance().requestAsync("user@userAddressInfo", "updateAddressInfo", params,
				new JsonCallback() {

					@Override
					public void onSuccess(JSONObject data) throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
						if (data.getString("errno").equals("0")) {
							MiscUtils.logMessage("保存成功");
							setResult(18);
						} else {
							MiscUtils.logMessage("保存失败");
						}
						finish();
					}
					@Override
					public void onError(JSONObject data, ErrorInfo errorinfo) {
						MiscUtils.logMessage("保存失败");
						setResult(18);
						finish();
					}
				});
	}
	
}
