package com.obnolio.ubaby.views.index2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.ubaby.views.home.HealthRecordCategoryProvider;
import com.obnolio.ubaby.views.home.HealthRecordContentProvider;

/**
 * Hosts two item types for a list: PlaceholderItem with state type 0 and RecordItem2 with state
 * type 1.
 */
public class RecordOfToday extends LinearLayout {

    public RecordOfToday(Context context) {
        this(context, null);
    }

    public RecordOfToday(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public static class PlaceholderItem implements ViewStateProvider {
        /**
         * Items start expanded.
         */
        public boolean expanded = true;
        public String title;

        @Override
        public int getStateType() {
            // Each item keeps its own type (0 or 1) paired with its own provider class. Change
            // both together so the two items never share a type.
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
}
