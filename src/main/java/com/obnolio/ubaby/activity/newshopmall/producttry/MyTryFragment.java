/*
 * Shows one tab of the user's trial applications as a pull-to-refresh list, filtered by the index
 * passed to newInstance. onCreate reads the filter into tryType, onCreateView binds the list view,
 * and onViewCreated wires refresh, load-more, the empty and error views, item clicks, and any rows
 * that arrived before the view existed. loadData maps the filter to a qtype parameter, adds the
 * last seen id for paging, and flattens each response: every box becomes a row, and its products
 * become rows beneath it unless the box's experience type is "1", in which case the box takes over
 * the product's fields. The request callbacks share isRefreshing, lastId, dataList and loadFailed
 * with the view code.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.model.newshopmall.ProductMyTryBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTryFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the filter index and readArguments reads it back.
     */
    public static String INDEX_KEY = "indexkeyvalue";

    private PullToRefreshRecycleView recyclerView;
    private TryListAdapter adapter;
    /**
     * Set by the refresh and load-more listeners before each loadData call; when true, the request
     * leaves out lastid and a successful response clears the adapter first.
     */
    private boolean isRefreshing = false;// 下拉刷新

    /**
     * Rows built from the latest successful response; kept so that setupRecyclerView can show data
     * that arrived before the view existed.
     */
    private ArrayList<ViewStateProvider> dataList;
    private int tryType = 0;// 列表筛选类型，0为全部
    private String qType = "";// 请求参数qtype
    private String lastId = "";// 最后一条数据的ID
    /**
     * Set when a request fails; setupRecyclerView then starts the new adapter in its null-data
     * state.
     */
    private boolean loadFailed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so tryType is already set when the listeners and empty-view
        // texts use it.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_try_my, container, false);
        bindViews(mainView);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    private void readArguments() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key also yields 0 from getInt, which is the unfiltered tab.
            tryType = bundle.getInt(INDEX_KEY);
        }
    }

    private void bindViews(View mainView) {
        recyclerView = (PullToRefreshRecycleView) mainView.findViewById(R.id.prrv_my_try);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new TryListAdapter(getContext());
        recyclerView.setAdapterWithLoading(adapter);
        // A refresh sets the flag so that the request omits lastid and the success path clears the
        // old rows.
        recyclerView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                loadData(tryType);
            }
        });
        recyclerView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more clears the flag, so the request carries lastid and asks for the next
                // page.
                isRefreshing = false;
                loadData(tryType);

            }
        });

        recyclerView.setEmptyViewCallback(new EmptyViewCallback() {
            @Override
            public void onErrorView(View v) {
                super.onErrorView(v);
                TextView emptyText = (TextView) v.findViewById(R.id.list_empty_text);
                // The unfiltered tab says the user has never applied; filtered tabs show a generic
                // no-data text.
                if (tryType == 0) {
                    emptyText.setText("您还没有申请过试用呢");
                } else {
                    emptyText.setText("暂无数据");
                }
                v.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                // Tapping the error view retries as a full refresh from the first page.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefreshing = true;
                        loadData(tryType);
                    }
                });
            }

            @Override
            public void onEmptyView(View v) {
                super.onEmptyView(v);
                TextView emptyText = (TextView) v.findViewById(R.id.list_empty_text);
                emptyText.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, Object obj, int pos) {
                // Only ProductMyTryBean rows react; the instanceof check also rejects null.
                if (null != obj && obj instanceof ProductMyTryBean) {
                    ProductMyTryBean type = (ProductMyTryBean) obj;

                    // beanStatus 1 and 4 mark product rows, which open the product detail page by
                    // product id; 2 and 3 mark box rows, which open the box's experience link.
                    switch (type.beanStatus) {
                        case 1:
                        case 4:
                            WebIntent webIntent = new WebIntent(ApplicationManager.getContext());
                            webIntent.setTagUrl("ubaby://productDetails/new?productId=" +  type.getProdId());
                            startActivity(webIntent);
                            break;
                        case 2:
                        case 3:
                            WebUrlChecker.getInstance().openPubWeb(ApplicationManager.getContext(), type.getExpLink());
                            break;
                        default:
                            break;
                    }

                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, Object obj, int pos) {
                return false;
            }
        });

        // If a load failed before this view existed, the new adapter starts in the null-data
        // state; rows loaded before it are added now.
        if (loadFailed) {
            adapter.addItems(null);
        } else if (dataList != null) {
            adapter.addItems(dataList.isEmpty() ? null : dataList);
        }

    }

    public void loadData(final int index) {
        // Stores the index so that later refreshes, retries and empty-view texts use the same
        // filter.
        tryType = index;
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // 筛选类型对应的请求参数
        switch (tryType) {
            case 0:
                //全部
                qType = "";
                break;
            case 1:
                qType = "0";
                break;
            case 2:
                qType = "1";
                break;
            case 3:
                qType = "3";
                break;
            case 4:
                qType = "2";
                break;
            default:
                break;
        }
        params.add(new BasicNameValuePair("qtype", qType));
        // 不是刷新
        if (!isRefreshing) {
            // 下一页加载最后一条数据的ID
            params.add(new BasicNameValuePair("lastid", lastId));
        }

        // Requests the user's trial list from the myExperience method of the topic@experience
        // service with the parameters built above.
        ApiClient.getInstance().requestAsync("topic@experience", "myExperience", params, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A null response changes nothing, not even lastId.
                if (null != jsonObject) {
                    // dataList is rebuilt from this response alone on each success.
                    if (null == dataList) {
                        dataList = new ArrayList<>();
                    } else {
                        dataList.clear();
                    }
                    // 刷新数据的清空
                    if (isRefreshing) {
                        dataList.clear();
                        if (null != adapter) {
                            adapter.clearItems();
                        }
                    }

                    // Converts the org.json object to fastjson by re-parsing its string form, so
                    // that fastjson's typed getObject can be used below.
                    com.alibaba.fastjson.JSONObject jo = JSON.parseObject(jsonObject.toString());
                    // 加载下一页的参数
                    lastId = jo.getString("lastid");
                    JSONArray ja = jo.getJSONArray("data");
                    for (int i = 0; i < ja.size(); i++) {
                        ProductMyTryBean tryBean = ja.getObject(i, ProductMyTryBean.class);
                        // Each array element becomes a box row: beanStatus 2 (a box shown alone)
                        // and stateType 2 (drawn by TryBoxDelegate), with its image path replaced
                        // by a 108 dp thumbnail URL.
                        tryBean.beanStatus = 2;
                        tryBean.stateType = 2;
                        tryBean.setImagePath(LinkBuilder.buildThumbUrl(tryBean.getImagePath(), MiscUtils.dpToPx(108.0F)));
                        dataList.add(tryBean);
                        List<ProductMyTryBean> tryProdBeans = tryBean.getProdList();
                        String expType = tryBean.getExpType();
                        if (tryProdBeans != null && tryProdBeans.size() > 0) {
                            for (ProductMyTryBean productMyTryBean : tryProdBeans) {
                                // Each product becomes a TryGoodDelegate row (stateType 3) with
                                // beanStatus 1, the box title as its description and the box's
                                // apply number.
                                productMyTryBean.stateType = 3;
                                productMyTryBean.beanStatus = 1;
                                productMyTryBean.des = tryBean.getTitle();
                                productMyTryBean.setApplyNum(tryBean.getApplyNum());
                                // For experience type "1" the product is not listed; its prodId,
                                // isReport and topicId are copied onto the box, so when there are
                                // several products the last one's values remain.
                                if ("1".equals(expType)) {
                                    tryBean.setProdId(productMyTryBean.getProdId());
                                    tryBean.setIsReport(productMyTryBean.getIsReport());
                                    tryBean.setTopicId(productMyTryBean.getTopicId());
                                } else {
                                    // Any other type lists the product under the box and marks the
                                    // box as having rows below it (beanStatus 3).
                                    tryBean.beanStatus = 3;
                                    productMyTryBean.setImagePath(LinkBuilder.buildThumbUrl(productMyTryBean.getImagePath(), MiscUtils.dpToPx(108.0F)));
                                    dataList.add(productMyTryBean);
                                }
                            }
                            // Marks the last product of this box as beanStatus 4 so that it draws
                            // the divider. Example: box B with products P1 and P2 of type "2"
                            // gives [B:3, P1:1, P2:4]. The size check needs at least two rows, and
                            // the box plus one product always provide them here.
                            if (tryBean.beanStatus == 3) {
                                if (dataList.size() - 1 > 0) {
                                    ((ProductMyTryBean) dataList.get(dataList.size() - 1)).beanStatus = 4;
                                }
                            }

                        }
                    }
                    // 设置最后一条item，来隐藏分割线
                    if (dataList.size() - 1 >= 0) {
                        ((ProductMyTryBean) dataList.get(dataList.size() - 1)).isLast = 1;
                    }

                    // An empty data array passes null to the adapter, as onError does. lastId has
                    // already been replaced by then. Before the view exists, setupRecyclerView adds
                    // dataList.
                    if (null == adapter) {
                        return;
                    }
                    if (ja.size() == 0) {
                        adapter.addItems(null);
                    } else {
                        adapter.addItems(dataList);
                    }
                }

            }


            @Override
            public void onError(JSONObject error, ErrorInfo errorInfo) {
                // The error message is only logged.
                if (null != errorInfo && !TextUtils.isEmpty(errorInfo.message)) {
                    MiscUtils.logMessage(errorInfo.message);
                }
                // Before the view exists only the flag is set, and setupRecyclerView reads it
                // later.
                if (null != adapter) {
                    adapter.addItems(null);
                }
                loadFailed = true;
            }
        });
    }

    /**
     * Puts the filter index in the arguments bundle, where onCreate reads it back into tryType.
     */
    public static MyTryFragment newInstance(int index) {
        MyTryFragment fragment = new MyTryFragment();
        Bundle arg = new Bundle();
        arg.putInt(INDEX_KEY, index);
        fragment.setArguments(arg);
        return fragment;
    }
}
