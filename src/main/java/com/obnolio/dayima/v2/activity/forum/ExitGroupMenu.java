/*
 * A one-item pop-up menu that sends a "quit" request under "group/group" for the group id from the
 * "interest_group_groupid" extra. On success it shows a toast, sets result
 * ForumParams.GROUP_DELETE_ITEM and closes the menu. A server error or a missing id shows the
 * exit_error toast and leaves the menu open.
 */
package com.obnolio.dayima.v2.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import com.obnolio.controller.api.ApiRequester;
import com.obnolio.controller.popmenu.PopMenuBase;
import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.net.HttpRequest.ResponseCallback;
import com.obnolio.libcore.util.Misc;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出组
 */
public class ExitGroupMenu extends PopMenuBase {
	/**
	 * An empty string marks a missing id and keeps the equals check below from running on null.
	 */
	private String groupId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (null != intent && intent.hasExtra("interest_group_groupid")) {
			groupId = intent.getStringExtra("interest_group_groupid");
		}
		addItem(new PopItem(Misc.getString(R.string.exit_group), PopItemStyle.NORAML, new ItemClickListener() {
			@Override
			public void onClick() {
				if(!groupId.equals("")){
					List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					// The key here is the singular "group_id".
					nameValuePairs.add(new BasicNameValuePair("group_id", groupId));
					
					ApiRequester.getInstance().request("group/group", "quit",nameValuePairs, new ResponseCallback() {
								@Override
								public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
									Misc.showToast(Misc.getString(R.string.exit_ok));
									// The caller gets the same result code as after a delete, so
									// it cannot tell the two cases apart by code alone.
									setResult(ForumParams.GROUP_DELETE_ITEM);
									dismissMenu();
								}
								@Override
								public void onError(JSONObject json) {
									Misc.showToast(Misc.getString(R.string.exit_error));
								}
					});
				} else {
					Misc.showToast(Misc.getString(R.string.exit_error));
				}
			}
		}));
	}
}
