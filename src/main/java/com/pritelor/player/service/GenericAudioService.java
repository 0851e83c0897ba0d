/*
 * Runs audio playback as an Android service that is driven by intent actions. A load intent reads
 * the media Uri and metadata extras and builds a MediaNotification whose buttons send play, pause,
 * seek and cancel intents back to the same service class. It then creates a player through
 * createPlayer, requests audio focus and takes wake and wifi locks. Player callbacks
 * (onStateChanged, onError) and focus changes keep the locks, the notification and a bound
 * ClientListener in step with playback. Stopping is requested by a local broadcast rather than
 * done here.
 */
package com.pritelor.player.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.PowerManager;
import android.text.TextUtils;

import app.resources.StringIds;

import analytics.Nav;

import app.util.AppUtils;
import app.util.ImageUtil;
import app.util.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import media.player.AudioPlayer;
import media.player.DefaultPlayerFactory;
import media.player.PlayerFactory;

import audioclient.ClientListener;
import audioclient.ServiceCallback;

/**
 * A generic audio service that plays an audio file using {@link AudioPlayer} and shows a {@link MediaNotification}
 * to user.
 * <p>
 * The service can be configured dynamically, using an intent that is fired to it using different actions.
 */
public class GenericAudioService extends Service implements AudioPlayer.PlayerListener, AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "GenericAudioService";
    /**
     * Shared request code for every PendingIntent this service creates; the intents stay distinct
     * because each carries a different action, which is part of PendingIntent matching.
     */
    private static final int MEDIA_REQUEST_CODE = 1;
    /**
     * Thumbnail edge in dp, converted to pixels in loadThumbnail and used for both width and
     * height.
     */
    private static final int NOTIFICATION_THUMBNAIL_SIZE_DP = 72;

    /**
     * Action strings that the notification buttons and callers send to this service; handleAction
     * matches them exactly, while onStartCommand compares the load action case-insensitively.
     */
    private static final String AUDIO_INTENT_PLAY = "AudioService.action.PLAY_WHEN_READY";
    private static final String AUDIO_INTENT_PAUSE = "AudioService.action.PAUSE_WHEN_READY";
    private static final String AUDIO_INTENT_SEEK_BACK = "AudioService.action.SEEK_BACKWARD";
    private static final String AUDIO_INTENT_SEEK_FORWARD = "AudioService.action.SEEK_FORWARD";
    private static final String AUDIO_INTENT_LOAD = "AudioService.action.LOAD_AUDIO";
    private static final String AUDIO_INTENT_CANCEL = "AudioService.action.CANCEL_AUDIO";

    /**
     * Extras read by loadFromIntent; the media Uri itself travels as the intent's data, not as an
     * extra.
     */
    private static final String AUDIO_EXTRA_TITLE = "AudioService.extra.TITLE";
    private static final String AUDIO_EXTRA_SUBTITLE = "AudioService.extra.SUBTITLE";
    private static final String AUDIO_EXTRA_THUMBNAIL = "AudioService.extra.THUMBNAIL_URL";
    private static final String AUDIO_EXTRA_NAV = "AudioService.extra.CONTENT_NAV";

    /**
     * Local broadcast contract: the started action carries this service's class name under
     * SERVICE_KEY, and STOP_SERVICE is what stopService sends instead of stopping the service
     * directly.
     */
    private static final String ON_SERVICE_STARTED = "AudioServiceManager.action.ON_SERVICE_STARTED";
    private static final String SERVICE_KEY = "AudioServiceManager.extra.SERVICE_CLASS";
    private static final String STOP_SERVICE = "AudioServiceManager.action.STOP_SERVICE";

    private PlayerBinder binder;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    protected MediaNotification notification;
    protected AudioPlayer player;

    protected String title;
    protected String subtitle;
    protected String thumbnailUrl;
    protected Nav contentNav;
    protected Uri mediaUri;
    protected boolean isRemote;
    /**
     * Set on the first ready state after a load and cleared by releasePlayer; gates lock handling
     * and notification refreshes in onStateChanged and onArtLoaded.
     */
    protected boolean isPrepared;

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Keeps the raw focus code in the log for values the switch does not handle.
        String logMessage = focusChange + ": ";
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Only restores full volume; playback paused by a loss case is not resumed here.
                player.setVolume(1f);
                logMessage = "AUDIOFOCUS_GAIN : unducking audio...";
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                player.setPlayWhenReady(false);
                logMessage = "AUDIOFOCUS_LOSS : pausing audio...";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                player.setPlayWhenReady(false);
                logMessage = "AUDIOFOCUS_LOSS_TRANSIENT : pausing audio...";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducks to 10% volume instead of pausing.
                player.setVolume(0.1f);
                logMessage = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK : ducking audio...";
                break;
        }
        Logger.warning(TAG, logMessage);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Partial wake lock keeps the CPU running during playback with the screen off; it is taken
        // and dropped only through acquireLocks and releaseLocks.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":WakeLock");
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The wifi lock is only taken for remote media, as acquireLocks checks
        // isRemote.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG + ":WifiLock");

        binder = new PlayerBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases focus, locks, player and notification so none of them outlive the service.
        releasePlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Play, pause, seek and cancel are acted on only once a load has built the notification; a
        // null intent reaches handleAction, which ignores it.
        if (notification != null || intent == null || AUDIO_INTENT_LOAD.equalsIgnoreCase(intent.getAction())) {
            handleAction(intent);
        } else {
            // Nothing has been loaded yet: clear any leftover media notification
            PendingIntent dummyIntent = PendingIntent.getService(GenericAudioService.this, MEDIA_REQUEST_CODE,
                    new Intent(GenericAudioService.this, GenericAudioService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Builds a throwaway notification only to cancel the shared fixed notification id,
            // which removes whatever media notification is still showing.
            new MediaNotification.Builder(GenericAudioService.this, dummyIntent, dummyIntent)
                    .build()
                    .cancelNotification();
        }
        // Not sticky: if the system kills the service it is not restarted with a null intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public ServiceCallback onBind(Intent intent) {
        // The same binder instance goes to every client, and it holds one listener, so the last
        // client to call setListener receives the callbacks.
        return binder;
    }

    @Override
    public void onError(Exception error) {
        // In test mode the error goes to the bound listener instead of the error notification;
        // either way a stop is then requested.
        if (AppUtils.isTestMode()) {
            binder.notifyError(error);
        } else {
            notification.showNotification();
        }
        stopService();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Before the first ready state, locks and the notification are left alone here;
        // startPlayback already took the locks and posted the notification.
        if (isPrepared) {
            if (playWhenReady) {
                acquireLocks();
            } else {
                releaseLocks();
            }
            // The notification's ongoing flag follows isPlaying, so a paused notification can be
            // swiped away and gets the delete intent.
            notification.updateNotification(player.isPlaying());
        }

        switch (playbackState) {
            case 4: // ready
                if (!isPrepared) {
                    // refreshNotification runs only on the first ready state; later ready states
                    // are covered by the block above.
                    isPrepared = true;
                    refreshNotification();
                }
                break;
            case 5: // completed
                // Rewinds and pauses on completion, so the next play starts from the beginning.
                player.seekTo(0L);
                player.setPlayWhenReady(false);
                break;
        }
        // Every state change is forwarded to the bound listener, prepared or not.
        binder.notifyStateChanged(playbackState, playWhenReady);
    }

    /**
     * Cancel the notification associated with the player and release the player. Also, handles releasing {WakeLock} and
     * {WifiLock} held by the player.
     */
    public void releasePlayer() {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        // Tolerates being called with no player or notification, as startPlayback does before
        // every load: the locks check isHeld and the fields are null-checked.
        releaseLocks();
        if (player != null) {
            player.release();
            player = null;
        }
        if (notification != null) {
            // The notification object itself is not nulled, so onError can still post through it
            // after a release.
            notification.cancelNotification();
        }
        isPrepared = false;
    }

    /**
     * Builds the notification for the media owned by this service.
     */
    public void buildNotification() {
        // Uses the runtime class, so a subclass's notification buttons are delivered to the
        // subclass.
        Class<?> serviceClass = getClass();
        PendingIntent playIntent = PendingIntent.getService(this, MEDIA_REQUEST_CODE,
                new Intent(this, serviceClass).setAction(AUDIO_INTENT_PLAY),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent pauseIntent = PendingIntent.getService(this, MEDIA_REQUEST_CODE,
                new Intent(this, serviceClass).setAction(AUDIO_INTENT_PAUSE),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent seekBackIntent = PendingIntent.getService(this, MEDIA_REQUEST_CODE,
                new Intent(this, serviceClass).setAction(AUDIO_INTENT_SEEK_BACK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent seekForwardIntent = PendingIntent.getService(this, MEDIA_REQUEST_CODE,
                new Intent(this, serviceClass).setAction(AUDIO_INTENT_SEEK_FORWARD),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A tap on the notification opens the content navigation when a Nav came with the load;
        // otherwise no content intent is set.
        PendingIntent contentIntent = contentNav == null ? null : contentNav.toPendingIntent(MEDIA_REQUEST_CODE);

        PendingIntent cancelIntent = PendingIntent.getService(this, MEDIA_REQUEST_CODE,
                new Intent(this, serviceClass).setAction(AUDIO_INTENT_CANCEL),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Targets an action that handleAction has no case for, so the two placeholder buttons do
        // nothing when tapped.
        final PendingIntent dummyIntent = PendingIntent.getService(this, MEDIA_REQUEST_CODE,
                new Intent(this, serviceClass).setAction("dummy_action"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Resulting order is placeholder, seek back, play/pause, seek forward, placeholder, and
        // the two seek buttons plus play/pause appear in the compact view; the cancel intent is
        // used as the delete intent.
        notification = new MediaNotification.Builder(this, playIntent, pauseIntent)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setAppName(getString(StringIds.appName))
                .addAction(-1, dummyIntent, true, false)
                .addPreviousAction(seekBackIntent, true, true)
                .addNextAction(seekForwardIntent, false, true)
                .addAction(-1, dummyIntent, false, false)
                .setContentIntent(contentIntent)
                .setDeleteIntent(cancelIntent)
                .build();
    }

    /**
     * Handles actions that are "fired" to the service
     */
    public void handleAction(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Actions without a case, such as the placeholder action, pass through with no effect.
            switch (action) {
                case AUDIO_INTENT_PLAY:
                case AUDIO_INTENT_PAUSE:
                    if (player != null) {
                        boolean value = AUDIO_INTENT_PLAY.equals(action);
                        player.setPlayWhenReady(value);
                    }
                    break;
                case AUDIO_INTENT_SEEK_BACK:
                case AUDIO_INTENT_SEEK_FORWARD:
                    if (player != null) {
                        long duration = player.getDuration();
                        // A duration of -1 skips seeking entirely.
                        if (duration != -1) {
                            long position;
                            // Each seek moves 10 seconds.
                            long offset = 10 * 1000L;
                            if (AUDIO_INTENT_SEEK_BACK.equals(action)) {
                                position = player.getCurrentPosition() - offset;
                            } else {
                                position = player.getCurrentPosition() + offset;
                            }
                            position = Math.max(position, 0);
                            // Clamps to the range from 0 to duration - 50 ms; e.g. at 55,000 ms of
                            // a 60,000 ms track, forward gives 65,000, which is clamped to 59,950,
                            // just before the end.
                            position = Math.min(position, duration - 50);
                            player.seekTo(position);
                        }
                    }
                    break;
                case AUDIO_INTENT_LOAD:
                    loadFromIntent(intent);
                    break;
                case AUDIO_INTENT_CANCEL:
                    stopService();
                    break;
            }
        }
    }

    private void loadFromIntent(Intent intent) {
        mediaUri = intent.getData();
        title = intent.getStringExtra(AUDIO_EXTRA_TITLE);
        subtitle = intent.getStringExtra(AUDIO_EXTRA_SUBTITLE);
        thumbnailUrl = intent.getStringExtra(AUDIO_EXTRA_THUMBNAIL);
        contentNav = (Nav) intent.getSerializableExtra(AUDIO_EXTRA_NAV);

        // Only an http or https scheme counts as remote, and that decides whether acquireLocks
        // takes the wifi lock.
        isRemote = mediaUri != null && ("http".equals(mediaUri.getScheme()) || "https".equalsIgnoreCase(mediaUri.getScheme()));

        // The notification is built even for an invalid intent, because onError may show the
        // error notification through it.
        boolean invalidIntent = mediaUri == null || TextUtils.isEmpty(title);
        buildNotification();

        if (invalidIntent) {
            // onError posts the error notification or notifies the test listener and requests a
            // stop; no player is created for an invalid load.
            onError(new Exception("Invalid Intent supplied to service. Uri and Title must not be null or empty"));
        } else {
            // The thumbnail result arrives through onArtLoaded, which re-posts the notification
            // only once playback is prepared.
            loadThumbnail();
            startPlayback();

            // Notify the service manager that the service has started.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(GenericAudioService.this);
            Intent localIntent = new Intent(ON_SERVICE_STARTED);
            localIntent.putExtra(SERVICE_KEY, getClass().getName());
            localBroadcastManager.sendBroadcast(localIntent);
        }
    }

    public void refreshNotification() {
        // Expects both a notification and a player; onStateChanged calls it only on the first
        // ready state after startPlayback has set them.
        notification.updateNotification(player.isPlaying());
    }

    public void loadThumbnail() {
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            // The same pixel value for width and height gives a square bitmap.
            int widthPx = AppUtils.dpToPx(NOTIFICATION_THUMBNAIL_SIZE_DP);
            ImageUtil.UrlBitmapTask.forUrl(thumbnailUrl, this::onArtLoaded)
                    .setSize(widthPx, widthPx)
                    .execute();
        }
    }

    private void onArtLoaded(String url, Bitmap bitmap, boolean isLocalUrl) {
        if (notification != null && bitmap != null) {
            // The icon is stored even before the player is prepared, so the first
            // refreshNotification already includes it.
            notification.setLargeIcon(bitmap);
            if (isPrepared) {
                // The re-post goes through the main thread; updateNotification checks player and
                // notification again in case they were released in the meantime.
                AppUtils.runOnMainThread(this::updateNotification);
            }
        }
    }

    private void startPlayback() {
        releasePlayer(); // release any previous player before creating another one
        player = createPlayer().createPlayer(GenericAudioService.this, mediaUri, 0);
        // The listener is set before prepare, so no state change caused by preparing is missed.
        player.setListener(this);
        player.prepare();

        // Request audio focus; focus changes arrive via onAudioFocusChange.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int requestResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Without granted focus the player is still prepared but left paused.
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(false);
        }

        // Posts the notification right away, before the first ready state, while isPrepared is
        // still false.
        notification.updateNotification(player.isPlaying());

        // Locks are taken here whether or not focus was granted; onStateChanged adjusts them only
        // after the player has been marked prepared.
        acquireLocks();
    }

    public void stopService() {
        // Sends a local broadcast instead of calling stopSelf, so the service stops only if a
        // receiver acts on it.
        LocalBroadcastManager.getInstance(GenericAudioService.this).sendBroadcast(new Intent(STOP_SERVICE));
    }

    private void updateNotification() {
        if (isPrepared && player != null && notification != null) {
            notification.updateNotification(player.isPlaying());
        }
    }

    public void acquireLocks() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // The wifi lock is taken only for remote media, while releaseLocks drops it whenever it is
        // held.
        if (isRemote && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    public void releaseLocks() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Override point for the player factory; startPlayback calls it on every load.
     */
    public PlayerFactory createPlayer() {
        return new DefaultPlayerFactory();
    }

    /**
     * Bound-client interface: its controls forward to the current player behind null checks, and
     * its getters read the service's fields. With no player it reports state 1, duration -1, and
     * position and buffered percent 0.
     */
    public class PlayerBinder extends Binder implements ServiceCallback {
        /**
         * Single listener slot; setListener replaces any previous listener, and null turns off the
         * callbacks.
         */
        private ClientListener listener;

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            if (player != null) {
                player.setPlayWhenReady(playWhenReady);
            }
        }

        @Override
        public void seekTo(long position) {
            if (player != null) {
                player.seekTo(position);
            }
        }

        @Override
        public void stopService() {
            GenericAudioService.this.stopService();
        }

        @Override
        public int getBufferedPercent() {
            return player != null ? player.getBufferedPercentage() : 0;
        }

        @Override
        public int getState() {
            return player == null ? 1 : player.getState();
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public long getDuration() {
            return player != null ? player.getDuration() : -1L;
        }

        @Override
        public boolean isReady() {
            return isPrepared;
        }

        @Override
        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public String getSubtitle() {
            return subtitle;
        }

        @Override
        public long getPosition() {
            return player != null ? player.getCurrentPosition() : 0L;
        }

        @Override
        public void setListener(ClientListener listener) {
            this.listener = listener;
        }

        /**
         * Called by onError only in test mode.
         */
        public void notifyError(Exception error) {
            if (listener != null) {
                listener.onError(error);
            }
        }

        public void notifyStateChanged(int playbackState, boolean playWhenReady) {
            if (listener != null) {
                listener.onStateChanged(playbackState, playWhenReady);
            }
        }
    }
}
