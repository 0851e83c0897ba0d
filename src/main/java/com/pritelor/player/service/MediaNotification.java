/*
 * Builds and posts a media-style notification with a play or pause button in the middle and up to
 * four extra actions around it. Builder collects text, icons and intents, creates the
 * MediaNotification with its play and pause actions up front and copies the rest in on build(),
 * with defaults for the small icon, large icon and title. Each updateNotification rebuilds the
 * whole notification from the stored fields and reposts it under one fixed id, replacing the
 * previous one. showNotification posts a separate error notification under the next id.
 */
package com.pritelor.player.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIdsTwo;
import app.resources.StringIds;

import app.config2.AccessibilityStrings;

import app.util.NotificationHelper;

/**
 * A wrapper that is responsible for initializing and updating the notification that is used by {@link GenericAudioService}
 * to show user about the media that is playing.
 */
@SuppressWarnings("WeakerAccess, can be made package private")
public class MediaNotification {
    /**
     * Fixed id shared by every instance, so any instance can replace or cancel another's
     * notification; the error notification uses this id plus one.
     */
    private static final int NOTIFICATION_ID = 214754;
    private static final String NOTIFICATION_CHANNEL_ID = "com.pritelor.notifications.media";

    private final Context context;
    private final List<MediaAction> leadingActions, trailingActions;
    private final MediaAction playPauseAction, secondaryAction; // Action shown while paused, and action shown while playing
    private final NotificationManager notificationManager;

    private int smallIcon;
    /**
     * Counts the extra actions marked compact, capped at 3 by addAction.
     */
    private int compactActionCount = 0;
    private Bitmap largeIcon;
    private String title, subtitle, appName;
    private PendingIntent contentIntent, deleteIntent;

    private MediaNotification(Context context, MediaAction playPauseAction, MediaAction secondaryAction) {
        this.context = context;
        this.playPauseAction = playPauseAction;
        this.secondaryAction = secondaryAction;
        leadingActions = new ArrayList<>();
        trailingActions = new ArrayList<>();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel();
    }

    public void addAction(int iconResId, PendingIntent pendingIntent, boolean addFirst, boolean compact) {
        int count = leadingActions.size() + trailingActions.size();
        // Extra actions beyond four are dropped without notice.
        if (count < 4) {
            // At most three extra actions stay compact; a later compact request is stored as
            // non-compact.
            compact = compactActionCount < 3 && compact;
            compactActionCount = compact ? compactActionCount + 1 : compactActionCount;
            MediaAction action = new MediaAction(iconResId, pendingIntent, compact);
            if (addFirst) {
                leadingActions.add(action);
            } else {
                trailingActions.add(action);
            }
        }
    }

    /**
     * Adds actions to the builder.
     */
    private void addActions(NotificationCompat.Builder builder, boolean playing) {
        List<Integer> compactActionIndices = new ArrayList<>();
        int totalTrailingActions = leadingActions.size() + trailingActions.size();
        // Runs one index past the extra-action count so the play/pause action is still added when
        // there are no trailing actions.
        for (int currentIndex = 0; currentIndex <= totalTrailingActions; currentIndex++) {
            if (currentIndex < leadingActions.size()) { // Inject starting actions
                MediaAction mediaAction = leadingActions.get(currentIndex);
                builder.addAction(mediaAction);
                if (mediaAction.isCompact()) {
                    compactActionIndices.add(currentIndex);
                }
                continue;
            }

            if (currentIndex == leadingActions.size()) {
                // Right after the leading actions, inject the play or pause action.
                builder.addAction(playing ? secondaryAction : playPauseAction);
                // Play/pause is always in the compact view, at an index equal to the number of
                // leading actions.
                compactActionIndices.add(currentIndex);
            }

            if (currentIndex < totalTrailingActions) { // Inject trailing actions
                MediaAction mediaAction = trailingActions.get(currentIndex - leadingActions.size());
                builder.addAction(mediaAction);
                if (mediaAction.isCompact()) {
                    compactActionIndices.add(currentIndex + 1); // For trailing actions, offset the index by 1 to skip the play/pause action
                }
            }
        }
        // With the service's layout of 2 leading and 2 trailing actions, this gives compact
        // indices 1 (seek back), 2 (play/pause) and 3 (seek forward).
        int[] compactList = new int[compactActionIndices.size()];
        for (int i = 0; i < compactList.length; i++) {
            compactList[i] = compactActionIndices.get(i);
        }

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        if (deleteIntent != null) {
            // The delete intent doubles as the media style's cancel button.
            style.setShowCancelButton(true).setCancelButtonIntent(deleteIntent);
        }
        builder.setStyle(style.setShowActionsInCompactView(compactList));
    }

    public void cancelNotification() {
        // Both notify and cancel are skipped when the notification service lookup returned null.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public void showNotification() {
        // The error notification has its own fixed icon and text and ignores the title, subtitle
        // and large icon; auto-cancel and not ongoing, so a tap or swipe dismisses it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(ResourceIdsTwo.icNotificationError)
                .setContentTitle(AccessibilityStrings.mediaPlayerError())
                .setContentText(context.getString(StringIds.appName))
                .setAutoCancel(true)
                .setOngoing(false);

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        if (notificationManager != null) {
            // Posted under NOTIFICATION_ID + 1, so cancelNotification does not remove it.
            notificationManager.notify(NOTIFICATION_ID + 1, builder.build());
        }
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * Builds the notification for the given ongoing (playing) state and shows it to the user.
     */
    public void updateNotification(boolean ongoing) {
        // Rebuilt from the stored fields on every call; ongoing sets both the ongoing flag and
        // which middle action is shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setSubText(appName)
                .setAutoCancel(false)
                .setOngoing(ongoing);

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        // Only a notification that is not ongoing gets the delete intent
        if (!ongoing && deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }

        // While playing, the pause action is shown; while paused, the play action.
        addActions(builder, ongoing);

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private void createChannel() {
        NotificationHelper.createChannel(context, NOTIFICATION_CHANNEL_ID,
                context.getString(StringIds.mediaChannelName),
                context.getString(StringIds.mediaChannelDescription),
                NotificationManagerCompat.IMPORTANCE_HIGH);
    }

    /**
     * Action with an empty title that also records whether it belongs in the compact view.
     */
    private static class MediaAction extends NotificationCompat.Action {
        private final boolean compact;

        private MediaAction(int icon, PendingIntent action, boolean compact) {
            super(icon, "", action);
            this.compact = compact;
        }

        private boolean isCompact() {
            return compact;
        }
    }

    public static class Builder {
        private final MediaNotification notification;
        private final Context context;
        private int smallIconRes;
        private Bitmap largeIcon;
        private String title, subtitle, appName;
        private PendingIntent contentIntent, deleteIntent;

        /**
         * Uses the default play and pause icons.
         */
        public Builder(Context context, PendingIntent playIntent, PendingIntent pauseIntent) {
            this(context,
                    ResourceIdsTwo.icPlay, playIntent,
                    ResourceIdsTwo.icPause, pauseIntent);
        }

        public Builder(Context context, int playIcon, PendingIntent playIntent,
                       int secondaryActionIcon, PendingIntent secondaryActionIntent) {
            // Both middle actions are created compact.
            this.notification = new MediaNotification(context,
                    new MediaAction(playIcon, playIntent, true),
                    new MediaAction(secondaryActionIcon, secondaryActionIntent, true));
            this.context = context;
        }

        /**
         * Adds an action to the MediaNotification.
         */
        public Builder addAction(int iconResId, PendingIntent pendingIntent, boolean addFirst, boolean compact) {
            notification.addAction(iconResId, pendingIntent, addFirst, compact);
            return this;
        }

        /**
         * Adds a previous action to the MediaNotification.
         */
        public Builder addPreviousAction(PendingIntent pendingIntent, boolean addFirst, boolean compact) {
            return addAction(ResourceIdsTwo.icSeekBackward, pendingIntent, addFirst, compact);
        }

        /**
         * Adds a next action to the MediaNotification.
         */
        public Builder addNextAction(PendingIntent pendingIntent, boolean addFirst, boolean compact) {
            return addAction(ResourceIdsTwo.icSeekForward, pendingIntent, addFirst, compact);
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDeleteIntent(PendingIntent deleteIntent) {
            this.deleteIntent = deleteIntent;
            return this;
        }

        public MediaNotification build() {
            // Builder has no setter for smallIconRes, so it is always 0 here and the default icon
            // is always used; the same holds for the large icon below.
            if (smallIconRes == 0) {
                smallIconRes = ResourceIdsTwo.icNotificationSmall;
            }
            notification.setSmallIcon(smallIconRes);

            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(context.getResources(), ResourceIdsTwo.icNotificationLarge);
            }
            notification.setLargeIcon(largeIcon);

            // Only a null title falls back to the app name; an empty title is kept as it is.
            if (title == null) {
                title = context.getString(StringIds.appName);
            }
            notification.setTitle(title);

            notification.setSubtitle(subtitle);
            notification.setAppName(appName);
            notification.setContentIntent(contentIntent);
            notification.setDeleteIntent(deleteIntent);

            // Returns the instance created in the constructor, so addAction calls made before
            // build already went into it, and calling build again returns the same object.
            return notification;
        }
    }
}
