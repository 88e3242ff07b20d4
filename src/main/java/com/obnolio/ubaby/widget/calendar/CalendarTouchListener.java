/*
 * Turns horizontal drags on a CalendarWidget into canvas offsets while the finger moves and, on
 * release, into a timed slide that either changes the month or returns to the current one. onTouch
 * keeps a copy of the ACTION_DOWN event, measures each move against it, and passes the distance to
 * updateDragState and the widget's setCanvasOffset. On ACTION_UP or ACTION_CANCEL it hands the
 * last distance, speed and fling flag to startSlideAnimation. Each animation runs on its own
 * java.util.Timer thread and posts frames to animationHandler, then runs the month change on the
 * UI thread and clears the drag state.
 */
package com.obnolio.ubaby.widget.calendar;

import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;

import java.util.Timer;
import java.util.TimerTask;

//该类用于对日历控件的滚动(滑动)进行处理;
public class CalendarTouchListener implements View.OnTouchListener {

    //最小处理滑动距离;
    private static float touchSlop = 20.0F;
    
    //触发Fling事件的速度阈值;
    private static float flingVelocity = 100.0F;
    
    //当前滑动的偏移量;
    float lastScrollX;
    
    //用于更新UI线程;
    Handler animationHandler = new Handler() {
        // Timer threads post frames here. The no-argument Handler binds to the looper of the
        // thread that builds this listener, so the widget calls below run on that thread and not
        // on the timer thread. For both what=1 (intermediate frames) and what=2 (final frame),
        // arg1 holds the offset.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    widget.setCanvasOffset2(msg.arg1, 0.0F);
                    break;
                case 2:
                    widget.setCanvasOffset3(msg.arg1, 0.0F);
            }
            
            super.handleMessage(msg);
        }
    };
    
    //用于判断当前是滚动到前的月还是后一个月;
    boolean slideToPrev = false;
    /**
     * The two setters always write opposite values to these flags, so at most one direction is set
     * once either setter has run; both start false.
     */
    boolean slideToNext = false;
    
    //滚动的手势;
    GestureDetector gestureDetector = null;
    
    /**
     * True from the first move past touchSlop until an animation ends, or until release when no
     * animation starts. While it is true, ACTION_DOWN is ignored.
     */
    boolean dragging = false;
    
    //滑动超过控件宽度的该比例时切换月份;
    float swipeThreshold = 0.50f;
    
    //表示当前日历控件对象;
    CalendarWidget widget;
    /**
     * This is the result returned by startSlideAnimation, separate from the widget's own animating
     * flag. Each call resets it to false, and it becomes true only when a Timer task is scheduled.
     */
    boolean animating = false;
    
    /**
     * A private copy made with MotionEvent.obtain, because the system reuses the event objects it
     * passes in. It is shifted once by touchSlop and is the origin for both distance and velocity.
     * It is set to null when a drag is released.
     */
    MotionEvent downEvent = null;
    /**
     * Becomes true on the first move past touchSlop. Until then, moves neither record a drag nor
     * offset the canvas.
     */
    boolean offsetApplied = false;
    /**
     * Latched during a move once speed passes the threshold and reset only on the next
     * ACTION_DOWN. A drag that starts fast and ends slowly still counts as a fling.
     */
    boolean flinging = false;
    
    //滚动的速度;
    float velocity = 0f;
    
    public CalendarTouchListener(CalendarWidget parent) {
        widget = parent;
    }
    public void setSlideToPrev(boolean b) {
        slideToPrev = b;
        slideToNext = !b;
    }
    public void setSlideToNext(boolean b) {
        slideToNext = b;
        slideToPrev = !b;
    }
    /**
     * A positive scroll (finger moved right) marks slideToNext, while zero or negative marks
     * slideToPrev. When drag is false, only dragging is cleared; lastScrollX and the direction
     * flags keep their last values.
     */
    public void updateDragState(boolean drag, float scroll) {
        dragging = drag;
        if (dragging) {
            if (scroll > 0) {
                if (!slideToNext) {
                    setSlideToNext(true);
                }
            } else if (!slideToPrev) {
                setSlideToPrev(true);
            }
            lastScrollX = scroll;
        }
    }
    /**
     * Chooses among three timed animations: a fling when fling is true, a full slide when the
     * distance passes swipeThreshold times the width, and otherwise a return to zero. Each task
     * ticks every decayRate ms and sends what=1 frames while elapsed is below duration. It sends
     * one what=2 frame when the two are equal, and on the next tick it changes or restores the
     * month, clears dragging and cancels itself.
     */
    public boolean startSlideAnimation(final float scroll, float vel, boolean fling) {
        animating = false;
        final CalendarWidget calendar = widget;
    	if (fling) {
    		// A slide is already running, so this returns false and onTouch ends the drag itself.
    		if (calendar.animating) return animating;
    		else {
    			calendar.animating = true;
	            // A speed below 1.2 is raised to 1.2, so 0.4 becomes 1.2 while 2.0 stays 2.0.
	            final float v = Math.max(vel, 1.2f);
	            // Distance still to travel: with a width of 1000 and a drag of -300, this is 700.
	            final double time = calendar.getWidth() - Math.abs(scroll);
	            final double start = ScrollPhysics.identity(time);
	            final double over = ScrollPhysics.divide(time, v);
	            TimerTask task = new TimerTask() {
	                int elapsed = 0;
	                // The tick count is the ScrollPhysics total divided by the tick length and
	                // truncated to an int.
	                int duration = (int) (over / ScrollPhysics.decayRate);
	                @Override
	                public void run() {
	                    if (elapsed < duration) {
	                        Message msg = new Message();
	                        msg.what = 1;
	                        int sign = MiscUtils.signum(scroll);
	                        double val = calendar.getWidth() - (int) ScrollPhysics.linearDecay(elapsed * ScrollPhysics.decayRate, start, time, v, over);
	                        // Width minus the curve value, multiplied by MiscUtils.signum of the
	                        // drag, so the frame follows the drag's direction.
	                        msg.arg1 = ((int) val * sign);
	                        animationHandler.sendMessage(msg);
	                    } else if (elapsed == duration) {
	                        Message msg = new Message();
	                        msg.what = 2;
	                        // The final frame pins the canvas a full width away: -width when
	                        // slideToPrev is set (a drag of zero or less), +width for a rightward
	                        // drag.
	                        if (slideToPrev) {
	                            msg.arg1 = -calendar.getWidth();
	                            animationHandler.sendMessage(msg);
	                        } else if (slideToNext) {
	                            msg.arg1 = calendar.getWidth();
	                            animationHandler.sendMessage(msg);
	                        }
	                    } else {
	                        // Runs one tick after the final frame. The month change is posted
	                        // through Base's current activity because this code runs on the Timer
	                        // thread.
	                        if (slideToPrev) {
	                            Base.getCurrentActivity().runOnUiThread(new Runnable() {
	                                public void run() {
	                                    calendar.showNextMonth();
	                                }
	                            });
	                        } else if (slideToNext) {
	                            Base.getCurrentActivity().runOnUiThread(new Runnable() {
	                                public void run() {
	                                    calendar.showLastMonth();
	                                }
	                            });
	                        }
	                        // Clears dragging so the next ACTION_DOWN is accepted again.
	                        updateDragState(false, 0.0F);
	                        this.cancel();
	                    }
	                    elapsed++;
	                }
	            };
	            // A new Timer is created for every animation. The first tick runs immediately, and
	            // later ticks follow every decayRate ms.
	            new Timer().schedule(task, 0, (long) ScrollPhysics.decayRate);
	            animating = true;
    		}
        } else if (Math.abs(scroll) > swipeThreshold * calendar.getWidth()) {
    		if (calendar.animating) return animating;
    		else {
    			calendar.animating = true;
	    		final double time = calendar.getWidth() - Math.abs(scroll);
	            final double start = ScrollPhysics.identity(time);
	            final double over = ScrollPhysics.bounceCurve(time);
	    		TimerTask task = new TimerTask() {
	                int elapsed = 0;
	                int duration = (int) (over / ScrollPhysics.decayRate);
	                @Override
	                public void run() {
	                    if (elapsed < duration) {
	                        Message msg = new Message();
	                        msg.what = 1;
	                        double sign = MiscUtils.signum(scroll);
	                        // Unlike the fling branch, the curve value here is not cast to int
	                        // before the subtraction; only the signed product is truncated into
	                        // arg1.
	                        double val = calendar.getWidth() - ScrollPhysics.decelerate(elapsed * ScrollPhysics.decayRate, start, over);
	                        msg.arg1 = (int)(val * sign);
	                        animationHandler.sendMessage(msg);
	                    } else if (elapsed == duration) {
	                        Message msg = new Message();
	                        msg.what = 2;
	                        if (slideToPrev) {
	                            msg.arg1 = -calendar.getWidth();
	                            animationHandler.sendMessage(msg);
	                        } else if (slideToNext) {
	                            msg.arg1 = calendar.getWidth();
	                            animationHandler.sendMessage(msg);
	                        }
	                    } else {
	                        if (slideToPrev) {
	                            Base.getCurrentActivity().runOnUiThread(new Runnable() {
	                                public void run() {
	                                    calendar.showNextMonth();
	                                }
	                            });
	                        } else if (slideToNext) {
	                            Base.getCurrentActivity().runOnUiThread(new Runnable() {
	                                public void run() {
	                                    calendar.showLastMonth();
	                                }
	                            });
	                        }
	                        updateDragState(false, 0);
	                        this.cancel();
	                    }
	                    elapsed++;
	                }
	            };
	            new Timer().schedule(task, 0, (long) ScrollPhysics.decayRate);
	            animating = true;
    		}
        } else {
            // Return branch: it neither checks nor sets the widget's animating flag, and its
            // frames come from flingCurve, starting from the drag distance.
            final double start = ScrollPhysics.identity(scroll);
            final double over = ScrollPhysics.bounceCurveOffset(scroll);
            TimerTask task = new TimerTask() {
                int elapsed = 0;
                int duration = (int) (over / ScrollPhysics.decayRate);

                @Override
                public void run() {
                    if (elapsed < duration) {
                        Message msg = new Message();
                        double sign = MiscUtils.signum(scroll);
                        double val = ScrollPhysics.flingCurve(elapsed * ScrollPhysics.decayRate, start, over);
                        msg.arg1 = (int)(val * sign);
                        msg.what = 1;
                        animationHandler.sendMessage(msg);
                    } else if (elapsed == duration) {
                        Message msg = new Message();
                        msg.what = 2;
                        // Offset 0 puts the current month back in place.
                        msg.arg1 = 0;
                        animationHandler.sendMessage(msg);
                    } else {
                        Base.getCurrentActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                calendar.snapToCurrent();
                            }
                        });
                        updateDragState(false, 0.0F);
                        this.cancel();
                    }
                    elapsed++;
                }
            };
            new Timer().schedule(task, 0, (long) ScrollPhysics.decayRate);
            animating = true;
        }
        return animating;
    }
    /**
     * Always returns false, so the listener does not consume the event and the view's own touch
     * handling still runs.
     */
    public boolean onTouch(View v, MotionEvent event) {
    	final CalendarWidget calendar = widget;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press is ignored while a drag is still marked, which lasts until its animation
                // finishes.
                if (!dragging) {
                	calendar.onPageChanged();
                    downEvent = MotionEvent.obtain(event);
                    offsetApplied = false;
                    flinging = false;
                    // Passes the column and row under the finger to the current month, which
                    // handles the pressed cell.
                    calendar.getCurMonth().handleTouch(calendar.columnAt(event.getX()), calendar.rowAt(event.getY()), event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (calendar.getParent() != null) {
                	// Keeps a scrolling parent from taking over the horizontal gesture.
                	calendar.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Moves are ignored during an animation and before any press has been recorded.
                if (downEvent != null && !calendar.animating) {
                    float scroll = event.getX() - downEvent.getX();
                    if (!offsetApplied && Math.abs(scroll) > touchSlop) {
                        // The origin moves touchSlop toward the finger, so the drag starts without
                        // a jump. With the finger 25 px right of the press, the origin shifts 20
                        // and scroll becomes 5.
                        downEvent.offsetLocation((scroll > 0 ? touchSlop : -touchSlop), 0f);
                        scroll = event.getX() - downEvent.getX();
                        offsetApplied = true;
                    }
                    // Speed in px per ms, using screen (raw) X. Moving 150 px in 100 ms gives 1.5.
                    velocity = Math.abs((event.getRawX() - downEvent.getRawX()) / (event.getEventTime() - downEvent.getEventTime()));
                    // 1.5 × 100 = 150 > 100, so that drag counts as a fling; any speed above 1 px
                    // per ms does.
                    if ((velocity * 100) > flingVelocity) {
                        flinging = true;
                    }
                    if (offsetApplied) {
                        updateDragState(true, scroll);
                        calendar.setCanvasOffset(scroll, 0);
                    }
                }
                // Once a drag is under way, the month's pressed-cell state is cleared on every
                // move.
                if (dragging || event.getX() - event.getX(0) > 1 || event.getY() - event.getY(0) > 1) {
                    calendar.getCurMonth().clearTouch();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // This local variable shadows the field. When no animation starts, the drag is
                    // ended here instead of by a timer task.
                    boolean animating = startSlideAnimation(lastScrollX, velocity, flinging);
                    if (!animating) {
                    	updateDragState(false, 0.0F);
                    }
                    // Dropping the copy makes later moves do nothing until a new ACTION_DOWN
                    // arrives.
                    downEvent = null;
                }
                // A tap selects a cell only on ACTION_UP, outside a drag or animation, and only
                // when the up event carries no batched history points.
                if (event.getAction() == MotionEvent.ACTION_UP && !dragging && !calendar.animating && event.getHistorySize() == 0) {
                    int col = calendar.columnAt(event.getX());
                    int row = calendar.rowAt(event.getY());
                    calendar.getCurMonth().selectCell(col, row);
                }
                // The pressed state is cleared on every up or cancel, whether or not it was a tap.
                calendar.getCurMonth().clearTouch();
                break;
        }
        return false;
    }
}
