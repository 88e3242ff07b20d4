/*
 * Shows a pop-up menu as an activity: onCreate inflates a shell sized to the screen width, wires
 * the back button and the top view to dismissMenu, and calls show straight away. Subclasses append
 * PopItem rows with addItem; each row is a styled layout whose single button calls an
 * ItemClickListener. show, hideMenu and dismissMenu pair a 150 ms fade with a 150 ms vertical
 * slide, and the shared animating flag makes each of them do nothing while a slide runs.
 * dismissMenu and the back key finish the activity once the slide ends, while hideMenu leaves it
 * open.
 */
package com.obnolio.controller.popmenu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolio.controller.R;
import com.obnolio.controller.activity.UbabyBaseActivity;
import com.obnolio.libcore.util.MiscUtils;

public class PopMenuBase extends UbabyBaseActivity {
    protected LinearLayout contentLayout;
    protected RelativeLayout menuView;
    /**
     * Counts non-null added items; createSlideAnimation reads it to size the opening slide.
     */
    protected int itemCount;
    /**
     * False from the start of show until its end handler runs; lets the fallback timer skip a
     * second run of that handler.
     */
    private boolean menuShown;
    /**
     * Set when a slide starts and cleared at its end or by the 150 ms timer in
     * createSlideAnimation; show, hideMenu and dismissMenu ignore calls while it is true.
     */
    private boolean animating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        setContentView(inflater.inflate(R.layout.lib_core_ui_popmenuactivity, null), new ViewGroup.LayoutParams(MiscUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout = (LinearLayout) findViewById(R.id.lib_core_ui_viewContent);
        menuView = (RelativeLayout) findViewById(R.id.lib_core_ui_menuView);
        itemCount = 0;
        // An empty handler makes the panel clickable, so it takes the taps that land on it; of the
        // views set up here, only the back button and the top view dismiss the menu.
        menuView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        findViewById(R.id.lib_core_ui_menu_back_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissMenu();
            }
        });
        findViewById(R.id.lib_core_ui_topView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissMenu();
            }
        });
        // Runs inside onCreate, so the opening slide distance uses itemCount as it is now; items
        // added after this call do not change it.
        show();
    }

    protected void addItem(PopItem item) {
        if (item != null) {
            itemCount++;
            contentLayout.addView(item.getView());
        }
    }

    /**
     * Dismisses the menu and finishes the activity once the slide ends, because
     * createSlideAnimation is called with finishWhenHidden=true. It is ignored while an animation is
     * running.
     */
    protected void dismissMenu() {
        if (!animating) {
            menuView.setVisibility(View.GONE);
            AnimationSet animationSet = new AnimationSet(true);
            // Fill-after with fill enabled keeps the set's end state, faded and moved down by the
            // panel height, instead of snapping back.
            animationSet.setFillAfter(true);
            animationSet.setFillEnabled(true);
            animationSet.addAnimation(createFadeAnimation(false));
            animationSet.addAnimation(createSlideAnimation(false, true));
            menuView.setAnimation(animationSet);
        }
    }

    /**
     * Same hide animation as dismissMenu, but finishWhenHidden=false, so the activity stays
     * open after the slide.
     */
    protected void hideMenu() {
        if (!animating) {
            menuView.setVisibility(View.GONE);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillAfter(true);
            animationSet.setFillEnabled(true);
            animationSet.addAnimation(createFadeAnimation(false));
            animationSet.addAnimation(createSlideAnimation(false, false));
            menuView.setAnimation(animationSet);
        }
    }

    /**
     * The panel is made VISIBLE only by the end handler below, which the timer thread calls after
     * 150 ms if the animation has not already called it.
     */
    protected void show() {
        if (!animating) {
            final AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillAfter(true);
            animationSet.setFillEnabled(true);
            animationSet.addAnimation(createFadeAnimation(true));
            animationSet.addAnimation(createSlideAnimation(true, false));
            menuShown = false;
            final Animation.AnimationListener listener = new Animation.AnimationListener() {
                public void onAnimationStart(Animation arg0) {
                }

                public void onAnimationRepeat(Animation arg0) {
                }

                public void onAnimationEnd(Animation arg0) {
                    menuShown = true;
                    menuView.postInvalidate();
                    menuView.setVisibility(View.VISIBLE);
                }
            };
            animationSet.setAnimationListener(listener);
            menuView.setAnimation(animationSet);
            // Fallback: make the menu visible even if the animation end callback never fires
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checking menuShown keeps the end handler from running twice when the
                            // animation's own callback came first.
                            if (!menuShown && listener != null) {
                                listener.onAnimationEnd(animationSet);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Fades between 20% and full opacity in 150 ms, the slide's length, so both parts of a set end
     * together.
     */
    private AlphaAnimation createFadeAnimation(boolean show) {
        AlphaAnimation alphaAnimation = null;
        if (show) {
            alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
        } else {
            alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
        }
        alphaAnimation.setDuration(150);
        return alphaAnimation;
    }

    /**
     * Drops any animation still on menuView, then builds the slide whose listener owns the
     * animating flag. Hiding moves down by the panel's current height; showing starts dpToPx(30)
     * per item plus dpToPx(100) below and ends at rest, so with 3 items it starts 3 × dpToPx(30) +
     * dpToPx(100) pixels down.
     */
    private TranslateAnimation createSlideAnimation(final boolean show, final boolean finishWhenHidden) {
        menuView.clearAnimation();
        TranslateAnimation translateAnimation = null;
        if (!show) {
            translateAnimation = new TranslateAnimation(0, 0, 0, menuView.getHeight());
        } else {
            float fromYDelta = MiscUtils.dpToPx(30.0F) * itemCount + MiscUtils.dpToPx(100.0F);
            translateAnimation = new TranslateAnimation(0, 0, fromYDelta, 0);
        }
        translateAnimation.setDuration(150);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // Only a hide asked for with finishWhenHidden, as dismissMenu does, closes the
                // activity.
                if (!show && finishWhenHidden) {
                    finish();
                }
                animation.setFillAfter(true);
            }
        };
        translateAnimation.setAnimationListener(animationListener);
        // Clears animating 150 ms after the slide is built, whether or not its end callback fires;
        // the wait counts from creation, not from the slide's start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(150);
                    animating = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return translateAnimation;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent through dismissMenu so the menu slides away before finishing;
        // during a slide the press is swallowed with no effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks the item layout in PopItem: RED, NORAML, DISABLE and Dark use style_2, style_1,
     * style_3 and style_4.
     */
    public enum PopItemStyle {
        NORAML, RED, DISABLE, Dark
    }


    /**
     * Each style layout must hold a Button with id lib_core_ui_menu_pop_btn, which receives the
     * title and the click callback.
     */
    public class PopItem {
        private View itemView;

        public PopItem(String title, PopItemStyle style, final ItemClickListener listener) {
            if (style == PopItemStyle.RED) {
                itemView = MiscUtils.inflateView(R.layout.lib_core_ui_popitem_style_2);
            } else if (style == PopItemStyle.NORAML) {
                itemView = MiscUtils.inflateView(R.layout.lib_core_ui_popitem_style_1);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) itemView.findViewById(R.id.popItemView).getLayoutParams();
            } else if (style == PopItemStyle.DISABLE) {
                itemView = MiscUtils.inflateView(R.layout.lib_core_ui_popitem_style_3);
            } else if (style == PopItemStyle.Dark) {
                itemView = MiscUtils.inflateView(R.layout.lib_core_ui_popitem_style_4);
            }
            // A null style inflates nothing, so no button is set up and getView returns null.
            if (itemView != null) {
                Button button = (Button) itemView.findViewById(R.id.lib_core_ui_menu_pop_btn);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                });
                button.setText(title);
            }
        }

        public View getView() {
            return itemView;
        }
    }

    public interface ItemClickListener {
        void onClick();
    }
}
