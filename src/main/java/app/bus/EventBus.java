package app.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus: one process-wide Otto bus behind static calls. Subscribers mark their
 * handlers with com.squareup.otto.Subscribe; events are delivered on the main thread, where the
 * subscribers (fragments and their views, loaders) live: one posted from another thread (a network
 * reply) is handed to the main looper.
 */
public final class EventBus {
  private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

  private EventBus() {}

  public static void register(Object subscriber) {
    BUS.register(subscriber);
  }

  public static void unregister(Object subscriber) {
    BUS.unregister(subscriber);
  }

  public static void post(Object event) {
    if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
      new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> BUS.post(event));
      return;
    }
    BUS.post(event);
  }
}
