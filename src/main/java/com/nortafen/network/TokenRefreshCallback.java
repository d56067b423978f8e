/*
 * Outcome of a token refresh; failures carry an error of type T.
 */
package com.nortafen.network;

public interface TokenRefreshCallback<T> {
    public void onRefreshed();

    public void onRefreshFailed(T error);
}
