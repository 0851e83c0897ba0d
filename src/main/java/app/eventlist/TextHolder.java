/*
 * Holder for header rows; it shows the item's text and reuses it as the content description.
 */
package app.eventlist;

import android.view.View;
import android.widget.TextView;

import app.listitem.TextItem;

import app.resources.R;

public class TextHolder extends BaseViewHolder {
    private final TextView text;

    TextHolder(View itemView) {
        super(itemView);
        // The header layout must contain a view with the id text; otherwise bind fails.
        text = itemView.findViewById(R.id.text);
    }

    void bind(TextItem item) {
        text.setText(item.getText());
        text.setContentDescription(item.getText());
    }
}
