/*
 * Shows one tab of the user's product-trial list in a pull-to-refresh recycler and loads its pages
 * from the "topic@experience"/"myExperience" API. The tab index comes from the fragment arguments
 * and selects the qtype filter sent with each request. The view is set up after the view is
 * created. Load responses are flattened into parent and child ProductMyTryBean rows, each tagged
 * with a beanStatus, and those statuses later decide where a tap navigates. Loads can finish
 * before or after the view exists, so shared state (dataList, isError) carries the result across.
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
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.RefreshConfigureAdapter;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PageUrlLogic;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.newshopmall.ProductMyTryBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fragment per trial tab. Create it through newInstance so the tab index is present in the
 * arguments.
 */
public class ProductTryMyTryFragment extends Fragment {
    /**
     * Bundle key that newInstance writes the tab index under and init reads it back from.
     */
    public static String INDEX_KEY = "indexkeyvalue";
    private PullToRefreshRecycleView pullToRefreshRecycleView;
    private ProductTryAdatper productTryAdatper;
    /**
     * Items parsed from the most recent successful response only, since each success empties it
     * before parsing.
     */
    private ArrayList<ViewStateProvider> dataList;
    /**
     * True for a pull-to-refresh or empty-view retry, false for load-more. It decides whether
     * lastid is sent and whether the adapter is cleared.
     */
    private boolean isRefresh = false;
    /**
     * Tab index 0–4, translated to a qtype value in loadData and used to pick the empty-list
     * message.
     */
    private int curentIndex = 0;
    private String qtype = "";
    /**
     * Paging cursor taken from the last response. It starts empty, and a first load-more sends it
     * as it is.
     */
    private String lastid = "";
    /**
     * Set by onError so that initData, if it runs after a failed load, still shows the empty
     * state.
     */
    private boolean isError = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the index in onCreate makes it available before any view or listener is built.
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_try_my, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the recycler found in initView is already assigned.
        initData();
    }

    private void init() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt falls back to 0 when the key is missing, giving the first tab's qtype and its
            // empty message.
            curentIndex = arguments.getInt(INDEX_KEY);
        }
    }

    private void initView(View view) {
        pullToRefreshRecycleView = (PullToRefreshRecycleView) view.findViewById(R.id.prrv_my_try);

    }

    /**
     * Wires the layout, adapter, listeners and empty views. It then replays any load result that
     * arrived before the view existed.
     */
    private void initData() {

        pullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager
                .VERTICAL, false));

        productTryAdatper = new ProductTryAdatper(getContext());
        pullToRefreshRecycleView.setAdapterWithLoading(productTryAdatper);
        pullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadData(curentIndex);

            }
        });
        pullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                loadData(curentIndex);
            }
        });
        pullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
                TextView txt = (TextView) emptyView.findViewById(R.id.list_empty_text);
                // Only tab 0 gets the "never applied for a trial" message. Every other tab shows a
                // generic no-data text.
                if (curentIndex == 0) {
                    txt.setText("您还没有申请过试用呢");
                } else txt.setText("暂无数据");
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                // Tapping the empty view retries as a refresh, so lastid is omitted and old rows
                // are cleared.
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isRefresh = true;
                        loadData(curentIndex);
                    }
                });
            }

            @Override
            public void configureEmptyMoreView(View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
                TextView txt = (TextView) emptyMoreView.findViewById(R.id.list_empty_text);
                txt.setText(Misc.getStrValue(R.string.shopping_tab_empty));
            }
        });
        productTryAdatper.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                // Taps on rows with no bound object are ignored.
                if (o == null) {
                    return;
                }
                if (o instanceof ProductMyTryBean) {
                    ProductMyTryBean bean = (ProductMyTryBean) o;
                    int beanStatus = bean.beanStatus;
                    // beanStatus is set in loadData. 1 is a child product and 4 is the last child
                    // of a group, and both open the product detail page. 2 is a standalone parent
                    // and 3 is a parent followed by its children, and both open the trial's exp
                    // link.
                    switch (beanStatus) {
                        case 1:
                            //去到产品详情
                            WebIntent intent = new WebIntent(ApplicationManager.getContext());
                            intent.setTagUrl("ubaby://productDetails/new?productId=" + bean.getProdId());
                            startActivity(intent);
                            break;
                        case 2:
                        case 3:
                            PageUrlLogic.getInstance().turnToPubWebActivity(ApplicationManager.getContext(),
                                    bean.getExpLink());
                            break;
                        case 4:
                            WebIntent intent1 = new WebIntent(ApplicationManager.getContext());
                            intent1.setTagUrl("ubaby://productDetails/new?productId=" + bean.getProdId());
                            startActivity(intent1);
                            break;
                    }
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });

        // Covers a response handled before the adapter existed. An error leaves an empty state,
        // and an empty dataList is passed as null, the form used whenever there are no rows.
        if (isError) {
            productTryAdatper.addAll(null);
        } else if (dataList != null) {
            productTryAdatper.addAll(dataList.isEmpty() ? null : dataList);
        }


    }

    public void loadData(int index) {
        // Storing the index here keeps the refresh and load-more listeners requesting the same
        // tab.
        curentIndex = index;
        ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
        // For example, index 3 sends qtype "3" and index 4 sends "2". An index outside 0–4 keeps
        // whatever qtype was set last.
        switch (curentIndex) {
            case 0:
                qtype = "";
                break;
            case 1:
                qtype = "0";
                break;
            case 2:
                qtype = "1";
                break;
            case 3:
                qtype = "3";
                break;
            case 4:
                qtype = "2";
                break;
        }
        pairs.add(new BasicNameValuePair("qtype", qtype));
        // The cursor goes only with load-more, so a refresh requests the first page again.
        if (!isRefresh) {
            pairs.add(new BasicNameValuePair("lastid", lastid));
        }
        PeriodAPI.getInstance().apiAsync("topic@experience", "myExperience", pairs, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (null != json) {
                    // The list is emptied on every success, refresh or not, so it only ever holds
                    // this response's rows.
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                    } else {
                        dataList.clear();
                    }
                    // A refresh also clears the adapter, so rows from older pages are dropped
                    // before the new ones are added.
                    if (isRefresh) {
                        dataList.clear();
                        if (productTryAdatper != null) {
                            productTryAdatper.clear();
                        }
                    }
                    // Re-parses the org.json object with fastjson so array entries can bind
                    // straight to ProductMyTryBean.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json.toString());
                    lastid = jsonObject.getString("lastid");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ProductMyTryBean productMyTryBean = jsonArray.getObject(i, ProductMyTryBean.class);
                        // Each parent row starts as status 2, and the child handling below may
                        // change it to 3.
                        productMyTryBean.beanStatus = 2;
                        productMyTryBean.stateType = 2;
                        // Image paths are swapped for thumbnail URLs sized to 108dp in pixels.
                        // Children get the same treatment where they are listed.
                        productMyTryBean.setImagePath(PICOSSUtils.getThumbUrl(productMyTryBean.getImagePath(), Misc
                                .dip2px(108.0F)));
                        dataList.add(productMyTryBean);
                        List<ProductMyTryBean> prodList = productMyTryBean.getProdList();
                        String exeType = productMyTryBean.getExpType();
                        // Children copy the parent's title into des and take its apply count,
                        // whatever the exp type.
                        if (prodList != null && prodList.size() > 0) {
                            for (ProductMyTryBean bean : prodList) {
                                bean.stateType = 3;
                                bean.beanStatus = 1;
                                bean.des = productMyTryBean.getTitle();
                                bean.setApplyNum(productMyTryBean.getApplyNum());
                                // For exp type "1" the children are not listed. Instead the parent
                                // takes over the product id, report flag and topic id, and with
                                // several children the last child's values win.
                                if ("1".equals(exeType)) {
                                    productMyTryBean.setProdId(bean.getProdId());
                                    productMyTryBean.setIsReport(bean.getIsReport());
                                    productMyTryBean.setTopicId(bean.getTopicId());
                                } else {
                                    // For any other type the parent becomes status 3 and each
                                    // child is added right after it as status 1.
                                    productMyTryBean.beanStatus = 3;
                                    bean.setImagePath(PICOSSUtils.getThumbUrl(bean.getImagePath(), Misc.dip2px(108.0F)));
                                    dataList.add(bean);
                                }
                            }
                            // This marks the group's last child as status 4. The parent always
                            // comes before its children, so the size is at least 2. For example,
                            // one parent with three children gives size 4, and index 3 becomes
                            // status 4.
                            if (productMyTryBean.beanStatus == 3) {
                                int size = dataList.size();
                                if ((size - 1) > 0) {
                                    ((ProductMyTryBean) dataList.get(size - 1)).beanStatus = 4;
                                }
                            }
                        }
                    }
                    // Flags the final row of the whole page as isLast, if there is one.
                    if (dataList.size() - 1 >= 0) {
                        ((ProductMyTryBean) dataList.get(dataList.size() - 1)).isLast = 1;
                    }
                    // Before initData the adapter is still null; initData adds dataList once it exists.
                    if (productTryAdatper == null) {
                        return;
                    }
                    // An empty data array is passed as null, the same call used for no rows.
                    // Otherwise the freshly parsed rows are handed to the adapter.
                    if (jsonArray.size() == 0) {
                        productTryAdatper.addAll(null);
                    } else productTryAdatper.addAll(dataList);
                }

            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                // The server's error text is shown only when there is some.
                if (err != null && !TextUtils.isEmpty(err.errdesc)) {
                    Misc.alert(err.errdesc);
                }

                // If the view exists, it gets the empty state now. If not, isError lets initData
                // show it later.
                if (productTryAdatper != null) {
                    productTryAdatper.addAll(null);
                }
                isError = true;
            }
        });
    }

    /**
     * Builds the fragment with the tab index in its arguments, where init reads it during
     * onCreate.
     */
    public static ProductTryMyTryFragment newInstance(int curentIndex) {
        ProductTryMyTryFragment fragment = new ProductTryMyTryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INDEX_KEY, curentIndex);
        fragment.setArguments(bundle);
        return fragment;
    }
}
