/*
 * Shows a product-detail card with two lists built from JSON text in an ArticleBean: subtitle
 * holds a product array shown as a horizontal carousel, and title holds a topic array shown as a
 * vertical list. setData stores the bean and calls updateContent, which parses each string, builds
 * models and installs an adapter, and hides a list when its string is empty or not a JSON array.
 * With more than two products, a scroll listener resizes the visible items using widths that
 * setSecondCardContent stores in fields, so that method must run before any scroll. Tapping a
 * product opens its link in a web page, and tapping a topic opens the topic detail screen.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.home.bean.ArticleBean;
import com.obnolio.ubaby.views.tabs.goodstab.ProductListAdapter;
import com.obnolio.ubaby.views.tabs.goodstab.TopicListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrassProductViewWidget extends LinearLayout {
    /**
     * The bean last passed to setData; updateContent reads its subtitle and title, so it must be
     * non-null.
     */
    private ArticleBean data;
    RecyclerView productRecyclerView;
    RecyclerView topicRecyclerView;
    View cardView;
    private LinearLayoutManager layoutManager;
    /**
     * These widths are set in setSecondCardContent and read by scrollListener on every scroll;
     * they stay zero until a product array has been parsed.
     */
    private int contentWidth;
    private int smallItemWidth;
    private int largeItemWidth;
    private int buyCarBtnWidth;
    TopicListAdapter topicAdapter;

    public GrassProductViewWidget(Context context) {
        this(context, null);
    }

    public GrassProductViewWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View sView = LayoutInflater.from(context).inflate(R.layout.brand_product_detail_grass_layout, this, true);
        cardView = sView.findViewById(R.id.secondCardView);
        productRecyclerView = (RecyclerView) sView.findViewById(R.id.baskProductRecyclerView);
        topicRecyclerView = (RecyclerView) sView.findViewById(R.id.topicListView);

        // The topic list gets a vertical manager with auto-measure on and nested scrolling off, so
        // it sizes to its items and leaves scrolling to the enclosing view.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        topicRecyclerView.setLayoutManager(linearLayoutManager);
        topicRecyclerView.setHasFixedSize(false);
        topicRecyclerView.setNestedScrollingEnabled(false);
        // Draws a 1 dp opaque divider between topic rows.
        topicRecyclerView.addItemDecoration(new ListDividerDecoration.Builder(getContext())
                .setColor(0xFFEAEAEA)
                .setHeight(MiscUtils.dpToPx(1.0f))
                .build());
    }

    public void setData(ArticleBean data) {
        this.data = data;
        updateContent();
    }

    public void updateContent() {
        // A null or empty subtitle hides the carousel without parsing anything.
        if (TextUtils.isEmpty(data.subtitle)) {
            productRecyclerView.setVisibility(View.GONE);
        } else {
            // The carousel is shown only after parsing and binding succeed; text that is not a
            // JSON array throws JSONException and hides it instead.
            try {
                JSONArray itemArray = new JSONArray(data.subtitle);
                setSecondCardContent(itemArray);
                productRecyclerView.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                productRecyclerView.setVisibility(View.GONE);
            }
        }
        // The topic list follows the same pattern, fed from the title string.
        if (TextUtils.isEmpty(data.title)) {
            topicRecyclerView.setVisibility(View.GONE);
        } else {
            try {
                JSONArray topicArray = new JSONArray(data.title);
                setSecondCardTopicList(topicArray);
                topicRecyclerView.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                topicRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    private void setSecondCardContent(JSONArray itemArray) {
        // Each call installs a fresh horizontal layout manager and a fresh adapter, so binding
        // again replaces the earlier products.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productRecyclerView.setLayoutManager(layoutManager);
        // The usable width is the screen width minus 70 dp, and two small items plus one large
        // item fill it. With 1080 pixels and dpToPx(70) giving 210, contentWidth is 870,
        // smallItemWidth is 870*4/13 = 267 by integer division, and largeItemWidth is 870 - 534 =
        // 336.
        contentWidth = getResources().getDisplayMetrics().widthPixels - MiscUtils.dpToPx(70.0f);
        smallItemWidth = contentWidth * 4 / 13;
        largeItemWidth = contentWidth - smallItemWidth * 2;
        buyCarBtnWidth = MiscUtils.dpToPx(30.0f);
        // The carousel height is the large width plus 56 dp; if dpToPx(56) gives 168, that is 336
        // + 168 = 504.
        final int allItemHeight = largeItemWidth + MiscUtils.dpToPx(56.0f);
        productRecyclerView.getLayoutParams().height = allItemHeight;
        productRecyclerView.setHasFixedSize(false);
        int productNum = itemArray.length();
        final List<ProductModel> brandRaiders = new ArrayList<>();
        // Each entry becomes a ProductModel. optString gives an empty string for a missing key, so
        // an absent field shows blank rather than failing.
        for (int i = 0; i < productNum; i++) {
            JSONObject itemData = itemArray.optJSONObject(i);
            ProductModel brandRaider = new ProductModel();
            brandRaider.stateType = 77;
            brandRaider.productImg = itemData.optString("prodImage");
            brandRaider.title = itemData.optString("prodDesc");
            brandRaider.linkUrl = itemData.optString("prodLinkUrl");
            brandRaider.productPrice = itemData.optString("prodSalePrice");
            brandRaiders.add(brandRaider);
        }
        final int realCount = brandRaiders.size();
        // With three or more products the listener resizes items while scrolling; with one or two,
        // items keep the large width passed to the adapter.
        if (realCount > 2) {
            productRecyclerView.addOnScrollListener(scrollListener);
        }
        final ProductListAdapter productListAdapter;
        if (realCount > 2) {
            productListAdapter = new ProductListAdapter(getContext(), allItemHeight, smallItemWidth, largeItemWidth);
        } else {
            productListAdapter = new ProductListAdapter(getContext(), allItemHeight, largeItemWidth);
        }
        productRecyclerView.setAdapter(productListAdapter);
        productListAdapter.addItems(brandRaiders);
        // A tap opens the product's linkUrl through WebIntent.
        productListAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int i) {
                ProductModel product = (ProductModel) data;
                WebIntent intent = new WebIntent(getContext());
                intent.setTagUrl(product.linkUrl);
                getContext().startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int i) {
                return false;
            }

        });
        // Posted so it runs after layout. Jumping to position 2 and back to 0 makes RecyclerView
        // lay out again and call onScrolled with zero offsets, so the listener sizes the visible
        // items before the user scrolls.
        productRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                productRecyclerView.scrollToPosition(2);
                productRecyclerView.scrollToPosition(0);
            }
        });
    }

    // Enlarges items the closer they are to the middle of the visible area.
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // For each visible child, left is its gap to the list's left edge and right is its gap
            // to contentWidth. percent is the smaller gap over the larger: 1 when the gaps match,
            // nearer 0 toward an edge, and 0 once the item crosses either edge. With the widths
            // above, an item at 267 whose right edge is at 603 has gaps 267 and 267, so percent 1
            // gives width 336 and scale about 1.0. An item at 0 gets percent 0, width 267 and
            // scale 0.85.
            int vCount = view.getChildCount();
            for (int index = 0; index < vCount; index++) {
                // The root of each item view must be a RelativeLayout, or this cast throws.
                RelativeLayout item = (RelativeLayout) view.getChildAt(index);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) item.getLayoutParams();
                layoutParams.rightMargin = MiscUtils.dpToPx(7.5);
                int left = item.getLeft();
                int right = contentWidth - item.getRight();
                float percent = left >= 0 && right >= 0 ?  1.0f * Math.min(left, right) / Math.max(left, right) : 0;
                float scaleFactor = 0.85f + Math.abs(percent) * 0.14999998f;
                float baseWidth = smallItemWidth;
                float adjWidth = largeItemWidth - smallItemWidth;
                int processWidth = (int) (baseWidth + Math.abs(percent) * (adjWidth));
                layoutParams.width = processWidth;
                // The image area's height follows the new width, keeping it square.
                int adjustPriceHeight = processWidth;
                View adjustView = item.findViewById(R.id.vipProductDisplay);
                ViewGroup.LayoutParams adjustViewParams = adjustView.getLayoutParams();
                adjustViewParams.height = adjustPriceHeight;
                // Setting the params back requests a new layout so the width change takes effect.
                item.setLayoutParams(layoutParams);
                item.setScaleY(scaleFactor);
                View adjustPriceView = item.findViewById(R.id.buyCarBtn);
                ViewGroup.LayoutParams adjustPriceParams = adjustPriceView.getLayoutParams();
                // The cart button stays at 30 dp by 16 dp whatever the item's size.
                adjustPriceParams.width = buyCarBtnWidth;
                adjustPriceParams.height = MiscUtils.dpToPx(16.0f);
            }
        }
    };

    private void setSecondCardTopicList(JSONArray itemArray) {
        final int itemNumbers = itemArray.length();
        final List<TopicBean> modelList = new ArrayList<>();
        for (int index = 0; index < itemNumbers; index++) {
            JSONObject modelObj = itemArray.optJSONObject(index);
            TopicBean model = new TopicBean();
            modelList.add(model);
            model.id = modelObj.optString("topicId");
            model.title = modelObj.optString("title");
            model.content = modelObj.optString("content");
            model.replynum = modelObj.optString("replynum");
            model.viewnum = modelObj.optString("viewnum");
            // createDate is read as milliseconds and cut to seconds to match formatRelativeTime. A
            // missing createDate reads as 0, which produces an empty time string.
            model.createtime = formatRelativeTime(modelObj.optLong("createDate") / 1000, System.currentTimeMillis() / 1000);
            model.groupTitle = modelObj.optString("nick");
            // Each picList string becomes a picture thumbnail; a missing, null or empty array
            // leaves the topic without pictures.
            if (modelObj.has("picList")) {
                JSONArray array = modelObj.optJSONArray("picList");
                int arraySize;
                if (array != null && (arraySize = array.length()) > 0) {
                    for (int i = 0; i < arraySize; i++) {
                        PictureItem picture = new PictureItem();
                        picture.thumbnail = array.optString(i);
                        model.pictures.add(picture);
                    }
                }
            }
        }
        // A new adapter on each call replaces any topics shown before.
        topicAdapter = new TopicListAdapter(getContext());
        topicRecyclerView.setAdapter(topicAdapter);
        topicAdapter.addItems(modelList);
        topicAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int pos) {
                // Only TopicBean items open the detail screen, which gets the topic id under the
                // "topic_id" key.
                if (data != null && data instanceof TopicBean) {
                    TopicBean selectModel = (TopicBean) data;
                    Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                    intent.putExtra("topic_id", selectModel.id);
                    getContext().startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int i) {
                return false;
            }
        });
    }

    /**
     * Both times are in seconds, and the label is chosen from the gap between them. Under 61
     * seconds gives the just-now text. Above 61 and below 3601 gives whole minutes (150 s gives
     * 2). Above 3600 and below 86400 gives whole hours (7200 s gives 2). Above a day, it gives
     * month-day and time when the years match, and otherwise a two-digit-year date. When target is
     * 0, formatDate returns empty strings, the year test fails and the result is empty.
     */
    private String formatRelativeTime(long target, long now) {
        long difference = Math.abs(now - target);
        String targetD = formatDate(target, "yyyy-MM-dd");
        String nowD = formatDate(now, "yyyy-MM-dd");
        // The year is the first four characters of the yyyy-MM-dd text. The empty check avoids
        // calling substring on the empty result for a zero time.
        String targetY = TextUtils.isEmpty(targetD) ? targetD : targetD.substring(0, 4);
        String nowY = TextUtils.isEmpty(nowD) ? nowD : nowD.substring(0, 4);

        if (difference < 61) {
            return "刚刚";
        }
        if (difference < 3601 && difference > 61) {
            return (difference / 60) + "分钟前";
        }
        if (difference > 3600 && difference < 86400) {
            return (difference / 3600) + "小时前";
        }
        if (difference > 86400 && targetY.endsWith(nowY)) {
            return formatDate(target, "M-d HH:mm");
        }
        return formatDate(target, "yy-MM-dd");
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(long target, String format) {
        // Zero means no time, so it returns an empty string instead of the epoch date.
        if (0l == target) {
            return "";
        }
        // Input is in seconds and is converted to milliseconds for Date. The formatter uses the
        // device's default locale and time zone.
        Date date = new Date(target * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

}
