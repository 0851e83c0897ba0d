/*
 * Chooses the favorite control shown for a data object, checking in order: display type support,
 * item count, active flag, rank and the global maximum rank.
 */
package app.listing;

import app.adapter.FavoriteItem;

import app.content.DataObject;

import app.favorites.FavoriteStore;

import analytics.DefaultFavoriteAction;
import analytics.DefaultFavoriteActionWithLogin;
import analytics.EmptyFavoriteAction;
import analytics.FavoriteInfoItem;
import analytics.RankedFavoriteAction;

public class DefaultPresenterFactory implements ItemPresenterFactory {

    @Override
    public FavoriteItem create(DataObject dataObject) {
        int itemCount = dataObject.getItemCount();
        FavoriteStore favorites = FavoriteStore.getInstance();
        if (favorites.isSupported(dataObject.getDetailsDisplayType())) {
            // A negative count or an inactive object gets an info item instead of an action.
            if (itemCount < 0) {
                return new FavoriteInfoItem(dataObject);
            } else {
                if (!dataObject.isActive()) {
                    return new FavoriteInfoItem(dataObject);
                } else {
                    int rank = dataObject.getRank();
                    // Checked in order: a positive rank needs login; otherwise a maximum rank
                    // above 2 enables ranking. Example: rank 0 with maxRank 3 gives
                    // RankedFavoriteAction, and with maxRank 2 it gives the default action.
                    if (rank > 0) {
                        return new DefaultFavoriteActionWithLogin(dataObject);
                    } else if (RankedFavoriteAction.maxRank() > 2) {
                        return new RankedFavoriteAction(dataObject);
                    } else {
                        return createDefaultPresenter(dataObject);
                    }
                }
            }
        } else {
            return new EmptyFavoriteAction();
        }
    }

    protected FavoriteItem createDefaultPresenter(DataObject dataObject) {
        return new DefaultFavoriteAction(dataObject);
    }
}
