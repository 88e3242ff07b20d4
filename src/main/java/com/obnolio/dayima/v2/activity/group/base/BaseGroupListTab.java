/*
 * Builds a pull-to-refresh list tab on a RelativeLayout: the constructor inflates the mygrouptab
 * layout, adds it as a child and then calls setupViews. setupViews finds the list, styles it and
 * attaches a TopicListAdapter built from the items list and the item provider classes. Subclasses
 * supply loadData and work through the protected fields, and refreshSkin redraws rows and
 * background once setup has run.
 */
package com.obnolio.dayima.v2.activity.group.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.httpresult.forum.group.TopicDetailGroupBean;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.group.transfer.GroupListLoader;
import com.obnolio.dayima.v2.activity.group.transfer.TransferItemRenderer;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**圈子列表基础类  
 */
public abstract class BaseGroupListTab extends RelativeLayout {

    public BaseGroupListTab(Context context, AttributeSet attrs) {
        super(context,attrs);
        // In the layout editor nothing is inflated and setupViews is skipped, so listView and
        // adapter stay null there.
        if(!super.isInEditMode()){
            View v = MiscUtils.inflateView(R.layout.mygrouptab);
            v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            super.addView(v);
            // This call runs after this class's field initializers, so items is already a non-null
            // list; fields declared in a subclass are not yet initialized when an override of
            // setupViews runs from here.
            setupViews();
        }
    }
    
    public BaseGroupListTab(Context context) {
       this(context,null);
    }
    
     /** 
     * 初始化界面
     *
     */
    protected void setupViews(){
        tabClasses = new ArrayList<>();
        tabClasses.add(TransferItemRenderer.class);
        tabClasses.add(DividerViewProvider.class);
        
        listView = (PullToRefreshListView) findViewById(R.id.mygrouptablist);
        listView.setIsDark(true);
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new TopicListAdapter(getContext(), items, tabClasses);
        listView.setAdapter(adapter);
    }

    public void refreshSkin(){
        // listView is null when setupViews never ran, as in edit mode, so refreshing the skin then
        // does nothing.
        if (listView != null) {
            listView.getRefreshableView().invalidateViews();
            listView.setSkinBackGroud();
        }
    }
    
    /*********  globals ***************/
    protected PullToRefreshListView listView;
    protected List<Class<? extends ItemProvider>> tabClasses = null;
    protected ResultCallback<List<TopicDetailGroupBean>> dataSource = null;
    protected List<ViewStateProvider> items = new ArrayList<>();
    protected GroupListLoader tabAdapter;
    protected int tabIndex = 0;
    protected TopicListAdapter adapter = null;
    protected abstract void loadData();
}
