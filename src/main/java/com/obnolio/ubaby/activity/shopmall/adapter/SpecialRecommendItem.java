/*
 * Renders rows of recommended products on a special-topic page and handles adding each product to
 * the wish list and removing it. getView binds a ProductModel into a cached
 * SpecialRecommendHolder. The row gets a square picture that opens the product detail page, a
 * title, a recommend title, a reference price, rich content with tappable links, and a freshly
 * built ProductInfoView. Tapping the wish area calls updateWishStatus, which posts the operation
 * to the topic@subject mywishOperation endpoint. On success it flips product.wishStatus and the
 * checkbox and then notifies the static listener shared by all instances.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.dayima.v2.activity.topic.views.ProductInfoView;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductNewDetailActivity;
import com.obnolio.ubaby.activity.shoppingguide.HomeGuideListAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐产品列表Item条目.
 */
public class SpecialRecommendItem implements ItemProvider {
    /**
     * 监听设置
     */
    private static HomeGuideListAdapter.FavourChangeListener shoppingGuideListener = null;
    /**
     * 屏幕宽度.
     */
    private int screenWidth = MiscUtils.getScreenWidth();

    public SpecialRecommendItem() {
        super();
    }

    /**
     * Replaces the listener shared by every instance. Passing null turns the notifications off.
     */
    public static void setFavourListener(HomeGuideListAdapter.FavourChangeListener l) {
        shoppingGuideListener = l;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById, and is stored as the view tag.
     */
    class SpecialRecommendHolder {
        RecyclingImageView image;
        TextView titleText;
        TextView priceText;
        TextView iconText;
        TextView contentText;
        TextView subTitleText;
        CheckBox favourCheck;
        CheckBox wishCheck;
        TextView favourCountText;
        LinearLayout productContainer;
        View wishLayout;
        View picRoot;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater parent, final int position, Object itemObject) {

        SpecialRecommendHolder holder = null;
        if (null == convertView) {
            convertView = (ViewGroup) parent.inflate(R.layout.shop_mall_special_recommend_list_item_layout, null);
            holder = new SpecialRecommendHolder();
            holder.picRoot = convertView.findViewById(R.id.picRootView);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.iconText = (TextView) convertView.findViewById(R.id.tv_icon);
            holder.contentText = (TextView) convertView.findViewById(R.id.contentView);
            holder.subTitleText = (TextView) convertView.findViewById(R.id.subTitleTxt);
            holder.priceText = (TextView) convertView.findViewById(R.id.priceTxt);
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.iv_image);
            holder.favourCheck = (CheckBox) convertView.findViewById(R.id.cb_favour);
            holder.favourCountText = (TextView) convertView.findViewById(R.id.tv_favour_count);
            holder.wishCheck = (CheckBox) convertView.findViewById(R.id.wishIcon);
            holder.wishLayout = convertView.findViewById(R.id.wishRL);
            holder.productContainer = (LinearLayout) convertView.findViewById(R.id.productView);
            convertView.setTag(holder);
        } else {
            holder = (SpecialRecommendHolder) convertView.getTag();
        }

        // itemObject is cast without a check. A null item skips all binding and returns the view
        // unchanged.
        final ProductModel product = (ProductModel) itemObject;
        // This final copy lets the wish-area listener pass this row's holder on to
        // updateWishStatus.
        final SpecialRecommendHolder currentHolder = holder;

        if (null != product) {
            // The picture is bound only when a picture model with originalPic exists. Otherwise
            // the default image is shown without a click listener and picRoot keeps its size.
            if (null != product.mPictureModel && !TextUtils.isEmpty(product.mPictureModel.originalPic)) {
                // The picture root is forced into a square of screen width, and the image is
                // requested at the same size, for example 1080x1080 on a screen 1080px wide.
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) holder.picRoot.getLayoutParams();
                layout.height = screenWidth;
                layout.width = screenWidth;
                holder.picRoot.setLayoutParams(layout);
                ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                        .error(com.obnolio.ubaby.R.drawable.home_default_image)
                        .build();
                GlideImageLoader.load(holder.image,
                        LinkBuilder.buildImageUrlPlain(product.mPictureModel.originalPic, screenWidth, screenWidth, true)
                        , imageOptions, null);
                // A picture tap records a tracking event with the product id before opening
                // ProductNewDetailActivity in a new task.
                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PageTracker.getInstance().track(new String[]{product.id, "ShowSubjectActivity", PageTracker.TrackEvent.ShoppingGuide_SpecialDetails_ShowPicToProduct.toKey()});
                        Intent intent = new Intent();
                        intent.setClass(ApplicationManager.getContext(), ProductNewDetailActivity.class);
                        intent.putExtra("productId", product.id);
                        MiscUtils.startNewTask(intent);

                    }
                });
            } else {
                // Clearing the listener stops a recycled row from still opening the previous
                // product when tapped.
                holder.image.setImageResource(com.obnolio.ubaby.R.drawable.home_default_image);
                holder.image.setOnClickListener(null);
            }

            // Only a wishStatus of exactly 1 checks the box; any other value leaves it unchecked.
            if (1 == product.wishStatus) {
                holder.wishCheck.setChecked(true);
            } else {
                holder.wishCheck.setChecked(false);
            }

            holder.titleText.setText(product.title);
            holder.iconText.setText(product.recommendTitle);
            holder.priceText.setText("参考价:￥" + product.productPrice);
            // The content markup is converted to HTML and parsed into spans. LinkMovementMethod is
            // set so that any link spans respond to taps.
            Spanned span = Html.fromHtml(MarkupUtils.toHtml(product.content));
            holder.contentText.setText(span);

            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            // If SpanHelper returns a result, it replaces the text just set, and
            // focusable-in-touch-mode is turned off on the view. A null result keeps the parsed
            // spans.
            SpannableStringBuilder style = SpanHelper.replaceUrlSpans(span, ApplicationManager.getContext());
            if (style != null) {
                holder.contentText.setText(style);
                holder.contentText.setFocusableInTouchMode(false);
            }

            // Tapping the subtitle opens the same product detail page as the picture, but without
            // a tracking event.
            holder.subTitleText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ApplicationManager.getContext(), ProductNewDetailActivity.class);
                    intent.putExtra("productId", product.id);
                    MiscUtils.startNewTask(intent);

                }
            });

            holder.wishLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getClass() is evaluated on the anonymous listener here, not on
                    // SpecialRecommendItem.
                    PageTracker.getInstance().track(new String[]{getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_Topic_AddtoWishlist.toKey()});

                    // A status of 0 requests "add", and any other value, including 1, requests
                    // "del".
                    if (product.wishStatus == 0) {
                        updateWishStatus("add", product, currentHolder);
                    } else {
                        updateWishStatus("del", product, currentHolder);
                    }

                }
            });

            // A new ProductInfoView is built on every bind. The container is emptied first so a
            // recycled row does not stack views from earlier products.
            ProductInfoView infoView = new ProductInfoView(ApplicationManager.getContext(), null, product);

            if (holder.productContainer.getChildCount() > 0) {
                holder.productContainer.removeAllViews();
            }
            holder.productContainer.addView(infoView);
        }
        return convertView;
    }

    /**
     * 更新心愿单状态.
     *
     * @param operation add 或者 del
     * @param product   产品
     * @param holder    容器
     */
    private void updateWishStatus(String operation, final ProductModel product, final SpecialRecommendHolder holder) {
        List<BasicNameValuePair> stringArray = new ArrayList<BasicNameValuePair>();
        stringArray.add(new BasicNameValuePair("operation", String.valueOf(operation)));
        stringArray.add(new BasicNameValuePair("productId", String.valueOf(product.id)));
        ApiClient.getInstance().requestAsync("topic@subject", "mywishOperation", stringArray, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The branch reads wishStatus as it stands when the response arrives, and the
                // success path flips it. A status of 0 becomes 1, checks the box and is the only
                // case that logs a tracking event; any other status becomes 0 and unchecks the
                // box.
                if (product.wishStatus == 0) {
                    PageTracker.getInstance().track(new String[]{product.id, "ShowSubjectActivity", PageTracker.TrackEvent.ShoppingGuide_SpecialDetails_AddWishlist.toKey()});
                    product.wishStatus = 1;
                    holder.wishCheck.setChecked(true);
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.product_wish_list_add));
                } else {
                    product.wishStatus = 0;
                    holder.wishCheck.setChecked(false);
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.product_wish_list_remove));
                }
                // The listener receives the product's own position, not the list position, and the
                // new status as the string "1" or "0".
                if (null != shoppingGuideListener) {
                    shoppingGuideListener.onFavourChanged(product.position, "" + product.wishStatus);
                }
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                // Only a failure with no JSON body shows the network error text. wishStatus and
                // the checkbox are left unchanged on any error.
                if (json == null) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                }
            }
        });
    }
}
