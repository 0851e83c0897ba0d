/*
 * Builds the header card of an event detail page from an inflated layout: the title from the
 * item's name, then a category tag whose background and text colors come from the event's
 * category. The item must be an Event, since it is cast to read the category.
 */
package app.fragments;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.CardHost;

import app.content.DataObject;
import app.content.Event;
import app.content.EventCategory;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;

import app.util.ViewUtil;

public class HeaderSection2 extends DetailsSection {


    public HeaderSection2(Cursor cursor, CardHost detailView, DataObject object) {
        super(cursor, detailView, object);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(ResourceIds.headerSection, parent, false);

        TextView name = headerView.findViewById(ResourceIds2.headerTitle);
        TextView subtitle = headerView.findViewById(ResourceIds2.headerSubtitle);

        // Applies the header's primary and secondary style resources before any text is set.
        ViewUtil.applyItemStyle(getActivity(), headerView, "", "", ResourceIdsOne.headerPrimary, ResourceIdsOne.headerSecondary);

        name.setText(item.name());

        EventCategory category = ((Event) (item)).getCategoryWithColor2();

        if (category != null) {
            String backgroundColor = category.getBackgroundColor();
            String textColor = category.getTextColor();

            // The tag is shown only when both colors are non-empty; otherwise it keeps its layout
            // visibility.
            if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(textColor)) {
                TextView tagNowView = headerView.findViewById(ResourceIds2.headerCategory);

                Integer backColor = ViewUtil.parseHexColor(backgroundColor);

                // A color that fails to parse is skipped, leaving that attribute as the layout
                // defines it, while the tag is still shown with its name.
                if (backColor != null) {
                    tagNowView.setBackgroundColor(backColor);
                }

                Integer textColorArb = ViewUtil.parseHexColor(textColor);

                if (textColorArb != null) {
                    tagNowView.setTextColor(textColorArb);
                }
                tagNowView.setText(category.name());
                tagNowView.setVisibility(View.VISIBLE);
            }

            subtitle.setText(item.getSubtitle());
        }

        return headerView;
    }
}
