/*
 * Contract for building the favorite control for one data object.
 */
package app.listing;

import app.adapter.FavoriteItem;

import app.content.DataObject;

public interface ItemPresenterFactory {
    FavoriteItem create(DataObject dataObject);
}
