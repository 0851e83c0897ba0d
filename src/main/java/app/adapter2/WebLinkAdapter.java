package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.util.AppUtils;
import app.util.ViewUtil;

/**
 * Rows of linked items (an event's or category's sponsors): logo and title; a tap opens the
 * item's web link. The cursor has 0 _id, 1 title, 2 logo url, 3 link url.
 */
public class WebLinkAdapter extends RowAdapter2 {
    private final FragmentActivity activity;

    public WebLinkAdapter(FragmentActivity activity) {
        super(activity, null, null);
        this.activity = activity;
    }

    @Override
    public void bindRow(View view, Context context, Cursor cursor) {
        this.bindTag(view, cursor.getLong(0));
        this.setText2((TextView) view.findViewById(ResourceIds2.rowTitle), cursor.getString(1));
        ImageView logo = (ImageView) view.findViewById(ResourceIds2.rowThumbnail);
        this.loadImage(logo, cursor.getString(2), ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.GENERIC));
        final String link = cursor.getString(3);
        // Rows without a link are shown but do nothing when tapped.
        view.setOnClickListener(link == null || link.isEmpty() ? null : v -> AppUtils.LinkOpener.forUrl(activity, link).open());
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds.listRow;
    }
}
