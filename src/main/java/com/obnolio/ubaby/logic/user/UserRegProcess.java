/*
 * Runs account operations on the MyServices thread pool: nickname and password change, password
 * update, and registration by nickname or by phone and SMS code. Progress, errors and success are
 * reported through a UserRegCallback. Validation failures call error directly. apiAsync results
 * report from their JsonCallBack. The synchronous api calls used for registration post Messages to
 * handler, whose what codes map to success or error. Successful results store the nick, user id or
 * token in Settings. If no callback was given, getCallback creates a dialog-backed one on first
 * use.
 */
package com.obnolio.ubaby.logic.user;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.user.UserChangeLogic;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.DataCryptUtil;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.myservices.MyServices;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.utils.RunTimes;

import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegProcess {
	
	/**
	 * This may be null. getCallback then substitutes a CallbackWithProcessDialog.
	 */
	private UserRegCallback userRegCallback = null;
	
	public UserRegProcess(UserRegCallback  callback){
		userRegCallback = callback;
	}

	/**
	 * 修改昵称和密码
	 * 
	 * @param txtNick
	 * @param txtOldPass
	 * @param txtNewPass
	 * @param txtNewPass1
	 */
	public void updateUser(final String txtNick, final String txtOldPass,
			final String txtNewPass, final String txtNewPass1) {
		// Runs off the caller's thread. Any exception escaping doRegister becomes a report with
		// the generic other_438 text.
		MyServices.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					doRegister(txtNick, txtOldPass, txtNewPass, txtNewPass1);
				} catch (Exception e) {
					error(Misc.getStrValue(R.string.other_438));
				}
			}
		});
	}
	/**
	 * 修改名称
	 * @param txtNick
	 */
	public void updateUserNick(final String txtNick){
		MyServices.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					doChangeNick(txtNick);				
				} catch (Exception e) {
					error(Misc.getStrValue(R.string.other_438));
				}
			}
		});
	}
	/**
	 * 修改用户密码
	 * 
	 * @param txtOldPass
	 * @param txtNewPass
	 */
	public void updateUserPass(final String txtOldPass,final String txtNewPass){
		MyServices.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Both passwords go through DataCryptUtil.uicEncrypt with the uid from
					// User.getNewUid before they are sent.
					message(Misc.getStrValue(R.string.other_436));
					ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
					String uid = User.getNewUid();
					param.add(new BasicNameValuePair("old", DataCryptUtil.uicEncrypt(txtOldPass, uid)));
					param.add(new BasicNameValuePair("new", DataCryptUtil.uicEncrypt(txtNewPass, uid)));
					PeriodAPI.getInstance().apiAsync("dymuicapi@user", "updatepassword",
							param,new BasicNetWork.JsonCallBack() {
						@Override
						public void onSuccess(JSONObject json) throws JSONException, SecurityException,
								IllegalArgumentException, NoSuchMethodException, InstantiationException,
								IllegalAccessException, InvocationTargetException {
							// If the response carries an access token, it replaces the stored
							// token. Otherwise the new password is saved to "user_password". In
							// both cases "user_password_init" is removed before success and the
							// user-change hook run.
							if (json.has("access_token")) {
								PeriodAPI.getInstance().setToken(json.getString("access_token"));
							} else {
								Settings.set("user_password", txtNewPass);
							}
							Settings.del("user_password_init");
							success(Misc.getStrValue(R.string.other_426), "", "");
							UserChangeLogic.onFemaleUserChangeOrLogout();
						}
						@Override
						public void onError(JSONObject json, ApiModel err) {
							// The server's errdesc, when non-empty, replaces the generic text.
							String warning = Misc.getStrValue(R.string.other_438);
							if (err != null && StringsUtils.isNotEmpty(err.errdesc)) {
								warning = err.errdesc;
							}
							if (warning != null) {
								error(warning);
							}
						}
					});
				} catch (Exception e) {
					error(Misc.getStrValue(R.string.other_438));
				}
			}
		});
	}
	
	public void registerNewUser(final String txtNick, final String txtNewPass, final String txtNewPass1) {
		MyServices.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					doRegisgerUser(txtNick, txtNewPass, txtNewPass1);
				} catch (Exception e) {
					error(Misc.getStrValue(R.string.other_438));
				}
			}
		});
	}
	
	//手机号+验证码注册帐号
	public void registerNewUserByPhone(final String phoneNum, final String smscode, final String password) {
		MyServices.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doRegisterByPhone(phoneNum, smscode, password);
                } catch (Exception e) {
                	error(Misc.getStrValue(R.string.other_438));
                }
            }
        });
	}


	/**
	 * 修改昵称
	 */
	private void doChangeNick(final String nick) {
		// Only an empty nick is rejected here. doRegister additionally requires at least two
		// characters.
		if(nick.length()<1) {
			error(Misc.getStrValue(R.string.other_430));
		} else {
			ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("nick", nick));
			message(Misc.getStrValue(R.string.other_427));
			PeriodAPI.getInstance().apiAsync("dymuicapi@user", "updatenick",
					param,new BasicNetWork.JsonCallBack() {
				@Override
				public void onSuccess(JSONObject json) throws JSONException, SecurityException,
						IllegalArgumentException, NoSuchMethodException, InstantiationException,
						IllegalAccessException, InvocationTargetException {
					Settings.set("user_nick", nick);
					success(Misc.getStrValue(R.string.other_425), null, null);
				}
				@Override
				public void onError(JSONObject json, ApiModel err) {
					String warning = Misc.getStrValue(R.string.other_438);
					if (err != null && StringsUtils.isNotEmpty(err.errdesc)) {
						warning = err.errdesc;
					}
					if (warning != null) {
						error(warning);
					}
				}
			});
		}
	}
 	/**
 	 * 手机号+验证码注册帐号
     */
	private void doRegisterByPhone(final String phoneNum, final String smscode, final String password){
		// errCount is replaced with a fresh RunTimes before validation, because error checks it
		// before calling onError.
		errCount = new RunTimes();
		
		if (phoneNum == null || phoneNum.length() < 1) {
			error(Misc.getStrValue(R.string.user_register_error_non_phone));
			return;
		}
		
		if (smscode == null || smscode.length() < 1) {
			error(Misc.getStrValue(R.string.user_register_error_non_smscode));
			return;
		}else if(smscode.length() > 5){
			error(Misc.getStrValue(R.string.user_register_error_bad_smscode));
			return;
		}
		
		if (password == null || password.length() < 1) {
			error(Misc.getStrValue(R.string.other_429));
			return;
		}
		
		JSONObject json = null;
		try {
			StringBuilder cipherValue = null;
			// The password is passed through uicEncrypt with the phone number. The same result is
			// sent as "passwd" and is appended to the sign input.
			String cryptPassword = DataCryptUtil.uicEncrypt(password, phoneNum);
			
			ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("mobile", phoneNum));
			param.add(new BasicNameValuePair("code", smscode));
			param.add(new BasicNameValuePair("passwd",cryptPassword));
			
			// The sign input is the device code, then "user/regbymobile", the phone, the code and
			// the processed password, in that order. Crypt.encrypt_data receives it together with
			// its length, and the output becomes "sign".
			cipherValue = new StringBuilder();
			cipherValue.append(PeriodAPI.getInstance().getDeviceCode());
			cipherValue.append("user/regbymobile");
			cipherValue.append(phoneNum);
			cipherValue.append(smscode);
			cipherValue.append(cryptPassword);
			
			String postCipher = Crypt.encrypt_data(0L, cipherValue.toString(),cipherValue.length());
			param.add(new BasicNameValuePair("sign",postCipher));
			
			// This is a blocking call on the pool thread. Every non-success outcome is forwarded
			// through handler instead of calling error here.
			json = PeriodAPI.getInstance().api("dymuicapi@user", "regbymobile", param);
			
			if (json != null) {
				if (json.has("errno") && json.getInt("errno") == 0) {
					String nick = json.getString("nick");
					
					if (json.has("access_token")) {
						PeriodAPI.getInstance().setToken(json.getString("access_token"));
					}
					Settings.set("user_nick", nick);
					Settings.set("user_id", json.getString("uid"));
					Settings.del("user_password_init");
					
					success(Misc.concat("欢迎你", "：", nick ," ", ""),"","");
					UserChangeLogic.onFemaleUserChangeOrLogout();
				} else if("211405".equals(json.getString("errno"))){//用户已经注册过了
					Message msg = handler.obtainMessage();
					msg.obj = "您填写的手机号已被注册";
					handler.sendMessage(msg);
				}else {
					Message msg = handler.obtainMessage();
					msg.obj = json.getString("errdesc");
					handler.sendMessage(msg);
				}
			} else {
				// what 7 makes handler report the generic other_438 text. The catch block below
				// uses the same code.
				Message msg = handler.obtainMessage();
				msg.what = 7;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = handler.obtainMessage();
			msg.what = 7;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 修改用户与密码
	 */
	private void doRegister(final String txtNick, final String txtOldPass, final String txtNewPass,
			final String txtNewPass1) {
		// These stored values drive validation. If the stored password still equals the initial
		// one, a new password is mandatory.
		final String localNick = Settings.get("user_nick");
		final String localPass = Settings.get("user_password");
		final String localInitPass = Settings.get("user_password_init");

		errCount = new RunTimes();

		// The nick must be at least two characters long. For example, "a" passes this check but
		// fails the next one with other_430.
		if ((localNick.length() == 0 && txtNick.length() == 0) || (txtNick.length() < 1)) {
			error(Misc.getStrValue(R.string.other_431));
			return;
		}
		if (txtNick.length() < 2) {
			error(Misc.getStrValue(R.string.other_430));
			return;
		}
		if (localPass.equals(localInitPass)) {
			if (txtNewPass.length() == 0) {
				error(Misc.getStrValue(R.string.other_429));
				return;
			}
		}
		// A non-empty new password must match its repeat. An empty one skips this check, and only
		// the nick is sent.
		if (txtNewPass.length() > 0) {
			if (!txtNewPass.equals(txtNewPass1)) {
				error(Misc.getStrValue(R.string.other_428));
				return;
			}
		}

		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("nick", txtNick));
		if(!TextUtils.isEmpty(txtNewPass)){
			param.add(new BasicNameValuePair("password", txtNewPass));
		}
		message(Misc.getStrValue(R.string.other_427));
		
		// Both cases use the "updatenick" endpoint, and "password" is included only when it is
		// non-empty.
		PeriodAPI.getInstance().apiAsync("dymuicapi@user", "updatenick",
				param,new BasicNetWork.JsonCallBack() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException,
					IllegalArgumentException, NoSuchMethodException, InstantiationException,
					IllegalAccessException, InvocationTargetException {
				// The branch depends on whether a password was sent. With a password, an optional
				// "token" replaces the stored one, the init flag is cleared and the user-change
				// hook runs. Without one, only the nick is saved.
				if (txtNewPass.length() > 0) {
					Settings.set("user_nick", txtNick);
					if(json.has("token")){
						PeriodAPI.getInstance().setToken(json.getString("token"));
					}
					Settings.del("user_password_init");
					success(Misc.concat("用户", "：", txtNick ," ", "注册成功"),"","");
					UserChangeLogic.onFemaleUserChangeOrLogout();
				} else {
					Settings.set("user_nick", txtNick);
					success(Misc.getStrValue(R.string.other_425), null, null);
				}
			}
			@Override
			public void onError(JSONObject json, ApiModel err) {
				String warning = Misc.getStrValue(R.string.other_438);
				if (err != null && StringsUtils.isNotEmpty(err.errdesc)) {
					warning = err.errdesc;
				}
				if (warning != null) {
					error(warning);
				}
			}
		});
		
		
	}

	/**
	 * 把后台线程的结果转成回调提示
	 */
	Handler handler = new Handler(new Handler.Callback() {
		// The Handler was built without an explicit Looper, so it uses the looper of the thread
		// that constructed this object, and these branches run there. what 1 reports success with
		// the stored nick and uses msg.obj as the username. Codes 2, 3, 4 and 7 report fixed error
		// texts, and 5 sends a progress message. Any other what with a non-null obj reports obj as
		// the error.
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				success(Misc.concat("用户", "：", Settings.get("user_nick") ," ", "注册成功"),msg.obj.toString(),null);
			} else if (msg.what == 2) {
				error(Misc.getStrValue(R.string.other_441));
			} else if (msg.what == 3) {
				error(Misc.getStrValue(R.string.other_438));
			} else if (msg.what == 4) {
				error(Misc.getStrValue(R.string.other_440));
			} else if (msg.what == 5) {
				message(Misc.getStrValue(R.string.other_439));
			} else if (msg.what == 7) {
				error(Misc.getStrValue(R.string.other_438));
			} else if (msg.obj != null) {
				error(msg.obj);
			}
			return false;
		}
	});
	
	/**
	 * doRegisterByPhone, doRegister and doRegisgerUser replace this at their start. updateUserPass
	 * and doChangeNick keep the current instance.
	 */
	RunTimes errCount = new RunTimes();

	/**
	 * 用户注册
	 * @param txtNick  昵称
	 * @param txtNewPass  密码
	 * @param txtNewPass1  密码重复
	 */
	private void doRegisgerUser(final String txtNick, final String txtNewPass, final String txtNewPass1) {
		errCount = new RunTimes();
		message(Misc.getStrValue(R.string.other_436));
		Message msg = handler.obtainMessage();
		
		if (TextUtils.isEmpty(txtNick)) {
			error(Misc.getStrValue(R.string.other_431));
			return;
		}
		if (txtNick.length() < 1) {
			error(Misc.getStrValue(R.string.other_431));
			return;
		}
		if (TextUtils.isEmpty(txtNewPass)) {
			error(Misc.getStrValue(R.string.other_429));
			return;
		}
		if (txtNewPass.length() > 0) {
			if (!txtNewPass.equals(txtNewPass1)) {
				error(Misc.getStrValue(R.string.other_428));
				return;
			}
		}
		
		try {
			message(Misc.getStrValue(R.string.other_435));
			StringBuilder cipherValue = null;
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("nick",txtNick));
			params.add(new BasicNameValuePair("password", txtNewPass));
			// "noinit" is always sent as "1".
			params.add(new BasicNameValuePair("noinit", "1"));
			
			// The sign input is the device code, "user/reg", the trimmed nick and the plain
			// password. The "nick" parameter itself is sent untrimmed.
			cipherValue = new StringBuilder();
			cipherValue.append(PeriodAPI.getInstance().getDeviceCode());
			cipherValue.append("user/reg");
			cipherValue.append(txtNick.trim());
			cipherValue.append(txtNewPass);
			
			String postCipher = Crypt.encrypt_data(0L, cipherValue.toString(),cipherValue.length());
			params.add(new BasicNameValuePair("sign",postCipher));
			
			JSONObject doRegister = PeriodAPI.getInstance().api("dymuicapi@user", "reg", params);
			
			// On errno 0, saveInfo stores the account. Otherwise a non-null errdesc is posted as
			// msg.obj and handled by handler's final branch, or what 3 is posted if there is none.
			// A missing errno or errdesc key makes JSONObject throw, which ends in what 7.
			if (doRegister != null && doRegister.getInt("errno") == 0) {
				saveInfo(doRegister);
			}else {
				if(doRegister != null &&  doRegister.get("errdesc")  != null){
					msg = handler.obtainMessage();
					msg.obj = doRegister.get("errdesc");
					handler.sendMessage(msg);
				}else{
					msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		}catch (Exception e) {
			msg = handler.obtainMessage();
			msg.what = 7;
			handler.sendMessage(msg);
		}
	}

	/**
	 * uid, nick and access token are each stored only when present. The token is URL-encoded as
	 * UTF-8 into "user_access_token". It then posts what 1 with an empty obj, so handler passes ""
	 * as the username.
	 */
	private void saveInfo(JSONObject json) {
		Message msg;
		try {
			if (json.has("uid"))
				Settings.set("user_id", json.get("uid"));
			if (json.has("nick"))
				Settings.set("user_nick", json.get("nick"));
			if (json.has("access_token"))
				Settings.set("user_access_token", URLEncoder.encode(json.get("access_token") + "", "UTF-8"));
			
			msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = "";
			handler.sendMessage(msg);
		} catch (Exception e) {
			msg = handler.obtainMessage();
			msg.what = 7;
			handler.sendMessage(msg);
		}
	}

	void message(String msg){
		getCallback().onMessage(msg);
	}
	/**
	 * onError is called only when errCount's runOnlyOnce returns true. onComplete is called on
	 * every error, which is what dismisses the dialog-backed callback.
	 */
	void error(Object msg){
		if (errCount.runOnlyOnce()) {
			if(!getCallback().onError(msg)){
			}
		}
		getCallback().onComplete(msg);
	}
	
	/**
	 * If creating the default callback throws, the exception is swallowed and the field stays
	 * null.
	 */
	UserRegCallback getCallback(){
		if(userRegCallback==null){
			try {
				userRegCallback = new CallbackWithProcessDialog("保存昵称和密码",Base.getActivity());
			} catch (Exception e) {
			}
		}
		return userRegCallback;
	}
	void success(Object msg, String username, String password){
		// The return value of onSuccess is not acted on. onComplete always follows, and its
		// exceptions are swallowed.
		if(!getCallback().onSuccess(msg, username, password)){
		}
		try {
			getCallback().onComplete(msg);
		} catch (Exception e) {
		}
	}
	
	/**
	 * For failures, callers receive onError followed by onComplete. For success, they receive
	 * onSuccess followed by onComplete. This class ignores both boolean results.
	 */
	public interface UserRegCallback{
		/**
		 * 提示信息
		 * @param message
		 */
		void onMessage(String message);

		/**
		 * 出错信息
		 * @param message
		 */
		boolean onError(Object message);

		void onComplete(Object message);

		/**
		 * 成功信息
		 * @param message
		 * @param newUserName
		 * @param password
		 * @return
		 */
		boolean onSuccess(Object message,String newUserName, String password);
	}
	
}
