/*
 * Builds a details row that opens map directions to a venue derived from the main item. The
 * constructor converts the item to a venue once and caches the row title and the venue's full
 * address. getVisibility hides the row unless a venue with a valid location exists.
 * createContentView builds an icon row whose click hands the venue coordinates and address to the
 * map directions helper.
 */
package app.fragments;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.Controller;

import app.adapter.CardHost;
import app.adapter.DetailsItem;
import app.config2.AccessibilityStrings;
import app.content.DataObject;
import app.content.Theme;
import app.content.Venue;
import app.resources.DrawableIds;
import app.resources.ResourceIdsOne;
import app.util.AppUtils;
import app.util.EntityFactory;
import app.util.ViewUtil;

/**
 * Show a button that allows actions with a venue,
 * such as opening directions to it.
 */
public class ActionButtonFragment extends DetailsSection {

    private Venue dataSource = null;
    private String userId = "";
    private String actionText = "";

    public ActionButtonFragment(Cursor data, CardHost viewer, DataObject mainItem) {
        super(data, viewer, mainItem);

        // The conversion may yield null, so every later use of dataSource is guarded by a null
        // check or by the visibility rule.
        dataSource = EntityFactory.toVenueModel(mainItem);
        // Despite its name, userId holds the row title text passed to the list item builder below.
        userId = AccessibilityStrings.detailVenueActionGetDirections();
        if (dataSource != null) {
            // Without a venue, actionText stays empty, so no subtitle is shown and the directions
            // label is empty.
            actionText = dataSource.getFullAddress();
        }
    }

    @Override
    public DetailsItem.State getVisibility() {
        // Both conditions are needed: a venue with no usable location would give the directions
        // call nothing to route to.
        if (dataSource == null || !dataSource.hasValidLocation()) {
            return DetailsItem.State.HIDDEN;
        }
        return DetailsItem.State.VISIBLE;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        ViewUtil.ListItemBuilder builder = ViewUtil.ListItemBuilder.create(getContext(), userId)
                .setIconRes(DrawableIds.directionsIcon)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.openMapDirections(context, dataSource.getLatLng(), actionText);
                    }
                });

        builder.setTitleColor(Theme.getColor(Controller.getAppContext(), ResourceIdsOne.titleColor));
        // The subtitle and its colour are set only for a non-empty address, so a venue without one
        // shows just the title line.
        if (!TextUtils.isEmpty(actionText)) {
            builder.setSubtitle(actionText);
            builder.setSubtitleColor(Theme.getColor(Controller.getAppContext(), ResourceIdsOne.subtitleColor));
        }

        return builder.build();
    }
}
