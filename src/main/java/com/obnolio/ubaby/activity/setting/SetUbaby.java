/*
 * Shows a settings screen as a ListView of SettingItem rows, whose order in settingItems is the
 * order on screen. onCreate builds the dialogs, attaches the lazily created adapter and then fills
 * the list. Each anonymous SettingItem overrides setView to refresh its row from stored
 * preferences and onClick to open another screen, show a dialog or flip a toggle. The version
 * fields are shared by the version row's two checkVersion callbacks and showUpdateDialog. onResume
 * can insert the shared passwordItem at index 3 after the list is built.
 */
package com.obnolio.ubaby.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.analytics.TokenUploader;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.loading.LoadingDialog;
import com.obnolio.dayima.v2.activity.forum.ModifyHeadPopMenu;
import com.obnolio.dayima.v2.activity.menu.ShareIntent;
import com.obnolio.libcore.cache.DrawableCache;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.logic.event2.LoginManager;
import com.obnolio.ubaby.logic.event2.SyncDialogHelper;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.setting.SettingAdapter;
import com.obnolio.ubaby.model.setting.SettingItem;
import com.obnolio.ubaby.service.FWService;
import com.obnolio.ubaby.service.lisa.UbabyLisaLocal;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onResponse, the only IWeiboHandler.Response method shown, returns at once for every error code.
 */
public class SetUbaby extends Main implements IWeiboHandler.Response {

    /**
     * Shared by showLoading and hideLoading, and by the version check and cache clearing, which
     * also change its message text.
     */
    private LoadingDialog loadingDialog;//加载dialog
    /**
     * Built once in onCreate; the handler dismisses it for arg1 values 1 and 7.
     */
    private ConfirmDialog confirmDialog;

    private ListView listView = null;
    private SettingAdapter settingAdapter = null;

    private ArrayList<SettingItem> settingItems = new ArrayList<SettingItem>();

    /**
     * The four version fields are filled only by a successful checkVersion response that has a
     * body. latestVersionCode stays -1 until then, which the version row reads as "not yet
     * fetched". A real version code is never below -1, so comparing -1 with it never offers an
     * update before a fetch.
     */
    private String versionContent = "";// 更新的内容
    private String downloadUrl = "";// 更新的地址
    private int latestVersionCode = -1;
    private String latestVersionName = "";


    /**
     * true代表显示版本号item，false代表隐藏
     */
    private boolean showVersionItem = true;

    /*********************
     * 处理handler消息的常量
     *********************/
    private final int msgShowToast = 17;// 在主线程中弹出toast
    /**
     * Both message constants are compared against msg.arg1 in the handler, not against msg.what.
     */
    private final int msgModifyHead = 18;// 修改头像

    //修改密码的入口
    SettingItem passwordItem = new SettingItem("登录密码", "修改密码", 100, 1) {
        // Starts ChangePassword as a new task, then lets the base item finish its own click
        // handling.
        @Override
        public void onClick(View view) {
            MiscUtils.startNewTask(new Intent(SetUbaby.this, ChangePassword.class));
            super.onClick(view);
        }

        @Override
        public void setView(Context mContext, View view) {
            super.setView(mContext, view);
        }
    };

    /**
     * Dispatches on msg.arg1. Only arg1 == 1 returns true. Every other value, including 7, 17 and
     * 18, returns false, so the Handler still runs its own handleMessage afterwards.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            // arg1 1 only closes the shared confirm dialog.
            if (msg.arg1 == 1) {
                confirmDialog.dismiss();
            } else {
                // arg1 7 shows a message through the lazily built sync helper, passes it a null
                // result and then closes the confirm dialog.
                if (msg.arg1 == 7) {
                    SyncDialogHelper helper = getProgress();
                    helper.showMessage(MiscUtils.getStringResource(R.string.setubaby_74));
                    helper.handleResult(null);
                    confirmDialog.dismiss();
                } else if (msg.arg1 == msgShowToast) {
                    MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.setubaby_74));
                } else if (msg.arg1 == msgModifyHead) {
                    Intent intent = new Intent();
                    intent.setClass(SetUbaby.this, ModifyHeadPopMenu.class);
                    SetUbaby.this.launchForResult(intent, 1);
                }
                handled = false;
            }
            return handled;
        }
    });

    /**
     * initSettingItems adds the password row when the stored flag is anything but "0". Here it is
     * added only when the flag is exactly "1" and the row is not already present. The contains
     * check on the same passwordItem object stops later resumes from adding a second copy.
     */
    @Override
    protected void onResume() {
        //如果之前没有修改密码的item，并且修改密码开关打开，然后往之前生成的列表 中增加一条修改密码的item
        if (!settingItems.contains(passwordItem) && "1".equals(PrefsHelper.getString("init_password"))) {
            // Index 3 is the slot just after the placeholder, the phone row and the type-2 row
            // that initSettingItems adds first. The password row therefore lands where it would
            // have been placed at creation.
            settingItems.add(3, passwordItem);
        }

        // Redraws the rows, so values changed on other screens (phone number, cache date, password
        // row) show up on return.
        getAdapter().notifyDataSetChanged();

        super.onResume();
    }

    /**
     * setupListView attaches the adapter before initSettingItems adds any rows. getAdapter wraps
     * the settingItems field that both of them use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        confirmDialog = new ConfirmDialog("", MiscUtils.getStringResource(R.string.setubaby_1),
                MiscUtils.getStringResource(R.string.setubaby_2), "", true, this);
        setTitleBar(true, MiscUtils.getStringResource(R.string.activity_setubaby_title));
        setupListView();
        initSettingItems();
    }

    /**
     * The isShowing guard makes repeated calls harmless, for example when a click and a callback
     * both try to show the dialog.
     */
    public void showLoading() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Safe to call when the dialog was never shown, as the network error callbacks do.
     */
    public void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Looks up R.id.listView once and caches it. findViewById returns null if the current layout
     * has no view with that id.
     */
    public ListView getListView() {
        if (null == listView) {

            this.listView = (ListView) this.findViewById(R.id.listView);
        }
        return listView;
    }

    /**
     * Created on first use, so setupListView, the click listener and onResume all work on the same
     * adapter instance.
     */
    private SettingAdapter getAdapter() {
        if (null == settingAdapter) {
            settingAdapter = new SettingAdapter(settingItems, this);
        }
        return settingAdapter;
    }

    /**
     * 初始化数据
     */
    private void initSettingItems() {

        //占位
        this.settingItems.add(new SettingItem("", 0, 3));
        // 手机绑定
        this.settingItems.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_9), "", 1, 1) {

            // Records the tap first. An anonymous user gets a warning dialog whose confirm button
            // leads to the login screen. A logged-in user goes straight to BindPhone.
            @Override
            public void onClick(View view) {

                PageTracker.getInstance().track(new String[]{SetUbaby.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ME_MINE_PHONE.toKey()});
                if (User.isAnonymouse()) {
                    // 匿名用户
                    ConfirmDialog dialog = new ConfirmDialog(SetUbaby.this, MiscUtils.getStringResource(R.string.warning), "",
                            MiscUtils.getStringResource(R.string.setubaby_1), true, true);
                    dialog.setDialogMessage(MiscUtils.getStringResource(R.string.setubaby_11));
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The 100 ms wait runs on a worker thread and the screen is started
                            // through runOnUiThread. The login screen therefore opens after the
                            // dialog click handler has returned, not inside it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(SetUbaby.this, LoginAndReg.class);
                                            // Tells the login screen where the user came from and
                                            // asks it to show a back button.
                                            intent.putExtra("login_page_source", "la");
                                            intent.putExtra("need_show_back_btn", true);
                                            MiscUtils.startNewTask(intent);
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                    dialog.show();
                } else {
                    MiscUtils.startNewTask(new Intent(SetUbaby.this, BindPhone.class));
                }
                // Runs for both branches, after the dialog or screen has been started.
                super.onClick(view);
            }

            @Override
            public void setView(Context mContext, View view) {
                // Shows the stored mobile number only when the key exists and is not the empty
                // string. A missing or empty value falls back to the resource text.
                if(!PrefsHelper.isEmpty("other_account_mobile") && !"".equals(PrefsHelper.getString("other_account_mobile"))){
                    setRightContent(PrefsHelper.getString("other_account_mobile"));
                }else{
                    setRightContent(MiscUtils.getStringResource(R.string.setubaby_10));
                }
                super.setView(mContext, view);
            }
        });

        // This row exists for every user but is hidden with GONE for anonymous users, so it takes
        // up no space for them.
        this.settingItems.add(new SettingItem("", 2, 2) {
            @Override
            public void setView(Context mContext, View view) {
                if (User.isAnonymouse()) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                super.setView(mContext, view);
            }
        });

        //设置密码
        if (!"0".equals(PrefsHelper.getString("init_password")) && !User.isAnonymouse()) {
            // Reached when the stored flag is anything other than "0", including a missing value,
            // and the user is not anonymous.
            this.settingItems.add(passwordItem);
        }

        this.settingItems.add(new SettingItem("", 3, 3));

        // 分割线
        this.settingItems.add(new SettingItem("", 4, 8) {

            // Divider rows swap in their own layout. The other rows keep whatever getLayoutId
            // returns in SettingItem.
            @Override
            public int getLayoutId() {
                return R.layout.setubaby_item_divider;
            }
        });

        this.settingItems.add(new SettingItem("", 5, 3));
        // 消息通知
        this.settingItems.add(new SettingItem("消息通知设置", 6, 1) {

            @Override
            public void onClick(View view) {
                // Records the tap under this activity's class name before opening the notification
                // settings.
                PageTracker.getInstance().track(new String[]{SetUbaby.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Mine_Message.toKey()});
                MiscUtils.startNewTask(new Intent(SetUbaby.this, NotificationSetting.class));
                super.onClick(view);
            }
        });

        // 第一个2 占位
        this.settingItems.add(new SettingItem("", 7, 2));
        // 清除缓存
        this.settingItems.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_18), "", 8, 1) {

            @Override
            public void setView(Context mContext, View view) {

                // A stored 0, the default when the key is absent, means the cache has never been
                // cleared, and the row then shows a fallback text.
                long lastClearTime = PrefsHelper.getLong("key_disk_cache", 0L);

                // The date string is built before the zero check but is used only when a clear
                // time is stored.
                String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(lastClearTime));
                if (lastClearTime == 0) {
                    setRightContent(MiscUtils.getStringResource(R.string.setubaby_19));
                } else {
                    setRightContent(MiscUtils.getStringResource(R.string.setubaby_20) + dateStr);
                }
                super.setView(mContext, view);
            }

            @Override
            public void onClick(View view) {
                // Passes this row's view on, so that clearCache can rewrite the date text in place
                // once clearing finishes.
                SetUbaby.this.clearCache(view);
                super.onClick(view);
            }
        });
        this.settingItems.add(new SettingItem("", 9, 3));
        //是否允许2G/3G/4G网络播放音视频
        this.settingItems.add(new SettingItem("是否允许2G/3G/4G网络播放音视频", 10, 4) {
            @Override
            public void setView(Context mContext, View view) {
                //查看设置的状态
                switch (PrefsHelper.getInt("iswifiusingkey", 0)) {
                    //为0则不允许
                    case 0:
                        // A stored 0 switches the toggle off and 1 switches it on. Any other value
                        // leaves the toggle as it already is.
                        setEnable(false);
                        break;
                    //为1则允许
                    case 1:
                        setEnable(true);
                        break;
                    default:
                        break;
                }

                super.setView(mContext, view);
            }

            @Override
            public void onClick(View view) {
                // isEnable is read after super.onClick, so the value saved is whatever state the
                // base click leaves behind: 1 when enabled, 0 when not.
                super.onClick(view);
                //切换之后保存状态
                if (isEnable()) {
                    //允许，保存为1
                    PrefsHelper.put("iswifiusingkey", Integer.valueOf(1));
                } else {
                    //不允许，保存为0
                    PrefsHelper.put("iswifiusingkey", Integer.valueOf(0));
                }
            }
        });

        this.settingItems.add(new SettingItem("", 11, 3));

        // 分割线
        this.settingItems.add(new SettingItem("", 12, 8) {

            @Override
            public int getLayoutId() {
                return R.layout.setubaby_item_divider;
            }
        });

        // 分享给好友
        this.settingItems.add(new SettingItem("分享给好友", 13, 1) {

            @Override
            public void onClick(View view) {
                // Builds a share intent from fixed text and a share address that depends on the
                // environment.
                ShareIntent intent = new ShareIntent(SetUbaby.this);
                String shareUrl = "http://share.example";

                // The test environment shares the staging address, and the wb fields below use it
                // too.
                if (ApiClient.isTestEnv()) {
                    shareUrl = "http://share-staging.example";
                }

                intent.setImgPath("");
                // Caps the share text at 100 characters before handing it to the intent.
                intent.setContent(
                        StringUtils.truncate( //文章允许的字数限制
                                "我发现了一个超好用的孕期健康app，备孕生娃全靠它了~"
                                , 100
                        )
                );
                intent.setAddNumFlag("isAddNum");
                intent.setShareTitle("好孕妈");
                intent.setShareUrl(shareUrl);

                //微博
                intent.setWbTitle(MiscUtils.getStringResource(R.string.assistant_share_content));
                // The wb fields reuse the same share address, with an empty wb image path.
                intent.setWbUrl(shareUrl);
                intent.putExtra("wbImgpath", "");
                SetUbaby.this.startActivity(intent);
                super.onClick(view);
            }
        });


        this.settingItems.add(new SettingItem("", 14, 2));
        //关于我们
        this.settingItems.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_21), 15, 1) {
            @Override
            public void onClick(View view) {
                MiscUtils.startNewTask(new Intent(SetUbaby.this, SetAbout.class));
                super.onClick(view);
            }
        });

        //开关开启的时候，版本更新item为显示状态，关闭的时候为隐藏状态
        if (showVersionItem) {
            // 第二个2占位
            this.settingItems.add(new SettingItem("", 16, 2));
            //版本更新
            this.settingItems.add(new SettingItem("版本更新", 17, 1) {

                // The first bind, while latestVersionCode is -1, starts a checkVersion request.
                // Its callback fills the version fields and updates title12 and arrowtip in the
                // captured row view. Later binds use the cached values and make no request. For
                // example, a server ver of 120 against a local code of 118 shows the new-version
                // text in the accent colour with the arrow visible. A ver of 118 shows the
                // up-to-date text with the arrow hidden.
                @Override
                public void setView(Context mContext, final View view) {
                    super.setView(mContext, view);
                    if (latestVersionCode == -1) {
                        //尚未获取版本信息时请求
                        ApiClient.getInstance().requestAsync("user@app",
                                "checkVersion", new JsonCallback() {

                                    @Override
                                    public void onSuccess(JSONObject json) throws JSONException,
                                            SecurityException, IllegalArgumentException,
                                            NoSuchMethodException, InstantiationException, IllegalAccessException,
                                            InvocationTargetException {

                                        // A null body leaves the fields as they were. With the
                                        // code still -1, the up-to-date branch runs and the next
                                        // bind requests again.
                                        if (json != null) {
                                            latestVersionCode = json.getInt("ver");
                                            latestVersionName = json.getString("verName");
                                            downloadUrl = json.getString("download");
                                            versionContent = json.getString("content");
                                        }
                                        TextView title12 = (TextView) view.findViewById(R.id.title12);
                                        ImageView arrowtip = (ImageView) view.findViewById(R.id.arrowtip);
                                        // Only a strictly greater server code counts as an update;
                                        // an equal code is treated as current.
                                        if (latestVersionCode > MiscUtils.getVersionCode()) {
                                            title12.setText("发现新版本" + latestVersionName);
                                            title12.setTextColor(MiscUtils.getResources2().getColor(R.color.ubaby_54cdd3));
                                            arrowtip.setVisibility(View.VISIBLE);
                                        } else {
                                            title12.setText("已是最新版本" + SetUbaby.this.getResources().getString(R.string.versionFullName));
                                            title12.setTextColor(MiscUtils.getResources2().getColor(R.color.ubaby_txt_color_2));
                                            arrowtip.setVisibility(View.INVISIBLE);
                                        }
                                    }

                                    // On error the row shows the current version with the arrow
                                    // visible. latestVersionCode is unchanged, so a later bind
                                    // tries the request again while it is still -1.
                                    @Override
                                    public void onError(JSONObject json, ErrorInfo errorInfo) {
                                        TextView title12 = (TextView) view.findViewById(R.id.title12);
                                        ImageView arrowtip = (ImageView) view.findViewById(R.id.arrowtip);
                                        title12.setText("当前版本" + SetUbaby.this.getResources().getString(R.string.versionFullName));
                                        title12.setTextColor(MiscUtils.getResources2().getColor(R.color.ubaby_txt_color_2));
                                        arrowtip.setVisibility(View.VISIBLE);

                                    }
                                });
                    } else {
                        // Uses the cached result, with the same comparison and styling as the
                        // success callback.
                        TextView title12 = (TextView) view.findViewById(R.id.title12);
                        ImageView arrowtip = (ImageView) view.findViewById(R.id.arrowtip);

                        if (latestVersionCode > MiscUtils.getVersionCode()) {
                            title12.setText("发现新版本" + latestVersionName);
                            title12.setTextColor(MiscUtils.getResources2().getColor(R.color.ubaby_54cdd3));
                            arrowtip.setVisibility(View.VISIBLE);
                        } else {

                            title12.setText("已是最新版本" + SetUbaby.this.getResources().getString(R.string.versionFullName));
                            title12.setTextColor(MiscUtils.getResources2().getColor(R.color.ubaby_txt_color_2));
                            arrowtip.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onClick(View view) {
                    PageTracker.getInstance().track(new String[]{SetUbaby.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.LOGIN_ABOUT_CHECKNEW.toKey()});
                    // If an update is already known, the dialog opens at once. Otherwise the
                    // server is asked again even when a cached answer exists, so each tap
                    // re-checks.
                    if (latestVersionCode > MiscUtils.getVersionCode()) {
                        showUpdateDialog();
                    } else {
                        loadingDialog.setMessage("检测新版本");
                        showLoading();
                        ApiClient.getInstance().requestAsync("user@app",
                                "checkVersion", new JsonCallback() {

                                    @Override
                                    public void onSuccess(JSONObject json) throws JSONException,
                                            SecurityException, IllegalArgumentException,
                                            NoSuchMethodException, InstantiationException,
                                            IllegalAccessException, InvocationTargetException {
                                        // The loading dialog is closed before deciding, so it
                                        // never stays under the update dialog.
                                        hideLoading();
                                        if (json != null) {
                                            latestVersionCode = json.getInt("ver");
                                            latestVersionName = json.getString("verName");
                                            downloadUrl = json.getString("download");
                                            versionContent = json.getString("content");
                                        }
                                        // The fields may have just been updated above. If they
                                        // show an update, the dialog reads versionContent and
                                        // downloadUrl from this response.
                                        if (latestVersionCode > MiscUtils.getVersionCode()) {
                                            showUpdateDialog();
                                        } else {
                                            MiscUtils.logResourceDetail(R.string.setubaby_52);
                                        }
                                    }

                                    @Override
                                    public void onError(JSONObject json, ErrorInfo errorInfo) {
                                        // Only logs a message and closes the loading dialog. The
                                        // version fields keep their previous values.
                                        MiscUtils.logObjectDetail("网络出错了:(");
                                        hideLoading();
                                    }
                                });
                    }

                    super.onClick(view);
                }

            });

            // The logout row follows this spacer when the version row is shown. Otherwise the else
            // branch adds the same rows with ids 16 and 17.
            this.settingItems.add(new SettingItem("", 18, 3));

            // The row is hidden for anonymous users. Logout is wired to the title11 child, not to
            // the row click, and the listener is set again on every bind.
            this.settingItems.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_23), 19, 5) {

                @Override
                public void setView(Context mContext, View view) {
                    super.setView(mContext, view);
                    if (User.isAnonymouse()) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                    // Records the logout event, then runs logout2, which asks for confirmation.
                    view.findViewById(R.id.title11).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PageTracker.getInstance()
                                    .track(new String[]{SetUbaby.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.LOGOUT_SYSTEM_LOGOUT.toKey()});
                            logout2();
                        }
                    });
                }
            });

        } else {
            // Without the version row, a spacer and the logout row take ids 16 and 17. Their
            // behaviour matches the branch above.
            this.settingItems.add(new SettingItem("", 16, 3));

            this.settingItems.add(new SettingItem(MiscUtils.getStringResource(R.string.setubaby_23), 17, 5) {

                @Override
                public void setView(Context mContext, View view) {
                    super.setView(mContext, view);

                    if (User.isAnonymouse()) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }

                    view.findViewById(R.id.title11).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PageTracker.getInstance()
                                    .track(new String[]{SetUbaby.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.LOGOUT_SYSTEM_LOGOUT.toKey()});
                            logout2();
                        }
                    });
                }

            });
        }
    }

    /**
     * 初始化界面视图
     */
    private void setupListView() {
        // Both calls go through getListView, so the view lookup happens only once.
        getListView().setAdapter(getAdapter());
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Subtracts the header count so the click position maps to an index in
                // settingItems. With no headers the position is the index, so position 5 gives the
                // sixth item.
                SettingItem item = getAdapter().getItem(position - getListView().getHeaderViewsCount());
                item.onClick(view);
            }
        });
    }

    /**
     * Built lazily by getProgress and used only by the handler's arg1 7 branch.
     */
    private SyncDialogHelper progress = null;

    /**
     * Builds the helper around the current activity from Base. If the constructor throws, progress
     * stays null, this call returns null and the next call tries again.
     */
    private SyncDialogHelper getProgress() {
        if (null == progress) {
            try {
                progress = new SyncDialogHelper(MiscUtils.getStringResource(R.string.setubaby_27), Base.getCurrentActivity());
            } catch (Exception e) {
                // 创建失败时保持为空
            }
        }
        return progress;
    }

    /**
     * The preference holds seconds, so it is multiplied by 1000 to get milliseconds: a stored 1500
     * becomes 1500000. A stored or default 0 shows the never-synced text instead of a date.
     */
    public void updateSyncTime(final View view) {
        // 同步/更新时间
        final long lastUpdate = PrefsHelper.getLong("last_update_time", 0L) * 1000L;
        final CharSequence formatted = DateFormat.format("yyyy-MM-dd/kk:mm", lastUpdate);// 用final定义使之能在下面这个方法中做为参数被引用
        // The text is formatted on the calling thread, but the TextView is updated on the UI
        // thread, so this method can be called from a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView title12 = (TextView) view.findViewById(R.id.title12);
                if (lastUpdate == 0) {
                    title12.setText(MiscUtils.getStringResource(R.string.setubaby_28));
                } else {
                    title12.setText(formatted);
                }
            }
        });
    }

    /**
     * Anonymous users get a dialog that sends them to the login screen after the same 100 ms
     * worker-thread delay used by the phone row. Logged-in users confirm and are then logged out.
     */
    private void logout2() {
        if (User.isAnonymouse()) {
            // 匿名用户
            ConfirmDialog dialog = new ConfirmDialog(this, MiscUtils.getStringResource(R.string.setubaby_23), "",
                    MiscUtils.getStringResource(R.string.setubaby_1), true, true);
            dialog.setDialogMessage(MiscUtils.getStringResource(R.string.setubaby_29));
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MiscUtils.startNewTask(new Intent(SetUbaby.this, LoginAndReg.class));
                                }
                            });
                        }
                    }).start();
                }
            });
            dialog.show();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this, "", MiscUtils.getStringResource(R.string.setubaby_30),
                    MiscUtils.getStringResource(R.string.setubaby_2), MiscUtils.getStringResource(R.string.setubaby_31),
                    false);
            dialog.setDialogMessage(MiscUtils.getStringResource(R.string.setubaby_32));
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 退出登录
                    clearCookies();
                    AlibcLogin.getInstance().logout(null);
                    Intent intent = new Intent(SetUbaby.this, FWService.class);
                    SetUbaby.this.stopService(intent);
                    SensorsDataAPI.sharedInstance(SetUbaby.this).logout();
                    LoginManager.logout();
                    UbabyLisaLocal.clearLocalData(SetUbaby.this);

                    // Removes every key in the private indexTools preferences. apply writes the
                    // change in the background and does not block the dialog click.
                    SharedPreferences preferences = getSharedPreferences("indexTools",MODE_PRIVATE);
                    preferences.edit().clear().apply();

                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * 清除软件缓存
     */
    private void clearCache(final View view) {
        // The confirm button starts a worker thread, so cookie and disk clearing stay off the UI
        // thread. Dialog and text updates are posted back with runOnUiThread.
        ConfirmDialog dialog = new ConfirmDialog(this, "", MiscUtils.getStringResource(R.string.setubaby_1),
                MiscUtils.getStringResource(R.string.setubaby_2), MiscUtils.getStringResource(R.string.setubaby_35), false);
        dialog.setDialogMessage(MiscUtils.getStringResource(R.string.setubaby_34));
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker thread before the loading dialog is posted, so the
                        // dialog may appear only after the cookies are already gone.
                        clearCookies();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading();
                                loadingDialog.setMessage(R.string.on_clear_cache);
                            }
                        });
                        // Deletes the disk cache on the worker thread, between the posts that show
                        // and hide the loading dialog.
                        DrawableCache.getInstance().clearCacheDir();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                MiscUtils.logResource(R.string.finish_clear_cache);
                            }
                        });

                        // 记录清除时间
                        final long currentTimeMillis = System.currentTimeMillis();
                        // Stores the clear time as a string of milliseconds, the same key the
                        // cache row's setView reads back with getLong.
                        PrefsHelper.put("key_disk_cache", Long.toString(currentTimeMillis));

                        // Rewrites the row's title12 directly, so the new date appears without
                        // waiting for the list to redraw.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(currentTimeMillis));
                                TextView title = (TextView) view.findViewById(R.id.title12);
                                title.setText(getString(R.string.cache_refresh_time) + dateStr);
                            }
                        });
                    }
                }).start();

            }
        });
        dialog.show();
    }

    /**
     * Removes every cookie and then persists the removal. API 21 and above flush CookieManager.
     * Older versions must create the CookieSyncManager before getInstance and sync can be called.
     */
    @SuppressWarnings("deprecation")
    public void clearCookies() {
        CookieManager instance = CookieManager.getInstance();
        instance.removeAllCookie();
        if (Build.VERSION.SDK_INT >= 21) {
            instance.flush();
        } else {
            CookieSyncManager.createInstance(ApplicationManager.getContext());
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows versionContent as the message. The listener is attached after show but before the user
     * can tap. On confirm it checks whether any activity accepts a browsable VIEW of an http URI.
     * If at least one does, it records the upgrade event and opens downloadUrl; otherwise it only
     * logs a message.
     */
    private void showUpdateDialog() {
        ConfirmDialog alert = new ConfirmDialog(this, "版本更新", versionContent, "点击下载", true, true);
        alert.show();
        alert.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<ResolveInfo> resolveInfo;
                resolveInfo = new ArrayList<ResolveInfo>();
                Intent it = new Intent();
                it.setAction("android.intent.action.VIEW");
                it.addCategory(Intent.CATEGORY_DEFAULT);
                it.addCategory(Intent.CATEGORY_BROWSABLE);
                it.setDataAndType(Uri.parse("http://"), null);
                resolveInfo = Base.getAppContext().getPackageManager()
                        .queryIntentActivities(it, PackageManager.GET_RESOLVED_FILTER);
                // Opens the download address only when a browser-type activity is installed, so
                // the start call has somewhere to go.
                if (resolveInfo.size() > 0) {
                    // 检测用户更新
                    TokenUploader.uploadToken(TokenUploader.EventType.E_Upgrade);
                    Uri downUri = Uri.parse(downloadUrl);
                    Intent updateIntent = new Intent(Intent.ACTION_VIEW, downUri);
                    MiscUtils.startNewTask(updateIntent);
                } else {
                    MiscUtils.logObjectDetail("没有浏览器");
                }
            }
        });
    }

    /**
     * Replaces the stored intent, so later getIntent calls return the newest one instead of the
     * one that first created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    /**
     * Results, including request code 1 from ModifyHeadPopMenu, go only to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The switch has only a default case, so every response code returns at once.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            default:
                return;
        }
    }
}
