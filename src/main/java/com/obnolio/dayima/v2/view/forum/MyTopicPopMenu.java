/*
 * Pop-up menu activity with one item that removes the topic given by the "topic_id" extra from the
 * user's favourites. Tapping the item shows a loading dialog and sends an asynchronous favdel
 * request to group/topic. Both callbacks close the dialog, show a message through Base.postToUi
 * and call dismissMenu. Only the success path sets RESULT_OK with a cancel_fav_success extra. On
 * failure no result is set, so the caller gets Android's default RESULT_CANCELED and can tell the
 * two outcomes apart.
 */
package com.obnolio.dayima.v2.view.forum;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.popmenu.PopMenuBase;
import com.obnolio.controller.progressdialog.LoadingDialog;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 论坛帖子的底部弹出菜单，用于取消收藏
 * 
 */
public class MyTopicPopMenu extends PopMenuBase {

	private String topicId;
	
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setText(Misc.getStrValue(R.string.dialog_msg_2));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// Read after the dialog is built, but before any click can happen, so the click handler
		// always sees the value from the launching intent, which is null if the extra is absent.
		topicId = getIntent().getStringExtra("topic_id");
		addItem(new PopItem(Misc.getStrValue(R.string.other_1031), PopItemStyle.NORAML, new ItemClickListener() {
			@Override
			public void onClick() {
					loadingDialog.show();
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("topic_id",topicId));
					
					PeriodAPI.getInstance().apiAsync("group/topic", "favdel", params, new BasicNetWork.JsonCallBack() {
						
						@Override
						public void onSuccess(JSONObject result) {
							closeLoadingDialog();
							Base.postToUi(Misc.getStrValue(R.string.other_1033));
							Intent data = new Intent();
							data.putExtra("cancel_fav_success", true);
							setResult(RESULT_OK, data);
							dismissMenu();
						}
						
						@Override
						public void onError(JSONObject result, ApiModel err) {
							closeLoadingDialog();
							Base.postToUi(Misc.getStrValue(R.string.other_1070));
							dismissMenu();
						}
					});
			}
		}));
	}

	/**
	 * The null and isShowing checks make this do nothing when the dialog is not on screen, so
	 * either callback can call it without first checking the dialog's state.
	 */
	private void closeLoadingDialog() {
		if (null != loadingDialog) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		
	}

}
