/*
 * Declares callbacks for a page becoming active or inactive on tab switch.
 */
package com.obnolio.libcore.libui.mainpage;

/**
 * 底部TAB切换页面时候的监听接口.
 *
 */
public interface MainTabInterface {
    void onActivate();

    void onDeactivate();
}
