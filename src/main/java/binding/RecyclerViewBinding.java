/*
 * Binding for a layout whose root is itself the RecyclerView, so rootView and recyclerView always
 * refer to the same object. inflate builds the view from LayoutResources.recyclerView, and bind
 * only checks and casts the root.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.schedule.LayoutResources;

import java.util.Objects;

public final class RecyclerViewBinding implements androidx.viewbinding.ViewBinding {
    private final RecyclerView rootView;

    public final RecyclerView recyclerView;

    private RecyclerViewBinding(RecyclerView rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView getRoot() {
        return rootView;
    }

    public static RecyclerViewBinding bind(View rootView) {
        // A null root fails here with a message naming rootView, before the cast; there are no
        // children to look up.
        Objects.requireNonNull(rootView, "rootView");
        RecyclerView recyclerView = (RecyclerView) rootView;
        return new RecyclerViewBinding((RecyclerView) rootView, recyclerView);
    }

    public static RecyclerViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {

        // Detached inflation keeps root as the RecyclerView itself.
        View root = inflater.inflate(LayoutResources.recyclerView, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
