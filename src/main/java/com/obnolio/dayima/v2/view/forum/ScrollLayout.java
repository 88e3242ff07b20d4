/*
 * Shows a horizontally paged, endlessly cycling banner carousel that keeps only three child pages,
 * for the items before, at and after the current one, laid side by side so scrolling one width
 * moves one page. After each page change, the child that fell out of range is removed and its view
 * is reused through the inner adapter to build the page on the other side. The view then jumps
 * back to the middle child, so the three-page window slides over the items. Pages change by a
 * repeating timer, by flings and drags, and by method calls, all sharing curScreen, dataPosition
 * and the Scroller animation.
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
 * ScrollLayout.Java
 * 轮播广告view
 */
public class ScrollLayout extends ViewGroup implements Indicator {
    /**
     * Builds and rebinds the page views; its items are replaced by setBanners or updateBanners.
     */
    private BannerAdapter adapter;
    OnSingleTouchListener singleTouchListener;
    /**
     * Drives animated page moves; computeScroll reads it each frame, and isFinished gates the
     * child rotation and touch interception.
     */
    private Scroller scroller;
    /**
     * Index of the child page shown, 0 to 2 once initViews has run; the window rotation puts it
     * back to 1 after each completed change.
     */
    private int curScreen;
    /**
     * Pointer x values are shifted right by the view width, so a touch inside the view never gives
     * 0 and a downX of 0 can mean no start point is recorded.
     */
    private float lastX, downX;
    private float lastY, downY;
    private int touchSlop;
    private int dragState = TouchState.STILL;
    private VelocityTracker velocityTracker;
    private OnPageChangeListener pageChangeListener;
    /**
     * Running sums of absolute per-event movement on each axis, compared to decide whether a drag
     * is horizontal.
     */
    private float totalDeltaX, totalDeltaY;
    /**
     * Unshifted coordinates of the previous event, the base for those running sums.
     */
    private float prevEventX, prevEventY;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    /**
     * When false, scrollToPage jumps straight to a page instead of animating; finger dragging via
     * scrollBy still works.
     */
    public void setIsScroll(boolean isScroll) {
        this.scrollEnabled = isScroll;
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setWillNotDraw(false) lets the overridden draw run so the indicator dots get painted; a new
     * Scroller starts finished, so the first touch-down is not taken as catching an animation.
     */
    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapter = new BannerAdapter();
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Auto-play runs only while the window has focus.
        if (hasWindowFocus) {
            startAutoPlay();
        } else {
            removeCallbacks(autoNext);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Runs after the children are drawn, so the dots appear on top of the pages.
        IndicatorStyle.Spot.draw(this, canvas);
    }

    @Override
    public View getBindView() {
        return ScrollLayout.this;
    }

    @Override
    public int getIndicatorPosition() {
        return getMiddleVisibilityPosition();
    }

    @Override
    public int getIndicatorCount() {
        return adapter.getCount();
    }

    @Override
    public int getHrizontalSpace() {
        return 14;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places visible children in a row from x 0, each at its measured width; three full-width
        // children sit at 0, w and 2w.
        int childLeft = 0;
        final int childCount = getChildCount();

        for (int index = 0; index < childCount; ++index) {
            final View child = getChildAt(index);

            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }

        // Realigns the scroll with the current page after each layout, such as after a size
        // change, so a page is not left half-scrolled.
        scrollTo(curScreen * getMeasuredWidth(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from the view tag, which must be a String holding a float ratio: width
        // 1080 with tag "0.4" gives a 432-pixel height. A missing tag makes parseFloat throw
        // NullPointerException, a non-String tag gives ClassCastException, and unparseable text
        // gives NumberFormatException.
        float ratio = Float.parseFloat((String) this.getTag());
        int height = (int) (width * ratio);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();

        // Each page is measured with the banner's own width spec and the computed exact height, so
        // each page is as wide as the banner, which the scroll arithmetic uses.
        for (int index = 0; index < childCount; ++index) getChildAt(index).measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void snapToNearestPage() {
        int width = getWidth();
        // Rounds the offset to the nearest page: with width 1000 and scrollX 1400, (1400 + 500) /
        // 1000 is 1; at scrollX 1600 it is 2, past curScreen 1, so showNextPage runs and the
        // window rotates too.
        int closestPage = (getScrollX() + width / 2) / width;

        if (closestPage > curScreen) showNextPage();
        else if (closestPage < curScreen) showPrevPage();
        else scrollToPage(closestPage);
    }

    private boolean scrollEnabled = true;

    public void scrollToPage(int whichPage) {
        if (!scrollEnabled) setToScreen(whichPage);
        else smoothScrollToPage(whichPage);
    }


    private static final float DRUATION_RATIO = 0.8f;

    public void smoothScrollToPage(int whichPage) {
        // Clamps to the existing children; if the view already sits on that page nothing starts
        // and curScreen stays as it was.
        int adjustedPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));

        if (getScrollX() != getWidth() * adjustedPage) {
            int delta = getWidth() * adjustedPage - getScrollX();
            // Duration is 0.8 ms per pixel moved, so a 1080-pixel move takes 864 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0, (int) (Math.abs(delta) * DRUATION_RATIO));
            // curScreen changes when the animation starts, not when it ends.
            curScreen = adjustedPage;
            invalidate();
        }
    }

    public void setToScreen(int whichScreen) {
        // Clamped like smoothScrollToPage, then positioned at once with no animation.
        curScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        scrollTo(curScreen * getWidth(), 0);
    }

    public int getCurScreen() {
        return curScreen;
    }

    public void setCurScreen(int curScreen) {
        // Stores the index without clamping or scrolling; the view moves only at the next layout
        // or page call.
        this.curScreen = curScreen;
    }

    /**
     * Net count of page moves since initViews, never bounded, so it can pass the item count or go
     * negative; every item index comes from running it through CircularIndex.wrap with the item
     * count.
     */
    private int dataPosition = 0;

    /**
     * Timer step: removes the leftmost child and jumps to screen 0, which now holds the old middle
     * page, so nothing moves on screen. It then animates to screen 1 and appends the reused view
     * built for the item after the new middle. It rotates before the animation, so unlike
     * showNextPage it needs no polling.
     */
    public void autoAdvance() {
        if (null == adapter || adapter.getCount() <= 0) return;

        removeCallbacks(autoNext);
        View prevView = getChildAt(0);
        removeView(prevView);
        setToScreen(0);
        scrollToPage(1);
        addView(adapter.getView(advanceAndWrap(dataPosition, TranslateType.NEXT), prevView, ScrollLayout.this));
        postDelayed(autoNext, cyclePlayTime);

        // Reports the new middle item, since advanceAndWrap above already advanced dataPosition.
        if (null != pageChangeListener) pageChangeListener.onPageChanged(wrapPosition(dataPosition));
    }

    public void showNextPage() {
        if (null == adapter || adapter.getCount() <= 0) return;

        // From the middle (screen 1) this heads for screen 2; the child rotation waits for the
        // polling below.
        scrollToPage(curScreen + 1);
        // The UI thread, which alone moves the scroller, checks each frame whether the scroll
        // animation has ended, then posts the child rotation. Rotating mid-animation would move
        // the page being animated. If scrolling is disabled the scroller is already finished, so
        // the rotation follows at once. An animation that a touch stopped between two pages
        // rotates nothing: screen 1 stays the current one, and the touch's release picks the page.
        ScrollLayout.this.post(new Runnable() {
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

                ScrollLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reported before the rotation, so dataPosition + 1 is the item now in the
                        // middle; advanceAndWrap below then moves dataPosition to match.
                        if (null != pageChangeListener) pageChangeListener.onPageChanged(wrapPosition(dataPosition + 1));

                        // The leftmost child now holds the page two behind the middle; its view
                        // becomes convertView for the page after the new middle, appended last.
                        // With dataPosition 0 the new page is for CircularIndex.wrap(2, count) and
                        // dataPosition becomes 1.
                        final int currentDraggedIndex = 0;
                        View prevView = getChildAt(currentDraggedIndex);
                        removeView(prevView);
                        addView(adapter.getView(advanceAndWrap(dataPosition, TranslateType.NEXT), prevView, ScrollLayout.this));
                        // Children shifted left by one, so screen 1 now holds the page just
                        // scrolled to and this jump moves nothing visible.
                        setToScreen(1);
                    }
                });
            }
        });
    }

    /**
     * Works like showNextPage in the other direction: animates toward screen 0, waits for the
     * scroller, then moves the rightmost child's view to the front for the item before the new
     * middle.
     */
    public void showPrevPage() {
        if (null == adapter || adapter.getCount() <= 0) return;

        scrollToPage(curScreen - 1);
        ScrollLayout.this.post(new Runnable() {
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

                ScrollLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // dataPosition - 1 is the new middle item, reported before advanceAndWrap
                        // lowers dataPosition.
                        if (null != pageChangeListener) pageChangeListener.onPageChanged(wrapPosition(dataPosition - 1));

                        // Child 2 is the page two ahead of the new middle; it is reused and
                        // inserted at index 0 for CircularIndex.wrap(old dataPosition - 2, count).
                        final int currentDraggedIndex = 2;
                        final int targetAddIndex = 0;
                        View prevView = getChildAt(currentDraggedIndex);
                        removeView(prevView);
                        addView(adapter.getView(advanceAndWrap(dataPosition, TranslateType.PREV), prevView, ScrollLayout.this), targetAddIndex);
                        setToScreen(1);
                    }
                });
            }
        });
    }

    /**
     * Moves dataPosition by one step whichever offset value is given; any other type leaves it
     * unchanged.
     */
    private void advancePosition(int translateType) {
        switch (translateType) {
        case TranslateType.NEXT:
            ++dataPosition;
            break;

        case TranslateType.PREV:
            --dataPosition;
            break;

        default:
            break;
        }
    }

    /**
     * Returns the item for the page being added: the old position plus or minus 2, one beyond the
     * new middle on the side moved toward. dataPosition is updated, but the offset uses the value
     * passed in, so callers pass dataPosition as it was before the move.
     */
    private int advanceAndWrap(final int currentPosition, int translateType) {
        advancePosition(translateType);
        return CircularIndex.wrap(currentPosition + translateType, adapter.getCount());
    }

    private int wrapPosition(final int currentPosition) {
        return CircularIndex.wrap(currentPosition, adapter.getCount());
    }


    @Override
    public void computeScroll() {
        // Called by the framework while drawing; each step moves the scroll and requests another
        // frame until the Scroller reports it has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Raw coordinates of the touch-down and the latest event, used only for the tap test on
     * release.
     */
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();

    /**
     * When false, both touch methods return false, so the carousel takes no part in the gesture.
     */
    private boolean canHandleTouch = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps ancestors such as a scrolling list from taking the gesture; the vertical check in
        // ACTION_MOVE hands it back.
        getParent().requestDisallowInterceptTouchEvent(true);
        currentPoint.x = event.getX();
        currentPoint.y = event.getY();

        if (!canHandleTouch) return false;
        if (null == velocityTracker) velocityTracker = VelocityTracker.obtain();

        velocityTracker.addMovement(event);

        int action = event.getAction();
        final float xpos = event.getX() + getMeasuredWidth();
        final float ypos = event.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A finger on the banner stops the timer until release, and aborting the scroller
            // freezes any page animation where it is.
            removeCallbacks(autoNext);
            if (!scroller.isFinished()) scroller.abortAnimation();

            lastX = xpos;
            lastY = ypos;
            downX = xpos;
            downY = ypos;

            downPoint.x = event.getX();
            downPoint.y = event.getY();
            totalDeltaX = totalDeltaY = 0;
            prevEventX = event.getX();
            prevEventY = event.getY();
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            /**
             * 确认为点击
             */
            if (Math.abs(downPoint.x - currentPoint.x) < 10 && Math.abs(downPoint.y - currentPoint.y) < 10) {
                // Reached when the finger moved under 10 pixels on each axis, on cancel as well as
                // release: it settles back on the current page, restarts the timer and notifies
                // the tap listener, skipping the fling check.
                scrollToPage(curScreen);
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragState = TouchState.STILL;
                postDelayed(autoNext, cyclePlayTime);
                lastX = downX = lastY = downY = 0;
                notifySingleTouch();
                return true;
            }

            // Velocity in pixels per second; positive means the finger moved right, which reveals
            // the previous page.
            final VelocityTracker tracker = velocityTracker;
            tracker.computeCurrentVelocity(1000);

            final int initialVelocity = (int) tracker.getXVelocity();
            final int MinVelocity = 600;

            // A release faster than 600 pixels per second changes page whatever the distance: -900
            // with curScreen 1 calls showNextPage. Slower releases use snapToNearestPage, which
            // goes by how far the drag got.
            if (initialVelocity > MinVelocity && curScreen > 0) {
                showPrevPage();
            }
            else if (initialVelocity < -MinVelocity && curScreen < getChildCount() - 1) {
                showNextPage();
            }
            else {
                snapToNearestPage();
            }

            if (null != velocityTracker) {
                velocityTracker.recycle();
                velocityTracker = null;
            }

            dragState = TouchState.STILL;
            postDelayed(autoNext, cyclePlayTime);
            lastX = downX = lastY = downY = 0;
            break;

        case MotionEvent.ACTION_MOVE:
            // No start point recorded, as when the down event went to a child before this view
            // intercepted: this event becomes the start and nothing scrolls yet.
            if (0 == downX || 0 == downY) {
                removeCallbacks(autoNext);
                if (!scroller.isFinished()) scroller.abortAnimation();

                lastX = xpos;
                lastY = ypos;
                downX = xpos;
                downY = ypos;
                break;
            }

            // Positive when the finger moves left, which scrolls the content toward the next page;
            // the drag is not clamped to the outer pages.
            int deltaX = (int) (lastX - xpos);
            lastY = ypos;
            lastX = xpos;

            final float currentEventX = event.getX();
            final float currentEventY = event.getY();
            totalDeltaX += Math.abs(currentEventX - prevEventX);
            totalDeltaY += Math.abs(currentEventY - prevEventY);
            prevEventX = currentEventX;
            prevEventY = currentEventY;
            // mostly vertical movement: hand the gesture back to the parent
            if (totalDeltaX < totalDeltaY) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }

            scrollBy(deltaX, 0);
            break;
        }

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canHandleTouch) return false;

        int action = event.getAction();
        boolean intercept = false;

        // Once a drag is recognised, each later move is taken straight away.
        if (action == MotionEvent.ACTION_MOVE && dragState != TouchState.STILL) return true;

        final float xpos = event.getX() + getMeasuredWidth();
        final float ypos = event.getY();

        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // Distance from the x recorded at touch-down, in shifted coordinates; past the
            // platform touch slop the gesture counts as a drag and is taken from the children.
            final int xDiff = (int) Math.abs(lastX - xpos);
            if (xDiff > touchSlop) dragState = TouchState.MOVE;
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            dragState = TouchState.STILL;
            break;

        case MotionEvent.ACTION_DOWN:
            lastX = xpos;
            lastY = ypos;
            // A touch landing mid-animation is intercepted at once so it can catch the moving
            // page.
            dragState = (!scroller.isFinished() ? TouchState.MOVE : TouchState.STILL);
            break;
        }

        intercept = (dragState != TouchState.STILL);
        return intercept;
    }

    /**
     * A single Runnable instance, so removeCallbacks cancels it wherever it was posted from.
     */
    private Runnable autoNext = new AutoAdvanceTask();

    /**
     * 每次轮播的 间隔时长
     * 毫秒数
     */
    private long cyclePlayTime = 6500;// 默认间隔为6.5s


    /**
     * 设置 轮播间隔时长
     * 单位 毫秒
     */
    public void setCyclePlayTime(long cyclePlayTime) {
        this.cyclePlayTime = cyclePlayTime;
    }

    public void setPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Removing first drops any queued tick before a fresh one is scheduled a full interval away.
     */
    public void startAutoPlay() {
        removeCallbacks(autoNext);
        postDelayed(autoNext, cyclePlayTime);
    }

    public void stopAutoPlay() {
        removeCallbacks(autoNext);
    }

    /**
     * Null or empty input hides the banner and keeps the previous items and children. Otherwise it
     * rebuilds the three pages from item 0 and restarts the timer; updateBanners does the same but
     * leaves the timer alone.
     */
    public void setBanners(ForumMedia[] banners) {
        if (null == banners || banners.length == 0) {
            ScrollLayout.this.setVisibility(GONE);
            return;
        }

        ScrollLayout.this.setVisibility(VISIBLE);
        adapter.items = banners;
        initViews();
        startAutoPlay();
    }

    public void updateBanners(ForumMedia[] banners) {
        if (null == banners || banners.length == 0) {
            ScrollLayout.this.setVisibility(GONE);
            return;
        }

        ScrollLayout.this.setVisibility(VISIBLE);
        adapter.items = banners;
        initViews();
    }

    /**
     * Children become, left to right, the last item and then the items at wrapPosition(0) and
     * wrapPosition(1), with screen 1 in front. Old views are discarded, not reused, and resetState
     * tells the listener position 0 first.
     */
    private void initViews() {
        resetState();
        removeAllViews();
        addView(adapter.getView(adapter.getCount() - 1, null, ScrollLayout.this));
        for (int index = 0; index < ITEM_VISIBILITY_MAX_COUNT - 1; ++index) addView(adapter.getView(wrapPosition(index), null, ScrollLayout.this));

        setToScreen(1);
    }

    private void resetState() {
        dataPosition = 0;
        lastX = lastY = 0;
        dragState = TouchState.STILL;

        if (null != pageChangeListener) pageChangeListener.onPageChanged(dataPosition);
    }

    /**
     * Number of child pages kept; initViews adds the last item plus this count minus one more.
     */
    private static final int ITEM_VISIBILITY_MAX_COUNT = 3;

    // firstVisibility - middleVisibility - lastVisibility
    public int getFirstVisibilityPosition() {
        return wrapPosition(dataPosition - 1);
    }

    /**
     * The item on the middle child, which is also the position the indicator dots highlight.
     */
    public int getMiddleVisibilityPosition() {
        return wrapPosition(dataPosition);
    }

    public int getLastVisibilityPosition() {
        return wrapPosition(dataPosition + 1);
    }

    public BannerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Cached child views of one page, stored as the page view's tag so a reused view skips the
     * lookups.
     */
    public static final class BannerViewHolder {
        ImageView picture;
        TextView advertText;
        View videoStartView;
    }

    /**
     * Shows the same banner drawable while loading and on failure.
     */
    ImageRequestOptions bannerOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .placeholder(R.drawable.comm_icon_pic_groupbanner)
            .error(R.drawable.comm_icon_pic_groupbanner)
            .build();

    /**
     * Used only as a view factory: the ScrollLayout adds the pages itself, never through an
     * AdapterView.
     */
    public final class BannerAdapter extends BaseAdapter {
        private ForumMedia[] items = new ForumMedia[0];

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With no items it returns convertView as given, which is null on a first build.
            if (items.length == 0) return convertView;

            if (null == convertView) {
                // Inflated without a parent; the ScrollLayout adds the view itself after building
                // it.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.banner_pic_list_item, null);
                BannerViewHolder holder = new BannerViewHolder();
                holder.picture = (ImageView) convertView.findViewById(R.id.pic_area_img);
                holder.advertText = (TextView) convertView.findViewById(R.id.advertTxt);
                holder.videoStartView = convertView.findViewById(R.id.videoStart);
                // The picture fills its item, which is measured at the banner's full size.
                holder.picture.setLayoutParams(new RelativeLayout.LayoutParams( //
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                convertView.setTag(holder);
            }

            // Reused views already carry a holder, so only their content is rebound.
            BannerViewHolder holder = (BannerViewHolder) convertView.getTag();
            ImageView picture = holder.picture;
            if (items[position] != null) {
                ForumMedia banner = items[position];
                String url = banner.getUrl();
                // An empty URL skips loading, so a reused view keeps the image it already showed.
                if (!TextUtils.isEmpty(url)) {
                    GlideImageLoader.load(ApplicationManager.getContext(), picture, url, bannerOptions, null);
                }

                // Items whose type equals 2 show the advert label; the video start marker follows
                // isVideo.
                if (banner.getType() == 2) holder.advertText.setVisibility(View.VISIBLE);
                else holder.advertText.setVisibility(View.GONE);

                if (banner.isVideo()) holder.videoStartView.setVisibility(View.VISIBLE);
                else holder.videoStartView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    public interface OnPageChangeListener {
        /**
         * Receives the item index, passed through wrapPosition, not a child index.
         */
        void onPageChanged(int realPosition);
    }

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    /**
     * Offsets from the old middle to the page added after a move; advancePosition also reads them
     * as the move direction.
     */
    class TranslateType {
        static final int NEXT = 2;
        static final int PREV = -2;
    }

    /**
     * Whether onInterceptTouchEvent has classed the gesture as a drag.
     */
    class TouchState {
        static final int STILL = 0;
        static final int MOVE = 1;
    }

    /**
     * Fixed at the default 6500 ms, independent of setCyclePlayTime.
     */
    public static long getAutoNextMillisecond() {
        return 6500;
    }

    /**
     * Exposes the timer Runnable so callers can post or cancel this same instance.
     */
    public Runnable getAutoNext() {
        return autoNext;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Becoming visible schedules a tick one interval away; any other visibility cancels it.
        if (visibility == View.VISIBLE) postDelayed(getAutoNext(), cyclePlayTime);
        else removeCallbacks(getAutoNext());
    }

    public void setCanHandleTouch(boolean canHandleTouch) {
        this.canHandleTouch = canHandleTouch;
    }

    /**
     * Each run advances one page and schedules the next. If autoAdvance throws, the exception is
     * printed only when Base.isDebug is set, and this run schedules nothing further.
     */
    private class AutoAdvanceTask implements Runnable {
        @Override
        public void run() {
            try {
                autoAdvance();
                postDelayed(this, cyclePlayTime);
            }
            catch (Exception e) {
                if (Base.isDebug) e.printStackTrace();
            }
        }
    }

    public void notifySingleTouch() {
        if (null != singleTouchListener) singleTouchListener.onSingleTouch();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        singleTouchListener = listener;
    }

}
