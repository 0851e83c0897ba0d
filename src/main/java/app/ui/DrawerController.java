/*
 * Runs the navigation drawer of a DualPanelActivity. It connects an ActionBarDrawerToggle, builds
 * the menu and the optional header, restyles the action bar for the open and closed states, and
 * answers DrawerRequest events from the event bus for the start-side drawer. The constructor wires
 * everything up in order. onPause closes the start drawer, clears the menu and detaches the
 * toggle, and onResume reattaches the toggle and rebuilds the menu. Closing the drawer and
 * pressing back with the drawer shut both report to the listener passed to setListener. That
 * listener must be set before either of these happens.
 */
package app.ui;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;

import analytics.Nav;
import app.adapter.DrawerHost;
import app.config2.AppConfig;
import app.config2.InfoConfig;
import app.content.ResourceUtils;
import app.content.Theme;
import app.event.EventDTO;
import app.multievent.di.MultiEventComponent;
import navigation.NavigationComponent;
import app.navmenu.NavMenuItemPresenter;
import app.navmenu.NavMenuView;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.ImageUtil;
import app.bus.EventBus;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.squareup.otto.Subscribe;
import events.DrawerRequest;

public class DrawerController implements DrawerHost {
	private final DrawerLayout drawerLayout;
	/**
	 * Assigned in setupDrawerToggle rather than at declaration, because it subclasses the toggle
	 * to route its callbacks back to this controller.
	 */
	private     ActionBarDrawerToggle drawerToggle;
	private final DualPanelActivity activity;
	private       DrawerHost.Listener callback;
	private final ViewGroup drawerContainer;
	private final NavMenuItemPresenter menuController;
	private final NavMenuView panelSwitcher;

	public DrawerController(final DualPanelActivity activity) {
		this.activity = activity;
		this.drawerLayout = activity.findViewById(ResourceIds2.drawerLayout);

		final ActionBar actionBar = activity.getSupportActionBar();

		if(actionBar!=null) {
			// Enable ActionBar app icon to behave as action to toggle nav drawer
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		drawerLayout.addDrawerListener(drawerToggle);

		drawerContainer = activity.findViewById(ResourceIds2.drawerMenuContainer);
		final Nav initialNav = activity.getInitialNavigation().getNav();

        final NavigationComponent navigationComponent = ProductCore.getInstance()
                .getComponent(NavigationComponent.class);
        panelSwitcher = new NavMenuView(navigationComponent,activity,drawerContainer);
        menuController = new NavMenuItemPresenter(navigationComponent,initialNav);
		menuController.setView(panelSwitcher);
		// The request targets the END drawer, which onDrawerOpenRequest in this class ignores.
		requestCloseDrawer(); // Request to close the drawer.
		EventBus.register(this);
		setupDrawerToggle();
		setupMenu();
		setupBackground();
		setupCustomView(actionBar);
		// Runs after the first layout pass, so a start drawer that is already open then gets the
		// open-state action bar.
		drawerLayout.post(() -> onDrawerSettled());
		showDebugBadge();
	}

	/**
	 * Also closes the opposite drawer. If START is open, side is END and an open END drawer is
	 * closed; otherwise side is START. The action bar then switches to a custom view showing the
	 * open-state background and logo, falling back to the default logo when the theme has none.
	 */
	private void onDrawerOpened() {
		final int side = drawerLayout.isDrawerOpen(Gravity.START) ? Gravity.END : Gravity.START;
		if(drawerLayout.isDrawerOpen(side)) {
			drawerLayout.closeDrawer(side);
		}

		final ActionBar actionBar = getActionBarCompat();
		if(actionBar!=null) {
			final Drawable drawable = Theme.DrawableLookup.ofName("actionbar_open_bg")
					.build();
			if(drawable != null) {
				actionBar.setBackgroundDrawable(drawable);
			}

			Drawable logo = Theme.getDrawableByName("actionbar_open_logo", true);
			if(logo == null) {
				logo = ContextCompat.getDrawable(activity, ResourceIdsTwo.defaultLogo);
			}

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			ImageView logoView = actionBar.getCustomView().findViewById(ResourceIds2.actionBarLogo);

			// Re-inflates the custom view when it lacks the logo view, so the logo can always be
			// set.
			if(logoView == null) {
				setupCustomView(actionBar);
				logoView = actionBar.getCustomView().findViewById(ResourceIds2.actionBarLogo);
			}
			logoView.setImageDrawable(logo);
		}
		activity.updateToolbar();
	}

	private void setupMenu() {
		final int drawerTextColor  = Theme.getColor(activity, ResourceIdsOne.colorDrawerText);
		// Called from both the constructor and onResume, so the header and menu are rebuilt after
		// each pause.
		setupDrawerHeader(drawerTextColor);
		menuController.bind();
	}

	private void setupCustomView(final ActionBar actionBar) {
		if(actionBar!=null) {
			// The custom view fills the whole action bar and is aligned to its start edge.
			final ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.START);
			actionBar.setCustomView(LayoutInflater.from(activity).inflate(ResourceIds.actionBarCustomView,null),layout);
		}
	}

	private void setupBackground() {
		Drawable drawable = Theme.DrawableLookup.of(Controller.getAppContext())
				.withResId(ResourceIdsOne.drawableDrawerBackground)
				.build();

		ResourceUtils.setBackground(drawerContainer, drawable);
	}

	private void showDebugBadge() {
		// The badge is shown only when the side-menu flag is on and the badge view exists in this
		// activity's layout.
		if(AppConfig.hasSideMenuAd()) {
			ImageView view = activity.findViewById(ResourceIds2.sideMenuBadge);
			if(view != null) {
				view.setImageResource(ResourceIdsTwo.debugBadge);
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	private void handleDrawerRequest(final DrawerRequest request) {
		boolean refresh = false;

		// toggle closes the drawer when it is open and opens it otherwise; open always opens;
		// every other action, such as close, closes it.
		switch(request.action) {
			case toggle:
				refresh = drawerLayout.isDrawerOpen(request.gravity);

				break;
			case open:
				refresh = false;
				break;
			default:
				refresh = true;
		}

		if(refresh) {
			drawerLayout.closeDrawer(request.gravity);
		} else {
			drawerLayout.openDrawer(request.gravity);
		}

		// Posted, so the lock mode is applied on a later pass after the open or close call. A
		// locked request always sets LOCK_MODE_LOCKED_CLOSED, whatever the action was.
		drawerLayout.post(() -> applyDrawerState(request));
	}

	private void setupDrawerToggle() {
		// Each override calls the base toggle first, then forwards to this controller. The
		// keyboard is hidden only when the toggle consumed the menu item.
		drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, StringIds.drawerOpenDescription, StringIds.drawerCloseDescription) {
			@Override
			public void onDrawerOpened(final View drawerView) {
				super.onDrawerOpened(drawerView);
				DrawerController.this.onDrawerOpened();
			}

			@Override
			public void onDrawerClosed(final View drawerView) {
				super.onDrawerClosed(drawerView);
				DrawerController.this.onDrawerClosed();
			}

			@Override
			public boolean onOptionsItemSelected(final MenuItem item) {
				boolean toggled = super.onOptionsItemSelected(item);
				if(toggled) {
					AppUtils.hideKeyboardFromView(activity, drawerContainer);
				}
				return toggled;
			}
		};

		drawerLayout.addDrawerListener(drawerToggle);
	}

	private void setupDrawerHeader(final int drawerTextColor) {
		final View drawerHeader = activity.findViewById(ResourceIds2.drawerHeader);

		// The header is configured only when the multi-event list presenter is enabled; otherwise
		// it is left as in the layout.
		if(ProductCore.getInstance().getComponent(MultiEventComponent.class).createListPresenter().isEnabled()) {
			drawerHeader.setVisibility(View.VISIBLE);
			drawerHeader.setOnClickListener(v -> openGuide(v));
			final Drawable logoDrawable = Theme.getDrawable(activity, ResourceIdsTwo.sideIcon);
			final ImageView iconView = (ImageView)drawerHeader.findViewById(ResourceIds2.drawerHeaderIcon);
			iconView.setImageDrawable(logoDrawable);
			iconView.setContentDescription(activity.getString(StringIds.eventGuideDescription));
			((TextView)drawerHeader.findViewById(ResourceIds2.drawerHeaderTitle)).setTextColor(drawerTextColor);
			Drawable footerBackground = Theme.DrawableLookup.of(activity).withResId(ResourceIdsOne.drawableDrawerFooterBackground).build();
			ResourceUtils.setBackground(drawerHeader.findViewById(ResourceIds2.drawerFooter), footerBackground);

			Drawable badgeDrawable = Theme.DrawableLookup.of(activity).withResId(ResourceIdsTwo.badgeIcon).build();
			final ImageView eventIcon = drawerHeader.findViewById(ResourceIds2.drawerHeaderEventIcon);
			final EventDTO event = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getEvent();

			// The event image is loaded with the badge as placeholder only when an event exists
			// and the side-menu icon is enabled; otherwise the icon is hidden.
			if(event != null && AppConfig.isShowSideMenuPidIcon()) {
				ImageUtil.ImageViewRequest.forUrl(eventIcon, event.getImageUrl())
					.setPlaceholder(badgeDrawable)
					.load();
			} else {
				eventIcon.setVisibility(View.GONE);
			}

			((TextView)drawerHeader.findViewById(ResourceIds2.drawerHeaderTitle)).setText(InfoConfig.getEventName());

			Drawable pidBackground = Theme.DrawableLookup.of(activity)
					.withName("menudrawer_pid_bg")
					.withResId(ResourceIdsOne.drawablePidBackground)
					.build();

			ResourceUtils.setBackground(drawerHeader, pidBackground);
		}
	}

	private void applyDrawerState(final DrawerRequest request) {
		if(request.locked) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, request.gravity);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, request.gravity);
		}
	}

	private void onDrawerSettled() {
		// Applies the open-state styling when the start drawer turns out to be open after layout.
		if(isDrawerOpen(Gravity.START)) {
			onDrawerOpened();
		}
	}

	/**
	 * Restores the closed-state background, title and toolbar, hides the custom view, then
	 * notifies the listener. With no action bar it returns early, and the listener is not called.
	 */
	private void onDrawerClosed() {
		final ActionBar actionBar = getActionBarCompat();

		if(actionBar==null) {
			return;
		}

		actionBar.setBackgroundDrawable(Theme.DrawableLookup
				.of(activity.getApplicationContext())
				.withResId(ResourceIdsTwo.menuIcon)
				.build());

		activity.setToolbarTitleRes(ResourceIdsTwo.defaultLogo);
		activity.updateToolbar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		callback.onDrawerDismissed();
	}

	@Override
	public void onBackPressed() {
		// Closes an open start drawer; otherwise tells the listener the drawer was dismissed.
		if(drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			callback.onDrawerDismissed();
		}
	}

	@Override
	public void onResume() {
		// Removed before being added, so resuming never registers the toggle twice.
		drawerLayout.removeDrawerListener(drawerToggle);
		drawerLayout.addDrawerListener(drawerToggle);
		menuController.setView(panelSwitcher);
		setupMenu();
	}

	@Override
	public boolean handleBack() {
		// Visible also covers a drawer that is only partly open. START is checked before END, and
		// true means the back press was consumed.
		if(drawerLayout.isDrawerVisible(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
			return true;
		} else if(drawerLayout.isDrawerVisible(Gravity.END)) {
			drawerLayout.closeDrawer(Gravity.END);
			return true;
		}

		return false;
	}

	@Override
	public void onPause() {
		// Pausing closes the start drawer and detaches the toggle; onResume undoes both.
		drawerLayout.closeDrawer(Gravity.START);
		menuController.clear();
		drawerLayout.removeDrawerListener(drawerToggle);
	}

	@Subscribe
	public void onDrawerOpenRequest(final DrawerRequest request) {
		// Only start-side requests are handled. RIGHT and END are different Gravity constants, so
		// both are checked.
		if(request.gravity == Gravity.RIGHT ||
		   request.gravity == Gravity.END) {
			return;
		}

		handleDrawerRequest(request);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// When the toggle handles the home item, a close request for the END drawer is also
		// posted.
		if(drawerToggle.onOptionsItemSelected(item)) {
			requestCloseDrawer();
			return true;
		}

		return false;
	}

	private void requestCloseDrawer() {
		EventBus.post(new DrawerRequest(Gravity.END, DrawerRequest.Action.close));
	}

    private ActionBar getActionBarCompat() {
		return activity.getSupportActionBar();
	}

	private static void openGuide(View v) {
		// Ignores the clicked view and always routes to the event guide.
		ActionRouter.routeDefault(new Nav("/event_guide"));
	}

	@Override
	public boolean isDrawerOpen(final int gravity) {
		return drawerLayout.isDrawerOpen(gravity);
	}

	@Override
	public void clearPanels() {
		panelSwitcher.clear();
	}

	@Override
	public void registerBus() {
		EventBus.register(this);
	}

	@Override
	public void unregisterBus() {
		EventBus.unregister(this);
	}

	@Override
	public void onConfigurationChanged(final Configuration configuration) {
		// Forwarded so the toggle can update its indicator after a configuration change.
		drawerToggle.onConfigurationChanged(configuration);
	}

	@Override
	public void onTrimMemory() {
		// Re-syncs the toggle's indicator with the drawer state.
		drawerToggle.syncState();
	}

	@Override
	public void setListener(final Listener l) {
		this.callback = l;
	}
}
