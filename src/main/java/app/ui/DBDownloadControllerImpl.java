/*
 * Drives the offline database download and update for a dual-panel screen. On start it shows a
 * one-time download dialog when the local database is empty, then subscribes to an update request
 * and to its progress stream. Progress and failure messages fan out through a weakly held listener
 * set that contains this controller, the download dialog and the toolbar's progress listener, and
 * this controller turns them into a loading bar or a feedback message. Lifecycle calls set the
 * order: onStart registers and checks, onResume and onPause toggle the event bus subscription used
 * for retries, and onDestroy drops listeners, pending dismissals and subscriptions.
 */
package app.ui;

import com.squareup.otto.Subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import app.access.DatabaseUpdateUseCase;
import app.adapter.DBDownloadController;
import app.adapter.DownloadListener;
import app.adapter.DualPanelView;
import app.bus.EventBus;
import app.content.ModelBootstrap;
import app.content.ModelDatabase;
import app.content.PreferenceStore;
import app.database.error.ErrorMapper;
import app.database.error.HttpDatabaseUpdateError;
import app.download.DownloadDialog;
import app.events.RetryDownloadEvent;
import app.extensions.FlowExtensionKt;
import app.progress.Progress;
import app.resources.StringIds;
import app.setup.AppServices;
import app.setup.UpgradeMessages;
import app.sync.AppExecutors;
import text.StringUtils;
import ui.feedback.FeedbackFactory;
import app.util.ApiRequestSigner;
import app.util.AppUtils;
import app.util.Logger;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

public class DBDownloadControllerImpl implements DBDownloadController, DownloadListener {
  /**
   * Held weakly so the controller does not keep a destroyed screen alive; every use goes through
   * getActivity or get and tolerates null.
   */
  private final WeakReference<DualPanelView> activityRef;
  private final Context context = Controller.getAppContext();
  private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
  private DownloadDialog downloadDialog;
  /**
   * Created lazily by registerHandler and set to null by onDestroy, so each use checks for null;
   * onStart rebuilds it.
   */
  private DownloadListeners listenerHolder;
  /**
   * Runs the delayed dialog dismissal on the main thread; onDestroy clears its pending callbacks.
   */
  private final Handler dismissHandler = new Handler(Looper.getMainLooper());

  public DBDownloadControllerImpl(DualPanelView activity, Bundle state) {
    this.activityRef = new WeakReference<>(activity);
    // Registration comes first so listenerHolder exists when a restored dialog is re-attached
    // below.
    registerHandler();
    // A non-null bundle means the screen is being recreated. A dialog shown earlier is found again
    // under the tag "download_dialog" used by showDownloadDialog, and it is re-attached so it
    // receives progress again.
    if (state != null) {
      DualPanelView dualPanel = getActivity();
      if (dualPanel != null) {
        FragmentManager fm = dualPanel.getSupportFragmentManager();
        downloadDialog = (DownloadDialog) fm.findFragmentByTag("download_dialog");
        if (downloadDialog != null && listenerHolder != null) {
          listenerHolder.addHandler(downloadDialog);
        }
      }
    }
  }

  /**
   * Handles each emission of the update request. A state without an error does nothing here. An
   * HTTP update error with status code 4016 opens the upgrade dialog instead of a message. Any
   * other error is mapped to a readable message and passed to onError.
   */
  private void onDbCheckResult(
      ErrorMapper errorMapper,
      DatabaseUpdateUseCase.State state) throws Exception {
    Logger.warning("DBDownloadControllerImpl",
        "checkForDbUpdate: " + state);

    Throwable error = state.getError();
    if (error != null) {
      if (error instanceof HttpDatabaseUpdateError) {
        HttpDatabaseUpdateError updateError = (HttpDatabaseUpdateError) error;
        if (updateError.getStatusCode() == 4016) {
          showRetryDialog();
          return;
        }
      }
      onError(errorMapper.mapError(error).getMessage());
    }
  }

  private void onDbCheckError(
      ErrorMapper errorMapper,
      Throwable throwable) throws Exception {
    onError(errorMapper.mapError(throwable).getMessage());
  }

  /**
   * Receives progress states that checkForUpdates has already filtered to present values, so get
   * does not throw here. A known percentage is fanned out to every registered listener, a
   * completed state starts model bootstrap, and an error becomes a message.
   */
  private void onDbUpdateResult(ErrorMapper errorMapper,
                                Optional state) throws Exception {
    DatabaseUpdateUseCase.State progress = (DatabaseUpdateUseCase.State) state.get();
    Progress p = progress.getProgress();

    // Unknown progress is skipped, so listeners only receive a real percentage.
    if (listenerHolder != null && !p.getUnknown()) {
      listenerHolder.notifyProgress(p.getPercent());
    }
    if (progress.getCompleted()) {
      ModelBootstrap.initAsync(context, true);
    }

    Throwable error = progress.getError();
    if (error != null) {
      onError(errorMapper.mapError(error).getMessage());
    }
  }

  private void onDbUpdateError(ErrorMapper errorMapper,
                               Throwable throwable) throws Exception {
    onError(errorMapper.mapError(throwable).getMessage());
  }

  /**
   * Empty listener for the dismiss button; the dialog closes itself when the button is clicked.
   */
  private static void ignoreClick(DialogInterface dialog, int which) {
  }

  private static void openStoreForDb(Activity activity, String link,
                              DialogInterface dialog, int which) {
    AppUtils.openWebLink(activity, link);
  }

  /**
   * Creates the holder if needed and adds this controller, so this class's own onProgress and
   * onError receive what the holder fans out. Calling it again is harmless because addHandler
   * ignores a listener that is already present.
   */
  private void registerHandler() {
    if (listenerHolder == null) {
      listenerHolder = new DownloadListeners(activityRef);
    }
    listenerHolder.addHandler(this);
  }

  @Override
  public void onDestroy() {
    // Cancels a pending 8-second dialog dismissal before the screen goes away, so the timer cannot
    // touch a dead fragment manager.
    dismissHandler.removeCallbacksAndMessages(null);
    if (listenerHolder != null) {
      listenerHolder.clearHandlers();
      listenerHolder = null;
    }

    DualPanelView view = activityRef.get();
    if (view != null) {
      view.hideLoading();
    }
    disposables.clear();
  }

  @Override
  public void onStart() {
    // Re-registers because onDestroy may have dropped the holder, then repeats the dialog check
    // and restarts the update subscriptions.
    registerHandler();
    checkDbDownload();
  }

  @Override
  public void onPause() {
    // Paired with onResume, so RetryDownloadEvent is only handled while the screen is in the
    // foreground.
    EventBus.unregister(this);
  }

  private DualPanelView getActivity() {
    return activityRef.get();
  }

  @Override
  public void onResume() {
    EventBus.register(this);
  }

  @Override
  public void onProgress(int progress) {
    // Called by the listener holder, possibly off the main thread. The database emptiness check
    // runs on the disk executor before the UI is touched.
    AppExecutors.getDisk().execute(() -> notifyProgress(progress));
  }

  @Subscribe
  public void onRetryDBDownload(RetryDownloadEvent download){
    checkDbDownload();
  }

  @Override
  public void onError(String message) {
    // Like onProgress, this hops to the disk executor to query the database, then to the main
    // thread to show the message.
    AppExecutors.getDisk().execute(() -> showToastNow(message));
  }

  private static void showToastNow(String message) {
    // Messages are shown only while the database is still empty; once data exists, errors from
    // update checks stay silent.
    if (ModelDatabase.isDatabaseEmpty()) {
      AppUtils.runOnMainThread(() -> showNotification(message));
    }
  }

  private static void showNotification(String message) {
    FeedbackFactory.fromDefaultController().setText(message).show();
  }

  private void notifyProgress(int progress) {
    // The inverse of showToastNow: the screen's loading bar is updated only when the database
    // already has content, and an empty database leaves the bar untouched.
    if (!ModelDatabase.isDatabaseEmpty()) {
      AppUtils.runOnMainThread(() -> notifyProgressNow(progress));
    }
  }

  private void notifyProgressNow(int progress) {
    DualPanelView dualPanel = getActivity();
    if (dualPanel != null) {
      // The percentage is wrapped as a value out of 100, so 42 becomes Progress(42, 100).
      dualPanel.setLoadingProgress(new Progress(progress, 100));
    }
  }

  /**
   * Builds an upgrade prompt from the app's UpgradeMessages; returns early if the screen is gone.
   */
  private void showRetryDialog() {
    DualPanelView dualPanel = getActivity();
    if (dualPanel == null) {
      return;
    }

    ProductCore core = ProductCore.getInstance();
    Activity activity = dualPanel.getHostActivity();
    AppServices services = core.getComponent(AppServices.class);
    UpgradeMessages messages = services.createUpgradeMessages();

    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
        .setTitle(messages.getTitleText())
        .setMessage(messages.getMessageText())
        .setNeutralButton(messages.getDismissText(), DBDownloadControllerImpl::ignoreClick);

    AppInfoProvider appInfo = core.getComponent(AppInfoProvider.class);
    String link = appInfo.buildAppInfo().getPlaystoreUpgradeUrl();

    // The store button is added only when an upgrade link is configured; otherwise only the
    // dismiss button remains.
    if (!StringUtils.isEmpty(link)) {
      builder.setPositiveButton(messages.getOpenStoreText(), (dialog, which) -> {
        openStoreForDb(activity, link, dialog, which);
      });
    }

    // The dialog is created and shown on the main thread.
    AppUtils.runOnMainThread(() -> showAlert(builder));
  }

  private static void showAlert(androidx.appcompat.app.AlertDialog.Builder builder) {
    builder.create().show();
  }

  /**
   * Holds the listeners for progress and failure notifications.
   */
  private static class DownloadListeners {
    private final WeakReference<DualPanelView> activityRef;
    //store handlers weakly
    private final Set<WeakReference<DownloadListener>> handlers =
        new HashSet<>();

    DownloadListeners(WeakReference<DualPanelView> activityRef) {
      this.activityRef = activityRef;
    }

    /**
     * Deduplicates by identity: a listener whose reference is already present is not added twice,
     * so repeated registerHandler or notifyHandlers calls keep one entry each. Cleared references
     * are not pruned here, only during notification.
     */
    void addHandler(DownloadListener handler) {
      synchronized (this) {
        for (WeakReference<DownloadListener> ref : handlers) {
          if (ref.get() == handler) {
            return;
          }
        }
        handlers.add(new WeakReference<>(handler));
      }
    }

    synchronized void clearHandlers() {
      handlers.clear();
    }

    /**
     * Calls onError on each live listener and drops entries whose referent has been collected.
     * Removal goes through the iterator, so the set can shrink during the walk. Listeners are
     * called while the holder's lock is held.
     */
    public synchronized void notifyError(String message) {
      Iterator<WeakReference<DownloadListener>> it = handlers.iterator();
      while (it.hasNext()) {
        DownloadListener handler = it.next().get();
        if (handler == null) {
          it.remove();
        } else {
          handler.onError(message);
        }
      }
    }

    /**
     * Same walk as notifyError, but delivers the percentage. Because this controller is
     * registered, the walk leads back to onProgress.
     */
    public void notifyProgress(int progress) {
      synchronized (this) {
        Iterator<WeakReference<DownloadListener>> it = handlers.iterator();
        while (it.hasNext()) {
          DownloadListener handler = it.next().get();
          if (handler == null) {
            it.remove();
          } else {
            handler.onProgress(progress);
          }
        }
      }
    }
  }

  private void checkDbDownload() {
    // A dialog is offered only for an empty database, but the update check always follows.
    if (ModelDatabase.isDatabaseEmpty()) {
      showDownloadDialog();
    }
    checkForUpdates();
  }

  private void checkForUpdates() {
    // Clearing first disposes the subscriptions from a previous start or retry, so only one pair
    // of streams is active. Without a default event code nothing is requested. Both streams run on
    // the io scheduler and deliver on the main thread: the first carries the request's states, the
    // second its progress.
    disposables.clear();

    ProductCore pCore = ProductCore.getInstance();
    AppInfoProvider provider = pCore.getComponent(AppInfoProvider.class);
    String eventCode = provider.buildAppInfo().getDefaultEventCode();
    if (TextUtils.isEmpty(eventCode)) {
      return;
    }

    AppServices service = pCore.getComponent(AppServices.class);
    DatabaseUpdateUseCase useCase = service.openPrimaryRepo();
    ErrorMapper errorMapper = new ErrorMapper(context);

    disposables.add(FlowExtensionKt.observable(
        useCase.requestUpdate(new DatabaseUpdateUseCase.Request(eventCode, false))
    )
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(state -> onDbCheckResult(errorMapper, state),
            throwable -> onDbCheckError(errorMapper, throwable)));

    disposables.add(FlowExtensionKt.observableOfOptional(
        useCase.observeProgress()
    )
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .filter(Optional::isPresent)
        .subscribe(state -> onDbUpdateResult(errorMapper, state),
            throwable -> onDbUpdateError(errorMapper, throwable)));
  }

  private void notifyFailureMessage() {
    // Sends the offline download error text to every listener, including this controller's
    // onError.
    if (listenerHolder != null) {
      String message = context.getString(StringIds.offline_download_error);
      listenerHolder.notifyError(message);
    }
  }

  private void dismissDownloadDialog() {
    // Scheduled 8 seconds after showing. The isAdded check skips a dialog that was already
    // dismissed or never attached. State loss is allowed because the timer may fire after the
    // activity has saved its state.
    if (downloadDialog != null && downloadDialog.isAdded()) {
      downloadDialog.dismissAllowingStateLoss();
    }
  }

  private void showDownloadDialog() {
    DualPanelView dualPanel = getActivity();
    if (dualPanel == null) {
      return;
    }

    // Network availability is read up front; without a network, listeners get the offline error
    // after they are wired.
    boolean hasNetwork = ApiRequestSigner.isNetworkAvailable();
    // The preference flag is persisted as soon as the dialog is shown, so the dialog appears only
    // once across launches. Listener wiring and the offline check still run on later calls.
    if (!PreferenceStore.getDefault().getBoolean("PREF_DB_DOWNLOAD_DIALOG_SHOWN", false)) {
      FragmentManager fm = dualPanel.getSupportFragmentManager();
      downloadDialog = new DownloadDialog();

      downloadDialog.show(fm, "download_dialog");
      if (listenerHolder != null) {
        listenerHolder.addHandler(downloadDialog);
      }
      dismissHandler.postDelayed(this::dismissDownloadDialog, 8000);

      PreferenceStore.getDefault().putBoolean("PREF_DB_DOWNLOAD_DIALOG_SHOWN", true);
    }

    notifyHandlers();
    if (!hasNetwork) {
      notifyFailureMessage();
    }
  }

  private void notifyHandlers() {
    DualPanelView dualPanel = getActivity();
    if (dualPanel == null) {
      return;
    }

    // The toolbar returns its small progress listener, which is added to the holder when there is
    // one.
    DownloadListener smallProgress = dualPanel.setupToolbar();
    if (smallProgress != null && listenerHolder != null) {
      listenerHolder.addHandler(smallProgress);
    }
  }
}
