/*
 * Binds one status row: a title, a value text and a checkbox whose state also picks the value's
 * colour. Both colours are resolved once when the holder is created, so rebinding only switches
 * between them.
 */
package app.beacon2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.Colors;
import app.resources.Ids;

class ItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleText;
    private final TextView valueText;
    private final CheckBox checkBox;
    private final int positiveColor;
    private final int negativeColor;

    ItemViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(Ids.title);
        valueText = itemView.findViewById(Ids.value);
        checkBox = itemView.findViewById(Ids.checkbox);
        positiveColor = itemView.getContext().getColor(Colors.colorPositive);
        negativeColor = itemView.getContext().getColor(Colors.colorNegative);
    }

    /**
     * True gives the positive colour and a ticked box; false gives the negative colour and an
     * empty box. Both are set on every bind, so a recycled row never keeps the previous row's
     * look.
     */
    public void setChecked(boolean value) {
        if (value) {
            valueText.setTextColor(positiveColor);
        } else {
            valueText.setTextColor(negativeColor);
        }
        checkBox.setChecked(value);
    }

    public void setValue(String value) {
        valueText.setText(value);
    }

    public void setTitle(String value) {
        titleText.setText(value);
    }
}
