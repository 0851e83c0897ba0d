/*
 * Builds one tab view per pager position by inflating the tab layout and showing the adapter's
 * page title on a single line with shared text colors. When the adapter also supplies section
 * colors, it shows a colored bar. The inflater and color list are created once from the
 * application context and reused for every tab.
 */
package analytics;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.SectionColorProvider;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;

import com.selbero.azimov.Controller;

/**
 * A factory for building simple tab title views.
 */
public class TabTitleAdapter implements ViewFactory {

    private final LayoutInflater inflater;
    private final ColorStateList textColors;

    public TabTitleAdapter() {
        inflater = LayoutInflater.from(Controller.getAppContext());
        // Context.getColorStateList(int) requires API level 23 or later.
        textColors = Controller.getAppContext().getColorStateList(ResourceIdsOne.tabTextColor);
    }

    @Override
    public View createView(int position, ViewGroup parent, androidx.viewpager.widget.PagerAdapter adapter) {
        // fetch!
        final View tabView = inflater.inflate(ResourceIds.tabTitleLayout, parent, false);
        final CharSequence titleText = adapter.getPageTitle(position);

        // title!
        final TextView titleLabel = tabView.findViewById(ResourceIds2.tabTitle);
        titleLabel.setTextColor(textColors);
        titleLabel.setText(titleText);
        titleLabel.setSingleLine();

        // optional color
        if (adapter instanceof SectionColorProvider) {
            final SectionColorProvider cp = (SectionColorProvider) adapter;
            final View colorBar = tabView.findViewById(ResourceIds2.tabColorBar);
            final int color = cp.getSectionColor(position);

            // A color of -1 leaves the bar as inflated, so its background and visibility are
            // whatever the layout sets.
            if (color != -1) {
                colorBar.setBackgroundColor(color);
                colorBar.setVisibility(View.VISIBLE);
            }
        }

        return tabView;
    }
}
