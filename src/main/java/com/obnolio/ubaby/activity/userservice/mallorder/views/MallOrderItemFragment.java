/*
 * Shows one tab of orders as a pull-to-refresh list, filtered by the orderType argument, which is
 * sent to the server as qtype. resetListAdapter wires the list once per view and binds the refresh
 * and load-more gestures to refreshData and loadMoreData. Both methods request the order list
 * through UserAPIManager and pass the JSON to parseOrderInfo, which turns each order into a
 * MallOrderItem for AddressAndOrderAdapter. refreshData restarts paging from lastid 0 and replaces
 * the rows; loadMoreData continues from the lastid of the previous response and appends. The
 * server timestamp saved by refreshData is copied onto every parsed item and feeds the countdown
 * shown on DFK orders.
 */
package com.obnolio.ubaby.activity.userservice.mallorder.views;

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

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.manager.UserAPIManager;
import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.RefreshConfigureAdapter;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.mallorder.AddressAndOrderAdapter;
import com.obnolio.ubaby.activity.userservice.mallorder.MallOrderDetailActivity;
import com.obnolio.ubaby.activity.userservice.mallorder.QueRenOrderActivity;
import com.obnolio.ubaby.activity.userservice.mallorder.beens.MallOrderItem;
import com.obnolio.ubaby.ximalaya.XimaLaYaBaseFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;

public class MallOrderItemFragment extends XimaLaYaBaseFragment implements View.OnClickListener {


    /**
     * Holds the RecyclerView inside mPullToRefreshRecycleView once the list is wired;
     * resetListAdapter compares the two to tell whether the current view has already been set up.
     */
    protected RecyclerView mRecyclerView;
    AddressAndOrderAdapter mRecyclerAdapter;
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    /**
     * Paging cursor. refreshData always asks for "0", and each response overwrites this field with
     * its own lastid, which the next loadMoreData sends.
     */
    private String lastid = "0";
    private String orderType;
    /**
     * Server time from the last refreshData response. parseOrderInfo copies it into every item,
     * including items appended by loadMoreData, which does not update it.
     */
    private long timestamp;
    /**
     * loadData(1) sets this to ask for a reload the next time the tab becomes visible; refreshData
     * clears it.
     */
    private boolean needUpdate = false;


    public MallOrderItemFragment() {
        // Required empty public constructor
    }

    public static MallOrderItemFragment newInstance() {
        return new MallOrderItemFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.mallorder_tab_child_fragment_layout, container, false);
        mPullToRefreshRecycleView =(PullToRefreshRecycleView) view.findViewById(R.id.pullToRefreshRecycleView);
        this.rootView=view;
        initView(view);
        // Only the tab at position 0 loads as soon as its view exists. Other tabs wait for
        // onFragmentFirstVisible, and a tab created without arguments stays at -1 and also loads
        // that way.
        int tabPosition=-1;
        if(getArguments()!=null){
            orderType=getArguments().getString("orderType");
            tabPosition=getArguments().getInt("tabposition");

        }
        if(tabPosition==0){
            resetListAdapter();
            refreshData();
        }else if(mRecyclerAdapter!=null){
            // A recreated view of a tab already shown gets its list set up again.
            resetListAdapter();
        }
        return view;
    }

    private void initView(View view) {

    }

    @Override
    protected void onFragmentFirstVisible() {
        resetListAdapter();
        refreshData();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        // A pending reload runs only when the tab becomes visible, so the flag is cleared first to
        // avoid a second request.
        if(isVisible&&needUpdate){
            needUpdate=false;
            refreshData();
        }
    }

    protected void resetListAdapter() {
        // The adapter is created only once and the listeners once per view, even though both
        // onCreateView and onFragmentFirstVisible call this method.
        if (mRecyclerView != mPullToRefreshRecycleView.get()) {
            if (mRecyclerAdapter == null) {
                mRecyclerAdapter = new AddressAndOrderAdapter(getContext(), 0);
            }
            mPullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Storing the inner RecyclerView is what makes a later call with the same view skip
            // this whole block. A recreated view returns a different instance, so it gets its
            // layout manager, listeners, divider and adapter again.
            mRecyclerView = mPullToRefreshRecycleView.get();
            mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMoreData();
                }
            });
            mPullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });
            // Draws a 10dp light grey gap between order rows.
            mRecyclerView.addItemDecoration(new ListDividerDecoration.Builder(getContext()).setColor(0xfff1f1f1).setHeight(Misc.dip2px(10)).build());

            mPullToRefreshRecycleView.setAdapterWithLoading(mRecyclerAdapter);
            // Both empty states show the same no-orders text. Only the full empty view also
            // reveals the supplement view and retries refreshData when tapped.
            mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
                @Override
                public void configureEmptyView(View emptyContainer) {
                    super.configureEmptyView(emptyContainer);
                    TextView textView=(TextView) emptyContainer.findViewById(R.id.list_empty_text);
                    textView.setText("还没有订单哦，赶快去下单吧");
                    View mEmptySupplementView= emptyContainer.findViewById(R.id.empty_supplement_view);
                    mEmptySupplementView.setVisibility(View.VISIBLE);
                    emptyContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshData();
                        }
                    });
                }

                @Override
                public void configureEmptyMoreView(View emptyMoreView) {
                    super.configureEmptyMoreView(emptyMoreView);
                    TextView textView=(TextView) emptyMoreView.findViewById(R.id.list_empty_text);
                    textView.setText("还没有订单哦，赶快去下单吧");
                }
            });
            mRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                    // Routes clicks by status. DFK orders open QueRenOrderActivity with request
                    // code 0x44 so that onActivityResult can refresh the list; YGB orders do
                    // nothing; every other status opens the order detail screen.
                    if(o!=null&&o instanceof MallOrderItem){
                        MallOrderItem object=(MallOrderItem) o;
                        if(TextUtils.equals("DFK",object.orderStatus)){
                            Intent intent = new Intent(view.getContext(), QueRenOrderActivity.class);
                            intent.putExtra("source", "DFK");
                            intent.putExtra("mOrderId", object.id);
                            intent.putExtra("payType", "0");
                            startActivityForResult(intent, 0x00000044);
                        }else if(TextUtils.equals("YGB",object.orderStatus)){
                            // 已关闭的订单不可点击
                        }else{
                            Intent intent = new Intent(view.getContext(), MallOrderDetailActivity.class);
                            intent.putExtra("productOrderId", object.id);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                    // Returning true consumes long presses without taking any action.
                    return true;
                }
            });
        }

    }


    @Override
    public void onClick(View v) {

    }

    /**
     * The param argument is ignored; every call reloads the first page.
     */
    public void update(String param){
        refreshData();
    }
    /**
     * 重新加载第一页订单数据
     */
    public void refreshData() {
        needUpdate=false;
        HashMap<String, String> params = new HashMap<>();
        params.put("lastid","0");
        if(!TextUtils.isEmpty(orderType)) {
            params.put("qtype", orderType);
        }
        UserAPIManager.getInstance().getUserOrderListInfo(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the adapter receives addAll(null) instead of data; how that looks
                // depends on the adapter.
                mRecyclerAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                // timestamp must be set before parseOrderInfo runs, because it reads the field for
                // every item's expiration time.
                timestamp=jsonObject.optLong("timestamp");
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    lastid = data.optString("lastid");
                    JSONArray array = data.optJSONArray("orderList");
                    if (array != null) {
                        // Rows are cleared only once a response carries an orderList, so a
                        // response without data or orderList leaves the current rows untouched.
                        // After parsing, startCountDown is called on the adapter for the new rows.
                        mRecyclerAdapter.clear();
                        parseOrderInfo(array);
                        mRecyclerAdapter.startCountDown();
                    }

                }
            }
        }, params);
    }

    public void loadMoreData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("lastid",lastid);
        if(!TextUtils.isEmpty(orderType)) {
            params.put("qtype", orderType);
        }
        UserAPIManager.getInstance().getUserOrderListInfo(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                mRecyclerAdapter.addAll(null);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    // lastid is overwritten even when the response has no orderList. The new page
                    // is appended without clearing the existing rows.
                    lastid = data.optString("lastid");
                    JSONArray array = data.optJSONArray("orderList");
                    if (array != null) {
                        parseOrderInfo(array);
                    }
                }

            }
        }, params);
    }

    /**
     * Turns each order object into a MallOrderItem and adds the whole page to the adapter in one
     * addAll call. Only the first skuList entry supplies the product name, specs, price, image and
     * count. Orders with a missing or empty skuList get an empty skuInfo and keep the other
     * product fields at their defaults.
     */
    private void parseOrderInfo(JSONArray array) {
        List<ViewStateProvider> datalist = new ArrayList<>();
        int size = array.length();
        MallOrderItem bean;
        // Amounts arrive in hundredths. Whole values are shown without decimals and the rest with
        // two: saleAmount 2000 gives ¥20, while 1990 gives 19.9, which is not whole, so it shows
        // as ¥19.90.
        DecimalFormat df = new DecimalFormat("######0.00");
        for (int i = 0; i < size; i++) {
            JSONObject orderJson = array.optJSONObject(i);
            bean = new MallOrderItem();
            bean.timestamp=timestamp;
            // closeLeftTime is multiplied into milliseconds. An order with 900 left gets
            // expirationTime = timestamp + 900000, and the item view later subtracts timestamp
            // again to get its countdown.
            bean.expirationTime = timestamp + (orderJson.optInt("closeLeftTime") * 1000);
            bean.id = orderJson.optString("orderId");
            // position is the index within this page only, so it restarts at 0 for every
            // loadMoreData page.
            bean.position = i;
            bean.orderStatus=orderJson.optString("statusCode");
            bean.statusName = orderJson.optString("statusName");
            JSONArray skuList = orderJson.optJSONArray("skuList");
            bean.counts=orderJson.optString("counts");
            if (skuList != null && skuList.length() > 0) {
                JSONObject skuinfo = skuList.optJSONObject(0);
                bean.prodName = skuinfo.optString("prodName");
                bean.skuInfo = skuinfo.optString("skuInfo");
                int saleAmount = skuinfo.optInt("saleAmount");
                double amout = saleAmount / 100.0;
                int intAmout = (int) amout;
                if (amout == intAmout) {
                    bean.saleAmount = String.format("¥%1s", intAmout);
                } else {
                    bean.saleAmount = String.format("¥%1s", df.format(amout));
                }
                bean.skuImg = skuinfo.optString("skuImg");
                bean.buyProductNum = skuinfo.optInt("counts");
                // productPrice keeps the raw integer amount, while saleAmount holds the formatted
                // text.
                bean.productPrice = saleAmount;
            }else{
                bean.skuInfo="";
            }
            int actualAmount = orderJson.optInt("actualAmount");
            double amout = actualAmount / 100.0;
            int intAmout = (int) amout;
            if (amout == intAmout) {
                bean.actualAmount = String.format("¥%1s", intAmout);
            } else {
                bean.actualAmount = String.format("¥%1s", df.format(amout));
            }
            datalist.add(bean);
        }
        mRecyclerAdapter.addAll(datalist);
    }

    @Override
    public void loadData(long id) {
        // Only id 1 marks the tab for a reload; any other id clears a pending one.
        needUpdate=(id==1);
    }


    @Override
    public void onDestroy() {
        if(mRecyclerAdapter!=null){
            // Cancels the adapter's countdown timers before the fragment is destroyed.
            mRecyclerAdapter.cancelAllTimers();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the screen started with request code 0x44 also returns result code
        // 0x44; any other result leaves the list as it is.
        if(requestCode== 0x00000044&&resultCode== 0x00000044){
            refreshData();
        }
    }
}
