/*
 * View binding for the card button layout. inflate creates the view from
 * LayoutResources.cardButton, and bind finds a MaterialButton, a title and a subtitle inside the
 * MaterialCardView root, exposing each as a public field.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.schedule.IdResources;
import app.schedule.LayoutResources;

public final class CardButtonBinding implements androidx.viewbinding.ViewBinding {
    private final MaterialCardView rootView;

    public final MaterialButton button;

    public final TextView subtitleView;

    public final TextView titleView;

    private CardButtonBinding(MaterialCardView rootView, MaterialButton button,
            TextView titleView, TextView subtitleView) {
        this.rootView = rootView;
        this.button = button;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    public static CardButtonBinding bind(View rootView) {
        // i tracks the ID of the current lookup, so the exception reports the first one that
        // returned null. The checks run in the order button, cardTitle, buttonSubtitle.
        int i;
        i = IdResources.button;
        MaterialButton button = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
        if (button != null) {
            i = IdResources.cardTitle;
            TextView titleView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
            if (titleView != null) {
                // The subtitle is found by buttonSubtitle, not by cardSubtitle as in the action
                // card bindings.
                i = IdResources.buttonSubtitle;
                TextView subtitleView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                if (subtitleView != null) {

                    // This unchecked cast throws ClassCastException if the root is not a
                    // MaterialCardView.
                    return new CardButtonBinding((MaterialCardView) rootView, button, titleView, subtitleView);
                }

            }

        }
        String resourceName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }

    public static CardButtonBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {

        // The view is inflated detached, so root is the card itself. Adding it afterwards when
        // asked attaches it just as attached inflation would, while still handing the card to
        // bind.
        View root = inflater.inflate(LayoutResources.cardButton, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
