/*
 * Groups child sections under a title row that is visible only while some child is visible.
 * addSection registers the header as each child's listener, takes the title from the first child
 * that has one and recomputes the state; children later report changes through updateState.
 * createView must run before any addSection, because applyTitle writes to titleView and
 * updateVisibility to container.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.TitleRowView;

import app.adapter.DetailsItem;
import app.content.Theme;
import app.listeners.DetailsItemListener;
import app.resources.DimenIds;
import app.resources.IntegerResources;
import app.resources.ViewIds;
import app.util.FragmentHelper;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A section header for a set of other entities.
 */
public class SectionHeader implements DetailsItem, DetailsItemListener {
	private TitleRowView container;
	private List<DetailsItem> children;
	/**
	 * Starts HIDDEN and is changed only by updateVisibility, even when the row stays gone for lack
	 * of a title.
	 */
	private State state;
	private String title;
	private TextView titleView;

	public SectionHeader() {
		children = new ArrayList<DetailsItem>();
		state = State.HIDDEN;
		title = "";
	}

	/**
	 * Updates the visibility of the container.
	 *
	 * @param targetState the new state.
	 */
	private void updateVisibility(State targetState) {
		state = targetState;

		// A VISIBLE state with an empty title still hides the row, so an untitled group never
		// shows an empty header.
		if (State.VISIBLE.equals(targetState) && !TextUtils.isEmpty(title)) {
			container.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes the title from the given item if no title is set yet.
	 *
	 * @param item the section to use.
	 */
	private void applyTitle(DetailsItem item) {
		// Only the first non-empty title sticks. Example: children titled "" then "Speakers" leave
		// the title empty after the first and set it from the second; with the all-caps integer at
		// 1 it becomes "SPEAKERS". Size and style are applied at that moment.
		if (TextUtils.isEmpty(title)) {
			title = item.getTitle();

			int transform = Theme.DimenLookup.of(titleView.getContext())
					.withResId(IntegerResources.details_section_header_all_caps)
					.resolveInteger();

			if (transform == 1) {
				title = FragmentHelper.toUpperCaseOrNull(title);
			}

			titleView.setText(title);
			titleView.setTextSize(Theme
					.getDimenOrResource(
							"details_section_header_textSize",
							DimenIds.details_section_header_text_size));

			titleView.setTypeface(null, Theme.getIntOrResource(
					"details_section_header_textStyle", IntegerResources.details_section_header_text_style));
		}
	}

	@Override
	public View createView(ViewGroup parent) {
		// Built from getTitle(), which is still empty before any child is added, and kept hidden
		// until a child becomes visible.
		container = ViewUtil.DialogBuilder
				.fromText(Controller.getInstance(), getTitle())
				.setPrimaryText("details_").build();
		container.setVisibility(View.GONE);
		titleView = container.findViewById(ViewIds.section_header_title);
		return container;
	}

	/**
	 * Updates the state from the states of the child sections.
	 *
	 * @param item the section that changed.
	 */
	@Override
	public void updateState(DetailsItem item) {
		// The argument is ignored; every child is scanned, one VISIBLE child is enough, and no
		// children gives HIDDEN.
		State visible = State.HIDDEN;
		for (DetailsItem child : children) {
			if (child.getState().equals(State.VISIBLE)) {
				visible = State.VISIBLE;
				break;
			}
		}

		updateVisibility(visible);
	}

	public void addSection(DetailsItem item) {
		children.add(item);
		// The listener is set before the state is computed, so the child's later changes reach
		// updateState.
		item.setListener(this);

		applyTitle(item);
		updateState(item);
	}

	@Override
	public boolean hasLoader() {
		return false;
	}

	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public long getId() {
		// Fixed id, distinct from EmptySection's -1.
		return -2L;
	}

	@Override
	public boolean isExpanded() {
		return true;
	}

	@Override
	public void setListener(DetailsItemListener listener) {
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void refresh() {
		// no-op
	}

	@Override
	public void onDataChanged() {
		// no-op
	}

	@Override
	public void onPause() {
		// no-op
	}

	@Override
	public boolean isCollapsible() {
		return false;
	}

	@Override
	public JSONObject getConfig() {
		return null;
	}

    @Override
    public String getSubtitle() {
        return "";
    }
}
