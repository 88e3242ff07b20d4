/*
 * Builds the save-choice menu in onCreate by adding its items one after another. Each item's
 * listener stores its code and then dismisses the menu.
 */
package com.obnolio.ubaby.activity.calendar;

import android.os.Bundle;

import com.obnolio.controller.popmenu.PopMenuBase;

/**
 * Three-option menu that reports its choice as a result code: 100 for 保存, 200 for 不保存 and 300 for
 * 取消. Each option also calls dismissMenu.
 */
public class AddEventPopMenu extends PopMenuBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each item is added with the same style constant, so all three look alike.
        addItem(new PopItem("保存", PopItemStyle.NORAML, new ItemClickListener() {
            @Override
            public void onClick() {
                // setResult comes before dismissMenu, so the code is already set when the menu
                // closes and the caller reads it.
                AddEventPopMenu.this.setResult(100);
                AddEventPopMenu.this.dismissMenu();
            }
        }));

        addItem(new PopItem("不保存", PopItemStyle.NORAML, new ItemClickListener() {
            @Override
            public void onClick() {
                AddEventPopMenu.this.setResult(200);
                AddEventPopMenu.this.dismissMenu();
            }
        }));

        addItem(new PopItem("取消", PopItemStyle.NORAML, new ItemClickListener() {
            @Override
            public void onClick() {
                AddEventPopMenu.this.setResult(300);
                AddEventPopMenu.this.dismissMenu();
            }
        }));
    }
}
