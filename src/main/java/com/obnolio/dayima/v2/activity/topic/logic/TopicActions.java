/*
 * Runs reply and moderation actions for a topic against the topic@topic API. applyTopicAction
 * turns an action type into an opt code and posts it to updateTopicAttr with the topic id. Delete
 * and report instead show a confirmation dialog first. Confirming a delete calls updateTopicOption
 * with DEL, which finishes the given activity on success; confirming a report calls submitReport.
 * startReplyTopic only launches ReplyTopicActivity with extras. Requests are asynchronous, so
 * results reach the JsonCallback handlers after these methods return.
 */
package com.obnolio.dayima.v2.activity.topic.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.a.DataCallback;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.ReplyTopicActivity;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.libui.dialog.ButtonStyle;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.util.MiscUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题相关的操作,举报,设精,置顶等
 */
public class TopicActions {

	/**
	 * 开始回复话题
	 */
	public static void startReplyTopic(Context context, boolean isShowReplyWedget, String... params) {
		// params is read by index: params[0] is the topic id, params[1] the group id and params[3]
		// the reply target. The caller must pass at least four values, or the array access throws.
		Intent intent = new Intent();
		intent.setClass(context, ReplyTopicActivity.class);
		intent.putExtra("topic_id", params[0]);
		intent.putExtra("group_id", params[1]);
		intent.putExtra("is_reply_topic", true);

		if (isShowReplyWedget) {
			intent.putExtra("mainpage_sister_toforum", "true");
		}

		if (!TextUtils.isEmpty(params[3])) {
			intent.putExtra("reply_who", params[3]);
		}

		MiscUtils.startNewTask(intent);
	}

	/**
	 * 话题的设精,置顶,删除,举报操作
	 */
	public static void applyTopicAction(ActionItem.ActionType type, String id, Activity activity, final DataCallback<String> callback) {

		// isPost stays true unless the type is delete or report, which go through a dialog instead
		// of this request.
		boolean isPost = true;
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		if (type == ActionItem.ActionType.CANCLESETESS) {
			param.add(new BasicNameValuePair("opt", "UNAE")); // unset elite
		} else if (type == ActionItem.ActionType.SETESS) {
			param.add(new BasicNameValuePair("opt", "AE"));

		} else if (type == ActionItem.ActionType.DELETETOPIC) {

			isPost = false;
			confirmDeleteTopic(id, activity);

		} else if (type == ActionItem.ActionType.REPORT) {
			isPost = false;
			report(id);

		} else if (type == ActionItem.ActionType.SETTOP) {
			param.add(new BasicNameValuePair("opt", "GT"));
		} else if (type == ActionItem.ActionType.CANCLESETTOP) {
			param.add(new BasicNameValuePair("opt", "UNGT"));
		}
		if (isPost) {
			param.add(new BasicNameValuePair("topicId", id));
			ApiClient.getInstance().requestAsync("topic@topic", "updateTopicAttr", param, new JsonCallback() {

				@Override
				public void onSuccess(JSONObject jsonObj) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
						InstantiationException, IllegalAccessException, InvocationTargetException {
					if (jsonObj != null) {
						if (callback != null) {
							// callback gets the identify field before errdesc is shown. A missing
							// key throws JSONException out of onSuccess, which skips the message.
							callback.onData(jsonObj.getString("identify"));
						}
						MiscUtils.logMessage(jsonObj.getString("errdesc"));
					}
				}

				@Override
				public void onError(JSONObject jsonObj, ErrorInfo failCode) {

				}
			});
		}
	}

	/**
	 * 显示删除话题对话框
	 */
	public static void confirmDeleteTopic(String tid, Activity activity) {
		MessageDialog dialog = new MessageDialog(2);
		dialog.setTitle(MiscUtils.getStringResource(R.string.dialog_title_27));
		// The parameters are not final, so these final copies are what let the anonymous
		// DialogListener capture the id, the dialog and the activity.
		final String topicId = tid;
		final MessageDialog dialog_ = dialog;
		final Activity ac = activity;
		dialog.setCallback(new DialogListener() {
			@Override
			public View getContentView() {
				View root = null;
				// The content is built in code whenever the dialog asks for it: a centred text on
				// the dialog background, using the application context.
				LinearLayout layout = new LinearLayout(Base.getAppContext());
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				layout.setGravity(Gravity.CENTER);
				layout.setLayoutParams(lp);
				layout.setPadding(0, 0, 0, 0);
				layout.setBackgroundResource(R.drawable.lib_core_ui_dialog_bg3);
				TextView txt = new TextView(Base.getAppContext());
				txt.setText(MiscUtils.getStringResource(R.string.other_100009));
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				txt.setTextColor(Base.getAppContext().getResources().getColor(R.color.forum_color_title_selected));
				txt.setGravity(Gravity.CENTER);

				layout.addView(txt);

				root = layout;
				return root;
			}

			@Override
			public void onDismissed() {

			}

			@Override
			public void onConfirm() {
				// Confirming sends opt DEL and passes the activity on, so a successful delete
				// finishes that screen. The dialog is dismissed at once, before the result
				// arrives.
				updateTopicOption(topicId, "DEL", ac);
				dialog_.dismiss();
			}

			@Override
			public void onCancel() {
				dialog_.dismiss();
			}
		});

		ButtonStyle btn1 = new ButtonStyle();
		btn1.setText(MiscUtils.getStringResource(R.string.other_100011));
		dialog.setButtonConfig(0, btn1);

		ButtonStyle btn2 = new ButtonStyle();
		btn2.setText(MiscUtils.getStringResource(R.string.other_100012));

		dialog.setButtonConfig(2, btn2);
		dialog.show();
	}

	/**
	 * 更新话题选项
	 * 
	 * @param topicId
	 *            话题id
	 */
	public static void updateTopicOption(String topicId, String postParam, final Activity activity) {
		// Posts topicId and opt to updateTopicAttr. confirmDeleteTopic uses this path with DEL.
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("topicId", topicId));
		param.add(new BasicNameValuePair("opt", postParam));
		ApiClient.getInstance().requestAsync("topic@topic", "updateTopicAttr", param, new JsonCallback() {
			@Override
			public void onError(JSONObject jsonObj, ErrorInfo failCode) {
				// Without a JSON body the failure is shown as a network error. With one, its
				// errdesc is shown, or a fallback string if that key is missing.
				if (jsonObj == null) {
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
				} else {
					try {
						MiscUtils.logMessage(jsonObj.getString("errdesc"));
					} catch (JSONException e1) {
						MiscUtils.logMessage(MiscUtils.getStringResource(R.string.other_100006));
					}
				}
			}
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {
				// Success finishes the given activity when there is one; with a null activity,
				// success does nothing visible.
				if (activity != null) {
					activity.finish();
				}
			}
		});
	}

	/**
	 * 话题的举报方法
	 */
	private static void report(final String toppicId) {

		// Uses the same dialog pattern as confirmDeleteTopic but sets no button configuration.
		// Only confirming reaches submitReport; cancelling just dismisses.
		MessageDialog dialog = new MessageDialog(2);
		dialog.setTitle(MiscUtils.getStringResource(R.string.dialog_title_27));
		final MessageDialog dialog_ = dialog;
		dialog.setCallback(new DialogListener() {

			@Override
			public View getContentView() {
				View root = null;
				LinearLayout layout = new LinearLayout(Base.getAppContext());
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				layout.setGravity(Gravity.CENTER);
				layout.setLayoutParams(lp);
				layout.setPadding(0, 0, 0, 0);
				layout.setBackgroundResource(R.drawable.lib_core_ui_dialog_bg3);
				TextView txt = new TextView(Base.getAppContext());
				txt.setText(MiscUtils.getStringResource(R.string.forum_topic_op_report));
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				txt.setTextColor(Base.getAppContext().getResources().getColor(R.color.forum_color_title_selected));
				txt.setGravity(Gravity.CENTER);

				layout.addView(txt);
				root = layout;
				return root;
			}

			@Override
			public void onDismissed() {

			}

			@Override
			public void onConfirm() {
				submitReport(toppicId);
				dialog_.dismiss();
			}

			@Override
			public void onCancel() {
				dialog_.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * 提交话题举报
	 * 
	 * @param topicId
	 *            话题编号
	 */
	private static void submitReport(String topicId) {
		// 举报帖子
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		// The report names the topic as obj_id with obj_type 1. Success shows a string resource,
		// and onError shows nothing.
		param.add(new BasicNameValuePair("obj_id", topicId));
		param.add(new BasicNameValuePair("obj_type", "1"));

		ApiClient.getInstance().requestAsync("topic@topic", "report", param, new JsonCallback() {
			@Override
			public void onError(JSONObject jsonObj, ErrorInfo failCode) {
			}
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {
				MiscUtils.logMessage(MiscUtils.getStringResource(R.string.other_1035));
			}
		});
	}
}
