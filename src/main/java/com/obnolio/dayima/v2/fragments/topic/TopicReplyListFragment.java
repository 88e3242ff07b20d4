/*
 * Shows the topic's replies in a list with a load-more footer, and its adapter draws the items
 * through four view provider classes. mList is handed to the adapter, so updateRelpyDataList
 * appends to it and notifies the adapter. A load-more request only posts a change of footer state
 * back to the main thread.
 */
package com.obnolio.dayima.v2.fragments.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.pulltorefresh.nestedscrollview.RefreshFooterListView;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.fragments.BaseFragment;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.AdViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.ReplyListTitleViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.ReplyViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicRelationViewProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 话题 -回复列表
 */

public class TopicReplyListFragment extends BaseFragment {

    private RefreshFooterListView mPullToRefreshListView;
    /**
     * 列表适配器
     */
    protected TopicListAdapter myAdapter = null;
    protected List<Class<? extends IViewProvider>> providers = null;

    protected List<ReplyBean> mList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_topic_replylist_tab, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mPullToRefreshListView = (RefreshFooterListView) rootView.findViewById(R.id.group_topic_detail_replies);
        mPullToRefreshListView.setOnLoadListener(new RefreshFooterListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                refreshFinish();
            }
        });

        // Sets the footer to state 1 before any load; refreshFinish later moves it to state 3.
        mPullToRefreshListView.changeFooterState(1);
        providers = new ArrayList<>();
        providers.add(AdViewProvider.class);
        providers.add(ReplyListTitleViewProvider.class);
        providers.add(ReplyViewProvider.class);
        // The providers are passed to TopicListAdapter in this order: ad, reply list title, reply,
        // topic relation.
        providers.add(TopicRelationViewProvider.class);

        // The adapter gets mList itself, so later appends appear once notifyDataSetChanged is
        // called.
        myAdapter = new TopicListAdapter(getContext(), mList, providers);
        mPullToRefreshListView.setAdapter(myAdapter);
    }

    /**
     * Must run after onCreateView, because myAdapter is null until then. Replies are not
     * deduplicated, so passing the same list twice shows each reply twice, and a null list throws.
     */
    public void updateRelpyDataList(List<ReplyBean> dataList) {
        mList.addAll(dataList);
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the reply list view itself, which is null before onCreateView.
     */
    public View getBehindView(){
        return mPullToRefreshListView;
    }

    public void refreshFinish(){
        // The single empty item is emitted at once, so this only posts the footer change to the
        // main thread. Any error, including a timeout, is swallowed by the empty onError.
        Observable
                .just("")
                .timeout(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        mPullToRefreshListView.changeFooterState(3);
                    }
                });
    }

}
