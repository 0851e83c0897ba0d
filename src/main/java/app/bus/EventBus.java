package app.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus: one process-wide Otto bus behind static calls. Subscribers mark their
 * handlers with com.squareup.otto.Subscribe; events are delivered on the posting thread.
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
    BUS.post(event);
  }
}
