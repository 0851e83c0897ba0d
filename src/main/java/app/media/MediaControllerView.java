/*
 * Builds an inflated media control bar that forwards button and seek bar input to a
 * MediaPlayerControl and mirrors position, duration, buffer level and play state back into its
 * views. Input leaves through the click and seek listeners. Output comes from updateProgress,
 * which UpdateHandler calls about once a second while the player reports it is playing. The
 * dragging flag is shared by both paths so ticks do not overwrite a drag. Input and updates have
 * no effect until setMediaPlayerControl is called, and ticks restart from onResume or when a drag
 * ends.
 */
package app.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.content.ResourceUtils;
import app.content.Theme;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;

import app.util.AppUtils;

public class MediaControllerView extends RelativeLayout {
    private MediaPlayerControl playerControl;
    private TextView titleView;
    private TextView subtitleView;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    private ImageView playPauseButton;
    private ImageView previousButton;
    /**
     * Reused by formatTime for every string; the formatter writes into this builder, which is
     * cleared before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private View loadingView;
    private UpdateHandler updateHandler;
    /**
     * True from touch start to touch stop on the seek bar; updateProgress does nothing while it is
     * set.
     */
    private boolean dragging = false;
    /**
     * Gates onResume: ticks restart there only after setAudioPrepared(true).
     */
    private boolean audioPrepared = false;
    private View audioView;

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Progress set by updateProgress also reaches this listener, so non-user changes are
            // ignored rather than seeking back to the position just read.
            if (!fromuser) {
                return;
            }

            // Progress is in thousandths of the duration: progress 500 with a 240000 ms duration
            // gives position 120000, shown as 02:00. A duration of -1 skips the seek and leaves
            // position 0, shown as 00:00.
            long position = 0;
            if (playerControl != null) {
                long duration = playerControl.getDuration();

                if (duration != -1) {
                    position = duration * progress / 1000L;
                    playerControl.seekTo((int) position);
                }
            }
            if (positionText != null) {
                positionText.setText(formatTime(position));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            dragging = true;
            // Ticks stop while dragging so the thumb and position text follow the finger.
            updateHandler.stopUpdates();
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            // Refreshes once right away with the seeked position before ticks resume.
            updateProgress();
            updateHandler.startUpdates();
        }
    };

    public MediaControllerView(Context context) {
        super(context);

        initViews();
    }

    /**
     * Listeners are attached once here, and the handler is bound to the looper of the thread
     * running the constructor.
     */
    private void initViews() {
        Theme.DrawableLookup lookup = Theme.DrawableLookup.of(getContext());

        ResourceUtils.setBackground(this, lookup.withResId(ResourceIdsOne.resIdControllerBackground).build());

        int padding = AppUtils.dpToPx(8);
        setPadding(padding, padding, padding, padding);

        // Inflates with this view as parent, so the layout's children become children of this
        // view.
        View.inflate(getContext(), ResourceIds.resIdControllerLayout, this);

        previousButton = findViewById(ResourceIds2.resIdPreviousButton);
        playPauseButton = findViewById(ResourceIds2.resIdPlayPauseButton);

        titleView = findViewById(ResourceIds2.resIdTitle);
        subtitleView = findViewById(ResourceIds2.resIdSubtitle);

        audioView = findViewById(ResourceIds2.resIdAudioMode);

        positionText = findViewById(ResourceIds2.resIdPositionText);
        durationText = findViewById(ResourceIds2.resIdDurationText);

        seekBar = findViewById(ResourceIds2.resIdSeekBar);
        loadingView = findViewById(ResourceIds2.resIdLoading);

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerControl != null) {
                    playerControl.previous();
                }
            }
        });

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerControl != null) {
                    // Only flips the player's play-when-ready flag; the icon changes when
                    // updatePlayPauseButton is called.
                    playerControl.setPlayWhenReady(!playerControl.getPlayWhenReady());
                }
            }
        });

        // A max of 1000 puts the seek bar in thousandths of the duration, the scale both the seek
        // listener and updateProgress use.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekListener);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // The handler holds the view weakly so queued messages do not keep it alive.
        updateHandler = new UpdateHandler(new WeakReference<>(this));
    }

    /**
     * Replaces everything in container with a new controller that fills its width and wraps its
     * height, with title and subtitle already set.
     */
    public static MediaControllerView attachTo(ViewGroup container,
                                         String title,
                                         String subtitle,
                                         Context context) {
        MediaControllerView wrapper = new MediaControllerView(context);

        container.removeAllViews();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapper.setTitle(title);
        wrapper.setSubtitle(subtitle);
        wrapper.setLayoutParams(params);

        container.addView(wrapper);

        return wrapper;
    }

    /**
     * Works in whole seconds and drops the milliseconds: 3725000 ms gives 1:02:05, 125000 ms has
     * no hours and gives 02:05, and -1 ms divides to 0 and gives 00:00.
     */
    private String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // Needed because the formatter appends to the shared builder.
        formatBuilder.setLength(0);
        return hours > 0
            ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
            : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public void onResume() {
        updatePlayPauseButton();

        if (audioPrepared) {
            updateHandler.startUpdates();
        }
    }

    /**
     * Returns the position it displayed, or 0 with no view change when there is no control or a
     * drag is in progress; UpdateHandler uses the result to time the next tick.
     */
    public long updateProgress() {
        if (playerControl == null || dragging) {
            return 0;
        }

        long newposition = playerControl.getCurrentPosition();
        long duration = playerControl.getDuration();

        if (seekBar != null) {
            // Position 60000 of 240000 ms sets progress 250; a duration of zero or less leaves the
            // primary progress unchanged and avoids dividing by zero.
            if (duration > 0) {
                seekBar.setProgress((int) (1000L * newposition / duration));
            }

            int percent = playerControl.getBufferPercentage();
            // Buffer percentage is scaled to the 0 to 1000 range, so 40 becomes 400.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }

        if (positionText != null) {
            positionText.setText(formatTime(newposition));
        }

        return newposition;
    }

    /**
     * Only records the flag and shows or hides the audio mode view; it starts no ticks itself.
     */
    public void setAudioPrepared(boolean prepared) {
        this.audioPrepared = prepared;
        this.audioView.setVisibility(prepared ? VISIBLE : GONE);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // An empty or null subtitle hides the view so it takes no space.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public boolean isPlaying() {
        return playerControl != null && playerControl.isPlaying();
    }

    public void updatePlayPauseButton() {
        // The play icon shows when there is no control or it will not play when ready; otherwise
        // the pause icon shows.
        playPauseButton.setImageResource(
            playerControl == null || !playerControl.getPlayWhenReady()
                    ? ResourceIdsTwo.playIconRes
                    : ResourceIdsTwo.pauseIconRes
        );
    }

    public void setBuffering(boolean buffering) {
        loadingView.setVisibility(buffering ? VISIBLE : GONE);
    }

    public void setMediaPlayerControl(MediaPlayerControl playerControl) {
        this.playerControl = playerControl;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * Player operations this view calls; a getDuration of -1 makes the seek listener skip seeking.
     */
    public interface MediaPlayerControl {
        boolean isPlaying();

        void previous();

        boolean getPlayWhenReady();

        long getDuration();

        long getCurrentPosition();

        int getBufferPercentage();

        void seekTo(long position);

        void setPlayWhenReady(boolean playing);
    }

    /**
     * Runs updateProgress on a message chain that reschedules itself; the chain ends once the
     * player stops playing and restarts only through startUpdates.
     */
    private static class UpdateHandler extends Handler {
        private final static int MSG_UPDATE = 1;

        private final WeakReference<MediaControllerView> mediaRef;

        public UpdateHandler(WeakReference<MediaControllerView> viewRef) {
            // Binds to the looper of the thread that builds the view.
            super(Looper.myLooper());
            mediaRef = viewRef;
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == MSG_UPDATE) {
                MediaControllerView view = mediaRef.get();

                if (view != null) {
                    long pos = view.updateProgress();

                    if (view.isPlaying()) {
                        // Schedules the next tick at the next whole second of playback: at
                        // position 2300 ms the delay is 700 ms, so the text changes just as the
                        // second does.
                        sendMessageDelayed(obtainMessage(MSG_UPDATE), 1000 - (pos % 1000));
                    }
                }
            }
        }

        public void stopUpdates() {
            // Removes every queued tick, ending the chain until startUpdates runs.
            removeMessages(MSG_UPDATE);
        }

        public void startUpdates() {
            // Posts a tick to run as soon as possible; it then reschedules itself while playing.
            sendEmptyMessage(MSG_UPDATE);
        }
    }
}
