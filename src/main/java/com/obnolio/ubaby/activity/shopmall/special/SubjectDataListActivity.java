/*
 * Shows one featured-subject category's subjects as a paged RecyclerView list and opens each row
 * either as a web page or a subject detail. onCreate reads the category id and title from the
 * intent. initViews builds the list, adapter and listeners and sets the lastId cursor to "0", and
 * then loadData requests the first page. loadData sends the category, cursor and saved visit time.
 * On success it keeps the new cursor, and parseList turns "list" into ProductModel rows, clearing
 * the adapter first when isRefresh is set. finish stores the current time for the next request's
 * "lastdate".
 */
package com.obnolio.ubaby.activity.shopmall.special;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述
 * 精选专题专题子列表
 */

public class SubjectDataListActivity extends Main {
    private String typeId, typeTitle;
    /**
     * Paging cursor. It is "0" for the first page and is replaced by the server's "lastid" after
     * each success.
     */
    private String lastId;
    PullToRefreshRecycleView listView;
    protected ShoppingAdapter adapter;
    /**
     * Read when a response arrives, so the kind of the latest request decides whether parseList
     * clears before adding. It starts true so the first page replaces the empty list.
     */
    private boolean isRefresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeId = getIntent().getStringExtra("subjectTypeId");
        typeTitle = getIntent().getStringExtra("subjectTypeTitle");
        setTitleBar(true, StringUtils.abbreviate(typeTitle, 0, 13));
        // initViews must come first: it creates the adapter the callbacks use and sets lastId to
        // "0".
        initViews();
        loadData();
    }

    @Override
    protected View initContentView(View v) {
        return super.initContentView(MiscUtils.inflateView(R.layout.producttryoldlistactivity));
    }

    private void loadMore() {
        // Keeps the cursor, so the reply is appended after the current rows.
        isRefresh = false;
        loadData();
    }

    private void refresh() {
        isRefresh = true;
        // Resetting the cursor together with isRefresh makes the reply replace every row.
        lastId = "0";
        loadData();
    }

    private void initViews() {
        listView = (PullToRefreshRecycleView) findViewById(R.id.prrv_view);
        // With no item animator, rows are added and cleared without animation.
        listView.get().setItemAnimator(null);
        adapter = new ShoppingAdapter(getContext());
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new ListDividerDecoration.Builder(getContext()).setColor(0xFFF1F1F1).setHeight(MiscUtils.dpToPx(10.0f)).build());
        listView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        listView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        listView.setAdapterWithLoading(adapter);
        listView.setEmptyViewCallback(new EmptyViewCallback() {
            @Override
            public void onErrorView(View emptyView) {
                // The error view restarts from the first page when tapped, and it also shows the
                // supplement view that the plain empty view leaves hidden.
                super.onErrorView(emptyView);
                ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                });
            }

            @Override
            public void onEmptyView(View emptyView) {
                super.onEmptyView(emptyView);
                ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
            }
        });
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object bean, int position) {
                // Only ProductModel rows react; any other bean is ignored.
                if (bean != null) {
                    if (bean instanceof ProductModel) {
                        ProductModel product = (ProductModel) bean;
                        // 有外链时打开网页，否则进入专题详情
                        if (!TextUtils.isEmpty(product.linkUrl)) {
                            // A non-empty link_url opens in a web page; otherwise the subject
                            // detail page opens with the row's subjectId.
                            WebIntent intent = new WebIntent(getContext());
                            intent.setTagUrl(product.linkUrl);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ApplicationManager.getContext(), ShowSubjectActivity.class);
                            intent.putExtra("subjectId", product.id);
                            startActivity(intent);
                        }

                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object bean, int position) {
                return false;
            }
        });
        lastId = "0";
    }

    public void loadData() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("type_id", typeId));
        params.add(new BasicNameValuePair("lastid", lastId));
        // Falls back to "0" when no visit time has been saved yet.
        String lastTime = PrefsHelper.getString("subjectdata_last_time");
        if (TextUtils.isEmpty(lastTime)) {
            lastTime = "0";
        }
        params.add(new BasicNameValuePair("lastdate", lastTime));

        ApiClient.getInstance().requestAsync("topic@subject", "subjectChoiceList", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException,
                    SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                // optString gives "" when lastid is missing, and that empty value is what the next
                // loadMore sends.
                lastId = result.optString("lastid");
                parseList(result);
            }

            @Override
            public void onError(JSONObject errorResult, ErrorInfo e) {
                // Passes null, the same value parseList hands over for an empty page.
                adapter.addItems(null);
                if (e != null && !TextUtils.isEmpty(e.message)) {
                    MiscUtils.logMessage(e.message);
                }
            }
        });
    }

    public void parseList(JSONObject result) throws JSONException {
        List<ViewStateProvider> mShoppingModels = new ArrayList<ViewStateProvider>();
        JSONArray array = result.getJSONArray("list");
        int size = array.length();
        // An empty page becomes null rather than an empty list before reaching the adapter.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ProductModel shoppingBean = new ProductModel();
                JSONObject obj = array.getJSONObject(i);
                // title and imagePath are optional; a missing key leaves the model's default
                // value.
                if (obj.has("title")) {
                    shoppingBean.title = obj.getString("title");
                }
                PictureModel picture = new PictureModel();
                if (obj.has("imagePath")) {
                    picture.originalPic = obj.getString("imagePath");
                }
                // Read back by the item click as the "subjectId" extra.
                shoppingBean.id = obj.optString("subjectId");
                shoppingBean.mPictureModel = picture;
                // Every row gets the same stateType, 29.
                shoppingBean.stateType = 29;

                // The isNew value is carried as a string in productBand, and optString gives ""
                // when it is absent.
                shoppingBean.productBand = obj.optString("isNew");
                shoppingBean.linkUrl = obj.optString("link_url");
                mShoppingModels.add(shoppingBean);
            }
        } else {
            mShoppingModels = null;
        }
        // On pull-down, isRefresh is true and lastId is "0", so old rows are cleared before the
        // first page is added. A load-more reply skips the clear and is appended.
        if (isRefresh) {
            adapter.clearItems();
        }
        adapter.addItems(mShoppingModels);
    }

    @Override
    public void finish() {
        super.finish();
        // The visit time is recorded on every exit, unlike the category screen, which records it
        // only after a category was opened.
        PrefsHelper.put("subjectdata_last_time", String.valueOf(System.currentTimeMillis()));
    }
}
