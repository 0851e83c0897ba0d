package app.ui;

import android.app.Activity;
import android.os.Bundle;

import app.adapter.Attachable;

import java.lang.ref.WeakReference;

import app.queue.SyncQueue;

import app.sync.AttendeeSyncManager;

import app.bus.EventBus;

/**
 * Receiver to handle activity lifecycle triggers.
 *
 */
public class ActivityLifecycleHandler implements Attachable {
  /**
   * Reference to an Android activity.
   */
  private WeakReference<Activity> activityRef;


  /**
   * Holds the activity weakly so this handler does not keep a destroyed activity alive.
   */
  public ActivityLifecycleHandler(final Activity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  @Override
  public void onResume() {
    Activity activity = this.activityRef.get();

    // Does nothing once the activity has been garbage-collected.
    if (activity == null) return;

    if (AttendeeSyncManager.getInstance().hasSyncToken()) {
      AttendeeSyncManager.getInstance().syncPendingUpdates();
    }

    if (SyncQueue.hasPending()) {
      SyncQueue.flush();
    }
  }

  /**
   * Registration happens both here and in onAttach, so the bus may receive a second register for
   * the same object.
   */
  @Override
  public void onCreate(Bundle bundle) {
    // listen for activity lifecycle events
    EventBus.register(this);
  }

  @Override
  public void onDetach() {
    // stop listening for activity lifecycle events
    EventBus.unregister(this);
  }

  @Override
  public void onAttach() {
    // listen for activity lifecycle events
    EventBus.register(this);
  }
}
