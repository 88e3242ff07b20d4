/*
 * A LinearLayout that adds nothing beyond its constructors and serves as the home of four nested
 * list-item beans. Each bean reports a state type and the class of the provider that renders it.
 * PlaceholderItem and RecordItem2 implement ViewStateProvider and point to ItemProvider classes.
 * RecordDataItem and RecordDataItem2 implement IBaseBean and point to IViewProvider classes.
 * Within each pair the types are 0 and 1, so the two kinds of one list always report different
 * state types.
 */
package com.obnolio.ubaby.views.index2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.views.home.HealthRecordCategoryProvider;
import com.obnolio.ubaby.views.home.HealthRecordContentProvider;
import com.obnolio.ubaby.views.home.NormalRecordViewProvider;
import com.obnolio.ubaby.views.home.SpecialRecordViewProvider;

/**
 * Hosts the row items of a day's records: PlaceholderItem (state type 0) and RecordItem2 (1) for
 * ItemProvider lists, RecordDataItem (0) and RecordDataItem2 (1) for IViewProvider lists.
 */
public class RecordOfToday extends LinearLayout {

    /**
     * Passes null attributes, so instances built in code go through the same constructor as ones
     * inflated from XML.
     */
    public RecordOfToday(Context context) {
        this(context, null);
    }

    public RecordOfToday(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public static class PlaceholderItem implements ViewStateProvider {
        /**
         * Defaults to true, so a new placeholder starts expanded until a caller clears the flag.
         */
        public boolean expanded = true;
        public String title;

        @Override
        public int getStateType() {
            return 0;
        }

        @Override
        public Class<? extends ItemProvider> getViewProviderClass() {
            return HealthRecordContentProvider.class;
        }
    }
    
    public static class RecordItem2 implements ViewStateProvider {
        public String title;
        public int count;
        /**
         * Also true by default, matching PlaceholderItem, so category rows start expanded too.
         */
        public boolean expanded = true;

        @Override
        public int getStateType() {
            return 1;
        }

        @Override
        public Class<? extends ItemProvider> getViewProviderClass() {
            return HealthRecordCategoryProvider.class;
        }
    }

    /**
     * 一条记录，内容可带 HTML 粗体；showLine 为 false 时不画分隔线（分类的最后一条）。
     */
    public static class RecordDataItem implements IBaseBean {
        public String recordContent;
        /**
         * Defaults to true, so only items explicitly marked get no separator.
         */
        public boolean showLine = true;

        @Override
        public int getStateType() {
            return 0;
        }

        @Override
        public Class<? extends IViewProvider> getViewProviderClass() {
            return NormalRecordViewProvider.class;
        }
    }

    /**
     * 记录分类的标题行，categoryIcon 是图标的 drawable id。
     */
    public static class RecordDataItem2 implements IBaseBean {
        /**
         * An int field, so it is 0 until a caller sets it.
         */
        public int categoryIcon;
        public String categoryTitle;

        @Override
        public int getStateType() {
            return 1;
        }

        @Override
        public Class<? extends IViewProvider> getViewProviderClass() {
            return SpecialRecordViewProvider.class;
        }
    }
}
