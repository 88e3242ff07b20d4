/*
 * Feeds a ViewPager from a list of ready-made page views: each page is added to the pager when it
 * is instantiated and removed when it is destroyed. The view itself is the key object, so
 * isViewFromObject only has to compare identities.
 */
package com.obnolio.dayima.v2.activity.group;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class GroupPagerAdapter extends PagerAdapter {

    /** 
     * 各页面的视图
     */
    private ArrayList<View> pages;
    
    public GroupPagerAdapter(ArrayList<View> pages){
        this.pages=pages;
    }
    
    /**
     * 获取页面view
     * @param index 页面索引位置
     */
    public View getPage(int index){
        // Returns null when no list was given; an index outside the list makes ArrayList.get
        // throw.
        return pages==null?null:pages.get(index);
    }
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view as its key, so a reference comparison is enough.
        return arg0==arg1;
    }

    @Override
    public int getCount() {
        // A null list is treated as zero pages, so the pager shows nothing.
        return pages==null?0:pages.size();
    }
    
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
     }
    
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position));
        // The same view that was added is returned as the key, which isViewFromObject relies on.
        return pages.get(position);
    }

}
