/*
 * Binds list rows from a cursor whose columns are id, name and image link, tagging each row with
 * the id for the click listener. Unlike the other adapters in this package, bindRow does not call
 * the base bindRow. The thumbnail setting is checked on every bind.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config2.AppConfig;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.util.ViewUtil;

/**
 * Row adapter showing a name and an optional attendee thumbnail.
 */
public class PersonRowAdapter extends RowAdapter2 {
    public PersonRowAdapter(Context context, View.OnClickListener clickListener) {
        super(context, null, clickListener);
    }

    @Override
    public void bindRow(View view, Context context, Cursor cursor) {
        long listId = cursor.getLong(0);
        String name = cursor.getString(1);
        String imageLink = cursor.getString(2);

        // The row tag holds the id from column 0 for the click listener.
        this.bindTag(view, listId);
        this.setText2((TextView) view.findViewById(ResourceIds2.rowTitle), name);

        ImageView imageView = (ImageView) view.findViewById(ResourceIds2.rowThumbnail);

        // When thumbnails are off the image view is hidden, so no load is started.
        if (AppConfig.isShowAttendeeCategoryRowThumbnail()) {
            setVisible(imageView, true);
            this.loadImage(
                    imageView, imageLink,
                    ViewUtil.getPlaceholder(context,
                                            ViewUtil.PlaceholderType.ATTENDEE));
        } else {
            setVisible(imageView, false);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds.listRow;
    }
}
