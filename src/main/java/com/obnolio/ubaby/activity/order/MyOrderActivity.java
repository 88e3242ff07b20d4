/*
 * Lists the user's orders on third-party shopping platforms, fetched from "openapi@third" /
 * "showOrderThird", in a pull-to-refresh list. The request callback appends to the shared orders
 * list, which OrderAdapter reads directly, and showLoadResult ends the refresh and picks the
 * error, empty or normal state. Pulling down clears the list and requests again. Tapping a row
 * dispatches on the entry's id: 10 opens the Alibc SDK order list, 12 the Kepler order web page,
 * and 118 the login screen for anonymous users. Any other id opens its orderLink in
 * PubWebActivity.
 */
package com.obnolio.ubaby.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.model.AlibcProductBean;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.model.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Main {
	private PullToRefreshListView listView;
	private OrderAdapter adapter;
	/**
	 * Shared by the adapter, the click handler and the request callbacks. The adapter shows
	 * exactly what is in this list.
	 */
	private ArrayList<MyOrderInfo> orders = new ArrayList<MyOrderInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleBar(true, "我的订单");
		// The request starts before initListView assigns listView, and showLoadResult uses
		// listView. So the callback must arrive after onCreate finishes.
		requestOrders();
		initListView();
	}
	
	
	private void initListView(){
		listView = (PullToRefreshListView)findViewById(R.id.lv_beautiful);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the list's header views, so subtract them; for example, with one
				// header, position 1 maps to orders index 0.
				int startIndex = position - listView.getRefreshableView().getHeaderViewsCount();
				int size = orders == null ? 0 : orders.size();
				// Taps on headers, footers or indexes past the list are ignored.
				if (startIndex > -1 && size > 0 && startIndex <size) {
					MyOrderInfo orderInfo = orders.get(startIndex);
					if (orderInfo.id == 10){
                        //淘宝
                        if(!ApplicationManager.isSuccess){
                            MiscUtils.logMessage("正在初始化,请稍后重试！");
                            ApplicationManager.initAlibcTradeSdk(ApplicationManager.getHymApplication());
                        }
                        AlibcProductBean.getInstance().openProductOrderList(MyOrderActivity.this,orderInfo.orderLink);
                    } else if (orderInfo.id == 12){
				        //京东
				        try {
                            KeplerApiManager.getWebViewService().openOrderListWebViewPage("Mall_OrderList_Page_JDKepler");
                        } catch (KeplerBufferOverflowException e) {
                            e.printStackTrace();
                        }
                    } else if (orderInfo.id == 118) {  //此处为跳转登录
                        // For a logged-in user, an id of 118 does nothing.
                        if (User.isAnonymouse()){
                            Intent intent=new Intent(MyOrderActivity.this, LoginAndReg.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), PubWebActivity.class);
                        // The web page receives the link under the "tag_url" extra.
                        intent.putExtra("tag_url",orderInfo.getOrderLink());
                        startActivity(intent);
                    }
				}
			}
		});
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);
		listView.setIsDark(false);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新：重新拉取订单
				orders.clear();
				adapter.notifyDataSetChanged();
				requestOrders();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//暂时不用上拉
			}
		});
	}
	
	private void showLoadResult(boolean isError){
		// The pull animation is always stopped first, whatever the result.
		listView.onRefreshComplete();
		if (isError) {
			// On error, existing rows are kept and only a message is shown. The network-error view
			// appears only when the list is empty.
			if (orders.size() == 0) {
				listView.notifyNetError();
			} else {
				MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
			}
		} else {
			if (orders.size() == 0) {
				listView.notifyDataListEmpty("没有拉取到订单信息，请到第三方购物平台查询");
			} else {
				listView.notifyAllOk();
				// The adapter is notified only on this non-empty success path; the empty path
				// relies on the clear done before the request.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void requestOrders(){
		ApiClient.getInstance().requestAsync("openapi@third", "showOrderThird", new JsonCallback() {
			@Override
			public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				dismissLoading();
				// A response with non-zero errno is still handled as success here, so no rows are
				// added and the empty-list message appears.
				if(data!=null && data.getInt("errno")==0){
					List<MyOrderInfo> datas = parseOrderList(data);
					orders.addAll(datas);
				}
				showLoadResult(false);
			}
			@Override
			public void onError(JSONObject data, ErrorInfo errorinfo) {
				dismissLoading();
				// The load state is updated before errdesc is read, so a bad error body cannot
				// block it.
				showLoadResult(true);
				if (data != null) {
					try {
						String errmsg = data.getString("errdesc");
						if (! TextUtils.isEmpty(errmsg)) {
							MiscUtils.logObjectDetail(errmsg);
						}
					} catch (Exception e){
						//捕获可能的异常
					}
				}
				
			}
		});
	}
	
	
	public List<MyOrderInfo> parseOrderList(JSONObject data) throws JSONException {
		List<MyOrderInfo> tempList = new ArrayList<MyOrderInfo>();
		// getJSONArray throws if "data" is missing or not an array.
		JSONArray jArray = data.getJSONArray("data");
		if (jArray != null && jArray.length() > 0) {
			int length = jArray.length();
			for (int i = 0; i < length; i++) {
				// Every item needs all five keys. One missing key throws and aborts the whole
				// parse, so no rows from that response are added.
				JSONObject item = jArray.getJSONObject(i);
				MyOrderInfo info = new MyOrderInfo();
				info.setId(item.getInt("id"));
				info.setThirdName(item.getString("thirdName"));
				info.setDes(item.getString("des"));
				info.setTelephone(item.getString("telephone"));
				info.setOrderLink(item.getString("orderLink"));
				tempList.add(info);
			}
		}
		return tempList;
	}
	
	
	public class OrderAdapter extends BaseAdapter {

		@Override
        public int getCount() {
			return orders.size();
        }

		@Override
        public Object getItem(int position) {
	        return orders.get(position);
        }

		@Override
        public long getItemId(int position) {
	        // Ids are plain positions, so they change whenever the list is refreshed.
	        return position;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			OrderViewHolder holder = null;
			// Reuses recycled rows through the holder stored in the view's tag, so findViewById
			// runs only once per inflated row.
			if (convertView == null) {
				holder = new OrderViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.myorderlistview, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (OrderViewHolder)convertView.getTag();
			}

			MyOrderInfo orderInfo = orders.get(position);
			// An empty name or description hides its view, so a recycled row never shows text left
			// from another order.
			if (!TextUtils.isEmpty(orderInfo.getThirdName())) {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(orderInfo.getThirdName());
			} else {
				holder.titleView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(orderInfo.getDes())) {
				holder.contentView.setVisibility(View.VISIBLE);
				holder.contentView.setText(orderInfo.getDes());
			} else {
				holder.contentView.setVisibility(View.GONE);
			}
			return convertView;
        }

	}
	
	class OrderViewHolder {
		TextView titleView;
		TextView contentView;
	}
	
}
