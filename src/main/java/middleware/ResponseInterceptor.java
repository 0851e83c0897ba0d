/*
 * A single method that receives only the status code, so an interceptor never sees the response
 * body.
 */
package middleware;

/**
 * Sees an ApiRequest's HTTP status code before the callback; returning true consumes the response.
 */
public interface ResponseInterceptor {
    boolean intercept(int responseCode);
}
