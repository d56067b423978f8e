/*
 * Callback pair for asynchronous results, with errors sharing type T.
 */
package com.nortafen.network;

public interface ResponseCallback<T> {
    public void onSuccess(T result);
    public void onError(T error);
}
