/*
 * Shows a purchase sheet where the user picks attribute values and a quantity for a product, then
 * hands off to the order confirmation screen. Product data, the optional attribute info, the
 * combination map and the image map all arrive as intent extras. The adapter reports each change
 * through selectedAttribute or uncheckAttribute. These build an "@"-joined key and look it up in
 * skusMap, then refresh the price, stock and thumbnail views. The buy button either opens login or
 * calls jumpToOrder. jumpToOrder forwards either the chosen combination's data or the
 * product-level data, then closes this screen.
 */
package com.obnolio.ubaby.activity.userservice.sku;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.DividerConfig;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.userservice.mallorder.QueRenOrderActivity;
import com.obnolio.ubaby.model.User;

import java.util.HashMap;

public class MultipleSkuActivity extends Main implements View.OnClickListener, SKUInterface {
    /**
     * These are display strings shown when no combination matches; selectedSku's address and city
     * replace them once one does.
     */
    private String normalPrice;//单价
    private String vipPrice;
    private String productThumbIcon;
    private String productTitle;
    /**
     * These are integer prices forwarded to the order screen only when the product has no
     * attribute info.
     */
    private int productPrice;
    private int productMemberPrice;
    private boolean userVip = false;
    /**
     * This is the product-wide stock. It caps buyNum while no combination is selected.
     */
    private int quantityNum;
    private String productId;
    private String virtualSkuId;
    /**
     * This is the combination matched by the current key, or null. Its zoomLevel is used as the
     * stock cap, and its latitude and longitude as order prices.
     */
    GeoLocation selectedSku = null;

    private RecyclerView recyclerView;
    private SkuSelectAdapter adapter;
    private TextView buyNumText;
    private TextView quantityText;
    private TextView vipPriceText;
    private TextView priceText;

    /**
     * These image options are shared by every instance: no retries, a divider decoration, center
     * crop and a placeholder drawable.
     */
    private static ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .setRetryLimit(0)
            .setDecoration(new DividerConfig(15, MiscUtils.dpToPx(1.0f), 0xFFEAEAEA, MiscUtils.dpToPx(5.0f)))
            .centerCrop(true)
            .placeholder(R.drawable.comm_icon_pic_party).build();
    ImageView smallIcon;
    private SkuInfo skuInfo;
    /**
     * This maps "@"-joined attribute values to combinations. It is null when the product has no
     * attribute info.
     */
    HashMap<String, GeoLocation> skusMap;
    /**
     * This maps the first attribute's value to an image URL.
     */
    HashMap<String, String> skusImgMap;
    private boolean hasImgMap = false;
    /**
     * This holds the lookup key, such as "Red@L", and the matching readable label built from the
     * same values.
     */
    private String skuKey;
    private String skuValue;
    /**
     * This is the first attribute's value at the last selection. It picks the order thumbnail from
     * skusImgMap.
     */
    private String selectedImageKey;
    /**
     * This lists the unchosen attributes, each followed by a comma. The buy button shows its first
     * entry.
     */
    private String unselectedHint;
    /**
     * This is the quantity shown in buyNumText. The plus and minus buttons keep it between 1 and
     * the current stock cap.
     */
    int buyNum = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Call this only after skuInfo is set. Registering this activity as the selection listener is
     * what routes choices into selectedAttribute and uncheckAttribute.
     */
    private void setupRecyclerView() {
        adapter = new SkuSelectAdapter(this.getApplicationContext(), skuInfo.getAttributes(), skuInfo.getCombinations());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setFocusable(false);
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        Intent intent = getIntent();
        normalPrice = intent.getStringExtra("normalPrice");
        vipPrice = intent.getStringExtra("vipPrice");
        // Missing integer extras become 0. A zero quantityNum stops the plus button from raising
        // buyNum until a combination with stock is selected.
        quantityNum=intent.getIntExtra("quantityNum",0);
        productId=intent.getStringExtra("productId");
        productPrice=intent.getIntExtra("productPrice",0);
        productMemberPrice=intent.getIntExtra("productMemberPrice",0);
        userVip = intent.getBooleanExtra("userVip", false);
        virtualSkuId=intent.getStringExtra("virtualSkuId");
        recyclerView = (RecyclerView) findViewById(R.id.rv_view);


        findViewById(R.id.skuRootView).setOnClickListener(this);
        findViewById(R.id.closeBtn).setOnClickListener(this);
        findViewById(R.id.okBuyBtn).setOnClickListener(this);
        buyNumText = (TextView) findViewById(R.id.buyNumTxt);
        quantityText = (TextView) findViewById(R.id.quantityNumTxt);


        findViewById(R.id.reduceNumBtn).setOnClickListener(this);
        findViewById(R.id.addNumBtn).setOnClickListener(this);

        skuInfo=(SkuInfo)intent.getSerializableExtra("goodsAttrs");
        // Without attribute info the list is hidden and skusMap stays null. No selection callbacks
        // arrive, and the buy button goes straight to jumpToOrder(false).
        if(skuInfo == null){
            findViewById(R.id.itemLineV).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }else{
            skusMap=(HashMap<String, GeoLocation>) intent.getSerializableExtra("skusMap");
            skusImgMap=(HashMap<String, String>) intent.getSerializableExtra("skusImgMap");
            recyclerView.setVisibility(View.VISIBLE);
            hasImgMap = skusImgMap != null;
            setupRecyclerView();
        }

        vipPriceText= (TextView) findViewById(R.id.productVipPriceTxt);
        vipPriceText.setText(vipPrice);
        productThumbIcon = getIntent().getStringExtra("productThumbIcon");
        smallIcon = (ImageView) findViewById(R.id.product_small_icon);
        loadThumb(productThumbIcon);
        TextView titleText = (TextView) findViewById(R.id.productTitleTxt);
        productTitle = getIntent().getStringExtra("productTitle");
        titleText.setText(getIntent().getStringExtra("productTitle"));
        priceText = (TextView) findViewById(R.id.productPriceTxt);
        priceText.setText(normalPrice);

        // "%1s" only sets a minimum width of 1, so a stock of 25 still prints as "25".
        quantityText.setText(String.format("库存剩余%1s件", quantityNum));
    }

    private void loadThumb(String imgUrl){
        GlideImageLoader.load(smallIcon, imgUrl, imageOptions, null);
    }

    /**
     * goods holds one value per attribute, in attribute order. Empty entries become "无" in both
     * the key and the label and are added to the hint. For attributes Color and Size with goods
     * ["Red", ""], the key is "Red@无" and the label is "Color:Red  Size:无".
     */
    @Override
    public void selectedAttribute(String[] goods) {
        int len = goods.length;
        StringBuilder sku = new StringBuilder();
        StringBuilder skuStr = new StringBuilder();
        StringBuilder hintSb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // goods must not be longer than the attribute list, or this get fails.
            String name = skuInfo.getAttributes().get(i).getName();
            skuStr.append(name);
            skuStr.append(":");
            String curSku = TextUtils.isEmpty(goods[i]) ? "无" : goods[i];
            sku.append(curSku);
            skuStr.append(curSku);
            if(TextUtils.isEmpty(goods[i])){
                hintSb.append("请选择");
                hintSb.append(name);
                hintSb.append(",");
            }
            if (i != len - 1) {
                sku.append("@");
                skuStr.append("  ");
            }
            // Only the first attribute drives the thumbnail. If it has no mapped URL, the product
            // thumbnail is shown instead.
            if (hasImgMap && i == 0 ) {
                selectedImageKey = curSku;
                String url = skusImgMap.get(curSku);
                if(TextUtils.isEmpty(url)) url = productThumbIcon;
                loadThumb(url);
            }
        }

        skuValue=skuStr.toString();
        skuKey = sku.toString();

        // If skusMap is absent or the key is not a listed combination, selectedSku becomes null
        // and the else branch restores the product defaults.
        selectedSku = skusMap != null ? skusMap.get(skuKey) : null;
        if(selectedSku != null){
            unselectedHint = null;
            // The quantity is clamped to the combination's stock. For example, buyNum 5 with
            // zoomLevel 3 becomes 3.
            if(buyNum > selectedSku.zoomLevel){
                buyNum = selectedSku.zoomLevel;
                buyNumText.setText(String.valueOf(buyNum));
            }

            priceText.setText(selectedSku.address);
            quantityText.setText(String.format("库存剩余%1s件", selectedSku.zoomLevel));
            // A longitude of -1 leaves the VIP price label as it was.
            if(selectedSku.longitude != -1d){
                vipPriceText.setText(selectedSku.city);
            }
        }else{
            unselectedHint = hintSb.toString();

            priceText.setText(normalPrice);
            vipPriceText.setText(vipPrice);
            quantityText.setText(String.format("库存剩余%1s件", quantityNum));

        }
    }

    /**
     * Rebuilds the key, label and hint like selectedAttribute, but always clears the combination and
     * restores the product prices, stock and thumbnail. buyNum is not clamped here.
     */
    @Override
    public void uncheckAttribute(String[] goods) {
        StringBuilder skuStr = new StringBuilder();
        StringBuilder sku = new StringBuilder();
        int len = goods.length;
        StringBuilder hintSb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            String name = skuInfo.getAttributes().get(i).getName();
            String curSku = TextUtils.isEmpty(goods[i]) ? "无" : goods[i];
            skuStr.append(name);
            skuStr.append(":");
            skuStr.append(curSku);

            sku.append(curSku);
            if (i != len - 1) {
                sku.append("@");
                skuStr.append("  ");
            }
            // The thumbnail returns to the product image, but selectedImageKey keeps its previous
            // value.
            if (hasImgMap && i == 0) {
                loadThumb(productThumbIcon);
            }
            if(TextUtils.isEmpty(goods[i])){
                hintSb.append("请选择");
                hintSb.append(name);
                hintSb.append(",");
            }
        }
        skuValue=skuStr.toString();
        unselectedHint = hintSb.toString();
        selectedSku = null;
        skuKey = sku.toString();
        priceText.setText(normalPrice);
        vipPriceText.setText(vipPrice);
        quantityText.setText(String.format("库存剩余%1s件", quantityNum));
    }

    /**
     * When hasSku is true, selectedSku must be non-null, because every price and the sku id are
     * read from it. The double fields are cast to int, which truncates them.
     */
    private void jumpToOrder(boolean hasSku){
        Intent intent = new Intent(MultipleSkuActivity.this, QueRenOrderActivity.class);
        intent.putExtra("productTitle", productTitle);
        intent.putExtra("productId", productId);
        if(hasSku){
            String thumbUrl = skusImgMap != null ? skusImgMap.get(selectedImageKey) : null;
            intent.putExtra("productThumbIcon",TextUtils.isEmpty(thumbUrl) ? this.productThumbIcon : thumbUrl);

            intent.putExtra("skuValue", skuValue);
            if (userVip) {
                // A VIP user gets longitude as the VIP price when it is positive, otherwise
                // latitude. For example, longitude 80 and latitude 100 send a VIP price of 80 and
                // a price of 100.
                if(selectedSku.longitude > 0){
                    intent.putExtra("productVipPrice", (int)selectedSku.longitude);
                }else{
                    intent.putExtra("productVipPrice", (int)selectedSku.latitude);
                }
                intent.putExtra("productPrice", (int)selectedSku.latitude);
            } else {
                intent.putExtra("productVipPrice", (int)selectedSku.latitude);
                intent.putExtra("productPrice", (int)selectedSku.latitude);
            }
            intent.putExtra("skuId", selectedSku.name);
        }else{
            intent.putExtra("productThumbIcon", this.productThumbIcon);
            if (userVip) {
                // For a product without attributes, the member price applies to VIP users only
                // when it is above 0. Otherwise both prices equal productPrice.
                if(productMemberPrice > 0){
                    intent.putExtra("productVipPrice", productMemberPrice);
                }else{
                    intent.putExtra("productVipPrice", this.productPrice);
                }
                intent.putExtra("productPrice", this.productPrice);
            } else {
                intent.putExtra("productVipPrice", this.productPrice);
                intent.putExtra("productPrice", this.productPrice);
            }
            intent.putExtra("skuId", virtualSkuId);
        }
        intent.putExtra("userVip", userVip);
        intent.putExtra("buyProductNum",buyNum);
        startActivity(intent);
        // The activity finishes after starting the order screen, so going back from there does not
        // return to this sheet.
        MultipleSkuActivity.this.finish();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button and a tap on the root backdrop both dismiss the sheet.
        if(id == R.id.closeBtn){
            finish();
            return;
        }

        if(id == R.id.skuRootView){
            finish();
            return;
        }
        if(id == R.id.okBuyBtn){
            // An anonymous user is sent to login and the sheet stays open.
            if (User.isAnonymouse()) {
                startActivity(new Intent(MultipleSkuActivity.this, LoginAndReg.class));
            } else {
                if(skuInfo == null){
                    jumpToOrder(false);
                    return;
                }

                // When attribute info exists but skusMap is null, pressing buy does nothing.
                if(skusMap != null){
                    // An empty key means no selection callback has run yet. The message then names
                    // the first attribute.
                    if(TextUtils.isEmpty(skuKey)){
                        MiscUtils.logObjectDetail(String.format("请选择商品%1s", skuInfo.getAttributes().get(0).getName()));
                    }else{
                        // The combination is looked up again from the stored key instead of
                        // relying on the cached selectedSku.
                        selectedSku = skusMap.get(skuKey);
                        if(selectedSku != null){
                            jumpToOrder(true);
                        }else{
                            // The hint has the form "请选择X,请选择Y,", so splitting on "," keeps the
                            // first missing attribute. For example, "请选择Size,".
                            MiscUtils.logObjectDetail(String.format("请选择商品%1s", unselectedHint.split(",")[0]));
                        }
                    }
                }
            }
            return;
        }
        if(id == R.id.addNumBtn){//add buy num
            // The upper bound is the selected combination's stock if there is one, otherwise the
            // product's stock.
            if(selectedSku != null){
                if(buyNum < selectedSku.zoomLevel){
                    buyNumText.setText(String.valueOf(++buyNum));
                }
            }else{
                if(buyNum < quantityNum){
                    buyNumText.setText(String.valueOf(++buyNum));
                }
            }
            return;
        }
        if(id == R.id.reduceNumBtn){//reduce buy num
            if(buyNum > 1){
                buyNumText.setText(String.valueOf(--buyNum));
            }
        }
    }
}
