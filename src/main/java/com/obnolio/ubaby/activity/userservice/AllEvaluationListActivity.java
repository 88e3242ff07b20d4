/*
 * Shows one product's reviews in a paged pull-to-refresh list, with a row of radio buttons that
 * filter by rating and carry per-rating counts. onCreate reads productId from the intent, builds
 * the views and list, then starts two independent requests: the first review page and the rating
 * counts. Every review request takes a new number from reviewRequestSeq, and its callbacks return
 * early once a newer request has started, so switching filters mid-flight cannot mix results.
 * showReviews turns a response into EvaluateModel rows and appends them, clearing first when
 * isRefresh is set. It advances page only when rows arrived.
 */
package com.obnolio.ubaby.activity.userservice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.model.EvaluateModel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllEvaluationListActivity extends Main implements View.OnClickListener {

    protected PullToRefreshRecycleView refreshView;

    protected RecyclerView recyclerView;

    private MemberFragmentAdapter adapter;

    /**
     * When true, the next accepted response clears the adapter before its rows are added; refresh
     * sets it, and loadMore sets it while page is still 1.
     */
    private boolean isRefresh = true;

    /**
     * Together with rateFilter being 0, gates writing the server's total count into the "all"
     * button label.
     */
    private boolean showTotal = true;// 是否需要显示最初的

    /**
     * Sent to the server as last_id; refresh resets it to 1, and showReviews increments it only
     * after a response that produced at least one row.
     */
    private int page = 1;

    /**
     * Incremented for every review request; a response whose number is no longer current is
     * ignored, so only the latest filter and page are shown.
     */
    private int reviewRequestSeq = 0;

    private String productId;

    LinearLayoutManager layoutManager;

    private RadioButton allRadio;

    private RadioButton bestRadio;

    private RadioButton goodRadio;

    private RadioButton worstRadio;

    /**
     * 0 means unfiltered, and the rate parameter is then left out. onClick sets 30, 20 or 10 for
     * the 好评, 中评 and 差评 buttons, and that value is sent as rate.
     */
    int rateFilter = 0;// 全部

    private View categoryGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar(true, "全部评价");

        productId = getIntent().getStringExtra("productId");

        // initViews must run before setupList, which uses refreshView, and setupList must run
        // before any request callback reaches the adapter.
        initViews();
        setupList();
        refresh();
        // The count request is separate from the paged list; its result only relabels three filter
        // buttons, and a failure leaves their labels as laid out.
        requestCounts();
    }

    /**
     * Restarts paging at 1 and marks the next response as a replacement for the whole list.
     */
    private void refresh() {
        page = 1;
        isRefresh = true;
        requestReviews();
    }

    private void loadMore() {
        // Still on page 1 (e.g. a refresh that was superseded), so the list must be cleared too.
        isRefresh = page == 1;
        requestReviews();
    }

    private void requestReviews() {
        // Bumped by every call, including load-more, so any earlier request still in flight is
        // ignored when it answers.
        final int seq = ++reviewRequestSeq;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("itemId", productId);
        // The page counter, not an item id, goes out as last_id, with a fixed page size of 20
        // rows.
        params.put("last_id", String.valueOf(page));
        params.put("page_size", "20");

        // With rateFilter 0 no rate key is sent, so the server is asked for reviews of every
        // rating.
        if (rateFilter > 0) {
            params.put("rate", String.valueOf(rateFilter));
        }

        ApiClient.getInstance().requestAsync("openapi@youzan/prod",
                "queryReply", params, new NetConfig.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response)
                            throws JSONException, SecurityException,
                            IllegalArgumentException, NoSuchMethodException,
                            InstantiationException, IllegalAccessException,
                            InvocationTargetException {
                        // A stale response, for example one for the previous filter after the user
                        // tapped another button, is dropped without touching the list or page.
                        if (seq != reviewRequestSeq) {
                            return;
                        }
                        if (response != null) {
                            // The rows sit three objects deep: response, then item_reviews_models,
                            // then data; that innermost object is passed on as the paging block.
                            showReviews(response
                                    .optJSONObject("response")
                                    .optJSONObject("item_reviews_models")
                                    .optJSONObject("data"));
                        } else {
                            // A null response is handled like an error: null is handed to the
                            // adapter and page stays unchanged.
                            adapter.addItems(null);
                        }
                    }

                    @Override
                    public void onError(JSONObject rawResponse, ErrorInfo error) {
                        if (seq != reviewRequestSeq) {
                            return;
                        }
                        adapter.addItems(null);
                        // Only a non-empty error message is logged; the list itself gets the same
                        // null as for a null response.
                        if (error != null && !TextUtils.isEmpty(error.message)) {
                            MiscUtils.logMessage(error.message);
                        }
                    }
                });
    }

    private void requestCounts() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("itemId", productId));
        ApiClient.getInstance().requestAsync("openapi@youzan/prod/reply",
                "count", params, new NetConfig.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response)
                            throws JSONException, SecurityException,
                            IllegalArgumentException, NoSuchMethodException,
                            InstantiationException, IllegalAccessException,
                            InvocationTargetException {
                        // Each count is read with optInt, which yields 0 when the key is absent.
                        // For example, bestNum 12 labels the first filter "好评(12)".
                        if (response != null) {
                            bestRadio.setText("好评(" + response.optInt("bestNum")
                                    + ")");
                            goodRadio.setText("中评("
                                    + response.optInt("commonNum") + ")");
                            worstRadio.setText("差评("
                                    + response.optInt("badNum") + ")");
                        }
                    }

                    // Count failures are ignored, so the buttons keep their layout text.
                    @Override
                    public void onError(JSONObject rawResponse, ErrorInfo error) {
                    }
                });
    }

    /**
     * Parses one page, then applies it in a fixed order: clear if refreshing, update the total
     * label, advance page, append. Example: the first page brings 20 items with isRefresh true, so
     * the list is cleared, page goes 1→2 and 20 rows are added. The next load-more sends last_id 2
     * with isRefresh false, so its rows are appended.
     */
    private void showReviews(JSONObject paging) {
        List<ViewStateProvider> datas = new ArrayList<ViewStateProvider>();
        JSONArray array = paging.optJSONArray("items");
        if (array != null && array.length() != 0) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = array.optJSONObject(i);
                EvaluateModel model = new EvaluateModel();
                model.stateType = 13;
                model.avatarUrl = item.optString("fans_picture");
                model.nickname = item.optString("fans_nickname");
                // desc_rate is read as a double and narrowed to float; optDouble yields NaN when
                // the key is missing.
                model.rating = (float) item.optDouble("desc_rate");
                model.content = item.optString("review");
                model.time = item.optString("created_time");

                JSONArray pictures = item.optJSONArray("picture");

                if (pictures != null && pictures.length() != 0) {
                    int plen = pictures.length();

                    for (int j = 0; j < plen; j++) {
                        PictureItem pic = new PictureItem();
                        // Each entry of the picture array is read as a string into originalPic.
                        // appSize is set to 999 for every picture.
                        pic.originalPic = pictures.optString(j);
                        pic.appSize = 999;
                        model.pictures.add(pic);
                    }
                }

                datas.add(model);
            }
        }

        // Clearing after parsing but before adding means a refresh that returns no items still
        // empties the old rows.
        if (isRefresh) {
            adapter.clearItems();
        }

        // The total comes from paginator.total_count and only in the unfiltered view. The filter
        // row is made visible only when that total is positive.
        if (showTotal && rateFilter == 0) {
            JSONObject pageInfo = paging.optJSONObject("paginator");
            int total = pageInfo.optInt("total_count");
            if (total > 0) {
                categoryGroup.setVisibility(View.VISIBLE);
                allRadio.setText("全部(" + total + ")");
            }
        }
        // An empty page leaves page unchanged, so the next load-more asks for the same last_id
        // again.
        if (datas.size() > 0) {
            page++;
        }
        adapter.addItems(datas);
    }

    /**
     * All four radio buttons share this activity as their click listener; onClick tells them apart
     * by view id.
     */
    private void initViews() {
        refreshView = (PullToRefreshRecycleView) findViewById(R.id.contentListView);
        recyclerView = refreshView.get();

        categoryGroup = findViewById(R.id.rg_category);

        allRadio = (RadioButton) findViewById(R.id.rb_evlluation_all);
        allRadio.setOnClickListener(this);
        bestRadio = (RadioButton) findViewById(R.id.rb_evlluation_best);
        bestRadio.setOnClickListener(this);
        goodRadio = (RadioButton) findViewById(R.id.rb_evlluation_good);
        goodRadio.setOnClickListener(this);
        worstRadio = (RadioButton) findViewById(R.id.rb_evaluate_worst);
        worstRadio.setOnClickListener(this);
    }

    protected void setupList() {

        // The null check makes setupList do its work once; a second call leaves the existing
        // adapter and listeners in place.
        if (adapter == null) {
            adapter = new MemberFragmentAdapter(getContext());
            refreshView.setLayoutManager(layoutManager = new LinearLayoutManager(
                    getContext()));

            // Reaching the end of the list calls loadMore, which requests the current page value
            // without resetting it.
            refreshView
                    .setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {

                        @Override
                        public void onLoadMore() {
                            loadMore();
                        }
                    });

            refreshView.setAdapterWithLoading(adapter);

            // An empty list shows "商品暂无评价" and reloads page 1 when tapped. The error view shows
            // the same text but gets no tap handler here.
            refreshView.setEmptyViewCallback(new EmptyViewCallback() {
                @Override
                public void onEmptyView(View emptyView) {
                    super.onEmptyView(emptyView);

                    ((TextView) emptyView.findViewById(R.id.list_empty_text))
                            .setText("商品暂无评价");

                    emptyView.findViewById(R.id.empty_supplement_view)
                            .setVisibility(View.VISIBLE);

                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh();
                        }
                    });
                }

                @Override
                public void onErrorView(View errorView) {
                    super.onErrorView(errorView);
                    ((TextView) errorView.findViewById(R.id.list_empty_text))
                            .setText("商品暂无评价");
                }
            });

            // Item taps do nothing, and long presses return false, so they are not consumed.
            adapter.setOnItemClickListener(new ItemClickListener() {

                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder vh,
                        final Object data, int position) {

                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh,
                        final Object data, int position) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch checks its own button, sets rateFilter, refreshes, then unchecks the other
        // three by hand. rateFilter has to be assigned before refresh(), because the request reads
        // it immediately.
        int id = v.getId();

        if (id == R.id.rb_evlluation_all) {
            allRadio.setChecked(true);
            rateFilter = 0;
            refresh();
            bestRadio.setChecked(false);
            goodRadio.setChecked(false);
            worstRadio.setChecked(false);
        } else if (id == R.id.rb_evlluation_best) {
            bestRadio.setChecked(true);
            rateFilter = 30;
            refresh();
            allRadio.setChecked(false);
            goodRadio.setChecked(false);
            worstRadio.setChecked(false);
        } else if (id == R.id.rb_evlluation_good) {
            goodRadio.setChecked(true);
            rateFilter = 20;
            refresh();
            bestRadio.setChecked(false);
            allRadio.setChecked(false);
            worstRadio.setChecked(false);
        } else if (id == R.id.rb_evaluate_worst) {
            worstRadio.setChecked(true);
            rateFilter = 10;
            refresh();
            bestRadio.setChecked(false);
            goodRadio.setChecked(false);
            allRadio.setChecked(false);
        }
    }
}
