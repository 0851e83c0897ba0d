/*
 * A single-method callback that receives the detail section whose content changed.
 */
package app.common;

import app.adapter.DetailsItem;

/**
 * Told when a detail section's content has changed.
 */
public interface ChangeListener {
    void onChanged(DetailsItem section);
}
