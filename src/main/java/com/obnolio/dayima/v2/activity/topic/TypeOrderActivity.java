/*
 * Shows a two-page filter screen for a topic list: page 0 picks a post category and page 1 picks a
 * sort order, and either pick is returned to the caller with result code 870. onCreate reads the
 * current category ("condition"), the sort order and the starting page from the intent. It then
 * builds one GroupBean list per page and marks the current choice by setting its type to "1",
 * which GroupAdapter uses to highlight it. The two header tabs switch pages and selection states.
 * Every result carries both selectedType and selectedOrder, so the caller receives the unchanged
 * value alongside the new one.
 */
package com.obnolio.dayima.v2.activity.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.SeeAllGroupActivity;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 话题类型排序操作
 */
public class TypeOrderActivity extends Base implements View.OnClickListener {

    private NoScrollViewPager viewPager;
    /**
     * Holds the two inflated pages in order, with index 0 for the category list and index 1 for
     * the sort list; PagerViewAdapter indexes into it by position.
     */
    final ArrayList<View> pageViews = new ArrayList<View>();
    private String topicType;
    /**
     * Replaced in onCreate by the intent extra.
     */
    private String sortOrder = "post";
    private String condition = "";
    /**
     * Despite their names, typeGroups feeds the sort-order list and orderGroups feeds the category
     * list.
     */
    private List<GroupBean> typeGroups = new ArrayList<GroupBean>();
    private List<GroupBean> orderGroups = new ArrayList<GroupBean>();

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        this.setTitleBarVisible(false);
        topicType = getIntent().getStringExtra("topicType");
        // Starting page, 0 by default; it picks the highlighted tab below and the page shown at
        // the end of onCreate.
        int selectedPoition = getIntent().getIntExtra("setCurrentItem", 0);
        sortOrder = getIntent().getStringExtra("sortOrder");
        condition = getIntent().getStringExtra("condition");

        viewPager = (NoScrollViewPager) findViewById(R.id.vp_view);
        // Pages change only through the tab clicks below, each of which calls setCurrentItem.
        viewPager.setNoScroll(true);
        final TextView header = (TextView) findViewById(R.id.header_view);
        final TextView typeTextContent = (TextView) findViewById(R.id.all_type);
        final TextView orderTextContent = (TextView) findViewById(R.id.intelligent_order);
        final TextView tvAllAgroup = (TextView) findViewById(R.id.see_all_group);
        final ImageView typeImageView = (ImageView) findViewById(R.id.all_type_image);
        final ImageView orderImageView = (ImageView) findViewById(R.id.intelligent_order_image);
        final LinearLayout llAllType = (LinearLayout) findViewById(R.id.ll_all_type);
        final LinearLayout llIntelligentOrder = (LinearLayout) findViewById(R.id.ll_intelligent_order);
        // Only the tab layout is pre-selected here; the arrow images get their selected state on
        // the first tab click.
        if (selectedPoition == 0) {
            llAllType.setSelected(true);
        } else {
            llIntelligentOrder.setSelected(true);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View typeView = inflater.inflate(R.layout.forum_viewpager_type, null);
        View orderView = inflater.inflate(R.layout.forum_viewpager_order, null);
        pageViews.add(typeView);
        pageViews.add(orderView);
        // 初始化排序数据
        ListView orderList = (ListView) orderView.findViewById(R.id.ordercontentList);
        ListView typeLisy = (ListView) typeView.findViewById(R.id.contentList);

        GroupBean groupGeneralPost = new GroupBean();
        groupGeneralPost.title = "全部类型"; // 全部分类
        groupGeneralPost.descs = "";
        groupGeneralPost.uMengCondition = 1;
        // Only the entry whose descs equals condition gets type "1" and puts its title on the tab
        // label. An empty or missing condition picks 全部类型, whose descs is also empty.
        if(TextUtils.isEmpty(condition)){
            groupGeneralPost.type = "1";
            typeTextContent.setText("全部类型");
        }
        orderGroups.add(groupGeneralPost);

        GroupBean groupMyDiary = new GroupBean();
        groupMyDiary.title = "经验"; // 经验
        groupMyDiary.descs = "jy";
        groupMyDiary.uMengCondition = 2;
        if(StringUtils.equalsSafe(condition, "jy")){
            groupMyDiary.type = "1";
            typeTextContent.setText("经验");
        }
        orderGroups.add(groupMyDiary);

        GroupBean groupGroup = new GroupBean();
        groupGroup.title = "问答"; // 问答
        groupGroup.descs = "wd";
        groupGroup.uMengCondition = 3;
        if(StringUtils.equalsSafe(condition, "wd")){
            groupGroup.type = "1";
            typeTextContent.setText("问答");
        }
        orderGroups.add(groupGroup);

        GroupBean groupGood = new GroupBean();
        groupGood.title = "普通"; // 普通
        groupGood.descs = "pt";
        groupGood.uMengCondition = 5;
        if(StringUtils.equalsSafe(condition, "pt")){
            groupGood.type = "1";
            typeTextContent.setText("普通");
        }
        orderGroups.add(groupGood);

        GroupBean groupVote = new GroupBean();
        groupVote.title = "投票"; // 投票
        groupVote.descs = "tp";
        groupVote.uMengCondition = 6;
        if(StringUtils.equalsSafe(condition, "tp")){
            groupVote.type = "1";
            typeTextContent.setText("投票");
        }
        orderGroups.add(groupVote);

        GroupBean groupCh = new GroupBean();
        groupCh.title = "精华";
        groupCh.descs = "jh";
        groupCh.uMengCondition = 4;
        if(StringUtils.equalsSafe(condition, "jh")){
            groupCh.type = "1";
            typeTextContent.setText("精华");
        }
        // Marking the last category with cat_id "101" makes GroupAdapter hide its bottom divider.
        groupCh.cat_id = "101";// 加的分割线去掉
        orderGroups.add(groupCh);
        typeLisy.setAdapter(new GroupAdapter(TypeOrderActivity.this, orderGroups));
        typeLisy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Positions map straight onto orderGroups because the list has no header rows; the
                // entry's uMengCondition is sent as the tracked value.
                GroupBean topic = orderGroups.get(arg2);
                PageTracker.getInstance().trackEventWithValue(topic.uMengCondition, new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_GroupCategory_TopicCategory.toKey()});
                Intent mIntent = new Intent();
                // 把返回数据存入Intent
                condition = topic.descs;
                mIntent.putExtra("selectedType", condition);
                mIntent.putExtra("selectedOrder", sortOrder);
                // 设置返回数据
                TypeOrderActivity.this.setResult(870, mIntent);
                // 关闭Activity
                finish();
            }
        });
        // Only the value "reply" marks 最新回复; any other value, including a missing extra, marks
        // 最新发帖. Both branches add the same two entries in the same order, so position 0 is always
        // post and position 1 is always reply.
        if (StringUtils.equalsSafe(sortOrder, "reply")) {
            GroupBean groupLatestPost = new GroupBean();
            groupLatestPost.title = "最新发帖"; // 最新发帖
            groupLatestPost.descs = "post";
            groupLatestPost.uMengSortOrder = 1;
            typeGroups.add(groupLatestPost);

            GroupBean groupDepositPoint = new GroupBean();
            groupDepositPoint.title = "最新回复"; // 最新回复
            groupDepositPoint.descs = "reply";
            groupDepositPoint.uMengSortOrder = 2;
            groupDepositPoint.type = "1";
            // This is the last entry in the list, so its divider is hidden.
            groupDepositPoint.cat_id = "101";
            typeGroups.add(groupDepositPoint);
            orderTextContent.setText("最新回复");
        } else {
            GroupBean groupLatestPost = new GroupBean();
            groupLatestPost.title = "最新发帖"; // 最新发帖
            groupLatestPost.descs = "post";
            groupLatestPost.uMengSortOrder = 1;
            groupLatestPost.type = "1";
            typeGroups.add(groupLatestPost);

            GroupBean groupDepositPoint = new GroupBean();
            groupDepositPoint.title = "最新回复"; // 最新回复
            groupDepositPoint.descs = "reply";
            groupDepositPoint.uMengSortOrder = 2;
            groupDepositPoint.cat_id = "101";
            typeGroups.add(groupDepositPoint);
            orderTextContent.setText("最新发帖");
        }
        orderList.setAdapter(new GroupAdapter(TypeOrderActivity.this, typeGroups));
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Returns the picked descs as selectedOrder together with condition, which is
                // still the value read from the intent.
                GroupBean topic = typeGroups.get(arg2);
                PageTracker.getInstance().trackEventWithValue(topic.uMengSortOrder, new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_GroupCategory_TopicOrder.toKey()});
                Intent mIntent = new Intent();
                // 把返回数据存入Intent
                sortOrder = topic.descs;
                mIntent.putExtra("selectedType", condition);
                mIntent.putExtra("selectedOrder", sortOrder);

                // 设置返回数据
                TypeOrderActivity.this.setResult(870, mIntent);
                // 关闭Activity
                finish();
            }
        });

        // Each page has its own bottom view, and onClick closes the screen for both.
        TextView bottomView1 = (TextView) typeView.findViewById(R.id.bottom_view_type);
        TextView bottomView2 = (TextView) orderView.findViewById(R.id.bottom_view_order);
        PagerViewAdapter pageViewAdapter = new PagerViewAdapter(pageViews);
        viewPager.setAdapter(pageViewAdapter);
        bottomView1.setOnClickListener(this);
        bottomView2.setOnClickListener(this);
        llAllType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // false switches pages without the smooth-scroll animation; tab and arrow states
                // are set by hand because nothing else in this code updates them.
                viewPager.setCurrentItem(0, false);
                llAllType.setSelected(true);
                llIntelligentOrder.setSelected(false);
                typeImageView.setSelected(true);
                orderImageView.setSelected(false);
            }
        });
        llIntelligentOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
                llIntelligentOrder.setSelected(true);
                llAllType.setSelected(false);
                typeImageView.setSelected(false);
                orderImageView.setSelected(true);
            }
        });
        tvAllAgroup.setOnClickListener(this);
        header.setOnClickListener(this);
        // Called after the adapter is set, so the requested starting page exists.
        viewPager.setCurrentItem(selectedPoition);
    }

    @Override
    protected void refreshSkin() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These cases finish without calling setResult, so the caller receives RESULT_CANCELED
            // with no data.
            case R.id.bottom_view_type:// 搜索全部类型时候退出来
                finish();
                break;
            case R.id.bottom_view_order:// 搜索智能排序时候退出来
                finish();
                break;

            case R.id.see_all_group:
                // Tracks the tap, opens SeeAllGroupActivity with topicType as the group id extra,
                // and closes this screen.
                PageTracker.getInstance().trackEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Group_AllGroup.toKey()});
                Intent chooseGroupItent = new Intent(getContext(), SeeAllGroupActivity.class);
                chooseGroupItent.putExtra("interest_group_groupid", topicType);
                getContext().startActivity(chooseGroupItent);
                finish();
                break;
            case R.id.header_view:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Caches a row's views so that GroupAdapter can reuse recycled rows without looking the views
     * up again.
     */
    public class ViewHolder {
        TextView title; // 标题
        ImageView icon; // 图标
        View bottomLine;
    }

    /**
     * Pages are prebuilt views, so each view is its own key: instantiateItem adds the view and
     * returns it, and isViewFromObject compares by identity.
     */
    public class PagerViewAdapter extends PagerAdapter {
        ArrayList pages = null;

        public PagerViewAdapter(ArrayList pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position rather than by the passed object; here both refer to the same
            // view.
            container.removeView((View) pages.get(position));
        }
    }

    public class GroupAdapter extends BaseListAdapter<GroupBean> {

        public GroupAdapter(Context c, List<GroupBean> l) {
            super(c, l);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and tagged with its holder once, and recycled rows reuse that
            // tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.forum_circle_search_filter_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.rl_all_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.rl_all_image);
                holder.bottomLine = convertView.findViewById(R.id.bottomLine);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            GroupBean group = (GroupBean) items.get(position);
            if (group != null) {
                holder.title.setText(group.title);// title
                // Both branches set visibility and colour because a recycled row may still carry
                // the previous item's style; type "1" shows the check icon and the accent colour.
                if ("1".equals(group.type)) {// 选中的样式
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.title.setTextColor(0xff3cd3db);
                } else {
                    holder.icon.setVisibility(View.GONE);
                    holder.title.setTextColor(0xff333333);
                }
                // cat_id "101" marks the last row of each list, and that row's divider is hidden.
                if ("101".equals(group.cat_id)) {
                    holder.bottomLine.setVisibility(View.GONE);
                } else {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; this screen starts no activity for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
