/*
 * Binds one brand topic row: rows with state type 92 reuse the brand product layout, with a banner
 * header, a follow button and a vertical list of topic entries. convert fills the header from the
 * BrandDataItem, scales the banner from the shared width, and wires taps that open an entry's web
 * page or the shop's BrandProductDetailActivity. Tapping follow runs followMall against
 * shop/follow. On success it marks the row followed in the owning BrandShopAdapter and asks for a
 * rebind, so convert redraws the button as followed.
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
import com.obnolio.ubaby.views.tabs.shopping.adapters.BrandLTopicGridViewAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌专题
 */
public class NBrandTopicViewDelegate implements IRecycleItemView<BrandDataItem> {


    /**
     * Owning list adapter; after a successful follow, followMall edits its data at the bound
     * position and triggers the refresh. A null adapter leaves the row unchanged.
     */
    private BrandShopAdapter mBrandShopAdapter;

    public NBrandTopicViewDelegate(BrandShopAdapter adapter) {
        this.mBrandShopAdapter = adapter;
    }

    @Override
    public int getItemViewLayoutId() {
        // Inflates the same layout resource as the brand product row; only the inner list's
        // adapter and orientation differ.
        return R.layout.nbrand_product_item_viewprovider;
    }

    @Override
    public boolean isForViewType(BrandDataItem item, int position) {
        // Claims a row only when its state type is exactly 92.
        return item.getStateType() == 92;
    }

    @Override
    public void convert(RecycleViewHolder holder, final BrandDataItem iBaseBean, final int position) {
        // A null row is skipped, leaving the recycled views as the previous bind left them.
        if (iBaseBean == null) {
            return;
        }
        final BrandDataItem dataItem = (BrandDataItem) iBaseBean;

        // Rounded 5 dp corners with no visible border for the banner, and one drawable for both
        // the loading and failed states.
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
        // All three header views get height width * 160 / 690 using integer division; a width of
        // 1000 gives 160000 / 690, truncated to 231.
        holder.getView(R.id.brandBar).getLayoutParams().height = width * 160/ 690;

        //加载背景
        GlideUtils.loadStringRes((ImageView) holder.getView(R.id.mallHeadImageBgIV), dataItem.banner, config, null);
        // Only the Chinese title shows when the English one is empty; otherwise the row reads
        // "English  |  Chinese".
        if (TextUtils.isEmpty(dataItem.enTitle)) {
            ((TextView) holder.getView(R.id.brandBarTxt)).setText(dataItem.zhTitle);
        } else {
            ((TextView) holder.getView(R.id.brandBarTxt)).setText(String.format("%1s  |  %2s", dataItem.enTitle, dataItem.zhTitle));
        }
        // The description is always set, even to empty, so recycled views drop stale text.
        if (TextUtils.isEmpty(dataItem.desc)) {
            ((TextView) holder.getView(R.id.brandBarDescTxt)).setText("");
        } else {
            ((TextView) holder.getView(R.id.brandBarDescTxt)).setText(dataItem.desc);
        }
        // The follow button's tag holds the shop id, which the click handler reads back.
        holder.getView(R.id.brandBarAttentionTxt).setTag(dataItem.shopId);
        // Followed rows show "已关注" (followed), selected and disabled. Unfollowed rows show "关注"
        // (follow), enabled, with a handler that calls followMall for this position.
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

        // Each bind installs a new topic adapter over brandItemList with a vertical linear layout
        // manager.
        BrandLTopicGridViewAdapter productGridViewAdapter = new BrandLTopicGridViewAdapter(dataItem.brandItemList);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(holder.getConvertView().getContext());
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        // Auto-measure lets the inner list take the height of its entries, and nested scrolling is
        // disabled below so it stays out of the parent's nested scrolling.
        gridLayoutManager.setAutoMeasureEnabled(true);
        ((RecyclerView) holder.getView(R.id.productGridView)).setLayoutManager(gridLayoutManager);
        ((RecyclerView) holder.getView(R.id.productGridView)).setHasFixedSize(true);
        ((RecyclerView) holder.getView(R.id.productGridView)).setAdapter(productGridViewAdapter);
        ((RecyclerView) holder.getView(R.id.productGridView)).setNestedScrollingEnabled(false);



        // Tapping a topic entry opens its linkUrl in a web page.
        productGridViewAdapter.setmOnItemClickListener(new BrandLTopicGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BrandItem item) {
                WebIntent intent = new WebIntent(view.getContext());
                intent.setTagUrl(item.linkUrl);
                Misc.startActivity(intent);
            }
        });

        // The "more" button and the banner mask both carry the shop id and open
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
     *
     * @param shopId
     * @param position
     */
    private void followMall(String shopId,final int position) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("flag", "add");
        hashMap.put("shopId", shopId);
        // Posts flag=add with the shop id to shop/follow asynchronously; the result is applied to
        // the position captured at bind time.
        PeriodAPI.getInstance().apiAsync("topic@mall", "shop/follow", hashMap, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Marking the row followed and calling notifyItemChanged makes convert run again
                // and show the disabled followed state.
                if (mBrandShopAdapter != null) {
                    ((BrandDataItem) mBrandShopAdapter.getDatas().get(position)).isFocus = true;
                    mBrandShopAdapter.notifyItemChanged(position);
                }
            }

            // Errors are dropped silently; the row stays unfollowed and the button stays tappable.
            @Override
            public void onError(JSONObject json, ApiModel err) {

            }
        });
    }

    /**
     * Screen width minus 30 dp, fixed once when the class is initialised and shared by all binds.
     */
    static final int width = Misc.getScreenWidth() - Misc.dip2px(30);
}
