/*
 * createView can receive a recycled view to reuse instead of building a new one.
 */
package app.adapter;

import android.view.View;

import java.util.Date;

/**
 * A row of a mixed list (MixedItemAdapter): the item builds or reuses its own view; the date places it.
 */
public interface ListItem {
    View createView(View convertView);
    Date getDate();
}
