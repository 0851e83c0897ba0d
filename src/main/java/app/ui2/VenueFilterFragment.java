package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter2.SelectableEventAdapter;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

import app.content.PreferenceStore;
import app.content.Theme;
import app.content.VenueCategory;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;

import app.util.AppUtils;
import app.util.ViewUtil;

import app.merge.MergeListAdapter;

import app.bus.EventBus;

import java.util.Locale;
import java.util.Set;

/**
 * Venue category filter with two levels. Category -1 or 0 is the root, which shows the favorites
 * toggle and the top categories. Any other serial shows that category's children with a 'select
 * all' row.
 */
public class VenueFilterFragment extends BaseFragment2 {

	// some views
	private SelectableEventAdapter venueAdapter;

	// the state
	private long selectedCategorySerial = 0;
	private boolean favoritesOnly = false;
	/**
	 * This set is loaded lazily from storage and then changed in place. Every change must be
	 * followed by saveSelectedCategoryIds to survive restarts.
	 */
	private Set<Long> selectedVenueCategories;

	private Set<Long> getSelectedCategories() {
		if (selectedVenueCategories == null) {
			selectedVenueCategories = VenueCategory.getSelectedCategoryIds(getContext());
		}

		return selectedVenueCategories;
	}

	/**
	 * The favorites preference and the field are cleared before selectCategory(-1) rebuilds the
	 * root view, so the favorites row is drawn in the off state.
	 */
	private void resetFilter() {
		// reset location filter
		getSelectedCategories().clear();
		VenueCategory.saveSelectedCategoryIds(getContext(), getSelectedCategories());
		// reset my favorites filter
		favoritesOnly = false;
		setFavoritesOn(false);

		// change view -> root level
		this.selectCategory(-1);

		// notify dependent components of item changes
		notifyFilterChanged();
	}

	/**
	 * 'Select all' counts as on only when every child id is already selected. An empty child set
	 * counts as fully selected.
	 */
	private void updateSelectAllState(View container, Set<Long> allItems) {
		if (container == null)
			return;

		// update 'select all' state
		boolean fullSelect = getSelectedCategories().containsAll(allItems);

		View selectAllToggle = container.findViewById(ResourceIds2.toggle);
		selectAllToggle.setSelected(fullSelect);
		selectAllToggle.setContentDescription(getString(fullSelect ?
				StringIds.selectedDescription : StringIds.unselectedDescription));
	}

	private void addFavoritesRow(MergeListAdapter itemList, ViewGroup container) {
		View favoritesItem = requireActivity().getLayoutInflater()
				.inflate(ResourceIds.filterRow, container, false);
		// update label text
		TextView label = (TextView) favoritesItem.findViewById(ResourceIds2.label);
		label.setText(StringIds.myFavorites);

		// update toggle state
		ImageView selectAllToggle = (ImageView) favoritesItem.findViewById(ResourceIds2.toggle);
		// The field is resynced from the stored preference each time the row is built.
		selectAllToggle.setSelected(favoritesOnly = isFavoritesOn());
		selectAllToggle.setContentDescription(getString(favoritesOnly ?
				StringIds.selectedDescription : StringIds.unselectedDescription));

		// add row to list
		selectAllToggle.setOnClickListener(v -> toggleFavorites(v));
		itemList.addView(favoritesItem);
	}

	/**
	 * Rebuilds the whole header and list for the given level. It does nothing if the root view is
	 * not a ViewGroup, for example before the view exists.
	 */
	private void selectCategory(long categoryId) {
		selectedCategorySerial = categoryId;
		// change the header view
		MergeListAdapter itemList = new MergeListAdapter();

		// add toolbar items (add only if required)
		View rootView = this.getView();
		if (!(rootView instanceof ViewGroup)) {
			return;
		}
		ViewGroup headerView = (ViewGroup) rootView;

		// setup the toolbar views
		View toolbar = headerView.findViewById(ResourceIds2.toolbar);
		headerView.findViewById(ResourceIds2.filterCount).setVisibility(View.GONE);


		// 'select all' row, shown for sub-categories
		final View favoriteItem = LayoutInflater.from(getActivity())
				.inflate(ResourceIds.filterRow, headerView, false);

		// The children are read once here. The 'select all' row and the row click handler both use
		// this same snapshot.
		final Set<Long> venues = new VenueCategory(selectedCategorySerial).queryChildSerials(getContext());

		// Both 0 and -1 are treated as the root level. The back toolbar is hidden and made
		// unclickable there.
		if (selectedCategorySerial == 0 || selectedCategorySerial == -1) {
			toolbar.setVisibility(View.GONE);
			toolbar.setOnClickListener(null);
			toolbar.setClickable(false);

			// prompt user
			if (AppConfig.isMapFilterFavorites()) {
				itemList.addView(ViewUtil.DialogBuilder.fromText(getActivity(), AccessibilityStrings.favoritesHeader()).build());
				addFavoritesRow(itemList, headerView);
			}
			
			itemList.addView(ViewUtil.DialogBuilder.fromText(getActivity(), AccessibilityStrings.categoriesHeader()).build());
		}
		else {
            toolbar.setVisibility(View.VISIBLE);
			toolbar.setOnClickListener(v -> onBackClicked(v));

			// show toolbar : title + back
			String categoryTitle = VenueCategory
					.getCategoryName(getActivity(), selectedCategorySerial);
			itemList.addView(ViewUtil.DialogBuilder.fromText(getActivity(), categoryTitle).build());

			// show the 'select all' with the venue list
			favoriteItem.findViewById(ResourceIds2.rowIcon).setVisibility(View.GONE);

			ImageView favIconView = (ImageView) favoriteItem.findViewById(ResourceIds2.toggle);
			favIconView.setImageDrawable(Theme.getDrawable(getContext(), ResourceIdsTwo
					.selectAllIcon));
			((TextView) favoriteItem.findViewById(ResourceIds2.label)).setText
					(StringIds.selectAll);
			favoriteItem.findViewById(ResourceIds2.rowSubtitle).setVisibility(View.GONE);
			favoriteItem.findViewById(ResourceIds2.rowArrow).setVisibility(View.GONE);

			itemList.addView(favoriteItem);
			updateSelectAllState(favoriteItem, venues);

			// respond to select all
			favoriteItem.setOnClickListener((View v) -> toggleSelectAll(venues, v));
		}

		// Row clicks get the 'select all' view so they can refresh its state. At the root that
		// view is inflated but never added to the list.
		venueAdapter = new SelectableEventAdapter(getActivity(), "venue", (View v) ->
				toggleCategory(favoriteItem, venues, v), getSelectedCategories());

		itemList.addAdapter(venueAdapter);

		// finally update the adapter
		setListAdapter(itemList);

		// build the dropdown list
		restartLoader(selectedCategorySerial);

		// update the filter count
		updateFilterCount();
	}

	private void updateFilterCount() {
		View v = this.getView();
		if (v == null)
			return;

		View resetButton = v.findViewById(ResourceIds2.resetButton);
		TextView mFilterCount = (TextView) getView().findViewById(ResourceIds2.filterCount);

		// The reset button appears only at the root level, and only when something is filtered.
		if (selectedCategorySerial == 0 || selectedCategorySerial == -1) {
			mFilterCount.setVisibility(View.GONE);

			if (getSelectedCategories().size() > 0 || isFavoritesOn()) {
				// enable button
				resetButton.setVisibility(View.VISIBLE);
				resetButton.setOnClickListener(view-> onResetClicked(view));
			} else {
				// disable button
				resetButton.setVisibility(View.GONE);
				resetButton.setOnClickListener(null);
				resetButton.setClickable(false);
			}
		} else {
			// no reset button for sub-categories
			resetButton.setVisibility(View.GONE);
			resetButton.setOnClickListener(null);
			resetButton.setClickable(false);

			// update count text
			Set<Long> displayedVenues = new VenueCategory(selectedCategorySerial)
					.queryChildSerials(getContext());

			// The count covers only the selected ids shown at this level. For example, with
			// children {1,2,3} and selected {2,3,9}, the count is 2.
			int count = AppUtils.intersect(displayedVenues, getSelectedCategories()).size();

			if (count > 0) {
				mFilterCount.setVisibility(View.VISIBLE);
				mFilterCount.setText(getString(StringIds.selectedCount, count));
			} else {
				mFilterCount.setVisibility(View.GONE);
			}
		}
	}

	private void toggleFavorites(View v) {
		// update state
		setFavoritesOn(favoritesOnly = !favoritesOnly);
		// update view
		v.setSelected(favoritesOnly);
		v.setContentDescription(getString(favoritesOnly ?
				StringIds.selectedDescription : StringIds.unselectedDescription));
		// notify VenueList / TabFeed
		this.notifyFilterChanged();
	}

	/**
	 * The stored selection is changed and then saved, and listeners are told to re-filter.
	 */
	private void toggleSelectAll(Set<Long> venues, View v) {
		// update state
		View toggle = v.findViewById(ResourceIds2.toggle);
		boolean selected = !toggle.isSelected();
		toggle.setSelected(selected);
		toggle.setContentDescription(getString(selected ? StringIds.selectedDescription : StringIds.unselectedDescription));

		if (selected)
			this.getSelectedCategories().addAll(venues);
		else
			this.getSelectedCategories().removeAll(venues);

		// update list items
		restartLoader(selectedCategorySerial);




		// persist selected categories
		VenueCategory.saveSelectedCategoryIds(getContext(), getSelectedCategories());

		// notify VenueList / TabFeed
		this.notifyFilterChanged();
	}

	private void toggleCategory(View nosView, Set<Long> venues, View v) {
		Object tag =  v.getTag();

		// Rows without a Long tag are ignored.
		if (!(tag instanceof Long))
			return;

		long categorySerial = (Long) tag;

		// handle view
		View toggle = v.findViewById(ResourceIds2.selectionIcon);


		// check if we should traverse or toggle
		if (toggle.getVisibility() == View.VISIBLE) {
			// view has a select toggle
			boolean selected = !toggle.isSelected();
			toggle.setSelected(selected);
			toggle.setContentDescription(getString(selected ? StringIds.selectedDescription :
					StringIds.unselectedDescription));


			if (selected) {
				this.getSelectedCategories().add(categorySerial);
			}
			else {
				this.getSelectedCategories().remove(categorySerial);
			}

			// toggle 'select all' switch
			updateSelectAllState(nosView, venues);

			// persist selected categories
			VenueCategory.saveSelectedCategoryIds(getContext(), getSelectedCategories());

			// notify VenueList / TabFeed
			VenueFilterFragment.this.notifyFilterChanged();
		}
		else {
			// view represents a child category
			VenueFilterFragment.this.selectCategory(categorySerial);
		}
	}

	private void notifyFilterChanged() {
			// Posts to the bus first, then refreshes the count or the reset button.
			EventBus.post(new ReservedStub());
		this.updateFilterCount();
	}

	private void restartLoader(long categorySerial) {
		Bundle args = new Bundle();
		args.putLong("venueCategorySerial", categorySerial);
		LoaderManager.getInstance(this).restartLoader(0, args, this);
	}

	/**
	 * Called when a previously created loader is being reset, and thus making
	 * its data unavailable.
	 * <p>
	 * <b>*Part of the {@link androidx.loader.app.LoaderManager.LoaderCallbacks} API</b>
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
			case 0:
				if (venueAdapter != null)
					venueAdapter.swapCursor(null);
				break;
		}
	}

	/**
	 * Instantiate and return a new Loader for the given ID.
	 * <p>
	 * <b>*Part of the {@link androidx.loader.app.LoaderManager.LoaderCallbacks} API</b>
	 *
	 * @param id   The ID whose loader is to be created
	 * @param args Any arguments supplied by the caller
	 * @return Return a new Loader instance that is ready to start loading.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		switch (id) {
			case 0:
				// The selection is joined as comma-separated ids, for example "4,7,12". An empty
				// selection gives an empty string.
				long categorySerial = args.getLong("venueCategorySerial");

				String selectedCategoryIds = TextUtils.join(",", this.getSelectedCategories());
				return VenueCategory.queryCategories(getActivity(), categorySerial, selectedCategoryIds, false);

			default:
				throw new
						IllegalArgumentException(String.format(Locale.getDefault(),
						"VenueFilter_F does not support loader with ID => %d", id));
		}
	}
	/**
	 * Called to have the fragment instantiate its user interface view.
	 *
	 * @param inflater           The LayoutInflater object that can be used to inflate
	 *                           any views in the fragment,
	 * @param container          If non-null, this is the parent view that the fragment's
	 *                           UI should be attached to.  The fragment should not add the view itself,
	 *                           but this can be used to generate the LayoutParams of the view.
	 * @param savedInstanceState If non-null, this fragment is being re-constructed
	 *                           from a previous saved state as given here.
	 * @return Return the View for the fragment's UI.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceIds.venueFilterFragment, container, false);
		// hide loading indicator
		ProgressBar pb = (ProgressBar) view.findViewById(ResourceIds2.progressBar);
		pb.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
			case 0:
				// venueAdapter is created in selectCategory before this loader is started, so it
				// is already set here.
				venueAdapter.swapCursor(cursor);
				break;
		}
	}

	/**
	 * Despite the name, this checks the map category setting and whether the category table has
	 * rows.
	 */
	public static Boolean shouldShowFavorites(Context context) {
		return AppConfig.isMapFilterCategories() && !VenueCategory
				.isCategoryTableEmpty(context);
	}

	public static boolean isFavoritesOn() {
		return PreferenceStore.getDefault().getBoolean("pref_map_filter_my_favorites_on", false);
	}

	@Override
	protected void setUpViews() {
		this.selectCategory(-1);
	}

	private void onBackClicked(View v) {
		// Back moves to the row id that getCategoryRowId gives for the current serial.
		this.selectCategory(VenueCategory.getCategoryRowId(selectedCategorySerial));
	}

	private void onResetClicked(View v) {
		this.resetFilter();
	}

	private static void setFavoritesOn(boolean favoritesOn) {
			PreferenceStore.getDefault().putBoolean("pref_map_filter_my_favorites_on", favoritesOn);
	}
}
