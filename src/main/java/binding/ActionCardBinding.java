/*
 * View binding for the action card layout, which uses the same cardRow, cardTitle and cardSubtitle
 * IDs as ActionCardAltBinding. inflate creates the view from LayoutResources.actionCard, and bind
 * resolves the three children into public fields under a MaterialCardView root.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.actions.integration.view.ActionViewRow;
import com.google.android.material.card.MaterialCardView;

import app.schedule.IdResources;
import app.schedule.LayoutResources;

public final class ActionCardBinding implements androidx.viewbinding.ViewBinding {
    private final MaterialCardView rootView;

    public final ActionViewRow row;

    public final TextView subtitleView;

    public final TextView titleView;

    private ActionCardBinding(MaterialCardView rootView, ActionViewRow row,
            TextView titleView, TextView subtitleView) {
        this.rootView = rootView;
        this.row = row;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Children are looked up one at a time, each only after the previous one was found, and the
     * first missing ID stops the chain. Example: if the row is found but the title is missing, i
     * is left at cardTitle, so the message names cardTitle.
     */
    public static ActionCardBinding bind(View rootView) {
        int i;
        i = IdResources.cardRow;
        ActionViewRow row = (ActionViewRow) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
        if (row != null) {
            i = IdResources.cardTitle;
            TextView titleView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
            if (titleView != null) {
                i = IdResources.cardSubtitle;
                TextView subtitleView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                if (subtitleView != null) {

                    return new ActionCardBinding((MaterialCardView) rootView, row, titleView, subtitleView);
                }

            }

        }
        // getResourceName turns the numeric ID into its resource name for the message.
        String resourceName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }

    public static ActionCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {

        // Here parent only supplies layout parameters; it receives the view only when
        // attachToParent is true.
        View root = inflater.inflate(LayoutResources.actionCard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
