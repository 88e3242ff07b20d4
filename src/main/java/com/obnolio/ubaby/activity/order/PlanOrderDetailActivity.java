/*
 * Shows an appointment order as a list of fixed rows with an agreement footer, and pays with a
 * fixed order string through the Alipay SDK. onCreate calls initList first, which builds the rows,
 * the footer checkbox and the adapter. initViews then sets payInfo and the pay button that the
 * checkbox listener later toggles. The pay button pays only while it is selected, which mirrors
 * the checkbox. startPay runs PayTask.pay on a new thread, and the main-thread handler only logs
 * the result. Tapping the first row opens OrderPersonListActivity for request 19.
 */
package com.obnolio.ubaby.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.adapter.OrderItemAdapter;
import com.obnolio.ubaby.model.setting.OrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 类介绍 : 订单详情
 */
public class PlanOrderDetailActivity extends Main implements View.OnClickListener {
    private ListView listView;
    private OrderItemAdapter adapter;
    /**
     * Row models drawn by OrderItemAdapter in the order initList adds them.
     */
    private List<OrderItem> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "预约订单");
        initList();
        initViews();
    }

    /**
     * 支付信息
     */
    private String payInfo;

    /**
     * 功能：页面初始化
     */
    public void initViews() {
        // Passed to PayTask.pay exactly as written; no field is filled in from the order rows
        // above.
        payInfo = "partner=\"PARTNER_ID_PLACEHOLDER\"&seller_id=\"service@shop.example\"&out_trade_no=\"101000\"&subject=\"测试商品信息\"&body=\"测试商品信息\"&total_fee=\"0.01\"¬ify_url=\"http://business.test.example/alipay/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&return_url=\"null\"&sign=\"IYeQkFvi2jN9J0Pu9AHecMAQb8tv3ivBrgoZ1jb0AR0c%2Bi7lbt8uly0e8nLpi2BoPxk2MtAbgQJ%2F%0A%2BarMegqgcrF0XzjDNQKcdc%2FlyKwb2xXSK5FanFbhhU8nzCJI4soPlttm0pqGeP7jBx8qLSD2Tfs1%0AL6XbcoitvU5iqAHFluE%3D\"&sign_type=\"RSA\"";
        payButton = (RelativeLayout) findViewById(R.id.pay);
        // Starts selected to match the footer checkbox, which initList has already checked.
        payButton.setSelected(true);
        payButton.setOnClickListener(this);
    }

    /**
     * Lets the WeChat row select its image only on its first bind, so rebinding the row does not
     * override a later choice.
     */
    private boolean firstLaunch = true;

    private boolean wechatChosen = true;
    private ImageView wechatImage;
    private ImageView alipayImage;
    private RelativeLayout payButton;

    /**
     * 功能：初始化list
     */
    public void initList() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setVerticalScrollBarEnabled(false);
        items.add(new OrderItem("预约人:", 7) {//这里只显示相关信息即可,点击进去修改
            @Override
            public void setView(View convertView) {
                setContent("A012012348594");
                super.setView(convertView);
            }

            @Override
            public void onClick(View v) {
                super.onClick(v);
                Intent intent =
                        new Intent(
                                PlanOrderDetailActivity.this,
                                OrderPersonListActivity.class);
                // Request code 19 is matched in onActivityResult against result 20, which
                // OrderPersonListActivity sends back.
                PlanOrderDetailActivity.this.startActivityForResult(intent, 19);
            }
        });
        items.add(new OrderItem("", 2));
        items.add(new OrderItem("预约时间:", 1) {
            @Override
            public void setView(View convertView) {
                setContent("张三(123456799)");
                super.setView(convertView);
            }
        });
        items.add(new OrderItem("", 8));

        items.add(new OrderItem("", 6));
        items.add(new OrderItem("", 8));
        items.add(new OrderItem("应付费用", 1) {
            @Override
            public void setView(View convertView) {
                setSubTitle("$" + "380.00");
                setSubColor(-1711341568);
                super.setView(convertView);
            }
        });
        items.add(new OrderItem("", 2));
        items.add(new OrderItem("优惠信息", 1) {
            @Override
            public void setView(View convertView) {
                setSubTitle("$" + "100.00");
                setSubColor(-1727987968);
                super.setView(convertView);
            }
        });
        items.add(new OrderItem("", 2));
        items.add(new OrderItem("实付金额", 1) {
            @Override
            public void setView(View convertView) {
                setSubTitle("$" + "280.00");
                setSubColor(-1711341568);
                super.setView(convertView);
            }
        });
        items.add(new OrderItem("", 8));
        items.add(new OrderItem("微信支付", 5) {
            @Override
            public void setView(View convertView) {
                setSubColor(R.drawable.doctor_wechat_icon);
                // Keeps this row's state image so the Alipay row's click can clear it.
                wechatImage = (ImageView) convertView.findViewById(R.id.stateImg);
                if (firstLaunch) {
                    wechatImage.setSelected(true);
                    firstLaunch = false;
                }
                super.setView(convertView);
            }

            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Clicking an unselected wallet row selects it and clears the other row's image,
                // leaving one of the two selected; clicking the already selected row changes
                // nothing.
                if (!v.isSelected()) {
                    wechatChosen = true;
                    v.setSelected(true);
                    alipayImage.setSelected(false);
                }
            }
        });
        items.add(new OrderItem("", 2));
        items.add(new OrderItem("支付宝支付", 5) {
            @Override
            public void setView(View convertView) {
                // alipayImage is set only when this row is bound, and the WeChat row's click
                // relies on it.
                alipayImage = (ImageView) convertView.findViewById(R.id.stateImg);
                setSubColor(R.drawable.doctor_alipay_icon);
                super.setView(convertView);
            }

            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (!v.isSelected()) {
                    wechatChosen = false;
                    wechatImage.setSelected(false);
                    v.setSelected(true);
                }
            }
        });
        adapter = new OrderItemAdapter(items, this);
        View footerView = LayoutInflater.from(PlanOrderDetailActivity.this).inflate(R.layout.orderdetailfoot, null);
        TextView warmTv = (TextView) footerView.findViewById(R.id.text_warm);
        warmTv.setText(Html.fromHtml(MiscUtils.getStringResource(R.string.order_detail_planwarm)));
        CheckBox checkBox = (CheckBox) footerView.findViewById(R.id.check);
        // Starts checked, so paying is allowed by default; unchecking deselects payButton, and
        // onClick then ignores taps on it.
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                // payButton is assigned in initViews, after this listener is registered, and is
                // read only when the user toggles the box.
                if (checked) {
                    payButton.setSelected(true);
                } else {
                    payButton.setSelected(false);
                }
            }
        });
        // On older Android versions addFooterView must be called before setAdapter, hence this
        // order.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay:
                // The selected state mirrors the agreement checkbox, so an unselected button
                // ignores the tap.
                if (v.isSelected()) {
                    startPay();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 20 comes from OrderPersonListActivity, with name and phone on success and with no
        // intent on failure, hence the null check.
        if (requestCode == 19 && resultCode == 20) {
            if (null != data) {
                data.getStringExtra("name");
                data.getStringExtra("phone");
            }
        }
    }

    /**
     * 功能：发起支付宝支付
     */
    public void startPay() {
        // pay blocks until the Alipay flow returns, so it runs on payThread, and the result string
        // is handed to handler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask aliPay = new PayTask(PlanOrderDetailActivity.this);
                // 调用支付接口，获取支付结果
                String result = aliPay.pay(
                        payInfo, true);
                Message msg = new Message();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created on the main thread along with the activity, so the log call runs there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MiscUtils.logMessage((String) msg.obj);
            return false;
        }
    });
}
