/*
 * Maps a favorite state to its toggle resource id: FAVORITED gives the remove id, and every other
 * state gives the add id.
 */
package app.listing;

import app.adapter.LabelResolver;

import app.content.DataObject;

import app.model.FavoriteState;

import app.resources.ResourceIdsTwo;

public class FavoriteIconResolver implements LabelResolver {

    @Override
    public int resolve(FavoriteState state, DataObject dataObject) {
        switch (state) {
            case FAVORITED:
                return ResourceIdsTwo.REMOVE_FAVORITE;

            default:
                return ResourceIdsTwo.ADD_FAVORITE;
        }
    }
}
