/*
 * The item count is read once from the entity in the constructor, so later changes to the entity's
 * count do not affect this action. On a tap, a negative count picks a count-specific message from
 * AppConfig. Otherwise a sync alert text is used, but only when the validation dialog setting is
 * on. The message is shown through FeedbackFactory only if it is not empty. Both conflict messages
 * are empty, and the icon is a fixed info resource.
 */
package analytics;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.adapter.FavoriteItem;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.DataObject;
import app.model.FavoriteState;
import app.resources.ResourceIdsTwo;

import com.selbero.azimov.view.FavoriteView;

import ui.feedback.FeedbackFactory;

/**
 * Favorite action that only shows a message explaining why the item
 * cannot be (un)favorited when the {@link FavoriteView} is tapped.
 */
public class FavoriteInfoItem extends BaseFavoriteAction {

    private final int itemCount;

    public FavoriteInfoItem(DataObject entity) {
        super(entity);
        this.itemCount = entity.getItemCount();
    }

    @Override
    public String getFavoriteConflictMessage() {
        return "";
    }

    @Override
    public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView favoriteView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "";
                // Example: a count of -1 gives AppConfig's message for -1; a count of 0 or more
                // falls through to the config check, and with that setting off no feedback is
                // shown.
                if (itemCount < 0) {
                    message = AppConfig.getUnfavoritableOnFavoriteMessage(itemCount);
                } else if (AppConfig.isFavoriteSyncFavoritableValidationDialog()) {
                    message =  AccessibilityStrings.syncFavoritableAlertMessage();
                }

                // No feedback is shown when neither branch produced text.
                if (!TextUtils.isEmpty(message)) {
                    FeedbackFactory.fromView(view).setText(message).show();
                }
            }
        };
    }

    @Override
    protected int getIconResId() {
        // The same info icon is used whatever the state.
        return ResourceIdsTwo.favoriteInfoIcon;
    }

    @Override
    public FavoriteState resolveState(FavoriteItem.BooleanCallback holder, Activity activity, int state) {
        // The state comes from loadState (nothing is toggled) and ignores holder, activity and state.
        return loadState();
    }

    @Override
    public String getUnfavoriteConflictMessage() {
        return "";
    }

}
