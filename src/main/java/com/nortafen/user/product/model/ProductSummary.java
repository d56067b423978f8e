/*
 * Flat product fields for a list row; productId is a string that callers parse as an int.
 */
package com.nortafen.user.product.model;

public class ProductSummary {
    public String productId;
    public String name;
    public String brand;
    public int rank;
    public int favoriteCount;
    public String imageUrl;
    public int price;
    public int favorId;
}
