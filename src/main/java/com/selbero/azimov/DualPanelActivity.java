/*
 * Hosts the app's screens in one or two fragment panels and routes work through helpers built in
 * onCreate: the drawer, download and panel controllers and a list of attachables. It implements
 * DualPanelView so the panel controller can query and change the panels, the loader and the
 * toolbar. Lifecycle calls are forwarded in a fixed order. The activity listens on the event bus
 * only between onResume and onPause, and that is where NavCommand and DrawerRequest events arrive.
 */
package com.selbero.azimov;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.DebugSettings;
import com.pritelor.core.model.ProductCore;

import java.util.ArrayList;
import java.util.List;

import analytics.Nav;
import app.adapter.Attachable;
import app.adapter.DownloadListener;
import app.adapter.DualPanelView;
import app.adapter.PanelController;
import app.model.Alignment;
import app.nav.NavCommand;
import app.bus.EventBus;
import com.squareup.otto.Subscribe;
import app.progress.Progress;
import app.resources.R;
import app.ui.AlertInfoHandler;
import app.ui.DBDownloadControllerImpl;
import app.ui.DialogFactory;
import app.ui.DrawerController;
import app.ui.DualPanelControllerImpl;
import app.ui2.VenueFilterFragment;
import events.DrawerRequest;
import resources.ResourceInitializer;

/**
 * The main screen that the Loader hands over to: the drawer menu (DrawerController), the venue filter
 * in the end drawer and one or two screen panels (DualPanelControllerImpl), opened at the "navigation"
 * link of the intent or, without one, at the menu's first screen.
 */
public class DualPanelActivity extends AppCompatActivity implements DualPanelView {

  private PanelController panelController;
  private DrawerController drawerController;
  private DBDownloadControllerImpl downloadController;
  private NavCommand initialNavigation;
  /**
   * Set through setLaunching and reported by isNavigatorBusy.
   */
  private boolean launching;
  /** The product's activity helpers (ProductCore.createMenuItems), the alert snackbars and the dialogs posted on the bus. */
  private final List<Attachable> attachables = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Constructed before super.onCreate and not kept; only the constructor's effect on this
    // activity is used.
    new ResourceInitializer(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dual_panel);
    setupToolbar();

    Uri navigation = getIntent().getParcelableExtra("navigation");
    // The command is never null, but it wraps a null Nav when the intent has no navigation extra;
    // the panel controller reads it through getInitialNavigation.
    initialNavigation = new NavCommand(navigation != null ? new Nav(navigation) : null);

    drawerController = new DrawerController(this);
    drawerController.setListener(this::updateToolbar);
    // savedInstanceState is null on a first launch and carries the saved state on recreation; both
    // controllers get it here.
    downloadController = new DBDownloadControllerImpl(this, savedInstanceState);
    panelController = new DualPanelControllerImpl(this, getSupportFragmentManager());
    panelController.restoreState(savedInstanceState);

    attachables.addAll(ProductCore.getInstance().createMenuItems(this));
    attachables.add(new AlertInfoHandler(this));
    attachables.add(new DialogFactory(this));
    // Every attachable gets onCreate with the same bundle, in order: product items, then alerts,
    // then dialogs.
    for (Attachable attachable : attachables) {
      attachable.onCreate(savedInstanceState);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    downloadController.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    downloadController.onResume();
    drawerController.onResume();
    panelController.onResume();
    // The bus is joined only after the controllers have resumed, so no command reaches a panel
    // controller that is not yet running.
    EventBus.register(this);
    for (Attachable attachable : attachables) {
      // Each attachable is attached before it resumes; onPause undoes both steps in reverse order.
      attachable.onAttach();
      attachable.onResume();
    }
  }

  @Override
  protected void onPause() {
    // Leaving the bus first means events posted while paused reach no handler here, and none
    // arrives while the helpers are pausing.
    EventBus.unregister(this);
    for (Attachable attachable : attachables) {
      attachable.onPause();
      attachable.onDetach();
    }
    drawerController.onPause();
    panelController.onPause();
    downloadController.onPause();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    downloadController.onDestroy();
    super.onDestroy();
  }

  /** A screen asked for on the event bus (ActionRouter, menus, links) opens through the panels. */
  @Subscribe
  public void onNavCommand(NavCommand command) {
    panelController.navigate(command);
  }

  /** The end drawer (the venue filter, added when first opened) opens, closes or toggles on a screen's request; DrawerController keeps the start drawer. */
  @Subscribe
  public void onDrawerRequest(DrawerRequest request) {
    // Start-side requests are left to DrawerController; both END and RIGHT count as the end side.
    if (request.gravity != Gravity.END && request.gravity != Gravity.RIGHT) {
      return;
    }
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // open always opens and toggle opens only a closed drawer; close, and toggle on an open
    // drawer, close it.
    if (request.action == DrawerRequest.Action.open
        || (request.action == DrawerRequest.Action.toggle && !drawer.isDrawerOpen(request.gravity))) {
      // the filter comes in when it is first opened (by a screen with the event's venues, the map)
      if (getSupportFragmentManager().findFragmentById(R.id.right_drawer) == null) {
        // commitNow attaches the filter synchronously, so it is in the drawer before openDrawer
        // shows it.
        getSupportFragmentManager().beginTransaction().replace(R.id.right_drawer, new VenueFilterFragment()).commitNow();
      }
      drawer.openDrawer(request.gravity);
    } else {
      drawer.closeDrawer(request.gravity);
    }
    // The lock mode is reapplied on every end-side request, so an unlocked request lifts an
    // earlier lock.
    drawer.setDrawerLockMode(request.locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, request.gravity);
  }

  @Override
  public void onBackPressed() {
    // Back closes the drawer first, then goes back within the panels, and finishes the screen only
    // when neither of them used it.
    if (!drawerController.handleBack() && !panelController.onBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return drawerController.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    drawerController.onConfigurationChanged(configuration);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results go to the panel controller after the default handling.
    panelController.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public FragmentActivity getHostActivity() {
    return this;
  }

  @Override
  public FragmentActivity getFragmentHost() {
    return this;
  }

  @Override
  public NavCommand getInitialNavigation() {
    return initialNavigation;
  }

  @Override
  public Fragment findPanelFragment(Alignment alignment) {
    // Alignment.right maps to the detail panel; every other alignment maps to the main panel.
    return getSupportFragmentManager()
        .findFragmentById(alignment == Alignment.right ? R.id.detail_content : R.id.main_content);
  }

  @Override
  public boolean hasSecondPanel() {
    // Only a layout with detail_content has a second panel; without it the two methods below throw
    // NullPointerException, so callers check this first.
    return findViewById(R.id.detail_content) != null;
  }

  @Override
  public boolean isSecondPanelVisible() {
    return findViewById(R.id.detail_content).getVisibility() == View.VISIBLE;
  }

  @Override
  public void setSecondPanelVisible(boolean visible) {
    findViewById(R.id.detail_content).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setLaunching(boolean launching) {
    this.launching = launching;
  }

  /** True while a screen is being opened. */
  public boolean isNavigatorBusy() {
    return launching;
  }

  @Override
  public void showDebugInfo(Nav nav, String screenName) {
    // Screen name and Nav go to tv_debug only while debugging is enabled; otherwise the text is
    // left unchanged.
    if (DebugSettings.getInstance().isDebugEnabled()) {
      ((TextView) findViewById(R.id.tv_debug)).setText(screenName + "\n" + nav);
    }
  }

  @Override
  public void setLoadingProgress(Progress progress) {
    ProgressBar bar = findViewById(R.id.loader_progress);
    bar.setVisibility(View.VISIBLE);
    // An unknown progress shows an indeterminate bar; the percent is set either way.
    bar.setIndeterminate(progress.isUnknown());
    bar.setProgress(progress.getPercent());
  }

  @Override
  public void hideLoading() {
    findViewById(R.id.loader_progress).setVisibility(View.GONE);
  }

  /** Sets the toolbar up; the returned listener shows a download's progress under it. */
  @Override
  public DownloadListener setupToolbar() {
    setSupportActionBar((Toolbar) findViewById(R.id.tb_actionbar));
    final ProgressBar bar = findViewById(R.id.loader_progress);
    return new DownloadListener() {
      @Override
      public void onError(String message) {
        bar.setVisibility(View.GONE);
      }

      @Override
      public void onProgress(int progress) {
        // The bar hides at 100 or more: onProgress(40) shows it at 40 percent, and onProgress(100)
        // hides it.
        bar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        bar.setIndeterminate(false);
        bar.setProgress(progress);
      }
    };
  }

  /** Redraws the toolbar's menu (the drawer changes it when it opens and closes). */
  public void updateToolbar() {
    invalidateOptionsMenu();
  }

  /** Shows the image resource as the toolbar's logo. */
  public void setToolbarTitleRes(int resId) {
    // getSupportActionBar is null until setupToolbar has set the toolbar, and then nothing is
    // shown.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setLogo(resId);
    }
  }
}
