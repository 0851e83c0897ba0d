/*
 * View binding for the today layout. inflate creates the view from LayoutResources.today, and bind
 * finds a RecyclerView, a title, a ScreenRatioSpace and an image under the ConstraintLayout root,
 * failing on the first one missing. The resulting object only holds these references and returns
 * the root from getRoot.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.today.view.ScreenRatioSpace;

import app.schedule.IdResources;
import app.schedule.LayoutResources;

public final class TodayBinding implements androidx.viewbinding.ViewBinding {
    private final ConstraintLayout rootView;

    public final ImageView imageView;

    public final RecyclerView recyclerView;

    public final ScreenRatioSpace ratioSpace;

    public final TextView titleView;

    /**
     * Parameter order matches bind's lookup order, not the field order above.
     */
    private TodayBinding(ConstraintLayout rootView, RecyclerView recyclerView,
            TextView titleView, ScreenRatioSpace ratioSpace,
            ImageView imageView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.titleView = titleView;
        this.ratioSpace = ratioSpace;
        this.imageView = imageView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static TodayBinding bind(View rootView) {
        // Lookups run recyclerView, todayTitle, ratioSpace, todayImage, each only if the previous
        // one was found. Example: if ratioSpace is absent, i is left at ratioSpace and the
        // exception names it, even when todayImage is missing too.
        int i;
        i = IdResources.recyclerView;
        RecyclerView recyclerView = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
        if (recyclerView != null) {
            i = IdResources.todayTitle;
            TextView titleView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
            if (titleView != null) {
                i = IdResources.ratioSpace;
                ScreenRatioSpace ratioSpace = (ScreenRatioSpace) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                if (ratioSpace != null) {
                    i = IdResources.todayImage;
                    ImageView imageView = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, i);
                    if (imageView != null) {

                        // The root is cast to ConstraintLayout without a check.
                        return new TodayBinding((ConstraintLayout) rootView, recyclerView, titleView, ratioSpace, imageView);
                    }

                }

            }

        }
        String resourceName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }

    public static TodayBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                       boolean attachToParent) {

        // The view is inflated detached so bind gets the ConstraintLayout rather than parent. It
        // is added to parent afterwards only when attachToParent is true.
        View root = inflater.inflate(LayoutResources.today, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
