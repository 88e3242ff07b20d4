/*
 * Hosts a sliding layout with an upper list, whose header shows topic details, and a lower frame
 * that holds a TopicReplyListFragment added as a child fragment. onCreateView looks up the views,
 * attaches the listeners and sets the list adapter in that order, and it also creates the reply
 * fragment. Both update methods therefore need onCreateView to have run first. When the slide
 * layout opens or closes, the floating button's alpha and the pull hint text change; the button
 * scrolls the info view back to the top and closes the layout.
 */
package com.obnolio.dayima.v2.fragments.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.obnolio.dayima.v2.activity.topic.domain.TopicDetailInfoBean;
import com.obnolio.dayima.v2.activity.topic.views.TopicOfDetailInfo;
import com.obnolio.dayima.v2.fragments.BaseFragment;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.view.scroll.SlideDetailsScrollLayout;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题 -下拉查看 -详情
 */

public class TopicInfoFragment extends BaseFragment implements View.OnClickListener, SlideDetailsScrollLayout.OnSlideDetailsListener {

    private FloatingActionButton fab_up_slide;

    private SlideDetailsScrollLayout sv_switch;
    private ScrollView sv_goods_info;
    private FrameLayout fl_content;
    private LinearLayout ll_pull_up;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private BaseFragment nowFragment;
    private List<BaseFragment> fragmentList = new ArrayList<>();

    private int nowIndex;
    private TextView pullDescTxt;
    protected TopicOfDetailInfo topicInfoView;
    private TopicReplyListFragment replyFragment;
    private ListView topListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_topic_info_tab, null);
        initView(rootView);
        // Listeners are attached after initView because they use the views that initView looks up.
        initListener();
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        fab_up_slide = (FloatingActionButton) rootView.findViewById(R.id.fab_up_slide);
        sv_switch = (SlideDetailsScrollLayout) rootView.findViewById(R.id.sv_switch);
        sv_goods_info = (ScrollView) rootView.findViewById(R.id.sv_goods_info);
        fl_content = (FrameLayout) rootView.findViewById(R.id.fl_content);
        ll_pull_up = (LinearLayout) rootView.findViewById(R.id.ll_pull_up);
        topListView = (ListView) rootView.findViewById(R.id.topListView);

        pullDescTxt = (TextView) rootView.findViewById(R.id.pull_txt_info);

        // Creates the reply fragment and places it in fl_content before the list header is set up.
        setDetailData();

        View headerview = Misc.inflate(R.layout.topic_detail_header_info);
        // The header is added before initData sets the adapter, the order that older ListView
        // versions require.
        topListView.addHeaderView(headerview);

        topicInfoView = (TopicOfDetailInfo) headerview.findViewById(R.id.topic_detail_info);

        // Starts fully transparent; onStatusChanged makes it visible only in the OPEN state.
        fab_up_slide.setAlpha(0.0f);
    }

    private void initListener() {
        fab_up_slide.setOnClickListener(this);
        ll_pull_up.setOnClickListener(this);
        sv_switch.setOnSlideDetailsListener(this);
    }

    private void initData() {

        fragmentList = new ArrayList<>();

        String[] ss = {"aaaaaaaaaaa", "bbbbbbbbb", "ccccccccc", "ddddd", "eeeee", "bbbbbbbbb", "bbbbbbbbb", "ggggggggggggg", "bbbbbbbbb", "kkkkkkkkk", "bbbbbbbbb", "bbbbbbbbb", "bbbbbbbbb", "fffffffff"};
        String[] array = {"aaaaaaaaaaa"};
        // The list shows the header with topic details followed by the single row built from
        // array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, array);

        topListView.setAdapter(adapter);
    }

    /**
     * Refreshes the header view, then appends the replies through the reply fragment.
     */
    public void updateTopicDetailInfo(TopicDetailInfoBean data, List<ReplyBean> list) {
        topicInfoView.updateTopic(data);
        updateRelpyDataList(list);
    }

    public void updateTopicDetailInfo(TopicDetailInfoBean data) {
        topicInfoView.updateTopic(data);
    }

    /**
     * The reply fragment creates its adapter in its own onCreateView, so this call must wait until
     * the child fragment has built its view; replies are appended, not replaced.
     */
    public void updateRelpyDataList(List<ReplyBean> dataList) {
        replyFragment.updateRelpyDataList(dataList);
    }

    public void setDetailData() {
        replyFragment = new TopicReplyListFragment();
        fragmentList.add(replyFragment);
        nowFragment = replyFragment;

        fragmentManager = getChildFragmentManager();
        // commitAllowingStateLoss lets the replace go ahead even after state has been saved. The
        // commit runs later, so the child view does not exist yet when this method returns.
        fragmentManager.beginTransaction().replace(R.id.fl_content, nowFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_pull_up) {
            sv_switch.open(true);
        } else if (id == R.id.fab_up_slide) {
            // Resets the info scroll view to the top before closing the slide layout.
            sv_goods_info.smoothScrollTo(0, 0);
            sv_switch.close(true);
        }
    }

    @Override
    public void onStatusChanged(SlideDetailsScrollLayout.SlideStatus status) {
        // Any status other than OPEN hides the button and shows the pull-up hint.
        if (status == SlideDetailsScrollLayout.SlideStatus.OPEN) {
            fab_up_slide.setAlpha(1.0f);
            pullDescTxt.setText("下拉查看话题");
        } else {
            fab_up_slide.setAlpha(0.0f);
            pullDescTxt.setText("上拉查看评论");
        }
    }

    /**
     * Does nothing when toFragment is already nowFragment. Otherwise it hides fromFragment, then
     * adds toFragment to fl_content the first time or shows it if it is already added. nowFragment
     * itself is left as it was.
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment) {
        if (nowFragment != toFragment) {
            fragmentTransaction = fragmentManager.beginTransaction();
            if (!toFragment.isAdded()) {
                fragmentTransaction.hide(fromFragment).add(R.id.fl_content, toFragment).commitAllowingStateLoss();
            } else {
                fragmentTransaction.hide(fromFragment).show(toFragment).commitAllowingStateLoss();
            }
        }
    }
}
