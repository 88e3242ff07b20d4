/*
 * Wraps the IM engine's auth, conversation, message and user services behind one lazily created
 * instance, and sends chat messages over HTTP. A text message goes through PeriodAPI
 * "user@im"/"sendmsg", and the reply is reported through EMCallBack. An image message is sent as a
 * multipart Retrofit request, and its reply updates the given views. Both paths write the outcome
 * into the EMMessageModel's status, messageId and errcode fields. Login, logout and reset drive
 * AuthService, and a successful login triggers a conversation sync. Static helpers compress images
 * for upload and pull the peer's openid out of a conversation id.
 */
package com.obnolio.ubaby.logic.chat;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.ClientAPI;
import com.obnolio.controller.apinew.OkHttpUtils;
import com.obnolio.controller.apinew.RetrofitAPIManager;
import com.obnolio.controller.apinew.netservices.forum.IChatRoomService;
import com.obnolio.controller.user.UserExtend;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.im.IMEngine;
import com.obnolio.im.context.IMContext;
import com.obnolio.im.ctrl.auth.AuthService;
import com.obnolio.im.ctrl.conversation.ConversationService;
import com.obnolio.im.ctrl.message.MessageService;
import com.obnolio.im.ctrl.user.UserService;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.cache.BitmapCacheManager;
import com.obnolio.libcore.cache.load.BuildUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.protobuf.im.AuthProtos;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.EMMessageModel;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * IM 聊天manager.
 */
public class EMChatManager extends RetrofitAPIManager {

    /**
     * volatile is needed because getInstance reads this field outside the lock. Without it,
     * another thread could see a reference to an object that is not fully built.
     */
    private static volatile EMChatManager instance = null;
    private static Object lock_login = new Object();

    private ExecutorService pool;

    private int progress = 0;
    private ArrayList<EMMessageModel> waitSendMsgQueue = new ArrayList<EMMessageModel>();


    /**
     * 回调接口.
     */
    public interface EMCallBack {
        /**
         * 成功时回调.
         */
        void onSuccess();
        /**
         * 进度.
         * @param progress 进度
         */
        void onProgress(int progress, String status);
        /**
         * 错误回调.
         * @param code 错误code
         * @param message 错误消息
         */
        void onError(int code, String message);
    }

    /**
     * Double-checked locking: the first check skips the lock once the instance exists. The second
     * check, inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static EMChatManager getInstance() {
        if (instance == null) {
            synchronized (lock_login) {
                if (instance == null) {
                    instance = new EMChatManager();
                }
            }
        }
        return instance;
    }
    /**
     * 文本发送
     * @param message 消息
     * @param mEMCallBack
     */
    // 发聊天消息
    public void sendMessage(final EMMessageModel message, final EMCallBack mEMCallBack) {
        // With a null callback nothing is sent, because the whole request is built inside this
        // check.
        if (mEMCallBack != null) {
            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            pairs.add(new BasicNameValuePair("target_openid", message.receiverUid));
            pairs.add(new BasicNameValuePair("tag", "1"));
            pairs.add(new BasicNameValuePair("syncuser", message.syncuser + ""));
            pairs.add(new BasicNameValuePair("cv", message.conversationValue));
            pairs.add(new BasicNameValuePair("platform", "android"));
            // Each send carries a fakeMessageKey equal to the current time in milliseconds, so two
            // sends of the same text get different extensions.
            pairs.add(new BasicNameValuePair("extension", "{\"fakeMessageKey\":" + System.currentTimeMillis() + "}"));

            if (message.mType == EMMessageModel.Type.IMAGE) {
                //图片
                pairs.add(new BasicNameValuePair("msgType", "2"));
            } else {
                //文本
                pairs.add(new BasicNameValuePair("msgType", "1"));
                pairs.add(new BasicNameValuePair("content", message.messageBody.messageContent));
                PeriodAPI.getInstance().apiAsync("user@im", "sendmsg", pairs, new BasicNetWork.JsonCallBack() {

                    @Override
                    public void onSuccess(JSONObject resp) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        // errno is read as a string. "0" marks success and stores the server
                        // messageid. "2001" and "2002" report blacklist text under their own code.
                        // "2003" also writes errcode onto the message. Any other value is reported
                        // as 2002 with the blacklist text.
                        String errno = resp.getString("errno");
                        if ("0".equals(errno)) {
                            message.messageBody.messageId = resp.getLong("messageid");
                            message.status = EMMessageModel.ChatStatus.SUCCESS;
                            mEMCallBack.onSuccess();
                        } else if ("2001".equals(errno)) {
                            message.status = EMMessageModel.ChatStatus.FAIL;
                            mEMCallBack.onError(2001, Misc.getStrValue(R.string.chat_forbid_reason_blacklist));
                        } else if ("2002".equals(errno)) {
                            message.status = EMMessageModel.ChatStatus.FAIL;
                            mEMCallBack.onError(2002, Misc.getStrValue(R.string.chat_forbid_reason_blacklist));
                        } else if ("2003".equals(errno)) {
                            message.status = EMMessageModel.ChatStatus.FAIL;
                            message.errcode = 2003;
                            mEMCallBack.onError(2003, "由于对方设置，您不能向对方发送消息");
                        } else {
                            message.status = EMMessageModel.ChatStatus.FAIL;
                            mEMCallBack.onError(2002, Misc.getStrValue(R.string.chat_forbid_reason_blacklist));
                        }
                    }

                    @Override
                    public void onError(JSONObject _data, ApiModel err) {
                        // Status is set to FAIL before any branch, so every error path leaves the
                        // message failed.
                        message.status = EMMessageModel.ChatStatus.FAIL;
                        // If _data has no errno field, the error is reported as code 1 with empty
                        // text.
                        if (_data != null) {
                            if (_data.has("errno")) {
                                try {
                                    // errno 2003 is recorded on the message and gets fixed text.
                                    // Any other errno is passed on with the server's errdesc. If
                                    // reading errdesc throws, the catch reports code 1 with empty
                                    // text.
                                    int errno = _data.optInt("errno");
                                    if(2003 == errno){
                                        message.errcode = 2003;
                                        mEMCallBack.onError(2003, "由于对方设置，您不能向对方发送消息");
                                    }else{
                                        mEMCallBack.onError(errno, _data.getString("errdesc"));
                                    }
                                } catch (Exception e) {
                                    mEMCallBack.onError(1, "");
                                }
                            } else {
                                mEMCallBack.onError(1, "");
                            }
                        } else {
                            // A null payload is reported as 2002 with the fixed "cannot send"
                            // text.
                            message.status = EMMessageModel.ChatStatus.FAIL;
                            mEMCallBack.onError(2002, "由于对方设置，您不能向对方发送消息");
                        }
                    }
                });
            }
        }
    }
    
    /**
     * The subscriber changes the given views directly. Network results arrive on the main thread
     * because sendChatMultiMessage observes there. The progress bar and text are hidden on every
     * reply, and the status icon is shown for each failure.
     */
    public void sendPicMessage(final EMMessageModel message, final ProgressBar pb, final TextView tv, final ImageView staus_iv) {
        sendChatMultiMessage(new Subscriber<JSONObject>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Covers transport errors, the compress failure raised directly by
                // sendChatMultiMessage, and errors from the response handling in
                // sendChatMultiMessage.
                message.status = EMMessageModel.ChatStatus.FAIL;
                pb.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                staus_iv.setVisibility(View.VISIBLE);
                Misc.alert("发送消息失败");
            }

            @Override
            public void onNext(JSONObject resp) {
                pb.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                // A null reply only hides the progress views, and the status is left as it was.
                if (resp != null) {
                    try {
                        String errno = resp.getString("errno");
                        // On success the server image URL replaces both remote and thumbnail URLs,
                        // and the local thumbnail path is cleared.
                        if ("0".equals(errno)) {
                            message.messageBody.messageId = resp.getLong("messageid");
                            String imgurl = resp.getString("imageurl");
                            message.messageBody.remoteUrl = imgurl;
                            message.messageBody.thumbnailUrl = imgurl;
                            message.messageBody.thumbnailImagePath = null;
                            message.status = EMMessageModel.ChatStatus.SUCCESS;
                            staus_iv.setVisibility(View.GONE);
                        } else if ("2001".equals(errno)) {
                            message.status = EMMessageModel.ChatStatus.FAIL;
                            Misc.alert(Misc.getStrValue(R.string.chat_forbid_reason_blacklist));
                            staus_iv.setVisibility(View.VISIBLE);
                        } else if ("2002".equals(errno)) {
                            message.status = EMMessageModel.ChatStatus.FAIL;
                            Misc.alert(Misc.getStrValue(R.string.chat_forbid_reason_blacklist));
                            staus_iv.setVisibility(View.VISIBLE);
                        } else if ("2003".equals(errno)) {
                            message.status = EMMessageModel.ChatStatus.FAIL;
                            message.errcode = 2003;
                            Misc.alert(Misc.getStrValue(R.string.chat_forbid_reason_blacklist));
                            staus_iv.setVisibility(View.VISIBLE);
                        } else if ("2002".equals(errno)) {
                            message.status = EMMessageModel.ChatStatus.FAIL;
                            Misc.alert(Misc.getStrValue(R.string.chat_forbid_reason_blacklist));
                            staus_iv.setVisibility(View.VISIBLE);
                        } else {
                            // Unknown errno values show the server's errdesc, or "发送消息失败" when
                            // errdesc is absent.
                            message.status = EMMessageModel.ChatStatus.FAIL;
                            Misc.alert(resp.optString("errdesc", "发送消息失败"));
                            staus_iv.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed, so status and icon keep their earlier
                        // state.
                        e.printStackTrace();
                    }
                }
            }
        },
        message);
    }
    
    public void sendChatMultiMessage(Subscriber<JSONObject> subscriber, EMMessageModel message) {
        // A new Retrofit is built on each call. The scalars converter makes the service return the
        // raw response body as a String.
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ClientAPI.getInstance().getUserEndPoint())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(OkHttpUtils.getInstance().getOkHttpClient())
                .build();
        IChatRoomService mService = mRetrofit.create(IChatRoomService.class);
        
        // All text fields are sent as untyped parts. msgType is fixed at "2", the image type, and
        // the extension holds the same time-based fakeMessageKey as the text path.
        RequestBody extensionBody = RequestBody.create(null, "{\"fakeMessageKey\":" + System.currentTimeMillis() + "}");
        RequestBody openIdBody = RequestBody.create(null, message.receiverUid);
        RequestBody tagBody = RequestBody.create(null, "1");
        RequestBody cvBody = RequestBody.create(null, message.conversationValue);
        RequestBody platformBody = RequestBody.create(null, "android");
        RequestBody msgTypeBody = RequestBody.create(null, "2");
        MultipartBody.Part picbody = null; 
        // With an empty localUrl, picbody stays null and the request is still sent.
        if (!TextUtils.isEmpty(message.messageBody.localUrl)){
            File picfile = new File(message.messageBody.localUrl);
            // The size bound is 1600, lowered to 1080 when BuildUtils.hasHoneycomb() is true;
            // quality is 80 either way.
            int max = 1600;
            if (BuildUtils.hasHoneycomb()) {
                max = 1080;
            }
            byte[] value = AppResources.compressImage(message.messageBody.localUrl, max, 80);
            if (value == null) {
                // A failed compression fails the subscriber at once, on the caller's thread, and
                // no request is made.
                subscriber.onError(new IllegalStateException("image compress failed"));
                return;
            }
            RequestBody picRequestBody = RequestBody.create(MediaType.parse("image/*"), value);
            picbody = MultipartBody.Part.createFormData("pic[]", picfile.getName(), picRequestBody);
        }

        // The call runs on the io scheduler and delivers on the main thread.
        mService.sendIMPicMessage(getPublicParams(), openIdBody, tagBody, cvBody, platformBody, msgTypeBody, extensionBody, picbody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {

                    @Override
                    public void call(String s) {
                        // The raw string goes through flatStrResponse, whose result is delivered
                        // to the caller's subscriber. Transport failures go to
                        // newErrorAction(subscriber).
                        flatStrResponse(s).subscribe(subscriber);
                    }
                }, newErrorAction(subscriber));
    }

    
    /**
     * 查看是否登录.
     * @return isLogin true or false
     */
    public boolean isLogin(){
        return provideAuthService().isLogin();
    }

    /**
     * Im  用户登录.
     */
    public void imAuthLogin() {
        // Login runs only when a new uid is present. The uid is parsed to a long openId with 0 as
        // the parse default, and is sent with the user token and the "ubaby" tag.
        String uid = UserExtend.getNewUid();
        if (StringsUtils.isNotEmpty(uid)) {
            long openId = Misc.parseLong(uid, 0);
                AuthService mAuthService = provideAuthService();
                // The service lookup is null-checked, so login is skipped silently when IMEngine
                // has no AuthService.
                if (mAuthService != null) {
                    mAuthService.login(new Callback<AuthProtos.LoginResponse>() {
                        @Override
                        public void onSuccess(AuthProtos.LoginResponse data) {
                            // Conversation data is synced only after a successful login; failures
                            // are only logged.
                            provideConversationService().syncData();//同步数据
                            Log.e("tag_im", "AuthService_login onSuccess = " + data);
                        }
                        @Override
                        public void onException(String message) {
                            Log.e("tag_im", "AuthService_login exception = " + message);
                        }
                        @Override
                        public void onProgress(TransferData progress) {
                        }

                    }, openId, UserExtend.getToken(), "ubaby");
                }

        }
    }
    public ConversationService provideConversationService() {
        // Each provider looks its service up from IMEngine by class on every call and keeps no
        // reference.
        return IMEngine.getIMService(ConversationService.class);
    }

    public AuthService provideAuthService() {
        return IMEngine.getIMService(AuthService.class);
    }

    public MessageService provideMessageService() {
        return IMEngine.getIMService(MessageService.class);
    }

    public UserService provideUserService() {
        return IMEngine.getIMService(UserService.class);
    }

    //上传图片，压缩后放入list中返回
    public static ArrayList<NetRequest> getFileInfoList(String uploadPicUrl, int uploadSize) {
        // The same file at uploadPicUrl is compressed uploadSize times, adding one "pic[]" jpeg
        // entry per pass. For example, uploadSize 3 gives up to three identical entries.
        ArrayList<NetRequest> fileInfo = new ArrayList<NetRequest>();
        int size = uploadSize;
        byte[] value = null;
        // The bitmap memory cache is cleared first, to free memory before the compressions.
        BitmapCacheManager.getInstance().clearMemoryCache();
        for (int i = 0; i < size; i++) {
            NetRequest file = new NetRequest();
            // When the HD switch is on, the bound is 1600 (1080 when hasHoneycomb) at quality 80.
            // When it is off, the bound is 1080 at quality 40.
            if (Settings.getBoolean("key_upload_hd_picture_switch")) {
                int max = 1600;
                if (BuildUtils.hasHoneycomb()) {
                    max = 1080;
                }
                value = AppResources.compressImage(uploadPicUrl, max, 80);
            } else {
                value = AppResources.compressImage(uploadPicUrl, 1080, 40);
            }
            if (value == null) {
                // The loop stops at the first failed compression and returns the entries built so
                // far, so the list can be shorter than uploadSize or empty.
                break;
            }
            if (value != null) {
                try {
                    file.setContent(value);
                    file.setExtension("jpeg");
                    file.setType("pic[]");
                    fileInfo.add(file);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
        }
        return fileInfo;
    }


    /**
    * 重置IM的登录信息并重新登录.
    */
    public void resetIMInfo() {
        // 删除本地的 IM 缓存文件
        try {
            // The lwp.xml file is found through the app's shared_prefs folder, a sibling of the
            // files directory. Any error while deleting it is printed, and the reset continues.
            String path = ApplicationManager.getInstance().getFilesDir().getAbsolutePath();
            path = path + "/../shared_prefs/lwp.xml";
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Auth data is cleared before IMContext is set up again, and login comes last. Login
        // therefore runs against a fresh context with no stored session.
        provideAuthService().clearData();

        IMContext.init(ApplicationManager.getContext());
        //IM DEBUG模式
        if (PeriodAPI.isDebug()) {
            // The IM debug flag follows PeriodAPI.isDebug() on each reset.
            IMContext.setDebug(true);
        } else {
            IMContext.setDebug(false);
        }

        //重新登录IM
        imAuthLogin();
    }

    
    /**
     * 退出登录.
     */
    public void imLogout() {
        // Delegates to AuthService.loginOut. Local IM data is left in place, unlike resetIMInfo.
        provideAuthService().loginOut();
    }


    /**
     * 对方的openid
     *
     * @param convId
     * @param uid
     */
    public static String getOtherOpenId(String convId, String uid) {
        // An empty convId returns "".
        String openId = "";
        if (!StringsUtils.isEmpty(convId)) {
            int len = convId.length();
            // "uid:" is removed first. If the length is unchanged, that text was absent, so ":uid"
            // is removed instead. For example, convId "100:200" with uid "100" gives "200", and
            // with uid "200" gives "100".
            openId = StringsUtils.delete(convId, uid + ":");
            int newLen = openId.length();
            if (newLen == len) {
                openId = StringsUtils.delete(convId, ":" + uid);
            }
        }
        return openId;
    }

    public static long getOtherOpenIdL(String convId, String uid) {
        // The openid is parsed to a long, with 0 passed as the default.
        return Misc.parseLong(getOtherOpenId(convId, uid), 0);
    }
}
