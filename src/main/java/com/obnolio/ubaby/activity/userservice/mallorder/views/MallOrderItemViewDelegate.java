/*
 * Binds one order row: its status, first product, price, quantity, total and image, plus a visible
 * bottom bar with a per-second countdown for DFK orders. Each countdown timer is kept in two
 * places. The view holder keeps it, so rebinding that holder cancels it. The shared countDownMap
 * passed in by AddressAndOrderAdapter also keeps it, keyed by the countdown TextView's hash code.
 * When a countdown ends, or no time is left at bind, the item itself is switched to status YGB.
 * Later binds and the fragment's click handler then treat it as closed.
 */
package com.obnolio.ubaby.activity.userservice.mallorder.views;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.BorderRound;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.mallorder.AddressAndOrderAdapter;
import com.obnolio.ubaby.activity.userservice.mallorder.beens.MallOrderItem;

public class MallOrderItemViewDelegate implements IRecycleItemView<ViewStateProvider> {
    /**
     * Supplies getTimestamp, which is subtracted together with the item's timestamp when computing
     * the remaining time.
     */
    AddressAndOrderAdapter mAddressAndOrderAdapter;
    //共享的商品图片加载配置（圆角描边）
    private static final GlideLoadConfig defConfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
            .setCropType(0)
            .setBorderItem(new BorderRound(15, Misc.dip2px(1),0xffeaeaea,Misc.dip2px(5)))
            .setBorderRound(true)
            .setErrorResId(R.drawable.comm_icon_pic_party)
            .build();
    /**
     * Filled by this delegate with every timer it starts. When it is null, no timer is started and
     * DFK rows are closed right away.
     */
    private SparseArray<CountDownTimer> countDownMap;

    public MallOrderItemViewDelegate(SparseArray<CountDownTimer> countDownMap,AddressAndOrderAdapter mAddressAndOrderAdapter) {
        this.countDownMap=countDownMap;
        this.mAddressAndOrderAdapter=mAddressAndOrderAdapter;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.mallorder_order_list_item;
    }

    @Override
    public boolean isForViewType(ViewStateProvider item, int position) {
        // Only rows with view-state type 100 are bound here.
        return item.getStateType()==100;
    }

    @Override
    public void convert(final RecycleViewHolder holder, ViewStateProvider iBaseBean, int pos) {
        if(iBaseBean==null)return;
        final MallOrderItem item=(MallOrderItem)iBaseBean;
        ((TextView)holder.getView(R.id.orderStatusTxt)).setText(item.statusName);
        ((TextView)holder.getView(R.id.productTitleTxt)).setText(item.prodName);
        ((TextView)holder.getView(R.id.productVipPriceTxt)).setText(item.saleAmount);
        ((TextView)holder.getView(R.id.productSkuTxt)).setText(item.skuInfo);
        ((TextView)holder.getView(R.id.buyProductNumberTxt)).setText(String.format("X%1s",item.counts));
        ((TextView)holder.getView(R.id.productAmountTxt)).setText(item.actualAmount);
        ((TextView)holder.getView(R.id.productNumberDescTxt)).setText(String.format("共%1s件商品，总金额：",item.counts));
        GlideUtils.loadStringRes((ImageView) holder.getView(R.id.product_small_icon),item.skuImg,defConfig,null);
        // Holders are recycled, so a timer left over from the item previously bound to this holder
        // must be stopped before it writes into this row.
        if(holder.timer!=null){
            holder.timer.cancel();
        }
         if(TextUtils.equals("DFK",item.orderStatus)){
            holder.getView(R.id.bottomView).setVisibility(View.VISIBLE);
            // expirationTime was built as timestamp + closeLeftTime*1000, so this is closeLeftTime
            // in milliseconds minus the adapter's timestamp. For example, 900 left with an adapter
            // timestamp of 0 gives 900000 ms.
            long countdownTime=item.expirationTime-item.timestamp-mAddressAndOrderAdapter.getTimestamp();
            if(countdownTime>0&&countDownMap!=null) {
                final TextView countdownTxt=(TextView)holder.getView(R.id.countdownTxt);
                CountDownTimer countDownTimer=new CountDownTimer(countdownTime,1000){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Minutes are shown only when above zero, then seconds. 125000 ms gives
                        // 125 seconds, which is mins 2 and seconds 5, so "2分5秒"; 45000 ms gives
                        // "45秒".
                        long timeTicks=millisUntilFinished/1000;
                        int hour = (int) (timeTicks / 3600);
                        int mins = (int) ((timeTicks % 3600)/ 60);
                        int seconds = ((int) ((timeTicks % 3600) % 60));
                        StringBuffer sBuffer=new StringBuffer();
                        if(mins>0){
                            sBuffer.append(mins);
                            sBuffer.append("分");
                        }
                        sBuffer.append(seconds);
                        sBuffer.append("秒");
                        ((TextView)holder.getView(R.id.countdownTxt)).setText(String.format("%1s后订单将失效",sBuffer));
                    }

                    @Override
                    public void onFinish() {
                        ((TextView)holder.getView(R.id.countdownTxt)).setText("订单失效");
                        // Changing the item, not just the views, keeps the row closed on a rebind
                        // and makes the fragment ignore clicks on it.
                        item.orderStatus="YGB";
                        item.statusName="已关闭";
                        holder.getView(R.id.bottomView).setVisibility(View.GONE);
                        ((TextView)holder.getView(R.id.orderStatusTxt)).setText(item.statusName);
                    }
                }.start();
                holder.timer=countDownTimer;
                // Keyed by the TextView's hash code, so a new timer for the same row view replaces
                // the older entry in the map.
                countDownMap.put(countdownTxt.hashCode(),countDownTimer);
            }else{
                // When time is already used up, or there is no map to track a timer, the row is
                // shown as closed at once.
                item.orderStatus="YGB";
                item.statusName="已关闭";
                holder.getView(R.id.bottomView).setVisibility(View.GONE);
                ((TextView)holder.getView(R.id.orderStatusTxt)).setText(item.statusName);
            }
        }else{
            holder.getView(R.id.bottomView).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {


    }



}
