/*
 * View binding for the action card alt layout. inflate builds the view from
 * LayoutResources.actionCardAlt, and bind looks up its row, title and subtitle children. Those
 * children are exposed as public fields, with the MaterialCardView as the root.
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

public final class ActionCardAltBinding implements androidx.viewbinding.ViewBinding {
    private final MaterialCardView rootView;

    public final ActionViewRow row;

    public final TextView subtitleView;

    public final TextView titleView;

    private ActionCardAltBinding(MaterialCardView rootView, ActionViewRow row,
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

    public static ActionCardAltBinding bind(View rootView) {
        // i always holds the ID most recently looked up, so when a lookup returns null the failure
        // message names that view.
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

                    // The root is cast without a check, so a root that is not a MaterialCardView
                    // throws ClassCastException here.
                    return new ActionCardAltBinding((MaterialCardView) rootView, row, titleView, subtitleView);
                }

            }

        }
        String resourceName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }

    public static ActionCardAltBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToParent) {

        // Inflating with attachToParent false and adding the view by hand keeps root as the
        // inflated view itself, which bind needs. Inflating attached would return the parent
        // instead.
        View root = inflater.inflate(LayoutResources.actionCardAlt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
