/*
 * A pull-to-refresh list of historical banner adverts, loaded page by page, twenty at a time, from
 * the app API; tapping one opens either a topic or a web page. Pulling down or calling refresh()
 * reloads from page 1 and replaces the list, while pulling up appends the next page until a short
 * page sets noMoreData. The loading flag, the page counter and advertList are kept in step by the
 * request callbacks. The adapter wraps advertList, is created on the first successful load and is
 * only notified after that.
 */
package com.obnolio.dayima.v2.view.selfview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.defaulticon.DefaultIcon;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.forum.SpecialAdapter;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑
 * 
 *
 */
public class SpecialTab extends LinearLayout {

	private PullToRefreshListView listView;
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener;
	private ImageLoader iconCache;
	private LayoutInflater inflater;
	/**
	 * Starts false, so refresh(), including the call from onFinishInflate, does nothing until
	 * setPreLoadData(true) is called.
	 */
	private boolean preLoadData = false;
	private SpecialAdapter adapter;
	/**
	 * Cleared when a request starts and set by hideErrorView once any response arrives; refresh()
	 * only proceeds while it is false.
	 */
	private boolean loading = false;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
			// ListView positions include header rows, so the header count is subtracted to index
			// the adapter; e.g. with one header, tapped position 3 maps to advert 2.
			int headViewCount = ((ListView) getSpecialTabListView().getRefreshableView()).getHeaderViewsCount();
			final Advert item = adapter.getItem(position - headViewCount);
			String topic_id = item.getTopic_id();
			// A real topic id wins; an id of "0" or an empty id falls through to the link, and if
			// both are empty nothing happens.
			if (!TextUtils.isEmpty(topic_id) && !"0".equals(topic_id)) {
				Intent intent = new Intent(getContext(), TopicDetailActivity.class);
				intent.putExtra("is_from_group", true);
				intent.putExtra("topic_id", topic_id);
				getContext().startActivity(intent);
				return;
			}
			String linkurl = item.getLinkurl();
			if (!TextUtils.isEmpty(linkurl)) {
				Intent intent = new Intent();
				intent.setAction("com.obnolio.ubaby.activity.web.PubWebActivity");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.putExtra("banner_id", item.getId());
				intent.putExtra("tag_url", linkurl);
				intent.putExtra("com.obnolio.dayima.action.from_type", "");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MiscUtils.startNewTask(intent);
			}
		}
	};

	private ArrayList<Advert> advertList = new ArrayList<Advert>();
	private boolean noMoreData = false;
	/**
	 * Next page to request: 1 after a reset, and incremented after each load that reaches the
	 * merge branch.
	 */
	private int page = 1;

	public boolean isPreLoadData() {
		return preLoadData;
	}

	public void setPreLoadData(boolean preLoadData) {
		this.preLoadData = preLoadData;
	}

	public SpecialTab(Context context) {
		this(context, null);
	}

	public SpecialTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.iconCache = new ImageLoader(context);
		iconCache.setBitmap(DefaultIcon.GroupIconDefault.getBitmap());
		inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.page_special, null);
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(v);
	}

	@Override
	protected void onFinishInflate() {// 当对象加载完子View以后回调该函数
		super.onFinishInflate();
		initListView(); // 初始化ListView
		refresh();
	}

	public void refresh() {
		// Shows the loading view and resets paging before asking for the first 20 items, which
		// will replace the current list.
		if (isPreLoadData() && !loading) {
			showErrorView();
			page = 1;
			noMoreData = false;
			loadPage(page, 20, true, 3);
		}

	}

	private void initListView() {
		((ListView) (getSpecialTabListView().getRefreshableView())).setSelector(android.R.color.transparent);
		((ListView) (getSpecialTabListView().getRefreshableView())).setDivider(getResources().getDrawable(
				android.R.color.transparent));
		getSpecialTabListView().setMode(PullToRefreshBase.Mode.BOTH);
		initRefreshListener();
		getSpecialTabListView().setOnItemClickListener(itemClickListener);
	}

	private void requestData(final boolean update, List<BasicNameValuePair> pair) {
		loading = false;
		// On success, each entry of lists is parsed into an Advert, then the result either shows
		// the empty state or is merged into advertList.
		ApiClient.getInstance().requestAsync("app", "gethistorybanner", pair, new NetConfig.JsonCallback() {
			@Override
			public void onSuccess(JSONObject jsonData) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {
				// 去除加载数据提示
				hideErrorView();
				getSpecialTabListView().notifyAllOk();
				// getJSONArray and each getString throw JSONException if a key is missing, so one
				// incomplete entry ends parsing of the whole response.
				JSONArray array = jsonData.getJSONArray("lists");
				ArrayList<Advert> list = new ArrayList<Advert>();
				if (array != null && array.length() > 0) {
					int length = array.length();
					for (int j = 0; j < length; j++) {
						JSONObject object = array.getJSONObject(j);
						Advert advert = Advert.obtain(object.getString("ad_picture_url"));
						advert.setId(object.getString("id"));
						advert.setLinkurl(object.getString("linkurl"));
						advert.setCat_id(object.getString("cat_id"));
						advert.setPosition(object.getString("position"));
						advert.setLinktype(object.getString("linktype"));
						advert.setTitle(object.getString("title"));
						advert.setTopic_id(object.getString("topic_id"));
						list.add(advert);
					}
				}
				// An empty reload leaves page and the refresh indicator untouched and shows the
				// empty state only if nothing is listed yet; an empty append goes to the else
				// branch instead.
				if (update && (list == null || list.isEmpty())) {
					if (advertList == null || advertList.isEmpty()) {
						getSpecialTabListView().notifyDataListEmpty();
					}
				} else {// 刷新成功或者加载更多成功
					// A short page means the server has no more items; e.g. 12 items on page 3
					// sets noMoreData, so the next pull-up only shows the finished message.
					if (list.size() < 20) {
						noMoreData = true;
					}
					if (update) {
						// Old items are cleared before the new ones are added, so a reload
						// replaces rather than appends; on the first load the adapter is created
						// here.
						advertList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						} else {
							adapter = new SpecialAdapter(advertList, getScreenWidth());
							getSpecialTabListView().setAdapter(adapter);
						}
						advertList.addAll(list);
					} else {
						advertList.addAll(list);
					}
					// After the first page succeeds, page becomes 2, which is the page a pull-up
					// will request next.
					page++;
					getSpecialTabListView().onRefreshComplete();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new SpecialAdapter(advertList, getScreenWidth());
						getSpecialTabListView().setAdapter(adapter);
					}
				}

			}

			@Override
			public void onError(JSONObject errjson, ErrorInfo errinfo) {
				hideErrorView();
				// With no error body and nothing listed, the full network error view is shown;
				// otherwise the list stays and only a message is logged.
				if (errjson == null && (advertList == null || advertList.isEmpty())) {
					getSpecialTabListView().notifyNetError();
				} else {
					// 提示网络异常
					MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
				}
				// Ends the pull animation whichever error branch ran.
				getSpecialTabListView().onRefreshComplete();
			}
		});

	}

	private void loadPage(final int loadpage, int perpage, final boolean update, int pictruetype) {
		List<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
		pair.add(new BasicNameValuePair("page", "" + loadpage));
		pair.add(new BasicNameValuePair("perpage", "" + perpage));
		requestData(update, pair);
	}

	private void initRefreshListener() {
		refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 and clears noMoreData, like refresh(), but
				// without its preLoadData and loading checks and without the loading view.
				page = 1;
				noMoreData = false;
				loadPage(page, 20, true, 3);
			}

			// 加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Once a short page has been seen, pull-up just reports the end and stops the
				// animation without sending a request.
				if (noMoreData) {
					Base.postToUi(MiscUtils.getStringResource(R.string.public_load_finish));
					getSpecialTabListView().onRefreshComplete();
				} else {
					loadPage(page, 20, false, 3);
				}
			}
		};
		getSpecialTabListView().setOnRefreshListener(refreshListener);
	}

	private PullToRefreshListView getSpecialTabListView() {
		// Found and set to the light style once, then reused.
		if (listView == null) {
			listView = (PullToRefreshListView) findViewById(R.id.specialtablist);
			listView.setIsDark(false);
		}
		return listView;
	}

	protected int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Despite its name, this shows the loading state: the error panel with its progress indicator
	 * and a message.
	 */
	protected void showErrorView() {
		View view = findViewById(R.id.forum_error);
		view.setVisibility(View.VISIBLE);
		findViewById(R.id.hot_topic_content).setVisibility(View.VISIBLE);
		TextView forum_error = (TextView) view.findViewById(R.id.forum_error_text);
		forum_error.setText(MiscUtils.getStringResource(R.string.settext_3));
		View errorPro = view.findViewById(R.id.forum_error_progress);
		errorPro.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides both panels and sets loading, so a later refresh() call does nothing.
	 */
	private void hideErrorView() {
		findViewById(R.id.forum_error).setVisibility(View.GONE);
		findViewById(R.id.hot_topic_content).setVisibility(View.GONE);
		loading = true;
	}

}
