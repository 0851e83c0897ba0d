package app.listing;

import app.adapter.Presenter;

import app.content.DataObject;

/**
 * Builds the presenter shown for one data object in a listing.
 */
public interface ItemPresenterFactory {
    Presenter create(DataObject dataObject);
}
