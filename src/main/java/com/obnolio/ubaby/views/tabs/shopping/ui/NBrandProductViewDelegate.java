/*
 * Binds one brand row of a mixed list: rows with state type 91 get a banner header, a follow
 * button and a horizontally scrolling strip of the brand's items. convert fills the header from
 * the BrandDataItem and sizes the banner from the shared width constant. It also wires clicks that
 * open an item's web page or BrandProductDetailActivity for the shop. Tapping follow calls
 * followMall, which posts to shop/follow. On success it marks the same row in the owning
 * BrandShopAdapter as followed and asks that adapter to rebind it, so convert then draws the
 * followed state.
 */
package com.obnolio.ubaby.views.tabs.shopping.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.BorderRound;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.BrandProductDetailActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.tabs.goodstab.BrandDataItem;
import com.obnolio.ubaby.views.tabs.goodstab.BrandItem;
import com.obnolio.ubaby.views.tabs.goodstab.BrandShopAdapter;
import com.obnolio.ubaby.views.tabs.shopping.adapters.BrandHProductGridViewAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌款式几
 *
 */
public class NBrandProductViewDelegate implements IRecycleItemView<BrandDataItem> {



    /**
     * Owning list adapter; followMall writes the followed flag into its data list and refreshes
     * the row through it. If it is null, a successful follow changes nothing on screen.
     */
    private BrandShopAdapter mBrandShopAdapter;

    public NBrandProductViewDelegate(BrandShopAdapter adapter){
        this.mBrandShopAdapter = adapter;
    }
    @Override
    public int getItemViewLayoutId() {
        return R.layout.nbrand_product_item_viewprovider;
    }

    @Override
    public boolean isForViewType(BrandDataItem item, int position) {
        // Claims a row only when its state type is exactly 91.
        return item.getStateType()== 91;
    }

    @Override
    public void convert(RecycleViewHolder holder, final BrandDataItem iBaseBean, final int position) {
        // A null row is skipped, so the recycled views keep whatever the previous bind left in
        // them.
        if(iBaseBean==null){
            return;
        }
        final BrandDataItem dataItem = (BrandDataItem) iBaseBean;

        // The banner gets 5 dp rounded corners with a zero-width border, and the same drawable is
        // shown both while loading and on failure.
        BorderRound borderRound = new BorderRound();
        borderRound.borderWidth = 0;
        borderRound.position = 12;
        borderRound.borderColor = 0;
        borderRound.radius = Misc.dip2px(5);
        GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                .setBorderItem(borderRound).setBorderRound(true)
                .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                .setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();

        //按160:690的比例设置高度
        ((ImageView) holder.getView(R.id.mallHeadImageBgIV)).getLayoutParams().height = width * 160 / 690;
        ((ImageView) holder.getView(R.id.mallHeadImageMaskIV)).getLayoutParams().height = width * 160 / 690;
        // Banner, mask and bar share one height of width * 160 / 690 in whole pixels; for a width
        // of 990 that is 158400 / 690, truncated to 229.
        holder.getView(R.id.brandBar).getLayoutParams().height = width * 160/ 690;

        //加载背景
        GlideUtils.loadStringRes((ImageView) holder.getView(R.id.mallHeadImageBgIV), dataItem.banner, config, null);
        // With no English title only the Chinese title shows; otherwise both are joined with a
        // spaced bar, e.g. "Foo  |  Bar".
        if (TextUtils.isEmpty(dataItem.enTitle)) {
            ((TextView) holder.getView(R.id.brandBarTxt)).setText(dataItem.zhTitle);
        } else {
            ((TextView) holder.getView(R.id.brandBarTxt)).setText(String.format("%1s  |  %2s", dataItem.enTitle, dataItem.zhTitle));
        }
        // The description is cleared explicitly so a recycled view never keeps the previous row's
        // text.
        if (TextUtils.isEmpty(dataItem.desc)) {
            ((TextView) holder.getView(R.id.brandBarDescTxt)).setText("");
        } else {
            ((TextView) holder.getView(R.id.brandBarDescTxt)).setText(dataItem.desc);
        }
        // The shop id rides in the view's tag, so the click handler reads the id of whichever row
        // was last bound to this view.
        holder.getView(R.id.brandBarAttentionTxt).setTag(dataItem.shopId);
        // A followed brand shows "已关注" (followed), selected and disabled. Otherwise it shows "关注"
        // (follow), enabled, with a handler that starts the follow request for this position.
        if (dataItem.isFocus) {
            ((TextView) holder.getView(R.id.brandBarAttentionTxt)).setText("已关注");
            ((TextView) holder.getView(R.id.brandBarAttentionTxt)).setSelected(true);
            ((TextView) holder.getView(R.id.brandBarAttentionTxt)).setEnabled(false);
        } else {
            ((TextView) holder.getView(R.id.brandBarAttentionTxt)).setText("关注");
            ((TextView) holder.getView(R.id.brandBarAttentionTxt)).setSelected(false);
            ((TextView) holder.getView(R.id.brandBarAttentionTxt)).setEnabled(true);
            ((TextView) holder.getView(R.id.brandBarAttentionTxt)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followMall((String) v.getTag(),position);
                }
            });
        }
        // A new item adapter and a new horizontal layout manager are installed on every bind, so
        // the strip always reflects this row's brandItemList.
        BrandHProductGridViewAdapter productGridViewAdapter = new BrandHProductGridViewAdapter(dataItem.brandItemList);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(holder.getConvertView().getContext());
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        // The inner list is auto-measured, and nested scrolling is switched off below so it stays
        // out of the parent's nested scrolling.
        gridLayoutManager.setAutoMeasureEnabled(true);
        ((RecyclerView) holder.getView(R.id.productGridView)).setLayoutManager(gridLayoutManager);
        ((RecyclerView) holder.getView(R.id.productGridView)).setHasFixedSize(true);
        ((RecyclerView) holder.getView(R.id.productGridView)).setAdapter(productGridViewAdapter);
        ((RecyclerView) holder.getView(R.id.productGridView)).setNestedScrollingEnabled(false);

        // Tapping an item opens its linkUrl in a web page.
        productGridViewAdapter.setmOnItemClickListener(new BrandHProductGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BrandItem item) {
                WebIntent intent = new WebIntent(view.getContext());
                intent.setTagUrl(item.linkUrl);
                Misc.startActivity(intent);
            }
        });
        // Both the "more" button and the banner mask carry the shop id and open
        // BrandProductDetailActivity with it as the shopId extra.
        holder.getView(R.id.moreTxtBtn).setTag(dataItem.shopId);
        holder.getView(R.id.mallHeadImageMaskIV).setTag(dataItem.shopId);
        holder.getView(R.id.moreTxtBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  intent = new Intent(v.getContext(), BrandProductDetailActivity.class);
                intent.putExtra("shopId",(String) v.getTag());
                Misc.startActivity(intent);
            }
        });
        holder.getView(R.id.mallHeadImageMaskIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  intent = new Intent(v.getContext(), BrandProductDetailActivity.class);
                intent.putExtra("shopId",(String) v.getTag());
                Misc.startActivity(intent);
            }
        });
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }


    /**
     * 关注品牌
     * @param shopId
     * @param position
     */
    private void followMall(String shopId, final int position) {
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("flag","add");
        hashMap.put("shopId",shopId);
        // Sends flag=add and the shop id to shop/follow asynchronously; the reply is applied to
        // the position captured when the button was bound.
        PeriodAPI.getInstance().apiAsync("topic@mall","shop/follow",hashMap,new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // On success the row's data is set to followed and notifyItemChanged makes convert
                // rebind it, which turns the button into its disabled followed state.
                if (mBrandShopAdapter != null) {
                    ((BrandDataItem) mBrandShopAdapter.getDatas().get(position)).isFocus = true;
                    mBrandShopAdapter.notifyItemChanged(position);
                }
            }

            // Failures are ignored, so the button stays in its follow state and can be tapped
            // again.
            @Override
            public void onError(JSONObject json, ApiModel err) {

            }
        });
    }

    /**
     * Content width used by every bind: screen width minus 30 dp. It is computed once when the
     * class is initialised, not per bind.
     */
    static final int width = Misc.getScreenWidth() - Misc.dip2px(30);

}
