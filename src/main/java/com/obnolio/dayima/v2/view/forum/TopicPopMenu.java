/*
 * Bottom pop-up menu for a forum topic or one of its replies, set up once in init from the
 * launching intent's extras. It always offers Reply and Report, and adds a Delete item only when
 * the poster, identity and nickname rules allow it. Delete and Report first open a DialogFactory
 * confirmation; its OK button starts an asynchronous PeriodAPI call, and dismissMenu is called as
 * soon as the confirmation is shown. A successful delete is announced by a broadcast carrying the
 * topic id and, for replies, the reply id. Delete failures are alerted, while a failed report only
 * calls dismissMenu.
 */
package com.obnolio.dayima.v2.view.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.dialog.customdialog.DialogFactory;
import com.obnolio.controller.popmenu.PopMenuBase;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.controller.rollingwheel.adapter.TextWheelAdapter;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.topic.ReplyTopicActivity;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.libui.customdialog.BtnStyle;
import com.obnolio.libcore.libui.customdialog.DialogCallBack;
import com.obnolio.libcore.util.Misc;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛圈子帖子的底部弹出菜单。
 * 
 */
public class TopicPopMenu extends PopMenuBase{
	
	private String topic_id;//帖子id
	private String reply_id;//回复的条目id或无
	private String group_id;//圈子id
	private boolean isBan;//是否禁言
	private String groupIdentity;//用户在圈子里的身份
	private String nickUid;//回复或发布的人的id
	private String reply_nick;//回复的人或者无
	private boolean isFromReply;//是否来自回复
	private boolean isTop;//是否被置顶
	private String floor;//楼层的编号
	private boolean isPoster;//是否是该发帖人
	private boolean isFromSister ;//是否来自同行
	/**
	 * Chosen in init from the forum skin and passed to every PopItem, so all items in one menu
	 * share the same look.
	 */
	private PopItemStyle style_type = PopItemStyle.NORAML;
	private DialogFactory dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	int currentItem = 0;
	
	private void init() {
		// Only the exact string "dark" switches to the dark item style and background; any other
		// value, including null, keeps NORAML.
		if("dark".equals(SkinManager.getForumStyle())){
			style_type = PopItemStyle.Dark;
			menuView.setBackgroundColor(getResources().getColor(R.color.forum_group_topic_title));
		}else{
			style_type = PopItemStyle.NORAML;
		}
		Intent intent = getIntent();
		isBan = intent.getBooleanExtra("is_ban", false);
		isFromReply = intent.getBooleanExtra("is_from_reply", false);
		groupIdentity = intent.getStringExtra("interest_group_identity");
		nickUid = intent.getStringExtra("nick_uid");
		reply_id = intent.getStringExtra("reply_id");
		topic_id = intent.getStringExtra("topic_id");
		reply_nick = intent.getStringExtra("nick");
		isTop = intent.getBooleanExtra("status", false);
		group_id = intent.getStringExtra("group_id");
		floor = intent.getStringExtra("reply_floor");
		isPoster = intent.getBooleanExtra("original_poster", false);
		// Only the presence of the extra counts; its value is never read, so even a false value
		// sets isFromSister to true.
		if (intent.hasExtra("mainpage_sister_toforum")) {
			isFromSister = true;
		}else{
			isFromSister = false;
		}
		// Items appear in the order they are added: Reply first, then the optional Delete, then
		// Report.
		addItem(new PopItem(Misc.getStrValue(R.string.btn_reply), style_type, new ItemClickListener() {
			@Override
			public void onClick() {
				repReply();
			}
		}));
		// For a topic, Delete appears only for its poster. For a reply, a poster whose identity is
		// not "1" can delete. Otherwise the current nickname must match reply_nick or the identity
		// must be "1". For example, a poster with identity "1" falls to the else branch, so if
		// reply_nick is empty no Delete item is shown.
		if (!isFromReply) {//不是来自回复
			if (isPoster) {
				addItem(new PopItem(Misc.getStrValue(R.string.delete), style_type, new ItemClickListener() {
					@Override
					public void onClick() {
						delTopic();
					}
				}));
			}
		}else{//来自回复
			if (isPoster&&!"1".equals(groupIdentity)) {//是发帖人且圈子身份不为1，可以删除回复
				addItem(new PopItem(Misc.getStrValue(R.string.delete), style_type, new ItemClickListener() {
					@Override
					public void onClick() {
						delReply();
					}
				}));
			}else{
				// The stored "user_nick" setting is compared as a plain string with the nick
				// extra, which is how the code decides whether the user wrote this reply.
				String user = Settings.get("user_nick");
				if (!TextUtils.isEmpty(reply_nick)) {
					if (reply_nick.equals(user)||"1".equals(groupIdentity)) {//是回复者本人或者圈子身份为1，可以删除回复
						addItem(new PopItem(Misc.getStrValue(R.string.delete), style_type, new ItemClickListener() {
							@Override
							public void onClick() {
								delReply();
							}
						}));
					}
				}
			}
		}
		addItem(new PopItem(Misc.getStrValue(R.string.other_1020), style_type, new ItemClickListener() {//举报
			@Override
			public void onClick() {
				report();
			}
		}));
	}
	
	/**
	 * Builds the ReplyTopicActivity intent from the fields read in init, starts it, and then calls
	 * dismissMenu.
	 */
	private void repReply(){
			Intent intent = new Intent(getBaseContext(), ReplyTopicActivity.class);
			intent.putExtra("topic_id", topic_id);
			intent.putExtra("group_id", group_id);
			// The floor is forwarded only when it is non-null and non-empty, so a missing floor
			// leaves forum_reply_floor out of the intent rather than sending an empty value.
			if (floor!=null&&!floor.equals("")) {//回复楼层
				intent.putExtra("forum_reply_floor", floor);
			}
			// A reply to a reply carries the target nick and reply id. A reply from the topic menu
			// is flagged with is_reply_topic instead, so exactly one of the two cases is sent.
			if(isFromReply){//来自回复回复
				intent.putExtra("reply_who", reply_nick);
				intent.putExtra("reply_id", reply_id);
			}else{//来自圈子回复主贴
				intent.putExtra("is_reply_topic", true);
			}
			// is_in_group is added only for identities "0" or "1"; otherwise the extra is left out
			// rather than set to false.
			if(checkLoginAndInGroup(groupIdentity)){//圈友
				intent.putExtra("is_in_group", true);
			}
			startActivity(intent);
			dismissMenu();
		
	}
	
	/**
	 * 删除主贴
	 * 
	 */
	public void delTopic() {
		// The callbacks below capture this local dialog, not the dialog field, so each
		// confirmation dismisses only itself.
		DialogFactory dialog = new DialogFactory(2);
		dialog.setTitle(Misc.getStrValue(R.string.dialog_title_27));
		dialog.setDialogCallBack(new DialogCallBack() {
			
			@Override
			public View getLiveView() {
				LinearLayout ll = new LinearLayout(TopicPopMenu.this);
				LinearLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ll.setGravity(Gravity.CENTER);
				ll.setLayoutParams(param);
				ll.setPadding(0, 0, 0, 0);
				ll.setBackgroundResource(R.drawable.lib_core_ui_dialog_bg3);
				TextView text = new TextView(TopicPopMenu.this);
				text.setText(Misc.getStrValue(R.string.other_100009));
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				text.setTextColor(getResources().getColor(R.color.forum_color_title_selected));
				text.setGravity(Gravity.CENTER);
				ll.addView(text);
				return ll;
			}
			
			@Override
			public void btnSelfdefineClickListener() {
			}
			
			@Override
			public void btnOKOnClickListener() {
				// The request starts before the dialog closes. Its callbacks rely only on the
				// topic_id field and this activity, not on the dialog.
				requestDelTopic();
				dialog.dismiss();
			}
			
			@Override
			public void btnCancleClickListene() {
				dialog.dismiss();
			}
		});
		// Custom texts are set for button slots 0 and 2; slot 1 keeps whatever DialogFactory
		// provides.
		BtnStyle leftStyle = new BtnStyle();
		leftStyle.setBtnText(Misc.getStrValue(R.string.other_100011));
		dialog.setButtonStyle(0, leftStyle);
		BtnStyle rightStyle = new BtnStyle();
		rightStyle.setBtnText(Misc.getStrValue(R.string.other_100012));
		dialog.setButtonStyle(2, rightStyle);
		dialog.show();
		// dismissMenu is called right after show, without waiting for the user's choice; the
		// confirmation then handles the choice on its own.
		dismissMenu();
	}

	/**
	 * Sends the topic id as "id" to topic@topic delTopic. On success it broadcasts
	 * "action_delete_topic" with the same-named boolean extra and current_topic_id, so listeners
	 * can drop that topic, and then alerts a confirmation.
	 */
	public void requestDelTopic() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", topic_id));
		
		PeriodAPI.getInstance().apiAsync("topic@topic", "delTopic", params, new BasicNetWork.JsonCallBack() {
			
			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException,
                    IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
				Intent data = new Intent("action_delete_topic");
				data.putExtra("action_delete_topic", true);
				data.putExtra("current_topic_id", topic_id);
				sendBroadcast(data);
				Misc.alert(Misc.getStrValue(R.string.other_100005));
			}
			
			@Override
			public void onError(JSONObject result, ApiModel err) {
				// A null result is reported as a network error. Otherwise the server's errdesc is
				// shown, and because org.json's getString throws when the key is missing, a fixed
				// fallback message covers a reply without errdesc.
				if (result == null) {
					Misc.alert(Misc.getStrValue(R.string.public_refresh_net_err));
				} else {
					try {
						Misc.alert(result.getString("errdesc"));
					} catch (JSONException e) {
						Misc.alert(Misc.getStrValue(R.string.other_100006));
					}
				}
			}
		});
	}

	/**
	 * Works like delTopic but asks about the reply and calls requestDelReply. It sets no custom
	 * button texts, so the dialog's default labels are used.
	 */
	public void delReply() {
		DialogFactory dialog = new DialogFactory(2);
		dialog.setTitle(Misc.getStrValue(R.string.dialog_title_27));
		dialog.setDialogCallBack(new DialogCallBack() {
			
			@Override
			public View getLiveView() {
				LinearLayout ll = new LinearLayout(TopicPopMenu.this);
				LinearLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ll.setGravity(Gravity.CENTER);
				ll.setLayoutParams(param);
				ll.setPadding(0, 0, 0, 0);
				ll.setBackgroundResource(R.drawable.lib_core_ui_dialog_bg3);
				TextView text = new TextView(TopicPopMenu.this);
				text.setText(Misc.getStrValue(R.string.other_100010));
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				text.setTextColor(getResources().getColor(R.color.forum_color_title_selected));
				text.setGravity(Gravity.CENTER);
				ll.addView(text);
				return ll;
			}
			
			@Override
			public void btnSelfdefineClickListener() {
			}
			
			@Override
			public void btnOKOnClickListener() {
				requestDelReply();
				dialog.dismiss();
			}
			
			@Override
			public void btnCancleClickListene() {
				dialog.dismiss();
			}
		});
		dialog.show();
		dismissMenu();
	}

	/**
	 * Sends the reply id as "id" together with topic_id. A successful deletion broadcasts
	 * "action_delete_topic_reply" with both ids, so a listener can find the exact reply within its
	 * topic.
	 */
	public void requestDelReply() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", reply_id));
		params.add(new BasicNameValuePair("topic_id", topic_id));
		PeriodAPI.getInstance().apiAsync("topic@topic", "delReply", params, new BasicNetWork.JsonCallBack() {
			
			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException,
                    IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
				Intent data = new Intent("action_delete_topic_reply");
				data.putExtra("action_delete_topic_reply", true);
				data.putExtra("current_topic_id", topic_id);
				data.putExtra("reply_id", reply_id);
				sendBroadcast(data);
				Misc.alert(Misc.getStrValue(R.string.other_100007));
			}
			
			@Override
			public void onError(JSONObject result, ApiModel err) {
				// Handles errors the same way as requestDelTopic, with its own fallback string
				// when errdesc is missing.
				if (result == null) {
					Misc.alert(Misc.getStrValue(R.string.public_refresh_net_err));
				} else {
					try {
						Misc.alert(result.getString("errdesc"));
					} catch (JSONException e) {
						Misc.alert(Misc.getStrValue(R.string.other_100008));
					}
				}
			}
		});
	}

	
	private void jubao() {
		final String[] texts = new String[] {
				Misc.getStrValue(R.string.topic_delete_reason_1),
				Misc.getStrValue(R.string.topic_delete_reason_2),
				Misc.getStrValue(R.string.topic_delete_reason_3),
				Misc.getStrValue(R.string.topic_delete_reason_4),
				Misc.getStrValue(R.string.topic_delete_reason_5),
				Misc.getStrValue(R.string.topic_delete_reason_6),
				Misc.getStrValue(R.string.topic_delete_reason_7)};
		
		dialog = new DialogFactory(2);
		dialog.setDialogCallBack(new DialogCallBack() {
			
			@Override
			public View getLiveView() {
				LinearLayout ll = new LinearLayout(TopicPopMenu.this);
				LinearLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ll.setLayoutParams(param);
				ll.setPadding(0, 0, 0, 0);
				ll.setBackgroundResource(R.drawable.lib_core_ui_dialog_bg3);
				RollingWheelView rollView = new RollingWheelView(TopicPopMenu.this);
				rollView.setOnChangingListener(new RollingWheelView.OnChangingListener() {
					@Override
					public void onChanged(RollingWheelView wheel, int oldValue,
							int newValue) {
						currentItem = newValue;
					}
				});
				rollView.setCyclic(false);
				rollView.setViewAdapter(new TextWheelAdapter(TopicPopMenu.this, texts));
				rollView.setCurrentItem(currentItem);
				ll.addView(rollView,param);
				return ll;
			}
			
			@Override
			public void btnSelfdefineClickListener() {
			}
			
			@Override
			public void btnOKOnClickListener() {
				dialog.dismiss();
				List<BasicNameValuePair> par = new ArrayList<BasicNameValuePair>();
		        par.add(new BasicNameValuePair("topic_id", topic_id));
		        switch(currentItem){
		        case 0:
		        	par.add(new BasicNameValuePair("reason", texts[0]));
		        	break;
		        case 1:
		        	par.add(new BasicNameValuePair("reason", texts[1]));
		        	break;
		        case 2:
		        	par.add(new BasicNameValuePair("reason", texts[2]));
		        	break;
		        case 3:
		        	par.add(new BasicNameValuePair("reason", texts[3]));
		        	break;
		        case 4:
		        	par.add(new BasicNameValuePair("reason", texts[4]));
		        	break;
		        case 5:
		        	par.add(new BasicNameValuePair("reason", texts[5]));
		        	break;
		        case 6:
		        	par.add(new BasicNameValuePair("reason", texts[6]));
		        	break;
		        }
		        if (reply_id!=null){
		        	par.add(new BasicNameValuePair("reply_id", reply_id));//回复的主键
		        }
		        par.add(new BasicNameValuePair("reported_uid", nickUid));
		        
		        PeriodAPI.getInstance().apiAsync("group/group", "report", par, new BasicNetWork.JsonCallBack() {
					
					@Override
					public void onSuccess(JSONObject result) throws JSONException, SecurityException,
	                        IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
	                        InvocationTargetException {
						Misc.alert(Misc.getStrValue(R.string.other_1035));
						dismissMenu();
					}
					
					@Override
					public void onError(JSONObject result, ApiModel err) {
						dismissMenu();
					}
				});
		        
			}
			
			@Override
			public void btnCancleClickListene() {
				dialog.dismiss();
				dismissMenu();
			}
		});
		dialog.setTitle(R.string.topic_jubao_reason);
		dialog.show();
		dismissMenu();
	}
	
	/**
	 * Report confirmation: it is built and shown like the delete dialogs, and OK hands off to
	 * dealWithReport before dismissing.
	 */
	private void report() {
		DialogFactory dialog = new DialogFactory(2);
		dialog.setTitle(Misc.getStrValue(R.string.dialog_title_27));
		dialog.setDialogCallBack(new DialogCallBack() {
			
			@Override
			public View getLiveView() {
				LinearLayout ll = new LinearLayout(TopicPopMenu.this);
				LinearLayout.LayoutParams param = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ll.setGravity(Gravity.CENTER);
				ll.setLayoutParams(param);
				ll.setPadding(0, 0, 0, 0);
				ll.setBackgroundResource(R.drawable.lib_core_ui_dialog_bg3);
				TextView text = new TextView(TopicPopMenu.this);
				text.setText(Misc.getStrValue(R.string.forum_topic_op_report));
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				text.setTextColor(getResources().getColor(R.color.forum_color_title_selected));
				text.setGravity(Gravity.CENTER);
				ll.addView(text);
				return ll;
			}
			
			@Override
			public void btnSelfdefineClickListener() {
			}
			
			@Override
			public void btnOKOnClickListener() {
				dealWithReport();
				dialog.dismiss();
			}
			
			@Override
			public void btnCancleClickListene() {
				dialog.dismiss();
			}
		});
		dialog.show();
		dismissMenu();
	}

	/**
	 * 举报
	 * 
	 */
	private void dealWithReport() {
		List<BasicNameValuePair> parmas = new ArrayList<BasicNameValuePair>();
		// A reply is reported as obj_type "2" with reply_id as obj_id, and a topic as obj_type "1"
		// with topic_id. When reply_id is null, the reply report is sent without obj_id.
		if(isFromReply){
			if (reply_id!=null){
				parmas.add(new BasicNameValuePair("obj_id", reply_id));
			}
			parmas.add(new BasicNameValuePair("obj_type", "2"));
		}else{
			parmas.add(new BasicNameValuePair("obj_id", topic_id));
			parmas.add(new BasicNameValuePair("obj_type", "1"));
		}
		
		PeriodAPI.getInstance().apiAsync("topic@topic", "report", parmas, new BasicNetWork.JsonCallBack() {
			
			@Override
			public void onSuccess(JSONObject result) throws JSONException, SecurityException,
                    IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
				Misc.alert(Misc.getStrValue(R.string.other_1035));
				dismissMenu();
			}
			
			// A failed report shows no message; the only effect is the dismissMenu call.
			@Override
			public void onError(JSONObject result, ApiModel err) {
				dismissMenu();
			}
		});
	}
	
	/**
	 * 是否在圈子中
	 * @param personalInfo 用户在圈子里的身份
	 * @return true 身份为"1"或"0"
	 */
	private boolean checkLoginAndInGroup(String personalInfo){
		// Only the exact identities "1" and "0" count as membership; null or any other value
		// returns false.
		if("1".equals(personalInfo)||"0".equals(personalInfo)){
			return true;
		}
		return false;
	}
}
