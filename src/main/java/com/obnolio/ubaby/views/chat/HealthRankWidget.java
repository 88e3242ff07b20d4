/*
 * Shows a paged health ranking list and turns server JSON into list rows. A load starts with
 * loadData or a pull-up gesture. getData builds the request from targetUid, the refreshTime echoed
 * from the last response and the page counter, and its asynchronous callback passes the JSON to
 * loadItems. loadItems fills the items list that the TopicListAdapter renders, picks a self or
 * other row per entry, and advances page. isRefreshing decides whether a response replaces the
 * list and reports its info object to the callback, or is appended. Tapping another user's row
 * opens that user's zone.
 */
package com.obnolio.ubaby.views.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.slidtab.TabParentView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.HealthRankActivity;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.listitem.HealthRankOtherItem;
import com.obnolio.ubaby.listitem.HealthRankSelfItem;
import com.obnolio.ubaby.model.chat.HealthRankItem;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthRankWidget extends TabParentView implements AbsListView.OnScrollListener {
    /**
     * Receives the ranking summary from a refreshing load; while null, loadItems skips the report.
     */
    private HealthRankActivity.RankCallback callBack;
    private PullToRefreshListView listView;
    public View headView;
    private TopicListAdapter adapter = null;
    /**
     * Row classes the adapter can build; each HealthRankItem names one of these in providerView.
     */
    private List<Class<? extends ItemProvider>> providerClasses = null;
    /**
     * Backing list shared with the adapter: loadItems changes it and then notifies the adapter,
     * and item clicks index into it.
     */
    private List<ViewStateProvider> items = new ArrayList();
    /**
     * User whose ranking is requested and whose row is drawn with the self layout; while empty, no
     * user_id is sent.
     */
    private String targetUid = "";
    /**
     * Starts true, so the first load replaces the list and reports info; a pull-up sets it false
     * so later responses append.
     */
    private boolean isRefreshing = true;
    /**
     * Page counter: 0 sends no nowPage, each appended response increments it, and a refreshing
     * response sets it to 1.
     */
    private int page = 0;
    /**
     * Server timestamp from the last non-empty response, sent back as refreshtime on later
     * requests.
     */
    private String refreshTime = "";
    /**
     * Read once when the widget is built; rows with this uid do not open a zone when tapped.
     */
    private final String currentUid = PrefsHelper.getString("user_id");

    public HealthRankWidget(Context context) {
        this(context, null);
    }

    public HealthRankWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.providerClasses = new ArrayList<>();
        this.providerClasses.add(HealthRankOtherItem.class);
        this.providerClasses.add(HealthRankSelfItem.class);
        // The adapter is given the same items list, so changes made by loadItems show after
        // notifyDataSetChanged.
        this.adapter = new TopicListAdapter(context, this.items, this.providerClasses);
        // Inflated without a parent; it is attached only when setupList adds it as a list header,
        // and it is public for the host to fill.
        this.headView = LayoutInflater.from(context).inflate(R.layout.health_rank_head, null);
        ViewGroup container = (ViewGroup) MiscUtils.inflateView(R.layout.health_rank_child_main_view);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        addView(container);
        this.listView = (PullToRefreshListView) container.findViewById(R.id.dataListView2);
        this.listView.setIsDark(false);
        this.listView.setOnScrollListener(this);
        this.listView.setBackgroundColor(16777215);
        BabyDateUtils.disableOverScroll(this.listView);
        // Must run after listView is found above, because it wires the header, adapter and
        // listeners onto it.
        setupList();
    }

    private void setupList() {
        // The header is added before setAdapter, so list positions count it, and the click handler
        // subtracts it.
        this.listView.getRefreshableView().addHeaderView(this.headView);
        this.listView.setAdapter(this.adapter);
        // Only the pull from the end is enabled, so the gesture loads further pages; replacement
        // relies on isRefreshing being true, as it is for the first loadData call.
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page and isRefreshing makes getData omit nowPage and makes loadItems
                // replace the list.
                HealthRankWidget.this.page = 0;
                HealthRankWidget.this.isRefreshing = true;
                HealthRankWidget.this.getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // loadItems reads isRefreshing when this response is handled, and that choice
                // decides between append and replace.
                HealthRankWidget.this.getData();
                HealthRankWidget.this.isRefreshing = false;
            }
        });
        this.listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the list's own handling.
                return false;
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // ListView positions include header rows, so the header count is subtracted to
                    // index items. A tap on the header gives a negative index, and the exception
                    // it throws is caught below and ignored, like any other failure.
                    int headerCount = HealthRankWidget.this.listView.getRefreshableView().getHeaderViewsCount();
                    HealthRankItem item = (HealthRankItem) HealthRankWidget.this.items.get(position - headerCount);
                    // Taps on the signed-in user's own row do nothing. Taps on any other row are
                    // tracked and open that user's zone in a new task, with uid and nick passed as
                    // extras.
                    if (item != null && !HealthRankWidget.this.currentUid.equals(item.uid)) {
                        PageTracker.getInstance().track(new String[]{HealthRankWidget.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_Profile_HealthList_UserName.toKey()});
                        Intent intent = new Intent(HealthRankWidget.this.getContext(), SelfZoneTabActivity.class);
                        intent.putExtra("im_receiver_uid", item.uid);
                        intent.putExtra("user_nick", item.nick);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MiscUtils.startNewTask(intent);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public View getHeadView() {
        return this.headView;
    }

    public void setTargetUid(String uid) {
        this.targetUid = uid;
    }

    private void getData() {
        List<BasicNameValuePair> params = new ArrayList();
        // Each parameter is sent only when set: user_id for a target, refreshtime once a response
        // has supplied one, and nowPage for pages after the first.
        if (StringUtils.isNotEmpty2(this.targetUid)) {
            params.add(new BasicNameValuePair("user_id", this.targetUid));
        }
        if (StringUtils.isNotEmpty2(this.refreshTime) && !StringUtils.equalsSafe(this.refreshTime, "")) {
            params.add(new BasicNameValuePair("refreshtime", this.refreshTime));
        }
        if (this.page != 0) {
            params.add(new BasicNameValuePair("nowPage", "" + this.page));
        }
        ApiClient.getInstance().requestAsync("", "healthlist", params, new NetConfig.JsonCallback() {
            @Override
            public void onError(JSONObject obj, ErrorInfo error) {
                // Ends the pull indicator without touching items; with no JSON body it logs the
                // network error string.
                HealthRankWidget.this.listView.onRefreshComplete();
                if (obj == null) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                } else if (HealthRankWidget.this.isRefreshing && HealthRankWidget.this.callBack != null) {
                }
            }

            @Override
            public void onSuccess(JSONObject obj) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Rows are parsed and shown before the pull indicator is closed.
                HealthRankWidget.this.loadItems(obj);
                HealthRankWidget.this.listView.onRefreshComplete();
            }
        });
    }

    public void loadData() {
        getData();
    }

    /**
     * Does nothing unless the response has a list array. Each entry must carry every string field
     * read below; a missing one throws JSONException to the caller and leaves the rows parsed so
     * far in items.
     */
    private void loadItems(JSONObject json) throws JSONException {
        if (json != null && json.has("list")) {
            JSONArray items = json.getJSONArray("list");
            int num = items.length();
            // A refresh reports the info object, which must then be present, and empties the list
            // before appending, so the new page replaces the old rows.
            if (this.isRefreshing) {
                if (this.callBack != null) {
                    this.callBack.onRankLoaded(json.getJSONObject("info"));
                }
                this.items.clear();
                this.adapter.notifyDataSetChanged();
            }
            if (num > 0) {
                // timestamp is read only from non-empty responses, so an empty page keeps the
                // previous refreshTime.
                this.refreshTime = json.getString("timestamp");
                for (int i = 0; i < num; i++) {
                    JSONObject r = items.getJSONObject(i);
                    HealthRankItem rank = new HealthRankItem();
                    rank.nick = r.getString("nick");
                    rank.days = r.getString("days");
                    rank.rank = r.getString("rank");
                    rank.recordDays = r.getString("recordDays");
                    rank.score = r.getString("score");
                    rank.uid = r.getString("uid");
                    rank.step_info = r.getString("step_info");
                    rank.avatar_path = r.getString("avatar_path");
                    // Ranks are compared as strings: "1", "2" and "3" get the gold, silver and
                    // bronze drawables, and any other value gets 0.
                    if ("1".equals(rank.rank)) {
                        rank.rankIconResId = R.drawable.ranking_gold;
                    } else if ("2".equals(rank.rank)) {
                        rank.rankIconResId = R.drawable.ranking_silver;
                    } else if ("3".equals(rank.rank)) {
                        rank.rankIconResId = R.drawable.ranking_bronze;
                    } else {
                        rank.rankIconResId = 0;
                    }
                    // The row type follows targetUid, not the signed-in user: the row of the user
                    // being viewed uses the self layout.
                    if (this.targetUid.equals(rank.uid)) {
                        rank.providerView = HealthRankSelfItem.class;
                    } else {
                        rank.providerView = HealthRankOtherItem.class;
                    }
                    this.items.add(rank);
                }
            }
            // Example: the first load, with isRefreshing true, sets page to 1; a pull-up then
            // requests nowPage=1 and, when appended, moves page to 2.
            if (!this.isRefreshing) {
                this.page++;
            } else {
                this.page = 1;
            }
            // An empty list skips the final notify. An empty page while rows are already shown
            // logs the load-finished message.
            if (this.items.size() != 0) {
                if (num == 0) {
                    MiscUtils.logResource(R.string.public_load_finish);
                }
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Comes from TabParentView; this widget ignores it, as it ignores the list's own scroll events
     * below.
     */
    @Override
    public void onScrollStateChanged(int scrollY) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Must be set before loadData for the first response's info to be reported.
     */
    public void setCallBack(HealthRankActivity.RankCallback callBack) {
        this.callBack = callBack;
    }
}
