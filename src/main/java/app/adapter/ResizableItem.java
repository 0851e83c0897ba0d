/*
 * Single callback receiving one int value through onValue.
 */
package app.adapter;

public interface ResizableItem {
    void onValue(int value);
}
