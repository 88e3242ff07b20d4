/*
 * Membership purchase panel with three fixed plan cards and one buy button. The constructor finds
 * each card's views and wires card taps to a single choice kept in selectedIndex; bindPlans sizes
 * the cards for a mode and fills them from the first three benefits, defaulting to the third. A
 * button tap sends an order request whose reply either finishes at once or supplies Alipay
 * parameters that startPayment passes to PayTask on a worker thread, with the result handled by
 * payHandler. Success is announced by posting the string updateMessage on the default EventBus.
 */
package com.obnolio.ubaby.activity.userservice.models.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.order.PayResult;
import com.obnolio.ubaby.activity.userservice.UserMemberCenterActivity;
import com.obnolio.ubaby.activity.userservice.model.MemberBenefit;
import com.obnolio.ubaby.views.components.WarpLinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VipMemberWidget extends LinearLayout implements View.OnClickListener {
    private LinearLayout plan1Layout;
    private LinearLayout plan2Layout;
    private LinearLayout plan3Layout;

    private TextView plan1Title;
    private TextView plan2Title;
    private TextView plan3Title;

    private TextView plan1Price;
    private TextView plan2Price;
    private TextView plan3Price;

    private TextView plan1Unit;
    private TextView plan2Unit;
    private TextView plan3Unit;

    private TextView plan1Treatment;
    private TextView plan2Treatment;
    private TextView plan3Treatment;

    private TextView plan1Extra;
    private TextView plan2Extra;
    private TextView plan3Extra;

    /**
     * Set by bindPlans and read on button taps, where it is indexed with selectedIndex, so it must
     * be bound before the button is used.
     */
    public List<MemberBenefit> plans;

    private TextView vipButton;

    /**
     * -1 means nothing is chosen yet; card taps set 0, 1 or 2, and bindPlans picks 2 only while it
     * is still -1.
     */
    public int selectedIndex = -1;
    /**
     * Set by bindPlans: 1 gives the renew wording and 0 the open-membership wording; the type-20
     * order reply reads it to choose its message.
     */
    private int mode = 0;


  /**
   * Filled from the order reply just before startPayment and read from the payment thread.
   */
  private String  payParams;
    private String  notifyUrl;

    public VipMemberWidget(Context context) {
        this(context, null);
    }

    public VipMemberWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.usermember_vip_widget_layout, this, true);
        // All three cards share one item layout, so each card's parts are found by the same ids,
        // searched within that card's root.
        WarpLinearLayout warpLayout = (WarpLinearLayout) findViewById(R.id.prepareWarpLayout);

        plan1Layout = (LinearLayout) warpLayout.findViewById(R.id.itemRoot1);
        plan2Layout = (LinearLayout) warpLayout.findViewById(R.id.itemRoot2);
        plan3Layout = (LinearLayout) warpLayout.findViewById(R.id.itemRoot3);

        vipButton = (TextView) findViewById(R.id.vipBtn);
        vipButton.setOnClickListener(this);


        plan1Title = (TextView) plan1Layout.findViewById(R.id.vipTitleTxt);
        plan2Title = (TextView) plan2Layout.findViewById(R.id.vipTitleTxt);
        plan3Title = (TextView) plan3Layout.findViewById(R.id.vipTitleTxt);

        // The first card's title is not set anywhere in this class.
        plan2Title.setText("3个月");
        plan3Title.setText("12个月");

        plan1Price = (TextView) plan1Layout.findViewById(R.id.servicePriceTxt);
        plan2Price = (TextView) plan2Layout.findViewById(R.id.servicePriceTxt);
        plan3Price = (TextView) plan3Layout.findViewById(R.id.servicePriceTxt);

        plan1Unit = (TextView) plan1Layout.findViewById(R.id.priceUnitTxt);
        plan2Unit = (TextView) plan2Layout.findViewById(R.id.priceUnitTxt);
        plan3Unit = (TextView) plan3Layout.findViewById(R.id.priceUnitTxt);

        plan1Treatment = (TextView) plan1Layout.findViewById(R.id.treatmentTxt);
        plan2Treatment = (TextView) plan2Layout.findViewById(R.id.treatmentTxt);
        plan3Treatment = (TextView) plan3Layout.findViewById(R.id.treatmentTxt);
        // The first card never shows a treatment line, and only the third card can show extra
        // info.
        plan1Treatment.setVisibility(View.GONE);

        plan1Extra = (TextView) plan1Layout.findViewById(R.id.extendInfoTxt);
        plan2Extra = (TextView) plan2Layout.findViewById(R.id.extendInfoTxt);
        plan3Extra = (TextView) plan3Layout.findViewById(R.id.extendInfoTxt);
        plan1Extra.setVisibility(View.GONE);
        plan2Extra.setVisibility(View.GONE);

        plan1Root = plan1Layout.findViewById(R.id.vipItemRootView);
        plan2Root = plan2Layout.findViewById(R.id.vipItemRootView);
        plan3Root = plan3Layout.findViewById(R.id.vipItemRootView);

        // Each card tap makes its card the only selected one and records its index; plan3Extra is
        // selected together with the third card so its look follows that card.
        plan1Root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 0;
                plan1Root.setSelected(true);
                plan2Root.setSelected(false);
                plan3Root.setSelected(false);
                plan3Extra.setSelected(false);
            }
        });

        plan2Root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 1;
                plan2Root.setSelected(true);
                plan1Root.setSelected(false);
                plan3Root.setSelected(false);
                plan3Extra.setSelected(false);
            }
        });

        plan3Root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = 2;
                plan3Root.setSelected(true);
                plan2Root.setSelected(false);
                plan1Root.setSelected(false);
                plan3Extra.setSelected(true);
            }
        });
    }

    View plan1Root;
    View plan2Root;
    View plan3Root;


    /**
     * Needs at least three benefits, in card order; fewer makes get(2) throw. The list is kept by
     * reference for later taps.
     */
    public void bindPlans(int mode, List<MemberBenefit> benefits) {
        this.plans = benefits;

        int screenWidth = MiscUtils.getScreenWidth();
        ViewGroup.LayoutParams plan1Params = plan1Layout.getLayoutParams();
        ViewGroup.LayoutParams plan2Params = plan2Layout.getLayoutParams();
        ViewGroup.LayoutParams plan3Params = plan3Layout.getLayoutParams();


        this.mode = mode;

        // Both known modes split the screen width less 10dp into three equal widths, e.g. 1080px
        // at density 3 gives (1080 - 30) / 3 = 350px each. They differ in button text and in card
        // height, 140dp for mode 1 and 160dp for mode 0; any other mode leaves both untouched.
        if (mode == 1) {
            vipButton.setText("续费");
            int itemWidth = screenWidth - MiscUtils.dpToPx(10);
            plan1Params.width = itemWidth / 3;
            plan2Params.width = itemWidth / 3;
            plan3Params.width = itemWidth / 3;

            int itemHeight = MiscUtils.dpToPx(140);
            plan1Params.height = itemHeight;
            plan2Params.height = itemHeight;
            plan3Params.height = itemHeight;
        } else if (mode == 0) {
            vipButton.setText("开通会员");

            int itemWidth = screenWidth - MiscUtils.dpToPx(10);
            plan1Params.width = itemWidth / 3;
            plan2Params.width = itemWidth / 3;
            plan3Params.width = itemWidth / 3;

            int itemHeight = MiscUtils.dpToPx(160);
            plan1Params.height = itemHeight;
            plan2Params.height = itemHeight;
            plan3Params.height = itemHeight;

        }

        MemberBenefit benefit = benefits.get(0);
        plan1Price.setText(benefit.displayPrice);
        plan1Unit.setText(benefit.priceUnit);

        benefit = benefits.get(1);
        plan2Price.setText(benefit.displayPrice);
        plan2Unit.setText(benefit.priceUnit);
        plan2Treatment.setText(benefit.treatment);

        benefit = benefits.get(2);
        plan3Price.setText(benefit.displayPrice);
        plan3Unit.setText(benefit.priceUnit);
        plan3Treatment.setText(benefit.treatment);

        if (TextUtils.isEmpty(benefit.extendInfo)) {
            plan3Extra.setVisibility(View.GONE);
        } else {
            plan3Extra.setText(benefit.extendInfo);

        }

        // Runs only on the first bind: later binds keep the existing choice even if the new list
        // differs.
        if (selectedIndex == -1) {
            plan2Root.setSelected(false);
            plan1Root.setSelected(false);
            plan3Root.setSelected(true);
            plan3Extra.setSelected(true);
            selectedIndex = 2;
        }

    }

    // 提交订单
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vipBtn) {
            // Throws if bindPlans has not run, since plans is then null.
            MemberBenefit data = plans.get(selectedIndex);
            HashMap<String, String> params = new HashMap<>();
            int payType = 0;
            // A pay flag of 1 maps to payType 20, which is sent both as a request field and to
            // submitOrder; any other flag maps to 0. Type 20 replies finish without a payment
            // step, type 0 replies go on to Alipay.
            if (data.payFlag == 1) {
                payType = 20;
                params.put("payType", "20");
            } else {
                payType = 0;
                params.put("payType", "0");
            }

            params.put("busi_type", "VIP");
            params.put("busi_name", data.name);
            params.put("product_id", String.valueOf(data.productId));
            params.put("price", data.price);

            submitOrder(params, payType);
        }
    }


    private void submitOrder(HashMap<String, String> params, final int payMode) {
        // Sends the order through the shared ApiClient to the named business action; the callbacks
        // below run when the reply arrives.
        ApiClient.getInstance().requestAsync("business@busiOrder", "hymBuy", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // For payMode 0 the reply must carry pay_params and notify_url; getString throws
                // JSONException if either key is missing, and an empty pay_params only logs an
                // error.
                if (payMode != 20) {
                    payParams = json.getString("pay_params");
                    notifyUrl = json.getString("notify_url");
                    if (TextUtils.isEmpty(payParams)) {
                        MiscUtils.logMessage("服务器异常～");
                    } else {
                        startPayment();
                    }
                } else {
                    // For payMode 20 there is no payment step: the mode picks the message, and the
                    // refresh event is posted at once.
                    if (mode == 1) {
                        MiscUtils.logObjectDetail("会员续费成功");
                    } else {
                        MiscUtils.logMessage("恭喜你已经成为VIP超级会员～");
                    }
                    EventBus.getDefault().post("updateMessage");
                }

            }

            @Override
            public void onError(JSONObject json, ErrorInfo err) {
                // A null error gets the generic network message; an error with an empty message
                // shows nothing.
                if (err == null) {
                    MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.receive_save_net_error));
                } else {
                    if (!TextUtils.isEmpty(err.message)) {
                        MiscUtils.logObjectDetail(err.message);
                    }
                }
            }
        });

    }

    /**
     * The only result status treated as failure; handleMessage compares against it.
     */
    public final String payFailCode = "6001";
    //开启支付
    public void startPayment(){
           // PayTask.pay blocks until the payment flow ends, so it runs on a new thread and hands
           // its result string to payHandler.
           final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The cast requires this widget to sit inside UserMemberCenterActivity; any other
                // host context throws ClassCastException on the worker thread.
                PayTask alipay = new PayTask((UserMemberCenterActivity)getContext());
                alipay.getVersion();

                String result = String.valueOf(alipay.pay(payParams, true));
                Message msg = new Message();
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates the
     * widget, normally the main thread, where this callback then runs.
     */
    Handler payHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            PayResult payResult = new PayResult(String.valueOf(msg.obj));
            String resultStatus = payResult.getResultStatus();

            // Only status 6001 counts as failure; every other status posts updateMessage, just as
            // a type-20 reply does.
            if (TextUtils.equals(resultStatus, payFailCode)) {
                MiscUtils.logMessage("支付失败");
            } else {
                EventBus.getDefault().post("updateMessage");
            }
            return false;
        }
    });
}
