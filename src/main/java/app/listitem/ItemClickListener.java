/*
 * Declares the callback that receives the tapped event row.
 */
package app.listitem;

/**
 * Told when an event row of the event list is tapped.
 */
public interface ItemClickListener {
    void onItemClicked(EventItem item);
}
