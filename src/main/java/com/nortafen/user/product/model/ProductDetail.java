/*
 * Public fields only, with no methods; ints default to 0 and strings to null until something sets
 * them.
 */
package com.nortafen.user.product.model;

/**
 * One product as GET products/{id} returns it (FavoriteApi.fetchProductDetail).
 */
public class ProductDetail {
    public int productId;
    public String productName;
    public String brandName;
    public int desire;
    public String imageUrl;
    public int price;
    public String capacity;
    public String texture;
    public String feature;
    public String skin;
    public String useMethod;
    public String saleDate;
    public int tracking;
}
