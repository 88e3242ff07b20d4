/*
 * A pull-to-refresh list that loads topic entries page by page from TopicListProvider2 into the
 * shared topics list, and opens TopicDetailActivity when a topic row is tapped. Callers set the
 * request parameters and then call setTopicListLoadData, which builds the provider, wires up the
 * list and starts the first load if loading is enabled. Pull down restarts through requestRefresh
 * and pull up asks the provider for more; every result arrives in TopicListCallback.onResult. That
 * callback replaces or appends items, updates pageNum and pageModel, and shows or hides the empty
 * view.
 */
package com.obnolio.dayima.v2.view.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.defaulticon.DefaultIcon;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.topic.TopicListProvider2;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemProvider2;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemViewProvider;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ShareTopicListTab extends RelativeLayout {
	private PullToRefreshListView refreshList;
	private LoadingDialog loadingDialog;
	private LayoutInflater inflater;
	private Context context;
	private List<BasicNameValuePair> requestParams;
	private PageModel pageModel;
	private View emptyView;
	private ImageLoader imageCache;
	/**
	 * Read once when the view is built, so hasUserNick does not follow later changes to the stored
	 * nick.
	 */
	private String userNick = PrefsHelper.getString("user_nick");
	protected boolean hasUserNick = !TextUtils.isEmpty(userNick);
	private List<Class<? extends ItemProvider>> viewTypes = null;
	private TopicListCallback callback = null;
	private TopicListProvider2 dataProvider = null;
	private TopicListAdapter listAdapter = null;
	/**
	 * Passed to the adapter and only changed in place with clear and addAll, never reassigned.
	 */
	private List<ViewStateProvider> topics = new ArrayList<ViewStateProvider>();
	private boolean loading = false;
	/**
	 * Tells onResult whether to replace the list (true) or append to it (false); it starts true so
	 * the first load replaces.
	 */
	private boolean isRefresh = true;
	private int pageNum = 0;
	/**
	 * Gates loadTopicsIfNeeded; loaded becomes true on a 1001 result and is cleared before each
	 * new request.
	 */
	private boolean loadData = false;

	private boolean loaded = false;

	/**
	 * The order matters: the refresh listeners use dataProvider, and the provider takes
	 * requestParams when it is built, so setRequestParamPairs must be called first.
	 */
	public void setTopicListLoadData(boolean isLoadData) {
		this.loadData = isLoadData;
		initDataSource();
		initListView();
		loadTopicsIfNeeded();
	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Matches the delayed message from loadTopicsIfNeeded, and hides the dialog only if a
			// load is still marked as running.
			if (msg != null && msg.what == 10086) {
				if (loading) {
					hideLoadingDialog();
				}
			}
			return true;
		}
	});

	public ShareTopicListTab(Context context) {
		// All setup happens in the two-argument constructor.
		this(context, null);
		if (isInEditMode())
			return;

	}

	public ShareTopicListTab(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			this.context = context;
			imageCache = new ImageLoader(context);
			imageCache.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
			this.inflater = LayoutInflater.from(context);
			// The inflated layout holds the mygrouptablist and emptyTxt views that initListView
			// looks up later.
			View v = inflater.inflate(R.layout.mygrouptab, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			v.setBackgroundColor(AppResources.getResources().getColor(
					R.color.transparent));
			addView(v);
			setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View loginTopic = findViewById(R.id.mygrouptablist);
		if (null != loginTopic) {
			loginTopic.setBackgroundColor(AppResources.getResources().getColor(
					R.color.transparent));
		}
	}

	public void refreshSkin() {
		// Does nothing until initListView has run.
		if (refreshList != null) {
			refreshList.getRefreshableView().invalidateViews();
			refreshList.setSkinBackGroud();
		}
	}

	public void setRequestParamPairs(List<BasicNameValuePair> pairs) {
		this.requestParams = pairs;
	}

	private void initDataSource() {
		initCallback();

		dataProvider = new TopicListProvider2(requestParams, callback);
		
		// The adapter built in loadTopicsIfNeeded or onResult uses these item view types.
		viewTypes = new ArrayList<Class<? extends ItemProvider>>();
		viewTypes.add(TopicItemViewProvider.class);
		viewTypes.add(TopicItemProvider2.class);
		viewTypes.add(DividerViewProvider.class);
	}

	private void initListView() {
		emptyView = findViewById(R.id.emptyTxt);
		refreshList = (PullToRefreshListView) findViewById(R.id.mygrouptablist);
		refreshList.setBackgroundColor(AppResources.getResources().getColor(
				R.color.transparent));
		refreshList.getRefreshableView()
				.setBackgroundColor(AppResources.getResources().getColor(
						R.color.transparent));
		refreshList.setIsDark(true);
		refreshList.getRefreshableView()
				.setSelector(android.R.color.transparent);
		refreshList.getRefreshableView().setDivider(getResources()
				.getDrawable(android.R.color.transparent));
		// BOTH enables pull down (restart) and pull up (load more).
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		refreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						pageNum = 0;
						// pageModel is null until the first 1001 result sets it.
						dataProvider.setPage(pageModel);
						isRefresh = true;
						requestRefresh();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// With isRefresh false, the next result is appended rather than replacing
						// the list.
						isRefresh = false;
						dataProvider.setPage(pageModel);
						loaded = false;
						dataProvider.refresh();
					}
				});
		refreshList.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			try {
				int headerCount = refreshList.getRefreshableView()
						.getHeaderViewsCount();
				// The list index counts header rows, so the header count is subtracted to reach
				// topics; a bad index or cast throws and is silently caught.
				ViewStateProvider item = topics.get(index - headerCount);
				// Only items with state type 0 that are TopicBean open the detail screen; any
				// other row does nothing.
				if (item.getStateType() == 0) {
					if (item instanceof TopicBean) {
						TopicBean topic = (TopicBean) item;
						if (topic != null) {
							Intent intent = new Intent(getContext(),
									TopicDetailActivity.class);
							intent.putExtra("is_from_group", true);
							intent.putExtra("topic_id", topic.id);
							intent.putExtra("topic_content", topic.content);
							intent.putExtra("topic_NICK", topic.nick);
							intent.putExtra("topic_title", topic.title);
							getContext().startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * 刷新
	 */
	private void requestRefresh() {
		// With no network, the spinner stops, a message is logged and no request is made.
		if (!NetworkUtils.isActiveNetworkAvailable()) {
			MiscUtils.logMessage(MiscUtils
					.getStringResource(R.string.public_refresh_net_err));
			refreshList.onRefreshComplete();
			return;
		}
		// The pull spinner is closed at once; the load then shows its result when onResult runs.
		refreshList.onRefreshComplete();
		loaded = false;
		dataProvider.reset();
	}

	/**
	 * 请求加载帖子列表数据
	 */
	public void loadTopicsIfNeeded() {
		// Runs only when enabled and no successful result has arrived since the last request.
		if (loadData && !loaded) {
			showLoadingDialog();
			// The adapter is created once and shares the topics list. onResult calls
			// notifyDataSetChanged on it, and creates it first when a pull comes before this load.
			if (listAdapter == null) {
				listAdapter = new TopicListAdapter(context, topics, viewTypes);
				refreshList.setAdapter(listAdapter);
			}

			dataProvider.execute();
			// 1000 * 60 * 2 = 120000 ms, so the dialog is closed after two minutes even if no
			// result comes.
			handler.sendEmptyMessageDelayed(10086, 1000 * 60 * 2);
		}
	}

	/**
	 * 
	 * 初始化回调接口
	 */
	private void initCallback() {
		if (callback == null) {
			callback = new TopicListCallback();
		}
	}

	public class TopicListCallback implements ResultCallback<List<ViewStateProvider>> {

		@Override
		public void onResult(List<ViewStateProvider> list, Object payload, int code) {
			// The dialog closes for every code, but only code 1001 changes the list.
			hideLoadingDialog();
			if (code == 1001) {
				if (listAdapter == null) {
					listAdapter = new TopicListAdapter(context, topics, viewTypes);
					refreshList.setAdapter(listAdapter);
				}
				loaded = true;
				if (list != null) {
					// For example, a refresh that returns 20 items sets pageNum to 1 with 20
					// topics, and a following pull up that returns 20 sets pageNum to 2 with 40
					// topics.
					if (isRefresh) {
						pageNum = 1;
						topics.clear();
					} else {
						pageNum++;
					}
					topics.addAll(list);
					listAdapter.notifyDataSetChanged();

				} else {
					// A null list on refresh empties the screen; on pull up the items are kept and
					// the message chosen depends on whether anything was loaded before.
					if (isRefresh) {
						pageNum = 0;
						topics.clear();
						listAdapter.notifyDataSetChanged();
					}else{
						if(topics.size() > 0){
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
						} else {
							MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
						}
					}
				}
				
				// The provider's page is stamped with pageNum and passed back to it on the next
				// pull.
				pageModel = dataProvider.getPage();
				if (pageModel != null) {
					pageModel.setTmp_last_id("2");
					pageModel.setCurrent_page_num(pageNum);
				} else {
					pageModel = new PageModel();
					pageModel.setTmp_last_id("1");
					pageModel.setCurrent_page_num(pageNum);
				}

				// With no topics, emptyView is attached as the list's empty view and shown.
				if (topics.size() < 1) {
					topics.clear();
					refreshList.setEmptyView(emptyView);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					if (emptyView.getVisibility() == View.VISIBLE) {
						emptyView.setVisibility(View.GONE);
					}
				}
				
			}
			// Runs for every code, so the pull spinner never stays open.
			refreshList.onRefreshComplete();
		}
	}

	public void showRefreshing() {
		refreshList.setRefreshing(true);
	}

	public void showLoadingDialog() {
		// The handler's timeout reads this flag.
		loading = true;
		if (!getLoadingDialog().isShowing()) {
			getLoadingDialog().show();
		}
	}

	public void hideLoadingDialog() {
		loading = false;
		if (getLoadingDialog().isShowing()) {
			getLoadingDialog().cancel();
		}
	}

	public LoadingDialog getLoadingDialog() {
		// Created once on first use and reused afterwards.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setMessage(MiscUtils
					.getStringResource(R.string.settext_3));
		}
		return loadingDialog;
	}

	protected int getScreenWidth() {
		// Needs the view's context to be an Activity for this cast to work.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

}
