/*
 * Hosts a topic detail screen that a SlideDetailsScrollLayout splits into an upper topic section
 * and a lower reply section. onCreateView looks up the views, installs a TopicReplyFragment into
 * the content frame through the child fragment manager, and adds a header carrying the topic info
 * view to the list. It then wires the click and slide listeners and sets the list adapter. Callers
 * push a topic and its replies through showData, which binds the header and forwards the replies
 * to the child fragment. Slide status changes toggle the scroll-to-top button and the hint text.
 */
package com.obnolio.dayima.v2.fragment.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.topic.model.TopicPost;
import com.obnolio.dayima.v2.activity.topic.views.TopicOfDetailInfo;
import com.obnolio.dayima.v2.base.BaseFragment;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.view.scroll.SlideDetailsScrollLayout;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicInfoFragment extends BaseFragment implements View.OnClickListener, SlideDetailsScrollLayout.OnSlideDetailsListener {
    private FloatingActionButton slideUpButton;
    private SlideDetailsScrollLayout slideLayout;
    private ScrollView goodsScrollView;
    private TextView infoText;
    protected TopicOfDetailInfo topicInfo;
    private ListView listView;

    private TopicReplyFragment replyFragment;

    private LinearLayout pullUpLayout;
    private FrameLayout contentFrame;

    private FragmentManager fragmentManager;

    private BaseFragment currentFragment;
    private List<BaseFragment> tabFragments = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_info_tab, null);
        // initViews must run first, because bindListeners and initData dereference the views it
        // looks up.
        initViews(view);
        bindListeners();
        initData();
        return view;
    }

    private void initViews(View v){
        slideUpButton =(FloatingActionButton) v.findViewById(R.id.fab_up_slide);
        slideLayout = (SlideDetailsScrollLayout) v.findViewById(R.id.sv_switch);
        goodsScrollView = (ScrollView) v.findViewById(R.id.sv_goods_info);
        contentFrame = (FrameLayout) v.findViewById(R.id.fl_content);
        pullUpLayout = (LinearLayout) v.findViewById(R.id.ll_pull_up);
        listView = (ListView) v.findViewById(R.id.topListView);

        infoText = (TextView) v.findViewById(R.id.pull_txt_info);

        initReplyTab();

        View topicInfo_ = MiscUtils.inflateView(R.layout.topic_detail_header_info);
        // The header is added before initData sets the adapter; older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(topicInfo_);
        topicInfo = (TopicOfDetailInfo) topicInfo_.findViewById(R.id.topic_detail_info);

        // The button starts fully transparent and only becomes opaque when the slide reports OPEN.
        slideUpButton.setAlpha(0);
    }

    private void bindListeners(){
        slideUpButton.setOnClickListener(this);
        pullUpLayout.setOnClickListener(this);
        slideLayout.setOnSlideDetailsListener(this);
    }

    private void initData(){
        tabFragments = new ArrayList<>();
        //初始化数据
        String[] mItems= { "aaaaaaaaaaa", "bbbbbbbbb", "ccccccccc", "ddddd", "eeeee","bbbbbbbbb"
                , "bbbbbbbbb" , "ggggggggggggg" , "bbbbbbbbb" , "kkkkkkkkk" , "bbbbbbbbb",
                "bbbbbbbbb","bbbbbbbbb","fffffffff"};
        String[] mItems1= { "aaaaaaaaaaa"};
        // Only the one-entry array feeds the adapter, so the list shows the topic header followed
        // by a single choice row.
        ArrayAdapter<String> _Adapter=new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice,mItems1);
        //绑定 Adapter
        listView.setAdapter(_Adapter);
    }

    /**
     * Must be called after onCreateView, and after the child transaction has run and
     * TopicReplyFragment has built its view; otherwise topicInfo, replyFragment or the child's
     * adapter is still null.
     */
    public void showData(TopicPost data, List<ReplyBean> replies){
        topicInfo.bindTopic(data);
        showReplies(replies);
    }


    public void showReplies(List<ReplyBean> replyBeans){
        replyFragment.addReplies(replyBeans);
    }


    public void initReplyTab(){
        replyFragment = new TopicReplyFragment();
        tabFragments.add(replyFragment);

        currentFragment = replyFragment;
        fragmentManager = getChildFragmentManager();
        // commitAllowingStateLoss does not throw if the parent's state is already saved, and like
        // any commit it executes later, not before this method returns.
        fragmentManager.beginTransaction().replace(R.id.fl_content, currentFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

        // The pull-up bar opens the lower reply section with animation; the floating button
        // scrolls the upper ScrollView back to its top and then animates the slide closed.
        switch (v.getId()){
            case R.id.ll_pull_up:
                slideLayout.open(true);
                break;

            case R.id.fab_up_slide:
                goodsScrollView.smoothScrollTo(0, 0);
                slideLayout.close(true);
                break;
        }

    }

    @Override
    public void onStatusChanged(SlideDetailsScrollLayout.SlideStatus status) {
        if(status == SlideDetailsScrollLayout.SlideStatus.OPEN){
            slideUpButton.setAlpha(1);
            infoText.setText("下拉查看话题");
        }else {
            slideUpButton.setAlpha(0);
            infoText.setText("上拉查看评论");
        }
    }

}
