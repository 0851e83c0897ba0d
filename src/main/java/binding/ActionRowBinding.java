/*
 * Binds an action row that is already inflated: a ConstraintLayout root holding an ActionViewRow
 * and a separator. There is no inflate method; SectionBinding.bind calls this on one of its child
 * views.
 */
package binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.schedule.IdResources;

import com.pritelor.actions.integration.view.ActionViewRow;

public final class ActionRowBinding implements androidx.viewbinding.ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * container is the root view itself, not a separate child, so container and getRoot return the
     * same object.
     */
    public final ConstraintLayout container;

    public final ActionViewRow row;

    public final View separator;

    private ActionRowBinding(ConstraintLayout rootView, ActionViewRow row,
            View separator, ConstraintLayout container) {

        this.rootView = rootView;
        this.row = row;
        this.separator = separator;
        this.container = container;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActionRowBinding bind(View rootView) {
        int i;
        i = IdResources.actionRow;
        ActionViewRow row = (ActionViewRow) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
        if (row != null) {
            i = IdResources.separator;
            // The separator is kept as a plain View, so any view type under that ID is accepted.
            View separator = androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
            if (separator != null) {
                ConstraintLayout container = (ConstraintLayout) rootView;

                return new ActionRowBinding((ConstraintLayout) rootView, row, separator, container);
            }
        }
        // Names actionRow or separator, whichever lookup failed first.
        String resourceName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }
}
