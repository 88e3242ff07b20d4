/*
 * A CheckBox subclass that draws its own toggle from four scaled bitmaps and keeps its checked
 * state in its own field. Touch handling records the press, drags thumbX between minX and maxX,
 * and on release either treats a short, still touch as a click or animates toward the side chosen
 * by the drag. Each animation step is scheduled through the handler every 16 ms until the thumb
 * reaches an end. The state is then committed 10 ms later through setChecked, which snaps the
 * thumb and notifies both listeners. setEnabled only changes the alpha used by onDraw.
 */
package com.obnolio.controller.settingsview.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obnolio.controller.R;

@SuppressLint("HandlerLeak")
public class SwitchButton extends CheckBox {

    private final int fullAlpha = 255;
    private int alpha = fullAlpha;
    private Paint paint;
    private Bitmap bgOn;
    private Bitmap thumbPressed;
    private boolean checked = true;
    private float textHeight;
    private float thumbX;
    private float minX;
    private float maxX;
    private Bitmap thumbNormal;
    private Bitmap bgOff;
    private int touchSlop;
    private float thumbWidth;
    private int clickTimeout;
    private Bitmap bgCurrent;
    private float downX;
    private float downY;
    private RectF bounds;
    private Bitmap thumbCurrent;
    private float downThumbX;
    private boolean targetChecked;
    private boolean notifying;
    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * A second {@link CompoundButton.OnCheckedChangeListener}, set from within
     * this package and notified after {@link #onCheckedChangeListener}.
     */
    private OnCheckedChangeListener widgetCheckedListener;

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);

        Resources res = context.getResources();

        // Animation
        float density = res.getDisplayMetrics().density;
        // Applying COMPLEX_UNIT_PX leaves the value unchanged, so width and height are the
        // dimension resources in whole pixels.
        int width =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.switch_button_width),      
                getResources().getDisplayMetrics()); 
        int heigth =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.switch_button_height),      
                getResources().getDisplayMetrics()); 

        // A touch shorter than pressed duration plus tap timeout counts as a click on release.
        clickTimeout = ViewConfiguration.getPressedStateDuration()
                + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        bgOn = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_green);
        bgOff = BitmapFactory.decodeResource(res, R.drawable.switch_btn_bg_white);
        thumbNormal = BitmapFactory.decodeResource(res, R.drawable.switch_btn_normal);
        thumbPressed = BitmapFactory.decodeResource(res, R.drawable.switch_btn_pressed);

        bgOn = Bitmap.createScaledBitmap(bgOn, width, heigth, true);
        bgOff = Bitmap.createScaledBitmap(bgOff, width, heigth, true);
        // Thumbs are scaled to a height-by-height square, while backgrounds are width by height.
        thumbNormal = Bitmap.createScaledBitmap(thumbNormal, heigth, heigth, true);
        thumbPressed = Bitmap.createScaledBitmap(thumbPressed, heigth, heigth, true);

        thumbCurrent = thumbNormal;
        bgCurrent = checked ? bgOn : bgOff;

        // These two values fix the measured size and the drawing bounds.
        bgWidth = bgOn.getWidth();
        textHeight = bgOn.getHeight();

        thumbWidth = thumbNormal.getWidth();

        minX = 0f;
        // For a 100 by 50 px switch, the thumb is 50 px wide, so it travels from 0 to 50.
        maxX = bgWidth - thumbWidth;

        // checked starts true, so the thumb starts at the right end over the on background.
        thumbX = checked ? maxX : minX;

        float animDistanceDp = 350f;
        // The speed is 350 dp per second. At density 2 it is (int)(700 + 0.5) = 700 px/s.
        animSpeedPx = (int) (animDistanceDp * density + 0.5f);

        bounds = new RectF(0, 0, bgWidth, textHeight);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A disabled switch is drawn at 85 of 255, roughly one third opacity.
        alpha = enabled ? fullAlpha : 85;
        super.setEnabled(enabled);
    }

    /**
     * @see android.widget.CompoundButton#isChecked()
     */
    @Override
    public boolean isChecked() {
        // State lives only in this field, because setChecked here never calls the superclass.
        return checked;
    }

    /**
     * @see android.widget.CompoundButton#toggle()
     */
    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Commits the state 10 ms after the animation reaches an end, outside the current animation
     * step.
     */
    private void setCheckedDelayed(final boolean checked) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setChecked(checked);
            }
        }, 10);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing and notifies no one.
        if (this.checked != checked) {
            this.checked = checked;

            // position
            this.thumbX = this.checked ? maxX : minX;

            // drawable
            bgCurrent = checked ? bgOn : bgOff;
            invalidate();

            // notify
            if (!notifying) {
                // A listener that calls setChecked from its callback changes the state, but the
                // listeners are not notified a second time.
                notifying = true;

                if (onCheckedChangeListener != null)
                    onCheckedChangeListener.onCheckedChanged(this, this.checked);
                if (widgetCheckedListener != null)
                    widgetCheckedListener.onCheckedChanged(this, this.checked);

                notifying = false;
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Package-private, so only classes in this package can attach the second listener.
     */
    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener onCheckedChangeWidgetListener) {
        this.widgetCheckedListener = onCheckedChangeWidgetListener;
    }

    /**
     * @see android.widget.CompoundButton#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        float x = event.getX();
        float y = event.getY();
        float dx = Math.abs(x - downX);
        float dy = Math.abs(y - downY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ViewParent p = getParent();
                // Stops a scrolling parent from taking over the drag.
                if (p != null)
                    p.requestDisallowInterceptTouchEvent(true);

                downX = x;
                downY = y;

                thumbCurrent = thumbPressed;
                // The drag starts from the resting position of the current state, not from any
                // mid-animation position.
                downThumbX = checked ? maxX : minX;
                targetChecked = checked;
                break;
            case MotionEvent.ACTION_UP:
                thumbCurrent = thumbNormal;
                float time = event.getEventTime() - event.getDownTime();
                // A click needs less than touchSlop movement on both axes and a duration under
                // clickTimeout. If post fails, the click runs at once.
                if (dy < touchSlop && dx < touchSlop && time < clickTimeout) {
                    if (clickRunnable == null)
                        clickRunnable = new ClickAction();
                    if (!post(clickRunnable)) {
                        performClick();
                    }
                } else {
                    // For a drag, the switch animates toward targetChecked. A drag that never
                    // crosses the midpoint keeps the state set at the down event.
                    startAnimation(targetChecked);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                time = event.getEventTime() - event.getDownTime();
                float xPosition = downThumbX + event.getX() - downX;
                thumbX = xPosition;
                thumbX = thumbX >= maxX ? maxX : thumbX;
                thumbX = thumbX <= minX ? minX : thumbX;

                // With bgWidth 100 and thumbWidth 50, the threshold is 25, so a thumb at 30 means
                // on.
                targetChecked = thumbX > (bgWidth / 2f - thumbWidth / 2f);
                break;
        }

        invalidate();
        // Every gesture is tracked, but the event is reported as handled only while enabled.
        return isEnabled();
    }

    private class ClickAction implements Runnable {
        @Override
        public void run() {
            performClick();
        }
    }

    private ClickAction clickRunnable;

    /**
     * @see android.widget.CompoundButton#performClick()
     */
    @Override
    public boolean performClick() {
        // Instead of toggling at once, the switch animates to the opposite side, and the state
        // changes when the animation ends.
        startAnimation(!checked);
        return true;
    }

    /**
     * @see android.widget.CompoundButton#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The layer applies the enabled or disabled alpha to the background and thumb together.
        canvas.saveLayerAlpha(bounds, alpha);
        canvas.drawBitmap(bgCurrent, 0, 0, paint);
        canvas.drawBitmap(thumbCurrent, thumbX, 0, paint);
        canvas.restore();
    }

    /**
     * @see android.widget.CompoundButton#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always exactly the background bitmap's
        // size.
        setMeasuredDimension((int) bgWidth, (int) textHeight);
    }

    private float animVelocity;
    private float animSpeedPx;
    private float animPos;
    private boolean animating = false;

    private void startAnimation(boolean checked) {
        animating = true;

        // set the right direction
        animVelocity = checked ? animSpeedPx : -animSpeedPx;
        animPos = thumbX;
        // The first step runs at once, and later steps follow through postFrame.
        new AnimationTicker().run();
    }

    private void stopAnimation() {
        animating = false;
    }

    private final class AnimationTicker implements Runnable {
        public void run() {
            if (animating) {
                stepAnimation();
                postFrame(this);
            }
        }
    }

    private void stepAnimation() {
        float pos = animPos;
        // At 700 px/s each step moves 11.2 px, so crossing 50 px takes five steps.
        float newPos = pos + animVelocity * 16f / 1000f;  // one 16 ms frame

        // Reaching either end clamps the thumb, stops the ticker and commits that side. Starting
        // at an end and moving outward stops on the first step without changing the state.
        if (newPos <= minX) {
            stopAnimation();
            newPos = minX;
            setCheckedDelayed(false);
        } else if (newPos >= maxX) {
            stopAnimation();
            newPos = maxX;
            setCheckedDelayed(true);
        }

        animPos = newPos;
        thumbX = newPos;
        invalidate();
    }

    float bgWidth;

    /**
     * 在handler中执行本地任务
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message code 1000 carries a Runnable in obj, which runs on the handler's thread.
                // Other codes are ignored.
                case 1000:
                    if (msg.obj != null) {
                        Runnable task = (Runnable) msg.obj;
                        task.run();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public void postFrame(Runnable runnable) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = runnable;
        // The 16 ms delay paces the animation at about one step per frame.
        handler.sendMessageDelayed(msg, 16);
    }
}
