/*
 * A tab page that shows the fixed points rule table on the member screen. It builds one RangeBean
 * per row of getRuleSources and lists them with a RangeAdapter in RULE mode, below a placeholder
 * header sized like the activity's header. Scrolling is forwarded to the scroll holder with
 * position 1, the same path the ranking tab uses. No network or cached data is involved, so the
 * list never changes after construction.
 */
package com.obnolio.ubaby.activity.more.points;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnolio.controller.slidtab.TabParentView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.setting.RangeAdapter;
import com.obnolio.ubaby.model.setting.RangeBean;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.screen.ScreenMetrics;

import java.util.ArrayList;

public class TabPointsRule extends TabParentView implements
        AbsListView.OnScrollListener {
    private ListView listView;
    /**
     * Index 1 in the activity's pages list; the activity compares it with the pager's current item
     * before moving the header.
     */
    private int tabPosition = 1;
    private ArrayList<RangeBean> rangeList;

    public TabPointsRule(Context context) {
        this(context, null);
    }

    public TabPointsRule(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.points_child_main_view, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(contentView);
        listView = (ListView) contentView.findViewById(R.id.dataListView);
        View placeholder = inflater.inflate(R.layout.view_header_placeholder, listView, false);
        // Padding is the head height (width*226/480) plus 54 dp, the same as the ranking tab, so
        // both lists start at the same offset under the header.
        placeholder.setPadding(0, ((ScreenMetrics.widthPixels * 226) / 480) + MiscUtils.dpToPx(54.0F), 0, 0);
        listView.addHeaderView(placeholder);
        // rangeList must be built here before setupAdapter hands it to the adapter.
        buildRules();
        setupAdapter();
        listView.setOnScrollListener(this);
        BabyDateUtils.disableOverScroll(contentView);
    }

    private void buildRules() {
        rangeList = new ArrayList<>();
        String[][] rules = getRuleSources();
        // Every row, the first included, becomes a NORMAL_ITEM bean, so the 17 rows yield 17 list
        // entries in table order.
        for (int i = 0; i < rules.length; i++) {
            RangeBean bean = new RangeBean();
            // Only columns 0 to 4 are read, and each row's sixth entry goes unused. A row with
            // fewer than five entries would throw ArrayIndexOutOfBoundsException here.
            bean.setAddItem(rules[i][0]);//操作
            bean.setExperience(rules[i][1]);//经验值
            bean.setPregnant(rules[i][2]);//孕气值
            bean.setLimit(rules[i][3]);//每日上限
            bean.setExplain(rules[i][4]);//说明
            bean.setType(RangeBean.NORMAL_ITEM);
            rangeList.add(bean);
        }
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        // The adapter is not kept in a field because the rule list is never refilled or notified.
        listView.setAdapter(new RangeAdapter(rangeList, RangeAdapter.RULE));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * ListView滑动事件监控，将滑动信息交给父容器处理
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollTabHolder != null) {
            // Position 1 matches this page's index in pages, so the activity moves the header only
            // while this tab is shown.
            scrollTabHolder.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabPosition);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Works like the ranking tab: the row after the placeholder is placed state pixels from
        // the top, unless the offset is 0 and the placeholder has already scrolled off.
        if (state != 0 || listView.getFirstVisiblePosition() < 1) {
            listView.setSelectionFromTop(1, state);
        }
    }

    /**
     * Builds a new array on each call: 17 rows of six strings, the first column naming the action.
     * The next two columns hold signed amounts as text, such as "+30" or "-100", and the adapter
     * displays them as given.
     */
    public static String[][] getRuleSources() {
        String[][] rules = {
                {"\u64cd\u4f5c", "\u7ecf\u9a8c\u503c", "\u5b55\u6c14\u503c", "\u6bcf\u65e5\u4e0a\u9650", "\u8bf4\u660e", ""},
                {"\u6ce8\u518c\u6210\u529f", "+30", "+30", "\u6bcf\u4e2aID\u4e0a\u965030\u5206\uff0c30\u70b9\u5b55\u6c14", "\u6ce8\u518c\u6210\u529f\u52a0\u5206\uff0c\u52a0\u5b55\u6c14", ""},
                {"\u8bbe\u7f6e\u5934\u50cf", "+10", "\u2014\u2014", "\u6bcf\u4e2aID\u4e0a\u965010\u5206", "\u9996\u6b21\u8bbe\u7f6e\u5934\u50cf\u6210\u529f\u52a0\u5206", ""},
                {"\u7ed1\u5b9a\u624b\u673a", "+20", "\u2014\u2014", "\u6bcf\u4e2aID\u4e0a\u965020\u5206", "\u9996\u6b21\u7ed1\u5b9a\u624b\u673a\u6210\u529f\u52a0\u5206", ""},
                {"\u5207\u6362\u6a21\u5f0f", "+10", "\u2014\u2014", "\u6bcf\u4e2aID\u4e0a\u965010\u5206", "\u9996\u6b21\u5207\u6362\u5230\u5b55\u671f,\u5907\u5b55,\u4ea7\u540e\u4e09\u4e2a\u6a21\u5f0f\u5206\u522b\u52a0\u5206", ""},
                {"\u66f4\u65b0\u7248\u672c", "+20", "\u2014\u2014", "\u6bcf\u4e2aID\uff0c\u6bcf\u4e2a\u7248\u672c\u4e0a\u9650\u520620\u5206", "\u6bcf\u6b21\u66f4\u65b0\u7248\u672c\u6210\u529f\u52a0\u5206", ""},
                {"\u6bcf\u65e5\u767b\u5f55", "+5", "\u2014\u2014", "\u6bcf\u5929\u4e0a\u96505\u5206", "\u6bcf\u65e5\u53ea\u5728\u7b2c\u4e00\u6b21\u767b\u5f55\u52a0\u5206", ""},
                {"\u8bb0\u5f55\u9879", "+5", "+5", "\u6bcf\u5929\u4e0a\u96505\u5206\uff0c5\u70b9\u5b55\u6c14", "\u6bcf\u5929\u6dfb\u52a0\u8bb0\u5f55\u9879\u52a0\u5206", ""},
                {"\u6536\u85cf", "+1", "+1", "\u6bcf\u5929\u4e0a\u96505\u5206,5\u70b9\u5b55\u6c14", "\u6bcf\u6536\u85cf\u4e00\u6761\u77e5\u8bc6\u52a0\u5206", ""},
                {"\u5206\u4eab", "+5", "+5", "\u6bcf\u5929\u4e0a\u965010\u5206,10\u70b9\u5b55\u6c14", "\u6bcf\u5206\u4eab\u4e00\u6b21\u52a0\u5206", ""},
                {"\u56de\u590d", "+1", "+1", "\u6bcf\u5929\u4e0a\u965010\u5206,10\u70b9\u5b55\u6c14", "\u6bcf\u6b21\u56de\u590d\u5e16\u5b50\u52a0\u5206", ""},
                {"\u53d1\u5e16", "+5", "+5", "\u6bcf\u5929\u4e0a\u965025\u5206,25\u70b9\u5b55\u6c14", "\u6bcf\u6b21\u53d1\u5e16\u5b50\u52a0\u5206", ""},
                {"\u5e16\u5b50\u52a0\u7cbe", "+20", "+20", "\u65e0", "\u6bcf\u6b21\u5e16\u5b50\u88ab\u52a0\u7cbe\u52a0\u5206", ""},
                {"\u4e3b\u52a8\u5220\u5e16", "-5", "-5", "\u65e0", "\u6bcf\u6b21\u4e3b\u52a8\u5220\u5e16\u6263\u5206", ""},
                {"\u88ab\u5220\u5e16", "-10", "-10", "\u65e0", "\u6bcf\u6b21\u88ab\u7ba1\u7406\u5458\u5220\u5e16\u5b50\u6263\u5206", ""},
                {"\u88ab\u5220\u56de\u590d", "-2", "-2", "\u65e0", "\u6bcf\u6b21\u88ab\u7ba1\u7406\u5458\u5220\u56de\u590d\u6263\u5206", ""},
                {"\u88ab\u5c01\u7981", "-100", "-100", "\u6263\u52300\u4e3a\u6b62", "\u6bcf\u6b21\u88ab\u7ba1\u7406\u5458\u5c01\u7981", ""}
        };

        return rules;
    }
}
