/*
 * Batches beacon actions that fire close together into one user alert. Each onBeaconEntered queues
 * a PendingBeacon and schedules a flush after the configured delay. A flush takes everything
 * queued so far and sends one alert for a single entry; for several entries it sends each entry's
 * special deep link and then one grouped alert built from a fallback message. Alerts and special
 * deep links both leave through ActionRouter.route, and the notification channel is created in the
 * constructor.
 */
package app.beacon;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import analytics.Nav;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

import app.content.DataObject;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import app.resources.StringIds;

import app.sync.AppExecutors;

import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.NotificationHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * BeaconNotifier collects triggered beacon actions
 * and sends notifications for them
 */
public class BeaconNotifier {
    private final BeaconTriggerTracker tracker;
    private final ActionRouter notificationSender;
    /**
     * Vector because onBeaconEntered adds from the caller's thread while flush tasks copy and
     * remove on the scheduler.
     */
    private final Collection<PendingBeacon> pendingBeacons = new Vector<>();
    private final Scheduler scheduler;

    BeaconNotifier(BeaconTriggerTracker tracker, Scheduler scheduler, ActionRouter notificationSender) {
        this.scheduler = scheduler;
        this.tracker = tracker;
        this.notificationSender = notificationSender;
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        Context context = Controller.getAppContext();
        NotificationHelper.createChannel(
                context,
                "com.pritelor.notifications.beacons",
                context.getString(StringIds.beacon_notification_channel_name),
                context.getString(StringIds.beacon_notification_channel_description),
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    /**
     * Uses the first entry whose action has a non-empty fallback message; if none has one, the
     * last entry, with an empty message, falls through to the special deep link path in
     * dispatchBeacon. The fallback link replaces the deep link only when set, and with 3 active
     * regions the text {:beacon_active_count:} becomes 3.
     */
    private void notifyGroupedBeacons(List<PendingBeacon> beacons) {
        PendingBeacon groupAction = beacons.get(0);
        groupAction.message = groupAction.action.getFallbackMessage();

        for (int i = 0; TextUtils.isEmpty(groupAction.message) && i < beacons.size(); i++) {
            groupAction = beacons.get(i);
            groupAction.message = groupAction.action.getFallbackMessage();
        }

        String fallbackLink = groupAction.action.getFallbackDeeplinkUrl();

        if (AppUtils.isNotEmpty(fallbackLink)) {
            groupAction.deeplinkMessage = new Nav(Uri.parse(fallbackLink));
        }

        if (AppUtils.isNotEmpty(groupAction.message)) {
            int activeCount = tracker.getActiveRegionCount();
            String activeCountString = String.valueOf(activeCount);
            groupAction.message = groupAction.message.replace("{:beacon_active_count:}", activeCountString);
        }

        // send grouped message
        dispatchBeacon(groupAction);
    }

    /**
     * An empty message means no alert, only a special deep link. Otherwise the message is expanded
     * as a template against the item its deep link resolved to, when there is one.
     */
    private void dispatchBeacon(PendingBeacon pending) {
        BeaconAction action = pending.action;

        // If message is empty, send special deeplink (if available)
        if (TextUtils.isEmpty(pending.message)) {
            handleSpecialDeeplink(action.getDeeplinkMessage());
        } else {
            if (pending.formatter != null) {
                pending.message = pending.formatter.expandTemplate(Controller.getAppContext(), pending.message, null, false);
            }

            sendAlert(pending);
        }
    }

    /**
     * Only the two listed paths are forwarded; any other path or a null Nav is dropped.
     */
    private void handleSpecialDeeplink(Nav nav) {
        if (nav != null) {
            String path = nav.getPath();

            if (path != null) {
                switch (path) {
                    case "/tag_urban_airship":
                    case "/favorite":
                        sendDeeplink(nav);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Snapshot then remove, so entries queued after the copy wait for their own scheduled flush.
     * Three entries within the delay schedule three flushes: the first takes all three, and the
     * later ones find nothing and send nothing.
     */
    private void flushPending() {
        List<PendingBeacon> beacons = new ArrayList<>(pendingBeacons);
        pendingBeacons.removeAll(beacons);

        if (beacons.size() > 1) {
            // grouped message case:
            dispatchSpecialDeeplinks(beacons);
            notifyGroupedBeacons(beacons);
        } else if (beacons.size() == 1) {
            // send single message:
            dispatchBeacon(beacons.get(0));
        }
    }

    /**
     * The alert is itself a deep link to /alert carrying the action key, the target link as a
     * string or null, text, title, background flag, channel id and the beacon key.
     */
    private void sendAlert(PendingBeacon pending) {
        Nav nav = new Nav("/alert");
        Nav navMessage = pending.deeplinkMessage;
        nav.setBeaconActionId(pending.actionKey);
        nav.setAlertNav(navMessage == null ? null : navMessage.toString());
        nav.setAlertMessage(pending.message);
        nav.setAlertTitle(AccessibilityStrings.beaconNotificationTitle());
        nav.setAlertBackground(pending.action.isBackgroundModeEnabled());
        nav.setAlertChannelId("com.pritelor.notifications.beacons");
        nav.setBeaconMajor(pending.triggerKey);
        sendDeeplink(nav);
    }

    private void dispatchSpecialDeeplinks(List<PendingBeacon> pendingBeacons) {
        for (PendingBeacon pending : pendingBeacons) {
            Nav nav = pending.deeplinkMessage;
            if (nav != null) {
                String path = nav.getPath();

                if (path != null) {
                    switch (path) {
                        case "/tag_urban_airship":
                        case "/favorite":
                            sendDeeplink(nav);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The delay is read on each call, and PendingBeacon captures message and deep link now, not at
     * flush time.
     */
    void onBeaconEntered(BeaconAction action, String beaconMajor) {
        // Add to pending beacons
        pendingBeacons.add(new PendingBeacon(action, beaconMajor));
        scheduler.scheduleDirect(createFlushTask(), AppConfig.getMultiMessageDelaySeconds(), TimeUnit.SECONDS);
    }

    public BeaconNotifier(BeaconTriggerTracker tracker) {
        this(tracker, Schedulers.from(AppExecutors.getInstance().executor), new ActionRouter());
    }

    private Runnable createFlushTask() {
        return () -> flushPending();
    }

    private void sendDeeplink(Nav nav) {
        notificationSender.route(nav, false);
    }

    /**
     * Helper class to keep information about triggered beacon message
     */
    private static class PendingBeacon {
        final String triggerKey;
        final String actionKey;
        final BeaconAction action;
        /**
         * Item the deep link resolves to, used only to expand the message template; null without a
         * deep link.
         */
        final DataObject formatter;
        String message;
        private Nav deeplinkMessage;

        PendingBeacon(BeaconAction action, String beaconKey) {
            this.actionKey         = action.getUniqueKey();
            this.action            = action;
            this.triggerKey      = beaconKey;
            this.message           = action.getMessage();
            this.deeplinkMessage   = action.getDeeplinkMessage();
            this.formatter = deeplinkMessage != null ? deeplinkMessage.resolveItem() : null;
        }
    }
}
