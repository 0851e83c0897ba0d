package radar;

import app.cache.WeakViewHolder;

import app.beacon.BeaconComponent;

import app.content.Event;
import app.content.Venue;

import app.sync.AppExecutors;
import app.sync.SessionSync;

import app.util.AppUtils;

import com.pritelor.core.model.ProductCore;

import com.squareup.otto.Subscribe;

import java.util.List;

import app.tracking.AnalyticsEvent;

import app.bus.EventBus;

/**
 * This Presenter checks if the radar feature is applicable.
 * If so, it updates the View with state information regarding the radar feature.
 */
public class RadarPresenter extends WeakViewHolder<RadarView> {

  private RadarState.Source lastSource = null;

  @Override
  public void clear() {
    super.clear();
    EventBus.unregister(this);
  }

  @Override
  public void setView(RadarView view) {
    super.setView(view);
    // Registered only once a view is set and unregistered in clear(), so bus events arrive only
    // while a view is attached.
    EventBus.register(this);
  }

  /**
   * Reloads the current state on the disk executor.
   */
  public void refresh(final boolean hasChanged) {
    final RadarView view = getView();
    if (hasChanged && view != null) {
      view.showLoading();
    }
    // Loading runs on the disk executor; applyState is posted back to the main thread.
    AppExecutors.getDisk().execute(() -> loadState(hasChanged));
  }

  /**
   * Load the current state.
   *
   * @param hasChanged     {@code true} if the state definitely has changed.
   */
  private void loadState(final boolean hasChanged) {
    final BeaconComponent beaconComponent = ProductCore.getInstance().getComponent(BeaconComponent.class);
    final List<Venue> venueList = beaconComponent.getBeaconSettings().getActiveRegions();
    RadarState state = new RadarState(RadarState.Source.Venues);

    // Only exactly one venue can give a Radar state; zero or several venues keep the Venues state.
    if (venueList.size() == 1) {
      final Venue venueOnly = venueList.get(0);
      final long currentEventSerial = venueOnly.getCurrentEventSerial2();
      // -1 means the venue has no current event, so the key comes from the venue. This path runs
      // every time.
      if (-1L == currentEventSerial) {
        // No current event
        final String syncId = SessionSync.sessionKey(venueOnly);
        state = new RadarState(RadarState.Source.Radar, syncId);
      } else {
        final String syncId = SessionSync.sessionKey(new Event(currentEventSerial));
        state = new RadarState(RadarState.Source.Radar, syncId);
      }
    }

    final RadarState newState = state;
    AppUtils.runOnMainThread(() -> applyState(hasChanged, newState));
  }

  /**
   * Changes the current View's state to what is provided
   *
   * @param refreshContent     Set to {@code true} to force updating the View.
   * @param state   State to use to determine what to show.
   */
  private void applyState(boolean refreshContent, RadarState state) {
    // Without a forced refresh, a state with the same source as last time is dropped.
    if (! refreshContent && lastSource == state.getSource()) {
      return;
    }
    final RadarView view = getView();
    if (view == null) {
      return;
    }

    // Recorded only when a view exists, so a state dropped for a missing view is tried again next
    // time.
    lastSource = state.getSource();

    // Update the content
    view.showContent(state);
    view.updateVisibility();
  }

  /**
   * Gets called when the in-range beacon actions change.
   */
  @Subscribe
  public void onInRangeBeaconActionsChanged(final AnalyticsEvent event) {
    // false skips the loading indicator; the view updates only when the source changes.
    refresh(false);
  }
}
