/*
 * Shows a looping banner of ForumMedia items using three child pages laid out side by side:
 * previous, current and next. At rest the view is scrolled to the middle page. A Scroller animates
 * each slide. When a slide to an edge page ends, the far child is removed, refilled through
 * BannerAdapter with the item two steps away and put back on the other side, and the view jumps to
 * the middle again, so a longer list cycles through three views. cycleIndex counts the current
 * item without bound and is wrapped by the item count for the adapter, the indicator and the page
 * listener. Dragging moves the pages, a release picks the next, previous or nearest page from
 * fling speed, and AutoNextTask advances one page every cyclePlayTime ms while focus, visibility
 * and touches start or stop it.
 */
package com.obnolio.dayima.v2.view.forum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obnolio.controller.indicator.IndicatorStyle;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.model.forum.ForumMedia;
import com.obnolio.dayima.v2.util.CircularIndex;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.indicatorbar.Indicator;

/**
 * 轮播控件.
 */
public class ScrollLayout3 extends ViewGroup implements Indicator {

    /**
     * Animates page slides: computeScroll applies its offsets each frame, and the slide methods
     * poll isFinished to know when the children may be rotated.
     */
    private Scroller scroller;

    /**
     * Index of the child page shown or being slid toward, clamped to the children by the setters.
     * smoothScrollToPage sets it when a slide starts, not when it ends, and onLayout scrolls back
     * to it after each relayout.
     */
    private int curScreen;

    /**
     * 当前滚动状态.
     */
    private int scrollState = 0;

    /**
     * Touch slop in pixels; onInterceptTouchEvent takes a gesture only after it moves farther than
     * this horizontally.
     */
    private int touchSlop;
    /**
     * Hold the previous touch position, with x offset by the measured width. Each MOVE subtracts
     * the new x from downX to get its scroll step, then stores the new position here.
     */
    private float downX, downY;
    /**
     * Set on DOWN and zeroed on release. A MOVE that finds either still zero treats itself as the
     * start of the gesture.
     */
    private float lastX, lastY;
    /**
     * Absolute movement along each axis summed over MOVE events since DOWN; when vertical exceeds
     * horizontal, the gesture goes back to the parent.
     */
    private float horizontalDistance, verticalDistance;
    // 最后一次onTouchEvent的点坐标
    private float lastMoveX;
    private float lastMoveY;
    /**
     * Never reassigned: setBanners replaces its items, and every page child is produced or
     * refilled through its getView.
     */
    private BannerAdapter adapter = new BannerAdapter();
    private OnPageChangeListener pageChangeListener;

    //广告轮播每个位置的索引
    private int cycleIndex = 0;

    /*
     * 自动播放的时间间隔ms
     */
    private long cyclePlayTime = 6500;
    


    /*
     * 是否允许滚动
     */
    private boolean scrollEnabled = true;

    @SuppressWarnings("deprecation")
    public ScrollLayout3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);

        // viewpage手动滚动的距离
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // ViewGroups skip draw(Canvas) by default, and the indicator is painted in the draw
        // override below.
        setWillNotDraw(false);
    }

    /**
     * When false, page changes jump without animation; dragging still moves the content.
     */
    public void setIsScroll(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public ScrollLayout3(Context context) {
        this(context, null);
    }

    public ScrollLayout3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Gaining focus restarts the auto-play timer; losing it cancels the pending step.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            startAutoPlay();
        } else {
            removeCallbacks(autoNextTask);
        }
    }

    /**
     * IndicatorStyle.Spot3 paints onto the same canvas after the children, with this view passed
     * as its Indicator.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        IndicatorStyle.Spot3.draw(this, canvas);
    }

    @Override
    public View getBindView() {
        return this;
    }

    @Override
    public int getIndicatorPosition() {
        // Reports the wrapped item in the middle page, not curScreen, since curScreen only indexes
        // the three child views.
        return getMiddleVisibilityPosition();
    }

    @Override
    public int getIndicatorCount() {
        return adapter.getCount();
    }

    /**
     * Places the children in a row at their measured widths, skipping GONE ones. The closing
     * scrollTo keeps the current page in view, because adding or removing children triggers a
     * relayout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
        scrollTo(curScreen * getMeasuredWidth(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // The view's tag must be a String holding the height-to-width ratio: for width 1080 and
        // tag "0.5" the height is exactly 540. A missing, non-String or non-numeric tag makes
        // measuring throw.
        final int height = MeasureSpec.makeMeasureSpec((int) (width * Float.parseFloat((String) getTag())), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, height);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets the banner's width spec and its exact computed height.
            getChildAt(i).measure(widthMeasureSpec, height);
        }
    }

    /**
     * Rounds the scroll offset to the nearest page. With width 1000 and scrollX 1600,
     * (1600+500)/1000 = 2, which is past curScreen 1, so the next-page path runs and rotates
     * children. With scrollX 1400 the result is 1, and the view just settles back.
     */
    public void snapToNearestPage() {
        int width = getWidth();
        int whichScreen = (getScrollX() + width / 2) / width;
        if (whichScreen > curScreen) {
            scrollToNextPage();
        } else if (whichScreen < curScreen) {
            scrollToPreviousPage();
        } else {
            scrollToPage(whichScreen);
        }

    }

    public void scrollToPage(int whichPage) {
        if (!scrollEnabled) {
            setToScreen(whichPage);
        } else {
            smoothScrollToPage(whichPage);
        }
    }

    /**
     * The target is clamped to the existing children. The duration is 0.8 ms per pixel, so a 1000
     * px slide takes 800 ms. When already at the target offset, nothing changes, including
     * curScreen.
     */
    public void smoothScrollToPage(int whichPage) {
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        if (getScrollX() != (whichPage * getWidth())) {
            final int delta = whichPage * getWidth() - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0, (int) (Math.abs(delta) * 0.8f));
            curScreen = whichPage;
            invalidate(); // Redraw the layout
        }
    }

    /**
     * Clamps like smoothScrollToPage, then moves immediately without animation.
     */
    public void setToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        curScreen = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);
    }

    public int getCurScreen() {
        return curScreen;
    }

    /**
     * Sets the index without scrolling; the next onLayout scrolls to it.
     */
    public void setCurScreen(int curScreen) {
        this.curScreen = curScreen;
    }

    /**
     * Advances the banner by one page and reuses the first child view
     * for the upcoming item.
     */
    public void rotateViews() {
        if (adapter == null || adapter.getCount() <= 0){
            return;
        }
        removeCallbacks(autoNextTask);
        // Once child 0 is gone, the former current page is child 0. The view jumps to screen 0 and
        // slides to screen 1, the former next page, and the reused view is appended as the new
        // next page.
        View view = getChildAt(0);
        removeView(view);
        setToScreen(0);
        scrollToPage(1);
        // computeCyclicIndex reads cycleIndex before incrementing it, so the appended page shows
        // the old index + 2, which is the new index + 1.
        addView(adapter.getView(computeCyclicIndex(cycleIndex, 2), view, this));
        postDelayed(autoNextTask, cyclePlayTime);
        if (pageChangeListener != null){
            // Reports the incremented index: the item now sliding into the middle.
            pageChangeListener.onPageChanged(wrapIndex(cycleIndex));
        }
    }

    public void scrollToNextPage() {
        if (adapter == null || adapter.getCount() <= 0){
            return;
        }
        scrollToPage(curScreen + 1);
        // The UI thread, which alone moves the scroller, checks each frame whether the slide has
        // ended. It then posts the view rotation, so child views are only reordered after the
        // slide finishes. A slide that a touch stopped between two pages rotates nothing: screen
        // 1 stays the current one, and the touch's release picks the page.
        post(new Runnable() {

            @Override
            public void run() {
                if (!scroller.isFinished()) {
                    postDelayed(this, 16);
                    return;
                }
                if (getScrollX() % getWidth() != 0) {
                    curScreen = 1;
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (pageChangeListener != null){
                            // The listener gets the next item's index before cycleIndex changes;
                            // computeCyclicIndex below then increments it.
                            pageChangeListener.onPageChanged(wrapIndex(cycleIndex + 1));
                        }
                        // Child 0, the old previous page, is reused for the item two past the old
                        // index and appended at the end. The page just slid to is now child 1,
                        // which setToScreen(1) shows.
                        View view = getChildAt(0);
                        removeView(view);
                        addView(adapter.getView(computeCyclicIndex(cycleIndex, 2), view, ScrollLayout3.this));
                        setToScreen(1);
                    }
                });
            }
        });
    }

    /**
     * Mirrors scrollToNextPage. After the slide settles, child 2 is reused for the item two before
     * the old index and inserted at index 0, and cycleIndex drops by one.
     */
    public void scrollToPreviousPage() {
        if (adapter == null || adapter.getCount() <= 0){
            return;
        }
        scrollToPage(curScreen - 1);
        post(new Runnable() {

            @Override
            public void run() {
                if (!scroller.isFinished()) {
                    postDelayed(this, 16);
                    return;
                }
                if (getScrollX() % getWidth() != 0) {
                    curScreen = 1;
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (pageChangeListener != null){
                            pageChangeListener.onPageChanged(wrapIndex(cycleIndex - 1));
                        }
                        View view = getChildAt(2);
                        removeView(view);
                        addView(adapter.getView(computeCyclicIndex(cycleIndex, -2), view, ScrollLayout3.this), 0);
                        setToScreen(1);
                    }
                });
            }
        });
    }

    /**
     * Only the offsets 2 and -2 used by rotations change cycleIndex, each by one step; any other
     * offset leaves it unchanged.
     */
    private void shiftIndex(int direction){
        switch (direction) {
            case -2:
                cycleIndex--;
                break;
            case 2:
                cycleIndex++;
                break;
            default:
                return;
        }
    }
    /**
     * 按偏移量移动轮播索引，并返回 baseIndex + offset 对应的循环位置。
     */
    private int computeCyclicIndex(int baseIndex, int offset){
        // Callers pass cycleIndex as baseIndex, so the result uses the value before the shift.
        // With cycleIndex 4 and offset 2, cycleIndex becomes 5 and 6 is wrapped by the item count.
        shiftIndex(offset);
        int count = adapter.getCount();
        return CircularIndex.wrap(baseIndex + offset, count);
    }
    /**
     * Maps an unbounded index such as cycleIndex ± 1 onto the item count through
     * CircularIndex.wrap.
     */
    private int wrapIndex(int index){
        int count = adapter.getCount();
        return CircularIndex.wrap(index, count);
    }

    /**
     * The framework calls this while drawing. While the scroller runs, it moves to the animated
     * offset and requests another frame, so a slide advances one step per draw.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * When false, onTouchEvent consumes nothing and onInterceptTouchEvent takes nothing.
     */
    private boolean canHandleTouch = true;
    /**
     * Raw coordinates at DOWN and at the latest event, compared on release to detect a tap.
     */
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();
    /**
     * Obtained on the first handled event of a gesture and recycled on a non-tap release.
     */
    private VelocityTracker velocityTracker;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        // Each event first stops ancestors from intercepting; the MOVE branch hands the gesture
        // back once vertical motion leads.
        getParent().requestDisallowInterceptTouchEvent(true);
        currentPoint.x = event.getX();
        currentPoint.y = event.getY();
        if (canHandleTouch) {
            flag = true;
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);

            int action = event.getAction();
            // Offsetting x by the measured width keeps an ordinary touch from storing zero in
            // lastX, which MOVE reads as no DOWN seen. The offset cancels out in the deltas.
            float width = event.getX() + getMeasuredWidth();
            float touchY = event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A touch cancels the pending auto step and stops a running slide where it is.
                    // A pending next or previous poll then finds the offset off the page grid and
                    // skips the rotation.
                    removeCallbacks(autoNextTask);
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    downX = width;
                    downY = touchY;
                    lastX = width;
                    lastY = touchY;
                    downPoint.x = event.getX();
                    downPoint.y = event.getY();
                    //在down事件里初始化这些量，move里累加
                    horizontalDistance = 0;
                    verticalDistance = 0;

                    lastMoveX = event.getX();
                    lastMoveY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // viewpage正常滑动
                    if (lastX == 0 || lastY == 0) {
                        // Reached when this view gets the gesture without its own DOWN, such as
                        // after onInterceptTouchEvent takes it from a child; this event only
                        // records the start point.
                        removeCallbacks(autoNextTask);
                        if (!scroller.isFinished()) {
                            scroller.abortAnimation();
                        }
                        downX = width;
                        downY = touchY;
                        lastX = width;
                        lastY = touchY;
                        break;
                    }
                    // Step per event is previous x minus current x. A finger moving left by 20 px
                    // gives +20, which scrolls the content left with it.
                    int deltaX = (int) (downX - width);
                    downY = touchY;
                    downX = width;

                    float moveX = event.getX();//当前点
                    float moveY = event.getY();
                    horizontalDistance += Math.abs(moveX - lastMoveX);
                    verticalDistance += Math.abs(moveY - lastMoveY);
                    lastMoveX = moveX;
                    lastMoveY = moveY;

                    // The distances are summed since DOWN, so once vertical motion leads, each
                    // MOVE returns false without scrolling while it stays ahead.
                    if (horizontalDistance < verticalDistance) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }

                    scrollBy(deltaX, 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    flag = true;

                    // A release within 10 px of the DOWN point on both axes counts as a tap: the
                    // tap listener runs and handling ends here.
                    if (Math.abs(downPoint.x - currentPoint.x) < 10 && Math.abs(downPoint.y - currentPoint.y) < 10) {
                        performSingleTap();
                        return true;
                    }

                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // A unit of 1000 gives pixels per second; positive x velocity means the finger
                    // moved right, toward the previous page.
                    velocityTracker.computeCurrentVelocity(1000);

                    int initialVelocity = (int) velocityTracker.getXVelocity();
                    // Above 600 px/s a fling picks the neighbour page even if less than half of it
                    // was dragged in. Slower releases round to the nearest page. The curScreen
                    // bounds keep a fling within the children.
                    if (initialVelocity > 600 && curScreen > 0) {
                        // Fling enough to move left
                        scrollToPreviousPage();
                    } else if (initialVelocity < -600 && curScreen < getChildCount() - 1) {
                        // Fling enough to move right
                        scrollToNextPage();
                    } else {
                        snapToNearestPage();
                    }
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    scrollState = 0;
                    // Restarts the auto-play timer. The zeroed positions make the next MOVE
                    // without a DOWN reinitialise.
                    postDelayed(autoNextTask, cyclePlayTime);
                    downX = 0;
                    lastX = 0;
                    downY = 0;
                    lastY = 0;
                    break;
            }
        }

        return flag;
    }

    /**
     * Takes the gesture from the children once a horizontal drag exceeds touchSlop, or at DOWN
     * while a slide is still animating. After that, every MOVE is taken at once.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (canHandleTouch == false) {
            return false;
        }
        final int action = event.getAction();
        if ((action == MotionEvent.ACTION_MOVE) && (scrollState != 0)) {
            // if Scroll State is beggining dragging
            return true;
        }
        float width = event.getX() + getMeasuredWidth();
        float touchY = event.getY();
        int distance;
        // the state of ACTION_CANCEL is same as ACTION_UP
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = width;
                downY = touchY;
                // A DOWN during a running slide is taken, so onTouchEvent can stop the slide and
                // drag from there.
                scrollState = scroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                scrollState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measures horizontally from the DOWN x, offset the same way as in onTouchEvent;
                // vertical motion does not count toward the slop.
                distance = (int) Math.abs(downX - width);
                if (distance > touchSlop) {
                    scrollState = 1;
                }
                break;
        }
        return scrollState != 0;
    }

    public interface OnPageChangeListener {
        void onPageChanged(int position);
    }

    public void setPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Drops any pending step before scheduling a new one.
     */
    public void startAutoPlay() {
        removeCallbacks(autoNextTask);
        postDelayed(autoNextTask, cyclePlayTime);
    }

    public void stopAutoPlay() {
        removeCallbacks(autoNextTask);
    }

    public void setBanners(ForumMedia[] medias) {
        // A null or empty array hides the banner and leaves the previous items and pages in place.
        if (medias == null || medias.length == 0) {
            setVisibility(View.GONE);
            return ;
        }
        setVisibility(View.VISIBLE);
        adapter.items = medias;
        populateViews();
        startAutoPlay();
    }

    /**
     * Rebuilds three pages: the last item, then the items wrapped from 0 and 1, showing the middle
     * one. For 3 items the children hold items 2, 0 and 1. Each getView gets null, so new views
     * are inflated.
     */
    private void populateViews() {
        resetState();
        //clear all view first
        removeAllViews();
        // add last item
        addView(adapter.getView(adapter.getCount() - 1, null, this));
        //add current and next item
        for (int i = 0; i < 2; i++) {
            addView(adapter.getView(wrapIndex(i), null, this));
        }
        setToScreen(1);

    }

    /**
     * Resets to item 0 and tells the listener before the pages are rebuilt.
     */
    private void resetState(){
        cycleIndex = 0;
        downX = 0;
        downY = 0;
        scrollState = 0;
        if (pageChangeListener != null){
            pageChangeListener.onPageChanged(cycleIndex);
        }

    }
    /**
     * At rest on screen 1, these three give the items of children 0, 1 and 2.
     */
    public int getFirstVisibilityPosition(){
        return wrapIndex(cycleIndex - 1);
    }
    public int getMiddleVisibilityPosition(){
        return wrapIndex(cycleIndex);
    }
    public int getLastVisibilityPosition(){
        return wrapIndex(cycleIndex + 1);
    }
    public BannerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns only the default interval; it does not follow setCyclePlayTime.
     */
    public static long getAutoNextMillisecond() {
        return 6500;
    }

    /**
     * @return runnable to add to current view delay queue.
     */
    public Runnable getAutoNext() {
        return autoNextTask;
    }

    private AutoNextTask autoNextTask = new AutoNextTask();
    /**
     * Each run advances one page and reschedules itself. An exception skips the reschedule and is
     * printed only when Base.isDebug is set.
     */
    private class AutoNextTask implements Runnable{
        @Override
        public void run() {
            try {
                rotateViews();
                ScrollLayout3.this.postDelayed(this, cyclePlayTime);
            } catch (Exception e) {
                if (Base.isDebug) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible posts an auto step after cyclePlayTime; any other visibility cancels
        // pending steps.
        if (visibility == View.VISIBLE) {
            postDelayed(getAutoNext(), cyclePlayTime);
        } else {
            removeCallbacks(getAutoNext());
        }
    }

    /**
     * Caches the child views of one inflated page and is stored as the page's tag, so reused pages
     * skip findViewById.
     */
    public static final class ViewHolder {
        ImageView picImage;
        TextView advertText;
        View videoStartView;
    }
    /**
     * Size given to each newly inflated page's picture. It comes from the setters or, while still
     * below 1, from this view's measured size at inflation time, which is 0 before the first
     * measure.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Supplies page views for items[position]; callers pass positions already wrapped into the
     * item count.
     */
    public final class BannerAdapter extends BaseAdapter {

        private ForumMedia[] items = new ForumMedia[0];

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(final int position) {
            return items[position];
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // With no items, the view passed in is returned unchanged.
            if (items.length == 0){
                return convertView;
            }
            // A page is inflated only when no view is passed in for reuse; reused pages keep their
            // holder and picture size.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.banner_pic_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.picImage = (ImageView) convertView.findViewById(R.id.pic_area_img);
                holder.advertText = (TextView) convertView.findViewById(R.id.advertTxt);
                holder.videoStartView = convertView.findViewById(R.id.videoStart);
                if (viewWidth < 1) {
                    viewWidth = getMeasuredWidth();
                }
                if (viewHeight < 1) {
                    viewHeight = getMeasuredHeight();
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                holder.picImage.setLayoutParams(lp);
                convertView.setTag(holder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            ImageView picImgView = viewHolder.picImage;
            // A null item leaves a reused page's content as it was.
            if (items[position] != null) {
                ForumMedia item = items[position];
                String url = item.getUrl();
                // An empty URL leaves whatever image the reused page already shows.
                if (!TextUtils.isEmpty(url)) {

                    GlideImageLoader.load(ApplicationManager.getContext(), picImgView, url, imageOptions, null);

                }

                // Type 2 shows advertText; isVideo shows videoStartView; otherwise each is GONE.
                if (item.getType() == 2) {
                    viewHolder.advertText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.advertText.setVisibility(View.GONE);
                }
                if(item.isVideo()){
                    viewHolder.videoStartView.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.videoStartView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * 是否可以响应用户Touch事件.
     * @param canHandleTouch 是否可以响应用户Touch事件.
     */
    public void setCanHandleTouch(boolean canHandleTouch) {
        this.canHandleTouch = canHandleTouch;
    }

	@Override
	public int getHrizontalSpace() {
		return 14;
	}

	/**设置轮播自动播放的时间间隔.
	 * @param time
	 */
	public void setCyclePlayTime(long time){
		// Takes effect when the next auto step is scheduled; a step already pending keeps its old
		// delay.
		this.cyclePlayTime = time;
	}

    /**
     * Called from onTouchEvent when a release counts as a tap.
     */
    public void performSingleTap() {
        if(singleTouchListener != null) {
            singleTouchListener.onSingleTouch();
        }
    }

    public void setOnSingleTouchListener(OnSingleTouchListener singleTouchListener) {
        this.singleTouchListener = singleTouchListener;
    }

    OnSingleTouchListener singleTouchListener;

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * The placeholder and the error image share one drawable, and pictures are center-cropped.
     */
    ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .placeholder(R.drawable.comm_icon_pic_groupbanner)
            .error(R.drawable.comm_icon_pic_groupbanner)
            .centerCrop(true)
            .setHeight(6)
            .build();
}
