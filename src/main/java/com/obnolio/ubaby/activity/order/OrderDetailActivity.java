/*
 * Shows an order detail page as a list of OrderItem rows with fixed values written in the code,
 * followed by a footer note taken from a string resource. Each labelled row is an anonymous
 * OrderItem subclass that sets its content, subtitle or color in setView and then calls
 * super.setView. Entries with an empty title and only a type number sit between the labelled rows.
 * OrderItemAdapter receives the list in insertion order. Tapping the order-number row opens
 * PlanOrderDetailActivity, the payment-method row shows a message, and the pay area opens
 * OrderPayActivity.
 */
package com.obnolio.ubaby.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.adapter.OrderItemAdapter;
import com.obnolio.ubaby.model.setting.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends Main implements View.OnClickListener{

	private List<OrderItem> items=new ArrayList<OrderItem>();
	private ListView listView;
	private OrderItemAdapter orderAdapter;
	private RelativeLayout payLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleBar(true, "订单详情");
		initViews();

	}
	
	public void initViews() {
		payLayout=(RelativeLayout) findViewById(R.id.relative_pay);
		payLayout.setOnClickListener(this);
		listView=(ListView) findViewById(R.id.listView);
		listView.setVerticalScrollBarEnabled(false);
		items.add(new OrderItem("订单号:",1) {
			@Override
			public void setView(View currentView) {
				// The values are set before delegating to super.setView, so the base call already
				// has them when it runs.
				setContent("A012012348594");
				setSubTitle("待付款");
				// This is an ARGB color: alpha 0x99 (about 60% opaque) red.
				setSubColor(0x99FF0000);
				super.setView(currentView);
			}
			@Override
			public void onClick(View v) {
				// The base click handling runs first, then the plan detail screen opens.
				super.onClick(v);
				Intent intent=new Intent(OrderDetailActivity.this,PlanOrderDetailActivity.class);
				startActivity(intent);
			};
		});
		items.add(new OrderItem("", 2));
		items.add(new OrderItem("预约人:",1) {
			@Override
			public void setView(View currentView) {
				setContent("张三(123456799)");
				super.setView(currentView);
			}
		});
		items.add(new OrderItem("", 2));
		items.add(new OrderItem("预约时间:",1) {
			@Override
			public void setView(View currentView) {
				setContent("2016-020-17");
				super.setView(currentView);
			}
		});
		items.add(new OrderItem("",8));
		items.add(new OrderItem("", 6));
		items.add(new OrderItem("",8));
		items.add(new OrderItem("应付金额",1) {
			public void setView(View currentView) {
				setSubTitle("$380.00");
				setSubColor(0x99FF0000);
				super.setView(currentView);
			}
		});
		items.add(new OrderItem("", 2));
		items.add(new OrderItem("优惠信息",1) {
			@Override
			public void setView(View currentView) {
				setSubTitle("$100.00");
				// The same 0x99 alpha, but green, which sets the discount apart from the red
				// amounts.
				setSubColor(0x9900FF00);
				super.setView(currentView);
			}
		});
		items.add(new OrderItem("", 2));
		items.add(new OrderItem("实付金额",1) {
			@Override
			public void setView(View currentView) {
				setSubTitle("$280.00");
				setSubColor(0x99FF0000);
				super.setView(currentView);
			}
		});
		items.add(new OrderItem("", 2));
		items.add(new OrderItem("支付方式", 7)
				{
					@Override
					public void setView(View currentView) {
						setSubTitle("微信支付");
						super.setView(currentView);
					}
					public void onClick(View v) {
						super.onClick(v);
						MiscUtils.logMessage("微信支付");
					}
				});
		
		items.add(new OrderItem("",2));
		items.add(new OrderItem("下单时间",1){
			@Override
			public void setView(View currentView) {
				setSubTitle("2016-02-28");
				super.setView(currentView);
			}
		});
		// The adapter gets the same list instance, so the rows appear in the order they were added
		// above.
		orderAdapter=new OrderItemAdapter(items,this);
		//加入提示栏 
		View footerview = LayoutInflater.from(this).inflate(R.layout.orderdetailfoot, null);
		// The footer's check view is hidden on this screen; only the note text is shown.
		footerview.findViewById(R.id.check).setVisibility(View.GONE);
		((TextView)footerview.findViewById(R.id.text_warm)).setText(Html.fromHtml(MiscUtils.getStringResource(R.string.order_detail_warm)));
		// The footer is added before setAdapter, an order that older Android versions require for
		// addFooterView to work.
		listView.addFooterView(footerview);
		listView.setAdapter(orderAdapter);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.relative_pay:
			// Only the pay area is registered with this listener; row taps are handled by each
			// OrderItem's own onClick.
			startActivity(new Intent(OrderDetailActivity.this, OrderPayActivity.class));
			break;
		default:
			break;
		}
	}
	
}
