/*
 * A banner header that inflates a layout holding an AutoScrollViewPager and draws spot indicators
 * over it. It serves as its own Indicator: draw() passes itself and the canvas to the spot style,
 * and the Indicator methods report the current pager item, the page count and the spacing. The
 * adverts are only stored and returned here, while the inner pager adapter keeps its own list of
 * page views.
 */
package com.obnolio.dayima.v2.view.selfview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.indicator.IndicatorStyle;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.libui.indicatorbar.Indicator;

import java.util.ArrayList;

/**
 * 首页头部广告
 *
 *
 */
public class BannerView extends LinearLayout implements Indicator {
    private AutoScrollViewPager viewPager;
    private BannerPagerAdapter adapter;
    private Context context;
    private Advert[] adverts;
    private ArrayList<View> views = new ArrayList<View>();

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip their own drawing by default; turning that off makes draw() run so the
        // indicator spots get painted.
        this.setWillNotDraw(false);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.bannerview_item, null));
    }

    /**
     * Finds the pager in the inflated layout on first use and caches it for later calls.
     */
    protected AutoScrollViewPager getSlideViewPager() {
        if (viewPager == null) {
            viewPager = (AutoScrollViewPager) findViewById(R.id.image_slide_page);
        }
        return viewPager;
    }
    public void setAdverts(Advert[] adverts){
        this.adverts = adverts ;
    }

    public int getCurrentItemPosition() {
        return getSlideViewPager().getCurrentItem();
    }

    public BannerPagerAdapter getAdapter() {
        return adapter;
    }

    public Advert[] getAdvert() {
        return adverts;
    }

    /**
     * 获得当前手机的分辨率－宽
     */
    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 重绘图标
     */
    @Override
    public void draw(Canvas c) {
        // The spots are drawn after the children so they sit on top of the pager pages.
        super.draw(c);
        IndicatorStyle.Spot.draw(this, c);
    }

    /************************************* 实现接口方法 ***********************/

    @Override
    public View getBindView() {
        return this;
    }


    @Override
    public int getIndicatorPosition() {
        return getCurrentItemPosition();
    }

    @Override
    public int getIndicatorCount() {
        // Reports zero pages until an adapter has been set; after that the count is the size of
        // this view's own list, not the adapter's list.
        return (adapter != null && views != null) ? views.size() : 0;
    }

    @Override
    public int getHrizontalSpace() {
        return 14;
    }

    /************************************* 内部类 ***********************/

    /**
     * 图片滚动viewpager的适配器
     *
     *
     */
    protected class BannerPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the view itself, so a page matches only the exact object returned
            // from instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes the page view at the same position that instantiateItem added it from.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Any exception from addView, such as the view already having a parent, is swallowed
            // and the same view is still returned as the page key.
            try {
                ((ViewPager) container).addView(views.get(position));
            } catch (Exception e) {
            }
            return views.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved, so restoreState receives null and does nothing with it.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }
}
