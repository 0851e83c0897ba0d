/*
 * An image view that toggles a like on a SocialMessage. setMessage loads the liked state and
 * refresh redraws the icon and an optional count text. A click flips the state, saves it through
 * LikeManager and schedules a delayed MessageSyncManager flush. The constructor installs the
 * view's own click handler, so a caller's listener only runs after the toggle. Clicks do nothing
 * until setMessage has been called.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.content.LikeManager;
import app.content.SocialMessage;
import app.content.Theme;
import app.bus.EventBus;
import app.resources.ResourceIdsTwo;
import io.reactivex.disposables.Disposable;
import app.sync.AppExecutors;
import app.sync.MessageSyncManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LikeView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Starts false; setMessage replaces it for each bound message, and toggleLike flips it.
     */
    private final AtomicBoolean liked = new AtomicBoolean(false);
    private SocialMessage item;
    private TextView countView;
    private View.OnClickListener userClickListener;
    private Disposable refreshTask;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        installClickHandler();
    }

    /**
     * Each toggle disposes the pending sync and schedules a new one a second later, so several
     * taps within one second lead to a single flush.
     */
    private void toggleLike() {
        liked.set(!liked.get());
        item.setLiked(liked.get());
        refresh();
        LikeManager.getInstance().saveLike(
                // Message id
                item.getUuid(),
                // Set to true if liked, false otherwise
                liked.get()
        );

        // Cancel a pending request
        if (refreshTask != null) {
            refreshTask.dispose();
        }
        // Sync likes after a one second delay
        refreshTask = AppExecutors.getComputation().asDispatcher().schedule(LikeView::syncLikes, 1, TimeUnit.SECONDS);
    }

    private void updateIcon(){
        setImageDrawable(Theme.DrawableLookup.ofResource(liked.get()? ResourceIdsTwo.likedIcon : ResourceIdsTwo.notLikedIcon).build());
    }

    /**
     * Without a count view this returns before the content description is set. A count of zero or
     * less hides the text with INVISIBLE rather than GONE.
     */
    private void updateCount(){
        if(countView == null){
            return;
        }
        if (item.getLikeCount() > 0) {
            setContentDescription("liked button");
            countView.setText(String.valueOf(item.getLikeCount()));
            countView.setVisibility(VISIBLE);
        } else {
            // Invisible to maintain spacing
            countView.setVisibility(INVISIBLE);
            setContentDescription("not liked button");
        }
    }

    public void refresh(){
        updateIcon();
        updateCount();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    public void setMessage(SocialMessage item) {
        this.item = item;
        // A message is liked unless it is marked not liked, or whenever LikeManager already holds
        // its uuid.
        liked.set(!item.isNotLiked());
        if (LikeManager.getInstance().isStored(item.getUuid())) {
            liked.set(true);
        }
        refresh();
    }


    private void installClickHandler(){
        // This calls super because the overridden setOnClickListener below only stores the
        // caller's listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item != null) {
                    toggleLike();
                    if (userClickListener != null) {
                        userClickListener.onClick(view);
                    }
                }
            }
        });
    }

    private static void syncLikes() {
        MessageSyncManager.getInstance().flush();
    }

    /**
     * The view keeps its own click listener for toggling the like; the given listener
     * is called after the toggle
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        userClickListener = listener;
    }

    public void setTextView(TextView textView) {
        this.countView = textView;
    }
}
