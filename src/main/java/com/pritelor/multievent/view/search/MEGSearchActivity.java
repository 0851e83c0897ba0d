/*
 * Search screen that forwards text typed into a SearchView to a SearchPresenter and shows the
 * results in a grid, toggling between the results list and an empty placeholder. onCreate builds
 * the presenter, finds the views, inflates a themed search bar from a ViewStub, configures the
 * SearchView and sets up the adapter. onStart attaches this activity as the view, which starts the
 * presenter's query pipeline, installs the query listener and replays any query carried by the
 * launch intent. The back and up controls both hide the keyboard and finish after the transition.
 */
package com.pritelor.multievent.view.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eventlist.EventListAdapter;
import app.eventlist.EventListView;
import app.eventselection.EventStatus;
import app.listitem.ListItem;
import app.listitem.StatusDialog;
import app.multievent.di.MultiEventComponent;
import app.multievent.di.StringProvider;
import app.multievent.di.ThemeProvider;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.util.ApiRequestSigner;
import app.util.AppUtils;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.emptyview.EmptyView;

import network.NetworkState;

import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder;
import ui.theme.DefaultTheme;
import ui.theme.StatusBarThemer;


import indexer.ItemListener;

import java.io.IOException;
import java.util.List;

public class MEGSearchActivity extends AppCompatActivity
        implements EventListView, SearchView.OnQueryTextListener {

    private EmptyView emptyView;
    private SearchView searchView;
    private EventListAdapter searchAdapter;
    private SearchPresenter searchPresenter;

    private MultiEventComponent eventModel;
    private RecyclerView resultsView;
    private FrameLayout searchBarContainer;
    private FrameLayout backContainer;
    private ImageButton backButton;
    private FrameLayout searchContainer;

    /**
     * Hides the keyboard before finishing so it does not linger during the exit transition.
     */
    private void closeSearch() {
        AppUtils.hideKeyboardFromView(this, searchView);
        finishAfterTransition();
    }

    /**
     * The adapter is built from the presenter's list type and span count. The item animator
     * stretches add animations to 400 ms as results arrive.
     */
    private void setupResults() {
        searchAdapter = new EventListAdapter(searchPresenter.getListType(), searchPresenter);
        resultsView.setLayoutManager(
                new GridLayoutManager(this, searchPresenter.getSpanCount()));
        resultsView.setAdapter(searchAdapter);
        final RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(400);
        resultsView.setItemAnimator(itemAnimator);
    }

    private void setupSearchView(final StringProvider string, final ThemeProvider themeProvider) {
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Searchable configuration is looked up for this activity's component, so system search
        // intents can deliver queries here.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchView.setQueryHint(string.getSearchHint());
        // ORs flags into the existing IME options instead of replacing them. The no-extract and
        // no-fullscreen flags keep the keyboard from covering the whole screen in landscape.
        searchView.setImeOptions(searchView.getImeOptions()|EditorInfo.IME_ACTION_SEARCH|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // Finds the AppCompat SearchView's inner text field so its text and hint can be colored;
        // coloring is skipped if the field is absent.
        final View searchPlate = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if(searchPlate != null && searchPlate instanceof EditText) {
            final EditText searchEditText = (EditText) searchPlate;
            searchEditText.setTextColor(themeProvider.getAccentColor(this));
            searchEditText.setHintTextColor(themeProvider.getPrimaryColor(this));
        }
    }

    /**
     * Must run after backContainer is found, because it attaches a listener to it. A ViewStub can
     * be inflated only once, so this runs once from onCreate. The ContextThemeWrapper inflater
     * makes the bar use SearchBarTheme.
     */
    private void inflateSearchBar(ThemeProvider themeProvider) {
        final ContextThemeWrapper context = new ContextThemeWrapper(this, StyleIds.SearchBarTheme);
        final ViewStub searchBar = (ViewStub) findViewById(ResourceIds2.search_bar_stub);
        searchBar.setLayoutInflater(LayoutInflater.from(context));
        searchBar.setLayoutResource(ResourceIds.search_bar);
        searchBarContainer = (FrameLayout) searchBar.inflate();
        backButton = (ImageButton) searchBarContainer.findViewById(ResourceIds2.back_button);
        searchView = (SearchView) searchBarContainer.findViewById(ResourceIds2.search_view);
        searchBarContainer.setBackgroundColor(themeProvider.getActionBarColor(this));
        backContainer.setOnClickListener(this::onBackClicked);
        backButton.setOnClickListener(this::onNavigateUpClicked);
        new StatusBarThemer().accept(this, new DefaultTheme(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_search);

        NetworkState.init();

        eventModel = ProductCore.getInstance().getComponent(MultiEventComponent.class);
        // The presenter is created here, but it starts producing results only when onStart calls
        // setView.
        searchPresenter = new SearchPresenter(eventModel);

        // Setup views
        backContainer = (FrameLayout) findViewById(ResourceIds2.back_container);
        emptyView = (EmptyView) findViewById(ResourceIds2.empty_view);
        searchContainer = (FrameLayout) findViewById(ResourceIds2.search_container);
        resultsView = (RecyclerView) findViewById(ResourceIds2.recycler_view);

        ThemeProvider themeProvider = eventModel.createThemeProvider();

        // Setup controls
        inflateSearchBar(themeProvider);
        // Must follow inflateSearchBar, which assigns searchView.
        setupSearchView(eventModel.createStrings(), themeProvider);
        setupResults();

        bindEmptyView();
    }

    /**
     * State 0 is the placeholder shown for no results. showLoading uses state 1.
     */
    private void showEmptyState() {
        emptyView.setState(0);
        emptyView.setVisibility(View.VISIBLE);
        resultsView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        searchPresenter.clear();
    }

    /**
     * Focus and the soft keyboard wait until the enter animation ends, so the keyboard does not
     * open mid-transition.
     */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        searchView.requestFocus();
        final InputMethodManager imm = (InputMethodManager) searchView.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchView.findViewById(androidx.appcompat.R.id.search_src_text), 0);
    }

    /**
     * Also called from onStart with getIntent(). A null intent or an empty query leaves the field
     * unchanged. Because onStart sets the listener first, setting the text reaches
     * onQueryTextChange and, through it, the presenter.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent == null) {
            return;
        }

        if(intent.hasExtra(SearchManager.QUERY)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if(!TextUtils.isEmpty(query)) {
                searchView.setQuery(query, false);
            }
        }
    }

    @Override
    protected void onPause() {
        // Passing 0, 0 turns off the window transition animation when the activity pauses.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setView starts the presenter's subscription. submitQuery drops text until that
        // subscription has stored its emitter.
        searchPresenter.setView(this);
        searchView.setOnQueryTextListener(this);
        onNewIntent(getIntent());
    }

    /**
     * Example: an IOException, or any error while offline, shows the component's generic error
     * text. Any other error while online shows the throwable's own message.
     */
    @Override
    public void onLoadFailed(Throwable throwable) {
        String errorMessage = throwable.getMessage();
        boolean isIoError = throwable instanceof IOException;
        if(isIoError || !ApiRequestSigner.isNetworkAvailable()) {
            errorMessage = eventModel.createStrings().getErrorMessage();
        }

        FeedbackFactory
                .fromDefaultController()
                .setText(errorMessage)
                .setDuration(MessageBuilder.Duration.LONG)
                .show();
    }

    @Override
    public void showContent() {
        emptyView.setVisibility(View.GONE);
        resultsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void appendItems(List<ListItem> items) {
        searchAdapter.addItems(items);
        showContent();
    }

    /**
     * The dialog's click handler does nothing; the dialog only informs the user.
     */
    @Override
    public void showError(EventStatus throwable) {
        (new StatusDialog(this))
                .show(throwable, MEGSearchActivity::onDialogClick);
    }

    private static void onDialogClick(DialogInterface dialog, int which) {
    }

    private void onBackClicked(View view) {
        closeSearch();
    }

    private void onNavigateUpClicked(View view) {
        closeSearch();
    }

    /**
     * Forwards every keystroke; the presenter debounces for 200 ms, so only the last text in a
     * burst is searched.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchPresenter.submitQuery(newText);
        return true;
    }

    /**
     * Expands the search container to full height and hides the keyboard. Returning true marks the
     * submit as handled, so the SearchView does not run its default search action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) searchContainer.getLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        searchContainer.setLayoutParams(layoutParams);
        AppUtils.hideKeyboardFromView(this, searchView);
        return true;
    }

    @Override
    public void setPageCache(ItemListener<List<ListItem>> callback) {
        // Search results have no section indexer
    }

    public void bindEmptyView() {
        searchPresenter.styleEmptyView(emptyView);
    }

    /**
     * An empty result list shows the empty state instead of an empty grid.
     */
    @Override
    public void showItems(List<ListItem> itemKeys) {
        searchAdapter.setItems(itemKeys);
        if(itemKeys.isEmpty()) {
            showEmptyState();
        } else {
            showContent();
        }
    }

    /**
     * Shows the placeholder at once, with no delay as in the list fragment.
     */
    @Override
    public void showLoading() {
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
        resultsView.setVisibility(View.GONE);
    }

    /**
     * Only an empty adapter brings back the empty state.
     */
    @Override
    public void hideLoading() {
        if(searchAdapter.getItemCount() == 0) {
            showEmptyState();
        }
    }

    /**
     * The activity itself serves as the activity the view interface asks for.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
