/*
 * Shows a list of topic articles. onCreate finds the pull-to-refresh list, wires it to a virtual
 * layout manager through a delegate adapter, and then fills that adapter with ten generated sample
 * items. These steps must run in that order: the adapter setup reads articleList, and the filling
 * step calls setItems on the topicAdapter that the setup creates. The activity also takes TopicTag
 * events from EventBus, since needsEventBus returns true.
 */
package com.obnolio.ubaby.testassistant.forum;

import android.os.Bundle;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.model.TopicTag;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.testassistant.forum.binder.TopicItemBinder;
import com.obnolio.ubaby.testassistant.forum.item.TopicItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicArticleActivity extends Base {

    protected TopicArticleAdapter topicAdapter;

    protected PullToRefreshRecycleView articleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        updateActionBarColor();
        updateStatusBarColor();
    }

    /**
     * Builds ten sample items that share one fixed title text, each ending in its loop index 0 to
     * 9, and hands them to the adapter.
     */
    private void updateStatusBarColor() {
        List<TopicItem> items = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            TopicItem item = new TopicItem();
            item.title = "\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u554a\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8"
                    + i;
            items.add(item);
        }
        topicAdapter.setItems(items);
    }

    private void updateActionBarColor() {
        List<DelegateAdapter.Adapter> adapters = new LinkedList<>();
        // TopicItemBinder is registered as the delegate that gives each TopicItem its row layout
        // and fills in its title.
        topicAdapter = new TopicArticleAdapter(this, new LinearLayoutHelper());
        topicAdapter.registerDelegate(new TopicItemBinder());
        adapters.add(topicAdapter);
        VirtualLayoutManager mLayoutManager = new VirtualLayoutManager(this);
        DelegateAdapter delegateAdapter = new DelegateAdapter(mLayoutManager);
        delegateAdapter.setAdapters(adapters);
        articleList.setLayoutManager(mLayoutManager);
        articleList.setAdapter(delegateAdapter);
    }

    private void bindViews() {
        articleList = (PullToRefreshRecycleView) findViewById(R.id.topicArticleContainer);
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }

    /**
     * Runs on the thread that posted the event. Null events are ignored, and the label is compared
     * by calling equals on the constant, so a null label simply fails the match.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMenuItemSelected(TopicTag object) {
        if (object == null) {
            return;
        }
        if ("refreshTopic".equals(object.label)) {

        }

    }
}
