/*
 * Drives a user's entry into a group from a topic screen and reports every outcome through one
 * CheckAndAddListener. checkAndAdd sends anonymous users to login and passes logged-in users
 * straight on. checkIdentity asks the server for the user's identity in a group and maps the
 * answer to a listener call. addGroup asks for confirmation, then branches to a public join or a
 * secret join that needs a reason. A single shared instance holds the listener, the dialogs and
 * two static flags. The listener must be set first, because every path calls it without a null
 * check.
 */
package com.obnolio.dayima.v2.activity.topic.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.dialog.customdialog.DialogFactory;
import com.obnolio.controller.mydialog.DialogTips;
import com.obnolio.controller.mydialog.DialogWarn;
import com.obnolio.controller.progressdialog.LoadingDialog;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.TransitionLogic;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.libui.customdialog.BtnStyle;
import com.obnolio.libcore.libui.customdialog.DialogBase;
import com.obnolio.libcore.libui.customdialog.DialogCallBack;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入种子群
 */
public class JoinGroupUtil {

	/**
	 * 种子群验证状态
	 */
	public static final int VISITOR = -1;// 游客
	/**
	 * The server returns the identity as a string, so checkIdentity compares it with
	 * String.valueOf of these codes; for example, "-2" matches VERIFY.
	 */
	public static final int CAPTAIN = 1;// 管理员
	public static final int MEMBER = 0;// 成员
	public static final int VERIFY = -2;// 待验证
	public static final int REFUSE = -3;// 拒绝加入
	public static final int FAIL = -4;// 获取种子群验证状态请求失败

	/**
	 * Dialog fields live on the shared instance, so a later call replaces whatever an earlier
	 * caller left in them.
	 */
	private DialogFactory addReasonDlg;
	private View reasonLayout;
	private LoadingDialog loadingDlg;
	private DialogWarn addGroupDialog;
	private DialogTips addGroupDlg;

	/**
	 * Created on the first getInstance call and reused afterwards, so the listener and dialogs
	 * persist between callers.
	 */
	private static JoinGroupUtil dlg = null;

	private CheckAndAddListener checkAndAddListenr;
	/**
	 * Set to true after addGroup calls showDialog, even when showDialog skipped a finishing
	 * activity; getInstance resets it.
	 */
	private static boolean hasShowAddGroup = false;

	/**
	 * Stops a second anonymous check from opening the login page again; that later call only
	 * closes the activity.
	 */
	private static boolean hasShowLogin = false;
	
	protected static boolean need_change_bg = true;

	private JoinGroupUtil() {

	}

	/**
	 * activity_name is not read. Each call clears both flags, including when an existing instance
	 * is reused.
	 */
	public static JoinGroupUtil getInstance(String activity_name) {
		if (null == dlg) {
			dlg = new JoinGroupUtil();
		}
		hasShowAddGroup = false;
		hasShowLogin = false;
		return dlg;
	}

	/**
	 * 设置监听
	 */
	public void setCheckAndAddListener(CheckAndAddListener checkAndAddListenr) {
		this.checkAndAddListenr = checkAndAddListenr;
	}

	public void checkAndAdd(final Context context, final String groupId) {
		// On the first anonymous call this opens login, hides the content and closes the activity;
		// later calls before the next getInstance only close it.
		if (ForumUtil.isAnonymouse()) { // 匿名用户
			if (hasShowLogin) {
				checkAndAddListenr.closeActivity();
			} else {
				TransitionLogic.openLoginAndRegPage();
				checkAndAddListenr.setContentVisibility(View.GONE);
				checkAndAddListenr.closeActivity();
				hasShowLogin = true;
			}
			need_change_bg = false;
		} else {
			// Logged-in users are reported as MEMBER with group type "0" and an empty title, with
			// no server request.
			checkAndAddListenr.onChecked(MEMBER, "0", "");
			need_change_bg = false;
		}
		if(need_change_bg){
			if (SkinManager.getForumStyle().equals(SkinManager.SKIN_STYLE.DARK.getStyle())) {
				((Base) context).getWindow().setBackgroundDrawableResource(R.color.dark_forum_reply_bg);
			} else {
				((Base) context).getWindow().setBackgroundDrawableResource(R.color.forum_reply_bg);
			}
		}
	}

	/**
	 * 检测用户身份
	 */
	public void checkIdentity(final Context context, String groupId) {
		// The loading dialog is shown before the request; cancelling it closes the activity.
		showLoadingDialog(context, R.string.other_1060);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("group_id", groupId));
		PeriodAPI.getInstance().apiAsync("topic@topicGroup", "check", pairs, new BasicNetWork.JsonCallBack() {

			@Override
			public void onSuccess(JSONObject json) {
				closeLoadingDialog(context);
				// A missing "data" object, or any missing key (getString throws JSONException),
				// ends in closeActivity rather than onChecked.
				if (json.has("data")) {
					try {
						JSONObject data = json.getJSONObject("data");
						String groupType = data.getString("type");
						String groupIdentity = data.getString("current_user_indentify");
						String groupTitle = data.getString("group_title");
						// Only VERIFY and unknown codes skip onChecked. For example, "-3" calls
						// onChecked(REFUSE, ...), while "-2" shows a notice and closes the
						// activity.
						if (String.valueOf(CAPTAIN).equals(groupIdentity)) { // 队长
							checkAndAddListenr.onChecked(CAPTAIN, groupType, groupTitle);
						} else if (String.valueOf(MEMBER).equals(groupIdentity)) { // 成员
							checkAndAddListenr.onChecked(MEMBER, groupType, groupTitle);
						} else if (String.valueOf(VISITOR).equals(groupIdentity)) { // 游客
							checkAndAddListenr.onChecked(VISITOR, groupType, groupTitle);
						} else if (String.valueOf(VERIFY).equals(groupIdentity)) { // 待验证
							Misc.alert(Misc.getStrValue(R.string.forum_topic_reply_3));
							checkAndAddListenr.closeActivity();
						} else if (String.valueOf(REFUSE).equals(groupIdentity)) { // 拒绝加入
							checkAndAddListenr.onChecked(REFUSE, groupType, groupTitle);
						} else {
							checkAndAddListenr.closeActivity();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						checkAndAddListenr.closeActivity();
					}
				} else {
					checkAndAddListenr.closeActivity();
				}
			}

			@Override
			public void onError(JSONObject json, ApiModel err) {
				closeLoadingDialog(context);
				// The error text is shown only when it is non-empty, but the activity closes
				// either way.
				if (null != err && StringsUtils.isNotEmpty(err.errdesc)) {
					Misc.alert(err.errdesc);
				}
				checkAndAddListenr.closeActivity();
			}
		});

	}

	/**
	 * 加入种子群
	 */
	public void addGroup(final Context context,final String groupType, final String groupTitle, final String groupId,final boolean isFromSister) {
		addGroupDialog = new DialogWarn(context, null, Misc.getStrValue(R.string.other_1044), Misc.getStrValue(R.string.other_1044));
		addGroupDialog.setMessage(String.format(Misc.getStrValue(R.string.other_1045), groupTitle));
		// Cancelling the confirmation closes the activity, so a user who declines leaves the
		// screen.
		addGroupDialog.SetOnCancelListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addGroupDialog.dismiss();
				checkAndAddListenr.closeActivity();
			}
		});
		addGroupDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addGroupDialog.dismiss();
				// Type "1" takes the reason-dialog path; any other value, including "0" from
				// checkAndAdd, takes the direct public join.
				if ("1".equals(groupType)) {
					addSecretGroup(context, groupId);
				} else {
					addPublicGroup(context, groupTitle, groupId,isFromSister);
				}
			}
		});

		showDialog(addGroupDialog,context);
		hasShowAddGroup = true;
	}

	/**
	 * 加入公开种子群
	 */
	private void addPublicGroup(final Context context,final String groupTitle, String groupId,final boolean isFromSister) {
		showLoadingDialog(context, R.string.dialog_msg_2);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("group_id", groupId));
		PeriodAPI.getInstance().apiAsync("topic@topicGroup", "joinGroup", pairs, new BasicNetWork.JsonCallBack() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {
				if(isFromSister){
				}
				// On success it shows a notice, broadcasts "action_add_group_success" for any
				// registered receiver, closes the loading dialog and then calls onAddedGroup.
				Misc.alert(Misc.getStrValue(R.string.other_1054));
				Intent intent = new Intent("action_add_group_success");
				context.sendBroadcast(intent);
				closeLoadingDialog(context);
				checkAndAddListenr.onAddedGroup();
			}

			@Override
			public void onError(JSONObject json, ApiModel err) {
				// On failure it closes the activity without showing the server's error text.
				closeLoadingDialog(context);
				checkAndAddListenr.closeActivity();
			}
		});
	}

	/** 加入私密种子群 */
	private void addSecretGroup(final Context context, final String groupId) {
		addReasonDlg = new DialogFactory(Misc.getStrValue(R.string.forum_dialog_title_1), null, new DialogCallBack() {
			@Override
			public View getLiveView() {
				// The layout is inflated once and cached on the shared instance, so later reason
				// dialogs reuse the same view and any text left in it. Its EditText is given the
				// id android.R.id.edit so btnOKOnClickListener can find it again.
				if (null == reasonLayout) {
					reasonLayout = Misc.inflate(R.layout.apply_reason);
					EditText reason = (EditText) reasonLayout.findViewById(R.id.et_apply_reason);
					reason.setId(android.R.id.edit);
				}
				return reasonLayout;
			}

			@Override
			public void btnSelfdefineClickListener() {

			}

			@Override
			public void btnOKOnClickListener() {
				String mContent = ((EditText) reasonLayout.findViewById(android.R.id.edit)).getText().toString();
				// An empty reason shows a prompt and leaves the dialog open; no request is sent.
				if (TextUtils.isEmpty(mContent)) {
					Base.postToUi(Misc.getStrValue(R.string.other_1053));
				} else {
					List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
					pairs.add(new BasicNameValuePair("group_id", groupId));
					pairs.add(new BasicNameValuePair("reason", mContent));
					// No loading dialog is shown, and addReasonDlg is dismissed as soon as the
					// request is queued, not when the reply arrives.
					PeriodAPI.getInstance().apiAsync("topic@topicGroup", "joinGroup", pairs, new BasicNetWork.JsonCallBack() {

						@Override
						public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
								NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
							Misc.logResource(R.string.forum_add_txt_9);
							checkAndAddListenr.closeActivity();
						}

						@Override
						public void onError(JSONObject json, ApiModel err) {
							// Only an error with a null json body is logged. Other errors leave
							// the activity open with no message.
							if (null == json) {
								// 处理运行异常
								Misc.logResource(R.string.other_1061);
							}
						}
					});
					addReasonDlg.dismiss();
				}
			}

			@Override
			public void btnCancleClickListene() {
				addReasonDlg.dismiss();
				checkAndAddListenr.closeActivity();
			}
		}, 2);

		BtnStyle bs1 = new BtnStyle();
		bs1.setBtnText(Misc.getStrValue(R.string.btn_ok));
		BtnStyle bs2 = new BtnStyle();
		bs2.setBtnText(Misc.getStrValue(R.string.btn_cancle));
		// The OK style is set on slot 0 and Cancel on slot 2, matching the 2 passed to the
		// DialogFactory constructor above.
		addReasonDlg.setButtonStyle(0, bs1);
		addReasonDlg.setButtonStyle(2, bs2);
		// context is cast to Activity here, so this path needs an Activity context as well as a
		// Base one.
		addReasonDlg.setBottom(ForumUtil.getHeight((Activity) context));
		showDialog(addReasonDlg,context);
	}

	/**
	 * The dialog is shown only while the Base context is not finishing; otherwise the call does
	 * nothing.
	 */
	private void showDialog(DialogBase dialog,Context context) {
		if (!((Base) context).isFinishing()) {
			if (null != dialog) {
				dialog.show();
			}
		}
	}

	private void showLoadingDialog(final Context context, int stringId) {
		// Each call replaces loadingDlg, so closeLoadingDialog acts only on the most recent
		// dialog.
		loadingDlg = new LoadingDialog(context);
		loadingDlg.setText(Misc.getStrValue(stringId));
		loadingDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				closeLoadingDialog(context);
				checkAndAddListenr.closeActivity();
			}
		});
		if (!((Base) context).isFinishing()) {
			if (null != loadingDlg) {
				loadingDlg.show();
			}
		}
	}

	/**
	 * isShowing is checked on the calling thread and dismiss is posted through runOnUiThread, so
	 * callers on any thread can use this.
	 */
	private void closeLoadingDialog(Context context) {
		if (null != loadingDlg && loadingDlg.isShowing()) {
			((Base) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadingDlg.dismiss();
				}
			});
		}
	}

	/**
	 * Receives every result of this class. onChecked carries an identity code from the constants
	 * above plus the group type ("1" selects the secret path in addGroup) and title.
	 */
	public interface CheckAndAddListener {

		void onChecked(int identity, String groupType, String groupTitle);

		void closeActivity();

		void setContentVisibility(int visibility);

		void onAddedGroup();
	}
}
