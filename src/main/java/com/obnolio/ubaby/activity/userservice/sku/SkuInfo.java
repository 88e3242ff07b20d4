package com.obnolio.ubaby.activity.userservice.sku;

import java.io.Serializable;

/**
 * One purchasable attribute combination, serialized through intents in skusMap.
 */
public class SkuInfo implements Serializable {
    public double price;
    public int quantity;
    public double minPrice;
    public double maxPrice;
    public String skuId;
    public String priceStr;
    public String minPriceStr;
    public String maxPriceStr;
    public double vipPrice;
    public String vipPriceStr;
}
