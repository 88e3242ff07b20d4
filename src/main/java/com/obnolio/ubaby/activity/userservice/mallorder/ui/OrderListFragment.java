/*
 * Shows one tab of a mall order list with pull-to-refresh and load-more paging. initList builds
 * the adapter, listeners and decoration once. The first tab loads in onCreateView and the other
 * tabs load through loadData. refreshOrders requests from lastid 0, records the server timestamp
 * and replaces the list. loadMoreOrders sends the stored lastId and appends to the list. Both go
 * through parseOrders, which turns order JSON into MallOrderItem rows with cent amounts formatted
 * as prices and expiry times for the countdown. The pendingRefresh flag defers a refresh until the
 * tab becomes visible.
 */
package com.obnolio.ubaby.activity.userservice.mallorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.mallorder.CountdownListAdapter;
import com.obnolio.ubaby.activity.userservice.mallorder.MallOrderDetailActivity;
import com.obnolio.ubaby.activity.userservice.mallorder.QueRenOrderActivity;
import com.obnolio.ubaby.activity.userservice.mallorder.beens.MallOrderItem;
import com.obnolio.ubaby.ximalaya.BaseFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Paging cursor that each response overwrites. When the response has no lastid, optString
     * stores "", and the next load-more sends that.
     */
    private String lastId = "0";
    CountdownListAdapter adapter;
    protected PullToRefreshRecycleView refreshView;
    protected RecyclerView recyclerView;
    /**
     * Taken from each refresh response only, so pages appended by load-more reuse the timestamp of
     * the last refresh.
     */
    private long serverTime;
    /**
     * Read from the "orderType" argument and sent as qtype only when non-empty, so an empty type
     * requests without a filter.
     */
    private String orderType;

    public static OrderListFragment newInstance() {
        return new OrderListFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mallorder_tab_child_fragment_layout, container, false);

        refreshView = (PullToRefreshRecycleView) view.findViewById(R.id.pullToRefreshRecycleView);
        rootView = view;

        initViews(view);

        // Stays -1 when there are no arguments, so such a fragment does not load here.
        int tabposition = -1;
        if (getArguments() != null) {
            orderType = getArguments().getString("orderType");
            tabposition = getArguments().getInt("tabposition");
        }

        // Only the tab at position 0 loads at creation; other tabs wait for loadData.
        if (tabposition == 0) {
            initList();
            refreshOrders();
        }

        return view;
    }

    private void initViews(View view) {

    }

    @Override
    protected void loadData() {
        // initList returns early once the adapter exists, so calling it again after onCreateView
        // is harmless.
        initList();
        refreshOrders();
    }

    /**
     * Set by setRefreshDelay(1) and used up the next time this fragment becomes visible.
     * Every refresh clears it first.
     */
    private boolean pendingRefresh = false;

    /**
     * After an order changed: 0 refreshes the shown tab now, 1 refreshes a hidden tab once it is
     * shown again.
     */
    public void setRefreshDelay(int delay) {
        if (delay == 0) {
            refreshOrders();
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible && pendingRefresh) {
            pendingRefresh = false;
            refreshOrders();
        }
    }

    protected void initList() {

        // Guard so the listeners and the divider decoration are attached only once. Adding the
        // decoration twice would stack the dividers.
        if (adapter == null) {
            adapter = new CountdownListAdapter(getContext(), 0);
            refreshView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Read after the layout manager is set, and used for the decoration below.
            recyclerView = refreshView.get();

            refreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMoreOrders();
                }
            });

            refreshView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshOrders();
                }
            });

            recyclerView.addItemDecoration(new ListDividerDecoration.Builder(getContext()).setColor(0xFFF1F1F1).setHeight(MiscUtils.dpToPx(10)).build());

            refreshView.setAdapterWithLoading(adapter);

            // The error and empty states show the same text. Only the error state shows the
            // supplement view and makes the whole view tap-to-retry.
            refreshView.setEmptyViewCallback(new EmptyViewCallback() {
                @Override
                public void onErrorView(View view) {
                    super.onErrorView(view);
                    TextView tv = (TextView) view.findViewById(R.id.list_empty_text);
                    tv.setText("还没有订单哦，赶快去下单吧");
                    View supplementView = view.findViewById(R.id.empty_supplement_view);
                    supplementView.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshOrders();
                        }
                    });
                }

                @Override
                public void onEmptyView(View view) {
                    super.onEmptyView(view);
                    TextView tv = (TextView) view.findViewById(R.id.list_empty_text);
                    tv.setText("还没有订单哦，赶快去下单吧");
                }
            });

            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                    // instanceof already rejects null, so items of any other type ignore taps.
                    if (o != null && o instanceof MallOrderItem) {
                        MallOrderItem item = (MallOrderItem) o;
                        // DFK orders open the confirmation page with request code 68, and
                        // onActivityResult refreshes when the same code comes back as the result.
                        if (TextUtils.equals("DFK", item.orderStatus)) {
                            Intent intent = new Intent(view.getContext(), QueRenOrderActivity.class);
                            intent.putExtra("source", "DFK");
                            intent.putExtra("mOrderId", item.id);
                            intent.putExtra("payType", "0");
                            startActivityForResult(intent,68);
                        } else {
                            // Orders marked YGB, including those closed locally by the countdown,
                            // do nothing on tap. Every other status opens the detail page.
                            if (!TextUtils.equals("YGB", item.orderStatus)) {
                                Intent intent = new Intent(view.getContext(), MallOrderDetailActivity.class);
                                intent.putExtra("productOrderId", item.id);
                                startActivity(intent);
                            }
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                    // Returns true so a long press is consumed and takes no further action.
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void refreshOrders() {
        // Clears the flag so a refresh that was pending does not run again when the tab next
        // becomes visible.
        pendingRefresh = false;

        HashMap<String, String> params = new HashMap<>();
        // Always restarts from the first page, whatever lastId currently holds.
        params.put("lastid", "0");
        if (!TextUtils.isEmpty(orderType)) {
            params.put("qtype", orderType);
        }

        // The JSON response comes through onNext, and the cast assumes the API emits a JSONObject.
        ForumApi.getInstance().loadNotices(new rx.Subscriber() {

            @Override
            public void onNext(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                adapter.addItems(null);
            }

            public void handleResponse(JSONObject response) {
                // Must be stored before parseOrders, because every item's timestamp and expiry are
                // derived from it.
                serverTime = response.optLong("timestamp");

                JSONObject dataObj = response.optJSONObject("data");
                if (dataObj != null) {
                    lastId = dataObj.optString("lastid");

                    JSONArray array = dataObj.optJSONArray("orderList");
                    // Old rows are cleared only when a new orderList is present, so a response
                    // without one leaves the list as it was.
                    if (array != null) {
                        adapter.clearItems();
                        parseOrders(array);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, params);
    }

    public void loadMoreOrders() {
        HashMap<String, String> params = new HashMap<>();

        // Continues from the cursor the last response returned.
        params.put("lastid", lastId);
        if (!TextUtils.isEmpty(orderType)) {
            params.put("qtype", orderType);
        }

        ForumApi.getInstance().loadNotices(new rx.Subscriber() {

            @Override
            public void onNext(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                adapter.addItems(null);
            }

            public void handleResponse(JSONObject response) {
                JSONObject dataObj = response.optJSONObject("data");
                if (dataObj != null) {
                    lastId = dataObj.optString("lastid");
                    JSONArray array = dataObj.optJSONArray("orderList");
                    if (array != null) {
                        // Appends without clearing and without calling notifyDataSetChanged here.
                        parseOrders(array);
                    }
                }
            }
        }, params);
    }

    /**
     * All items of the page go to the adapter in a single addItems call at the end.
     */
    private void parseOrders(JSONArray array) {
        List<ViewStateProvider> items = new ArrayList<>();
        int size = array.length();
        // Always two decimal places with at least one integer digit, for example 0.5 becomes 0.50.
        DecimalFormat df = new DecimalFormat("######0.00");
        for (int i = 0; i < size; i++) {
            JSONObject orderObj = array.optJSONObject(i);
            MallOrderItem orderItem = new MallOrderItem();
            orderItem.timestamp = serverTime;
            // closeLeftTime is in seconds and is scaled to milliseconds. With serverTime 1000000
            // and closeLeftTime 600, expirationTime is 1600000.
            orderItem.expirationTime = serverTime + (orderObj.optInt("closeLeftTime") * 1000); //expirationTime 过期时间
            orderItem.id = orderObj.optString("orderId");
            // The index within this page, so each appended page starts again at 0.
            orderItem.position = i;
            orderItem.orderStatus = orderObj.optString("statusCode");
            orderItem.statusName = orderObj.optString("statusName");

            JSONArray productArray = orderObj.optJSONArray("skuList");
            orderItem.counts = orderObj.optString("counts");
            // Only the first SKU's name, info, price and image are shown for an order.
            if (productArray != null && productArray.length() > 0) {
                JSONObject productObj = productArray.optJSONObject(0);
                orderItem.prodName = productObj.optString("prodName");
                orderItem.skuInfo = productObj.optString("skuInfo");
                // Amounts come in cents. 2000 gives 20.0, which equals 20, so it shows ¥20. 1990
                // gives 19.9, which is not whole, so it shows ¥19.90.
                int productPrice = productObj.optInt("saleAmount");
                double price1 = 1.0 * productPrice / 100;
                int num = (int) price1;
                if (price1 == num) {
                    orderItem.saleAmount = String.format("¥%1s", num);
                } else {
                    orderItem.saleAmount = String.format("¥%1s", df.format(price1));
                }

                orderItem.skuImg = productObj.optString("skuImg");
                orderItem.buyProductNum = productObj.optInt("counts");
                orderItem.productPrice = productPrice;//商品单价
            } else {
                // Without SKUs only skuInfo is set; the other product fields keep the
                // MallOrderItem defaults.
                orderItem.skuInfo = "";
            }

            // The order total uses the same cents rule, so 12345 shows as ¥123.45.
            double price = 1.0 * orderObj.optInt("actualAmount") / 100;
            int money = (int) price;
            if (price == money) {
                orderItem.actualAmount = String.format("¥%1s", money);
            } else {
                orderItem.actualAmount = String.format("¥%1s", df.format(price));
            }
            items.add(orderItem);
        }
        adapter.addItems(items);
    }

    @Override
    public void onTabSelected(long position) {
        // Tab position 1 also marks a refresh as pending; other positions keep the current flag.
        pendingRefresh = pendingRefresh || position == 1;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            // Stops every running countdown so none keeps updating views after the fragment is
            // destroyed.
            adapter.cancelAllTimers();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从订单确认页面返回时刷新订单列表

        if(requestCode == 68 && resultCode == 68){
            // Runs only when both the request code and the result code are 68, that is, after the
            // confirmation page opened for a DFK order.
            refreshOrders();
        }
    }
}
