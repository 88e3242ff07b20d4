/*
 * A full-size overlay that slides a panel holding a rolling wheel list up or down with translate
 * animations. createSlideAnimation builds each animation and sets the visibility, isUp and the
 * animating flag. hide starts the downward slide and runs when the root view is tapped, the OK
 * button is pressed or the back key is pressed. While animating is set, hide does not start
 * another slide; the flag is cleared by the animation end callback and by a timer thread after 400
 * ms.
 */
package com.obnolio.dayima.v2.util.exview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.dayima.v2.R;
import com.obnolio.libcore.util.MiscUtils;

public class SelectorView extends RelativeLayout {

    private LinearLayout selectView;
    private RollingWheelView wheelView;
    private String items[];
    private RelativeLayout rootLayout;
    /**
     * Set true only when an upward animation is built, and false by hide.
     */
    private boolean isUp = false;
    /**
     * True from the moment an animation is built until it ends or 400 ms pass.
     */
    private boolean animating = false;

    public SelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // Taps on the inflated root that no child handles dismiss the panel.
        findViewById(R.id.root_view).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hide();
            }
        });
    }

    private void initViews() {
        rootLayout = (RelativeLayout) MiscUtils
                .inflateView(R.layout.selectorview);
        LayoutParams rootLp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLp);
        addView(rootLayout, rootLp);
        wheelView = (RollingWheelView) findViewById(R.id.select_list);
        selectView = (LinearLayout) findViewById(R.id.select_view);
    }

    /**
     * The listener gets the wheel's current index and its string only when items holds that index.
     * The panel hides whether or not a listener is set.
     */
    public void setOnClickOkBtn(final OnOkClickListener listener) {
        findViewById(R.id.right_btn).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (listener != null) {
                    int curPos = SelectorView.this.wheelView.getCurrentItem();
                    if (SelectorView.this.items != null && curPos >= 0
                            && curPos < SelectorView.this.items.length) {
                        listener.onOkClick(curPos,
                                SelectorView.this.items[SelectorView.this.wheelView
                                        .getCurrentItem()]);
                    }
                }
                hide();
            }
        });
    }

    public void hide() {
        // hide does not check isUp, so calling it while already hidden still plays the downward
        // slide and sets GONE at the end.
        if (!animating) {
            selectView.startAnimation(createSlideAnimation(false));
            isUp = false;
        }
    }

    /**
     * 创建滑动动画
     */
    public TranslateAnimation createSlideAnimation(final boolean isUp) {
        // The flag is raised when the animation is built, not when it starts, so a built but
        // unstarted animation also blocks hide until the timer thread clears it.
        animating = true;
        TranslateAnimation anim;
        // The upward slide starts one offset below its resting place and ends there; the offset is
        // the sum of two dp values. The view is shown first so the slide can be seen.
        if (isUp) {
            // 向上展开
            anim = new TranslateAnimation(0, 0, MiscUtils
                    .dpToPx(173.6)
                    + MiscUtils.dpToPxFloat(46.0f), 0);
            setVisibility(View.VISIBLE);
            this.isUp = true;
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }
            });
        } else {
            // 向下缩小
            anim = new TranslateAnimation(0, 0, 0, MiscUtils
                    .dpToPx(173.6)
                    + MiscUtils.dpToPxFloat(46.0f));
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // Setting GONE is posted to the panel's message queue, so it runs on the UI
                    // thread after this callback returns.
                    selectView.post(new Runnable() {
                        public void run() {
                            setVisibility(View.GONE);
                            animating = false;
                        }
                    });
                }
            });
        }
        // Both directions last 400 ms, the same delay the timer thread waits before clearing
        // animating.
        anim.setDuration(400);
        // 动画时长过后重置动画标记
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(400);
                    animating = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return anim;
    }

    public boolean getIsUp() {
        return isUp;
    }

    public interface OnOkClickListener {
        public void onOkClick(int position, String item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and closes the panel, even when it is already hidden; other keys
        // get the default handling.
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            hide();
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
}
