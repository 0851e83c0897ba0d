/*
 * Adds share rows to a detail page, one per style named in the section's "share" style option. The
 * constructor turns that JSON array into DetailStyleType values; an empty result keeps the section
 * hidden, and createContentView builds one share view per style with the share icon.
 */
package app.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.adapter.CardHost;
import app.adapter.DetailsItem.State;

import app.content.DataObject;
import app.content.DetailsDisplayQuery.DetailStyleType;
import app.content.Theme;

import app.resources.ResourceIdsTwo;

import app.util.Logger;
import app.util.ShareViews;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareSection extends DetailsSection {
    private ArrayList<DetailStyleType> styles = new ArrayList<>();

    public ShareSection(Cursor cursor, CardHost detailView, DataObject object) {
        super(cursor, detailView, object);
        try {
            // A missing or non-array "share" option is logged at debug level and leaves the style
            // list empty, which hides the section.
            JSONArray styleArray = styleOptions.getJSONArray("share");

            for (int i = 0; i < styleArray.length(); i++) {
                // Entries are upper-cased with a fixed locale before matching, so a lower-case
                // name in the options matches the enum constant of the same spelling.
                String type = styleArray.getString(i).toUpperCase(Locale.CANADA);
                try {
                    styles.add(DetailStyleType.valueOf(type));
                } catch (IllegalArgumentException e) {
                    // An unknown name is logged and skipped, and the remaining entries are still
                    // read.
                    Logger.logError("ShareSection", "Style not found", e);
                }
            }
        } catch (JSONException exception) {
            Logger.logDebug("ShareSection", "ShareSection", exception);
        }

    }

    @Override
    public State getVisibility() {
        return styles.isEmpty() ? State.HIDDEN : State.VISIBLE;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        LinearLayout container = new LinearLayout(parent.getContext());

        container.setOrientation(LinearLayout.VERTICAL);

        for (DetailStyleType style : styles) {
            Drawable icon = Theme.getDrawable(context, ResourceIdsTwo.shareIcon);
            FragmentActivity activity = getActivity();

            // Without an activity no share views are added, leaving an empty container.
            if (activity != null) {
                View view = ShareViews.createShareView(activity, "", style, item, 0, icon);
                container.addView(view);
            }
        }

        return container;
    }

}
