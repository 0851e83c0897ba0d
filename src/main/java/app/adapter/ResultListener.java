/*
 * Callback receiving a success flag together with an int status code.
 */
package app.adapter;

public interface ResultListener {
    void onChange(boolean success, int statusCode);
}
