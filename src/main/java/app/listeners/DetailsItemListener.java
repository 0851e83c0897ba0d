/*
 * Declares one callback that receives the details item whose state changed.
 */
package app.listeners;

import app.adapter.DetailsItem;

/** Told when a details item's state changes (a section header follows its section this way). */
public interface DetailsItemListener {
    void updateState(DetailsItem item);
}
