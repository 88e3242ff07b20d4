/*
 * Base activity that routes view inflation through a skin-aware inflater, reports page resume and
 * pause to analytics, shows an ad-check screen when the app returns after a long background stay,
 * and lets subclasses switch night mode. The background timing uses the static lastStopTime,
 * shared by every instance, together with each instance's isVisible flag. onStop records the time
 * only when no foreground process of this package remains, and onResume compares it with a limit.
 * setNightMode applies the new mode, then repaints the bars and every skinned view under the decor
 * view.
 */
package com.obnolio.controller.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.VectorEnabledTintResources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.umeng.analytics.MobclickAgent;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.passwordlock.AppContextProvider;
import com.obnolio.controller.skin.SkinViewInflater;
import com.obnolio.controller.skin.Skinnable;
import com.obnolio.controller.smartmvp.presenters.SmartPresenter;
import com.obnolio.controller.smartmvp.view.SmartActivity;
import com.obnolio.libcore.applock.PageConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.Iterator;
import java.util.List;

public class UbabyBaseActivity<P extends SmartPresenter> extends SmartActivity<P> implements LayoutInflaterFactory {
    protected boolean isVisible = false;
    protected volatile boolean isActive = false;

    /***********
     * Ad Logic
     *******************/
    private long createTime = System.currentTimeMillis();
    /**
     * Wall-clock time of the last stop that left the app in the background; static, so any
     * activity's onResume compares against it, and 0 until such a stop has happened.
     */
    private static long lastStopTime = 0;
    protected boolean adShown = false;
    private SkinViewInflater skinInflater;
    private NightModeCallback nightModeCallback;


    @Override
    protected PageConfig getPageConfig() {
        return AppContextProvider.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory must be installed before super.onCreate, because the support library
        // otherwise installs its own on the same inflater, and a second factory cannot be set.
        LayoutInflater inflater = LayoutInflater.from(this);
        LayoutInflaterCompat.setFactory(inflater, this);
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
        // Starting visible means a freshly created activity never triggers the ad screen on its
        // first resume.
        isVisible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a stop that leaves no foreground process of this package counts as leaving the app;
        // switching between its own activities keeps isVisible true.
        if(!isAppInForeground()){
            lastStopTime=System.currentTimeMillis();
            isVisible=false;
            adShown=false;
        }

    }

    @Override
    protected void onResume() {
        String act=getClass().getSimpleName();
        PageTracker.getInstance().trackPageResume(act);
        MobclickAgent.onResume(this);
        super.onResume();
        Log.e("tag_resume", "simpleName = " +act);

        //打开AD,不需要弹出页面
        if (StringUtils.countOccurrences(act,"PubWeb")==1||StringUtils.countOccurrences(act,"ScreenAd")==1) {
            Log.e("tag_resume", "open simpleName = " + act);
            return;
        }
        // 10*60*1000 = 600000 ms; in the test environment the limit is 30000 ms.
        long limit=10*60*1000; //默认十分钟
        if (ApiClient.isTestEnv()){
            limit=30*1000;
        }
        // Example: stopped to background at t, resumed at t + 700000 ms with the default limit,
        // 700000 > 600000 so the ad screen launches; isVisible is set first so later resumes of
        // this instance do not launch it again.
        if(!isVisible&&System.currentTimeMillis()-lastStopTime>limit){
            isVisible=true;
            Intent intent=new Intent();
            intent.setAction("com.obnolio.ubaby.activity.core.checkadactivity");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MiscUtils.startNewTask(intent);
            adShown=true;
        }
        System.currentTimeMillis();

    }

    @Override
    protected void onPause() {
        String act=getClass().getSimpleName();
        MobclickAgent.onPageEnd(act);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Returns true only when a process named after this package has foreground importance; a null
     * process list counts as background.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = this.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /******* Theme Logic  ***************/
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Created lazily on the first inflation, then reused for every later view of this
        // activity.
        if (this.skinInflater == null) {
            this.skinInflater = new SkinViewInflater();
        }

        // Below API 21, inherit the context only when the parent is not attached to the window
        final boolean inheritContext = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && isParentDetached((ViewParent) parent);

        // Below API 21 the context is inherited only for detached parents, as computed above.
        return this.skinInflater.createView(parent, name, context, attrs, inheritContext,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP,
                true,
                VectorEnabledTintResources.shouldBeUsed()
        );
    }

    /**
     * Walks up from the parent: reaching the decor view, a non-View parent, or an attached
     * ancestor means attached (false); running out of parents means detached (true). A null parent
     * gives false.
     */
    private boolean isParentDetached(ViewParent parentView) {
        if (parentView != null) {
            View decorView = getWindow().getDecorView();
            ViewParent parent = parentView;
            do {
                if (parent == decorView
                        || !(parent instanceof View)
                        || ViewCompat.isAttachedToWindow((View) parent)) {
                    return false;
                }
                parent = parent.getParent();
            } while (parent != null);

            // If the parent has no Window tokens, it is no longer attached to the window
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets a caller run work just before and just after setNightMode changes the mode and
     * repaints.
     */
    public interface NightModeCallback {
        void onBeforeNightModeChange();

        void onAfterNightModeChange();
    }

    /**
     * 可供子类使用的切换主题模式接口
     *
     * NIGHT_MODE_AUTO：自动切换，根据当前时间切换皮肤
     * NIGHT_MODE_NO：日间模式
     * NIGHT_MODE_YES：夜间模式
     *
     * @param nightMode the local night mode to apply
     */
    public void setNightMode(int nightMode) {
        // Window.setStatusBarColor exists only from API 21, so the bar updates are skipped below
        // it.
        boolean NEED_UPDATE_BAR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        if (nightModeCallback != null) {
            nightModeCallback.onBeforeNightModeChange();
        }

        // The bar colors below are read from the theme after this call, so the order matters.
        getDelegate().setLocalNightMode(nightMode);

        if (NEED_UPDATE_BAR) {
            updateStatusBarColor();
            updateActionBarColor();
        }

        View decorView = getWindow().getDecorView();
        applyNightModeToView(decorView);

        if (nightModeCallback != null) {
            nightModeCallback.onAfterNightModeChange();
        }
    }

    /**
     * Depth-first walk; only Skinnable views reporting isSkinApplied are re-skinned, but children
     * of every ViewGroup are visited regardless.
     */
    private void applyNightModeToView(View view) {
        if (view instanceof Skinnable && ((Skinnable) view).isSkinApplied()) {
            ((Skinnable) view).applySkin();
        }

        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                applyNightModeToView(child);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateStatusBarColor() {
        int[] attrs = {
                android.R.attr.statusBarColor
        };
        // Resolves the attribute from the current theme; 0x00000000 (transparent) is the fallback
        // when it is not defined.
        TypedArray statusBarColorTypedArray = getTheme().obtainStyledAttributes(0, attrs);
        int statusBarColor = statusBarColorTypedArray.getColor(0, 0x00000000);
        getWindow().setStatusBarColor(statusBarColor);
        statusBarColorTypedArray.recycle();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateActionBarColor() {
        int[] attrs = {
                android.R.attr.colorPrimary,
        };
        // colorPrimary is read the same way and recycled before use, since only the int value is
        // kept.
        TypedArray actionBarColorTypedArray = getTheme().obtainStyledAttributes(0, attrs);
        int actionBarColor = actionBarColorTypedArray.getColor(0, 0x00000000);
        actionBarColorTypedArray.recycle();

        ActionBar actionBar = getSupportActionBar();
        // Activities without a support action bar skip this step.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
        }
    }
}
