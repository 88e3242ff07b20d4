/*
 * Lists one user's knowledge articles page by page from the getMyKnowledgeByPage call, using
 * lastId from each response as the cursor for the next request. The constructor fires the first
 * request at once. A swipe sets refreshing and resets the cursor so the next parse replaces the
 * rows; load-more keeps the cursor and appends. Each parsed article is added after a divider bean,
 * and tapping an article opens KnowledgeActivity with its id.
 */
package com.obnolio.ubaby.views.userself;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.provider.impl.view.EmptyDividerViewProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.adapter.ViewProviderRecyclerAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfKnowledgeTabView extends SelfTabBaseView implements TopicClickListener {

    /**
     * Shared with the adapter; after a page of n articles it holds 2n entries, divider then
     * article, e.g. 3 articles give dividers at 0, 2, 4 and articles at 1, 3, 5.
     */
    private volatile List<ViewStateProvider> items = new ArrayList<>();

    /**
     * Empty string asks for the first page; replaced with the response's lastId only after a page
     * parses without error.
     */
    public String lastId = "";

    public String uid;

    /**
     * initList must come before loadData, because both callbacks use the adapter that initList
     * creates.
     */
    public SelfKnowledgeTabView(Context context, AttributeSet attrs, String uid) {
        super(context, attrs);
        this.uid = uid;
        initList();
        loadData();
    }

    public void initList() {

        itemProviders.add(KnowledgeViewProvider.class);
        itemProviders.add(EmptyDividerViewProvider.class);

        adapter = new ViewProviderRecyclerAdapter(itemProviders, ApplicationManager.getContext(), items, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        setRefreshListener(new RefreshListener() {

            @Override
            public void onRefresh() {
                // Makes parseResponse clear the old rows before appending the new page.
                refreshing = true;
                // Without this reset a refresh would fetch the page after the last one loaded
                // instead of the first.
                lastId = "";
                loadData();

            }

            @Override
            public void onLoadMore() {
                // Clears a refreshing flag left by an earlier swipe, so this page is appended
                // instead of replacing the list.
                refreshing = false;
                loadData();
                PageTracker.getInstance().track(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_KnowledgeList_More.toKey() });
            }
        });
    }

    public void loadData() {
        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        parameters.add(new BasicNameValuePair("uid", uid));
        parameters.add(new BasicNameValuePair("lastId", lastId));
        ApiClient.getInstance().requestAsync("wiki@knowledgeNew", "getMyKnowledgeByPage", parameters, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                // Clears the loading flag that the base view set before starting this request, so
                // the next scroll to the bottom can start another load.
                setIsLoading(false);
                parseResponse(result);
            }

            @Override
            public void onError(JSONObject result, ErrorInfo error) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                setIsLoading(false);
                // The same adapter state the parse-failure path sets; items and lastId are left as
                // they were.
                adapter.setState(2);
                adapter.notifyDataSetChanged();

            }
        });
    }

    public void parseResponse(JSONObject obj) {
        try {
            JSONArray array = obj.getJSONArray("list");
            // One timestamp per page, copied onto every article below.
            String timestamp = obj.getString("timestamp");
            String newLastId = obj.getString("lastId");
            List<ViewStateProvider> list = new ArrayList<>();
            int length = array.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    // The divider is added before each article, so the article is always the
                    // second entry of each pair.
                    DividBean divid = new DividBean();
                    divid.viewProvider = EmptyDividerViewProvider.class;
                    list.add(divid);

                    KnowledgeBean knowledge = new KnowledgeBean();
                    JSONObject kobj = array.getJSONObject(i);
                    knowledge.title = kobj.getString("title");
                    knowledge.typeId = kobj.getString("typeId");
                    knowledge.des = kobj.getString("des");
                    knowledge.indexPic = kobj.getString("indexPic");
                    knowledge.lookNum = kobj.getString("lookNum");
                    knowledge.favNum = kobj.getString("favNum");
                    knowledge.updateTime = kobj.getString("updateTime");
                    knowledge.timestamp = timestamp;
                    knowledge.id = kobj.getString("id");
                    knowledge.viewProvider = KnowledgeViewProvider.class;
                    list.add(knowledge);
                }
            }
            // The old items are cleared only after the whole page has parsed, so a response
            // missing any key leaves the current items and lastId in place.
            if (refreshing) {
                items.clear();
            }
            items.addAll(list);
            // The cursor advances even when the page is empty, taking whatever lastId the server
            // returned.
            lastId = newLastId;
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            // Worked cases: no rows at all shows the empty text; rows held but this page added
            // none sets state 1; a page that added rows sets state 0.
            if (items.size() == 0) {
                adapter.setEmptyModeWithText(true, MiscUtils.getStringResource(R.string.self_knowledge_empty));
            } else {
                adapter.setEmptyMode(false);
                if (list.size() == 0) {
                    adapter.setState(1);
                } else {
                    adapter.setState(0);
                }
            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            adapter.setState(2);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int position) {
        // The row is cast straight to KnowledgeBean and its id sent as a String extra.
        KnowledgeBean knowledgeItem = (KnowledgeBean) items.get(position);
        if (knowledgeItem != null) {
            Intent intent = new Intent(ApplicationManager.getContext(), KnowledgeActivity.class);
            intent.putExtra("knowledge_id", knowledgeItem.id + "");
            MiscUtils.startNewTask(intent);
        }
    }

}
