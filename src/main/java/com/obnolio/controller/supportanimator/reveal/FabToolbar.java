/*
 * Builds a toolbar that grows out of a button with a circular reveal. The button stays a direct
 * child of this frame, and every later child is redirected into the inflated LinearLayout
 * container. A click on the button calls expand. expand detaches the button's own handler, shows
 * the container and animates a reveal centred on the button from radius 0 to the screen width. It
 * then forwards the click to the listener given to setButtonOnClickListener. collapse hides the
 * container, hands the anchor's listener back when an anchor view exists, and reattaches the
 * button handler, so expand and collapse are meant to alternate.
 */
package com.obnolio.controller.supportanimator.reveal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnolio.controller.R;
import com.obnolio.controller.supportanimator.RevealAnimator;
import com.obnolio.controller.supportanimator.RevealAnimator.RevealAnimatorListener;
import com.obnolio.controller.supportanimator.RevealAnimatorFactory;

public class FabToolbar extends RevealFrameLayout {

    /**
     * Reveal length in milliseconds, read by animateReveal on every expand, so
     * setAnimationDuration only affects later expands.
     */
    private int animationDuration = 500;

    private LinearLayout container;
    private Button button;

    private OnClickListener buttonClickListener;

    /**
     * Display width in pixels, read once in initViews and used as the end radius, so the circle
     * reaches at least a full screen width horizontally from the button's centre.
     */
    private float screenWidth;

    /**
     * Handed back to anchorView by collapse, and only when anchorView is non-null.
     */
    private OnClickListener anchorClickListener;
    private View anchorView;

    public FabToolbar(Context context) {
        super(context);
        // The one-argument constructor skips applyAttributes, so neither setColor nor the
        // container gravity is applied here.
        initViews();
    }

    public FabToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        applyAttributes(attrs);
    }

    public FabToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        applyAttributes(attrs);
    }

    private void initViews() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Inflating into this frame calls addView for each inflated child while container is still
        // null, so canAddToContainer lets them go to the frame itself.
        inflate(getContext(), R.layout.anim_reveal_fab_layout, this);

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new ButtonClickHandler());
        container = (LinearLayout) findViewById(R.id.container);
    }

    private void applyAttributes(AttributeSet attrs) {
        // Attributes are not read from attrs: the colour is fixed, and gravity code 1 maps through
        // computeGravity to CENTER_VERTICAL | CENTER_HORIZONTAL.
        setColor(0xfffafafa);

        animationDuration = 500;

        int toolbarGravity = 1;

        container.setGravity(computeGravity(toolbarGravity));
    }

    /**
     * Maps a toolbar gravity value (0 start, 1 center, anything else end) to a vertically
     * centered gravity.
     *
     * @param gravityValue toolbar gravity value
     * @return gravity value suitable for {@link LinearLayout#setGravity(int)}
     */
    private int computeGravity(int gravityValue) {
        int retValue;

        switch (gravityValue) {
            case 0:
                retValue = Gravity.START;
                break;
            case 1:
                retValue = Gravity.CENTER_HORIZONTAL;
                break;
            default:
                retValue = Gravity.END;
                break;
        }

        // For an input of 2 the default branch picks END, so the result is CENTER_VERTICAL | END.
        return Gravity.CENTER_VERTICAL | retValue;
    }

    public void setColor(int color) {
        container.setBackgroundColor(color);
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void setButtonOnClickListener(OnClickListener listener) {
        buttonClickListener = listener;
    }

    public void setButtonIcon(Drawable drawable) {
    }

    public void setButtonIcon(int res) {
    }

    public void expand() {
        // Clearing the handler first stops a second click during the animation from starting
        // another reveal. collapse puts a fresh handler back.
        button.setOnClickListener(null);
        container.setVisibility(VISIBLE);
        // The container is made visible before the animation starts, and no listener is passed, so
        // nothing runs when the reveal ends.
        animateReveal(0f, screenWidth, null);
    }

    public void showContents() {
        // Leaves the same state as expand without animating, so collapse undoes it the same way.
        button.setOnClickListener(null);
        container.setVisibility(VISIBLE);
    }

    public void collapse() {
        container.setVisibility(GONE);
        if (anchorView != null) {
            anchorView.setOnClickListener(anchorClickListener);
        }
        button.setOnClickListener(new ButtonClickHandler());
    }

    private void animateReveal(float startRadius, float endRadius, RevealAnimatorListener listener) {
        // Centre from the button's layout bounds in its parent's coordinates, e.g. left 40 and
        // right 96 give centerX 68.
        int centerX = (button.getLeft() + button.getRight()) / 2;
        int centerY = (button.getTop() + button.getBottom()) / 2;
        RevealAnimator animator = RevealAnimatorFactory.create(container, centerX, centerY, startRadius, endRadius);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(animationDuration);

        if (listener != null) {
            animator.setListener(listener);
        }

        animator.start();
    }

    @Override
    public void addView(@NonNull View child) {
        if (canAddToContainer(child)) {
            container.addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    public void addView(@NonNull View child, int width, int height) {
        if (canAddToContainer(child)) {
            container.addView(child, width, height);
        } else {
            super.addView(child, width, height);
        }
    }

    @Override
    public void addView(@NonNull View child, ViewGroup.LayoutParams params) {
        if (canAddToContainer(child)) {
            container.addView(child, params);
        } else {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
        if (canAddToContainer(child)) {
            container.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * container is null only during initViews' inflation. After that, all four addView overloads
     * send every child except a FloatingActionButton into container.
     */
    private boolean canAddToContainer(View child) {
        return container != null && !(child instanceof FloatingActionButton);
    }

    /**
     * Runs expand before the user's listener, so the listener sees the container already visible,
     * and it receives the clicked button view.
     */
    private class ButtonClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            expand();
            if (buttonClickListener != null) {
                buttonClickListener.onClick(v);
            }
        }
    }
}
