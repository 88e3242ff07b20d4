/*
 * Shows a topic's replies in a RefreshFooterListView backed by a TopicListAdapter over the replies
 * list and four item-provider classes. Callers append replies through addReplies, which refreshes
 * the adapter. Reaching the footer triggers loadReplies, which fetches nothing. After a two-second
 * delay it only switches the footer state on the main thread.
 */
package com.obnolio.dayima.v2.fragment.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.pulltorefresh.nestedscrollview.RefreshFooterListView;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.base.BaseFragment;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.AdBigViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.ReplyItemRenderer;
import com.obnolio.dayima.v2.provider.impl.view.TopicReplyTitleViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicRelationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TopicReplyFragment extends BaseFragment {

    private RefreshFooterListView listView;
    protected TopicListAdapter adapter = null;
    protected List<Class<? extends ItemProvider>> replyTypes = null;
    /**
     * Handed to the adapter in initViews; addReplies appends to this same instance.
     */
    protected List<ReplyBean> replies = new ArrayList<ReplyBean>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_replylist_tab, null);
        initViews(view);
        return view;
    }

    private void initViews(View v){
        listView = (RefreshFooterListView) v.findViewById(R.id.group_topic_detail_replies);
        listView.setOnLoadListener(new RefreshFooterListView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                loadReplies();
            }
        });
        // The footer starts in state 1; loadReplies later moves it to state 3.
        listView.changeFooterState(1);
        replyTypes = new ArrayList<Class<? extends ItemProvider>>();
        replyTypes.add(AdBigViewProvider.class);
        replyTypes.add(TopicReplyTitleViewProvider.class);
        replyTypes.add(ReplyItemRenderer.class);
        replyTypes.add(TopicRelationProvider.class);
        adapter = new TopicListAdapter(getContext(), replies, replyTypes);
        listView.setAdapter(adapter);
    }

    /**
     * Requires onCreateView to have run, since adapter is set there; a null list makes addAll
     * throw, and duplicates are appended unchanged.
     */
    public void addReplies(List<ReplyBean> replyBeens){
        replies.addAll(replyBeens);
        adapter.notifyDataSetChanged();
    }

    /**
     * Observable.just emits one empty string; delay moves it onto RxJava's computation scheduler,
     * and observeOn brings it back to the main thread, where touching the list view is allowed.
     * Errors are ignored.
     */
    public void loadReplies(){
        //延迟2秒后在主线程更新底部状态
        Observable.just("")
                .delay(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The only emitted item is the empty string, so the cast to String holds.
                        handleResult((String) o);
                    }

                    public void handleResult(String s) {
                        listView.changeFooterState(3);
                    }
                });
    }
}
