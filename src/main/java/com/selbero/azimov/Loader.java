/*
 * Runs app startup as a state machine. setState stores a State value and has processState run the
 * matching step on the main thread, and each step then sets the next one. The steps run in this
 * order: root check, terms, any deep-link routing, event refresh and load, login, app init on a
 * disk executor, database load with progress, security-provider and Play services checks, an
 * optional interstitial, the intro, and finally the launch of DualPanelActivity. Lifecycle
 * callbacks and async results share the state field, the Rx disposables, the dialog field and the
 * stopped, stateSaved and interstitial flags. Every onResume restarts at START, so steps that are
 * already satisfied simply pass through.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.RemoteInput;
import androidx.fragment.app.FragmentActivity;

import app.nav.NavLauncher;

import app.bus.EventBus;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.pritelor.screen.intro.LoaderIntroActivity;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.config2.InfoConfig;

import app.content.CachePrefs;
import app.content.GlobalPrefs;
import app.content.Intro;
import app.content.ModelBootstrap;
import app.content.PreferenceStore;
import app.content.ResourceUtils;
import app.content.Theme;

import database.DatabaseLoader;

import app.database.error.ErrorMapper;
import app.database.error.HttpDatabaseUpdateError;

import dbinit.DbInitEvent;

import io.reactivex.disposables.Disposable;

import app.favorites.EncryptedDatabaseManager;

import app.errors.SharedFailureException;

import app.event.EventDTO;
import app.event.RefreshResult;

import eventerrors.EventErrorDialog;

import com.squareup.otto.Subscribe;

import app.eventselection.EventStatus;
import app.eventselection.EventStatusProvider;

import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder;

import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.rx2.RxConvertKt;
import kotlin.coroutines.EmptyCoroutineContext;

import app.ui2.InterstitialDialogFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;


import kotlin.Unit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.multievent.di.MultiEventComponent;

import analytics.Nav;

import network.NetworkState;

import com.google.android.gms.common.GoogleApiAvailability;

import app.progress.Progress;
import app.progress.ProgressDefaults;

import io.reactivex.Single;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import resources.ResourceInitializer;
import app.resources.StringIds;

import routing.RouteState;
import routing.RoutingContext;

import app.routing.RouterComponent;

import io.reactivex.schedulers.Schedulers;

import security.SecurityChecker;

import com.google.android.gms.security.ProviderInstaller;

import app.setup.AppServices;
import app.setup.UpgradeMessages;

import text.StringUtils;

import app.sync.AppExecutors;
import app.sync.AttendeeSyncManager;

import terms.TermsOfServiceScreen;

import app.ui.DialogFactory;

import app.util.ApiRequestSigner;
import app.util.AppUtils;
import app.util.Logger;

/**
 * Implements InterstitialListener so that the interstitial fragment's onDismiss can move the flow
 * forward. All other steps are private and are reached only through setState.
 */
public class Loader extends AppCompatActivity implements InterstitialDialogFragment.InterstitialListener {

  /**
   * Static, so it outlives a single Loader instance within the process. It becomes true only at
   * ROUTE_TO_FIRST_ACTIVITY. After that, onCreate skips the splash views and INIT_APP jumps
   * straight to the interstitial, skipping initApp and the database, security and maps steps.
   */
  public static boolean isAppInitialized = false;
  SecurityChecker securityChecker;
  /**
   * Set only when the intro activity returns the skip result code. INTRO_DONE then leaves the
   * seen-intro preference unwritten, so the intro is offered again on a later start.
   */
  private boolean introSkipped = false;
  /**
   * The declaration order roughly follows the startup order, but only processState and the
   * callbacks decide transitions. TERMS_OF_USE_ACCEPTED, APP_INITIATED, DATABASE_READY and
   * INTRO_DONE are pass-through steps that each set the next state.
   */
  protected enum State {
    START, CHECK_ROOT, SHOW_TERMS_OF_USE, TERMS_OF_USE_ACCEPTED, RUN_PRESTARTUP_ROUTER, UPDATE_CLUSTER_GUIDE,
    SHOW_MULTI_EVENT_PICKER, LOGIN,
    INIT_APP, APP_INITIATED, LOAD_DATABASE,
    DATABASE_READY,
    CHECK_SECURITY_UPDATE, CHECK_GOOGLE_MAPS_AVAILABLE, GOOGLE_MAPS_AVAILABLE_CHECKED,
    SHOW_INTERSTITIAL_PICTURE, SAVE_INTERSTITIAL_SHOW_TIME,
    INTRO, INTRO_DONE,
    ROUTE_TO_FIRST_ACTIVITY
  }
  /**
   * Read by processState after each setState rather than passed as a parameter. Writes can come
   * from background threads such as initApp or the interstitial timer, and the step itself always
   * runs on the main thread.
   */
  protected State state = State.START;
  /**
   * Tells SAVE_INTERSTITIAL_SHOW_TIME whether to record the display time. It is set together with
   * interstitialDone and is never reset in this class.
   */
  protected boolean interstitialShown = false;
  /**
   * Guard so that only the first of the fragment's onDismiss and the duration timer moves on to
   * SAVE_INTERSTITIAL_SHOW_TIME.
   */
  protected boolean interstitialDone = false;
  /**
   * True from onSaveInstanceState until the next onResume. While it is true, showInterstitial
   * skips showing the fragment, because a fragment transaction cannot be committed after state is
   * saved, and goes to INTRO instead.
   */
  private boolean stateSaved = false;
  /**
   * Starts true, becomes false in onStart and true again in onStop. Error dialogs, the upgrade
   * dialog and progress updates are skipped while it is true.
   */
  private boolean stopped = true;
  /**
   * Set by handlePasswordlessResult when the route chain holds two or more distinct currentEvent
   * codes. launchMainActivity then starts the main activity in a cleared task instead of reusing
   * the top one.
   */
  private boolean multipleEvents = false;

  /**
   * These three are looked up only on a launch before isAppInitialized is true and stay null
   * otherwise, which is why updateProgress checks them for null.
   */
  private View splashView = null;
  private ProgressBar progressBar = null;
  private TextView statusText = null;

  /**
   * Holds the most recent dialog built by showEventPicker, showDatabaseError or showRootWarning so
   * that onStop can dismiss it. Only the latest one is referenced.
   */
  private AlertDialog dialog;

  /**
   * Each request disposable is disposed before its request is started again and in onDestroy. A
   * retry therefore drops the earlier subscription, and no results reach a destroyed activity.
   */
  private Disposable eventDisposable;
  private Disposable eventDataDisposable;
  private Disposable databaseDisposable;

  /**
   * Informed of this activity's pause and resume.
   */
  private final DialogFactory lifecycleTracker;

  {
    // Built in an instance initializer so it exists before onCreate. onPause and onResume report
    // detach and attach to it.
    lifecycleTracker = new DialogFactory(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Only when the config asks for a lock: large screens get sensor landscape and all others get
    // sensor portrait.
    if (AppConfig.isLockDeviceOrientation()) {
      //Lock device orientation, before onCreate
      if (AppUtils.isLargeScreen()) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      }
    }
    new ResourceInitializer(this);
    super.onCreate(savedInstanceState);

    setContentView(ResourceIds.loader);

    securityChecker = new SecurityChecker(this);

    // On the first launch in the process, the splash view is made visible 1000 ms after creation.
    // Later launches never look up or show these views.
    if (!Loader.isAppInitialized) {
      splashView = findViewById(ResourceIds2.loaderSplash);
      progressBar = (ProgressBar) findViewById(ResourceIds2.loaderProgress);
      statusText = (TextView) findViewById(ResourceIds2.loaderStatus);
      splashView.postDelayed(new Runnable() {
        @Override
        public void run() {
          showSplash();
        }
      }, 1000);
    }
    // Receives bus events such as DbInitEvent in onAppDbInitTasksComplete. It is unregistered both
    // in onDestroy and just before the main activity is started.
    EventBus.register(this);

    NetworkState.init();
  }

  private void showSplash() {
    splashView.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // clean up any event-bus subscriptions
    EventBus.unregister(this);
    if (eventDisposable != null) {
      eventDisposable.dispose();
    }
    if (eventDataDisposable != null) {
      eventDataDisposable.dispose();
    }
    if (databaseDisposable != null) {
      databaseDisposable.dispose();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // The replaced intent matters because routePrestartup, getNavigationTarget and
    // launchMainActivity all read getIntent() later.
    super.onNewIntent(intent);

    //Ensure the newest intent is set to make sure correct
    //deep link actions are processed
    setIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // inform the lifecycle tracker that our activity is paused
    lifecycleTracker.onDetach();
  }

  @Override
  protected void onResume() {
    super.onResume();
    stateSaved = false;
    // inform the lifecycle tracker that our activity is resumed
    lifecycleTracker.onAttach();
    // Every resume, including returning from the terms screen, the login flow or a Play services
    // dialog, restarts the whole flow at START. Each step must therefore tolerate being repeated.
    // Accepted terms, an existing sync token and isAppInitialized let the earlier steps pass
    // straight through.
    setState(State.START);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read by showInterstitial to avoid a fragment commit after this point.
    stateSaved = true;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start but only does work when the app version code has changed.
    prepareCachedFiles();
    stopped = false;
  }

  @Override
  protected void onStop() {
      super.onStop();
    stopped = true;
    // clean up any dialogs we might have open already to prevent window leaks
    if (dialog != null) {
      // Only the dialog held in the field is dismissed. Dialogs built into locals, such as the
      // Play services ones, are not tracked here.
      dialog.dismiss();
    }
  }

  /**
   * Subscriber for loadEvent or loadDefaultEvent. Complete moves on to LOGIN. Any other status
   * clears the presenter's status and shows the error dialog, whose confirm button goes to the
   * picker or back to UPDATE_CLUSTER_GUIDE.
   */
  private void handleLoginResult(EventStatusProvider presenter, EventStatus response) throws Exception {
    if (response == EventStatus.Complete) {
      setState(State.LOGIN);
    } else {
      presenter.clearStatus();
      showEventError(response);
    }

  }

  /**
   * Every failure is reported as ErrorInvalidEvent whatever the throwable is. The same presenter
   * instance has its status cleared first.
   */
  private void handleLoginError(EventStatusProvider presenter, Throwable e) throws Exception {
    presenter.clearStatus();
    showEventError(EventStatus.ErrorInvalidEvent);
  }

  private void showEventError(EventStatus status) {
    // only show if can show a modal dialog
    if (!stopped && !isFinishing()) {
        new EventErrorDialog(this).show(status, Loader.this::onErrorDialogConfirmed);
    }
  }

  private void onErrorDialogConfirmed(DialogInterface dialogInterface, int which) {
    // In multi-event mode the user picks again. Otherwise UPDATE_CLUSTER_GUIDE refreshes and tries
    // to load the event once more.
    if (isMultiEvent()) {
      setState(State.SHOW_MULTI_EVENT_PICKER);
    } else {
      setState(State.UPDATE_CLUSTER_GUIDE);
    }
  }

  /**
   * Reuses this activity's own launch intent, so its component and extras are kept and only its
   * data becomes the event guide route. Any deep link in that data is overwritten.
   */
  private void openEventGuide() {
    // point the launch intent at the event guide and start it
    Intent intent = getIntent();
    if (intent!=null) {
      Nav clusterGuideNav = new Nav("/event_guide");
      clusterGuideNav.setSkipCleanup(true);
      intent.setData(clusterGuideNav.toAndroidUri());
    }
    startActivity(intent);
  }

  // runs on background thread
  private void initApp() {
    // Called on the disk executor from INIT_APP, so these blocking steps stay off the main thread.
    // setState then posts the next step back to the main thread.
    ModelBootstrap.checkLocaleChange();
    ModelBootstrap.copyCacheAssets(Controller.getAppContext());
    EncryptedDatabaseManager.ensurePassword();
    setState(State.APP_INITIATED);
  }

  private void showPlayServicesUpdateDialog(final int errorCode) {
    Context context = Loader.this;
    // The app name is formatted into the update message.
    String message = String.format(context.getString(StringIds.playServicesUpdateMessage), context.getString(StringIds.appName));

    // Not cancelable, so the user must choose. Later continues to GOOGLE_MAPS_AVAILABLE_CHECKED;
    // update opens the platform error dialog, and dismissing that dialog finishes Loader.
    AlertDialog dialog = new AlertDialog.Builder(this)
      .setTitle("")
      .setMessage(message)
      .setNegativeButton(StringIds.playServicesUpdateLater, Loader.this::onMapsUpdateSkipped)
      .setPositiveButton(StringIds.playServicesUpdate,
        (dialogInterface, which) -> onPlayServicesRetry(errorCode, dialogInterface, which))
        .setCancelable(false).create();
    dialog.show();
  }

  private void checkGoogleMapsAvailable() {
    // Devices below OpenGL ES 2 skip the Play services check entirely and continue as if it had
    // passed.
    if (!AppUtils.isGlEsAtLeast2(this)) {
      setState(State.GOOGLE_MAPS_AVAILABLE_CHECKED);
      return;
    }
    int errorCode =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());

    // 0 means play services are available
    if (errorCode != 0) {
      // Only errors the user can resolve get the update prompt. Any other error code continues
      // exactly like the available case.
      if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
        showPlayServicesUpdateDialog(errorCode);
      } else {
        setState(State.GOOGLE_MAPS_AVAILABLE_CHECKED);
      }
    } else {
      setState(State.GOOGLE_MAPS_AVAILABLE_CHECKED);
    }
  }

  private void prepareCachedFiles() {
    // When the version code has changed, the copied-files flag and CachePrefs are cleared and the
    // new version is saved, so this runs once per version. The event source's flow is then started
    // in GlobalScope, which is not tied to this activity's lifecycle.
    if (ModelBootstrap.isVersionChanged()) {
      // cached files are copied again
      GlobalPrefs.getInstance().remove("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");
      CachePrefs.getInstance().clear();
      ModelBootstrap.saveVersionCode();
      FlowKt.launchIn(
        ProductCore.getInstance().getComponent(MultiEventComponent.class).getEventSource().getEvents(), GlobalScope.INSTANCE);
    }
  }

  private void showPlayServicesErrorDialog(final int errorCode) {
    Activity activity = this;
    // Request code 0. The platform may return null, in which case nothing is shown and no state is
    // set from here.
    Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, 0);
    if (dialog != null) {
      // However the platform dialog is dismissed, Loader finishes.
      dialog.setOnDismissListener(Loader.this::onStateDialogDismissed);
      dialog.show();
    }
  }

  private void onStateDialogDismissed(DialogInterface dialog) {
    finish();
  }

  private void markTermsAccepted() {
    // Starts sync only if it is needed. No acceptance flag is written here; SHOW_TERMS_OF_USE
    // relies on needsAcceptance to decide.
    ProductCore.getInstance().startSyncIfNeeded();
  }

  private EventDTO getCurrentEvent() {
    // Builds fresh app info on each call. A null event means no current event, which handleLogin
    // and loadCurrentEvent route to the picker.
    EventDTO currentEvent = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getEvent();

    return currentEvent;
  }

  private void showTermsOfUse() {
    TermsOfServiceScreen presenter = ProductCore.getInstance().getModule(TermsOfServiceScreen.class);
    Uri termsOfUseUri = Uri.parse(presenter.getPath());
    // When the launch has data, it is appended as a redirect query parameter. A terms path P with
    // data D becomes P?redirect= followed by the encoded D.
    Uri potentialNavigationUri = getIntent().getData();
    if (potentialNavigationUri!=null) {
      Uri.Builder termsOfUseWithDestination = termsOfUseUri.buildUpon();
      termsOfUseWithDestination.appendQueryParameter("redirect", potentialNavigationUri.toString());
      termsOfUseUri = termsOfUseWithDestination.build();
    }

    NavLauncher.Builder builder = new NavLauncher.Builder().setToolbarColorRes(ResourceIdsOne.toolbarColor)
            .setToolbarTextColorRes(ResourceIdsOne.toolbarTextColor)
            .setShowToolBar(true);
    // Loader does not wait for a result here. When the user returns, onResume restarts at START
    // and the terms step checks needsAcceptance again.
    builder.build().launch(this, termsOfUseUri);
  }

  private void routeToEventOrFinish() {
    // Called after the upgrade dialog is closed. A local database means the load is tried again;
    // otherwise multi-event mode goes to the picker and single-event mode finishes.
    boolean dataPresent = ProductCore.getInstance().getComponent(AppServices.class).createLocalDataSource().getDatabase()!=null;
    if (dataPresent) {
      setState(State.LOAD_DATABASE);
    } else {
      if (isMultiEvent()) {
        setState(State.SHOW_MULTI_EVENT_PICKER);
      } else {
        finish();
      }
    }
  }

  private void updateClusterGuide() {
    if (eventDisposable != null) {
      eventDisposable.dispose();
    }

    // Refreshes on the io scheduler and delivers on the main thread. Success and error both end in
    // loadCurrentEvent, so a failed refresh falls back to the event already known.
    eventDisposable = ProductCore.getInstance().getComponent(MultiEventComponent.class).createRouter().refresh()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleEventLoaded, Loader.this::onEventLoadError);
  }

  /**
   * Login callback. True or an existing sync token refreshes the event. Null goes to the picker,
   * or finishAffinity closes the whole task when there is a single event. False without a token
   * sets no state until the next resume restarts at START.
   */
  private void handleClusterGuideResult(Boolean loggedIn) {
    boolean loggedInToCluster = AttendeeSyncManager.getInstance().hasSyncToken();
    if ((loggedIn != null && loggedIn) || loggedInToCluster) {

      setState(State.UPDATE_CLUSTER_GUIDE);

    } else if (loggedIn == null) {

      if (isMultiEvent()) {
        setState(State.SHOW_MULTI_EVENT_PICKER);
      } else {
        finishAffinity();
      }
    }
  }

  private boolean isMultiEvent() {
    // A new list presenter is created on each call just to ask isEnabled.
    boolean multiEvent = ProductCore.getInstance().getComponent(MultiEventComponent.class).createListPresenter().isEnabled();
    return multiEvent;
  }

  private void onEventLoadError(Throwable e) throws Exception {
    // continue with the current event
    loadCurrentEvent();
  }

  private void handleEventLoaded(RefreshResult result) throws Exception {
    // A null result or RefreshResult.Unchanged counts as no change. Only a changed result reloads
    // the event in AppInfoProvider before the current event is loaded.
    boolean updated = result != null && !(result instanceof RefreshResult.Unchanged);
    // if the cluster guide changed then rebuild the app info
    if (updated) {
      ProductCore.getInstance().getComponent(AppInfoProvider.class).reloadEvent();
    }

    loadCurrentEvent();
  }

  private void loadCurrentEvent() {
    if (eventDataDisposable != null) {
      eventDataDisposable.dispose();
    }
    EventDTO event = getCurrentEvent();
    // No event in multi-event mode goes to the picker. No event in single-event mode loads the
    // default event. Otherwise the event is loaded by its code.
    if (event == null && isMultiEvent()) {
      setState(State.SHOW_MULTI_EVENT_PICKER);
    } else {
      EventStatusProvider presenter = ProductCore.getInstance().getComponent(MultiEventComponent.class).createListPresenter();
      Single<EventStatus> request = event == null ? presenter.loadDefaultEvent() : presenter.loadEvent(event.getCode());
      eventDataDisposable = request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
              .subscribe(status -> handleLoginResult(presenter, status), e -> handleLoginError(presenter, e));
    }
  }

  private void launchMainActivity() {
    // Comes from the intent data or the navigation extra, and is null when neither is present.
    Nav navigationUri = getNavigationTarget();

    // When Loader sits above other activities and has no target, it finishes, and the isFinishing
    // check below then returns without starting anything.
    if (!isTaskRoot() && navigationUri==null) {
      finish();
      overridePendingTransition(0, 0);
    }

    if (isFinishing()) {
      // activity is finishing, do not launch anything else
      return;
    }

    Intent homeIntent = new Intent("android.intent.action.MAIN");

    homeIntent.setClass(this, DualPanelActivity.class);

    int notificationId = -1;
    // The notification is cancelled only for launches without data that carry the id extra. The
    // getIntExtra default is never used because hasExtra is checked first.
    if (getIntent().getData() == null) {
      // clear the notification that launched us
      if (getIntent().hasExtra("com.selbero.azimov.constants.NOTIFICATION_ID")) {
        notificationId = getIntent().getIntExtra("com.selbero.azimov.constants.NOTIFICATION_ID", 0);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
          manager.cancel(notificationId);
        }
      }
    }

    if (navigationUri != null) {
      // pass the navigation target on to the main activity
      homeIntent.putExtra("navigation", navigationUri.toAndroidUri());

      // With a target: a single event reuses the top main activity, while multiple events clear
      // the task so the main activity starts fresh. Without a target, an existing instance is
      // brought to the front.
      if (!multipleEvents) {
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
      } else {
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      }

    } else {
      homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
              | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    // Unregistered before the main activity starts, so no bus events reach this activity while it
    // finishes.
    EventBus.unregister(Loader.this);

    startActivity(homeIntent);

    finish();
    // Passing 0 and 0 removes the transition animations for both finish calls.
    overridePendingTransition(0, 0);
  }
  /**
   * Shows the upgrade message dialog. Both the dismiss button and cancelling go to
   * routeToEventOrFinish. The store button appears only when a store URL is set, and it just opens
   * the link without setting a state.
   */
  public void showEventPicker() {
    if (!stopped && !isFinishing()) {
      // reset progress
      updateProgress(ProgressDefaults.UNKNOWN);

      ProductCore core = ProductCore.getInstance();
      UpgradeMessages upgradeMessages = core.getComponent(AppServices.class).createUpgradeMessages();
      Loader self = this;
      AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(upgradeMessages.getTitleText())
        .setMessage(upgradeMessages.getMessageText())
        .setNegativeButton(upgradeMessages.getDismissText(), self::onEventPromptConfirmed);

      String storeUrl = core.getComponent(AppInfoProvider.class).buildAppInfo().getPlaystoreUpgradeUrl();
      if (!StringUtils.isEmpty(storeUrl)) {
        Activity activity = this;
        builder.setPositiveButton(upgradeMessages.getOpenStoreText(), (d, w)->openExternalLink(activity,storeUrl,d,w));
      }
      dialog = builder.create();
      dialog.setOnCancelListener(this::onEventPromptCancelled);
      if (!isFinishing()) {
        dialog.show();
      }
    }
  }
  private static void openExternalLink(Activity activity, String storeUrl, DialogInterface d,
                                       int w) {
    AppUtils.openWebLink(activity, storeUrl);
  }

  private void onEventPromptCancelled(DialogInterface d) {
    routeToEventOrFinish();
  }
  private void onEventPromptConfirmed(DialogInterface d, int w) {
    routeToEventOrFinish();
  }
  private boolean shouldShowInterstitial() {
    // Example: with a 24-hour interval the threshold is 24 × 3600 × 1000 = 86,400,000 ms. Because
    // hours is a long, the product cannot overflow int. With no stored time (0) the check passes,
    // and an interval of 0 always passes.
    long lastShow = PreferenceStore.getDefault().getLong("PREF_interstitial_last_shown", 0);
    long hours = InfoConfig.getInterstitialIntervalHours();
    long intervalMillis = hours * 3600 * 1000;
    boolean shouldShow = System.currentTimeMillis() - lastShow >= intervalMillis;
    return shouldShow;
  }

  private void loadDatabase() {
    if (databaseDisposable != null) {
      databaseDisposable.dispose();
    }

    ProductCore productCore = ProductCore.getInstance();
    // The default event code from app info selects which database to load.
    String eventCode = productCore.getComponent(AppInfoProvider.class).buildAppInfo().getDefaultEventCode();

    // if no event code, start with an empty database
    if (eventCode == null) {
      eventCode = "";
    }

    Loader self = this;

    ErrorMapper errorMapper = new ErrorMapper(self);

    // The repository's Flow becomes an Observable that runs on io and delivers on the main thread.
    // Each LoadEvent goes to handleDatabaseLoadState, and any stream error is mapped to a message
    // for the retry dialog.
    databaseDisposable = RxConvertKt.asObservable(
            productCore.getComponent(AppServices.class).createRepository().load(new DatabaseLoader.LoadRequest(eventCode)), EmptyCoroutineContext.INSTANCE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
        (DatabaseLoader.LoadEvent event) -> {
          handleDatabaseLoadState(errorMapper, event);
        }, (Throwable e) -> {
          showDatabaseLoadError(errorMapper, e);
        });
  }

  private void showDatabaseLoadError(ErrorMapper errorMapper, Throwable error) throws Exception {
    // ErrorMapper turns the throwable into the user-facing message that showDatabaseError then
    // compares with the network error text.
    final String message = errorMapper.mapError(error).getMessage();
    showDatabaseError(message);
  }

  private void handleDatabaseLoadState(
    ErrorMapper errorMapper,
    DatabaseLoader.LoadEvent event
  ) throws Exception {
    // Started, Finished and Done reset the bar to indeterminate, and Loading shows its percent.
    // Both Finished and Done advance to DATABASE_READY. NotFound and Failed open a dialog instead.
    // Any other event type is only logged.
    if (event instanceof DatabaseLoader.LoadEvent.Started) {
      updateProgress(ProgressDefaults.UNKNOWN);
    } else if (event instanceof DatabaseLoader.LoadEvent.Loading) {
      updateProgress(((DatabaseLoader.LoadEvent.Loading) event).getProgress());
    } else if (event instanceof DatabaseLoader.LoadEvent.NotFound) {
      showDatabaseError(getString(StringIds.databaseNotFound));
    } else if (event instanceof DatabaseLoader.LoadEvent.Finished) {
      updateProgress(ProgressDefaults.UNKNOWN);
      setState(State.DATABASE_READY);
    } else if (event instanceof DatabaseLoader.LoadEvent.Done) {
      updateProgress(ProgressDefaults.UNKNOWN);
      setState(State.DATABASE_READY);
    } else if (event instanceof DatabaseLoader.LoadEvent.Failed) {
      DatabaseLoader.LoadEvent.Failed failed = ((DatabaseLoader.LoadEvent.Failed) event);
      Throwable error = failed.getError();
      // A Failed event carrying HttpDatabaseUpdateError with status code 4016 opens the upgrade
      // dialog instead of the error dialog.
      if (error instanceof HttpDatabaseUpdateError && ((HttpDatabaseUpdateError) error).getStatusCode() == 4016) {
        showEventPicker();
      } else {
        final String message = errorMapper.mapError(error).getMessage();
        showDatabaseError(message);
      }
    }
    // Logged for every event, including types that matched no branch.
    Logger.verbose("Loader", "loadDatabase: " + event);
  }

  private void resetDatabase(DialogInterface dialog, int which) {
    // Clears the current database name and relaunches the class from getMainActivityClass, which
    // restarts the flow from a new activity.
    ProductCore.getInstance().getComponent(AppInfoProvider.class).setCurrentDbName(null);
    AppUtils.relaunchActivity(this, getMainActivityClass());
  }

  private void handleNavigationResult(Boolean response) {
    Intent intent = getIntent();
    if (intent!=null) {
      // Removing the navigation extra means getNavigationTarget no longer returns it once the
      // tokens are handled.
      intent.removeExtra("navigation");
    }
    boolean authenticated = AttendeeSyncManager.getInstance().hasSyncToken();
    // && binds tighter than ||. Example: a non-null response with no token in multi-event mode
    // goes to the picker. A true response or an existing token refreshes. A false response with no
    // token in single-event mode shows the error and restarts at START.
    if (response!=null && !authenticated && isMultiEvent()) {
      setState(State.SHOW_MULTI_EVENT_PICKER);
    } else if(response!=null && response || authenticated) {
      setState(State.UPDATE_CLUSTER_GUIDE);
    } else {
      FeedbackFactory.fromDefaultController().setTextResource(StringIds.loginError).show();
      setState(State.START);
    }
  }

  private static void showPasswordlessToast() {
    FeedbackFactory.fromDefaultController().setTextResource(StringIds.passwordlessLoginSuccess).setDuration(MessageBuilder.Duration.LONG).show();
  }
  /**
   * Router callback; it returns null because Kotlin expects a Unit result. For a non-completed
   * route, Failed shows a message, Cancelled finishes the activity and stops, and every other case
   * clears the intent data so the deep link is not routed again. A completed passwordless login
   * shows a toast and points the data at /first-screen.
   */
  private Unit handlePasswordlessResult(WeakReference<FragmentActivity> activityWeakReference, RoutingContext route) {
    RouteState status = route.getState();
    // Completed and Cancelled are singletons, so they are compared by identity.
    if (status != RouteState.Completed.INSTANCE) {
      if (status instanceof RouteState.Failed) {
        Throwable error = (((RouteState.Failed)route.getState()).getError());
        Activity activity = activityWeakReference.get();
        // The activity may already be collected; then no message is shown.
        if (activity != null) {
          // a SharedFailureException cause gets its own message
          String passwordRecoveryError = (error != null && error.getCause() != null &&
                  error.getCause() instanceof SharedFailureException) ?
                  activity.getText(StringIds.passwordlessLinkUsed).toString() : activity.getText(StringIds.passwordlessLoginFailed).toString();
          FeedbackFactory.fromDefaultController().setText(passwordRecoveryError).setDuration(MessageBuilder.Duration.LONG).show();
        }
      }
      if (status == RouteState.Cancelled.INSTANCE) {
        // get Activity from WeakReference
        Activity activity = activityWeakReference.get();
        if (activity != null) {
          activity.finish();
        }

        return null;
      }
      Intent intent = getIntent();
      if (intent!=null) {
        intent.removeExtra("navigation");
        intent.setData(null);
      }
    } else if (route.getData().containsKey("passwordlessResult")) {
      Boolean success = ((Boolean) route.getData().get("passwordlessResult"));
      if (success!=null && success) {
        // The toast is posted to the main thread because this callback may run elsewhere.
        AppUtils.runOnMainThread(Loader::showPasswordlessToast);
        // replace the target with the first screen, without navigation
        Intent intent = getIntent();
        if (intent!= null) {
          intent.removeExtra("navigation");
          intent.setData(Uri.parse("/first-screen"));
        }
      }
    }

    // Walks from this route up through its parents and collects distinct currentEvent codes. Codes
    // a, a give a size of 1 and leave multipleEvents false; a, b give 2 and make it true.
    Set<String> eventCodes = new HashSet<>();
    while (route!=null) {
      Object applicationCode = route.getData().get("currentEvent");
      if (applicationCode!=null) {
        eventCodes.add(applicationCode.toString());
      }
      route = route.getParent();
    }
    this.multipleEvents = eventCodes.size() >= 2;
    setState(State.UPDATE_CLUSTER_GUIDE);
    return null;
  }

  private void processDeepLink(WeakReference<FragmentActivity> activityWeakReference, Uri path) {
    Map<String,Object> params = new HashMap<>();

    // The activity travels to the router as a weak reference, so the params map does not hold it
    // strongly.
    params.put("currentActivity", activityWeakReference);

    ProductCore.getInstance().getComponent(RouterComponent.class).routeUrl(path.toString(), params,
            route -> handlePasswordlessResult(activityWeakReference, route));
  }

  private void startIntro() {
    // run blocking code of setup on background thread
    Loader self = this;
    // The intro decision is bounced through the disk executor and then back to the main thread by
    // checkIntroAndContinue.
    AppExecutors.getDisk().execute(self::checkIntroAndContinue);
  }

  private void checkIntroAndContinue() {
    try {
      AppUtils.runOnMainThread(this::showIntroIfNeeded);
    } catch (Throwable e) {
      //Set done on exception to avoid getting stuck during intro
      setState(State.INTRO_DONE);
    }
  }

  private void showIntroIfNeeded() {
    if (shouldShowIntro()) {
      startIntroActivity();
    } else {
      setState(State.INTRO_DONE);
    }
  }

  private boolean shouldShowIntro() {
    // The intro is shown only when startup intro pages exist and the seen-intro preference is
    // still false.
    List<Intro> introList = Intro.getIntros(Intro.IntroPage.STARTUP);
    boolean didSeeIntro = PreferenceStore.getDefault()
      .getBoolean("PREF_had_seen_intro_screen", false);
    if (!introList.isEmpty() && !didSeeIntro) {
      return true;
    }
    return false;
  }

  protected void startIntroActivity() {
    Intent intent = new Intent(this, LoaderIntroActivity.class);
    // This request code is the one onActivityResult checks for.
    startActivityForResult(intent, 0xd5);
  }

  public static Class<?> getMainActivityClass() {
    // Used by resetDatabase as the class to relaunch.
    return AppConfig.getLoaderClass();
  }

  private boolean isRootCheckPassed() {
    return securityChecker.isPassed();
  }

  private boolean isOnboardingNeeded() {
    return AppConfig.isConfiguredByResources();
  }

  private void beginRootCheck() {
    setState(State.CHECK_ROOT);
  }

  // MUST NOT be run on background thread
  private void processState() {
    // Once finishing, no step runs, so callbacks that arrive after finish cannot start dialogs or
    // activities.
    if (isFinishing()) {
      finish();
      return;
    }

    Logger.warning("Loader", "load step: " + state);

    Loader self = this;
    switch (state) {
      case CHECK_ROOT:
        // The warning appears only when both checks return true. Its single button finishes
        // Loader, so the flow stops there.
        if (isRootCheckPassed() && isOnboardingNeeded()) {
          showRootWarning();
        } else {
          setState(State.SHOW_TERMS_OF_USE);
        }

        break;
      case INIT_APP:
        // When already initialized, app init and the database, security and maps steps are
        // skipped, and the flow goes straight to the interstitial.
        if (!isAppInitialized) {
          AppExecutors.getDisk().execute(self::initApp);
        } else {
          setState(State.SHOW_INTERSTITIAL_PICTURE);
        }
        break;
      case DATABASE_READY:
        setState(State.CHECK_SECURITY_UPDATE);
        break;
      case CHECK_SECURITY_UPDATE:
        checkSecurityUpdate();
        break;
      case CHECK_GOOGLE_MAPS_AVAILABLE:
        checkGoogleMapsAvailable();
        break;
      case GOOGLE_MAPS_AVAILABLE_CHECKED:
      // Both states share the interstitial check, which runs on the disk executor.
      case SHOW_INTERSTITIAL_PICTURE:
        runInterstitialCheck();
        break;
      case APP_INITIATED:
        setState(State.LOAD_DATABASE);
        break;

      case START:
        // beginRootCheck is posted through ProductCore with this activity as the second argument,
        // and it then sets CHECK_ROOT.
        ProductCore.getInstance().postRunnable(self::beginRootCheck, this);
        break;

      case SHOW_TERMS_OF_USE:
        TermsOfServiceScreen presenter = ProductCore.getInstance().getModule(TermsOfServiceScreen.class);
        // When acceptance is needed, the terms screen is launched and no state is set. The flow
        // continues on the next resume.
        if (presenter.createTosUseCase().needsAcceptance()) {
          showTermsOfUse();
        } else {
          setState(State.TERMS_OF_USE_ACCEPTED);
        }
        break;

      case TERMS_OF_USE_ACCEPTED:
        markTermsAccepted();
        setState(State.RUN_PRESTARTUP_ROUTER);
        break;

      case RUN_PRESTARTUP_ROUTER:
        routePrestartup();
        break;

      case UPDATE_CLUSTER_GUIDE:
        updateClusterGuide();
        break;
      case SHOW_MULTI_EVENT_PICKER:
        openEventGuide();
        break;

      case LOGIN:
        handleLogin();

        break;
      case LOAD_DATABASE:
        loadDatabase();
        break;

      case SAVE_INTERSTITIAL_SHOW_TIME:
        if (interstitialShown) {
          // The time is written only when the interstitial was actually displayed, so the interval
          // counts from the last display.
          PreferenceStore.getDefault().putLong("PREF_interstitial_last_shown",
            System.currentTimeMillis());
        }
        setState(State.INTRO);
        break;
      case INTRO:
        startIntro();
        break;

      case INTRO_DONE:
        if (!introSkipped) {
          PreferenceStore.getDefault().putBoolean("PREF_had_seen_intro_screen", true);
        }
        setState(State.ROUTE_TO_FIRST_ACTIVITY);
        break;

      case ROUTE_TO_FIRST_ACTIVITY:
        // Set before the launch so that a later Loader in the same process takes the short path.
        Loader.isAppInitialized = true;
        launchMainActivity();
        break;

      default:
        break;
    }
  }

  /**
   * Order matters. No event goes to the picker even in single-event mode, unlike loadCurrentEvent.
   * An existing token, or an event that needs no login, goes to INIT_APP. A login-required event
   * either stores credentials from a matching navigation link or shows the login dialog.
   */
  private void handleLogin() {
    EventDTO event = getCurrentEvent();
    if (event == null) {
      setState(State.SHOW_MULTI_EVENT_PICKER);
    } else if (AttendeeSyncManager.getInstance().hasSyncToken()) {
      //Logged in previously
      setState(State.INIT_APP);
    } else if (event.isLoginRequired()) {
      Nav navUri = getNavigationTarget();
      if (navUri!=null && navUri.isLoginWithCredentials()) {
        resolveNavigation(navUri);
      } else {
        //Calls sync manager with login dialogs
        showLoginDialog();
      }
    } else {
      //Event which doesn't require authentication
      setState(State.INIT_APP);
    }
  }

  private void showLoginDialog() {
    // The login outcome arrives in handleClusterGuideResult.
    AttendeeSyncManager.getInstance().requestLogin(this, this::handleClusterGuideResult);
  }

  private void resolveNavigation(Nav navUri) {
    Loader self =this;
    AttendeeSyncManager syncManager = AttendeeSyncManager.getInstance();
    // The token and refresh values come from the navigation link, and the result arrives in
    // handleNavigationResult.
    syncManager.storeTokens(navUri.getToken(), navUri.getRefresh(), self::handleNavigationResult);
  }

  private void routePrestartup() {

    // With data, routing runs on the serial executor and continues through
    // handlePasswordlessResult, which ends in UPDATE_CLUSTER_GUIDE unless the route was cancelled.
    // Without data, the refresh starts directly.
    Uri uri = getIntent().getData();
    if (uri!=null) {
      Loader self = this;
      WeakReference<FragmentActivity> activityWeakReference = new WeakReference<FragmentActivity>(this);
        AppExecutors.getSerial().execute(()->{
          self.processDeepLink(activityWeakReference, uri);
        });
    } else {
      setState(State.UPDATE_CLUSTER_GUIDE);
    }
  }

  private Nav getNavigationTarget() {
      // Intent data wins over the navigation extra.
      Uri uri = getIntent().getData();
    if (uri ==null) {
      uri = (Uri) getIntent().getParcelableExtra("navigation");
    }
    if (uri!=null) {
      String path = uri.getPath();
      // For message paths that carry RemoteInput results, the voice reply text is attached to the
      // link. Example: replying ok to a notification for /messages/5 yields a link to that path
      // with message ok.
      if (path != null && path.startsWith("/messages")) {
        Bundle bundle = RemoteInput.getResultsFromIntent(this.getIntent());
        if (bundle != null) {
          CharSequence voiceReply = bundle.getCharSequence("extra_voice_reply");
          Nav nc = new Nav(uri);
          if (voiceReply != null) {
            nc.setMessage(voiceReply.toString());
          }
          uri = nc.toAndroidUri();
        }
      }
    }
    if (uri!=null) {
      return new Nav(uri);
    }
    return null;
  }

  private void setState(State state) {
    // The field is written on the caller's thread and processState runs through runOnMainThread,
    // so callers on any thread can advance the flow.
    this.state = state;
    Loader self = this;
    AppUtils.runOnMainThread(self::processState);
  }

  private void updateProgress(Progress progress) {
    if (!stopped && !isFinishing()) {
      if (progressBar != null) {
        // The bar is hidden while switching between determinate and indeterminate, and only when
        // the mode actually changes.
        if (progressBar.isIndeterminate() != progress.isUnknown()) {
          progressBar.setVisibility(View.INVISIBLE);
          progressBar.setIndeterminate(progress.isUnknown());
          progressBar.setVisibility(View.VISIBLE);
        }
        // Passing true animates the change to the new percent.
        progressBar.setProgress(progress.getPercent(), true);
      }
      if (statusText != null) {
        // The downloading text appears only for known progress.
        if (progress.isUnknown()) {
          statusText.setVisibility(View.GONE);
        } else {
          statusText.setText(StringIds.downloadingDatabase);
          statusText.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  public void showDatabaseError(String errorMessage) {
    Logger.verbose("Loader", "onDatabaseDownloadError: " + errorMessage);

    if (!stopped && !isFinishing()) {
      // reset progress
      updateProgress(ProgressDefaults.UNKNOWN);

      dialog = new AlertDialog.Builder(this).setMessage(errorMessage).create();
      // appRetryString holds the network error text and appErrorString holds the retry label. The
      // comparison ignores case against the mapped message.
      final String appRetryString = getString(StringIds.networkError);
      final String appErrorString = getString(StringIds.retry);
      final String cancelErrorString = getString(StringIds.cancel);
      final String dbErrorString = getString(StringIds.resetEvent);

      Loader self = this;
      // For the network error message, the negative button opens Wi-Fi settings. For any other
      // message, it retries the load.
      if (appRetryString.equalsIgnoreCase(errorMessage)) {
        //Network error
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
          cancelErrorString,
          Loader::onDatabaseRetryCancelled
        );

      } else {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
          appErrorString,
          self::onDatabaseRetry
        );
      }
      // The positive button always offers resetting the event through resetDatabase.
      dialog.setButton(DialogInterface.BUTTON_POSITIVE,
        dbErrorString,
        self::resetDatabase);

      // Cancelling the dialog, for example with back, finishes Loader.
      dialog.setOnCancelListener(self::onCancelFinish
      );

      if (!isFinishing()) {
        dialog.show();
      }
    }
  }

  private void onCancelFinish(DialogInterface dialog) {
    finish();
  }

  private void onDatabaseRetry(DialogInterface dialog, int which) {
    //retry loading
    setState(State.LOAD_DATABASE);
  }

  private static void onDatabaseRetryCancelled(DialogInterface dialog, int which) {
    // No state is set, so the load is tried again only after the next resume restarts at START.
    ApiRequestSigner.openWifiSettings();
  }

  private static void onThemeFilesDownloaded(Boolean downloaded) {

  }

  /**
   * Bus subscriber. It only starts the theme asset check. DATABASE_READY is set here only if
   * starting that check throws.
   */
  @Subscribe
  public void onAppDbInitTasksComplete(DbInitEvent event) {
    try {
      // check theme assets from the DB asynchronously
        Theme.checkAssetsAsync(Loader::onThemeFilesDownloaded);
    } catch (Exception e) {
      Logger.logError("Loader", "Error while downloading theme files from the db", e);
      setState(State.DATABASE_READY);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the intro's request code is handled. Each matched result code either finishes the
    // intro, marks it skipped, or finishes Loader; any other code, including a plain cancel, shows
    // the intro again.
    if (requestCode == 0xd5) {
      if (resultCode == 0x156) {
        setState(State.INTRO_DONE);
      } else if (resultCode == 0x14d) {
        // intro was skipped
        introSkipped = true;
        setState(State.INTRO_DONE);
      } else if (resultCode == 0x12c) {
        // stop loader by finishing itself
        finish();
      } else {
        // show the intro again
        setState(State.INTRO);
      }
    }
    // The superclass is still called so fragments get their results.
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void showRootWarning() {
    Loader self = this;
    // Not cancelable, and its only button finishes Loader.
    dialog = new AlertDialog.Builder(this).setTitle(AccessibilityStrings.rootedTitle()).setMessage(
      AccessibilityStrings.rootedMessage()).setCancelable(false)
      .setNegativeButton(AccessibilityStrings.rootedButtonClose(), self::onTermsDialogNegative
      ).create();
    if (!isFinishing()) {
      dialog.show();
    }
  }

  private void onTermsDialogNegative(DialogInterface dialog, int which) {
    finish();
  }

  @Override
  public void onDismiss() {
    // The timer in showInterstitial checks the same flag, so whichever fires first wins and the
    // other does nothing.
    if (!interstitialDone) {
      interstitialDone = true;
      interstitialShown = true;
      setState(State.SAVE_INTERSTITIAL_SHOW_TIME);
    }
  }

  private void showInterstitial() {
    // determine if interstitial dialog should be shown
    boolean showInterstitial = shouldShowInterstitial();
    // Shown only when the interval has elapsed and either a tall picture is configured or the
    // local drawable name resolves to a resource id above 0. Otherwise the flow goes straight to
    // INTRO.
    if (showInterstitial) {
      if (InfoConfig.isInterstitialPictureTall()
        || 0 < ResourceUtils
        .getResourceId("drawable", InfoConfig.getInterstitialPictureLocal())) {
        // stop if the state has been saved
        if (stateSaved) {
          setState(State.INTRO);
        } else {
          InterstitialDialogFragment fragment = new InterstitialDialogFragment();
          fragment.show(getSupportFragmentManager(), "interstitial");
          // The timer task runs once after the configured number of seconds on the timer's own
          // thread. It advances only if the dismiss has not already done so and Loader is neither
          // stopped nor finishing.
          Timer interstitialTimer = new Timer();
          interstitialTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              if (!interstitialDone && !stopped && !isFinishing()) {
                interstitialDone = true;
                interstitialShown = true;
                setState(State.SAVE_INTERSTITIAL_SHOW_TIME);
              }
            }
          }, TimeUnit.SECONDS.toMillis(InfoConfig.getInterstitialDurationSecs()));
        }
      } else {
        setState(State.INTRO);
      }
    } else {
      setState(State.INTRO);
    }
  }

  private void runInterstitialCheck() {
    // Runs on the disk executor because reading preferences and resolving resources may block.
    AppExecutors.getDisk().execute(this::showInterstitial);
  }

  private void onMapsUpdateSkipped(DialogInterface dialog, int which) {
    //User consents to not updating play services
    setState(State.GOOGLE_MAPS_AVAILABLE_CHECKED);
  }



  private void onPlayServicesRetry(final int errorCode,
                                   DialogInterface dialog, int which) {
    // The platform error dialog is shown next, and when it is dismissed Loader finishes.
    showPlayServicesErrorDialog(errorCode);
  }
  /**
   * Checks for any pending network security updates and ensures updates are
   * installed before continuing.
   */
  private void checkSecurityUpdate() {
    // Success moves on to the Play services check. A resolvable failure shows the update prompt.
    // Any other failure skips the maps check and continues to GOOGLE_MAPS_AVAILABLE_CHECKED.
    ProviderInstaller.installIfNeededAsync(
      this,
      new ProviderInstaller.ProviderInstallListener() {
        @Override
        public void onProviderInstallFailed(
          int errorCode,
          Intent recoveryIntent
        ) {
          if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
            showPlayServicesUpdateDialog(errorCode);
          } else {
            setState(State.GOOGLE_MAPS_AVAILABLE_CHECKED);
          }
        }

        @Override
        public void onProviderInstalled() {
          setState(State.CHECK_GOOGLE_MAPS_AVAILABLE);
        }
      });
  }
}
