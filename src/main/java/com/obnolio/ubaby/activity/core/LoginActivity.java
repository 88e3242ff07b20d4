/*
 * Runs a login screen that takes a nickname and password or a third-party authorization and hands
 * them to LoginManager. onCreate reads intent extras that pick relogin, register or plain mode.
 * updateLoginView then binds the views and plays a zero-length logo animation; when it ends, the
 * handler reveals the form and the third-party panel. Child screens report back through
 * onActivityResult under request code 32 (register or skip) or 73 (third-party). Login results
 * come back through a lazily built LoginResultHandler. Every close goes through finish, which
 * returns the resultCode field to the caller.
 */
package com.obnolio.ubaby.activity.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.app.ActivityStack;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.PasswordActivity;
import com.obnolio.ubaby.logic.BabyInfoLogic;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.background.ThreadManager;
import com.obnolio.ubaby.logic.chat.ChatSender;
import com.obnolio.ubaby.logic.event2.LoginManager;
import com.obnolio.ubaby.logic.event2.SyncDialogHelper;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.service.FWService;
import com.obnolio.ubaby.utils.CertificationConfig;
import com.obnolio.ubaby.utils.extend.ResizeLayout;
import com.obnolio.ubaby.views.base.MainScrollView;

import org.json.JSONObject;

/**
 * 登录
 */
@Deprecated
public class LoginActivity extends Main implements View.OnClickListener {

    private View pageLogoView;// 标题部分
    private View userLoginInfoView;// 登录框部分
    private View newAccountView;// 注册帐号
    private TextView registerSwitch;
    private TextView loginSwitch;
    private View cancelBtnView;// 取消
    private View userThirdPartView;// 第三方登陆
    private MainScrollView scrollView;// 滑动view
    private View leftBtnView;// 注册和登录的换
    private LinearLayout rightBtnView;// 跳过
    private EditText nickEdit;// 昵称
    private EditText passwordEdit;// 密码
    private Button loginBtn;// 登录
    private TextView forgetPwdBtn;// 忘记密码
    private TextView titleDesc;
    private View sinaLoginView;// 新浪微博
    private View wechatLoginView;// 微信
    private View qqLoginView; // QQ

    /**
     * Created lazily by getLoginLogic, so password login, token login and account sync all share
     * one LoginManager bound to the same callback.
     */
    private LoginManager loginLogic = null;// 登录逻辑
    private LoginManager.LoginListener loginCallback;
    /**
     * True when the launching intent carried a non-empty login_page_source; on success it makes
     * onLoginSuccess open the home or role-selection page before closing.
     */
    private boolean hasPageSource = false;
    /**
     * Passed to setResult in finish: -1 by default, 20 after cancel, 32 when a child reports
     * completion, or the request code after a successful login.
     */
    private int resultCode = -1;
    /**
     * From the login_request_code extra; zero means onLoginSuccess leaves resultCode unchanged.
     */
    private int requestCode = 0;
    /**
     * Only its emptiness matters: any non-empty value sets showRegisterPage and selects the
     * switch-account title and button text.
     */
    private String showRegisterExtra = null;// 是否是显示注册状态
    /**
     * Filled from MiscUtils.getScreenHeight and used only to compute the logo's starting Y offset.
     */
    private int screenWidth = 0;
    /**
     * Provider code passed to loginAsyncWithToken; onActivityResult sets "3", "2" or "1" for
     * result codes 81, 83 and 82, and otherwise it keeps its previous value.
     */
    private String loginType = "0";

    private boolean showRegisterPage = false;// 是否显示注册view
    /**
     * From the need_relogin extra; it changes the title text and makes back or cancel go through
     * the double-press check instead of closing at once.
     */
    private boolean needRelogin = false;
    private boolean showBackBtn = false;

    private HtmlDialog confirmDialog;
    /**
     * Message 999 shows the account form and 1000 shows the third-party panel; both are posted
     * when the logo animation ends, and any other what value is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == 999) {
                userLoginInfoView.setVisibility(View.VISIBLE);
            } else if (msg.what == 1000) {
                userThirdPartView.setVisibility(View.VISIBLE);
            }
        };
    };
    private final int LOGIN_ACTION = 0;
    private final int DEFAULT_ACTION = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before updateLoginView because it uses showRegisterExtra,
        // needRelogin and screenWidth to pick texts and the logo offset.
        super.onCreate(savedInstanceState);
        screenWidth = MiscUtils.getScreenHeight();
        showRegisterExtra = getIntent().getStringExtra("login_page_show_reg");
        needRelogin = getIntent().getBooleanExtra("need_relogin", false);
        if (!TextUtils.isEmpty(showRegisterExtra)) {
            showRegisterPage = true;
        }
        showBackBtn = getIntent().getBooleanExtra("need_show_back_btn", false);

        updateLoginView();

        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Adds this page to the shared ActivityStack only after its views are bound.
        ActivityStack.getInstance().add(this);
    }

    private void updateLoginView() {
        // 找到页面的views，并绑定事件
        findViewsAndBind();

        // Example: with a height of 1920px and 50dp equal to 150px at density 3, the logo starts
        // 810px below its place and animates back to 0.
        slideLogo(screenWidth / 2 - MiscUtils.dpToPx(50.0f), 0f);// 登录动画

        Intent intent = getIntent();
        requestCode = intent.getIntExtra("login_request_code", 0);
        String pageSource = intent.getStringExtra("login_page_source");
        // A null or empty page source leaves hasPageSource false, so a successful login just
        // closes this page.
        hasPageSource = (pageSource != null && !"".equals(pageSource));

        // With an info mode already set, the skip button shows and cancel hides; with none set,
        // cancel shows and skip hides.
        if (BabyInfoLogic.isInfoModeSet()) {
            rightBtnView.setVisibility(View.VISIBLE);
            cancelBtnView.setVisibility(View.GONE);
        } else {
            rightBtnView.setVisibility(View.GONE);
            cancelBtnView.setVisibility(View.VISIBLE);
        }
        // Relogin with a stored nick formats it into the greeting; relogin without a nick falls
        // back to the generic title and button text.
        if (needRelogin) {
            if(StringUtils.isNotEmpty2(PrefsHelper.getString("user_nick"))){
                titleDesc.setText(String.format(MiscUtils.getStringResource(R.string.login_title_desc), PrefsHelper.getString("user_nick")));
            }else{
                titleDesc.setText(MiscUtils.getStringResource(R.string.other_login_desc));
                loginBtn.setText(MiscUtils.getStringResource(R.string.other_login_btn_title));
            }
        } else if (!TextUtils.isEmpty(showRegisterExtra)) {
            // Register mode formats the stored nick into the greeting without checking it, and
            // labels the button as a switch.
            titleDesc.setText(String.format(MiscUtils.getStringResource(R.string.login_title_desc), PrefsHelper.getString("user_nick")));
            loginBtn.setText(MiscUtils.getStringResource(R.string.other_change_btn_title));
        } else {
            titleDesc.setText(MiscUtils.getStringResource(R.string.other_login_desc));
            loginBtn.setText(MiscUtils.getStringResource(R.string.other_login_btn_title));
        }

    }

    private void findViewsAndBind() {
        LinearLayout focus = (LinearLayout) findViewById(R.id.focus);
        pageLogoView = findViewById(R.id.pageLogoView);       
        userLoginInfoView = findViewById(R.id.userLoginInfoView);
        newAccountView = findViewById(R.id.newAccountView);
        registerSwitch = (TextView) findViewById(R.id.left_regesterSwitch);
        loginSwitch = (TextView) findViewById(R.id.left_loginSwitch);
        cancelBtnView = findViewById(R.id.right_btn_cancle);
        userThirdPartView = findViewById(R.id.userThirdPartView);        
        scrollView = (MainScrollView) findViewById(R.id.sv_scroll_root);        
        leftBtnView = findViewById(R.id.left_btn);
        rightBtnView = (LinearLayout) findViewById(R.id.right_btn);        
        nickEdit = (EditText) findViewById(R.id.userLoginTxtNick);
        passwordEdit = (EditText) findViewById(R.id.userLoginTxtPass);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        forgetPwdBtn = (TextView) findViewById(R.id.forgetPwdBtn);
        forgetPwdBtn.setText(Html.fromHtml("<u>忘记密码</u>"));
        titleDesc = (TextView) findViewById(R.id.titleDesc);
        sinaLoginView = findViewById(R.id.login_sina);
        wechatLoginView = findViewById(R.id.login_wechat);
        qqLoginView = findViewById(R.id.login_qq);

        
        // Each bound view is dispatched by its id in onClick.
        cancelBtnView.setOnClickListener(this);
        forgetPwdBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        rightBtnView.setOnClickListener(this);
        newAccountView.setOnClickListener(this);
        registerSwitch.setOnClickListener(this);
        sinaLoginView.setOnClickListener(this);
        wechatLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);

        // Forces the form's top margin to zero; if the layout has no params the margin is left as
        // inflated.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) userLoginInfoView.getLayoutParams();
        if (params != null) {
            params.topMargin = 0;
            this.userLoginInfoView.setLayoutParams(params);
        }

        // Moves initial focus to the focus layout, when present, rather than to an edit field.
        if (focus != null) {
            focus.requestFocus();
        }

        
        ((ResizeLayout) findViewById(R.id.rl_root)).setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                if (h < oldh) {
                    keyboardShown = true;
                } else {
                    keyboardShown = false;
                    resetScroll();
                }
            }
        });
        
        
        // Runs on both gaining and losing focus; while the keyboard is up it scrolls down to at
        // least 144.67dp (about 289px at density 2) and never scrolls back up here.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (keyboardShown){
                    int toScroll = MiscUtils.dpToPx(Double.valueOf(144.67));
                    if(scrollView.getScrollY() < toScroll){
                        scrollView.scrollTo(0, toScroll);
                    }
                }
            }
        });
        
        handler.sendEmptyMessageDelayed(0, 1000L);

    }

    private void doLogin() {
        String nickStr = nickEdit.getText().toString();
        String passStr = passwordEdit.getText().toString();
        String uid = PrefsHelper.getString("user_id");
        String token = PrefsHelper.getString("user_access_token");
        // The last flag is false only when both the stored user id and the stored access token are
        // empty; if either is present it is true.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(token)) {
            getLoginLogic().loginAsync(nickStr, passStr, false);
        } else {
            getLoginLogic().loginAsync(nickStr, passStr, true);
        }
    }

    /**
     * 登录页面退出函数</br>
     * 1-有注册页面时显示注册页面</br>
     * 2-needRelogin，再次按返回键退出到后台
     */
    private void exitLogin() {
        // finish() runs here on every path except relogin mode. In register mode RegisterActivity
        // opens and this page closes under it. In relogin mode the double-press check decides
        // whether the page closes and the task moves to the back.
        if (showRegisterPage) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("login_page_source", "login");
            startActivityForResult(intent, 32);
        } else if (needRelogin) {
            handleBackPress();
        }
        if (showRegisterPage || !needRelogin) {
            finish();
        }
    }

    // 设备返回键
    static long lastBackPressTime = 0L;

    /**
     * lastBackPressTime is static, so it is shared by every instance of this page. On the first
     * press the difference from 0 is huge, so the press only records the time. A second press
     * within 3000 ms (say at 10000 and 12500) sends the task to the back and closes the page.
     */
    private void handleBackPress() {
        // 控制双击返回
        if (System.currentTimeMillis() - lastBackPressTime <= 3000) {
            moveTaskToBack(true);
            // Reset so that, after a double press, the next press starts a new pair.
            lastBackPressTime = 0L;
            finish();
        } else {
            MiscUtils.logMessage("再次按返回键将退出");
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    private LoginManager getLoginLogic() {
        if (loginLogic == null) {
            loginLogic = new LoginManager(getLoginCallback());
        }
        return loginLogic;
    }

    private LoginManager.LoginListener getLoginCallback() {
        if (loginCallback == null) {
            loginCallback = new LoginResultHandler();
        }
        return loginCallback;
    }

    /**
     * A SyncDialogHelper built with a progress text and whatever activity is current when it is
     * first created. Messages containing "{" are handled as account-mismatch JSON; all other
     * messages use the base display.
     */
    public class LoginResultHandler extends SyncDialogHelper {
        public LoginResultHandler() {
            super(MiscUtils.getStringResource(R.string.other_437), Base.getCurrentActivity());
        }

        @Override
        public void showMessage(String message) {
            if (StringUtils.isNotEmpty2(message) && message.contains("{")) {
                // The JSON goes both to the listener's showResult and to the confirm dialog, which
                // can pass it back for syncing.
                getLoginLogic().getListener().showResult(message);
                showAccountMismatchDialog(message);
            } else {
                super.showMessage(message);
            }
        }

        @Override
        public boolean handleResultDetail(Object result, String method, String extra) {
            // onLoginSuccess runs before the base handling, so by the time the base code runs this
            // page has already called finish.
            onLoginSuccess();
            return super.handleResultDetail(result, method, extra);
        }
    }

    private void showAccountMismatchDialog(final String json) {
        // Reuses the calendar reminder layout: it hides the first title and second content and
        // puts the mismatch question, centred, in the first content.
        View view = MiscUtils.inflateView(R.layout.calendar_event_today_remind);
        TextView title1 = (TextView) view.findViewById(R.id.title1);
        TextView title2 = (TextView) view.findViewById(R.id.title2);
        TextView content1 = (TextView) view.findViewById(R.id.content1);
        TextView content2 = (TextView) view.findViewById(R.id.content2);
        title1.setVisibility(View.GONE);
        content1.setText("前后帐号不一致，是否切换");
        content1.setGravity(Gravity.CENTER_HORIZONTAL);
        title2.setText("");
        content2.setVisibility(View.GONE);
        final HtmlDialog dialog = new HtmlDialog(getContext(), view, "温馨提示", "确认");
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                try {
                    // Confirming parses the JSON and asks LoginManager to sync user info with it;
                    // if parsing fails, nothing further happens.
                    getLoginLogic().syncUserInfoAsync(new JSONObject(json));
                } catch (Exception e) {
                }

            }
        });
        dialog.setTitleVisible(false);
        dialog.setTopLayoutVisible(false);
        dialog.show();
    }

    private void onLoginSuccess() {
        // Navigation happens only when the page was launched with a source: the home page if an
        // info mode exists, after all alarms are rescheduled, and otherwise role selection tagged
        // as coming from login.
        if (hasPageSource) {
            if (BabyInfoLogic.hasInfoMode()) {
                Intent intent = new Intent(this, HomePageActivity.class);
                AlarmWarningLogic.getInstance().rescheduleAll();
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SelectedRole.class);
                intent.putExtra("page_from", "login");
                startActivity(intent);
            }
        }
        // Copies a non-zero request code into resultCode, so finish returns it to the caller.
        if (requestCode != 0) {
            resultCode = requestCode;
        }
        // 停止服务，更新用户状态
        Intent ser = new Intent(this, FWService.class);
        // Whether or not it navigates, it resets the fetal state, stops FWService, and logs out
        // the chat sender and clears its data before closing.
        FWService.resetFetalState();
        stopService(ser);
        ChatSender.getInstance().logout();
        ChatSender.getInstance().resetImData();
        // Only the "chanhou" info mode forces a baby-and-knowledge sync here.
        if ("chanhou".equals(PrefsHelper.getString("ubaby_info_mode"))) {
            SyncManager2.getInstance().syncBabyAndKnowledge(true);
        }
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loginBtn) {
            // 登录
            doLogin();
        } else if (id == R.id.right_btn) {
            // 点击跳过 统计
            PageTracker.getInstance().track(new String[]{getClass().getSimpleName(),
                    PageTracker.TrackEvent.LOGIN_LOGIN_SKIP.toKey()});

            // 跳过 随便看看
            Intent itSelect = new Intent(this, SelectedRole.class);
            // Skip opens role selection with a back button and CLEAR_TOP under request 32; a 32
            // result from it then closes this page too.
            itSelect.putExtra("need_show_goback_btn", true);
            itSelect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(itSelect, 32);
        } else if (id == R.id.forgetPwdBtn) {
            PageTracker.getInstance().track(new String[]{getClass().getSimpleName(),
                    PageTracker.TrackEvent.LOGIN_LOGIN_FORGETPASSWORD.toKey()});
            // 忘记密码
            if(confirmDialog == null){
                
            }
            // Password recovery starts a plain activity, so no result comes back here.
            Intent itForget = new Intent(LoginActivity.this, PasswordActivity.class);
            startActivity(itForget);
        } else if (id == R.id.newAccountView) {
            // 注册
            if (!RepeatClickGuard.isRepeatClick()) {
                // RepeatClickGuard keeps a quick second tap from opening a second register screen;
                // the register switch below does the same.
                Intent itRegister = new Intent(this, RegisterActivity.class);
                itRegister.putExtra("login_page_source", "login");
                startActivityForResult(itRegister, 32);
            }
        } else if (id == R.id.left_regesterSwitch) {
            // 注册切换
            if (!RepeatClickGuard.isRepeatClick()) {
                Intent itRegister = new Intent(this, RegisterActivity.class);
                itRegister.putExtra("login_page_source", "login");
                startActivityForResult(itRegister, 32);
            }
        } else if (id == R.id.login_sina) {
            // 新浪微博登录
            Intent itSina = new Intent(this, ThirdAuthorizationAct.class);
            // All three providers use request 73; only the certification_type value differs, so
            // onActivityResult tells them apart by result code.
            itSina.putExtra("certification_type", "sina");
            startActivityForResult(itSina, 73);
        } else if (id == R.id.login_wechat) {
            // 微信登录
            Intent itWech = new Intent(this, ThirdAuthorizationAct.class);
            itWech.putExtra("certification_type", "wechart");
            startActivityForResult(itWech, 73);
        } else if (id == R.id.login_qq) {
            // QQ登录
            Intent itQQ = new Intent(this, ThirdAuthorizationAct.class);
            itQQ.putExtra("certification_type", "qq");
            startActivityForResult(itQQ, 73);
        } else if (id == R.id.right_btn_cancle) {
            // 取消
            resultCode = 20;
            exitLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 注册页面完成
        if (resultCode == 32) {
            this.resultCode = 32;
            setResult(resultCode);
            finish();
        } else if (32 == requestCode && resultCode == 113) {
            finish();
        } else if (resultCode == 20) {
            // 取消登录 退出登录
            exitLogin();
        } else if (requestCode == 73
                && 85 != resultCode) {
            // 第三方登录
            if (data != null) {
                String accessToken = null;
                String openid = null;
                // Only result codes 81, 83 and 82 fill openid and token; any other code leaves
                // both null and ends in the failure log.
                if (resultCode == 81) {
                    // 第三方登录
                    openid = data.getStringExtra(CertificationConfig.openIdKey);
                    accessToken =
                            StringUtils
                                    .trimWhitespace(data
                                            .getStringExtra(CertificationConfig.accessTokenKey));
                    loginType = "3";

                } else if (resultCode == 83) {
                    // 第三方登录
                    openid = data.getStringExtra(CertificationConfig.openIdKey);
                    accessToken = StringUtils.trimWhitespace(data
                            .getStringExtra(CertificationConfig.accessTokenKey));
                    loginType = "2";
                } else if (resultCode == 82) {
                    // 第三方登录
                    openid = data.getStringExtra(CertificationConfig.openIdKey);
                    accessToken = StringUtils.trimWhitespace(data
                            .getStringExtra(CertificationConfig.accessTokenKey));
                    loginType = "1";
                }
                if (!StringUtils.isEmpty(openid) && !StringUtils.isEmpty(accessToken)) {
                    // The last flag is true when an access token is already stored, matching
                    // doLogin's use of the stored token.
                    if (StringUtils.isEmpty(PrefsHelper.getString("user_access_token"))) {
                        // 第三方登录
                        getLoginLogic().loginAsyncWithToken(loginType, openid, accessToken, false);
                    } else {
                        getLoginLogic().loginAsyncWithToken(loginType, openid, accessToken, true);
                    }

                } else {
                    MiscUtils.logMessage("授权认证失败");
                }
            } else {
                MiscUtils.logMessage(" 认证时候出现了问题");
            }
        }
        // The superclass is always called, even after finish.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch that carries FLAG_ACTIVITY_CLEAR_TOP closes this page instead of reusing it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
            finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean done = true;
        // Back is always consumed and sent to exitLogin, so the default back handling never runs
        // for this page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitLogin();
        } else {
            done = super.onKeyDown(keyCode, event);
        }

        return done;
    }

    @Override
    public void finish() {
        // Every exit path returns the resultCode field. It stays -1 (Activity.RESULT_OK) unless
        // cancel sets it to 20, a child returns 32 or a login success copies a non-zero request
        // code into it.
        setResult(resultCode);
        super.finish();
    }

    private void hideKeyboard() {
        if (keyboardShown) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's state, so the keyboardShown guard keeps it from
            // opening a hidden keyboard.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void resetScroll() {
        hideKeyboard();
        
        // The 100 ms pause runs on a pool thread so the UI thread is not blocked; the scroll
        // itself is posted back with runOnUiThread because views must be touched there.
        ThreadManager.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                        
                    }
                });
                
            }
        });
        
    }
    
    /**
     * 启动登录页面时，启动Logo的动画
     */
    public void slideLogo(float fromY, float toY) {
        // Duration and start offset are both zero, so the logo lands at toY almost at once and the
        // end callback fires soon after.
        TranslateAnimation ta = new TranslateAnimation(0, 0, fromY, toY);
        ta.setInterpolator(new OvershootInterpolator());
        ta.setDuration(0);
        ta.setStartOffset(0);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished animation, then posts 999 and 1000 with no delay so the form
                // and third-party panel appear on the next handler pass.
                pageLogoView.clearAnimation();
                handler.sendEmptyMessageDelayed(999, 0);
                handler.sendEmptyMessageDelayed(1000, 0);
            }
        });
        pageLogoView.startAnimation(ta);
    }

}
