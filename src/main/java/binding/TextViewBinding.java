/*
 * Binding for a layout whose root is a single AzimovTextView. bind checks the root for null and
 * casts it, so getRoot and textView are the same view. inflate builds that view from
 * LayoutResources.textView.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.view.AzimovTextView;

import app.schedule.LayoutResources;

import java.util.Objects;

public final class TextViewBinding implements androidx.viewbinding.ViewBinding {
    private final AzimovTextView rootView;

    public final AzimovTextView textView;

    private TextViewBinding(AzimovTextView rootView, AzimovTextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    @Override
    public AzimovTextView getRoot() {
        return rootView;
    }

    public static TextViewBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        // No child lookup happens; a root of any other type fails this cast with
        // ClassCastException.
        AzimovTextView textView = (AzimovTextView) rootView;
        return new TextViewBinding((AzimovTextView) rootView, textView);
    }

    public static TextViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                          boolean attachToParent) {

        View root = inflater.inflate(LayoutResources.textView, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
