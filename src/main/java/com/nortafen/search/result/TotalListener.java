/*
 * Callback that takes the result total, as the text the search response gives, after each loaded
 * page.
 */
package com.nortafen.search.result;

public interface TotalListener {
    void onTotal(String total);
}
