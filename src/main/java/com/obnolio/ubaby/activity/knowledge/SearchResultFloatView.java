/*
 * Bar of two buttons shown under knowledge search results. The left one opens askLinkUrl as a web
 * page. The right one records a tracking event, then opens AddTopicActivity, or LoginAndReg when
 * the nickname is empty. The layout is inflated in the attribute constructor, and onFinishInflate
 * finds both buttons and makes this view their click listener.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.dayima.v2.activity.topic.AddTopicActivity;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.web.WebUrlChecker;

/**
 * 知识库搜索时，搜索结果底部的两个提问按钮
 */

public class SearchResultFloatView extends RelativeLayout implements View.OnClickListener {

    private View leftBtnLayout, rightBtnLayout;
    private String askLinkUrl;

    public SearchResultFloatView(Context context) {
        super(context);
    }

    /**
     * Inflation happens only in this constructor, which is the one layout inflation calls, so the
     * children exist by the time onFinishInflate looks them up.
     */
    public SearchResultFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.search_knowledge_result_floatview, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftBtnLayout = findViewById(R.id.search_left_btn_rl);
        rightBtnLayout = findViewById(R.id.search_right_btn_rl);
        rightBtnLayout.setOnClickListener(this);
        leftBtnLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_left_btn_rl:
                WebUrlChecker.getInstance().openPubWeb(getContext(), askLinkUrl);
                break;
            case R.id.search_right_btn_rl:
                // 进入提问流程！
                PageTracker tracker = PageTracker.getInstance();
                // The event is tracked as a pair: the simple class name of the hosting context,
                // followed by the search-ask event key.
                String[] strings = new String[2];
                strings[0] = getContext().getClass().getSimpleName();
                strings[1] = PageTracker.TrackEvent.Mainpage_Search_AskTopic.toKey();
                tracker.trackEvent(strings);
                // 统计数据完成
                Intent i = new Intent();
                if (PostUtil.isNickEmpty()) {
                    // Both targets are started through MiscUtils.startNewTask and not through this
                    // view's context.
                    MiscUtils.startNewTask(new Intent(getContext(), LoginAndReg.class));
                } else {
                    i.putExtra("group_result_category_id", 6);
                    // The circle and group ids are passed empty alongside the fixed category id.
                    i.putExtra("topic_circle", "");// 指定圈子
                    i.putExtra("interest_group_groupid", "");// 指定圈子
                    i.setClass(getContext(), AddTopicActivity.class);
                    MiscUtils.startNewTask(i);
                }

                break;
        }
    }

    /**
     * An empty URL hides the left button and keeps any earlier askLinkUrl. Once hidden, the button
     * is not shown again by a later non-empty URL. The method uses leftBtnLayout, so it must be
     * called after onFinishInflate.
     */
    public void setAskLinkUrl(String askLinkUrl) {
        if (StringUtils.isEmpty((CharSequence) askLinkUrl)) {
            leftBtnLayout.setVisibility(View.GONE);
        } else {
            this.askLinkUrl = askLinkUrl;
        }
    }
}
