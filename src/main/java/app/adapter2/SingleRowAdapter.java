/*
 * An adapter with at most one static row that starts hidden, because visible defaults to false.
 * show and hide switch the count between 1 and 0 and notify the list. Title, subtitle and icon are
 * applied only when a row view is inflated.
 */
package app.adapter2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

public class SingleRowAdapter extends BaseAdapter {

    private boolean visible;
    private String title;
    private String subtitle;
    /**
     * Null means the icon view is hidden.
     */
    private Integer iconResId;

    public SingleRowAdapter(String title) {
        this.title = title;
    }

    public void hide() {
        this.visible = false;
        this.notifyDataSetChanged();
    }

    public void show() {
        this.visible = true;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A reused convertView keeps what it showed before, because fields are applied only when a
        // new view is inflated.
        if (view == null) {
            // Inflated without a parent, so the parent applies its own layout parameters.
            view = View.inflate(parent.getContext(), ResourceIds.singleRowItem, null);

            ImageView iconView = view.findViewById(ResourceIds2.singleRowIcon);

            if (iconResId != null) {
                iconView.setImageResource(iconResId);
            } else {
                iconView.setVisibility(View.GONE);
            }

            TextView titleView = view.findViewById(ResourceIds2.singleRowTitle);
            titleView.setText(title);

            TextView subtitleView = view.findViewById(ResourceIds2.singleRowSubtitle);
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleView.setText(subtitle);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        return visible ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no backing data; each call returns a new empty object.
        return new Object();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
