package app.beacon;

import android.location.Location;
import android.net.Uri;

import analytics.Nav;

import app.beacon.event.BeaconEvent;

import app.bus.EventBus;

import favorites.FootfallTrack;

import messages.BeaconActionMessage;
import messages.BeaconEventMessage;

import app.pushtags2.PushTagService;

import app.analytics.EventTracker;
import app.analytics.TrackingEvent;

import app.analytics.events.ActionLocationEvent;
import app.analytics.events.BaseEvent;
import app.analytics.events.DwellEvent;
import app.analytics.events.EnteredEvent;
import app.analytics.events.ExitedEvent;

import app.util.AppUtils;
import app.util.HashUtil;
import app.util.Logger;

/**
 * Receives beacon events, posts them on the event bus, updates push tags, tracks analytics and
 * fires the device's actions that pass the trigger rules.
 */
public class BeaconController implements BeaconEventListener {
	private static final String TAG = "DefaultBeaconController";

	private BeaconDaoManager store;

	private BeaconTriggerTracker ruleEngine;

	private final BeaconNotifier actionHandler;

	private final PushTagService geofenceListener;

	private final EventTracker dispatcher;

	public BeaconController(BeaconDaoManager store, BeaconTriggerTracker ruleEngine,
							BeaconNotifier actionHandler, PushTagService geofenceLister,
							EventTracker dispatcher) {
		this.store = store;
		this.ruleEngine = ruleEngine;
		this.actionHandler = actionHandler;
		this.geofenceListener = geofenceLister;
		this.dispatcher = dispatcher;
	}

	private void handleGeofence(BeaconEvent event) {
		String tag = event.getTag();
		// Events without a tag, or a controller built without a push tag service, skip tag
		// handling; DWELL events never change tags.
		if (AppUtils.isNotEmpty(tag) && (geofenceListener != null)) {
			Logger.debug(TAG, "GeoFence Tag: " + tag);

			switch (event.getTriggerType()) {
				case ARRIVAL:
					// if we arrive, clear the tags
					geofenceListener.clearTag(tag);
					break;

				case DEPARTURE:
					geofenceListener.removeTag(tag);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Fires event as specified by the trigger type of an event.
	 *
	 * @param event the beacon event to create an analytics event for.
	 */
	private void dispatchTrigger(BeaconEvent event){
		// A trigger type outside the three cases leaves this null, and the null is passed on to
		// the tracker.
		BaseEvent analyticsEvent = null;

		switch (event.getTriggerType()) {
			case ARRIVAL:
				analyticsEvent = new EnteredEvent(event);
				break;
			case DEPARTURE:
				analyticsEvent = new ExitedEvent(event);
				break;
			case DWELL:
				analyticsEvent = new DwellEvent(event);
				break;
		}

		dispatcher.trackEvent(analyticsEvent, BeaconController::passThroughRequest);
	}

	private void trackFootfall(BeaconEvent event, BeaconAction action) {
		// Only dwell actions flagged for footfall are recorded, and only when the deeplink carries
		// both a location and a parseable level.
		if (TriggerType.DWELL.equals(action.getTriggerType()) && action.isTrackingFootfall()) {
			Nav nav = new Nav(Uri.parse(action.getDeeplinkUrl()));
			Location location = nav.getLocation();
			// An unparseable or missing level becomes -1, which the check below treats as absent,
			// so a real level of -1 is never recorded.
			int level = HashUtil.parseIntOrDefault(nav.getLevelValue(), -1);

			// we only track actions with a location and a level.
			if (location != null && level != -1) {
				Sighting sighting = event.getSighting();
				// Integer.MIN_VALUE marks an event that carried no sighting.
				int signal = sighting == null ? Integer.MIN_VALUE : sighting.getSignal();

				FootfallTrack footfall = new FootfallTrack(
					location.getLatitude(),
					location.getLongitude(),
					level,
					signal,
					event.getSerial(),
					event.getTimestamp()
				);

				footfall.save();
				Logger.debug(TAG, " footfall tracking " + footfall);
			}
		}
	}

	@Override
	public void onBeaconEvent(BeaconEvent event) {
		// A null event is ignored entirely, with nothing posted, tracked or triggered.
		if (event != null) {
			// post an event for everyone to observe.
			EventBus.post(new BeaconEventMessage(event));

			log(event.toString());

			handleGeofence(event);

			dispatchTrigger(event);

			// Actions come from the device stored under the event's serial; an unknown serial
			// still gets bus, tag and analytics handling but runs no actions.
			BeaconDevice device = store.getDeviceDao().getDevice(event.getSerial());

			if (device != null) {
				for (BeaconAction action : device.getActions()) {					
					// Every action of the device is reported to the rule engine, even one that
					// does not match this event.
					ruleEngine.onBeaconTriggered(action);

					trackFootfall(event, action);

					// The analytics post and bus message go out before recordTrigger, so the
					// lockout applies only to later events, not to this one.
					if (event.matchesAction(action)) {
						// now perform an action if the rules that limit interruptive actions.
						if (ruleEngine.canTrigger(action)) {
							// track the location post.
							postAction(event, action);

							// post beacon action
							EventBus.post(new BeaconActionMessage(action));

							// set lockout in memory 
							ruleEngine.recordTrigger(action);

							log(String.format("Triggering action %s", action));

							// The notifier is optional; without it actions are still tracked and
							// posted but no entered callback runs.
							if (actionHandler != null) {
								actionHandler.onBeaconEntered(action, event.getSerial());
							}
						}
					}
				}
			}
		}
	}

	private void log(String msg) {
		Logger.debug(TAG, msg);
	}

	//region ActionLocationEvent Post Action

	/**
	 * Passes the action location event to analytics unchanged.
	 * @param event incoming action location event to be passed to analytics
	 * @return the location event to be dispatched to analytics
	 */
	private static ActionLocationEvent passThrough(ActionLocationEvent event) {
		return event;
	}

	/**
	 * Passes the tracking event to analytics unchanged.
	 * @param request incoming tracking event to be passed to analytics
	 * @return the tracking event to be dispatched to analytics
	 */
	private static TrackingEvent passThroughRequest(TrackingEvent request) {
		return request;
	}
	
	private void postAction(BeaconEvent event, BeaconAction action) {
		ActionLocationEvent actionEvent = new ActionLocationEvent(event, action);
		dispatcher.trackEvent(actionEvent, BeaconController::passThrough);
	}
	//endregion
}
