/*
 * Card model for the home header, an empty layout whose "empty" child forwards every touch event
 * to a CardTouchListener. bind keeps the view for getRootView, adds top padding equal to the
 * status bar height on API 23 and up, and then hands the view to the base class.
 */
package com.obnolio.ubaby.views.home.model;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.IndexPageContainer;

public class HomeHeaderModel extends BaseCardModel<HomeHeaderView> {
    IndexPageContainer.CardTouchListener listener;

    public HomeHeaderModel(IndexPageContainer.CardTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.home_page_header_empty_layout;
    }

    @Override
    public void bind(HomeHeaderView v) {
        this.rootView = v;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            v.setPadding(0, StatusBarUtil.getStatusBarHeight(v.getContext()),0,0);
        }
        v.findViewById(R.id.empty).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The switch has only a default branch, so every action is forwarded. Returning
                // true consumes the event even when no listener is set.
                switch (event.getAction()) {
                    default:
                        if (listener!=null) {
                            listener.onCardTouched(v, event);
                        }
                }
                return true;
            }
        });
        super.bind(v);
    }

    private HomeHeaderView rootView;

    /**
     * Returns null until bind has run.
     */
    public View getRootView() {
        return rootView;
    }
}
