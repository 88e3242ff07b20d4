/*
 * Runs account switching (password login, third-party login, or a login result the caller already
 * holds) and user logout. The login entry points hand their network and database work to a worker
 * thread, and each step posts a numbered Message to one Handler, which turns it into onMessage,
 * onError, onSuccess or onComplete calls on a UserChangeCallback. A successful switch goes from
 * the login call to getinfo and then to changeToNewUser. changeToNewUser resets the stored
 * Settings, clears local tables, starts Sync2 and waits for it before posting success. userLogout
 * is static and wipes stored preferences, tables and push binding without any callback.
 */
package com.obnolio.ubaby.logic.user;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.obnolio.controller.analytics.GaAnalytics;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.network.error.ResponseCodeException;
import com.obnolio.controller.user.UserChangeLogic;
import com.obnolio.controller.user.UserExtend;
import com.obnolio.dayima.v2.util.database.ForumDB;
import com.obnolio.libcore.config.UserInfoConfig;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.database.child.SettingsDB;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.DataCryptUtil;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.database.DB;
import com.obnolio.ubaby.database.KnowledgeDB;
import com.obnolio.ubaby.database.UserDB;
import com.obnolio.ubaby.logic.JumpLogic;
import com.obnolio.ubaby.logic.alarm.AlarmLogic;
import com.obnolio.ubaby.logic.chat.EMChatManager;
import com.obnolio.ubaby.logic.event.EventRecordLogic;
import com.obnolio.ubaby.logic.index.IndexLogic;
import com.obnolio.ubaby.logic.myservices.MyServices;
import com.obnolio.ubaby.logic.sync.Sync2;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.utils.RunTimes;
import com.obnolio.ubaby.utils.database.SyncKnowledge;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserChangeProcess {

    /**
     * 用户登录回调：login用，有log和error信息回调
     */
    public interface UserChangeCallback {
        /**
         * Receives progress text from message() and handler codes 5 and 10; for code 10 the text
         * is the whole login JSON string.
         */
        public void onMessage(String msg);

        /**
         * If this returns false, error() also writes the value to the log.
         */
        public boolean onError(Object msg);

        /**
         * The handler passes the nick as username and null as password; the returned boolean is
         * ignored by success().
         */
        public boolean onSuccess(Object msg, String username, String password);

        /**
         * Called after both error() and success(), so it fires once for every terminal handler
         * code.
         */
        public void onComplete(Object msg);
    }

    /**
     * Gate used by error(); doBeforeChangeTo replaces it at the start of each changeTo or
     * changByOthers attempt, so the gate applies per attempt.
     */
    RunTimes errCount = new RunTimes();

    /**
     * Iteration cap for both sync wait loops. With a 1000 ms sleep that is up to 30000 s before
     * giving up; with the 10 ms sleep in changeToNewUser it is about 300 s.
     */
    private static final int TIME = 30000;

    /**
     * Built with the no-Looper constructor, so messages are handled on the thread that created
     * this object. Codes used: 1 = success, with obj holding the nick; 2, 3, 4 and 7 = fixed error
     * strings; 5 = progress text; 10 = obj is sent to onMessage.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // The success text reads user_nick from Settings when the message is handled, not from
            // msg.obj. changeToNewUser has just written both to the same value.
            if(msg.what==1) {
                String info = Misc.concat("用户", "：", Settings.get("user_nick"), " ", "登录成功");
                success(info, msg.obj.toString(), null);
                return false;
            }
            if(msg.what==2) {
                error(Misc.getStrValue(R.string.other_441));
                return false;
            }
            if(msg.what==3) {
                error(Misc.getStrValue(R.string.other_438));
                return false;
            }
            if(msg.what==4) {
                error(Misc.getStrValue(R.string.other_440));
                return false;
            }
            if(msg.what==5) {
                message(Misc.getStrValue(R.string.other_439));
                return false;
            }
            if(msg.what==7) {
                error(Misc.getStrValue(R.string.other_438));
                return false;
            }
            // Code 10 carries the other account's login JSON when the device already holds a
            // different user. With no payload it is treated as an error instead.
            if(msg.what== 10) {
                if(null != msg.obj) {
                    message(msg.obj.toString());
                }else {
                    error(Misc.getStrValue(R.string.other_438));
                }
                return false;
            }

            // Messages from obtainMessage() with no what set arrive as 0 and end here. This is how
            // server errdesc text and the sync error string reach error().
            if(msg.obj!=null)error(msg.obj);
            return false;
        }
    });

    private UserChangeCallback userChangeCallback;

    /**
     * A null callback is allowed; getCallback() then creates a dialog-backed one on first use.
     */
    public UserChangeProcess(UserChangeCallback processCallback) {
        userChangeCallback = processCallback;
    }

    /**
     * 登录
     * @param username 用户名
     * @param password 密码
     */
    public void changeTo(final String username, final String password, final boolean isClearOldData) {

        // Runs on the shared pool because the steps below block on network calls and sleep.
        // Exceptions that escape are only printed, so the caller hears nothing about them.
        MyServices.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doBeforeChangeTo(username, password, isClearOldData);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //没有用户名，默认为 haoyunma

    /**
     * 采用第三方登录账号切换
     * @param thirdType qq、sina
     * @param openid
     * @param access_token
     * @param isClearOldData
     */
    public void changByOthers(final String thirdType,final String openid,final String access_token, final boolean isClearOldData) {
        MyServices.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Placeholder credentials only satisfy the non-empty check in
                    // doBeforeChangeTo. The real login uses the three trailing third-party
                    // arguments.
                    doBeforeChangeTo("haoyunma", "haoyunma", isClearOldData, thirdType,openid,access_token);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void doBeforeChangeTo(String username, String password, boolean isClearOldData, String... otherLoginArgs) {
        // A new gate each attempt lets the first error of this attempt reach onError even after a
        // previous attempt failed.
        errCount = new RunTimes();
        // 检查合理性
        if(username.length() < 1 || password.length() < 1) {
            // Empty username or password posts code 2 and stops before any network call. A null
            // argument would throw here and be caught by the runner in changeTo.
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
            return;
        }

        message(Misc.getStrValue(R.string.other_436));//登录

        // When old data is to be cleared, the current account's data is synced to the server
        // first, so local changes are uploaded before the switch.
        if(isClearOldData) {  //进行数据同步
            Sync2.getInstance().start();
            message(Misc.getStrValue(R.string.other_435) + "(0/3)");   //正在同步资料
            Sync2.getInstance().requestSyncUserData(true);
            int i = 0, k;
            // Polls once a second until Sync2 reports at least 2 completed requests, showing k/3
            // progress. Interrupts are swallowed and polling continues, and the loop breaks after
            // TIME iterations even if sync never finishes.
            while((k = Sync2.getInstance().getCompletedRequest()) < 2) {
                if(i++ < TIME) {
                    try {
                        message(Misc.getStrValue(R.string.other_435) + "(" + k + "/3)");
                        Thread.sleep(1000);
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            // Sync errors abort the switch only when there is no token exception or its code is 0.
            // With a nonzero token error code the login still proceeds, because the old session
            // cannot sync anyway.
            if(Sync2.getInstance().getErrorNum() > 0) {
                ResponseCodeException mTokenException = PeriodAPI.getInstance().getTokenException();
                if(mTokenException == null || mTokenException.getCode() == 0) {
                    // what stays 0, so the handler routes this string to error() through its
                    // fall-through branch.
                    Message msg = handler.obtainMessage();
                    msg.obj = Misc.getStrValue(R.string.sync_error);
                    handler.sendMessage(msg);
                    return;
                }
            }


            // The varargs form tells the two login kinds apart: no extra arguments means password
            // login. Otherwise indexes 0 to 2 must hold type, openid and access_token in that
            // order.
            if (otherLoginArgs == null || otherLoginArgs.length == 0) {
                doLoginToChangeUser(username, password);
            } else {
                doLoginToChangerUser(otherLoginArgs[0],otherLoginArgs[1],otherLoginArgs[2]);
            }

        } else {
            if (otherLoginArgs == null || otherLoginArgs.length == 0) {
                doLoginToChangeUser(username, password);
            } else {
                doLoginToChangerUser(otherLoginArgs[0],otherLoginArgs[1],otherLoginArgs[2]);
            }
        }
    }

    /**
     * 第三方登录请求
     * @param thirdType qq、weixin、sina
     * @param openid
     * @param access_token
     */
    void doLoginToChangerUser(String thirdType, String openid, String access_token) {
        // Code 5 shows the "logging in" progress text before the blocking request.
        Message msg = handler.obtainMessage();
        msg.what = 5;
        handler.sendMessage(msg);
        ArrayList<BasicNameValuePair> basicNameValuePairs = new ArrayList<>();
        basicNameValuePairs.add(new BasicNameValuePair("type", thirdType));
        basicNameValuePairs.add(new BasicNameValuePair("access_token", access_token));
        basicNameValuePairs.add(new BasicNameValuePair("openid", openid));

        try {
            JSONObject doLogin = PeriodAPI.getInstance().api("dymuicapi@user", "loginbythirdpart", basicNameValuePairs);
            // A null response fails this test and reaches the else branch, where getString on null
            // throws and the catch posts code 3.
            if(null != doLogin && doLogin.getInt("errno") == 0) {
                String user_nick = Settings.get("user_nick");
                // Compares the stored account with the one the server returned. For the same uid
                // only a resync is started and success is posted, with no reset of local data.
                if (StringsUtils.isNotEmpty(user_nick)) { //存在用户名
                    String user_uid = Settings.get("user_id");
                    if (user_uid == null) {
                        user_uid = "";
                    }
                    if (user_uid.equals(doLogin.getString("uid"))) {
                        Sync2.getInstance().start();
                        Sync2.getInstance().doSyncCalendar(false, false);
                        Sync2.getInstance().requestSyncUserData(false);
                        msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = user_nick;
                        handler.sendMessage(msg);
                        return;

                    }else if (StringsUtils.isNotEmpty(user_uid) && !user_uid.equals(doLogin.getString("uid"))) {
                        Message mMessage = handler.obtainMessage();
                        mMessage.what = 10;
                        mMessage.obj = doLogin.toString();
                        handler.sendMessage(mMessage);
                        return;
                    }

                }

                // goOnLogin checks isActive again, so clearUserOldInfo can run twice on this path.
                if(HomePageActivity.isActive){
                    AccountChangeLogin.clearUserOldInfo();
                }
                // Token and uid are stored before goOnLogin calls getinfo for the new account.
                saveUserBaseInfo(doLogin);
                goOnLogin(doLogin);

            } else {
                msg = handler.obtainMessage();
                // No what is set, so the server's errdesc text ends at error() through the
                // handler's default branch.
                msg.obj = doLogin.getString("errdesc");
                handler.sendMessage(msg);
            }

        } catch(Exception e) {
            msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * 取出网络信息
     * @param doLogin
     * @throws JSONException
     */
    private void saveUserBaseInfo(JSONObject doLogin) throws JSONException {
        // Each key is copied only if present, so a response without uid leaves the previous
        // user_id in Settings.
        if (doLogin !=null ) {
            if (doLogin.has("access_token")) {
                Settings.set("user_access_token", doLogin.getString("access_token"));
            }
            if(doLogin.has("uid")) {
                Settings.set("user_id", doLogin.getString("uid"));
            }
        }
    }

    /**
     * 没有用户数据，获取详细信息
     */
    private void goOnLogin(JSONObject doLogin){
        // Shared tail of third-party login and replaceAccount: fetch the full profile and switch.
        // Any JSON error, including a missing nick or access_token in doLogin, also ends as code
        // 3.
        try {
            if(HomePageActivity.isActive){
                AccountChangeLogin.clearUserOldInfo();
            }
            // When getinfo returns null or a nonzero errno, code 3 is posted.
            JSONObject downJson = PeriodAPI.getInstance().api("dymuicapi@user", "getinfo");
            if(null != downJson && downJson.getInt("errno") == 0) {
                // After changeToNewUser, user_id holds data.uid from getinfo, which is what is
                // reported to analytics. It parses to 0 if not numeric.
                changeToNewUser(doLogin.getString("nick"), null, downJson, doLogin.getString("access_token"));
                //统计
                GaAnalytics.setUid(Misc.parseInt(Settings.get("user_id"), 0));
            } else {
                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        } catch(Exception e) {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * 用已有的登录结果替换当前账号
     * @param doLogin
     */
    public void replaceAccount(final JSONObject doLogin) {
        // Takes a login result of the same shape as the code 10 payload and finishes the switch
        // without a new login request.
        MyServices.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Kept in its own try so that a failure to set the token or user info still lets
                // goOnLogin run.
                try {
                    PeriodAPI.getInstance().setToken(doLogin.getString("access_token"));
                    UserExtend.SetUserInfo(doLogin.getString("uid"), doLogin.getString("nick"));
                } catch(Exception e) {
                    e.printStackTrace();
                }
                try {
                    goOnLogin(doLogin);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 采用邮箱、手机+密码请求登录
     * @param username
     * @param password
     */
    void doLoginToChangeUser(String username, String password) {
        Message msg = handler.obtainMessage();
        msg.what = 5;
        handler.sendMessage(msg);
        ArrayList<BasicNameValuePair> param = new ArrayList<>();
        // The password is encrypted with the username as second input, and the same cipher text is
        // reused in the sign below.
        String cryptPassword = DataCryptUtil.uicEncrypt(password, username);
        param.add((new BasicNameValuePair("username", username)));
        param.add(new BasicNameValuePair("password", cryptPassword));
        // 用户登录
        JSONObject doLogin;
        // Sign input is device code + "user/login" + trimmed username + encrypted password. The
        // username parameter itself is sent untrimmed, so only the sign drops surrounding spaces.
        StringBuilder cipherValue = new StringBuilder();
        cipherValue.append(PeriodAPI.getInstance().getDeviceCode());
        cipherValue.append("user/login");
        cipherValue.append(username.trim());
        cipherValue.append(cryptPassword);
        // The length argument is the character count of the assembled string.
        String postCipher = Crypt.encrypt_data(0, cipherValue.toString(), cipherValue.length());
        param.add(new BasicNameValuePair("sign", postCipher));
        try {
            doLogin = PeriodAPI.getInstance().api("dymuicapi@user", "login", param);
            if(null != doLogin && doLogin.getInt("errno") == 0) {
                String curUserUid = "";
                boolean goOn = false;
                //同一设备不同用户登录
                if (StringsUtils.isNotEmpty(Settings.get("user_nick"))) { //存在用户名
                    String user_uid = Settings.get("user_id");
                    if (user_uid == null) {
                        user_uid = "";
                    }
                    if (StringsUtils.isNotEmpty(user_uid) && !user_uid.equals(doLogin.getString("uid"))) {
                        Message mMessage = handler.obtainMessage();
                        mMessage.what = 10;
                        mMessage.obj = doLogin.toString();
                        handler.sendMessage(mMessage);
                    } else {
                        goOn = true;
                    }
                } else {
                    goOn = true;
                }

                if (goOn) {
                    // Token and user info are set in their own try. If setToken throws, curUserUid
                    // stays empty and analytics later receives 0.
                    try {
                        PeriodAPI.getInstance().setToken(doLogin.getString("access_token"));
                        curUserUid = doLogin.getString("uid");
                        UserExtend.SetUserInfo(curUserUid,doLogin.getString("nick"));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    // Old data is cleared only while the home page is active. Getinfo then runs
                    // with the token set just above.
                    if(HomePageActivity.isActive){
                        AccountChangeLogin.clearUserOldInfo();
                    }

                    // 取用户信息
                    JSONObject downJson;
                    downJson = PeriodAPI.getInstance().api("dymuicapi@user", "getinfo");
                    if(null != downJson && downJson.getInt("errno") == 0) {
                        changeToNewUser(doLogin.getString("nick"), null, downJson, doLogin.getString("access_token"));
                        //统计
                        GaAnalytics.setUid(Misc.parseInt(curUserUid, 0));
                    } else {
                        msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                }
            } else {
                // JSONObject.get throws when errdesc is absent, so that case ends in the catch
                // with code 3, the same as a null response.
                if(doLogin != null && doLogin.get("errdesc") != null) {
                    msg = handler.obtainMessage();
                    msg.obj = doLogin.get("errdesc");
                    handler.sendMessage(msg);
                } else {
                    msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * * 切换用户错误 4
     * @param username
     * @param password
     * @param result
     * @param token
     * @throws JSONException
     */
    void changeToNewUser(String username, String password, JSONObject result, String token) throws JSONException {
        // A missing data object throws JSONException back to the caller, whose catch posts code 3.
        // A present data object with null uid posts code 4.
        JSONObject data = result.getJSONObject("data");
        if(!data.isNull("uid")) {

            // ---------------------------各种切换账号通知--------------------
            UserChangeLogic.onFemaleUserChangeOrLogout();

            // 更新用户信息
            Settings.clearCache();
            if(!data.isNull("init_password")) {
                Settings.set("user_password_init", data.getString("init_password"));
            }
            // The token comes from the login response, while the uid comes from getinfo's data.
            // The nick stored is the username argument, which callers pass from the login
            // response.
            Settings.set("user_access_token", token);
            // 切换用户uid
            Settings.set("user_id", data.getInt("uid") + "");
            // 切换用户 nick
            Settings.set("user_nick", username);
            Settings.set("user_update_version", "0");
            Settings.set("user_update_time", "0");
            Settings.set("other_account_manage_red_spot_email", 0);
            Settings.set("other_account_manage_red_spot_mobile", 0);
            Settings.set("other_account_panel_red_spot", 0);
            Settings.set("other_account_other_tab_red_spot", 0);
            Settings.set("user_update_version", 0);
            Settings.del("self_warning_json");
            Settings.del("water_warning_json");
            Settings.del("other_account_mobile");
            // ubaby_info_mode is removed here and read again after the sync wait below, so that
            // later check only sees a value written during the sync.
            Settings.del("ubaby_info_mode");
            Settings.del("cache_notify_count");
            //清除本地关心警醒
            AlarmLogic.getInstance().clearCareAlarm();
            // Forces the home page to rebuild its index for the new account.
            HomePageActivity.needReloadIndex = true;

            // 清除"消息"表和用户回答表
            ForumDB foumdb = null;
            // The notification table is emptied and closed in finally. A failure is printed and
            // the switch continues.
            try {
                foumdb = new ForumDB("notification");
                foumdb.delete(null);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(foumdb != null) {
                    foumdb.close();
                }
            }
            DB db = null;
            try {
                // Failures emptying useranswer are ignored silently; the database is still closed.
                db = new DB("useranswer");
                db.delete(null);
            } catch(Exception e) {
            } finally {
                if(db != null) {
                    db.close();
                }
            }
            EventRecordLogic.clearDB();
            message(Misc.getStrValue(R.string.other_514) + "(0/3)");
            // The sync requests are only queued here; the loop below waits for their results.
            Sync2.getInstance().start();
            // 取用户所有数据
            Sync2.getInstance().requestSyncUserData(false);
            //初始化cycle数据
            Sync2.getInstance().doSyncCalendar(false, false);
            //初始化婴宝信息
            JumpLogic.getBabyInfo();
            // 上传收藏的提示
            Sync2.getInstance().uploadFavoriteTips();
            // 同步知识的反馈管理
            SyncKnowledge.requestSyncFeedbackTips();
            SyncKnowledge.requestSyncFoodFeedbackTips();
            SyncManager.getInstance().updateCalendarData();
            int i = 0, k;
            // Polls every 10 ms until 2 requests complete or TIME iterations pass (about 300 s).
            // The final k is shown once more after the loop.
            while((k = Sync2.getInstance().getCompletedRequest()) < 2) {
                if(i++ < TIME) {
                    try {
                        message(Misc.getStrValue(R.string.other_514) + "(" + k + "/3)");
                        Thread.sleep(10);
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            message(Misc.getStrValue(R.string.other_514) + "(" + k + "/3)");
            String module = Settings.get("ubaby_info_mode");
            // In "chanhou" mode with no stored baby id, a flag is left so a baby record gets
            // created later.
            if("chanhou".equals(module)) {
                // 如果本地也没有婴宝信息的话，则需要创建一个婴宝
                String bid = Settings.get("user_babyid", "");
                if(TextUtils.isEmpty(bid)) {
                    // 本地也没有婴宝信息，所以创建一个
                    Settings.setBoolean("need_create_baby", true);
                }
            }

            // Success is posted only after the wait loop ends, so the caller sees it once sync has
            // finished or timed out.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = username;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 4;
            handler.sendMessage(msg);
        }
    }

    void message(String msg) {
        // Runs on whatever thread calls it. The worker methods call it directly, not through the
        // handler, so onMessage may arrive off the handler's thread.
        getCallback().onMessage(msg);
    }

    void error(Object msg) {
        // onError is called only when the gate allows it, so repeat errors in one attempt are
        // filtered. onComplete below runs for every error.
        if(errCount.runOnlyOnce()) {
            if(!getCallback().onError(msg)) {
                Log.e("TAG...msg:", msg.toString());
            }
        }
        getCallback().onComplete(msg);
    }

    void success(Object msg, String nickname, String dsc_id) {
        // The return value is ignored; exceptions thrown by onComplete are swallowed.
        if(!getCallback().onSuccess(msg, nickname, dsc_id)) {

        }
        try {
            getCallback().onComplete(msg);
        } catch(Exception e) {
        }
    }

    /**
     * Creates the dialog-backed callback on first use from the current activity. If construction
     * throws, the field stays null and null is returned, so the callers above would then fail.
     */
    public UserChangeCallback getCallback() {
        if(userChangeCallback == null) {
            try {
                userChangeCallback = new CallbackWithProcessDialog(Misc.getStrValue(R.string.other_437), Base.getActivity());
            } catch(Exception e) {
            }
        }
        return userChangeCallback;
    }

    /**
     * 用户登出
     */
    public static void userLogout() {
        // Keeps the events table cleared but the database file in place.
        userLogout(false);
    }

    /**
     * 用户登出
     *
     * @param isClearDB 是否需要清空events表和index表
     */
    public static void userLogout(boolean isClearDB) {

        // --------------------------清除用户的数据------------------------------
        EMChatManager.getInstance().imLogout();
        // The Settings cache is cleared before the deletes, so the keys are removed from storage
        // rather than from stale cached values.
        Settings.clearCache();
        Settings.del("info_age");
        Settings.del("info_period");
        Settings.del("info_cycle");
        Settings.del("info_last_period");
        Settings.del("info_height");
        Settings.del("user_nick");

        Settings.del("info_yuchan");
        Settings.del("info_recent_symptom_user");
        Settings.del("cache_dynamic_cycle");
        Settings.del(UserInfoConfig.KEY_DINAMIC_CYCLE);
        Settings.del("self_warning_json");
        Settings.del("water_warning_json");
        Settings.del("other_account_mobile");
        Settings.del("ubaby_info_mode");
        Settings.del("cache_notify_count");
        Settings.del("events_datas_for_upload");
        //清除广告相关缓存
        Settings.del("key_ad_data");
        Settings.del("key_ad_lasttime");

        // Alarm state is recomputed after the profile keys above are deleted, then care alarms and
        // the live warning are cleared.
        AlarmLogic.getInstance().setNextSelfWarning();
        // 清除本地自己关心的警醒
        AlarmLogic.getInstance().clearCareAlarm();
        AlarmLogic.getInstance().setLiveWarning(false, null);

        // Each knowledge table is cleared in its own transaction under the shared knowledge lock.
        // setTransactionSuccessful is reached only if delete did not throw, and the transaction is
        // ended and closed in finally either way.
        synchronized(KnowledgeDB.knowledgedb_lock) {
            KnowledgeDB db = null;
            try {
                db = new KnowledgeDB("feedbacktip");
                db.beginTransaction();
                db.delete(null);
                db.setTransactionSuccessful();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(db != null) {
                    db.endTransaction();
                    db.close();
                }

            }
        }
        synchronized(KnowledgeDB.knowledgedb_lock) {
            KnowledgeDB db = null;
            try {
                db = new KnowledgeDB("foodfeedbacktip");
                db.beginTransaction();
                db.delete(null);
                db.setTransactionSuccessful();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(db != null) {
                    db.endTransaction();
                    db.close();
                }

            }
        }

        // ---------------------------清除本地库中的数据--------------------
        if(isClearDB) {
            // 删除整个数据库文件
            String path = Base.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
            // 回退一级得到 /../databases/ubaby.db
            path += "/../databases/ubaby.db";
            File f = new File(path);
            // Deletion happens under the DB lock so no other DB user opens the file at the same
            // time. deleteOnExit also schedules removal when the process exits.
            synchronized(DB.muti_thread_lock) {
                if(f.exists()) {
                    f.delete();
                    f.deleteOnExit();
                }
                IndexLogic.clearCache();
            }
        } else {
            // Without isClearDB only the events table is emptied; the index cache is cleared in
            // both branches.
            DB db = null;
            synchronized(DB.muti_thread_lock) {// 清除“事件”表
                try {
                    db = new DB("events");
                    db.beginTransaction();
                    db.delete(null);
                    db.setTransactionSuccessful();
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    if(db != null) {
                        db.endTransaction();
                        db.close();
                    }
                }
                // 清除索引缓存
                IndexLogic.clearCache();
            }

        }

        SettingsDB settingsDb = null;
        // Wipes the whole settings table under its own lock. This runs after the key-by-key
        // deletes above, so those earlier steps mainly affect what the alarm calls see before it.
        synchronized(SettingsDB.settings_lock) {// 清除“缓存”表
            try {
                settingsDb = new SettingsDB("settings");
                settingsDb.beginTransaction();
                settingsDb.delete(null);
                settingsDb.setTransactionSuccessful();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(settingsDb != null) {
                    settingsDb.endTransaction();
                    settingsDb.close();
                }
            }
        }

        //清除"消息"表
        ForumDB forumDB = null;
        // The notification table is cleared here under ForumDB.dblock.
        synchronized(ForumDB.dblock) {
            try {
                forumDB = new ForumDB("notification");
                forumDB.delete(null);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(forumDB != null) {
                    forumDB.close();
                }
            }
        }

        //清除新生儿数据库
        UserDB userDB = null;

        // userDB is reused for both baby tables, each opened, emptied and closed under UserDB's
        // lock.
        synchronized(UserDB.muti_thread_lock) {
            try {
                userDB = new UserDB("babynewevents");
                userDB.delete(null);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(userDB != null) {
                    userDB.close();
                }
            }
        }

        synchronized(UserDB.muti_thread_lock) {
            try {
                userDB = new UserDB("babyinfo");
                userDB.delete(null);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(userDB != null) {
                    userDB.close();
                }
            }
        }

        //登出推送
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Unbinds the push account only if the push service is available. Both outcomes are
        // ignored, so logout does not wait for or report the result.
        if(pushService != null) {
            //解绑
            pushService.unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFailed(String s, String s1) {

                }
            });
        }

    }
}
