/*
 * Builds the screen in code with no layout file: a FlowLayout holding one TagView per row that
 * TagsControllerImpl returns for the attendee.
 */
package tags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.view.FlowLayout;
import com.selbero.azimov.view.TagView;

import app.adapter.RowItem;
import app.ui.TagsControllerImpl;
import app.ui2.LifecycleFragment;

/**
 * All tags of an attendee ("/tags", the tags section's view-all), the attendee's serial given by
 * the navigation; a tap on a tag opens its list.
 */
public class TagsFragment extends LifecycleFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes its context from container, so this view needs a non-null parent container.
        FlowLayout tagsContainer = new FlowLayout(container.getContext(), null);
        // The rows are read once, when the view is created; a later change to the tags shows up
        // only in a newly created view.
        for (RowItem item : new TagsControllerImpl(getNavigation().getSerial()).getRows()) {
            // Each TagView gets the navigation and its container, which is what lets a tap open
            // the tag's list.
            tagsContainer.addView(new TagView(item, getNavigation(), tagsContainer));
        }
        return tagsContainer;
    }
}
