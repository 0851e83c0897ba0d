package com.selbero.azimov.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import app.adapter.FavoriteItem;
import com.squareup.otto.Subscribe;
import app.content.DataObject;
import app.content.Theme;
import app.bus.EventBus;
import app.listing.ItemPresenterFactory;
import app.model.FavoriteState;
import app.util.AppUtils;
import app.util.ViewUtil;

import analytics.ObserverGroup;

import com.pritelor.core.model.ProductCore;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * View that shows a favorite icon next to a separator line
 * <p/>
 */
public class FavoriteView extends RelativeLayout implements FavoriteItem.ActionCallback {
    // Views
    private ImageView iconView;
    /**
     * Shown at the minimum size while the presenter reports a placeholder, so the row keeps its
     * width when the icon is hidden.
     */
    private View separatorView;
    private View placeholderView;
    private FavoriteItem presenter;
    /**
     * Remembers the last requested separator state; refreshSeparator ANDs it with the presenter's
     * rule without storing the result, so a disabled item hides the separator for its bind only.
     */
    private boolean separatorVisible = true;

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(LayoutIds.widget_favorite, this, true);

        // Get references to widgets
        iconView = (ImageView) rootView.findViewById(ViewIds.item_favorite_view);
        separatorView = rootView.findViewById(ViewIds.separator_view);
        placeholderView = rootView.findViewById(ViewIds.placeholder_view);
        // Theme values are not read in the layout editor preview.
        if (!isInEditMode()) {
            applySeparatorWidth();
        }
    }

    private void syncPlaceholderSize() {
        if ((this.placeholderView != null) && (iconView != null)) {
            // Tag meaning: null means not yet synced, true means the icon had a drawable at the
            // last sync. Once false, later calls leave the placeholder size alone.
            Object isIconTag = iconView.getTag(ViewIds.favorite_view_is_icon);
            if ((isIconTag == null) || (((Boolean) isIconTag))) {
                // Before the first layout pass these are 0, so the 30dp floor is what the
                // placeholder gets on the first bind.
                int width = iconView.getWidth();
                int height = iconView.getHeight();
                // Enforce a minimum size of 30dp
                if (width < AppUtils.dpToPx(30)) {
                    width = AppUtils.dpToPx(30);
                }
                if (height < AppUtils.dpToPx(30)) {
                    height = AppUtils.dpToPx(30);
                }
                // Assign these values to the placeholder
                ViewGroup.LayoutParams params = this.placeholderView.getLayoutParams();
                params.width = width;
                params.height = height;
                this.placeholderView.setLayoutParams(params);
                // Recorded after sizing, so the placeholder takes one sync from an empty icon and
                // none after.
                iconView.setTag(ViewIds.favorite_view_is_icon, iconView.getDrawable() != null);
            }
        }
    }

    private void refreshSeparator() {
        // Handle status specific separator
        if (presenter != null) {
            separatorView.setVisibility(ViewUtil.toVisibility(presenter.isEnabled() && separatorVisible));
        }
    }

    private void applySeparatorWidth() {
        if (separatorVisible) {
            // The theme value is used directly as pixels despite the "_dp" key name; the default
            // is 1.
            int width = Theme.getInt("schedule_separator_width_dp", 1);
            separatorView.getLayoutParams().width = width;
        }
    }

    /**
     * Binds the star view with a data object
     *
     * @param dataObject item to bind
     * @param resumeFrom UI element resuming from
     * @param activity   activity
     * @param service    factory creating the presenter
     */
    public final void bind(final DataObject dataObject, String resumeFrom, FragmentActivity activity, ItemPresenterFactory service, boolean applyGlobalThemeVisibility) {
        // The tag is set before the factory runs so a rebind started from inside create() can
        // replace it; the check below then drops the older bind.
        setTag(dataObject.getSerial());
        final FavoriteItem presenter = service.create(dataObject);

        // Since this view is recycled check that the presenter is not already bound to a different data object
        if (!getTag().equals(dataObject.getSerial())) {
            return;
        }
        this.presenter = presenter;

        presenter.setKeyPrefix(resumeFrom);
        // Listener is added on each bind; nothing here removes it from an earlier presenter.
        presenter.setUpdateListener(this);
        updateContent();

        View.OnClickListener clickListener = presenter.createClickListener(activity, this);
        if (clickListener != null) {
            iconView.setOnClickListener(clickListener);
        } else {
            // A presenter without a listener leaves the icon unclickable, but updateContent has
            // already run and may have made it clickable again.
            iconView.setClickable(false);
        }

        // Make view visible as default
        setVisibility(VISIBLE);
        if (applyGlobalThemeVisibility) {
            // When false, the separator keeps whatever visibility it had before this bind.
            refreshSeparator();
        }
        syncPlaceholderSize();
    }


    public FavoriteState getStatus() {
        // UNSET before the first successful bind.
        return (presenter != null) ? presenter.getState() : FavoriteState.UNSET;
    }


    @SuppressWarnings("deprecation")
    public void setSeparatorVisible(boolean isVisible) {
        separatorVisible = isVisible;
        applySeparatorWidth();
        // Width is applied before visibility, and only when visible, so a hidden separator keeps
        // its old width.
        separatorView.setVisibility(ViewUtil.toVisibility(isVisible));
    }

    /**
     * Handles content update
     * Sets content description
     */
    protected void updateContent() {
        if (this.presenter != null) {

            // Compared as strings so that talkback announces only real changes, not every rebind.
            String prevDesc = "";
            if (getContentDescription() != null) {
                prevDesc = getContentDescription().toString();
            }
            String contentDesc = this.presenter.getStatusText();
            if (!prevDesc.equals(contentDesc)) {
                // Update the parent description for talkback
                this.setContentDescription(contentDesc);
                // Announce the update for talkback
                this.announceForAccessibility(contentDesc);
            }
            if (this.presenter.isPending()) {
                iconView.setClickable(false);
                // INVISIBLE rather than GONE so the icon keeps its measured size for
                // syncPlaceholderSize.
                iconView.setVisibility(INVISIBLE);
                placeholderView.setVisibility(View.VISIBLE);
            } else {
                iconView.setClickable(true);
                iconView.setVisibility(VISIBLE);
                placeholderView.setVisibility(View.GONE);
                // Get icon drawable
                Drawable drawable = this.presenter.getIcon();
                iconView.setImageDrawable(drawable);
                syncPlaceholderSize();
                iconView.setContentDescription(this.presenter.getActionText());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so recycled rows that are off screen get no favorite
        // events.
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onFavoriteChange(ObserverGroup observerGroup) {
        if (presenter != null) {
            // The presenter decides whether the change concerns its item and calls back through
            // onAction.
            presenter.refresh(observerGroup, this);
        }
    }

    @Override
    public void onAction() {
        updateContent();
    }

    /**
     * Use the default bind method inside each product by obtaining the PlatformService
     *
     * @param checked    checked item
     * @param callingTag UI element resuming from
     * @param activity   activity
     */
    public void bindDefault(DataObject checked, String callingTag, Activity activity) {
        final ItemPresenterFactory presenterFactory = ProductCore.getInstance().createPlatformService();
        // The cast throws ClassCastException if the activity is not a FragmentActivity.
        bind(checked, callingTag, (FragmentActivity) activity, presenterFactory, true);
    }

    /**
     * Binds using the PlatformService and sets whether the separator visibility is applied
     *
     * @param checked    checked item
     * @param callingTag UI element resuming from
     * @param activity   activity
     */

    public void bindWithFlag(DataObject checked, String callingTag, Activity activity, boolean applyTheme) {
        final ItemPresenterFactory presenterFactory = ProductCore.getInstance().createPlatformService();
        // Same cast as bindDefault; applyTheme only controls the separator refresh.
        bind(checked, callingTag, (FragmentActivity) activity, presenterFactory, applyTheme);
    }

    public void setSeparatorColor(int color) {
        separatorView.setBackgroundColor(color);
    }
}
