/*
 * Abstract base for one section of a details screen, configured from the current row of a cursor.
 * The constructor reads the title, style, style options and id from fixed column positions and
 * sorts the item into a SearchType. Subclasses supply createContentView, which createView wraps
 * and then shows or hides according to getState. Each instance owns a distinct loader id, which
 * initLoader registers with the hosting activity's LoaderManager and destroyLoader releases. The
 * activity is held only weakly, while the context kept for views and loaders is the application
 * context.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.CardHost;
import app.adapter.DetailsItem;
import app.common.ChangeListener;
import app.content.DataObject;
import app.content.DetailsDisplayQuery.DetailStyleType;
import app.detail.DetailModuleContract;
import app.model.SearchType;
import app.util.EntityFactory;
import app.util.Logger;
import app.util.SqlCursorLoader;
import app.util.TextColorUtil;
import app.util.ViewUtil;
import analytics.Nav;

import com.pritelor.core.model.ProductCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class DetailsSection implements DetailsItem {

    /**
     * Shared by all sections, so each instance gets a distinct loader id: 999 first, then 1000 and
     * upward. The atomic counter keeps ids distinct even when sections are created on different
     * threads.
     */
    private static final AtomicInteger nextLoaderId =
            new AtomicInteger(999);
    private static void notifyChanged(DetailsItem sec) {

    }

    protected final Cursor cursor;

    protected final String title;
    protected JSONObject styleOptions = new JSONObject();
    protected SearchType sectionType;
    protected final DetailStyleType styleType;
    /**
     * Held weakly so a section does not keep the activity alive. getActivity() returns null once
     * the activity has been collected, and callers check for that.
     */
    protected final WeakReference<FragmentActivity> activityRef;
    protected final Nav source;
    protected final DataObject item;
    /**
     * The application context of the host's activity, or null if the host had no activity when the
     * section was built.
     */
    protected android.content.Context context;
    protected long id;


    private final List<TextView> titleViews = new ArrayList<>();
    private final List<TextView> subtitleViews = new ArrayList<>();

    private final int loaderId = nextLoaderId.getAndIncrement();

    /**
     * Until setChangeListener replaces it, the listener is the empty static method, so
     * notifyUpdate has no effect.
     */
    protected ChangeListener changeListener = DetailsSection::notifyChanged;
    protected View sectionView;

    /**
     * The cursor must already be positioned on the section's row. Column 1 holds the title, 2 the
     * style name, 4 the style options and 6 the id.
     */
    public DetailsSection(@NonNull Cursor cursor,
                          @NonNull CardHost host,
                          @NonNull DataObject item) {
        this.cursor = cursor;
        final Activity activity = host.getActivity();

        this.activityRef = new WeakReference<>(host.getActivity());
        if (activity != null) {
            this.context = activity.getApplicationContext();
        }

        this.item = item;
        this.source = host.getNav();

        final String rawTitle = cursor.getString(1);
        // A null title becomes the empty string, so getTitle and getHeaderTitle never return null.
        this.title = TextUtils.isEmpty(rawTitle) ? "" : rawTitle;

        final String style = cursor.getString(2);
        // The detail module, obtained from the core singleton, turns the style name into a style
        // type.
        styleType = ProductCore.getInstance().getModule(DetailModuleContract.class).createStyle(style).getStyleType();

        final String wrapper = cursor.getString(4);
        parseStyleOptions(wrapper);

        this.id = cursor.getLong(6);
        resolveSectionType();
    }

    /**
     * Reduces the options text to one JSON object. An object is used as is and an array
     * contributes its first element. Any other JSON value, malformed text, or an empty or null
     * string leaves empty options, and parse errors are logged.
     */
    private void parseStyleOptions(String wrapper) {
        if (!TextUtils.isEmpty(wrapper)) {
            try {
                Object nextValue = new JSONTokener(wrapper).nextValue();
                if (nextValue instanceof JSONObject) {
                    styleOptions = new JSONObject(wrapper);
                } else {
                    if (nextValue instanceof JSONArray) {
                        JSONArray array = new JSONArray(wrapper);
                        // An array needs at least one entry before its first object is used; an
                        // empty array gives empty options. Example: [{a},{b}] keeps {a}, [{a}] keeps
                        // {a}.
                        if (array.length() > 0) {
                            styleOptions = array.getJSONObject(0);
                        } else {
                            styleOptions = new JSONObject();
                        }
                    } else {
                        styleOptions = new JSONObject();
                    }
                }
            } catch (JSONException e) {
                styleOptions = new JSONObject();
                Logger.logInfo("DetailsSectionImpl", "createStyleOptions", e);
            }
        } else {
            styleOptions = new JSONObject();
        }
    }

    /**
     * Registers this section as the callbacks for its loader id. Nothing happens without an
     * activity, and any exception from the LoaderManager is logged instead of propagated.
     */
    protected void initLoader() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                LoaderManager.getInstance(activity).initLoader(loaderId, null, this);
            } catch (Exception e) {
                Logger.debug("DetailsSectionImpl", "Error: " + e.getMessage());
            }
        }
    }

    /**
     * The checks run in order and the first match wins, with meetings classed as events. If the
     * item matches none, sectionType stays null.
     */
    protected void resolveSectionType() {

        if (EntityFactory.isEvent(item)) {
            this.sectionType = SearchType.EVENT;
        } else if (EntityFactory.isIndex(item)) {
            this.sectionType = SearchType.INDEX;
        } else if (EntityFactory.isVenue(item)) {
            this.sectionType = SearchType.VENUE;
        } else if (EntityFactory.isAttendee(item)) {
            this.sectionType = SearchType.ATTENDEE;
        } else if (EntityFactory.isMeeting(item)) {
            this.sectionType = SearchType.EVENT;
        }
    }

    /**
     * Builds the content through the subclass, then applies visibility from getState. The
     * collected title and subtitle views are styled only for sections that have a divider.
     */
    @Override
    public View createView(ViewGroup parent) {
        sectionView = createContentView(parent);
        updateVisibility();

        if (hasDivider()) {
            TextColorUtil.applyStyles(sectionView, titleViews, subtitleViews);
        }

        return sectionView;
    }

    /**
     * Requires sectionView to be set, which createView does before calling this.
     */
    protected void updateVisibility() {
        final int visibility = ViewUtil.toVisibility(this.getState() == State.VISIBLE);
        sectionView.setVisibility(visibility);
    }

    /**
     * Before createView has run there is no view, so nothing is updated.
     */
    @Override
    public void refresh() {
        if (sectionView == null) {
            return;
        }

        updateVisibility();
    }

    /**
     * Removes the loader registered by initLoader, using the same per-instance id; this is skipped
     * when the activity is gone.
     */
    @Override
    public void destroyLoader() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LoaderManager.getInstance(activity).destroyLoader(loaderId);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                               Cursor data) {

    }

    /**
     * Whatever id is requested, creates a SqlCursorLoader on the stored application context.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return SqlCursorLoader.create(getContext());
    }

    @Override
    public void onStopped() {

    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    protected boolean hasDivider() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }


    /**
     * Sections are visible by default. Subclasses override this to hide or detach themselves, and
     * createView and refresh apply the result.
     */
    @NonNull
    @Override
    public State getState() {
        return State.VISIBLE;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @NonNull
    @Override
    public String getSubtitle() {
        return "";
    }

    /** The row's header_title heads the section (DetailsTabController's SectionHeader). */
    @Override
    public String getHeaderTitle() {
        return title;
    }

    @Override
    public boolean startsSection() {
        return true;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    @NonNull
    protected abstract View createContentView(ViewGroup parent);

    protected FragmentActivity getActivity() {
        return activityRef.get();
    }

    /**
     * Compares against the type that resolveSectionType chose in the constructor.
     */
    protected final boolean isSectionType(final SearchType type) {
        return sectionType.equals(type);
    }

    @Override
    public JSONObject getStyleOptions() {
        return styleOptions;
    }

    /**
     * Reports this section to whichever listener was last set, or to the empty default.
     */
    protected void notifyUpdate() {
        changeListener.onChanged(this);
    }

    /**
     * createView styles the collected views after createContentView returns and only when
     * hasDivider() is true, so they must be added while the content is built.
     */
    protected final void addTitleView(TextView titleView) {
        titleViews.add(titleView);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    public DataObject getItem() {
        return item;
    }

    /**
     * Whether the section is attached to the screen; by default its state.
     */
    public DetailsItem.State getAttachState() {
        return getState();
    }

    /** Pausing the screen leaves a section as it is unless it says otherwise. */
    @Override
    public void onPause() {
    }

    public boolean isDraggable() {
        return false;
    }

    /** Loads what the section shows; sections that load later override it. */
    public void loadContent() {
    }

    /** Bound to the screen (after createView): the section loads what it shows. */
    @Override
    public void onBind() {
        loadContent();
    }

    /** Back is not consumed unless a section says so. */
    public boolean onBackPressed() {
        return false;
    }

    public void setTopMargin(int margin) {
    }

    public String getBadgeText() {
        return null;
    }

    public boolean isSwipeable() {
        return false;
    }

    public boolean isVisibleByDefault() {
        return true;
    }
}
