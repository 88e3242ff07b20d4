/*
 * Runs the screen where a user logs in or registers, using two pages in a ViewPager: phone and
 * password login, and phone registration with an SMS code. Login can also go through third-party
 * authorization, whose result arrives in onActivityResult and is passed on as a token login.
 * LoginManager and AccountLogic do the network work and report back through the SyncDialogHelper
 * subclasses at the bottom, which call onLoginSuccess or onRegisterSuccess. Both success paths
 * stop the foreground service, reset chat data, register the analytics user, and may start the
 * next screen before finishing. The finish override turns the resultCode field into the result the
 * caller receives.
 */
package com.obnolio.ubaby.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.controller.user.UserSession;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.PasswordActivity;
import com.obnolio.ubaby.activity.core.SelectedRole;
import com.obnolio.ubaby.activity.core.ThirdAuthorizationAct;
import com.obnolio.ubaby.activity.core.UserProtocol;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.logic.BabyInfoLogic;
import com.obnolio.ubaby.logic.PeriodInfo;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.logic.event2.AccountLogic;
import com.obnolio.ubaby.logic.event2.LoginManager;
import com.obnolio.ubaby.logic.event2.SyncDialogHelper;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.service.FWService;
import com.obnolio.ubaby.utils.CertificationConfig;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆注册界面。
 */
public class LoginAndReg extends Main implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Used as the delay in milliseconds before the first SMS countdown tick, not as a login
     * timeout.
     */
    private static int needLoginTimeout = 1000;
    /**
     * Period in milliseconds between SMS countdown ticks, so with 60 in smsCountdown the button
     * counts down for about one minute.
     */
    private static int smsRetryPeriod = 1000;
    /**
     * Seconds left on the SMS button; it is static, so all instances share it. The timer thread
     * decrements it and stopSmsTimer puts it back to 60.
     */
    private static int smsCountdown = 60;

    private Button loginButton;
    private EditText loginNickInput;
    private EditText loginPassInput;
    private TextView forgetPwdView;
    private CheckBox agreeCheckBox;
    private EditText regNickInput;
    private EditText regPassInput;

    private EditText regSmsCodeInput;
    private View regSubmitButton;
    private View protocolView;
    private View privacyView;
    private View lawTermsView;
    private View cancelButton;
    private View tryButton;

    private PagerSlidTabStrip tabStrip;

    private View sinaLoginView;
    private View wechatLoginView;
    private View qqLoginView;
    private Button smsCodeButton;

    /**
     * Holds the two pages as a list, so the login page must stay at index 0 and the register page
     * at index 1 to match the adapter's title array.
     */
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private final ArrayList<View> pageViews = new ArrayList<>();
    /**
     * When non-empty, the web page to open after a successful login or registration.
     */
    private String tagPageUrl;

    private TextView titleDescView;
    /**
     * Created lazily by getLoginManager, so every login path shares one manager and one
     * LoginResultListener.
     */
    private LoginManager loginManager = null;
    private LoginManager.LoginListener loginCallback;

    /**
     * Created lazily by getRegisterManager with a RegisterListener as its callback.
     */
    AccountLogic registerManager;
    RegisterListener registerListener;
    /**
     * 是否需要强制重新登录
     */
    private boolean needRelogin = false;

    /**
     * Set by onActivityResult from the third-party result code ("3", "2" or "1") right before a
     * token login. It keeps the last value between attempts.
     */
    private String loginType = "0";

    /**
     * 是否有登录界面的来源
     */
    private boolean hasLoginSource = false;

    /**
     * 登陆结果码
     */
    private int resultCode = -1;
    /**
     * A non-zero value here is copied into resultCode on success, and becomes the activity's
     * result through finish. onRegisterSuccess sets it to 113 when there is a login source.
     */
    private int loginRequestCode = 0;

    /**
     * 是否需要注册
     */
    private boolean needRegister = false;

    /**
     * Reads the launch extras before init, because refreshView and setupPager use needRelogin and
     * needRegister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window, which shows password and code fields, out of screenshots
        // and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        Intent intent = getIntent();
        needRelogin = intent.getBooleanExtra("need_relogin", false);
        loginRequestCode = intent.getIntExtra("login_request_code", 0);
        String loginSource = intent.getStringExtra("login_page_source");
        // An empty string counts the same as a missing extra. Only a real source makes the success
        // paths open the home or role screen.
        hasLoginSource = loginSource != null && !"".equals(loginSource);
        needRegister = intent.getBooleanExtra("need_register", false);
        tagPageUrl = intent.getStringExtra("tag_pag_url");
        init();
    }

    /**
     * The order matters: setupPager runs bindViews, which assigns the buttons and title view that
     * refreshView then changes.
     */
    private void init() {
        setupPager();
        refreshView();
    }

    /**
     * Shows the try button once baby info mode is set and the cancel button otherwise. It then
     * picks the login title.
     */
    private void refreshView() {
        if (BabyInfoLogic.isInfoModeSet()) {
            tryButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else {
            tryButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        }
        // With a forced relogin and a stored nick, the title is filled with that nick and the
        // login button keeps its layout text. Otherwise both get the generic login texts.
        if (needRelogin) {
            if (StringUtils.isNotEmpty2(PrefsHelper.getString("user_nick"))) {
                titleDescView
                        .setText(String.format(MiscUtils.getStringResource(R.string.login_title_desc), PrefsHelper.getString("user_nick")));

            } else {
                titleDescView.setText(MiscUtils.getStringResource(R.string.other_login_desc));
                loginButton.setText(MiscUtils.getStringResource(R.string.other_login_btn_title));
            }
        } else {
            titleDescView.setText(MiscUtils.getStringResource(R.string.other_login_desc));
            loginButton.setText(MiscUtils.getStringResource(R.string.other_login_btn_title));
        }

    }



    /**
     * Inflates the two pages, puts them in pageViews, wires the tab strip, and binds all views of
     * both pages.
     */
    private void setupPager() {
        tabStrip = (PagerSlidTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 keeps both pages alive, so fields bound in bindViews stay attached while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        View loginView = MiscUtils.inflateView(R.layout.user_login_phone_layout);
        View registerView = MiscUtils.inflateView(R.layout.user_register_phone_layout);
        pageViews.add(loginView);
        pageViews.add(registerView);
        // The adapter is set again after pageViews has been filled, so the pager asks for the
        // count again and gets 2.
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setTextColor(-10066330);
        tabStrip.setScrollOffset(30);
        tabStrip.setTabPaddingLeftRight(18);
        tabStrip.setDividerPadding(6);
        tabStrip.setShouldExpand(false);
        tabStrip.setDividerColor(-328976);
        tabStrip.setIndicatorColor(-12527137);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        bindViews(loginView, registerView);
        // needRegister opens directly on page 1, the registration page.
        if(needRegister){
            viewPager.setCurrentItem(1);
        }

    }

    /**
     * 返回退出登录操作
     */
    private void exitLogin(){
        hideKeyboard();
        finish();
    }

    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = new LoginManager(getLoginCallback());
        }
        return loginManager;
    }

    private LoginManager.LoginListener getLoginCallback() {
        if (loginCallback == null) {
            loginCallback = new LoginResultListener();
        }
        return loginCallback;
    }

    /**
     * 处理帐号不匹配
     * @param jsonText
     */
    private void showAccountMismatchDialog(final String jsonText) {
        // Reuses a reminder layout as a confirm dialog. It hides the first title and second
        // content and shows one centred line asking whether to switch accounts.
        View dialogView = MiscUtils.inflateView(R.layout.calendar_event_today_remind);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView content1 = (TextView) dialogView.findViewById(R.id.content1);
        TextView content2 = (TextView) dialogView.findViewById(R.id.content2);
        title1.setVisibility(View.GONE);
        content1.setText("前后帐号不一致，是否切换");
        content1.setGravity(Gravity.CENTER_HORIZONTAL);
        title2.setText("");
        content2.setVisibility(View.GONE);

        final HtmlDialog dialog = new HtmlDialog(getContext(), dialogView, "温馨提示", "确认");
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                try {
                    // jsonText is the message that LoginResultListener.showMessage detected as
                    // JSON by its "{". Confirming parses it and asks the login manager to sync
                    // that user's info, and a parse failure is ignored.
                    getLoginManager().syncUserInfoAsync(new JSONObject(jsonText));
                } catch (Exception e) {
                }
            }
        });
        dialog.setTitleVisible(false);
        dialog.setTopLayoutVisible(false);
        dialog.show();
    }

    /**
     * Runs from LoginResultListener after the login manager reports success. Only when a login
     * source was given does it bind push and open the home screen, if info mode exists, or role
     * selection.
     */
    private void onLoginSuccess() {
        if (hasLoginSource) {
            syncBabyInfo();
            if (BabyInfoLogic.hasInfoMode()) {
                Intent intent = new Intent(this, HomePageActivity.class);
                AlarmWarningLogic.getInstance().refresh();
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SelectedRole.class);
                intent.putExtra("page_from", "login");
                startActivity(intent);
            }
        }
        // For example, a caller that passed login_request_code 5 gets 5 as the result through
        // finish. With 0, the result stays -1.
        if (loginRequestCode != 0) {
            resultCode = loginRequestCode;
        }
        // Resets the fetal state and stops FWService, then logs out of chat and clears its data,
        // so nothing from the previous account keeps running.
        Intent fwIntent = new Intent(this, FWService.class);
        FWService.resetFetalState();
        stopService(fwIntent);
        ChatSender.getInstance().logout();
        ChatSender.getInstance().resetImData();
        // Only users in "chanhou" info mode get a forced baby and knowledge sync after login.
        if ("chanhou".equals(PrefsHelper.getString("ubaby_info_mode"))) {
            SyncManager2.getInstance().syncBabyAndKnowledge(true);
        }
        try {
            SensorsDataAPI.sharedInstance(this).login(User.getNewUid());
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
        // The target page is started before finish, so it opens on top of whatever the caller
        // shows next.
        if (!TextUtils.isEmpty(tagPageUrl)) {
            WebIntent intent = new WebIntent(this);
            intent.setTagUrl(tagPageUrl);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 绑定推送帐号并记录登录
     */
    private void syncBabyInfo() {
        // Nothing happens without a user id or a push service. The login record request is also
        // sent only when both exist.
        String uid = UserSession.getUserId();
        if (StringUtils.isNotEmpty2(uid)) {
            CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
            if (cloudPushService != null) {
                // The push account is a hash of the uid with a "p" prefix, or a "d" prefix in the
                // test environment, so the two environments bind to different accounts.
                String account = MiscUtils.hashString("p" + uid);
                if (ApiClient.isTestEnv()) {
                    account = MiscUtils.hashString("d" + uid);
                }
                Log.e("tag_push", "DeviceId = " + cloudPushService.getDeviceId() + " var1 = " + account);
                cloudPushService.bindAccount(account, new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("tag_push", "bindAccount = " + response);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        Log.e("tag_push", "bindAccount onFailed  = " + errorCode + "  s1 = " + errorMessage);
                    }
                });
                // requestSync runs on this thread, and a CacheException is only printed.
                try {
                    ApiClient.getInstance().requestSync("user@useraccount", "recordlogin");
                } catch (CacheException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the nick and password as typed, with no trimming or empty check, and leaves validation
     * to LoginManager.
     */
    private void doLogin() {
        String nick = loginNickInput.getText().toString();

        String pass = loginPassInput.getText().toString();
        String oldId = PrefsHelper.getString("user_id");
        String oldToken = PrefsHelper.getString("user_access_token");
        // The last argument tells loginAsync whether old account data exists. It is true when
        // either the stored user id or the stored access token is non-empty.
        if (!TextUtils.isEmpty(oldId) || !TextUtils.isEmpty(oldToken)) {// 有旧的数据
            getLoginManager().loginAsync(nick, pass, true);
        } else {// 除了新数据,没有旧数据.
            getLoginManager().loginAsync(nick, pass, false);
        }



    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so both are set to null on stop
     * and created anew on each start.
     */
    private Timer smsTimer = null;
    private TimerTask smsTimerTask = null;

    /**
     * 处理短信的消息
     */
    private Handler handler = new Handler() {

        // Timer ticks come in on a background thread as message 99 and are handled here on the
        // thread that created the handler, where the button text can be changed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    updateSmsTimer();
                    break;
            }
        }
    };

    /**
     * 开始发送短信的计时
     */
    private void startSmsTimer() {
        // Stopping first cancels any running countdown and resets it to 60, so a second request
        // restarts from a full minute.
        stopSmsTimer();
        regNickInput.setEnabled(false);
        smsCodeButton.setEnabled(false);
        regSmsCodeInput.setEnabled(true);
        // The phone field and the code button are locked while the countdown runs. The code field,
        // disabled in bindViews, becomes editable.
        if (null == smsTimer) {
            smsTimer = new Timer();
        }
        if (null == smsTimerTask) {
            smsTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = Message.obtain(handler, 99);
                    handler.sendMessage(msg);
                    // The message is sent before the decrement, so the handler usually reads the
                    // value after it has already dropped by one.
                    smsCountdown--;
                }
            };
        }
        if (smsTimer != null && smsTimerTask != null) {
            // The first tick comes after needLoginTimeout and then one every smsRetryPeriod, both
            // 1000 ms.
            smsTimer.schedule(smsTimerTask, needLoginTimeout, smsRetryPeriod);
        }
    }

    /**
     * 停止短信计时
     */
    private void stopSmsTimer() {
        // Also runs at the start of startSmsTimer, so the button and phone field are briefly
        // enabled before being locked again.
        smsCodeButton.setEnabled(true);
        regNickInput.setEnabled(true);
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
        }
        if (smsTimerTask != null) {
            smsTimerTask.cancel();
            smsTimerTask = null;
        }
        // Restores the countdown and the underlined default button text for the next request.
        smsCountdown = 60;
        smsCodeButton.setText(Html.fromHtml("<u>" + MiscUtils.getStringResource(R.string.user_register_sms_timer_normal) + "</u>"));
    }

    /**
     * 更新短信倒计时
     */
    private void updateSmsTimer() {

        // At zero the countdown is stopped, which re-enables the button and puts back its default
        // text.
        if (smsCountdown == 0) {
            stopSmsTimer();
        } else {
            // Single-digit values are padded as text, so 7 shows as "07", while values of 10 and
            // up go into the format as numbers.
            if (smsCountdown < 10) {
                smsCodeButton.setText(String.format(MiscUtils.getStringResource(R.string.user_register_sms_timer), "0"
                        + String.valueOf(smsCountdown)));
            } else {
                smsCodeButton.setText(String.format(MiscUtils.getStringResource(R.string.user_register_sms_timer), smsCountdown));
            }
        }
    }

    /**
     * 调用注册
     */
    private void doRegister() {
        // Registration is only sent when the agreement box is ticked. Otherwise the prompt is
        // passed to MiscUtils.logObjectDetail.
        if (agreeCheckBox.isChecked()) {
            String nick = regNickInput.getText().toString();
            String pass = regPassInput.getText().toString();
            String smsCode = regSmsCodeInput.getText().toString();
            getRegisterManager().registerByMobileAsync(nick, smsCode, pass);
        } else {
            MiscUtils.logObjectDetail("请认真阅读用户协议和隐私条款并勾选同意!");
        }
    }

    /**
     * 请求注册短信
     *
     * @param phone 手机号码
     */
    private void requestSmsCode(String phone) {

        // The request carries the phone and a sign. The sign comes from the device code, the path
        // "user/sendregverify" and the phone joined together, passed to Crypt.encrypt_data with
        // its length.
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mobile", phone));
        StringBuilder sb = new StringBuilder();
        sb.append(ApiClient.getInstance().getDeviceCode());
        sb.append("user/sendregverify");
        sb.append(phone);
        String sign = Crypt.encrypt_data(0, sb.toString(), sb.length());
        params.add(new BasicNameValuePair("sign", sign));
        ApiClient.getInstance().requestAsync("dymuicapi@user", "sendregverify", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                MiscUtils.logMessage("验证码已经发出,请注意查收哦~");
            }

            // On failure the countdown started in onClick is stopped, so the user can ask for a
            // code again at once. The server message is shown only when one is present.
            @Override
            public void onError(JSONObject result, ErrorInfo error) {
                // 短信发送失败
                stopSmsTimer();
                if (error != null) {
                    if (!TextUtils.isEmpty(error.message))
                        MiscUtils.logMessage(error.message);
                }
            }
        });
    }

    /**
     * Lazily creates the AccountLogic that performs mobile registration and reports to the
     * RegisterListener.
     */
    private AccountLogic getRegisterManager() {
        if (registerManager == null) {
            registerManager = new AccountLogic(getRegisterCallback());
        }
        return registerManager;
    }

    private AccountLogic.UiView getRegisterCallback() {
        if (registerListener == null) {
            registerListener = new RegisterListener();
        }
        return registerListener;
    }

    /**
     * The fetal state is reset before anything else, whether or not there is a login source.
     */
    private void onRegisterSuccess() {
        //重置状态
        Intent fwintent = new Intent(this, FWService.class);
        FWService.resetFetalState();
        stopService(fwintent);

        // With a login source, this goes to the home screen or to role selection. Role selection
        // is started for request code 129, which onActivityResult watches for result 32.
        if (hasLoginSource) {
            syncBabyInfo();
            // Setting 113 here means resultCode becomes 113 below, and finish then replaces the
            // setResult(32) calls in this branch with 113.
            loginRequestCode = 113;
            if (BabyInfoLogic.hasInfoMode()) {
                Intent intent = new Intent(LoginAndReg.this, HomePageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LoginAndReg.this.setResult(32);
                LoginAndReg.this.startActivity(intent);
            } else {

                Intent intent = new Intent(LoginAndReg.this, SelectedRole.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page_from", "register");
                LoginAndReg.this.setResult(32);
                LoginAndReg.this.startActivityForResult(intent, 129);

            }
        }
        // Without a login source, a caller-given request code is still passed back as the result.
        if (loginRequestCode != 0) {
            resultCode = loginRequestCode;
        }

        try {
            SensorsDataAPI.sharedInstance(this).login(User.getNewUid());
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
        //重置聊天服务
        ChatSender.getInstance().resetImData();
        if (!TextUtils.isEmpty(tagPageUrl)) {
            WebIntent intent = new WebIntent(this);
            intent.setTagUrl(tagPageUrl);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Binds the shared header buttons from the activity layout and the rest from the two inflated
     * pages. All clickable views report to this activity's onClick.
     */
    private void bindViews(View loginView, View registerView) {
        LinearLayout focusLayout = (LinearLayout) this.findViewById(R.id.focus);
        cancelButton = this.findViewById(R.id.right_btn_cancle);
        tryButton = this.findViewById(R.id.right_btn_try);
        cancelButton.setOnClickListener(this);
        tryButton.setOnClickListener(this);

        loginButton = (Button) loginView.findViewById(R.id.loginBtn);
        loginNickInput = (EditText) loginView.findViewById(R.id.userLoginTxtNick);
        loginPassInput = (EditText) loginView.findViewById(R.id.userLoginTxtPass);
        forgetPwdView = (TextView) loginView.findViewById(R.id.forgetPwdBtn);
        forgetPwdView.setText(Html.fromHtml("<u>忘记密码</u>"));

        titleDescView = (TextView) loginView.findViewById(R.id.titleDesc);

        sinaLoginView = loginView.findViewById(R.id.login_sina);
        wechatLoginView = loginView.findViewById(R.id.login_wechat);
        qqLoginView = loginView.findViewById(R.id.login_qq);
        sinaLoginView.setOnClickListener(this);
        wechatLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);


        regSubmitButton = (TextView) registerView.findViewById(R.id.registerUserBtn);
        regNickInput = (EditText) registerView.findViewById(R.id.regUserTxtNick);
        regPassInput = (EditText) registerView.findViewById(R.id.regUserTxtNewPass);
        protocolView = registerView.findViewById(R.id.userProtocol);
        privacyView = protocolView.findViewById(R.id.privacy);
        lawTermsView = protocolView.findViewById(R.id.lawterms);
        agreeCheckBox = (CheckBox) registerView.findViewById(R.id.checkPro);
        regNickInput = (EditText) registerView.findViewById(R.id.regUserTxtNick);
        regPassInput = (EditText) registerView.findViewById(R.id.regUserTxtNewPass);
        regSmsCodeInput = (EditText) registerView.findViewById(R.id.regUserPassCode);
        smsCodeButton = (Button) registerView.findViewById(R.id.btn_gain_smscode);


        // The registration nick field holds the phone number, so it gets a phone keyboard, and
        // onClick reads it as the SMS target.
        regNickInput.setInputType(InputType.TYPE_CLASS_PHONE);
        agreeCheckBox.setChecked(false);

        // The code field stays disabled until startSmsTimer enables it after a valid phone number
        // is given.
        regSmsCodeInput.setEnabled(false);
        smsCodeButton.setText(Html.fromHtml("<u>" + MiscUtils.getStringResource(R.string.user_register_sms_timer_normal) + "</u>"));
        smsCodeButton.setOnClickListener(this);

        privacyView.setOnClickListener(this);
        lawTermsView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        regSubmitButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        if (null != focusLayout) {
            focusLayout.requestFocus();
        }
        View loginInfoView = loginView.findViewById(R.id.userLoginInfoView);
        loginInfoView.setVisibility(View.VISIBLE);

        //到指定时间后显示第三方登录
        View skipUseLogin = loginView.findViewById(R.id.userThirdPartView);
        // The current time as yyyyMMddHH is read as a number and compared with a fixed threshold.
        // If parsing fails the value is 0 and the third-party view keeps its layout visibility.
        String yearHourStr = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        long yearHourInt = MiscUtils.parseLongOr(yearHourStr, 0);
        if (yearHourInt > 2020011513) {
            skipUseLogin.setVisibility(View.VISIBLE);
        }

        View regInfoView = registerView.findViewById(R.id.userRegInfoView);
        regInfoView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles results from role selection, the third-party authorization screen and the role
     * screen started after registration. Result 32 from any child finishes this screen with 32.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Storing 32 in resultCode is needed because finish overrides any earlier setResult with
        // this field.
        if (resultCode == 32) {
            this.resultCode = 32;
            setResult(32);
            finish();
        } else if (32 == requestCode && resultCode == 113) {
            finish();
        } else if (requestCode == 0x49 && 85 != resultCode) {
            if (null != data) {
                String openID = null;
                String accessToken = null;
                // Each of 81, 83 and 82 reads the same openId and trimmed access token and sets
                // its own loginType. Any other result code leaves both null and leads to the
                // failure message below.
                if (resultCode == 81) {
                    openID = data.getStringExtra(CertificationConfig.openIdKey);
                    accessToken = StringUtils.trimWhitespace(data.getStringExtra(CertificationConfig.accessTokenKey));
                    loginType = "3";
                } else if (resultCode == 83) {
                    openID = data.getStringExtra(CertificationConfig.openIdKey);
                    accessToken = StringUtils.trimWhitespace(data.getStringExtra(CertificationConfig.accessTokenKey));
                    loginType = "2";
                } else if (resultCode == 82) {
                    openID = data.getStringExtra(CertificationConfig.openIdKey);
                    accessToken = StringUtils.trimWhitespace(data.getStringExtra(CertificationConfig.accessTokenKey));
                    loginType = "1";
                }

                // Both the openId and the token must be non-empty before a token login is sent.
                if (StringUtils.isEmpty(openID) || StringUtils.isEmpty(accessToken)) {
                    MiscUtils.logMessage("授权认证失败");
                } else {
                    // Here the flag passed to loginAsyncWithToken depends only on the stored
                    // access token, unlike doLogin, which also checks the stored user id.
                    String oldToken = PrefsHelper.getString("user_access_token");

                    if (StringUtils.isEmpty(oldToken)) { //第一次登录
                        getLoginManager().loginAsyncWithToken(loginType, openID, accessToken, false);
                    } else { //已有登录数据
                        getLoginManager().loginAsyncWithToken(loginType, openID, accessToken, true);
                    }
                }
            } else {
                MiscUtils.logMessage(" 认证时候出现了问题");
            }
        }
        // When a result of 32 comes back for request 129, the first branch above has already set
        // the result and finished, and this sets 32 again.
        if (requestCode == 129) {
            if (32 == resultCode) {
                LoginAndReg.this.setResult(32);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is consumed and returns true, so it always runs exitLogin. Every other key goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 处理返回事件
            exitLogin();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }


    /**
     * Login and register go through RepeatClickGuard so that fast double taps do not send two
     * requests.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.loginBtn) {
            if (!RepeatClickGuard.isRepeatClick()) {
                hideKeyboard();
                doLogin();
            }
        } else if (id == R.id.registerUserBtn) {
            if (!RepeatClickGuard.isRepeatClick()) {
                hideKeyboard();
                doRegister();
            }
        } else if (id == R.id.forgetPwdBtn) {
            PageTracker.getInstance().track(new String[]{this.getClass().getSimpleName(),
                    PageTracker.TrackEvent.LOGIN_LOGIN_FORGETPASSWORD.toKey()});
            Intent forget = new Intent(this, PasswordActivity.class);
            startActivity(forget);
        } else if (id == R.id.lawterms) {
            PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                    PageTracker.TrackEvent.Login_Login_UserTerms.toKey()});

            Intent intent = new Intent(this, UserProtocol.class);
            intent.putExtra("source", "terms");
            startActivity(intent);
        } else if (id == R.id.privacy) {
            PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                    PageTracker.TrackEvent.Login_Login_UserPrivacy.toKey()});

            Intent intent = new Intent(this, UserProtocol.class);
            intent.putExtra("source", "privacy");
            startActivity(intent);
        } else  if (id == R.id.right_btn_try) {//试用
            // Try mode opens role selection for request code 32, whose result 32 makes
            // onActivityResult finish this screen with that result.
            PageTracker.getInstance().track(new String[]{this.getClass().getSimpleName(),
                    PageTracker.TrackEvent.LOGIN_LOGIN_SKIP.toKey()});
            Intent intent = new Intent(this, SelectedRole.class);
            intent.putExtra("need_show_goback_btn", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 32);
        } else if (id == R.id.right_btn_cancle) {
            exitLogin();
        } else  if (id == R.id.login_sina) {
            Intent intent = new Intent(LoginAndReg.this, ThirdAuthorizationAct.class);
            intent.putExtra("certification_type", "sina");

            startActivityForResult(intent, 0x49);
        } else if (id == R.id.login_wechat) {
            Intent intent = new Intent(LoginAndReg.this, ThirdAuthorizationAct.class);
            intent.putExtra("certification_type", "wechart");
            startActivityForResult(intent, 0x49);
        } else if (id == R.id.login_qq) {
            Intent intent = new Intent(LoginAndReg.this, ThirdAuthorizationAct.class);
            intent.putExtra("certification_type", "qq");
            startActivityForResult(intent, 0x49);
        } else if (id == R.id.btn_gain_smscode) {
            // The phone is trimmed and checked in order: not empty, network connected, valid
            // format. Only then does the countdown start and the request go out.
            String phone = regNickInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                MiscUtils.logMessage("请输入手机号码");
            } else {
                if (NetworkUtils.isAnyNetworkConnected()) {
                    if (PeriodInfo.isValidPhoneNumber(phone)) {
                        // The timer starts before the request so the button is disabled at once.
                        // requestSmsCode stops it again if sending fails.
                        startSmsTimer();
                        requestSmsCode(phone);
                    } else {
                        MiscUtils.logMessage("手机号码格式不正确");
                    }
                } else {
                    MiscUtils.logMessage("请连接网络");
                }
            }
        }


    }

    /**
     * 隐藏输入法框
     */
    private void hideKeyboard() {
        // Acts only when the inherited keyboardShown flag is set. toggleSoftInput with
        // HIDE_NOT_ALWAYS then closes the visible keyboard.
        if (keyboardShown) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Serves the views kept in pageViews instead of creating new ones, so the same instances bound
     * in bindViews are added and removed as pages.
     */
    class TabPagerAdapter extends PagerAdapter {

        /**
         * Two titles indexed by position, which match the two entries of pageViews.
         */
        private final String[] titles = {MiscUtils.getStringResource(R.string.activity_login_title),
                MiscUtils.getStringResource(R.string.activity_create_account_title)};

        public TabPagerAdapter() {
        }

        /**
         * The count follows pageViews, so it is 0 until setupPager fills the list.
         */
        public int getCount() {

            return pageViews.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        /**
         * Uses the View container overloads of PagerAdapter, which the pager still calls. The page
         * object returned is the view itself, matching isViewFromObject.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            // The view is measured and laid out right away with AT_MOST specs, so it has a size as
            // soon as it is added.
            pageViews.get(position).measure(View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.AT_MOST));
            pageViews.get(position).layout(0, 0, pageViews.get(position).getMeasuredWidth(), pageViews.get(position).getMeasuredHeight());
            return pageViews.get(position);
        }
    }


    /**
     * Callback for AccountLogic. A reported result counts as a successful registration: it is
     * tracked, onRegisterSuccess runs, and then the base handling runs.
     */
    public class RegisterListener extends SyncDialogHelper {
        public RegisterListener() {
            super(MiscUtils.getStringResource(R.string.other_437), Base.getCurrentActivity());
        }

        /**
         * onRegisterSuccess calls finish before super.handleResultDetail runs, so the base class
         * works with an activity that is already finishing.
         */
        @Override
        public boolean handleResultDetail(Object obj, String tag, String message) {
            PageTracker.getInstance().track(new String[]{LoginAndReg.this.getClass().getSimpleName(),
                    PageTracker.TrackEvent.LOGIN_REGISTER_REGISTERSUCCED.toKey()});
            onRegisterSuccess();
            return super.handleResultDetail(obj, tag, message);
        }
    }

    /**
     * Callback for LoginManager. It turns a successful result into onLoginSuccess and treats a
     * message containing JSON as an account mismatch.
     */
    public class LoginResultListener extends SyncDialogHelper {
        public LoginResultListener() {
            super(MiscUtils.getStringResource(R.string.other_437), Base.getCurrentActivity());
        }

        @Override
        public void showMessage(String message) {
            // Any non-empty message with a "{" is taken as account data. It is passed to the
            // manager's listener through showResult and then offered in the switch dialog instead
            // of being shown as text.
            if (StringUtils.isNotEmpty2(message) && message.contains("{")) {//帐号不匹配，弹出消息
                getLoginManager().getListener().showResult(message);
                showAccountMismatchDialog(message);
            } else {
                super.showMessage(message);
            }
        }

        /**
         * Runs onLoginSuccess, which finishes the activity, before the base class handles the
         * result.
         */
        @Override
        public boolean handleResultDetail(Object obj, String tag, String message) {
            onLoginSuccess();
            return super.handleResultDetail(obj, tag, message);
        }
    }

    /**
     * 结束前设置结果码
     */
    @Override
    public void finish() {
        // Every exit goes through here, so any earlier setResult call is replaced by resultCode.
        // It starts at -1, the value of Activity.RESULT_OK, unless a non-zero loginRequestCode was
        // copied in or a child returned 32.
        setResult(resultCode);
        super.finish();
    }

    /**
     * Hides the keyboard so that it does not stay open after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        hideKeyboard();
        super.onDestroy();
    }

}
