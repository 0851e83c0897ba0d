package analytics;

import android.graphics.drawable.Drawable;

import app.adapter.FavoriteItem;
import app.config2.AccessibilityStrings;
import app.content.DataObject;
import app.content.Event;
import app.content.Theme;
import app.bus.EventBus;
import app.favorites.SqlColumns;
import app.model.FavoriteState;
import app.request.StatusCache;
import app.session2.ScreenView;
import app.sync.RegistrationStatus;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.view.FavoriteView;

import java.util.Locale;

/**
 * Basic favorite action - abstraction for all of the low
 * level bits.
 */
public abstract class BaseFavoriteAction implements FavoriteItem {

    /**
     * Cached state; it is refreshed by the constructor, updateState and refresh, while the text
     * getters read the database directly.
     */
    protected FavoriteState state = FavoriteState.UNSET;
    protected final DataObject model; // the core of data!
    private String keyPrefix;
    private ActionCallback callback;

    protected BaseFavoriteAction(DataObject model) {
        this.model = model;
        // stateFromCode is called during construction, before any subclass constructor body runs,
        // so overrides must not depend on subclass fields.
        this.state = loadState();
    }

    /* #getStatusText - used for accessibility */
    @Override
    public String getStatusText() {
        // Reads the stored state on every call so accessibility text stays current even when the
        // cached state is stale.
        switch (loadState()) {
            case FAVORITED:
                return AccessibilityStrings.favorited();
            case UNFAVORITED:
            case UNSET:
                return AccessibilityStrings.notFavorited();
            case UNFAVORITABLE:
                return AccessibilityStrings.notFavoritable();
            default:
                return "";
        }
    }

    /* #getActionText - used for accessibility */
    @Override
    public String getActionText() {
        switch (loadState()) {
            case FAVORITED:
                return AccessibilityStrings.removeFromMyFavorites();
            case UNFAVORITED:
            case UNSET:
                return AccessibilityStrings.addToMyFavorites();
            default:
                return null;
        }
    }

    /* #getIcon */
    @Override
    public Drawable getIcon() {
        int fallbackResId = getIconResId();

        // The named theme drawable wins; the resource id is only the fallback.
        Theme.DrawableLookup lookup = Theme.DrawableLookup.of(Controller.getInstance()).
                withName(getIconKey()).
                withResId(fallbackResId);

        return lookup.build();
    }

    /**
     * Reloads the state when another owner posted a change for this model.
     *
     * @param group the posted change
     * @param view  the favorite view
     */
    @Override
    public void refresh(ObserverGroup group, FavoriteView view) {

        // not interesting
        Object owner = group.owner.get();
        // Skips changes this same action posted, since updateState has already applied them.
        if (owner != null && owner == this) {
            return;
        }

        // Ignores posted changes for other models.
        if (group.findEntry(model) == null) {
            // nothing to do!
            return;
        }

        // Takes the state from the model's in-memory code instead of re-querying the database.
        state = stateFromCode(model.getItemCount());

        if (this.callback != null) {
            callback.onAction();
        }
    }

    @Override
    public boolean isPending() {

        boolean isPending = false;

        if (model instanceof Event) {
            final RegistrationStatus status = StatusCache.getInstance().getStatus((Event) model);
            // Only events carry a registration status; other models are never pending.
            isPending = (status != null && status.equals(RegistrationStatus.PENDING));
        }

        return isPending;
    }

    /**
     * Toggles the stored state of the model and notifies listeners.
     *
     * @return the new state
     */
    public FavoriteState updateState() {

        // The current code is passed in and the returned code becomes the new state, so the toggle
        // itself happens inside the model.
        final int favoriteCode = model.getItemCount();
        state = stateFromCode(model.getViewType(Controller.getAppContext(), favoriteCode));

        // let the button know!
        notifyListener();

        // let our delegate know (a VIEW of this action)
        EventBus.post(new ObserverGroup(state, model, this));

        return state;
    }

    /**
     * @return the state stored for the model
     */
    protected FavoriteState loadState() {
        final int favoriteCode = SqlColumns.queryFavoriteCode(Controller.getInstance(), model.getTypeName(), model.getSerial());
        return stateFromCode(favoriteCode);
    }

    /**
     * Given favorite state, figure out the best favorite action state
     *
     * @param favoriteCode the stored favorite code
     * @return the matching state
     */
    public FavoriteState stateFromCode(int favoriteCode) {
        FavoriteState state;
        // Only codes 0 and 1 are known; other codes, including ranks above 1, map to UNSET.
        switch (favoriteCode) {

            case 0:
                state = FavoriteState.UNFAVORITED;
                break;

            case 1:
                state = FavoriteState.FAVORITED;
                break;

            default:
                // we don't know about other favorites. don't touch them/report them
                state = FavoriteState.UNSET;
        }
        return state;
    }

    /**
     * Get icon resource id.
     *
     * @return the icon resource id
     */
    protected int getIconResId() {
        return ProductCore.getInstance().createItemPresenterFactory().resolve(state, model);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public void notifyListener() {
        // let the button know!
        if (this.callback != null) {
            callback.onAction();
        }
    }

    protected void postFavoriteEvents(DataObject model, FavoriteState newState) {
        // Two event versions are posted for the same toggle, so consumers of either format receive
        // it.
        if (model != null) {

            final boolean isFavorite = (newState == FavoriteState.FAVORITED);

            ProductCore.getInstance().getComponent(ScreenView.class).getEventTracker().trackEvent(
                    new FavoriteToggleEventV1(model, isFavorite),
                    event -> event
            );

            ProductCore.getInstance().getComponent(ScreenView.class).getEventTracker().trackEvent(
                    new FavoriteToggleEventV2(model, isFavorite),
                    event -> event
            );
        }
    }

    /* #setUpdateListener */
    @Override
    public void setUpdateListener(ActionCallback updateListener) {
        this.callback = updateListener;
    }

    /* #getState */
    @Override
    public FavoriteState getState() {
        return this.state;
    }

    /* #setKeyPrefix */
    @Override
    public void setKeyPrefix(String prefix) {
        this.keyPrefix = prefix;
    }

    public String getKeyPrefix() {
        return keyPrefix;
    }

    /**
     * @return data model!
     */
    @Override
    public DataObject getDataObject() {
        return model;
    }

    /**
     * @return the icon key, built from the key prefix and the state
     */
    protected String getIconKey() {
        // Example: prefix "star" with state FAVORITED gives "star_favorited"; a prefix that was
        // never set yields "null_favorited".
        return keyPrefix + "_" + state.toString().toLowerCase(Locale.US);
    }
}
