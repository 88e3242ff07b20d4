/*
 * Sends chat messages to the server and manages the IM SDK session through a single shared
 * instance. Text messages go as a form request through ApiClient, and the server's errno is turned
 * into message.status plus a SendCallback result. Image messages are compressed and uploaded as a
 * Retrofit multipart request. The parsed reply reaches an Rx subscriber, which updates the message
 * and the progress, text and image views passed in. Login, reset and logout use IM services looked
 * up from IMEngine, and resetImData clears local state before it logs in again.
 */
package com.obnolio.ubaby.logic.chat;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import rx.Subscriber;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.apinew.BaseApi;
import com.obnolio.controller.apinew.endpoints.forum.BroadcastApi;
import com.obnolio.controller.user.UserSession;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.im.IMEngine;
import com.obnolio.im.context.IMContext;
import com.obnolio.im.ctrl.auth.AuthService;
import com.obnolio.im.ctrl.conversation.ConversationService;
import com.obnolio.im.ctrl.message.MessageService;
import com.obnolio.im.ctrl.user.UserService;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.protobuf.im.AuthProtos;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.EMMessageModel;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 *@desc 聊天发送
 */

public class ChatSender extends BaseApi{
	
	/**
	 * Double-checked locking on lock: volatile makes the fully built instance visible to threads
	 * that skip the synchronized block.
	 */
	private static volatile ChatSender instance = null;
	private static Object lock = new Object();
	private int count = 0;
	private ArrayList<EMMessageModel> messageList = new ArrayList<>();
	public static ChatSender getInstance(){
		if(ChatSender.instance == null){
			synchronized(lock){
				if(ChatSender.instance == null){
					ChatSender.instance = new ChatSender();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns at once, without sending, when callback is null. The outcome is written both into
	 * message.status and into the callback.
	 */
	public void sendTextMessage(final EMMessageModel message, final SendCallback callback) {
		if(callback == null){
			return;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("target_openid", message.receiverUid));
		params.add(new BasicNameValuePair("tag", "1"));
		params.add(new BasicNameValuePair("syncuser", message.syncuser+""));
		params.add(new BasicNameValuePair("cv", message.conversationValue));
		params.add(new BasicNameValuePair("platform", "android"));
		// The current time in milliseconds is sent inside a JSON extension string, for example
		// {"fakeMessageKey":123}.
		long fakeMessageKey = System.currentTimeMillis();
		String extentsion = "{\"fakeMessageKey\":" + fakeMessageKey + "}";
		params.add(new BasicNameValuePair("extension",extentsion));
		if(message.mType == EMMessageModel.Type.IMAGE ){
			params.add(new BasicNameValuePair("msgType", "2"));
			return;
		}else {
			params.add(new BasicNameValuePair("msgType", "1"));
			params.add(new BasicNameValuePair("content", message.messageBody.messageContent));	
			//发送
			ApiClient.getInstance().requestAsync("user@im", "sendmsg", params, new NetConfig.JsonCallback() {
				
				@Override
				public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
					// errno is compared as a string. A value of 0 stores the server's messageid
					// and marks success. 2001, 2002, 2003 and any other code mark failure, and
					// only 2003 also sets errcode. An unrecognised errno is reported to the
					// callback as 2002.
					String errno = json.getString("errno");
					if("0".equals(errno)){
						//成功
						message.messageBody.messageId = json.getLong("messageid");
						message.status = EMMessageModel.ChatStatus.SUCCESS;
						callback.onSuccess2();
					}else if("2001".equals(errno)){
						message.status = EMMessageModel.ChatStatus.FAIL;
						callback.onFailure(2001,MiscUtils.getStringResource(R.string.chat_forbid_reason_blacklist));
					}else if("2002".equals(errno)){
						message.status = EMMessageModel.ChatStatus.FAIL;
						callback.onFailure(2002, MiscUtils.getStringResource(R.string.chat_forbid_reason_blacklist));
					}else if("2003".equals(errno)){
						message.status = EMMessageModel.ChatStatus.FAIL;
						message.errcode = 2003;
						callback.onFailure(2003, "由于对方设置，您不能向对方发送消息");
					}else{
						message.status = EMMessageModel.ChatStatus.FAIL;
						callback.onFailure(2002, MiscUtils.getStringResource(R.string.chat_forbid_reason_blacklist));
					}
				}
				
				@Override
				public void onError(JSONObject json, ErrorInfo error) {
					// Status becomes FAIL before any branch. A non-null body without errno, or a
					// parsing failure, reports code 1 with an empty message.
					message.status = EMMessageModel.ChatStatus.FAIL;
					if(json!=null){
						
						if(json.has("errno")){
							try {
								// Here errno is read as a number, unlike the string comparison in
								// onSuccess. Any code other than 2003 passes on the server's
								// errdesc; a missing errdesc makes getString throw, which the
								// catch turns into code 1.
								int errnor = json.optInt("errno");
								if(2003 == errnor ){
									message.errcode = 2003;
									callback.onFailure(2003, "由于对方设置，您不能向对方发送消息");
								}else{
									callback.onFailure(errnor, json.getString("errdesc"));
								}
								
							} catch (Exception e) {
								callback.onFailure(1,"");
							}
						}else{
							callback.onFailure(1,"");
						}
					}else{
						// With no body at all, the failure is reported as code 2002.
						message.status = EMMessageModel.ChatStatus.FAIL;
						callback.onFailure(2002, "由于对方设置，您不能向对方发送消息");
					}
				}
			});
		}
	}
	/**
	 * Progress and text views are hidden once a result arrives. imageView is shown on failure and
	 * hidden on success.
	 */
	public void sendImageMessage(final EMMessageModel message,final ProgressBar progressBar,final TextView textView,final ImageView imageView) {
		/**
		 * subscriber
		 */
		Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
			@Override
			public void onCompleted() {

			}
			@Override
			public void onError(Throwable e) {
				// Both compression failures and request errors end here. The message is marked
				// failed and imageView is made visible.
				message.status = EMMessageModel.ChatStatus.FAIL;
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				MiscUtils.logMessage("发送消息失败");
			}

			@Override
			public void onNext(JSONObject jsonObject) {
				handleResult(jsonObject);
			}

			// A null result hides the progress and text views but leaves the message status and
			// imageView unchanged.
			public void handleResult(JSONObject msgJson) {
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				if(msgJson!=null){
					try {
						// getString throws if errno is absent. The exception is only printed, so
						// the message status is left unchanged.
						String errno = msgJson.getString("errno");
						if("0".equals(errno)){
					    	//成功
							message.messageBody.messageId = msgJson.getLong("messageid");
					        String imageUrl = msgJson.getString("imageurl");
							message.messageBody.remoteUrl = imageUrl;
							message.messageBody.thumbnailUrl = imageUrl;
							message.messageBody.thumbnailImagePath = null;
							message.status = EMMessageModel.ChatStatus.SUCCESS;
							imageView.setVisibility(View.GONE);
						}else if("2001".equals(errno)){
							message.status = EMMessageModel.ChatStatus.FAIL;
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.chat_forbid_reason_blacklist));
							imageView.setVisibility(View.VISIBLE);
						}else if("2002".equals(errno)){
							message.status = EMMessageModel.ChatStatus.FAIL;
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.chat_forbid_reason_blacklist));
							imageView.setVisibility(View.VISIBLE);
						}else if("2003".equals(errno)){
							message.status = EMMessageModel.ChatStatus.FAIL;
							message.errcode = 2003;
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.chat_forbid_reason_blacklist));
							imageView.setVisibility(View.VISIBLE);
						}else if("2002".equals(errno)){
							message.status = EMMessageModel.ChatStatus.FAIL;
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.chat_forbid_reason_blacklist));
							imageView.setVisibility(View.VISIBLE);
						}else{
							//业务错误,返回错误信息
							message.status = EMMessageModel.ChatStatus.FAIL;
							// An unrecognised code logs the server's errdesc, or a default text
							// when errdesc is missing.
							MiscUtils.logMessage(msgJson.optString("errdesc", "发送消息失败"));
							imageView.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		uploadImage(subscriber,message);
	}

   public  void uploadImage(final Subscriber<JSONObject> subscriber,final EMMessageModel message){
        // A new Retrofit client is built on every upload. Scalar conversion delivers the reply as
        // a raw String, and the RxJava adapter exposes the call as an observable.
        BroadcastApi api = new Retrofit.Builder().baseUrl(ApiConfig.getInstance().getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .client(com.obnolio.controller.apinew.OkHttpUtils.getInstance().getOkHttpClient())
                        .build()
                        .create(BroadcastApi.class);

		// Each text field is sent as a separate part with no media type. syncuser is fixed to 1
		// and msgType to 2.
		RequestBody extension = RequestBody
				.create(null, "{\"fakeMessageKey\":" + System.currentTimeMillis() + "}");
		RequestBody peer_openid = RequestBody
				.create(null, message.receiverUid);
		RequestBody syncuser = RequestBody
				.create(null, "1");
		RequestBody cv = RequestBody.create(null, message.conversationValue);
		RequestBody platform = RequestBody
				.create(null, "android");
		RequestBody msgType = RequestBody.create(null, 2+"");
         MultipartBody.Part body = null;

         // With no local path, body stays null and the request is sent without an image part.
         if(!TextUtils.isEmpty(message.messageBody.localUrl)) {
             File file = new File(message.messageBody.localUrl);
             // MAX_SIZE is 1080 (720 * 3 / 2) when hasHoneycomb returns true, otherwise 1600. It
             // is passed to compressImage together with quality 80.
             int MAX_SIZE = BuildUtils.hasHoneycomb() ? 720 * 3 / 2 : 1600;
             byte[] sendImage = AppResources.compressImage(message.messageBody.localUrl, MAX_SIZE, 80);
             // A failed compression is reported straight to the subscriber, and nothing is sent.
             if (sendImage == null) {
                 subscriber.onError(new IllegalStateException("image compress failed"));
                 return;
             }
             MediaType mediaType = MediaType.parse("image/*");
             RequestBody requestFile = RequestBody.create(mediaType, sendImage);
             body = MultipartBody.Part.createFormData("pic[]", file.getName(), requestFile);
         }
		// The request runs on the io scheduler and its raw reply is handled on the Android main
		// thread. There it is parsed and passed to the subscriber. Request errors go to the action
		// built by createErrorAction for the same subscriber.
		api.sendImMessage(getCommonParams(),peer_openid,syncuser,cv,platform,msgType,extension,body)
			      .subscribeOn(rx.schedulers.Schedulers.io())
			      .unsubscribeOn(rx.schedulers.Schedulers.io())
			      .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
			      .subscribe(new rx.functions.Action1() {

						@Override
						public void call(Object s) {
							handleJson((String) s);
						}
						public void handleJson(String json){
							//解析json字符串
							 parseJson(json).subscribe(subscriber);
						}
			          }, createErrorAction(subscriber));

    }

	/**
	 * 登录IM
	 */
	public void loginIm(){
		// Nothing happens without a user id. An id that does not parse becomes 0 and is still used
		// to log in.
		String openidStr = UserSession.getUserId();
		if(!StringUtils.isNotEmpty2(openidStr)) return ;
		long openid = MiscUtils.parseLongOr(openidStr, 0);

		AuthService authService = this.getAuthService();
		// If IMEngine returns no AuthService, login is skipped without any report.
		if(authService!=null){
		 authService.login(new Callback<AuthProtos.LoginResponse>(){
				@Override
				public void onSuccess(AuthProtos.LoginResponse loginResponse) {

					// Conversation data is synced only after a successful login.
					getConversationService().syncData();



					Log.e("tag_im", "AuthService_login onSuccess = "+loginResponse);
				}

				@Override
				public void onException(String reason) {
					Log.e("tag_im", "AuthService_login exception = "+reason);

				}

				@Override
				public void onProgress(TransferData transferData) {

				}
			} , openid, UserSession.getAccessToken(), "ubaby" );
		 }
	}

	/**
	 * conversation service
     */
	public ConversationService getConversationService() {
		return IMEngine.getIMService(ConversationService.class);
	}

	/**
	 * login service
     */
	public AuthService getAuthService() {
		return IMEngine.getIMService(AuthService.class);
	}

	/**
	 * message service
     */
	public MessageService getMessageService() {
		return IMEngine.getIMService(MessageService.class);
	}

	/**
	 * user service
     */
	public UserService getUserService() {
		return IMEngine.getIMService(UserService.class);
	}

	/**
	 * 删除lwp的sharepref文件
	 */
    public void resetImData(){
		//删除lwp的sharepref文件
		try {
			// The path climbs from the app's files directory into the sibling shared_prefs
			// directory to reach lwp.xml. A failure here is printed and the reset continues.
			String filePattern = ApplicationManager.getInstance().getFilesDir().getAbsolutePath() + "/../shared_prefs/lwp.xml";
			File delteFile = new File(filePattern);
			if (delteFile.exists()) {
				delteFile.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
			//登出本地数据
		getAuthService().clearData();

		//重启sdk
		IMContext.init(ApplicationManager.getContext());

		if(ApiClient.isTestEnv()){
			IMContext.setDebug(true);
		}else{
			IMContext.setDebug(false);
		}

		//登录Im
		loginIm();
	}

	/**
	 * 退出登录时调用
	 */
	public void logout() {
		getAuthService().loginOut();
	}


	/**
	 * onSuccess2 is called when a text message is accepted by the server. onFailure receives an
	 * error code and the text to report.
	 */
	static public interface SendCallback {
	      public void onSuccess2();
	      public void onFailure(int code, String error);
	}

	/**
	 * 检测字符串中是否包含prefix参数指定的key, 如果包含,则删除key并返回剩余字符串.
	 *
	 * @param string
	 *            字符串.
	 * @param key
	 *            key.
	 * @return 删除key后的字符串.
	 */
	public static String removeKeyPrefix(String string, String key) {
		// Null or empty input yields an empty string rather than null.
		if (StringUtils.isEmpty(string)) {
			return "";
		}

		// -- 依次检测prefix前缀 --//
		int length = string.length();
		// Comparing lengths shows whether removing key followed by a colon changed anything. Only
		// if it did not is a colon followed by key removed instead. For example, with key uid, the
		// first form handles 'uid:42'.
		String result = StringUtils.delete(string, key + ":");
		if (result.length() == length) { // 不包含此prefix
			result = StringUtils.delete(string, ":" + key); // 同时检测 ":"
																// + prefix
		}
		return result;
	}



	public static long parseLongValue(String string, String key) {
		// If the remainder is still not a number after the key is removed, the result is 0.
		return MiscUtils.parseLongOr(removeKeyPrefix(string, key), 0);
	}
	
	
}
