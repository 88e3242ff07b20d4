/*
 * Binds mall order rows, meaning items with state type 100, from MallOrderItem data and loads the
 * product thumbnail. For an order with status DFK it starts a per-row CountDownTimer that shows
 * the time left. When the timer ends, or no time was left, the row flips the item to YGB and hides
 * its bottom bar. Timers live on the row's holder, which cancels the old one on rebind. They are
 * also registered in a SparseArray shared with the caller. The owning CountdownListAdapter
 * supplies the time elapsed since the data arrived.
 */
package com.obnolio.ubaby.activity.userservice.mallorder.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.DividerConfig;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.mallorder.CountdownListAdapter;
import com.obnolio.ubaby.activity.userservice.mallorder.beens.MallOrderItem;

public class OrderItemDelegate implements ItemDelegate {
    /**
     * Shared with the creator so running timers can be reached from outside. Entries are keyed by
     * the countdown view's hashCode, so re-binding the same view replaces its entry. When this is
     * null, no countdown starts and DFK rows are shown as closed.
     */
    private SparseArray<CountDownTimer> countdownTimers;
    /**
     * Only getElapsedTime() is used, to subtract the time passed since the order data was loaded.
     */
    CountdownListAdapter adapter;

    public OrderItemDelegate(SparseArray<CountDownTimer> countdownTimers, CountdownListAdapter adapter) {
        this.countdownTimers = countdownTimers;
        this.adapter = adapter;
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.mallorder_order_list_item;
    }


    @Override
    public boolean isForViewType(Object item, int position) {
        return isOrderItem((ViewStateProvider) item, position);
    }


    @Override
    public void convert(RecyclerViewHolder holder, Object item, int position) {
        bindOrderItem(holder, (ViewStateProvider) item, position);
    }


    public boolean isOrderItem(ViewStateProvider item, int position) {
        return item.getStateType() == 100;
    }

    /**
     * Recomputes status, bottom bar and countdown on every bind, because the holder may last have
     * shown a different order.
     */
    public void bindOrderItem(final RecyclerViewHolder holder, ViewStateProvider vitem, int position) {
        if (vitem != null) {
            final MallOrderItem orderItem = (MallOrderItem) vitem;
            ((TextView) holder.getView(R.id.orderStatusTxt)).setText(orderItem.statusName);
            ((TextView) holder.getView(R.id.productTitleTxt)).setText(orderItem.prodName);
            ((TextView) holder.getView(R.id.productVipPriceTxt)).setText(orderItem.saleAmount);
            ((TextView) holder.getView(R.id.productSkuTxt)).setText(orderItem.skuInfo);
            ((TextView) holder.getView(R.id.buyProductNumberTxt)).setText(String.format("X%1s", orderItem.counts));
            ((TextView) holder.getView(R.id.productAmountTxt)).setText(orderItem.actualAmount);
            ((TextView) holder.getView(R.id.productNumberDescTxt)).setText(String.format("共%1s件商品，总金额：", orderItem.counts));
            GlideImageLoader.load((ImageView) holder.getView(R.id.product_small_icon), orderItem.skuImg, imageOptions, null);
            // Cancels the timer left from this holder's previous order. Without this, the old
            // timer would keep writing its countdown and its closing state into a view that now
            // shows another order.
            if (holder.timer != null) {
                holder.timer.cancel();
            }

            if (TextUtils.equals("DFK", orderItem.orderStatus)) {   //待付款
                holder.getView(R.id.bottomView).setVisibility(View.VISIBLE);
                // expirationTime minus timestamp equals closeLeftTime in milliseconds. For
                // example, with closeLeftTime 900 and getElapsedTime() returning 60000, 900000 -
                // 60000 = 840000 ms remain.
                long leftCountDownTime = orderItem.expirationTime - orderItem.timestamp - adapter.getElapsedTime();
                if (leftCountDownTime > 0 && countdownTimers != null) {


                    // Used only as the map key below; the tick and finish handlers look the view
                    // up again through the holder.
                    final TextView countdownTxt = (TextView) holder.getView(R.id.countdownTxt);
                    // Ticks every 1000 ms for the remaining time.
                    holder.timer = new CountDownTimer(leftCountDownTime, 1000) {
                        @Override

                        public void onTick(long millisUntilFinished) {
                            // Example: 125000 ms gives 125 s, remainder 125, 2 minutes and 5
                            // seconds, so it shows 2分5秒. With 45000 ms the minutes part is skipped
                            // and only 45秒 shows.
                            long totalSeconds = millisUntilFinished / 1000;
                            int hours = (int) (totalSeconds / 3600);
                            int remainder = (int) (totalSeconds % 3600);
                            int minutes = remainder / 60;
                            int seconds = remainder % 60;
                            StringBuffer sb = new StringBuffer();
                            if(minutes>0){
                                sb.append(minutes).append("分");
                            }
                            sb.append(seconds).append("秒");
                            ((TextView) holder.getView(R.id.countdownTxt)).setText(String.format("%1s后订单将失效", sb));
                        }


                        @Override
                        public void onFinish() {
                            ((TextView) holder.getView(R.id.countdownTxt)).setText("订单失效");
                            // Mutates the shared item, so later rebinds take the non-DFK branch
                            // and start no new timer. OrderListFragment also ignores taps on YGB
                            // items.
                            orderItem.orderStatus = "YGB";
                            orderItem.statusName = "已关闭";
                            holder.getView(R.id.bottomView).setVisibility(View.GONE);
                            ((TextView) holder.getView(R.id.orderStatusTxt)).setText(orderItem.statusName);

                        }
                    }.start();
                    // Registered so the owner can cancel it later.
                    countdownTimers.put(countdownTxt.hashCode(), holder.timer);

                } else {
                    // Remaining time zero or negative, or no timer map: the row is closed at once,
                    // the same as in onFinish but without a timer.
                    orderItem.orderStatus = "YGB";
                    orderItem.statusName = "已关闭";
                    holder.getView(R.id.bottomView).setVisibility(View.GONE);
                    ((TextView) holder.getView(R.id.orderStatusTxt)).setText(orderItem.statusName);
                }
            } else {    //其它状态不显示最底部订单信息栏
                holder.getView(R.id.bottomView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built once and shared by all rows. It copies the default options, sets the retry limit to 0
     * and adds a divider decoration, cross-fade and a placeholder drawable.
     */
    private static final ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setRetryLimit(0).setDecoration(new DividerConfig(15, MiscUtils.dpToPx(1), 0xFFEAEAEA, MiscUtils.dpToPx(5))).setCrossFade(true).placeholder(R.drawable.comm_icon_pic_party).build();  //在默认配置基础上进行二次配置
}
