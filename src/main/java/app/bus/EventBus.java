/*
 * Wraps one Otto Bus in static methods. register and unregister reach Otto only when a
 * subscriber's membership in an identity set changes. post moves off-main-thread calls onto the
 * main looper.
 */
package app.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's event bus: one process-wide Otto bus behind static calls. Subscribers mark their
 * handlers with com.squareup.otto.Subscribe; events are delivered on the main thread, where the
 * subscribers (fragments and their views, loaders) live: one posted from another thread (a network
 * reply) is handed to the main looper.
 */
public final class EventBus {
  /**
   * ThreadEnforcer.ANY turns off Otto's own thread check. Delivery on the main thread comes only
   * from the hop in post.
   */
  private static final Bus BUS = new Bus(ThreadEnforcer.ANY);
  /**
   * Compared by identity, so two subscribers that are equal by equals still count separately.
   */
  private static final Set<Object> REGISTERED = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

  private EventBus() {}

  /** A subscriber registered already stays registered once (FragmentSection registers in onCreate and onStart). */
  public static void register(Object subscriber) {
    if (REGISTERED.add(subscriber)) {
      BUS.register(subscriber);
    }
  }

  /** As register: one that is not registered (its registration still posted to the main thread) has nothing to remove. */
  public static void unregister(Object subscriber) {
    if (REGISTERED.remove(subscriber)) {
      BUS.unregister(subscriber);
    }
  }

  public static void post(Object event) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      // Each off-thread call builds a new Handler, and the event is delivered after post has
      // returned.
      new Handler(Looper.getMainLooper()).post(() -> BUS.post(event));
      return;
    }
    BUS.post(event);
  }
}
