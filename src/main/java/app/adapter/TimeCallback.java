/*
 * Callback receiving a long time value together with a bySeconds flag.
 */
package app.adapter;

public interface TimeCallback {
    void onTimeUpdate(long time, boolean bySeconds);
}
