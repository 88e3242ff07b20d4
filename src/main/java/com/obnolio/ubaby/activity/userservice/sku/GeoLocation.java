package com.obnolio.ubaby.activity.userservice.sku;

import java.io.Serializable;

/**
 * Value of skusMap, one per SKU in stock: latitude is the normal price, longitude the VIP price
 * (-1 when there is none), address and city their labels, name the skuId and zoomLevel the stock.
 */
public class GeoLocation implements Serializable {
    public double latitude;
    public double longitude;
    public String city;
    public String address;
    public String name;
    public int zoomLevel;
}
