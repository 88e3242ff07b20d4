/*
 * Binds the brand-mall row type with state type 91 into the same card layout and view ids that
 * BrandListProvider uses: header image, brand name and description, follow button and links to
 * brand detail. It differs in showing the brand's products in a horizontal nested list through
 * ProductGridAdapter. The adapter given to the constructor receives the follow result: when the
 * request succeeds, the first item with the followed shop id is marked and rebound. Taps on
 * products, the more button and the header mask each start a new screen through
 * MiscUtils.startNewTask.
 */
package com.obnolio.ubaby.views.tabs.shopping.providers;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.DividerConfig;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.BrandProductDetailActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.tabs.goodstab.BrandMallAdapter;
import com.obnolio.ubaby.views.tabs.goodstab.BrandMallItem;
import com.obnolio.ubaby.views.tabs.goodstab.GoodsItem;
import com.obnolio.ubaby.views.tabs.shopping.adapter.ProductGridAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandProductProvider implements ItemDelegate {
    /**
     * Used only in the follow success callback. It must be the adapter holding these rows, or
     * notifyItemChanged rebinds the wrong list; if it is null, the success is ignored.
     */
    private BrandMallAdapter adapter;

    @Override
    public void convert(RecyclerViewHolder holder, Object o, int position) {
        bindBrand(holder, (BrandMallItem) o, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // Items are cast to BrandMallItem before the check, so every item in the adapter this
        // delegate is registered with must be of that class or ClassCastException is thrown.
        return isBrandState((BrandMallItem) item, position);
    }

    public BrandProductProvider(BrandMallAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nbrand_product_item_viewprovider;
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    /**
     * Screen width minus 30dp in pixels, fixed when the class is first initialized and shared by
     * all instances.
     */
    static final int contentWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30.0F);


    public boolean isBrandState(BrandMallItem item, int position) {
        // State type 91 claims the item here; BrandListProvider takes 92.
        return item.getStateType() == 91;
    }


    public void bindBrand(RecyclerViewHolder holder, BrandMallItem item, final int position) {
        if (item != null) {
            // A new divider config and image options are built on each bind. The spacing is
            // converted from 5dp to pixels, while the margin stays a plain 12.
            DividerConfig dividerConfig = new DividerConfig();
            dividerConfig.thickness = 0;
            dividerConfig.margin = 12;
            dividerConfig.color = Color.TRANSPARENT;
            dividerConfig.spacing = MiscUtils.dpToPx(5.0F);

            final ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .setDecoration(dividerConfig)
                    .centerCrop(true)
                    .placeholder(R.drawable.comm_icon_pic_groupbanner)
                    .error(R.drawable.comm_icon_pic_groupbanner)
                    .build();

            //设置宽高比
            ImageView IV = (ImageView) holder.getView(R.id.mallHeadImageBgIV);
            ViewGroup.LayoutParams params = IV.getLayoutParams();
            // Height is contentWidth*160/690 with integer division, so the header keeps the ratio
            // 690:160. For example, a 720px screen at density 2 gives contentWidth 660, and
            // 660*160/690 = 153. The mask and the brand bar get the same height, so they line up
            // over the image.
            params.height = contentWidth * 160 / 690;
            IV = (ImageView) holder.getView(R.id.mallHeadImageMaskIV);
            params = IV.getLayoutParams();
            params.height = contentWidth * 160 / 690;
            View view = holder.getView(R.id.brandBar);
            params = view.getLayoutParams();
            params.height = contentWidth * 160 / 690;


            GlideImageLoader.load((ImageView) holder.getView(R.id.mallHeadImageBgIV), item.headImage, options, null);

            // %1s and %2s are minimum field widths, not positional indexes, so English name then
            // Chinese name are filled in that order. Without an English name, only the Chinese
            // name is shown.
            if (TextUtils.isEmpty(item.englishName)) {
                ((TextView) holder.getView(R.id.brandBarTxt)).setText(item.chineseName);
            } else {
                ((TextView) holder.getView(R.id.brandBarTxt)).setText(String.format("%1s  |  %2s", item.englishName, item.chineseName));
            }

            // Clearing the description when it is empty keeps a recycled holder from showing an
            // earlier brand's text.
            if (TextUtils.isEmpty(item.description)) {
                ((TextView) holder.getView(R.id.brandBarDescTxt)).setText("");
            } else {
                ((TextView) holder.getView(R.id.brandBarDescTxt)).setText(item.description);
            }


            holder.getView(R.id.brandBarAttentionTxt).setTag(item.shopId);

            // Followed brands get a selected, disabled button. Since a disabled view sends no
            // clicks, any listener left on a recycled button does nothing.
            if (item.following) {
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
                        // This is the position captured at bind time. followBrand finds the item
                        // by shop id when the response arrives.
                        followBrand((String) v.getTag(), position);
                    }
                });
            }
            // A horizontal layout manager makes the products scroll sideways in one row. Nested
            // scrolling is off so that row does not take part in the outer list's vertical scroll.
            ProductGridAdapter productGridAdapter = new ProductGridAdapter(item.products);
            LinearLayoutManager layoutManager = new LinearLayoutManager(holder.getConvertView().getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            layoutManager.setSmoothScrollbarEnabled(true);
            layoutManager.setAutoMeasureEnabled(true);
            ((RecyclerView) holder.getView(R.id.productGridView)).setLayoutManager(layoutManager);
            ((RecyclerView) holder.getView(R.id.productGridView)).setHasFixedSize(true);
            ((RecyclerView) holder.getView(R.id.productGridView)).setAdapter(productGridAdapter);
            ((RecyclerView) holder.getView(R.id.productGridView)).setNestedScrollingEnabled(false);
            productGridAdapter.setOnItemClickListener(new ProductGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, GoodsItem item) {
                    // A product tap opens that product's linkUrl in the web screen; the lambda's
                    // item is the product, not the brand.
                    WebIntent intent = new WebIntent(view.getContext());
                    intent.setTagUrl(item.linkUrl);
                    MiscUtils.startNewTask(intent);
                }
            });


            // The shop id is tagged on both the more button and the header mask, and each click
            // reads it back from its own view to open brand detail with the shopId extra.
            holder.getView(R.id.moreTxtBtn).setTag(item.shopId);
            holder.getView(R.id.mallHeadImageMaskIV).setTag(item.shopId);
            holder.getView(R.id.moreTxtBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), BrandProductDetailActivity.class);
                    intent.putExtra("shopId", (String) v.getTag());
                    MiscUtils.startNewTask(intent);
                }
            });
            holder.getView(R.id.mallHeadImageMaskIV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(v.getContext(), BrandProductDetailActivity.class);
                    intent.putExtra("shopId", (String) v.getTag());

                    MiscUtils.startNewTask(intent);
                }
            });

        }
    }


    /**
     * Posts flag "add" and the shop id to shop/follow asynchronously. The position argument is not
     * part of the request.
     */
    private void followBrand(final String shopId, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("flag", "add");
        params.put("shopId", shopId);

        ApiClient.getInstance().requestAsync("topic@mall", "shop/follow", params, new NetConfig.JsonCallback() {
            @Override
            public void onError(JSONObject json, ErrorInfo error) {

            }

            @Override
            public void onSuccess(JSONObject json) throws
                    JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // On success the item with this shop id is marked as followed and rebound,
                // which switches the button to its followed, disabled state. The item is looked
                // up by shop id in adapter.getItems(), since positions may have shifted.
                if (adapter != null) {
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        Object o = adapter.getItems().get(i);
                        if (o instanceof BrandMallItem && TextUtils.equals(((BrandMallItem) o).shopId, shopId)) {
                            ((BrandMallItem) o).following = true;
                            adapter.notifyItemChanged(i);
                            // Only the first item whose shop id matches is updated, even if
                            // another row has the same id.
                            break;
                        }
                    }
                }
            }
        });
    }
}
