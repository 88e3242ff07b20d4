/*
 * Base screen class that builds a shared layout of title bar, content area and main frame, fills
 * the content area with a layout found by class name, and keeps skin, push binding and the
 * current-activity record in step with the lifecycle. onCreate sets the base layout, builds the
 * title bar into topBar, then applies the skin, so the title-bar setters and refreshSkin depend on
 * onCreate having run first. A static map from class name to skin style lets onResume reskin a
 * screen whose skin changed while it was in the background, and finish drops the entry. The
 * loading-dialog helpers post their work to the UI thread, so worker threads may call them.
 */
package com.obnolio.dayima.v2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.obnolio.controller.activity.UbabyBaseActivity;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.topbar.MultipleTopBar;
import com.obnolio.controller.user.UserCountLogic;
import com.obnolio.controller.user.UserSession;
import com.obnolio.controller.utils.CrashReportUtil;
import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.cache.DrawableCache;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class Base extends UbabyBaseActivity {
    /**
     * Read once when the class loads, from the same test-environment check that picks the push
     * account prefix in onCreate.
     */
    public static volatile boolean isDebug = ApiClient.isTestEnv();
    public static String RESTART_KEY = "restart";
    public static Integer sequence = 0;

    /**
     * Static and keyed by class name, so all live instances of one screen class share a single
     * entry; written in onCreate, compared in onResume, removed in finish.
     */
    private static Map<String, String> skinNames = new HashMap<String, String>();
    protected LoadingDialog loadingDialog;

    private MultipleTopBar topBar;

    /**
     * Checked only in onCreate; a subclass must set it before super.onCreate runs for the portrait
     * lock to take effect.
     */
    boolean portrait = false;
    boolean flagE = true;
    boolean flagF = true;
    Integer lastValue = null;

    /**
     * Holds dialogs only through weak references, so this list alone never keeps a dialog
     * reachable.
     */
    List<WeakReference<Dialog>> dialogs = new CopyOnWriteArrayList<WeakReference<Dialog>>();


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setCurrentActivity(this);
        CrashReportUtil.installDefaultHandler();
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The base layout must be set before the title bar is built, because that step looks up
        // titleBarFrame inside it.
        setContentView(R.layout.base);
        //初始化标题栏
        updateStatusBarColor();

        // Passing null makes this inflate the layout named after the class into contentFrame.
        applyNightModeToView(null);
        // Records the skin in effect at creation so onResume can tell whether it has changed
        // since.
        skinNames.put(this.getClass().getName(), SkinResolver.getForumSkinStyle());
        // Runs after the title bar exists, since refreshSkin dereferences topBar.
        refreshSkin();
        // Must return the same value here and in onDestroy, or registration and unregistration go
        // out of step.
        if (needsEventBus()) {
            EventBus.getDefault().register(this);
        }

        String strHymId = UserSession.getUserId();

        if (StringUtils.isNotEmpty2(strHymId)) {

            // isActive gates the push binding and the login record, so they run again on later
            // screens until the user id below parses without throwing.
            if (!isActive) {//标识符，bindAccount
                CloudPushService pushService = PushServiceFactory.getCloudPushService();

                if (pushService != null) {
                    // Prefixing with p, or d in the test environment, makes one user id hash to a
                    // different push account per environment; for user id 123 the hashed input is
                    // p123 or d123.
                    String uid = MiscUtils.hashHex("p" + strHymId);
                    if (ApiClient.isTestEnv()) {
                        uid = MiscUtils.hashHex("d" + strHymId);
                    }
                    Log.e("tag_push", "DeviceId = " + pushService.getDeviceId() + " var1 = " + uid);
                    pushService.bindAccount(uid, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                        }
                    });
                    //登录统计
                    Thread recordLoginThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ApiClient.getInstance().requestSync("user@useraccount", "recordlogin");
                            } catch (CacheException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The login record uses requestSync, so it runs on its own thread instead of
                    // inside onCreate.
                    recordLoginThread.start();
                }

                if (StringUtils.isNotEmpty2(strHymId)) {
                    try {
                        // isActive becomes true only when this call completes without throwing.
                        MiscUtils.parseLongOr(strHymId, 0L);
                        isActive = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isActive = false;
                    }
                }
            }

        }
    }

    /**
     * Despite its name, this builds the default title bar: it inflates it into titleBarFrame,
     * keeps its MultipleTopBar in topBar for the setters below, and makes the left view finish the
     * screen with RESULT_OK.
     */
    private void updateStatusBarColor() {
        FrameLayout titleBarFrame = (FrameLayout) findViewById(R.id.titleBarFrame);
        View view = MiscUtils.inflateView(R.layout.default_forum_title_bar);
        titleBarFrame.addView(view);
        topBar = (MultipleTopBar) view.findViewById(R.id.multipleTopBar);
        // Style 0, with hasTitleBar supplied by the subclass.
        topBar.setTopBarStyle(0, hasTitleBar());
        topBar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 返回true的页面在onCreate时注册到EventBus，onDestroy时注销
     */
    protected boolean needsEventBus() {
        return false;
    }

    protected boolean hasTitleBar() {
        return true;
    }

    public void setTitleBarVisible(boolean visible) {
        FrameLayout titleBarFrame = (FrameLayout) findViewById(R.id.titleBarFrame);
        ViewGroup.LayoutParams lp = titleBarFrame.getLayoutParams();
        if (visible) {
            // Restores the bar to 48dp; a height of 0 collapses it while keeping its views
            // attached.
            lp.height = MiscUtils.dpToPx(48);
        } else {
            lp.height = 0;
        }
        titleBarFrame.setLayoutParams(lp);
    }

    /**
     * Text and button share the right slot: showing the text hides the button.
     */
    public void setRightText(String name, View.OnClickListener listener) {
        topBar.getRightTxtView().setText(name);
        topBar.getRightTxtView().setOnClickListener(listener);
        topBar.getRightTxtView().setVisibility(View.VISIBLE);
        topBar.getRightBtnView().setVisibility(View.GONE);
    }

    public void setRightTextColor(int color) {
        topBar.getRightTxtView().setTextColor(getResources().getColor(color));
    }

    /**
     * A null listener still makes the button clickable but keeps whatever listener it already had.
     */
    public void setRightButtonClick(View.OnClickListener listener) {
        topBar.getRightBtnView().setClickable(true);
        if (listener != null) {
            topBar.getRightBtnView().setOnClickListener(listener);
        }
    }

    public void setRightButtonSelected(int position, boolean selected) {
        // Only position 0 is handled; any other position does nothing.
        if (position == 0) {
            topBar.getRightBtnView().setSelected(selected);
        }
    }

    /**
     * 设置右侧按钮皮肤
     *
     * @param skinKey
     */
    public void setRightButtonSkin(String skinKey) {
        SkinResolver.applyBackgroundResource(topBar.getRightBtnView(), SkinResolver.SkinTarget.FORUM_SKIN, skinKey);
    }

    /**
     * 弹出菜单时盖住内容区的遮罩
     */
    public void setPopupMaskVisible(int index, boolean visible) {
        // The index argument does not affect the result; the mask view is optional in the layout,
        // so a missing one is skipped.
        View mask = findViewById(R.id.mask);
        if (mask != null) {
            mask.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLeftButtonVisibility(int visibility) {
        topBar.getLeftView().setVisibility(visibility);
    }

    /**
     * 点击标题栏（按钮以外的地方）
     */
    public void setTitleBarListener(View.OnClickListener listener) {
        topBar.setOnClickListener(listener);
    }

    public void setLeftBackground(int resId) {
        topBar.getLeftView().setBackgroundResource(resId);
    }

    public void setLeftClick(View.OnClickListener listener) {
        // Null keeps the default back behaviour set when the title bar was built.
        if (listener != null) {
            topBar.getLeftView().setOnClickListener(listener);
        }
    }

    public void setTitle(String title) {
        topBar.getTitleView().setText(title);
    }

    /**
     * 更改TitleBar自定义View
     *
     * @param view
     */
    public void setTitleBar(View view) {
        // Replaces everything in titleBarFrame, including the default bar; topBar still points at
        // that removed bar, so topBar-based setters no longer change what is shown. Null leaves
        // the frame untouched.
        if (view != null) {
            ((FrameLayout) findViewById(R.id.titleBarFrame)).removeAllViews();

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((FrameLayout) findViewById(R.id.titleBarFrame)).addView(view);
        }
    }

    @Override
    protected void onResume() {
        //将当前activity放到静态栈顶
        setCurrentActivity(this);
        super.onResume();
        String name = this.getClass().getName();
        // Reskins only when this class has an entry whose recorded skin differs from the current
        // one; for example, an entry of day while the style is now night triggers refreshSkin and
        // stores night.
        if (skinNames.containsKey(name) && !skinNames.get(name).equals(SkinResolver.getForumSkinStyle())) {
            refreshSkin();
            skinNames.put(name, SkinResolver.getForumSkinStyle());
        }
        // Runs on every resume, not only the first.
        UserCountLogic.checkUserCount();
    }

    /**
     * 发送到主线程处理对象
     *
     * @param obj
     */
    public static void postToUi(final Object obj) {
        // With no top activity the object is dropped silently.
        postToUi(obj, getTopActivity());
    }

    static void postToUi(final Object obj, Activity activity) {
        if (activity != null) {
            final Context appContext = activity.getApplicationContext();
            // MiscUtils.logObject runs on that activity's UI thread; the captured application
            // context serves only as a non-null check.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (appContext != null) {
                        MiscUtils.logObject(obj);
                    }
                }
            });
        }
    }

    /**
     * 显示对话框
     */
    public void showLoading() {
        // Callable from any thread; all dialog work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    // Created once, using this activity as context, and reused on later
                    // calls.
                    loadingDialog = new LoadingDialog(Base.this);
                }
                String title = MiscUtils.getStringResource(R.string.forum_home_loading);
                loadingDialog.setMessage(title);
                // Repeated calls only update the message and restart the animation instead of
                // showing the dialog a second time.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                loadingDialog.startLoadingAnimation();
            }
        });
    }

    /**
     * 关闭对话框
     */
    public void hideLoading() {
        // isShowing is checked on the UI thread, after a show that a worker thread posted before.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if showLoading was never called.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Every saved state gets this flag, so a bundle handed to a recreated instance carries
        // RESTART_KEY as true.
        outState.putBoolean(RESTART_KEY, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * 获取全局的Activity context
     *
     * @return
     */
    public static Context getAppContext() {
        return ApplicationManager.getInstance();
    }

    /**
     * 获取栈顶activity
     *
     * @return
     */
    public static Activity getTopActivity() {
        return ApplicationManager.getActivity();
    }

    /**
     * 设置静态当前Activity
     */
    public static void setCurrentActivity(Activity act) {
        // Both references are weak, so recording an activity here does not keep it from being
        // collected.
        ApplicationManager.instanceRef = new WeakReference<Activity>(act);
        ApplicationManager.taskStack.put(act.getTaskId(), new WeakReference<Activity>(act));
    }

    protected ViewGroup getMainFrame() {
        return (ViewGroup) findViewById(R.id.mainFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same needsEventBus answer as onCreate so that registration and unregistration
        // pair up.
        if (needsEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        //遍历并释放view
        ViewGroup root = (ViewGroup) findViewById(R.id.mainFrame);
        // Only the mainFrame subtree is walked; the title bar frame is left as is.
        if (root != null) {
            recycleViewTree(root);
        }
    }

    /**
     * 遍历回收父视图 内存管理 前向递归 需要断开内存引用
     *
     * @param view
     */
    public static final void recycleViewTree(final ViewGroup view) {
        // Depth first: each child ViewGroup is walked completely before the next child, and the
        // group passed in is handled last.
        final int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View item = view.getChildAt(i);
            if (item instanceof ViewGroup) {
                recycleViewTree((ViewGroup) item);
            } else if (item instanceof View) {
                destroy((View) item);
            }
        }
        destroy(view);
    }

    /**
     * 视图释放
     *
     * @param view
     */
    public static final void destroy(View view) {
        // Only BitmapDrawable backgrounds are touched; clearing the callback detaches the drawable
        // from the view it used to invalidate.
        Drawable drawable = view.getBackground();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bd.setCallback(null);
            Bitmap bitmap = bd.getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }


    @Override
    public void finish() {
        // Posts the dismissal of any loading dialog before the activity goes away.
        hideLoading();
        //释放bitmap内存
        DrawableCache.getInstance().clearMemory();
        // Dropping the entry means a later instance records a fresh skin in onCreate, and any
        // other live instance of the same class is not reskinned in onResume until one is created
        // again.
        String name = this.getClass().getName();
        if (skinNames.containsKey(name)) {
            skinNames.remove(name);
        }
        super.finish();
        // Zero resources turn off the closing transition animation.
        overridePendingTransition(0, 0);
    }


    /**
     * 获取当前context
     *
     * @return
     */
    public Context getContext() {
        return this;
    }

    /**
     * 向内容区添加视图，为空时根据类名查找布局
     *
     * @param view
     * @return
     */
    protected View applyNightModeToView(View view) {
        // Despite its name, this adds a view to contentFrame and returns it; with null it looks up
        // a layout named after the class, such as R.layout.mainactivity for a class MainActivity,
        // trying each superclass in turn.
        ViewGroup parent = (ViewGroup) findViewById(R.id.contentFrame);
        if (view == null) {
            //如果View为空，根据类名去查找相应的布局
            Class<?> c = getClass();
            while (true) {
                try {
                    // A class with no matching field throws here and the loop moves to its
                    // superclass; a subclass with no layout of its own reaches Base, whose name
                    // matches R.layout.base. Reaching Activity without a match leaves view null,
                    // so nothing is added.
                    java.lang.reflect.Field field = R.layout.class.getField(c.getSimpleName().toLowerCase(Locale.ROOT));
                    int id = field.getInt(R.layout.class);
                    view = LayoutInflater.from(this).inflate(id, null);
                    break;
                } catch (Exception e) {
                    if (!c.equals(Activity.class)) {
                        c = c.getSuperclass();
                    } else {
                        break;
                    }
                }
            }
        }

        if (view != null) {
            parent.addView(view);
        }
        return view;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Each screen whose simple class name does not contain TopicListActivity runs
        // checkActivity after starting the next one.
        if (!getClass().getSimpleName().contains("TopicListActivity")) {
            MiscUtils.checkActivity(this);
        }
    }

    public void startForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 关闭 finish 有时候被重写了 这里提供一个公共方法被内部子类调用
     */
    public void closeActivity() {
        // Calls the framework finish directly, skipping both this class's finish and any subclass
        // override: no loading-dialog hide, cache clear, skin entry removal or transition
        // suppression.
        super.finish();
    }

    /**
     * 页面白天、晚上模式刷新
     */
    protected void refreshSkin() {
        // A subclass override is what onCreate calls, and what onResume calls when the skin has
        // changed.
        updateActionBarColor();
    }

    private void updateActionBarColor() {
        topBar.refreshSkin();
        // The mainFrame background and the right title text colour come from the forum skin keys
        // forum_bg and comm_topbar_title_txt.
        SkinResolver.applyBackgroundResource(findViewById(R.id.mainFrame), SkinResolver.SkinTarget.FORUM_SKIN, "forum_bg");
        SkinResolver.applyTextColor(topBar.getRightTxtView(), SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
    }
}
