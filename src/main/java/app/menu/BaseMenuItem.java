/*
 * Provides the shared state and click handling for menu tiles: title, color, sort order, badge
 * count, icon and drawable names, and grid height and span. A click goes through
 * createClickListener. When loginRequired is set, it first starts a login if no sync token exists,
 * then a login sync if one is needed. Otherwise it calls navigate, which routes the subclass's
 * getNav. Login callbacks move to the main thread before they navigate.
 */
package app.menu;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;

import app.adapter.BooleanCallback;
import app.adapter.MenuItem;

import app.content.ResourceUtils;
import app.content.Theme;

import app.resources.ResourceIdsOne;

import app.sync.AttendeeSyncManager;

import app.util.ActionRouter;
import app.util.AppUtils;

import analytics.Nav;

/**
 * Base class for menu items.
 */
public abstract class BaseMenuItem implements MenuItem {
	protected String iconName;
	private String drawableName;
	protected String title;
	private int sortOrder;
	protected int color;
	private int badgeCount;
	/**
	 * Read only by the click listener from createClickListener and set through setLoginRequired.
	 */
	private boolean loginRequired = false;
	private int height;
	/**
	 * Zero or negative means getSpanSize reports a single column.
	 */
	private int columnSpan;

	/**
	 * Creates a menu item with the given title.
	 */
	public BaseMenuItem(String menuTitle) {
		this.title = menuTitle;
		// The default color comes from the theme at construction; subclasses may overwrite the
		// protected field afterwards, as RolesMenuItem does.
		color = Theme.getColor(Controller.getAppContext(), ResourceIdsOne.F0);
	}

	/**
	 * Returns true when a login sync is needed and has been requested, so the caller must stop.
	 * Navigation then happens later on the main thread, and only if the callback reports a
	 * non-null true. Returns false when no sync is needed, leaving navigation to the caller.
	 */
	final boolean promptLogin(FragmentActivity activity) {
		if (AttendeeSyncManager.getInstance().requiresLoginSync()) {
			AttendeeSyncManager.getInstance().requestLogin(activity, new BooleanCallback() {
				@Override
				public void onResult(Boolean success) {
					if(success != null && success) {
						AppUtils.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								navigate();
							}
						});
					}
				}
			});

			return true;
		}

		return false;
	}

	/**
	 * The named fallback is used only when the theme lookup by name yields null.
	 */
	private Drawable loadDrawable(String iconName) {
		Application app = Controller.getInstance();
		Drawable drawable = Theme.getDrawableByName(iconName, true);
		if(drawable == null) {
			// Fall back to the default profile icon.
			return Theme.DrawableLookup.of(app)
					.withName("my_profile_default")
					.build();
		}
		return drawable;
	}

	/**
	 * Perform the navigation associated with this menu item (if possible)
	 */
	final void navigate() {
		ActionRouter.routeDefault(getNav());
	}

	@Override
	public final Drawable getIconDrawable() {
		return loadDrawable(getIconName());
	}

	@Override
	public int getDrawableResId() {
		// A null or empty drawableName yields 0, which RolesMenuItem treats as the cue to use its
		// own default.
		if(!TextUtils.isEmpty(drawableName)) {
			return ResourceUtils.getResourceId("drawable", drawableName);
		} else {
			// Sub classes set the correct values in the overrides of this.
			return 0;
		}
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public int getBadgeCount() {
		return badgeCount;
	}

	/** The tile's height in dp in the profile grid (ProfileTileFactory sets the theme's default). */
	public void setHeight(int height) {
		this.height = height;
	}

	/** How many grid columns the tile spans. */
	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	@Override
	public int getMinHeightDp() {
		return height;
	}

	@Override
	public int getSpanSize() {
		// For example, a span of 0 gives 1 and a span of 3 gives 3.
		return columnSpan > 0 ? columnSpan : 1;
	}

	/** The text of the item's badge (e.g. an unread count); null shows none. */
	public String getBadgeText(android.content.Context context) {
		return null;
	}

	@Override
	public void setLoginRequired(boolean loginRequired) {
		this.loginRequired = loginRequired;
	}

	@Override
	public boolean isLoginRequired() {
		return false;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public Drawable getDrawableFromName() {
		return Theme.getDrawableByName(drawableName,true);
	}

	@Override
	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}

	@Override
	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	@Override
	public void setDrawableName(String drawableName) {
		this.drawableName = drawableName;
	}

	@Override
	public View.OnClickListener createClickListener(final FragmentActivity activity) {
		return new View.OnClickListener() {
			public void onClick(View view) {
				// The checks run in order: requireLogin for users with no sync token, then
				// promptLogin once a token exists. If either returns true the click ends, because
				// navigation then comes from a login callback.
				if(loginRequired) {
					if (requireLogin(activity)) {
						return;
					}

					if (promptLogin(activity)) {
						return;
					}
				}
				navigate();
			}
		};
	}

	/**
	 * Returns the action resource for the item.
	 */
	public abstract Nav getNav();

	public String getIconName() {
		return iconName;
	}

	/**
	 * Prompts the user to log in.
	 *
	 * @return If true, user was not logged-in.
	 */
	protected boolean requireLogin(final FragmentActivity activity) {
		// Returns true after starting a login so the click stops; LoginCallback retries once the
		// login is accepted.
		if( !AttendeeSyncManager.getInstance().hasSyncToken()) {
			AttendeeSyncManager.getInstance().startLogin(activity, new LoginCallback(this, activity));
			return true;
		}
		return false;
	}

	class LoginCallback implements AttendeeSyncManager.SyncResultCallback {
		final BaseMenuItem outer;
		final FragmentActivity activity;

		LoginCallback(BaseMenuItem item, FragmentActivity activity) {
			this.outer = item;
			this.activity = activity;
		}

		@Override
		public void onAccepted(boolean isSuccess) {
			// The isSuccess flag is not checked, so the retry is posted to the main thread either
			// way; failure and decline do nothing.
			AppUtils.runOnMainThread(new RetryRunnable(this));
		}

		@Override
		public void onFailure() {
		}

		@Override
		public void onDeclined() {
		}

		class RetryRunnable implements Runnable {
			final LoginCallback loginCallback;

			RetryRunnable(LoginCallback loginCallback) {
				this.loginCallback = loginCallback;
			}

			@Override
			public void run() {
				// After login, a needed login sync is requested first; only when none is needed
				// does it navigate directly.
				if(!loginCallback.outer.promptLogin(activity)) {
					loginCallback.outer.navigate();
				}
			}
		}
	}
}
