/*
 * Lists one user's BB points ranking in a pull-to-refresh list and fetches it page by page through
 * ForumApi.getPointsRank. Each request carries the target uid, the lastid cursor and a flag
 * derived from type. Each response is parsed into HealthRankItem rows, and a page that resets the
 * list first passes userRank and taskLink to the callback. The caller must set the target uid,
 * type and callback before load(), because getData reads them when it builds each request. The
 * list header is inflated here and exposed through getHeadView for the host activity to fill.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import rx.Subscriber;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.listitem.HealthRankOtherItem;
import com.obnolio.ubaby.listitem.RankSelfItemProvider;
import com.obnolio.ubaby.model.chat.HealthRankItem;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BB值排行榜列表
 * 
 */
public class XMPointsRankView extends RelativeLayout {

	/**
	 * Renders items through the two providers, chosen per row by each item's providerView.
	 */
	private TopicListAdapter adapter = null;
	private List<Class<? extends ItemProvider>> providers = null;
	/**
	 * 创建好的数据源
	 */
	private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();

	private PullToRefreshListView listView;

	/**
	 * Empty until setTargetUid; it names whose board is fetched and marks which row uses
	 * RankSelfItemProvider.
	 */
	private String targetUid = "";
	/**
	 * 下拉刷新状态
	 */
	private boolean refresh = true;

	/**
	 * Receives the userRank entry and taskLink on pages that reset the list; without a callback
	 * these are ignored.
	 */
	private XMPointsRankActivity.RankResultCallback callback;

	/**
	 * 跟踪上一次请求下拉加载的最后id
	 */
	private String lastId = "0";
	private String timestamp = "";
	/**
	 * 当前登陆用户的openuid
	 */
	private final String userId = PrefsHelper.getString("user_id");

	private View headView;
	/**
	 * 1:上月榜 2:总榜
	 */
	private int type = 0;

	public XMPointsRankView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Layout previews return before inflating, so adapter, list and header stay null there.
		if (isInEditMode()) {
			return;
		}
		// 初始化适配器
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true the layout is added to this view and inflate returns this view,
		// whose children hold the list.
		View rootView = inflater.inflate(R.layout.health_rank_child_main_view, this, true);
		providers = new ArrayList<Class<? extends ItemProvider>>();
		providers.add(HealthRankOtherItem.class);
		providers.add(RankSelfItemProvider.class);
		adapter = new TopicListAdapter(context, items, providers);

		// Inflated without a parent, so it can be added as a list header in initListeners and
		// handed out by getHeadView.
		headView = LayoutInflater.from(context).inflate(R.layout.health_rank_head, null);

		listView = (PullToRefreshListView) rootView.findViewById(R.id.dataListView2);
		listView.setIsDark(false);
		listView.setBackgroundColor(0xffffff);
		BabyDateUtils.disableOverScroll(listView);
		initListeners();
	}

	private void initListeners() {
		ListView refreshableView = listView.getRefreshableView();

		// The header is added before setAdapter; list positions therefore include it, and
		// onItemClick subtracts it.
		refreshableView.addHeaderView(headView);
		// 注册数据源
		listView.setAdapter(adapter);
		// Only pulling from the end is enabled, so paging starts at the bottom of the list.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				lastId = "0";
				// Resetting the cursor to 0 and refresh to true makes the next response clear the
				// list and resend the own-rank entry.
				refresh = true;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上来加载
				getData();
				// refresh stays false after a pull-up, so later pages append to items; it becomes
				// true again only through pull-down.
				refresh = false;
			}
		});

		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touch handling to the list itself.
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any failure, such as a position outside items, is swallowed and the tap ignored.
				try {
					ListView lv = listView.getRefreshableView();
					// Positions count header views, so with one header, position 1 maps to
					// items[0].
					int dis = lv.getHeaderViewsCount();
					HealthRankItem item = (HealthRankItem) items.get(position - dis);
					// Taps on the current user's own row open nothing.
					if (item == null || userId.equals(item.uid)) {
						return;
					}

					PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_Profile_HealthList_UserName.toKey() });
					Intent intent = new Intent(XMPointsRankView.this.getContext(), SelfZoneTabActivity.class);
					intent.putExtra("im_receiver_uid", item.uid);
					intent.putExtra("user_nick", item.nick);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MiscUtils.startNewTask(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	public View getHeadView() {
		return headView;
	}

	public void setTargetUid(String uid) {
		this.targetUid = uid;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Builds one page request: user_id is the target uid and lastid the cursor. flag is BEF for
	 * type 1, ALL for type 2, and CUR for any other value, including the default 0.
	 */
	@SuppressWarnings("unchecked")
	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", targetUid);
		params.put("lastid", lastId);
		if (type == 1) {
			params.put("flag", "BEF");
		} else if (type == 2) {
			params.put("flag", "ALL");
		} else {
			params.put("flag", "CUR");
		}

		Subscriber respond = new Subscriber() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				// Errors only log a message and stop the refresh indicator; items and lastId keep
				// their values.
				MiscUtils.logMessage(MiscUtils.getString(R.string.public_refresh_net_err));
				listView.onRefreshComplete();
			}

			@Override
			public void onNext(Object t) {
				JSONObject json = (JSONObject) t;
				try {
					// A malformed response is printed and dropped, but the refresh indicator is
					// still stopped below.
					parseRank(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listView.onRefreshComplete();
			}
		};
		ForumApi.getInstance().getPointsRank(respond, params);
	}

	private void parseRank(JSONObject jsobj) throws JSONException {

		// Throws before any change to items when list or lastid is missing; the returned lastid
		// becomes the cursor for the next request.
		if (null == jsobj) {
			return;
		}
		listView.notifyAllOk();
		JSONArray data = jsobj.getJSONArray("list");
		listView.notifyAllOk();
		int len = data.length();
		lastId = jsobj.getString("lastid");
		// On a page that resets the list, the callback gets the own entry before the list is
		// cleared, so the header updates even when the page has no rows.
		if (refresh) {
			JSONObject userRank = null;
			if (callback != null) {
				userRank = jsobj.optJSONObject("userRank");
				callback.onResult(userRank, jsobj.optString("taskLink"));
			}

			items.clear();
		}
		if (len > 0) {
			// timestamp is read only when the page has rows; if it is missing, the exception
			// leaves items already cleared but not refilled.
			timestamp = jsobj.getString("timestamp");
			// 获取数据
			for (int i = 0; i < len; i++) {
				JSONObject obj = data.getJSONObject(i);
				HealthRankItem topicentry = new HealthRankItem();

				topicentry.nick = obj.getString("nick");
				topicentry.days = String.valueOf(obj.optInt("points", 0));
				// Rows without rank show --. Ranks 1, 2 and 3 get the gold, silver and bronze
				// drawables, and all others get 0.
				if (obj.has("rank")) {
					topicentry.rank = String.valueOf(obj.getInt("rank"));
				} else {
					topicentry.rank = "--";
				}
				topicentry.recordDays = String.valueOf(obj.optInt("points", 0));
				topicentry.uid = obj.getString("uid");
				topicentry.step_info = obj.getString("step");
				topicentry.avatar_path = obj.getString("icon");

				if ("1".equals(topicentry.rank)) {
					topicentry.rankIconResId = R.drawable.ranking_gold;
				} else if ("2".equals(topicentry.rank)) {
					topicentry.rankIconResId = R.drawable.ranking_silver;
				} else if ("3".equals(topicentry.rank)) {
					topicentry.rankIconResId = R.drawable.ranking_bronze;
				} else {
					topicentry.rankIconResId = 0;
				}

				// 设置该条目用什么子视图来渲染
				if (targetUid.equals(topicentry.uid)) {
					topicentry.providerView = RankSelfItemProvider.class;
				} else {
					topicentry.providerView = HealthRankOtherItem.class;
				}
				items.add(topicentry);
			}
		}

		// With no items the adapter is not notified; an empty page after earlier rows logs the
		// load-finished message.
		if (items.size() != 0) {
			if (len == 0) {
				MiscUtils.logResource(R.string.public_load_finish);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * refresh starts true and changes only after a pull-up, so this first fetch also clears items
	 * and calls the callback.
	 */
	public void load() {
		getData();
	}

	public void setCallBack(XMPointsRankActivity.RankResultCallback callback) {
		this.callback = callback;
	}
}
