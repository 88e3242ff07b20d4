/*
 * Sets up a live screen with a title bar and a bottom menu, keeps that menu's text field in edit,
 * and listens to the root layout's size changes to track whether the soft keyboard is shown.
 */
package com.obnolio.ubaby.activity.live;

import android.os.Bundle;
import android.widget.EditText;

import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.chatroom.LiveBottomMenuView;
import com.obnolio.ubaby.utils.extend.ResizeLayout;

/**
 * 直播
 */
public class LiveDemoAct extends Main {
    /**
     * Set to true the first time the root layout shrinks, and never cleared in this class.
     */
    public boolean isScroll = false;
    public boolean isUpScroll = false;
    /** 底部 菜单 view*/
    private LiveBottomMenuView mBottomMenu;
    public EditText edit;
    private boolean isCheckReply = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTitleBar(true, "adafasdfad");
        initView();
    }

    /**初始化view*/
    private void initView() {
        // 底部框
        mBottomMenu = (LiveBottomMenuView) findViewById(R.id.bottom);
        edit = mBottomMenu.getIMEditText();

        ResizeLayout root = (ResizeLayout) findViewById(R.id.root);
        // A drop in height is read as the keyboard opening; for example, 1920 to 1100 sets the
        // flag, and 1100 to 1920 clears it.
        root.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // 布局高度变小时认为软键盘已弹出
                softInputShown = oldh > h ? true : false;

                if (softInputShown && !isScroll) {
                    isScroll = true;

                }
                if (!isCheckReply && oldh < h && "".equals(edit.getText()) && mBottomMenu.isTextInputVisible()) {
                }
                isCheckReply = false;
            }

        });

    }
}
