/*
 * Receives HttpRequester outcomes: onSuccess for code SUCCESS, onFailure otherwise.
 */
package app.net;

public interface HttpCallback {
    void onSuccess(NetResult result);

    void onFailure(NetResult result);
}
