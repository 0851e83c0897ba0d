/*
 * Header section for a meeting. After the base header is bound, the title view shows the meeting's
 * name and the subtitle view its location, both aligned with the given gravity. The item must be a
 * Meeting, since getItemData casts it.
 */
package app.fragments;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.adapter.CardHost;
import app.content.DataObject;
import app.content.Meeting;
import app.model.ImageLayout;
import app.resources.ResourceIds2;
import app.util.AppUtils;

public class ItemSection extends HeaderSection {

    public ItemSection(@NonNull Cursor cursor, @NonNull CardHost host, @NonNull DataObject item) {
        super(cursor, host, item);
    }

    @Override
    protected View bindHeader(
            ImageLayout layout,
            View parent,
            int gravity
    ) {
        View view = super.bindHeader(layout, parent, gravity);

        TextView headerTitleView = view.findViewById(ResourceIds2.resId2131296731);
        TextView headerSubtitleView = view.findViewById(ResourceIds2.resId2131297212);

        Meeting item = getItemData();
        headerTitleView.setText(item.name());
        headerTitleView.setGravity(gravity);
        headerTitleView.setVisibility(View.VISIBLE);

        String subtitle = item.getLocation();

        // An empty or missing location sets the subtitle view to GONE, so no blank line is left
        // under the title.
        if (AppUtils.isNotEmpty(subtitle)) {
            headerSubtitleView.setText(subtitle);
            headerSubtitleView.setGravity(gravity);
            headerSubtitleView.setVisibility(View.VISIBLE);
        } else {
            headerSubtitleView.setVisibility(View.GONE);
        }
        return view;
    }

    public Meeting getItemData() {
        return (Meeting) item;
    }
}
