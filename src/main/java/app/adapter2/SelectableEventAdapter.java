/*
 * Binds filter rows from a cursor read by fixed column positions: 0 is the id, 2 the name, 5 a
 * comma-separated list of tag ids, and 6 a colour. For each row it shows either a selection
 * checkbox or a count of how many of the row's tag ids are in the selected-id set. That set is
 * kept by reference from the constructor, so changes made by the caller show on the next bind.
 * newView stamps every row view with tagValue, and the constructor passes no cursor, so one must
 * be supplied before rows bind.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.content.ResourceUtils;
import app.content.Theme;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;

import app.util.AppUtils;
import app.util.ViewUtil;

import java.util.HashSet;
import java.util.Set;

public class SelectableEventAdapter extends RowAdapter2 {
    private String tagValue;
    private Set<Long> selectedIds;

    public SelectableEventAdapter(Context con, String tagValue,
                                  View.OnClickListener listener, Set<Long> selectedEventIds) {
        super(con, null, listener);
        new HashSet<Long>();
        this.tagValue = tagValue;
        this.selectedIds = selectedEventIds;
    }

    @Override
    protected int getLayoutId(Cursor c) {
        return ResourceIds.filterRow;
    }

    @Override
    public void bindView(View tile, Context context, Cursor cursor) {
        super.bindView(tile, context, cursor);

        final ImageView filterColor = (ImageView) tile.findViewById(ResourceIds2.rowImage);
        final TextView filterName = (TextView) tile.findViewById(ResourceIds2.filterName);
        final ImageView favoriteIcon = (ImageView) tile.findViewById(ResourceIds2.selectionIcon);
        final TextView tagCount = (TextView) tile.findViewById(ResourceIds2.tagCount);
        final View tagEmpty = tile.findViewById(ResourceIds2.tagEmpty);

        // Values are read by column position, so the query must keep this column order.
        final long id = cursor.getLong(0);
        final String name = cursor.getString(2);
        final String isMulti = cursor.getString(3);
        final String tagSet = cursor.getString(5);
        final Set<Long> currentTagSet = new HashSet<Long>();
        // An empty value or "0" means the row has no tags. Otherwise each entry goes through
        // Long.parseLong, and a non-numeric entry throws NumberFormatException.
        if (!TextUtils.isEmpty(tagSet) && !tagSet.equals("0")) {
            final String[] list = TextUtils.split(tagSet, ",");
            for (String s : list) {
                currentTagSet.add(Long.parseLong(s));
            }
        }

        String backgroundColor = cursor
                .getString(6);

        // The row id is tagged as a Long, so click handlers can read it back from the view.
        tile.setTag(id);

        // color binding
        //3.1. color, hidden if binding is empty
        Integer color = ViewUtil.parseHexColor(backgroundColor);
        if (color != null) {
            setRowBackground(filterColor, new ColorDrawable(color));
            filterColor.setVisibility(View.VISIBLE);
        } else {
            filterColor.setVisibility(View.GONE);
        }

        //3.2. name, required
        filterName.setText(name);

        //3.3. icon n/a, toggle between "selected" and default state
        final Set<Long> m = AppUtils.intersect(selectedIds, currentTagSet);
        // An untagged row is a plain filter: a checkbox whose state and description follow whether
        // its own id is selected.
        if (currentTagSet.isEmpty()) {
            favoriteIcon.setImageDrawable(Theme.getDrawable(context, ResourceIdsTwo.filterCheckbox));
            favoriteIcon.setSelected(isSelected(id));
            favoriteIcon.setContentDescription(
                    context.getString(
                            isSelected(id) ? StringIds.filterSelectedDescription : StringIds.filterNotSelectedDescription
                            )
            );
            favoriteIcon.setVisibility(View.VISIBLE);
            tagCount.setVisibility(View.GONE);
            tagEmpty.setVisibility(View.GONE);
        } else {
            if (m.size() == 0) {
                tagCount.setVisibility(View.GONE);
                tagEmpty.setVisibility(View.VISIBLE);
            } else {
                String count = null;
                if (currentTagSet.size() == m.size()) {
                    count = context.getString(StringIds.filterAll);
                    tagCount.setContentDescription(context.getString(StringIds.filterAllDescription));
                } else {
                    count = Integer.toString(m.size());
                    tagCount.setContentDescription(context.getString(StringIds.filterCountDescription, m.size()));
                }
                final int color_ = Theme.ColorLookup
                        .of(context)
                        .withResId(ResourceIdsOne.tagCountTextColor)
                        .resolve();

                final Drawable bg_ = Theme.DrawableLookup
                        .of(context)
                        .withResId(ResourceIdsTwo.tagCountBackground)
                        .build();

                tagCount.setText(count);
                tagCount.setTextColor(color_);
                ResourceUtils.setBackground(tagCount, bg_);
                tagEmpty.setVisibility(View.GONE);
                tagCount.setVisibility(View.VISIBLE);
            }
            favoriteIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);
        // The tag is set only when a row view is inflated, so recycled views keep it.
        view.setTag(ResourceIds2.adapterTag, this.tagValue);
        return view;
    }

    /**
     * True only when the row id is in the set shared with the caller.
     */
    protected boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        final View view = super.getView(position, row, parent);
        return view;
    }
}
