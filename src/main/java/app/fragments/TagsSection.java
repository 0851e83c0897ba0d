/*
 * Shows an attendee's tags as TagViews in a flow layout, with edit and add buttons when
 * EventChecks.isCurrentUserAttendee(item) holds and a view-all control in every case. A tags
 * provider is created only when the item's type name is "attendee", and refreshTags reads its rows
 * and adds one non-clickable TagView for each. refresh rebuilds the tags while visible, resets the
 * buttons, and lets the base class reapply visibility.
 */
package app.fragments;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selbero.azimov.view.FlowLayout;
import com.selbero.azimov.view.TagView;

import app.adapter.CardHost;
import app.adapter.RowItem;
import app.adapter.RowProvider;
import app.config2.AccessibilityStrings;
import app.content.DataObject;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.ui.TagsControllerImpl;
import app.util.ActionRouter;
import app.util.EventChecks;
import analytics.Nav;

import java.util.Collection;

public class TagsSection extends DetailsSection {

    private View editButton;

    private View addButton;

    private TextView descriptionView;

    private ViewGroup tagsContainer;

    private RowProvider provider;

    private Collection<RowItem> rows;

    public TagsSection(Cursor cursor, CardHost host, DataObject item) {
        super(cursor, host, item);
        loadAttendeeTags();
    }

    /**
     * Appends without clearing, so callers must start from an empty container; refresh removes all
     * views first.
     */
    private void showTags() {
        for (RowItem item : rows) {
            TagView tagView = new TagView(item, source, tagsContainer);
            tagView.setClickable(false);
            tagsContainer.addView(tagView);
        }
    }

    /**
     * Other item types leave the provider as it was, so it stays null for them.
     */
    private void loadAttendeeTags() {
        if ("attendee".equals(item.getTypeName())) {
            provider = new TagsControllerImpl(String.valueOf(item.getSerial()));
        }
    }

    private void refreshTags() {
        if (provider != null) {
            rows = provider.getRows();
            showTags();
        }
    }

    /**
     * Edit mode opens /tags_selection and browse mode opens /tags, each with the item's serial.
     * Both the edit and add buttons use edit mode.
     */
    private void openTagsScreen(boolean edit) {
        String base = edit ? "/tags_selection" : "/tags";
        Nav nav = new Nav(base);
        nav.setSerial(String.valueOf(item.getSerial()));
        ActionRouter.routeDefault(nav);
    }

    /**
     * When the check holds, exactly one of edit and add is shown: edit if there are tags,
     * otherwise add, with the description copying the add button's visibility. Otherwise all three
     * are hidden.
     */
    private void updateTagsVisibility() {
        if (EventChecks.isCurrentUserAttendee(item)) {
            boolean hasTags = (provider != null) && provider.hasItems();
            editButton.setVisibility(hasTags ? View.VISIBLE : View.GONE);
            addButton.setVisibility(hasTags ? View.GONE : View.VISIBLE);
            descriptionView.setVisibility(addButton.getVisibility());
        } else {
            editButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        // Tags are rebuilt only once the view exists and the section is visible. The provider is
        // recreated so that fresh rows are read.
        if (tagsContainer != null) {
            final State state = this.getState();
            if (state == State.VISIBLE) {
                tagsContainer.removeAllViews();
                loadAttendeeTags();
                refreshTags();
            }
        }
        if (sectionView != null) {
            updateTagsVisibility();
        }
        super.refresh();
    }

    /**
     * Hidden only when the attendee check fails and there are no tags, so a section that passes
     * the check stays visible even with none and tags can still be added.
     */
    @NonNull
    @Override
    public State getState() {
        if (!EventChecks.isCurrentUserAttendee(item) && (provider == null || !provider.hasItems())) {
            return State.HIDDEN;
        }
        return State.VISIBLE;
    }

    @NonNull
    @Override
    protected View createContentView(ViewGroup parent) {
        View root = LayoutInflater.from(context).inflate(ResourceIds.resIdX1, parent, false);
        tagsContainer = (FlowLayout) root.findViewById(ResourceIds2.resId2131296816);

        TextView editTagsLabel = root.findViewById(ResourceIds2.resId2131297383);
        TextView addTagsLabel = root.findViewById(ResourceIds2.resId2131297377);

        descriptionView = root.findViewById(ResourceIds2.resId2131297381);
        descriptionView.setText(AccessibilityStrings.sectionAddTagDescription());

        editButton = root.findViewById(ResourceIds2.resId2131296411);
        addButton = root.findViewById(ResourceIds2.resId2131296402);
        // Labels and click handlers are set only when the attendee check holds; otherwise
        // updateTagsVisibility hides these buttons.
        if (EventChecks.isCurrentUserAttendee(item)) {
            editTagsLabel.setText(AccessibilityStrings.sectionEditTags());
            addTagsLabel.setText(AccessibilityStrings.sectionAddTagButton());

            editButton.setOnClickListener(this::onEditClick);
            addButton.setOnClickListener(this::onAddClick);
        }

        root.findViewById(ResourceIds2.resId2131296815).setOnClickListener(this::onViewAllClick);

        refreshTags();
        updateTagsVisibility();
        return root;
    }

    private void onEditClick(View v) {
        openTagsScreen(true);
    }

    private void onAddClick(View v) {
        openTagsScreen(true);
    }

    private void onViewAllClick(View v) {
        openTagsScreen(false);
    }
}
