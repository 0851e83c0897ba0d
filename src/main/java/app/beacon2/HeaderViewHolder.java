/*
 * Holds the text view of a section header row, looked up once by ID so that binding only sets its
 * text.
 */
package app.beacon2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.Ids;

class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView headerText;

    HeaderViewHolder(View itemView) {
        super(itemView);
        headerText = itemView.findViewById(Ids.title);
    }

    public void setHeaderText(String value) {
        headerText.setText(value);
    }
}
