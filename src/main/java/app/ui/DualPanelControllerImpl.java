/*
 * Decides whether navigation opens in this screen's main panel, in its detail panel or in a new
 * dual-panel activity, and handles back presses across the two panels. The panel mode is fixed at
 * construction and is dual only when the view has a second panel and the device is a portrait
 * tablet. navigate feeds openPath, which does one of three things: launches an activity, asks the
 * router for a fragment that is then placed in the main panel, or picks a panel by the command's
 * sync mode. When restoreState gets no saved state, it loads the initial selection and routes it
 * the same way.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.Nav;

import app.adapter.BackHandler;
import app.adapter.DualPanelView;
import app.adapter.PanelController;
import app.bus.EventBus;
import app.nav.NavCommand;
import app.model.Alignment;
import app.model.SyncMode;
import app.navigation2.NavMenuBuilder;
import app.navigation2.NavMenuItem;
import app.resources.ViewIds;
import routing.RoutingContext;
import app.routing.RouterComponent;
import app.sync.AppExecutors;
import app.util.AppUtils;
import app.util.Logger;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import navigation.NavigationComponent;

/**
 * Controls the single or dual panel layout.
 */
public class DualPanelControllerImpl implements PanelController {
  private DualPanelView view;
  private FragmentManager fragmentManager;
  /**
   * Set once by resolvePanelMode from the constructor.
   */
  private PanelMode mode = PanelMode.single;

  public DualPanelControllerImpl(DualPanelView view, FragmentManager fragmentManager) {
    this.view = view;
    this.fragmentManager = fragmentManager;
    resolvePanelMode();
  }

  /**
   * Runs on the serial executor via updateTitleLater. Fragments that are not a BackHandler get an
   * empty title, and the title is then applied on the main thread.
   */
  private void updateTitleAsync(Fragment appended) {
    CharSequence title = "";
    if (appended instanceof BackHandler) {
      title = ((BackHandler) appended).getTitle();
    }

    final CharSequence cTitle = title;
    AppUtils.runOnMainThread(() -> setTitleText(cTitle));
  }

  /**
   * Tells a BackHandler fragment which sync role it now has. A null fragment or any other kind is
   * ignored, which matters when the main panel is empty.
   */
  private void setFragmentPanel(Fragment fragment, SyncMode mode) {
    if (fragment instanceof BackHandler) {
      BackHandler handler = (BackHandler) fragment;
      handler.onEvent(mode);
    }
  }

  /**
   * Turns a menu item into a command for its URI; it is declared to throw so it can serve as an Rx
   * map function.
   */
  private static NavCommand toSelection(NavMenuItem firstMenuObj) throws Exception {
    return new NavCommand(new Nav(firstMenuObj.getUri()));
  }

  private void showFragment(Nav nav, Fragment appended) {
    showMasterFragment(nav, appended);
  }

  private void postNavigationEvent() {
    // Registers this controller on the event bus; onPause and onActivityResult unregister it.
    EventBus.register(this);
  }

  /**
   * Opens the command in a new dual-panel activity, passing the Android URI and the menu id as
   * extras. The launching flag is set even when the command has no nav and nothing starts.
   */
  private void startDualPanelActivity(NavCommand anyPath) {
    view.setLaunching(true);
    Activity activity = view.getHostActivity();
    Nav nav = anyPath.getNav();
    if (nav == null) {
      return;
    }

    // A positive menu id marks a root menu destination.
    boolean isRoot = nav.getMenuId() > 0;
    Intent intent = new Intent(activity, DualPanelActivity.class);
    intent.putExtra("navigation", nav.toAndroidUri());
    intent.putExtra("menu_item_serial", nav.getMenuId());

    NavCommand navInfo = view.getInitialNavigation();
    Nav mnItem = navInfo != null ? navInfo.getNav() : null;
    // The task is cleared only when jumping to a root destination from a screen whose initial
    // navigation is absent or has a negative menu id. For example, menu id 3 opened from an
    // initial nav with id -1 gets NEW_TASK and CLEAR_TASK.
    boolean notSame = isRoot && (mnItem == null || mnItem.getMenuId() < 0);

    if (notSame) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
          Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    // Otherwise, a command that does not replace gets NO_HISTORY, so the new activity is not kept
    // in the back stack once the user leaves it.
    if (!notSame && !anyPath.isReplace()) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    }
    activity.startActivity(intent);
    postNavigationEvent();
  }

  private void showMasterFragment(Nav pathInfo, Fragment appended) {
    // Skipped after state is saved. Otherwise the main panel is replaced without a back stack
    // entry, so back does not restore the previous master.
    if (fragmentManager.isStateSaved()) {
      return;
    }

    setSideArgument(appended, "master");
    replaceFragment(appended, ViewIds.main_content, false);
    updateTitleLater(appended);
    if (view != null) {
      view.showDebugInfo(pathInfo, appended.getClass().getSimpleName());
    }
  }

  /**
   * When the left panel already shows a fragment in SLAVE scope, or the screen is single-panel,
   * the command goes to a new dual-panel activity instead.
   */
  private void openSlavePanel(NavCommand selection) {
    Fragment curFragment = view.findPanelFragment(Alignment.left);
    boolean sameScope = curFragment instanceof BackHandler
        && ((BackHandler) curFragment).getScope() == SyncMode.SLAVE;
    if (!sameScope && isDualPanel()) {
      Fragment appended = selection.getFragment();
      if (appended == null) {
        return;
      }

      setSideArgument(appended, "slave");
      boolean panelVisible = view.isSecondPanelVisible();
      // A back stack entry is added only when the detail panel was already visible and the command
      // replaces, so back can step through earlier details. The first opening adds none, and on
      // back handleRightPanelBack then hides the panel.
      boolean addToBackStack = panelVisible
          && selection.isReplace();
        
      replaceFragment(appended, ViewIds.detail_content, addToBackStack);
      view.setSecondPanelVisible(true);
      view.showDebugInfo(selection.getNav(), appended.getClass().getSimpleName());
      // On first opening, the new detail fragment is told its SLAVE role and the current master
      // its MASTER role.
      if (!panelVisible) {
        setFragmentPanel(appended, SyncMode.SLAVE);
        // make sure to reset master currentFragment
        Fragment toReset = fragmentManager.findFragmentById(ViewIds.main_content);
        setFragmentPanel(toReset, SyncMode.MASTER);
      }
    } else {
      startDualPanelActivity(selection);
    }
  }

  /**
   * Adds a "side" entry to any existing arguments instead of replacing them, so the fragment can
   * read which panel hosts it.
   */
  private void setSideArgument(Fragment appended, String side) {
    Bundle args = appended.getArguments();
    if (args == null) {
      args = new Bundle();
    }
    args.putString("side", side);
    appended.setArguments(args);
  }

  private void replaceFragment(Fragment appended, int panelId, boolean addToBackStack) {
    FragmentTransaction trx = fragmentManager.beginTransaction();
    trx.replace(panelId, appended, "");
    if (addToBackStack) {
      trx.addToBackStack(null);
    }

    // With state already saved, commitAllowingStateLoss applies a late replacement instead of
    // throwing.
    if (fragmentManager.isStateSaved()) {
      trx.commitAllowingStateLoss();
    } else {
      trx.commit();
    }
  }

  /**
   * The left panel's busy state decides whether back was consumed, both in single mode and when
   * the right panel did not handle it.
   */
  private boolean leftPanelHasContent() {
    boolean isHandled = false;
    Fragment fragment = view.findPanelFragment(Alignment.left);
    if (fragment instanceof BackHandler) {
      isHandled = ((BackHandler) fragment).isBusy();
    }
    return isHandled;
  }

  /**
   * Only applies when the right fragment is a BackHandler. A busy fragment consumes back.
   * Otherwise, with the panel visible and no back stack entries, the panel is hidden and the
   * master returns to INDEPENDENT. With entries left, it returns false.
   */
  private boolean handleRightPanelBack() {
    boolean handled = false;

    Fragment fragment = view.findPanelFragment(Alignment.right);
    if (fragment instanceof BackHandler) {
      BackHandler handler = (BackHandler) fragment;
      handled = handler.isBusy();

      if (!handled && view.isSecondPanelVisible()) {
        int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
          view.setSecondPanelVisible(false);
          handled = true;
          // make sure to reset master scopes
          Fragment toReset = fragmentManager.findFragmentById(ViewIds.main_content);
          setFragmentPanel(toReset, SyncMode.INDEPENDENT);
        }
      }
    }
    return handled;
  }

  @SuppressLint("CheckResult")
  private void refreshSelection() {
    // Fire-and-forget: the subscription is not kept, and a failure is only logged.
    loadInitialSelection()
        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
        .subscribe(this::routeRequest, error -> Logger.warning("DualPanelControllerImpl",
            "Loading initial selection failed: " + error));
  }

  /**
   * Prefers the view's initial navigation. Otherwise it takes the first navigation state, maps its
   * menu items to a command for the first item, and falls back to a command for an empty Nav when
   * no item arrives.
   */
  private io.reactivex.Single<NavCommand> loadInitialSelection() {
    NavCommand intialNav = view.getInitialNavigation();
    if (intialNav == null || intialNav.getNav() == null) {
      return ProductCore.getInstance()
          .getComponent(NavigationComponent.class)
          .getNavigationState()
          .firstElement()
          .flatMap(NavMenuBuilder::observeMenuItems)
          .map(firstMenuObj -> toSelection(firstMenuObj))
          .toSingle(new NavCommand(new Nav("")));
    }
    return io.reactivex.Single.just(intialNav);
  }

  /**
   * Router callback. A fragment in the event data wins, and its rawPath is parsed as the nav (an
   * empty Nav when rawPath is missing); otherwise the command's own fragment and nav are used.
   * Display happens on the main thread, and the null return satisfies the kotlin.Unit callback
   * type.
   */
  private kotlin.Unit handleRouteEvent(NavCommand anyPath, RoutingContext event) {
    Fragment appended = null;
    Nav pathInfo = null;

    if (event.getData().get("fragment") instanceof Fragment) {
      appended = (Fragment) event.getData().get("fragment");
      Object uri = event.getData().get("rawPath");

      pathInfo = uri != null ? new Nav(Uri.parse(uri.toString())) : new Nav("");
    } else {
      appended = anyPath.getFragment();
      pathInfo = anyPath.getNav();
    }

    if (appended != null) {
      Fragment cFragment = appended;
      Nav cPath = pathInfo;
      AppUtils.runOnMainThread(() -> showFragment(cPath, cFragment));
    }

    return null;
  }

  private void routeRequest(NavCommand anyPath) {
    Nav pathInfo = anyPath.getNav() != null ? anyPath.getNav() : new Nav("");

    Map<String, Object> params = new HashMap<>();
    // The router receives a weak reference to the fragment host under currentActivity, so routing
    // does not keep that host alive.
    params.put("currentActivity", new WeakReference<>(view.getFragmentHost()));
    ProductCore.getInstance().getComponent(RouterComponent.class).routeUrl(pathInfo.buildUrl(true), params, event -> {
      return handleRouteEvent(anyPath, event);
    });
  }

  @Override
  public boolean isDualPanel() {
    return mode.equals(PanelMode.dual);
  }

  private void updateTitleLater(Fragment appended) {
    // The title lookup runs on the serial executor, which keeps title updates in order.
    AppExecutors.getSerial().execute(() -> updateTitleAsync(appended));
  }

  private void resolvePanelMode() {
    if (view.hasSecondPanel() && AppUtils.isTabletPortrait()) {
      mode = PanelMode.dual;
    } else {
      mode = PanelMode.single;
    }
  }

  private void setTitleText(CharSequence title) {
    view.setTitle(title);
  }

  /**
   * Single mode clears the whole back stack and still reports back as unhandled unless the left
   * panel is busy. Dual mode first gives the right panel a chance.
   */
  @Override
  public boolean onBackPressed() {
    boolean hasContent = false;
    if (isDualPanel()) {
      hasContent = handleRightPanelBack();
    } else {
      int count = fragmentManager.getBackStackEntryCount();
      if (count > 0) {
        fragmentManager.popBackStack(null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
    }

    if (!hasContent) {
      hasContent = leftPanelHasContent();
    }
    return hasContent;
  }

  @Override
  public void restoreState(Bundle state) {
    // With saved state, dual mode shows the detail panel again if the restored back stack has
    // entries. Without state, the initial selection is loaded and routed.
    if (state != null) {
      if (isDualPanel()) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
          view.setSecondPanelVisible(true);
        }
      }
    } else {
      refreshSelection();
    }
  }

  @Override
  public void navigate(NavCommand anyPath) {
    openPath(anyPath);
  }

  private void openPath(NavCommand anyPath) {
    // Does nothing once state is saved or when the command has no nav. Activity targets start from
    // the application context, which requires NEW_TASK.
    if (fragmentManager.isStateSaved()) {
      return;
    }
    Context ctx = Controller.getAppContext();
    Nav pathInfo = anyPath.getNav();
    if (pathInfo == null) {
      return;
    }

    Logger.warning("DualPanelControllerImpl",
        "Opening path " + pathInfo.toString());

    if (pathInfo.isActivity()) {
      Class<?> aClass = AppUtils.loadClass(pathInfo.getClassName());
      if (aClass != null) {
        Intent intent = new Intent(ctx, aClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
      }
    } else if (!pathInfo.hasClassName()) {
      // A route without a screen (the event guide) runs from this activity, which routeRequest
      // hands on as "currentActivity".
      routeRequest(anyPath);
    } else {
      // Commands with a class name go by sync mode: MASTER and INDEPENDENT start a dual-panel
      // activity, SLAVE opens the detail panel, and other modes are ignored.
      switch (anyPath.getMode()) {
        case MASTER:
        case INDEPENDENT:
          startDualPanelActivity(anyPath);
          break;
        case SLAVE:
          openSlavePanel(anyPath);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onPause() {
    EventBus.unregister(this);
  }

  @Override
  public void onResume() {
    postNavigationEvent();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode,
                               Intent data) {
    // Only unregisters from the event bus; the request code, result and data are not used.
    EventBus.unregister(this);
  }

  private enum PanelMode {
    dual,
    single // no second fragment will appear
  }
}
