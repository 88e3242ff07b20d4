/*
 * Custom layout that owns the pull-to-refresh ranking list and the header view the activity fills.
 * reload, or pulling up at the end, calls getData, which requests one page from ForumApi for
 * targetUid. lastId is the paging cursor, and query_type picks this week or last week.
 * parseRankList turns the JSON "list" into HealthRankItem rows, and on the first page it clears
 * old rows and passes "userRank" to the callback. Callers set the target uid, type and callback
 * before reload, because getData reads them when it sends the request.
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
import com.obnolio.ubaby.model.chat.HealthRankItem;
import com.obnolio.ubaby.listitem.AnswerRankSelfItem;
import com.obnolio.ubaby.listitem.HealthRankOtherItem;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerRankView extends RelativeLayout {

    private String targetUid = "";
    private PullToRefreshListView listView;
    private View headView;
    /**
     * Controls whether parseRankList clears rows and calls the callback; it is reset to true by
     * reload and by the pull-down handler.
     */
    private boolean isFirstPage = true;
    private TopicListAdapter adapter = null;
    private List<Class<? extends ItemProvider>> providerClasses = null;
    /**
     * Backing list shared with the adapter; parseRankList appends to it, and the click handler
     * indexes into it.
     */
    private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
    /**
     * Cursor sent as "lastid". "0" requests the first page, and each response replaces it with the
     * server's next value.
     */
    private String lastId = "0";
    private String timestamp = "";
    private AnswerRankActivity.UserRankCallback callback;
    private boolean isLastWeek;//查询本周或者上周

    /**
     * Read once when the view is constructed; rows with this uid do not open a profile on click.
     */
    private final String currentUid = PrefsHelper.getString("user_id");

    public AnswerRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor skips inflation and network setup.
        if (!isInEditMode()) {
            View mView = LayoutInflater.from(context).inflate(R.layout.health_rank_child_main_view, this, true);

            // Each row's providerView picks one of these two classes, so self and other rows
            // render differently.
            providerClasses = new ArrayList<>();
            providerClasses.add(HealthRankOtherItem.class);
            providerClasses.add(AnswerRankSelfItem.class);

            adapter = new TopicListAdapter(context, items, providerClasses);
            // Inflated without a parent; setupListView adds it as the list header.
            headView = LayoutInflater.from(context).inflate(R.layout.health_rank_head, null);
            listView = (PullToRefreshListView) mView.findViewById(R.id.dataListView2);
            listView.setIsDark(false);
            listView.setBackgroundColor(16777215);
            BabyDateUtils.disableOverScroll(listView);
            setupListView();
        }
    }

    private void setupListView() {
        ListView innerList = listView.getRefreshableView();
        // Adding the header shifts adapter positions; onItemClick subtracts the header count to
        // correct for this.
        innerList.addHeaderView(headView);
        listView.setAdapter(adapter);
        // With PULL_FROM_END, the gesture loads the next page, and reload is the way back to the
        // first page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                lastId = "0";
                isFirstPage = true;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
                isFirstPage = false;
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
                try {
                    // The position includes headers. For example, position 3 with one header maps
                    // to items index 2. A tap on the header gives index -1, which throws and is
                    // swallowed by the empty catch.
                    int offset = listView.getRefreshableView().getHeaderViewsCount();
                    HealthRankItem theItem = (HealthRankItem) items.get(position - offset);
                    if (null != theItem && !currentUid.equals(theItem.uid)) {
                        PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_Profile_HealthList_UserName.toKey()});
                        Intent toPageInstance = new Intent(getContext(), SelfZoneTabActivity.class);
                        toPageInstance.putExtra("im_receiver_uid", theItem.uid);
                        toPageInstance.putExtra("user_nick", theItem.nick);
                        toPageInstance.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MiscUtils.startNewTask(toPageInstance);
                    }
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

    /**
     * @param type false本周  true上周
     */
    public void setType(boolean type) {
        this.isLastWeek = type;
    }

    /**
     * Only paramMap is sent to ForumApi. query_type "B" asks for last week and "N" for this week.
     */
    private void getData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", targetUid);
        paramMap.put("lastid", lastId);
        if (isLastWeek) {
            paramMap.put("query_type", "B");
        } else {
            paramMap.put("query_type", "N");
        }
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("user_id", targetUid));
        nvps.add(new BasicNameValuePair("lastid", lastId));
        Subscriber<JSONObject> subscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // lastId is unchanged on error, so the next pull retries the same page; the
                // refresh indicator is always stopped.
                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                listView.onRefreshComplete();
            }

            @Override
            public void onNext(JSONObject data) {
                try {
                    // A parse failure is only printed, and the refresh indicator is still stopped.
                    parseRankList(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listView.onRefreshComplete();
            }
        };
        ForumApi.getInstance().getTopReplies(subscriber, paramMap);
    }

    /**
     * 转换json
     *
     * @param rank
     */
    private void parseRankList(JSONObject rank) throws JSONException {
        // A null response leaves rows and the cursor untouched.
        if (null != rank) {
            listView.notifyAllOk();
            JSONArray topics = rank.getJSONArray("list");
            listView.notifyAllOk();
            lastId = rank.getString("lastid");
            int listSize = topics.length();

            // On the first page, the callback gets the user summary before old rows are cleared. A
            // missing "userRank" key throws and skips the clearing.
            if (isFirstPage) {
                if (callback != null) {
                    callback.onRankLoaded(rank.getJSONObject("userRank"));
                }
                items.clear();
            }

            if (listSize > 0) {
                timestamp = rank.getString("timestamp");
                for (int i = 0; i < listSize; i++) {
                    JSONObject itemJson = (JSONObject) topics.getJSONObject(i);
                    HealthRankItem tempRankItem = new HealthRankItem();
                    tempRankItem.nick = itemJson.getString("nick");
                    tempRankItem.rank = itemJson.getString("rank");
                    tempRankItem.days = itemJson.getString("score");
                    tempRankItem.uid = itemJson.getString("uid");
                    tempRankItem.step_info = itemJson.getString("step");
                    tempRankItem.avatar_path = itemJson.getString("icon");

                    // Ranks "1", "2" and "3" get the gold, silver and bronze drawables; other
                    // ranks get 0, meaning no medal.
                    if ("1".equals(tempRankItem.rank)) {
                        tempRankItem.rankIconResId = R.drawable.ranking_gold;
                    } else if ("2".equals(tempRankItem.rank)) {
                        tempRankItem.rankIconResId = R.drawable.ranking_silver;
                    } else if ("3".equals(tempRankItem.rank)) {
                        tempRankItem.rankIconResId = R.drawable.ranking_bronze;
                    } else {
                        tempRankItem.rankIconResId = 0;
                    }
                    // The row matching targetUid uses the self layout, so a viewed user's own row
                    // is highlighted even when that user is not the current user.
                    if (targetUid.equals(tempRankItem.uid)) {
                        tempRankItem.providerView = AnswerRankSelfItem.class;
                    } else {
                        tempRankItem.providerView = HealthRankOtherItem.class;
                    }
                    items.add(tempRankItem);
                }
            }

            // The adapter is refreshed only when rows exist. An empty page after earlier data logs
            // the load-finished message.
            if (items.size() != 0) {// 有数据
                if (listSize == 0)
                    MiscUtils.logResource(R.string.public_load_finish);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 刷新数据
     */
    public void reload() {
        // Resets the cursor and first-page flag so the response replaces the rows and triggers the
        // callback.
        lastId = "0";
        isFirstPage = true;
        getData();
    }

    public void setCallBack(AnswerRankActivity.UserRankCallback rankCallback) {
        this.callback = rankCallback;
    }
}
