/*
 * Every outcome arrives through one method, so success, failure and cache hits share a single
 * path.
 */
package adapter;

/**
 * Receives the outcome of an ApiRequest: whether it succeeded, the response body (null when there
 * is none) and whether the body came from the cache.
 */
public interface ResponseCallback {
    void onComplete(boolean success, String response, boolean cacheHit);
}
