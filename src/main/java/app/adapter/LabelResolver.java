/*
 * Takes the item as well as its state, so one state can map to different icons for different
 * items.
 */
package app.adapter;

import app.content.DataObject;
import app.model.FavoriteState;

/** The icon resource that shows an item's favorite state (app.listing.FavoriteIconResolver). */
public interface LabelResolver {
    int resolve(FavoriteState state, DataObject dataObject);
}
