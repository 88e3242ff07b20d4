/*
 * Shows each row of the getRuleSources table as one list item, using only the row's first column
 * as text. The constructor only inflates views and builds the adapter. The adapter, refresh and
 * header listeners, the placeholder header and the rows are attached when initContent is first
 * called. After that, a pull from the end rebuilds the same rows. Header drags and list scrolls go
 * to scrollTabHolder.
 */
package com.obnolio.ubaby.activity.shopmall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.slidtab.TabParentView;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.ReplyItemRenderer;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.utils.screen.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab page that lists the rule table from getRuleSources as reply rows in a pull-to-refresh list
 * and passes list and header scroll events on to scrollTabHolder.
 */
public class TabPicAndTxtWidget extends TabParentView implements AbsListView.OnScrollListener {

	private  PullToRefreshListView listView;
	private TopicListAdapter adapter = null;
	private List<Class<? extends ItemProvider>> viewProviders = null;
	/**
	 * This is the row list given to TopicListAdapter, and each change made to it here is followed
	 * by adapter.notifyDataSetChanged().
	 */
	private List<ViewStateProvider> replies = new ArrayList<ViewStateProvider>();
    private int scrollOffset = 0;
	private View headerView;
	/**
	 * Set after the first initContent call, so later calls neither add the header again nor
	 * register the listeners twice.
	 */
	private boolean headerAttached = false;
	
	public TabPicAndTxtWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated without a parent, so the root's XML layout params are not applied; the next
		// line gives it MATCH_PARENT on both sides before it is added.
		View mview = layoutInflater.inflate(R.layout.productdetail2activity, null);
		mview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		addView(mview);

         listView =(PullToRefreshListView) mview.findViewById(R.id.mygrouptablist) ;
         
        // Inflated but not attached here; initContent gives it new layout params and adds it as a
        // header of the inner ListView.
        headerView = layoutInflater.inflate(R.layout.view_header_placeholder, listView, false);

		listView.setOnScrollListener(this);
		BabyDateUtils.disableOverScroll(mview);

	    // There is a single provider class, and every ReplyBean built in this class also names
	    // ReplyItemRenderer as its viewProvider.
	    viewProviders = new ArrayList<Class<? extends ItemProvider>>();
	    viewProviders.add(ReplyItemRenderer.class);
        adapter = new TopicListAdapter(context, replies, viewProviders);

		
       listView.setOnScrollListener(this);
       // Only pulling from the end does anything; onPullDownToRefresh is empty and onPullUpToRefresh appends rows.
       listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	public TabPicAndTxtWidget(Context context) {
		this(context, null);
	}

	public void initContent() {
		 if (!headerAttached) {
			 bindListeners();
             // The header height is ScreenMetrics.densityDpi plus 54dp converted to pixels, so it
             // grows with screen density.
             AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenMetrics.densityDpi + MiscUtils.dpToPx(54.0F));
             headerView.setLayoutParams(params);
                // Added to the inner ListView, so header views count in the positions used by
                // getFirstVisiblePosition and setSelectionFromTop.
                listView.getRefreshableView().addHeaderView(headerView);
                // Rows are filled only after the adapter is set in bindListeners, and the adapter
                // is notified on the next line.
                loadRules();
                adapter.notifyDataSetChanged();
                headerAttached = true;
         }

	}
	/**
	 * Empties replies, then adds one ReplyBean per table row with column 0 as content. Row 0 is
	 * included, so all 17 rows become items. Each row needs at least one column.
	 */
	private void loadRules() {
       replies.clear();
 	   String[][]  rules = getRuleSources();
		for(int i=0;i<rules.length;i++){
			ReplyBean _reply = new ReplyBean();
			_reply.content = rules[i][0];
            _reply.viewProvider = ReplyItemRenderer.class;
			replies.add(_reply);
		}
	}
	private void bindListeners() {
		// Sets the adapter before initContent adds the header and loads rows.
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				// The table is static, so a load-more refills it instead of appending a copy.
				replies.clear();
				String[][] rules = getRuleSources();
				for(int i=0;i<rules.length;i++){
					ReplyBean _reply = new ReplyBean();
					_reply.content = rules[i][0];
                    _reply.viewProvider = ReplyItemRenderer.class;
					replies.add(_reply);
				}
				// Ends the refresh indicator, then tells the adapter the rebuilt rows are in
				// place.
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
			}
			
		});

		listView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {

			
			@Override
			public void onHeaderScroll(boolean visibility, boolean dragEnable, int totalY) {
				// Forwarded only while dragEnable is true and a holder is set; the last argument
				// passed is always 0.
				if (scrollTabHolder != null && dragEnable) {
					scrollTabHolder.onSlideChanged(visibility, totalY, 0);
				}
			}

	
		});
	}

    /**
     * Puts list position 2 destScroH pixels below the top, unless destScroH is 0 and position 2 or
     * later is already first. For example, destScroH 0 with first visible 1 still snaps to 2,
     * while destScroH 0 with first visible 5 leaves the list alone.
     */
    @Override
    public void onScrollStateChanged(int destScroH) {
//		当前滑动条在第几个item
        int firstIndex = listView.getRefreshableView().getFirstVisiblePosition();
        if (destScroH != 0 || firstIndex < 2) {
           listView.getRefreshableView().setSelectionFromTop(2, destScroH);
        }

    }

    /**
     * Returns a new 17 by 6 array on each call. Row 0 holds column headings, and the last column
     * of every row is empty.
     */
    public static String[][] getRuleSources() {

        String[][] sources = new String[][]{
                {"操作", "经验值", "孕气值", "每日上限", "说明", ""},
                {"注册成功", "+30", "+30", "每个ID上限30分，30点孕气", "注册成功加分，加孕气", ""},
                {"设置头像", "+10", "——", "每个ID上限10分", "首次设置头像成功加分", ""},
                {"绑定手机", "+20", "——", "每个ID上限20分", "首次绑定手机成功加分", ""},
                {"切换模式", "+10", "——", "每个ID上限10分", "首次切换到孕期,备孕,产后三个模式分别加分", ""},
                {"更新版本", "+20", "——", "每个ID，每个版本上限分20分", "每次更新版本成功加分", ""},
                {"每日登录", "+5", "——", "每天上限5分", "每日只在第一次登录加分", ""},
                {"记录项", "+5", "+5", "每天上限5分，5点孕气", "每天添加记录项加分", ""},
                {"收藏", "+1", "+1", "每天上限5分,5点孕气", "每收藏一条知识加分", ""},
                {"分享", "+5", "+5", "每天上限10分,10点孕气", "每分享一次加分", ""},
                {"回复", "+1", "+1", "每天上限10分,10点孕气", "每次回复帖子加分", ""},
                {"发帖", "+5", "+5", "每天上限25分,25点孕气", "每次发帖子加分", ""},
                {"帖子加精", "+20", "+20", "无", "每次帖子被加精加分", ""},
                {"主动删帖", "-5", "-5", "无", "每次主动删帖扣分", ""},
                {"被删帖", "-10", "-10", "无", "每次被管理员删帖子扣分", ""},
                {"被删回复", "-2", "-2", "无", "每次被管理员删回复扣分", ""},
                {"被封禁", "-100", "-100", "扣到0为止", "每次被管理员封禁", ""}};
        return sources;
    }

    /**
     * Every scroll callback is passed on unchanged, with scrollOffset as the extra argument.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (scrollTabHolder != null) {
            scrollTabHolder.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, scrollOffset);
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
