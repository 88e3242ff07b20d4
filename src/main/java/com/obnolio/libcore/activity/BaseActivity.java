/*
 * On API 23 and above, lays content under a light status bar drawn by the window and paints the
 * navigation bar white. It also reports resume and pause to the subclass's page config, except
 * when getPageConfig returns null or the intent carries isNoProtect as true.
 */
package com.obnolio.libcore.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.obnolio.libcore.applock.PageConfig;

/**
 * 基类
 */

public abstract class BaseActivity extends RxAppCompatActivity{
    //isNoProtect 为 true 时不回调页面配置
    private boolean noProtect = false;
    
    /**
     * May return null to opt out; it is called once for the null check and again for the call, so
     * both calls should yield the same object.
     */
    protected abstract PageConfig getPageConfig();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window
                    .addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Translucent status must be cleared for the window's own bar background to be drawn.
            window
                    .clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setNavigationBarColor(Color.WHITE);
        }
    }

    /**
     * Subclasses must call super, or the page config never hears of the resume.
     */
    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so onPause uses the value from the last onResume.
        noProtect = getIntent().getBooleanExtra("isNoProtect", false);
        if(!noProtect && getPageConfig()!=null){
            getPageConfig().onPageResume(this, this.getClass(),getIntent());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!noProtect && getPageConfig()!=null){
            getPageConfig().onPagePause(this);
        }
    }
}
