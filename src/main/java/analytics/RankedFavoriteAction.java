package analytics;

import android.app.Activity;
import android.view.View;

import app.adapter.FavoriteItem;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.DataObject;
import app.listeners.DefaultClickListener;
import app.model.FavoriteState;
import app.resources.ResourceIdsTwo;

import com.selbero.azimov.view.FavoriteView;

/**
 * Ranked favoriting!
 */
public class RankedFavoriteAction extends BaseFavoriteAction {

    public RankedFavoriteAction(DataObject model) {
        super(model);
    }

    /**
     * Always toggles the state.
     *
     * @return the new state
     */
    @Override
    public FavoriteState resolveState(FavoriteItem.BooleanCallback resultCallback,
                                      Activity activity, int expectedAction) {

        // The expected action is ignored, and neither the result callback nor the favorite events
        // are fired here.
        final FavoriteState newState = updateState();

        return newState;
    }

    @Override
    public String getFavoriteConflictMessage() {
        return AccessibilityStrings.favoriteConflictAlertMessageFavorite();
    }

    @Override
    public String getUnfavoriteConflictMessage() {
        return AccessibilityStrings.favoriteConflictAlertMessageUnfavorite();
    }

    @Override
    public View.OnClickListener createClickListener(final androidx.fragment.app.FragmentActivity delegate,
                                                    final FavoriteView favoriteView) {
        return new DefaultClickListener(this, delegate, favoriteView);
    }

    @Override
    public String getStatusText() {
        // A favorited state with a zero or negative rank falls back to the plain status text.
        if (state == FavoriteState.FAVORITED) {
            Integer rank = state.getRank();
            // Unboxing a null rank would throw here.
            if ((rank > 0)) {
                return AccessibilityStrings.favoritedRank(rank);
            }
        }
        return super.getStatusText();
    }

    @Override
    public String getActionText() {
        return AccessibilityStrings.changeFavoriteRank();
    }

    /**
     * Get icon resource id.
     * <p>
     * Ranked would have local logic for determining the proper resource based on the
     * more complex set of ranks.
     *
     * @return the icon resource id, 0 for an unknown rank
     */
    @Override
    protected int getIconResId() {

        // Ranks 1 to 3 have their own icons; any higher favorited rank returns 0, while
        // unfavorited and unset use the default icon.
        switch (state) {
            case FAVORITED:
                // rank!
                switch (state.getRank()) {
                    case 1:
                        return ResourceIdsTwo.icFavoriteRank1;
                    case 2:
                        return ResourceIdsTwo.icFavoriteRank2;
                    case 3:
                        return ResourceIdsTwo.icFavoriteRank3;
                    default:
                }

                // Reached only for a favorited rank without its own icon.
                break;

            case UNFAVORITED:

            default:
                return ResourceIdsTwo.icFavoriteDefault;
        }

        return 0;
    }



    /**
     * Override to add our rank values.
     *
     * @return the icon key
     */
    @Override
    protected String getIconKey() {
        if (AppConfig.isFavoriteIconNameWithRank()) {
            // Uses the freshly stored state, not the cached one, so the key can differ from the
            // one the other icon lookups use.
            return getKeyPrefix() + "_" + loadState().getRank();
        } else {
            return super.getIconKey();
        }
    }

    /**
     * Given favorite state, figure out the best favorite action state
     *
     * @param favoriteCode the stored favorite code, which is the rank
     * @return the matching state
     */
    @Override
    public FavoriteState stateFromCode(int favoriteCode) {
        FavoriteState state;
        // Example: with a max rank of 3, code 2 is FAVORITED with rank 2 and code 5 is UNSET with
        // rank 5.
        if (favoriteCode == 0) {
            state = FavoriteState.UNFAVORITED;
        } else if (favoriteCode <= maxRank()) {
            state = FavoriteState.FAVORITED;
        } else {
            // we don't know about other favorites. don't touch them/report them
            state = FavoriteState.UNSET;
        }
        // The rank is set on the shared enum constant, so every holder of that constant sees the
        // latest rank.
        state.setRank(favoriteCode);

        return state;
    }

    // helper
    public static int maxRank() {
        // Stored codes above this value are treated as unknown favorites and left unset.
        return AppConfig.getFavoriteDegreeMax();
    }

}
