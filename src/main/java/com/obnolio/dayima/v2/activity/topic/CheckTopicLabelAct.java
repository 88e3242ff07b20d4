/*
 * Shows a topic-type picker whose five items slide up in a staggered sequence when the screen
 * opens. Four items open AddTopicActivity with request code 101 and a fixed category id; the fifth
 * sends an implicit intent to a baby album page. When AddTopicActivity answers with result code 4
 * and a non-zero "topicType", this screen sets result 5 with "posType" for its own caller. The
 * close button, the back key and any returned result all call ActivityLayoutHelper.applyLayout and
 * disable closeBtn. The animating flag is checked by onClick before any item is handled.
 */
package com.obnolio.dayima.v2.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.util.MiscUtils;

/**
 * 标签层
 */
public class CheckTopicLabelAct extends Base implements View.OnClickListener {
    private View normalItem, askItem, expItem, voteItem, closeBtn, babyAlbumItem;
    private String groupId = "";
    public String topicCircle = "";
    /**
     * Set to the chosen item's id on click, then replaced by the topicType parsed from the result.
     */
    private int selectedCategory = 0;
    private int screenHeight = 0;
    /**
     * Length in milliseconds of each item's slide.
     */
    private final int duration = 400;
    /**
     * Growing start delay for the staggered slides; reset to 0 after each run.
     */
    private int offset = 0;
    /**
     * Set to true and back to false within updateStatusBarColor; onClick ignores taps while it is
     * true.
     */
    boolean animating = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        topicCircle = getIntent().getStringExtra("topic_circle");
        groupId = getIntent().getStringExtra("interest_group_groupid");
        screenHeight = MiscUtils.getScreenHeight();
        // The views must be looked up before the slide runs, because updateStatusBarColor animates
        // the fields filled here.
        updateActionBarColor();
        updateStatusBarColor();
    }

    private void updateActionBarColor() {

        normalItem = findViewById(R.id.topicNormal_rl);
        askItem = findViewById(R.id.topicAsk_rl);
        expItem = findViewById(R.id.topicExp_rl);
        voteItem = findViewById(R.id.topicVote_rl);

        babyAlbumItem = findViewById(R.id.babyalbum_rl);
        closeBtn = findViewById(R.id.closeBtn);

        findViewById(R.id.titleItem1).setOnClickListener(this);
        findViewById(R.id.titleItem2).setOnClickListener(this);
        findViewById(R.id.titleItem3).setOnClickListener(this);
        findViewById(R.id.titleItem4).setOnClickListener(this);
        findViewById(R.id.titleItem5).setOnClickListener(this);
        closeBtn.setOnClickListener(this);

    }


    @Override
    protected void refreshSkin() {

    }


    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if (!animating) {
            // Items 1 to 4 map to category ids 8, 7, 6 and 11, and each starts AddTopicActivity
            // with request 101.
            if (viewId == R.id.titleItem1) {
                Intent intent = new Intent();
                intent.putExtra("topic_circle", topicCircle);
                intent.putExtra("interest_group_groupid", groupId);
                intent.putExtra("group_result_category_id", 8);
                intent.setClass(this, AddTopicActivity.class);
                selectedCategory = 8;
                startActivityForResult(intent, 101);
            } else if (viewId == R.id.titleItem2) {
                Intent intent = new Intent();
                intent.putExtra("topic_circle", topicCircle);
                intent.putExtra("interest_group_groupid", groupId);
                intent.putExtra("group_result_category_id", 7);
                intent.setClass(this, AddTopicActivity.class);
                selectedCategory = 7;
                startActivityForResult(intent, 101);
            } else if (viewId == R.id.titleItem3) {
                Intent intent = new Intent();
                intent.putExtra("topic_circle", topicCircle);
                intent.putExtra("interest_group_groupid", groupId);
                intent.putExtra("group_result_category_id", 6);
                intent.setClass(this, AddTopicActivity.class);
                selectedCategory = 6;
                startActivityForResult(intent, 101);
            } else if (viewId == R.id.titleItem4) {
                PageTracker.getInstance().trackEvent(
                        new String[] { getContext().getClass().getSimpleName(),
                                PageTracker.TrackEvent.Forum_Topic_StartaPoll.toKey() });

                Intent intent = new Intent();
                intent.putExtra("topic_circle", topicCircle);
                intent.putExtra("interest_group_groupid", groupId);
                intent.putExtra("group_result_category_id", 11);
                intent.setClass(this, AddTopicActivity.class);
                selectedCategory = 11;
                startActivityForResult(intent, 101);
            } else if (viewId == R.id.closeBtn) {

                ActivityLayoutHelper.applyLayout(this, true, LayoutConfig.createDefault());
                // Disabled so a second tap cannot apply the layout again.
                closeBtn.setClickable(false);
            } else if (viewId == R.id.titleItem5) {
                // 跳转到宝宝相册页面
                Intent intent = new Intent();
                intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("banner_id", "-1");
                intent.putExtra("tag_url", "ubaby://BabyAlbumIndexPage" + "/new/530");
                intent.putExtra("com.obnolio.dayima.action.from_type", "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 4 with data counts; a topicType that parses to the fallback 0 sets no
        // result for the caller.
        if (101 == requestCode && 4 == resultCode && null != data) {
            selectedCategory =
                    MiscUtils.parseIntOr(data.getStringExtra("topicType"), 0);
            if (selectedCategory != 0) {
                Intent intent = new Intent();
                intent.putExtra("posType", selectedCategory);
                this.setResult(5, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Runs after every result, whatever the request or result code, and disables closeBtn the
        // same way the close button does.
        ActivityLayoutHelper.applyLayout(this, true, LayoutConfig.createDefault());
        closeBtn.setClickable(false);
    }

    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 100 shows and fades in closeBtn; other messages are consumed without effect.
            if (msg.what == 100) {
                closeBtn.setVisibility(View.VISIBLE);
                ActivityLayoutHelper.fadeIn(closeBtn);
            }
            return true;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, returning true, and applies the closing layout; all other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityLayoutHelper.applyLayout(this, true, LayoutConfig.createDefault());
            closeBtn.setClickable(false);
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }


    public void updateStatusBarColor() {
        ActivityLayoutHelper.prepareLayout(this);
        animating = true;
        // Items start half a screen height minus 130dp below their final place. For example, with
        // a 1920 px screen and 130dp equal to 390 px, they start 960 - 390 = 570 px lower.
        float top = screenHeight / 2 - MiscUtils.dpToPx(130.0F);
        float to = 0;
        // Start delays run 0, 50, 100, 150 and 200 ms in item order.
        slideView(normalItem, offset, top, to);
        offset += 50;
        slideView(askItem, offset, top, to);
        offset += 50;
        slideView(expItem, offset, top, to);
        offset += 50;
        slideView(voteItem, offset, top, to);
        offset += 50;
        slideView(babyAlbumItem, offset, top, to);
        animating = false;
        offset = 0;
        closeBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the view vertically from fromydelta to toYDelta, relative to its layout position,
     * with an overshoot. The view becomes visible only when its delayed start begins.
     */
    public void slideView(final View view, int startOffset, float fromydelta, float toYDelta) {
        TranslateAnimation am =
                new TranslateAnimation(0, 0, fromydelta, toYDelta);
        am.setInterpolator(new OvershootInterpolator());
        am.setDuration(duration);
        am.setStartOffset(startOffset);
        am.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        view.startAnimation(am);
    }
}
