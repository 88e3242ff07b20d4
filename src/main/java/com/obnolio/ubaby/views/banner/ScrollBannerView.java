/*
 * setPages stores the data list and a holder factory, gives the ViewPager a fresh adapter and one
 * dot per item, and marks dot 0. The adapter asks the current factory for a holder for each page,
 * fills it from the item at that position and reports taps with that position. startTurning posts
 * a task on the main looper that moves on one page every delayedTime ms, wrapping to the first. It
 * keeps going until stopTurning or detaching from the window removes it.
 */
package com.obnolio.ubaby.views.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolio.ubaby.views.banner.holder.BannerHolderCreator;
import com.obnolio.ubaby.views.banner.holder.BannerViewHolder;
import com.obnolio.ubaby.views.banner.holder.ViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的Banner：ViewPager加底部圆点指示器，每页的View由BannerViewHolder创建。
 */
public class ScrollBannerView extends RelativeLayout {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<?> datas = new ArrayList<Object>();
    private ViewHolderCreator viewHolderCreator;
    private BannerHolderCreator bannerHolderCreator;
    private BannerClickListener bannerClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Milliseconds between automatic turns. A new value from setDelayedTime applies from the next
     * posted turn.
     */
    private int delayedTime = 3000;
    /**
     * turnTask reposts itself only while this is true.
     */
    private boolean turning;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface BannerClickListener {
        void onBannerClick(View view, int position);
    }

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            int count = datas.size();
            // With one page or none there is nothing to turn to, and the task stops reposting.
            // After new pages arrive, startTurning must be called again.
            if (turning && count > 1) {
                // The modulo wraps the last page to the first: with 4 pages, item 3 moves to (3 +
                // 1) % 4 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
                handler.postDelayed(this, delayedTime);
            }
        }
    };

    public ScrollBannerView(Context context) {
        this(context, null);
    }

    public ScrollBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // A ViewPager needs an id of its own to save and restore its state. View.generateViewId
        // needs API 17 or later.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.bottomMargin = dp(8);
        addView(indicatorLayout, indicatorParams);
        indicatorLayout.setVisibility(GONE);
        // Keeps the dots in step with the page and forwards every callback to whichever listener
        // setOnPageChangeListener holds at that moment.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5 + 0.5 = 17 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setPages(List<?> datas, ViewHolderCreator creator) {
        this.viewHolderCreator = creator;
        // Only one factory is held at a time; clearing the other one decides which factory
        // instantiateItem uses.
        this.bannerHolderCreator = null;
        showPages(datas);
    }

    public void setPages(List<?> datas, BannerHolderCreator creator) {
        this.bannerHolderCreator = creator;
        this.viewHolderCreator = null;
        showPages(datas);
    }

    private void showPages(List<?> datas) {
        // A null list becomes empty, which gives zero pages and no dots. The list is kept by
        // reference, so after changing it, setPages must be called again to rebuild the pages and
        // dots.
        this.datas = datas == null ? new ArrayList<Object>() : datas;
        // A new adapter makes the ViewPager drop its old pages and build from the new list.
        viewPager.setAdapter(new BannerPagerAdapter());
        indicatorLayout.removeAllViews();
        for (int i = 0; i < this.datas.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicatorLayout.addView(dot, params);
        }
        updateIndicator(0);
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // Each dot gets a fresh oval: opaque white for the selected page, half-transparent
            // black for the rest.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? 0xffffffff : 0x80000000);
            indicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDelayedTime(int delayedTime) {
        this.delayedTime = delayedTime;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setBannerPageClickListener(BannerClickListener listener) {
        this.bannerClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void startTurning() {
        // Removing any pending turn first keeps repeated starts from stacking several turn tasks.
        stopTurning();
        turning = true;
        handler.postDelayed(turnTask, delayedTime);
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so no turn is posted to a pager that is no longer on screen.
        stopTurning();
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new holder from the factory passed in the latest setPages call.
            BannerViewHolder holder = viewHolderCreator != null ? viewHolderCreator.createHolder() : bannerHolderCreator.createViewHolder();
            View view = holder.createView(container.getContext());
            holder.updateUI(container.getContext(), position, datas.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerClickListener != null) {
                        // The position is the page index, which equals the data index because
                        // pages are not repeated.
                        bannerClickListener.onBannerClick(v, position);
                    }
                }
            });
            // instantiateItem must add the view to the container and return it. isViewFromObject
            // then matches by identity, and destroyItem removes that same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
