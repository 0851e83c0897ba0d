/*
 * View binding for a section layout with a LinearLayout root. bind finds a FrameLayout, a nested
 * action row and info banner, and a title. The two nested views become ActionRowBinding and
 * InfoBannerBinding through their own bind methods. inflate builds the view from
 * LayoutResources.section and passes it to bind.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selbero.azimov.view.AzimovTextView;

import app.schedule.IdResources;
import app.schedule.LayoutResources;

public final class SectionBinding implements androidx.viewbinding.ViewBinding {
    private final LinearLayout rootView;

    public final ActionRowBinding actionRow;

    /**
     * content is the root LinearLayout itself, so it and getRoot return the same view.
     */
    public final LinearLayout content;

    public final FrameLayout frame;

    public final InfoBannerBinding infoBanner;

    public final AzimovTextView titleView;

    private SectionBinding(LinearLayout rootView, FrameLayout frame,
            LinearLayout content, ActionRowBinding actionRow,
            InfoBannerBinding infoBanner, AzimovTextView titleView) {
        this.rootView = rootView;
        this.frame = frame;
        this.content = content;
        this.actionRow = actionRow;
        this.infoBanner = infoBanner;
        this.titleView = titleView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SectionBinding bind(View rootView) {
        int i;
        i = IdResources.frame;
        FrameLayout frame = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
        if (frame != null) {
            // content is taken from the root without a lookup, so it can never be the view
            // reported missing.
            LinearLayout content = (LinearLayout) rootView;
            i = IdResources.sectionActionRow;
            View actionRow = androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
            if (actionRow != null) {
                // The nested bind runs right away and throws its own NullPointerException for a
                // missing child. That message names the child's ID rather than a section ID, and
                // it is thrown before the section checks its info banner and title.
                ActionRowBinding bindingOfactionRow = ActionRowBinding.bind(actionRow);
                i = IdResources.sectionInfoBanner;
                View infoBanner = androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                if (infoBanner != null) {
                    // The same holds for the banner: all fourteen of its children must be present
                    // before sectionTitle is even looked up.
                    InfoBannerBinding bindingOfinfoBanner = InfoBannerBinding.bind(infoBanner);
                    i = IdResources.sectionTitle;
                    AzimovTextView titleView = (AzimovTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                    if (titleView != null) {

                        // This unchecked cast throws ClassCastException when the root is not a
                        // LinearLayout.
                        return new SectionBinding((LinearLayout) rootView, frame, content, bindingOfactionRow, bindingOfinfoBanner, titleView);
                    }

                }

            }

        }
        String resourceName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }

    public static SectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                         boolean attachToParent) {

        View root = inflater.inflate(LayoutResources.section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
