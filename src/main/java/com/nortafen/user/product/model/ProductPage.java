/*
 * One page of product summaries with the result total, current page and page count.
 */
package com.nortafen.user.product.model;

import java.util.ArrayList;

public class ProductPage {
    public int total;
    public int page;
    public int totalPage;
    public ArrayList<ProductSummary> items = new ArrayList<>();
}
