/* Stand-in for the SDK aggregator's order: a product from the product registry plus the order's own id, count, price and status. */
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class OrderInfo {

    private static class Product {
        final String name;
        final float price;
        final Map<String, String> sdkPids = new HashMap<String, String>();

        Product(String name, float price) {
            this.name = name;
            this.price = price;
        }
    }

    private static final Map<String, Product> products = new HashMap<String, Product>();

    private final String productId;
    private final Product product;
    private int count = 1;
    private String orderId = "";
    private float price;
    private String orderDesc = "";
    private int orderStatus = 0;

    /** An unregistered product gets its id as name, price 0 and no channel product ids. */
    public OrderInfo(String productId) {
        this.productId = productId;
        Product p = products.get(productId);
        product = p != null ? p : new Product(productId, 0);
        price = product.price;
    }

    /** Registers or replaces a product. The exchange ratio is accepted but not kept. */
    public static void regProduct(String id, String name, float price, int exchangeRatio) {
        products.put(id, new Product(name, price));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return product.name;
    }

    /** The product's own channel -> channel product id map; changes to it stay with the product. */
    public Map<String, String> getSdkPids() {
        return product.sdkPids;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setProductCurrentPrice(float price) {
        this.price = price;
    }

    public float getProductCurrentPrice() {
        return price;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    /** 0 initial, 2 paid, 3 failed. */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /** Extra text from the channel; no channel here sends any. */
    public String getOrderEtc() {
        return "";
    }
}
