/*
 * Shows a shop product detail page as one scrolling list and passes the parsed product to a spec
 * picker. onCreate wires the views and then calls loadProductDetail. Its success path calls
 * bindProductDetail, which replaces the adapter's rows and records goodsTabPosition, and only then
 * calls loadEvaluations, whose bindEvaluations inserts a review block at that index. The parse
 * helpers fill shared fields (price bounds, stock count, skuMap, skuImageMap, skuGroup) that
 * openSkuPicker later packs into an Intent. A scroll listener keeps the three tab radio buttons
 * and the title alpha in step with the list, and tab clicks scroll the list through scrollToTab or
 * scrollToSection.
 */
package com.obnolio.ubaby.activity.userservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.listeners.ExOnScrollListener;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.userservice.model.AdvertListModel;
import com.obnolio.ubaby.activity.userservice.model.EvaluateModel;
import com.obnolio.ubaby.activity.userservice.model.ProductTitleModel;
import com.obnolio.ubaby.activity.userservice.model.ToolListModel;
import com.obnolio.ubaby.activity.userservice.sku.GeoLocation;
import com.obnolio.ubaby.activity.userservice.sku.MultipleSkuActivity;
import com.obnolio.ubaby.activity.userservice.sku.SkuInfo;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.ToolBean;
import com.obnolio.ubaby.model.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are told apart by stateType. Among ProductTitleModel rows, the click handler also treats
 * the paddingTop values 100, 150 and 200 as markers for which screen to open.
 */
public class MemberProductDetailActivity extends Main implements View.OnClickListener {
    /**
     * The scroll listener checks exactly one of these tab buttons, chosen by the row under the
     * sticky area, and clicking one scrolls the list to its section.
     */
    RadioButton rbGoods, rbImg, rbEvaluate;
    View vipButton, titleView, bottomView;
    protected RecyclerView recyclerView;
    protected PullToRefreshRecycleView refreshView;
    private MemberFragmentAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Row indexes that bound the tab sections. These defaults hold only until bindProductDetail
     * and bindEvaluations overwrite them with the real row counts.
     */
    private int goodsTabPosition   = 3;
    private int evaluateTabPosition = 8;
    /**
     * Copied from the server's vipInfo in bindProductDetail and passed to the picker as userVip.
     */
    boolean isVip = false;
    private String productId, thumbUrl, productTitle;
    /**
     * Maps a spec combination key such as value1@value2 to a GeoLocation that serves as a price
     * record. parseSkus fills it, and it is passed to the picker as skusMap.
     */
    private HashMap<String, GeoLocation> skuMap = new HashMap<>();
    /**
     * Maps a first-attribute value name to its image URL. parseSkus writes it; parseSkuImages
     * returns a separate JSONObject and does not touch this field.
     */
    private HashMap<String, String> skuImageMap = new HashMap<>();
    /**
     * Price bounds in the server's units, divided by 100 for display. 999999999 for the minimum
     * and 0 for the maximum mean nothing has been seen yet, and later checks compare against them.
     * These fields are not reset between loads.
     */
    private double minNormalPrice = 999999999;
    private double maxNormalPrice = 0;
    private double minVipPrice = 999999999;
    private double maxVipPrice = 0;
    /**
     * Total stock: the item quantity for a product without specs, or the sum over in-stock SKUs.
     * Zero blocks openSkuPicker.
     */
    private int stockCount                   = 0;
    /**
     * Set only for products without specs, from virtualSku.skuId.
     */
    private String  virtualSkuId;
    /**
     * Null for products without specs, which also leaves out the spec-selection row.
     */
    private SkuInfo skuGroup;
    private String  skuSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        // thumbUrl from the caller is shown at once by initViews and is replaced later by the
        // server's picUrl.
        productId = getIntent().getStringExtra("productId");
        thumbUrl = getIntent().getStringExtra("productThumbIcon");
        // initViews must run before the request: it builds the adapter and finds the views that
        // the network callbacks write into.
        initViews();
        loadProductDetail();
    }

    private void loadProductDetail() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("item_id", productId));
        ApiClient.getInstance().requestAsync("openapi@youzan/prod", "detail", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A missing item means there is nothing to show. The else branch then hands null
                // to the adapter, as onError does.
                JSONObject item = data.optJSONObject("item");
                if (item != null) {
                    // VIP信息
                    JSONObject vipInfo = data.optJSONObject("vipInfo");
                    // isVip == 1 marks a member. Members get no open-VIP button here and no VIP
                    // tip row in bindProductDetail.
                    boolean userIsVip = (vipInfo.optInt("isVip") == 1);
                    if (userIsVip) {
                        vipButton.setVisibility(View.GONE);
                    } else {
                        vipButton.setVisibility(View.VISIBLE);
                    }
                    // The bottom bar is revealed only once product data has arrived.
                    bottomView.setVisibility(View.VISIBLE);
                    // VIP价格
                    JSONObject vipPrice = data.optJSONObject("vipPrice");
                    // svc小工具
                    JSONArray svc = data.optJSONArray("svc");
                    // The order matters. bindProductDetail clears and rebuilds every row and sets
                    // goodsTabPosition, and the evaluations are then inserted at that index, so
                    // they must arrive after it.
                    bindProductDetail(item, vipPrice, svc, userIsVip);
                    loadEvaluations();
                } else {
                    adapter.addItems((List) null);
                }
            }
            @Override
            public void onError(JSONObject data, ErrorInfo info) {
                adapter.addItems((List) null);
                if (info != null && !TextUtils.isEmpty(info.message)) {
                    MiscUtils.logMessage(info.message);
                }
            }
        });
    }


    private void loadEvaluations() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("itemId", productId));
        // last_id 1 with page_size 2 asks for the first two reviews only; the full list is left to
        // AllEvaluationListActivity.
        params.add(new BasicNameValuePair("last_id", "1"));
        params.add(new BasicNameValuePair("page_size", "2"));
        //加载最靠前的2条
        ApiClient.getInstance().requestAsync("openapi@youzan/prod", "queryReply", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (data != null) {
                    // Unwraps response.item_reviews_models.data. bindEvaluations reads paginator
                    // and items from the innermost object.
                    data = data.optJSONObject("response");
                    data = data.optJSONObject("item_reviews_models");
                    data = data.optJSONObject("data");
                    bindEvaluations(data);
                } else {
                    bindEvaluations(null);
                }
            }
            @Override
            public void onError(JSONObject data, ErrorInfo info) {
                // Null makes bindEvaluations build the failure variant: a summary row without a
                // count and a placeholder row.
                bindEvaluations(null);
            }
        });
    }
    private void bindEvaluations(JSONObject data) {
        // Builds the review block: a 评价 section header, a summary row that opens all reviews, then
        // either one row per review or a single placeholder row.
        List<ViewStateProvider> list = new ArrayList<>();
        ProductTitleModel item = new ProductTitleModel();
        item.paddingTop = 11;
        item.stateType = 21;
        item.title = "评价";
        list.add(item);
        if (data != null) {
            ProductTitleModel productTitleModel = new ProductTitleModel();
            // The click handler checks for paddingTop 100 to open AllEvaluationListActivity.
            // actionUrl carries the product id.
            productTitleModel.stateType = 14;
            productTitleModel.paddingTop = 100;
            productTitleModel.actionUrl = productId;
            list.add(productTitleModel);

            // total_count drives both the summary text and the sortOrder stored on the first row.
            int totalCount = data.optJSONObject("paginator").optInt("total_count");
            // Row 0 is the AdvertListModel product card that bindProductDetail builds, and the
            // review count is written onto it.
            ViewStateProvider model = (ViewStateProvider) adapter.getItem(0);
            if (model != null && model instanceof AdvertListModel) {
                ((AdvertListModel) model).sortOrder = totalCount;
            }
            // For example, 12 reviews give 商品评价(12) with the 查看全部评价 link text, while 0 reviews
            // give the bare title and an empty link text.
            if (totalCount > 0) {
                productTitleModel.subtitle = "商品评价(" + totalCount + ")";
                productTitleModel.moreText = "查看全部评价";
            } else {
                productTitleModel.subtitle = "商品评价";
                productTitleModel.moreText = "";
            }
            JSONArray items = data.optJSONArray("items");
            if (items != null && items.length() != 0) {
                int itemCount = items.length();
                for (int i = 0; i < itemCount; i++) {
                    JSONObject tmp = items.optJSONObject(i);
                    EvaluateModel evaluate = new EvaluateModel();
                    evaluate.stateType = 13;
                    evaluate.avatarUrl = tmp.optString("fans_picture");
                    evaluate.nickname = tmp.optString("fans_nickname");
                    // desc_rate becomes the star rating. The placeholder rows below use -1
                    // instead.
                    evaluate.rating = (float)tmp.optDouble("desc_rate");
                    evaluate.content = tmp.optString("review");
                    evaluate.time = tmp.optString("created_time");
                    JSONArray pictures = tmp.optJSONArray("picture");
                    if (pictures != null && pictures.length() != 0) {
                        int picCount = pictures.length();
                        for (int j = 0; j < picCount; j++) {
                            PictureItem picItem = new PictureItem();
                            picItem.originalPic = pictures.optString(j);
                            picItem.appSize = 999;
                            evaluate.pictures.add(picItem);
                        }
                    }
                    list.add(evaluate);
                }
            } else {
                // 尚无评价
                EvaluateModel evaluate = new EvaluateModel();
                evaluate.stateType = 13;
                evaluate.rating = -1;
                list.add(evaluate);
            }
        } else {
            // 获取评价失败
            ProductTitleModel productTitleModel = new ProductTitleModel();
            productTitleModel.stateType = 14;
            productTitleModel.paddingTop = 100;
            productTitleModel.actionUrl = productId;
            productTitleModel.subtitle = "商品评价";
            productTitleModel.moreText = "";
            list.add(productTitleModel);

            EvaluateModel evaluate = new EvaluateModel();
            evaluate.stateType = 13;
            evaluate.rating = -1;
            list.add(evaluate);
        }
        // After the insertion the block fills goodsTabPosition through goodsTabPosition +
        // list.size() - 1, so evaluateTabPosition lands on the row that used to sit at
        // goodsTabPosition, the 详情 header. For example, goodsTabPosition 3 and a block of header,
        // summary and two reviews give 7.
        evaluateTabPosition = goodsTabPosition + list.size();
        // Inserts straight into the adapter's list, then notifyDataSetChanged redraws everything,
        // since no changed range is reported.
        adapter.getItems().addAll(goodsTabPosition, list);
        adapter.notifyDataSetChanged();
    }


    private void bindProductDetail(JSONObject data, JSONObject vipData, JSONArray svc, boolean userIsVip) throws JSONException {
        isVip = userIsVip;
        List<ViewStateProvider> list = new ArrayList<>();
        // skus
        JSONObject vipSkusMap = null;
        JSONObject skuImageMap = null;
        // 不带规格
        JSONArray skus = data.optJSONArray("skus");
        thumbUrl = data.optString("picUrl");
        if (skus == null || skus.length() == 0) {
            // vip价格
            if (vipData != null && vipData.has("skus")) {
                // With false, only the first VIP sku is read and both VIP bounds are set to its
                // price. No map is returned.
                vipSkusMap = parseVipPrices(vipData, false);
            }
            stockCount = data.optInt("quantity");
            JSONObject virtualSku = data.optJSONObject("virtualSku");
            if (virtualSku != null) {
                virtualSkuId = virtualSku.optString("skuId");
            }
        } else {
            // vip价格
            if (vipData != null && vipData.has("skus")) {
                vipSkusMap = parseVipPrices(vipData, true);
            }
            // skuImages
            skuImageMap = parseSkuImages(data.optJSONArray("skuImages"));
            // Reset before parseSkus adds up each in-stock SKU's quantity.
            stockCount = 0;
            // Besides building skuGroup, parseSkus also widens the normal price bounds and fills
            // skuMap and the skuImageMap field.
            skuGroup = parseSkus(data.optJSONArray("skus"), vipSkusMap, skuImageMap);
        }
        // Card fields are reused for other data: imageUrl carries the title, linkUrl the original
        // price, description the shop price text and tag the member price text.
        AdvertListModel product = new AdvertListModel();
        product.stateType = 66;
        product.imageUrl = data.optString("title");
        productTitle = product.imageUrl;
        product.linkUrl = "￥" + data.optString("originPrice");
        // A single price is shown when no SKU price was recorded or all SKUs cost the same. The
        // item's own price is used and written into both bounds, so openSkuPicker sees min == max.
        if (minNormalPrice == 999999999 || maxNormalPrice == 0 || minNormalPrice == maxNormalPrice) {
            double normalPrice = data.optDouble("price");
            // Whole amounts drop the decimals. A price of 2000 gives 商城价￥20, and 1990 gives
            // 商城价￥19.9.
            if (normalPrice / 100 == (int) (normalPrice / 100)) {
                product.description = String.format("商城价￥%1s", (int) (normalPrice / 100));
            } else {
                product.description = String.format("商城价￥%1s", normalPrice / 100);
            }
            minNormalPrice = maxNormalPrice = data.optDouble("price");
        } else {
            // 商城价显示区间
            if (minNormalPrice / 100 == (int) (minNormalPrice / 100)) {
                product.description = "商城价￥" + (int) (minNormalPrice / 100);
            } else {
                product.description = "商城价￥" + (minNormalPrice / 100);
            }
            product.description += "-";
            if (maxNormalPrice / 100 == (int) (maxNormalPrice / 100)) {
                product.description += (int) (maxNormalPrice / 100);
            } else {
                product.description += maxNormalPrice / 100;
            }
        }
        // With no VIP price known the tag stays empty. Equal VIP bounds show one value; otherwise
        // a min-max range is built like the shop price.
        if (minVipPrice == 999999999 || maxVipPrice == 0) {
            product.tag = "";
        } else {
            // vip 价格显示处理
            if (minVipPrice == maxVipPrice) {
                if (maxVipPrice / 100 == (int) (maxVipPrice / 100)) {
                    product.tag = String.format("会员价￥%1s", (int) (maxVipPrice / 100));
                } else {
                    product.tag = String.format("会员价￥%1s", maxVipPrice / 100);
                }
            } else {
                if (minVipPrice / 100 == (int) (minVipPrice / 100)) {
                    product.tag = "会员价￥" + (int)(minVipPrice / 100);
                } else {
                    product.tag = "会员价￥" + (minVipPrice / 100);
                }
                product.tag += "-";
                if (maxVipPrice / 100 == (int) (maxVipPrice / 100)) {
                    product.tag += (int) (maxVipPrice / 100);
                } else {
                    product.tag += maxVipPrice / 100;
                }
            }
        }
        JSONArray images = data.optJSONArray("itemImgs");
        if (images != null && images.length() > 0) {
            int imgNum = images.length();
            // Cleared before filling, so the carousel holds exactly the images in itemImgs.
            product.adverts.clear();
            for (int i = 0; i < imgNum; i++) {
                JSONObject img = images.optJSONObject(i);
                Advert ad = Advert.obtain(img.optString("url"));
                product.adverts.add(ad);
            }
        }
        list.add(product);
        // The spec row uses paddingTop 150, the value the click handler checks to open the spec
        // picker.
        if (skuGroup != null) {
            // 先放 引导用户选择规格的
            ProductTitleModel skuListModel = new ProductTitleModel();
            skuListModel.stateType = 14;
            skuListModel.actionUrl = productId;
            skuListModel.paddingTop = 150;
            skuListModel.subtitle = "选择商品规格";
            // 规格属性汇总
            List<SkuInfo.SkuAttribute> skuAttrs = skuGroup.getAttributes();
            StringBuilder attrs = new StringBuilder();
            // Lists the attribute names separated by two spaces, for example Color  Size  with a
            // trailing gap. It is stored in skuSummary as well.
            for (SkuInfo.SkuAttribute tmp : skuAttrs) {
                attrs.append(tmp.getName()).append("  ");
            }
            skuSummary = attrs.toString();
            skuListModel.moreText = skuSummary;
            list.add(skuListModel);
        }
        // Non-members get a tip row with paddingTop 200. Tapping it opens the member center, or
        // the login screen for anonymous users.
        if (userIsVip == false) {
            ProductTitleModel viptipModel = new ProductTitleModel();
            viptipModel.stateType = 14;
            viptipModel.actionUrl = productId;
            viptipModel.paddingTop = 200;
            viptipModel.subtitle = "开通VIP会员服务";
            viptipModel.textColor = 0xFFFF696D;
            viptipModel.moreText = "";
            list.add(viptipModel);
        }
        if (svc != null && svc.length() > 0) {
            ToolListModel toolModel = new ToolListModel();
            int svcNum = svc.length();
            // Each svc entry becomes one tool. The model's title is set to the last entry's
            // linkUrl, and that link is what the click handler opens.
            for (int i = 0; i < svcNum; i++) {
                JSONObject svcObj = svc.optJSONObject(i);
                ToolBean toolInfo = new ToolBean();
                toolInfo.setTname(svcObj.optString("title"));
                toolInfo.setUrl(svcObj.optString("linkUrl"));
                toolModel.tools.add(toolInfo);
                if (i == svcNum - 1) {
                    toolModel.title = svcObj.optString("linkUrl");
                }
            }
            list.add(toolModel);
        }
        // Taken before the 详情 header is added, so goodsTabPosition indexes that header, and
        // bindEvaluations later inserts its block at this index.
        goodsTabPosition = list.size();
        ProductTitleModel item = new ProductTitleModel();
        item.paddingTop = 12;
        item.stateType = 21;
        item.title = "详情";
        list.add(item);
        JSONArray descs = null;
        // desc is a JSON array encoded as a string. A parse failure is swallowed and leaves descs
        // null, so no description images are shown.
        try {
            descs = new JSONArray(data.optString("desc"));
        } catch (JSONException e) {
        }
        if (descs != null && descs.length() > 0) {
            int num = descs.length();
            for (int i = 0; i < num; i++) {
                JSONObject desc = descs.optJSONObject(i);
                ProductTitleModel imgDescView = new ProductTitleModel();
                imgDescView.paddingTop = 10;
                imgDescView.stateType = 19;
                // Each description image row keeps its path in icon, its height in count and its
                // width in position.
                imgDescView.icon = desc.optString("path");
                imgDescView.count = desc.optInt("height");
                imgDescView.position = desc.optInt("width");
                list.add(imgDescView);
            }
        }
        // Clearing first means a reload after request code 68 replaces the rows instead of adding
        // to them.
        adapter.clearItems();
        adapter.addItems(list);
        // Redraws the small thumbnail with picUrl, which replaced the Intent's thumbnail above.
        GlideImageLoader.load((ImageView) findViewById(R.id.product_small_icon),
                thumbUrl, null, null);
    }

    /**
     * Derives member prices from the first card of each VIP sku. discount_type 1 subtracts
     * discount_value, 2 replaces the price with it, and any other type keeps the price. For
     * example, price 10000 with type 1 and value 1500 gives 8500. Updates minVipPrice and
     * maxVipPrice as a side effect.
     */
    private JSONObject parseVipPrices(JSONObject data, boolean isSkusCase) throws JSONException {
        JSONObject vipSkusMap = null;
        if (isSkusCase) {
            // Multi-spec case: returns skuId mapped to member price, which parseSkus looks up with
            // optDouble.
            vipSkusMap = new JSONObject();
            JSONArray vipSkus = data.optJSONArray("skus");
            int svcNum = vipSkus.length();
            for (int i = 0; i < svcNum; i++) {
                JSONObject vipSku = vipSkus.optJSONObject(i);
                String skuId = vipSku.optString("sku_id");
                double vipPrice = vipSku.optDouble("price");
                JSONArray cardsAttr = vipSku.optJSONArray("cards");
                JSONObject cardObj = cardsAttr.optJSONObject(0);
                int discount_type = cardObj.optInt("discount_type");
                if (discount_type == 1) {
                    vipPrice = vipPrice - cardObj.optDouble("discount_value");
                } else if (discount_type == 2) {
                    vipPrice = cardObj.optDouble("discount_value");
                }
                if (vipPrice < minVipPrice) {
                    minVipPrice = vipPrice;
                }
                if (vipPrice > maxVipPrice) {
                    maxVipPrice = vipPrice;
                }
                vipSkusMap.put(skuId, vipPrice);
            }
        } else {
            // Only the first sku and its first card are read here. The method returns null, so no
            // per-SKU map exists.
            JSONArray vipSkus = data.optJSONArray("skus");
            JSONObject vipSku = vipSkus.optJSONObject(0);
            double vipPrice = vipSku.optDouble("price");
            JSONArray cardsAttr = vipSku.optJSONArray("cards");
            JSONObject cardObj = cardsAttr.optJSONObject(0);
            int discount_type = cardObj.optInt("discount_type");
            if (discount_type == 1) {
                vipPrice = vipPrice - cardObj.optDouble("discount_value");
            } else if (discount_type == 2) {
                vipPrice = cardObj.optDouble("discount_value");
            }
            minVipPrice = vipPrice;
            maxVipPrice = vipPrice;
        }
        return vipSkusMap;
    }

    /**
     * Maps each entry's vId to its imgUrl. Returns null for a null or empty array, and parseSkus
     * then records no images.
     */
    private JSONObject parseSkuImages(JSONArray skuImages) throws JSONException {
        JSONObject skuImageMap = null;
        if (skuImages != null && skuImages.length() > 0) {
            skuImageMap = new JSONObject();
            int svcNum = skuImages.length();
            for (int i = 0; i < svcNum; i++) {
                JSONObject skuImage = skuImages.optJSONObject(i);
                skuImageMap.put(skuImage.optString("vId"), skuImage.optString("imgUrl"));
            }
        }
        return skuImageMap;
    }

    /**
     * Builds the SkuInfo passed to the picker, plus the shared skuMap and price bounds. Attribute
     * names come from the first SKU; values and combinations come only from SKUs with quantity
     * above zero.
     */
    private SkuInfo parseSkus(JSONArray skus, JSONObject vipSkusPrices, JSONObject skuImgMap) {
        SkuInfo info = null;
        if (skus != null && skus.length() != 0) {
            info = new SkuInfo();
            int length = skus.length();
            List<SkuInfo.SkuAttribute> attrLst = new ArrayList<>();
            List<SkuInfo.SkuCombination> combLst = new ArrayList<>();
            JSONArray skuJsonAttrs = null;
            try {
                // The first SKU's propertiesNameJson fixes the order and count of attributes.
                // Later SKUs are matched to it by position k.
                skuJsonAttrs = new JSONArray(skus.optJSONObject(0).optString("propertiesNameJson"));
            } catch (JSONException e) {
            }
            int attrSize = skuJsonAttrs.length();
            SparseArray<HashMap<String, String>> attrMap = new SparseArray<>();
            for (int j = 0; j < attrSize; j++) {
                JSONObject attrJson = skuJsonAttrs.optJSONObject(j);
                SkuInfo.SkuAttribute attr = new SkuInfo.SkuAttribute();
                attr.setName(attrJson.optString("k"));
                attr.setKey(attrJson.optString("kid"));
                attr.setId(attrJson.optLong("kid"));
                attrLst.add(attr);
                // One value set per attribute position. It is keyed by value name, so a value
                // repeated across SKUs appears once.
                attrMap.put(j, new HashMap<String, String>());
            }
            for (int i = 0; i < length; i++) {
                JSONObject tmp = skus.optJSONObject(i);
                int stock = tmp.optInt("quantity");
                // Zero-stock SKUs are skipped entirely: they add no stock, no combination, no
                // skuMap entry and no price bound.
                if (stock > 0) {
                    stockCount += stock;
                    SkuInfo.SkuCombination comb = new SkuInfo.SkuCombination();
                    comb.setName(tmp.optString("skuId"));
                    comb.setId(tmp.optLong("skuId"));
                    JSONArray propertiesNameJson = null;
                    try {
                        propertiesNameJson = new JSONArray(tmp.optString("propertiesNameJson"));
                    } catch (JSONException e) {
                    }

                    //获取mapkey 写法
                    StringBuilder key = new StringBuilder();
                    // Values are joined with @ in attribute order, so Red and XL give Red@XL, the
                    // skuMap key for this SKU.
                    int combAttrSize = propertiesNameJson.length();
                    List<SkuInfo.SkuCombination.SkuCombinationItem> combItemLst = new ArrayList<>();
                    for (int k = 0; k < combAttrSize; k++) {
                        SkuInfo.SkuCombination.SkuCombinationItem item = new SkuInfo.SkuCombination.SkuCombinationItem();
                        JSONObject jsonItem = propertiesNameJson.optJSONObject(k);
                        String itemKey = jsonItem.optString("vid");
                        item.setId(jsonItem.optLong("kid"));
                        item.setKey(itemKey);
                        item.setValue(jsonItem.optString("v"));
                        item.setLabel(jsonItem.optString("k"));
                        combItemLst.add(item);
                        // Records this value under its attribute position, with the attribute's
                        // kid as the map value.
                        attrMap.get(k).put(jsonItem.optString("v"), jsonItem.optString("kid"));
                        key.append(jsonItem.optString("v"));
                        if (k != combAttrSize - 1) {
                            key.append("@");
                        }
                        // Only first-attribute values get images: the value name is mapped to the
                        // image whose vId equals this item's vid. This writes the skuImageMap
                        // field, since no local of that name exists in this method.
                        if (skuImgMap != null && k == 0) {
                            skuImageMap.put(jsonItem.optString("v"), skuImgMap.optString(itemKey));
                        }
                    }

                    //mapval 写法
                    GeoLocation loc = new GeoLocation();
                    double normalPrice = tmp.optDouble("price");
                    loc.latitude = normalPrice;
                    if (normalPrice < minNormalPrice) {
                        minNormalPrice = normalPrice;
                    }
                    if (normalPrice > maxNormalPrice) {
                        maxNormalPrice = normalPrice;
                    }
                    String skuId = tmp.optString("skuId");
                    double vipPrice = -1;
                    if (vipSkusPrices != null) {
                        // -1 marks a SKU without a member price, both when there is no map and
                        // when the SKU id is missing from it.
                        vipPrice = vipSkusPrices.optDouble(skuId, -1);
                    }
                    if (vipPrice != -1) {
                        // Same whole-amount rule as the card, so a member price of 8500 gives
                        // 会员价￥85.
                        if (vipPrice / 100 == (int) (vipPrice / 100)) {
                            loc.city = String.format("会员价￥%1s", (int) (vipPrice / 100));
                        } else {
                            loc.city = String.format("会员价￥%1s", vipPrice / 100);
                        }
                        loc.longitude = vipPrice;
                    } else {
                        loc.longitude = -1;
                    }
                    if (normalPrice / 100 == (int) (normalPrice / 100)) {
                        loc.address = String.format("商城价￥%1s", (int) (normalPrice / 100));
                    } else {
                        loc.address = String.format("商城价￥%1s", normalPrice / 100);
                    }
                    loc.name = skuId;
                    loc.zoomLevel = tmp.optInt("quantity");
                    skuMap.put(key.toString(), loc);
                    comb.setItems(combItemLst);
                    combLst.add(comb);
                }
            }
            //value 属性赋值
            for (int x = 0; x < attrSize; x++) {
                SkuInfo.SkuAttribute skuAttr = attrLst.get(x);
                HashMap<String, String> myattrs = attrMap.get(x);
                Iterator it = myattrs.entrySet().iterator();
                List<String> attrValues = new ArrayList<String>();
                while (it.hasNext()) {
                    HashMap.Entry entry = (HashMap.Entry) it.next();
                    String k = entry.getKey().toString();
                    attrValues.add(k);
                }
                skuAttr.setValues(attrValues);
            }
            info.setAttributes(attrLst);
            info.setCombinations(combLst);
        }
        return info;
    }

    /**
     * Packs the parsed state into extras for MultipleSkuActivity. Nothing opens, only a log
     * message, when stock is zero or no detail has loaded yet (productTitle empty).
     */
    private void openSkuPicker() {
        if (stockCount == 0 || TextUtils.isEmpty(productTitle)) {
            MiscUtils.logObjectDetail("库存不足！");
            return;
        }
        Intent skuIntent = new Intent(this, MultipleSkuActivity.class);
        // skuGroup is null for products without specs, and virtualSkuId is then the extra that
        // names the item.
        skuIntent.putExtra("goodsAttrs", skuGroup);
        skuIntent.putExtra("productThumbIcon", thumbUrl);
        skuIntent.putExtra("productTitle", productTitle);
        skuIntent.putExtra("productId", productId);
        skuIntent.putExtra("skusMap", skuMap);
        skuIntent.putExtra("skusImgMap", skuImageMap);
        skuIntent.putExtra("virtualSkuId", virtualSkuId);
        // productPrice is the lower bound in raw units truncated to int. A minimum of 1990 sends
        // 1990 with the text 商城价￥19.9, or a range text such as 商城价￥19.9-25.
        if (minNormalPrice == maxNormalPrice) {
            if (minNormalPrice / 100 == (int) (minNormalPrice / 100)) {
                skuIntent.putExtra("normalPrice", String.format("商城价￥%1s", (int) (minNormalPrice / 100)));
            } else {
                skuIntent.putExtra("normalPrice", String.format("商城价￥%1s", minNormalPrice / 100));
            }
            skuIntent.putExtra("productPrice", (int) minNormalPrice);
        } else {
            skuIntent.putExtra("productPrice", (int) minNormalPrice);
            double minPriceYuan = minNormalPrice / 100;
            int minPriceInt = (int) (minNormalPrice / 100);
            StringBuilder price = new StringBuilder();
            price.append("商城价￥");
            if (minPriceYuan == minPriceInt) {
                price.append(minPriceInt);
            } else {
                price.append(minPriceYuan);
            }
            price.append("-");
            double maxPriceYuan = maxNormalPrice / 100;
            int maxPriceInt = (int) (maxNormalPrice / 100);
            if (maxPriceYuan == maxPriceInt) {
                price.append(maxPriceInt);
            } else {
                price.append(maxPriceYuan);
            }
            skuIntent.putExtra("normalPrice", price.toString());
        }
        // vip价格处理
        if (minVipPrice == 999999999 || maxVipPrice == 0) {
            skuIntent.putExtra("productMemberPrice", -1);
            skuIntent.putExtra("productPrice", (int) minNormalPrice);
        } else {
            // Equal bounds send one member price. Otherwise productMemberPrice is the lower bound
            // and the text shows the range.
            if (minVipPrice == maxVipPrice) {
                if (maxVipPrice / 100 == (int) (maxVipPrice / 100)) {
                    skuIntent.putExtra("vipPrice", String.format("会员价￥%1s", (int) (maxVipPrice / 100)));
                } else {
                    skuIntent.putExtra("vipPrice", String.format("会员价￥%1s", maxVipPrice / 100));
                }
                skuIntent.putExtra("productMemberPrice", (int) maxVipPrice);
            } else {
                skuIntent.putExtra("productMemberPrice", (int) minVipPrice);
                StringBuilder price = new StringBuilder();
                double minPriceYuan = minVipPrice / 100;
                int minPriceInt = (int) (minVipPrice / 100);
                price.append("会员价￥");
                if (minPriceYuan == minPriceInt) {
                    price.append(minPriceInt);
                } else {
                    price.append(minPriceYuan);
                }
                price.append("-");
                double maxPriceYuan = maxVipPrice / 100;
                int maxPriceInt = (int) (maxVipPrice / 100);
                if (maxPriceYuan == maxPriceInt) {
                    price.append(maxPriceInt);
                } else {
                    price.append(maxPriceYuan);
                }
                skuIntent.putExtra("vipPrice", price.toString());
            }
        }
        skuIntent.putExtra("userVip", isVip);
        skuIntent.putExtra("quantityNum", stockCount);
        // Request code 64; onActivityResult reloads only for 68, so returning from the picker
        // keeps the page as it is.
        startActivityForResult(skuIntent, 64);
    }


    protected void initRecyclerView() {
        // Builds the adapter and its callbacks only once; a later call with an adapter present
        // does nothing.
        if (adapter == null) {
            adapter = new MemberFragmentAdapter(getContext());
            layoutManager = new LinearLayoutManager(getContext());
            refreshView.setLayoutManager(layoutManager);
            refreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                }
            });
            refreshView.setAdapterWithLoading(adapter);
            refreshView.setEmptyViewCallback(new EmptyViewCallback() {
                @Override
                public void onErrorView(View emptyView) {
                    //刷新功能
                    super.onErrorView(emptyView);
                    TextView tipstxt = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    tipstxt.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
                    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                    // Tapping the error view retries the whole detail request.
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadProductDetail();
                        }
                    });
                }
                @Override
                public void onEmptyView(View emptyView) {
                    super.onEmptyView(emptyView);
                    TextView tipstxt = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    tipstxt.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
                }
                @Override
                public void onLoadingView(View loadingView) {
                    super.onLoadingView(loadingView);
                    // The loading view is hidden, so no loading indicator shows while the first
                    // request runs.
                    loadingView.setVisibility(View.GONE);
                }
            });
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, Object object, int position) {
                    // Rows without a model ignore taps.
                    if (object == null) {
                        return;
                    }
                    if (object instanceof ProductTitleModel) {
                        // ProductTitleModel rows are told apart by the paddingTop value set when
                        // they were built: 100 for the review summary, 150 for the spec row and
                        // 200 for the VIP tip.
                        ProductTitleModel titleModel = ((ProductTitleModel) object);
                        if (titleModel.paddingTop == 100) { // 点击进入所有评价信息界面
                            Intent intent = new Intent(view.getContext(), AllEvaluationListActivity.class);
                            intent.putExtra("productId", productId);
                            startActivity(intent);
                        } else if (titleModel.paddingTop == 150) { // 点击进入商品规格选择
                            openSkuPicker();
                        } else if (titleModel.paddingTop == 200) { // 点击进入会员中心
                            if (User.isAnonymouse()) { //未登录
                                Intent intent = new Intent(MemberProductDetailActivity.this, LoginAndReg.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MemberProductDetailActivity.this, UserMemberCenterActivity.class);
                                // Code 68 makes onActivityResult reload the detail when the member
                                // center returns.
                                startActivityForResult(intent, 68);
                            }
                        }
                    } else if (object instanceof ToolListModel) {
                        String viewLink = ((ToolListModel) object).title;
                        // The link opens in a web page only when it contains no youzan.com; links
                        // that do contain it do nothing on tap.
                        int youzanCount = StringUtils.countOccurrences(viewLink, "youzan.com");
                        if (youzanCount <= 0) {
                            WebIntent intent = new WebIntent(view.getContext());
                            intent.setTagUrl(viewLink);
                            MiscUtils.startNewTask(intent);
                        }
                    }
                }
                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object object, int position) {
                    return false;
                }
            });
        }
    }


    private void setTitleAlpha(float v) {
        titleView.setAlpha(v);
    }


    int tabScrollOffset = 0;
    /** 标题隐藏显示的滚动阈值 */
    int titleBarHeight = MiscUtils.dpToPx(100);
    /**
     * Height of the sticky area. Sections are aligned to sit this far below the top, and the
     * scroll listener probes the row at this y to pick the tab.
     */
    int stickyOffset = MiscUtils.dpToPx(95);


    /**
     * 切换tab
     *
     * @param layoutManager
     * @param position      应该显示的position
     */
    public void scrollToTab(LinearLayoutManager layoutManager, int position) {
        // Puts the row at the very top, without the sticky offset that scrollToSection applies.
        layoutManager.scrollToPositionWithOffset(position, 0);
        layoutManager.setStackFromEnd(true);
        // Makes the next onScrolled skip the alpha update, keeping the alpha that onClick set.
        skipScrollSync = true;
    }


    private int scrollTargetPosition;
    /**
     * Set when the target row was below the screen, so the next onScrolled finishes aligning
     * scrollTargetPosition.
     */
    private boolean pendingScrollAdjust=false;

    private void scrollToSection(int position) {
        scrollTargetPosition = position;
        //先判断两段（可见区域）
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // Target above or at the first visible row: jump to it, then scroll back by stickyOffset
        // so it sits just below the sticky area.
        if (position <= firstVisibleItemPosition) {
            recyclerView.scrollToPosition(position);
            recyclerView.scrollBy(0, 0 - stickyOffset);
        } else if (position <= lastVisibleItemPosition) {
            // Target visible: the child index is relative to the first visible row. Scrolling by
            // its top minus stickyOffset aligns it; a top of 400 px with stickyOffset 285 px
            // scrolls 115 px.
            View child = recyclerView.getChildAt(position - firstVisibleItemPosition);
            int offset = child.getTop() - stickyOffset;
            recyclerView.scrollBy(0, offset);
        } else {
            // Target below the screen: scrollToPosition only brings it into view, and its top
            // can't be measured before layout, so the listener corrects it on its next callback.
            recyclerView.scrollToPosition(position);
            pendingScrollAdjust = true;
        }
    }

    /** scrollToTab 之后跳过一次标题透明度更新 */
    private boolean skipScrollSync = false;


    /**
     * 判断recyclerView的当前滚动量
     *
     * @return
     */
    public int getScrollOffset() {
        // 找到当前第一个可见的item的position
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        // Assumes every row has the first visible row's height, so the result is an estimate.
        // First visible position 2, height 300 and top -50 give 650.
        View firstView = layoutManager.findViewByPosition(firstVisiblePos);
        // 当前滚动偏移量 = 滚过的item数量 * 单个item高度 - 第一个可见item的顶部
        int currentScrollOffset = firstVisiblePos * firstView.getHeight() - firstView.getTop();
        return currentScrollOffset;
    }


    private void initViews() {
        //返回
        findViewById(R.id.first_back_btn).setOnClickListener(this);
        findViewById(R.id.second_back_btn).setOnClickListener(this);
        findViewById(R.id.buyProductBtn).setOnClickListener(this);
        refreshView = (PullToRefreshRecycleView) findViewById(R.id.contentListView);
        // recyclerView is the inner list of the pull-to-refresh wrapper; scrollToSection scrolls
        // it directly.
        recyclerView = refreshView.get();
        titleView = findViewById(R.id.product_page_title_view);
        titleView.setOnClickListener(this);

        rbGoods = (RadioButton) findViewById(R.id.rb_goods);
        rbImg = (RadioButton) findViewById(R.id.rb_img);
        rbEvaluate = (RadioButton) findViewById(R.id.rb_evaluate);
        rbGoods.setOnClickListener(this);
        rbImg.setOnClickListener(this);
        rbEvaluate.setOnClickListener(this);

        vipButton = findViewById(R.id.opeVipPageBtn);
        vipButton.setOnClickListener(this);
        bottomView = findViewById(R.id.bottomView);

        // The adapter must exist before the scroll listener and the network callbacks use it.
        initRecyclerView();

        refreshView.setmExOnScrollListener(new ExOnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Finds the row under x 666 px, y stickyOffset. Its tag is cast to int, so rows
                // are expected to carry their adapter position as an Integer tag.
                View view = rv.findChildViewUnder(666, stickyOffset);
                if (view != null&&view.getTag() != null) {
                    int position = (int)(view.getTag());
                    // Rows before goodsTabPosition check the first tab, rows from goodsTabPosition
                    // up to but not including evaluateTabPosition the second, and
                    // evaluateTabPosition onward the third. With 3 and 7, row 5 checks rbImg.
                    if (position < goodsTabPosition) {
                        if (rbGoods != null) {
                            rbGoods.setChecked(true);
                        }
                    } else if (position == goodsTabPosition) {
                        if (rbImg != null) {
                            rbImg.setChecked(true);
                        }
                    } else if (position > goodsTabPosition && position < evaluateTabPosition) {
                        if (rbImg != null) {
                            rbImg.setChecked(true);
                        }
                    } else if (position > evaluateTabPosition||evaluateTabPosition==position) {
                        if (rbEvaluate != null) {
                            rbEvaluate.setChecked(true);
                        }
                    }
                }
                //此处是二次回调修正位置
                if (pendingScrollAdjust) {
                    pendingScrollAdjust = false;
                    // Second pass after scrollToSection: the target is now laid out, so its top is
                    // measured and moved to stickyOffset. Returning skips the alpha update for
                    // this callback.
                    int index = scrollTargetPosition - layoutManager.findFirstVisibleItemPosition();
                    if (index >= 0 && index < recyclerView.getChildCount()) {
                        int adjust = recyclerView.getChildAt(index).getTop() - stickyOffset;
                        recyclerView.scrollBy(0, adjust);
                    }
                    return;
                }
                if (skipScrollSync) {
                    skipScrollSync = false;
                    return;
                }
                // Alpha is the scroll offset over titleBarHeight, so the title fades in over the
                // first 100 dp; half that distance gives 0.5.
                float alpha = (getScrollOffset() * 1.0f / titleBarHeight);
                setTitleAlpha(alpha);
            }
            @Override
            public void onScrollStateChanged(RecyclerView rv, int ns) {
            }
        });
        // Shows the Intent's thumbnail until bindProductDetail loads picUrl.
        GlideImageLoader.load((ImageView) findViewById(R.id.product_small_icon),
                thumbUrl, null, null);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rb_goods:
                // The goods tab goes to the top with a transparent title, and skipScrollSync keeps
                // that alpha through one scroll callback.
                scrollToTab(layoutManager, 0);
                tabScrollOffset = 0;
                setTitleAlpha(0);
                break;
            case R.id.rb_img:
                tabScrollOffset = 500;
                scrollToTab(layoutManager, goodsTabPosition);
                setTitleAlpha(1);
                break;
            case R.id.rb_evaluate:
                tabScrollOffset = 1000;
                // The evaluate tab uses scrollToSection, which leaves room for the sticky area,
                // rather than scrollToTab.
                scrollToSection(evaluateTabPosition);
                setTitleAlpha(1);
                break;
            case R.id.second_back_btn:
            case R.id.first_back_btn:
                this.finish();
                break;
            case R.id.buyProductBtn:
                // Anonymous users log in first. The 68 result reloads the detail instead of
                // opening the picker.
                if (User.isAnonymouse()) { //未登录
                    Intent intent = new Intent(MemberProductDetailActivity.this, LoginAndReg.class);
                    MemberProductDetailActivity.this.startActivityForResult(intent, 68);
                } else {
                    openSkuPicker();
                }
                break;
            case R.id.opeVipPageBtn:
                if (User.isAnonymouse()) {
                    Intent intent = new Intent(MemberProductDetailActivity.this, LoginAndReg.class);
                    MemberProductDetailActivity.this.startActivityForResult(intent, 68);
                } else {
                    Intent intent = new Intent(MemberProductDetailActivity.this, UserMemberCenterActivity.class);
                    MemberProductDetailActivity.this.startActivityForResult(intent, 68);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 68, used for the login and member center screens, triggers a reload.
        if (requestCode == 68 ) {
            loadProductDetail();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean usesImmersiveMode() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusReveice(String event) {
        // Delivered on the main thread; any other String event is ignored.
        if (TextUtils.equals(event, "vipProductEvaluation")) {
            Intent intent = new Intent(getContext(), AllEvaluationListActivity.class);
            intent.putExtra("productId", productId);
            startActivity(intent);
        }
    }
}
