/*
 * Static-only helper over singletons and stores: hasPending reads four queues, and flush hands the
 * work to MessageSyncManager.
 */
package app.queue;

import app.cache.CacheManager;
import app.content.LikeManager;
import app.store.CommentStore;
import app.sync.MessageSyncManager;

/**
 * The social wall's work that waits for the server: likes, own posts, comments and removals kept
 * in the user database until they are sent. Activities flush it when they resume.
 */
public final class SyncQueue {

    /**
     * The constructor is private, so there are no instances; all members are static.
     */
    private SyncQueue() {
    }

    /**
     * Checks left to right and stops at the first queue that is not empty. A fresh CommentStore is
     * created only when the check gets that far. Example: with no likes and one unsynced message
     * the result is true, and comments are never read.
     */
    public static boolean hasPending() {
        CacheManager messages = CacheManager.getInstance();
        return !LikeManager.getInstance().getUnsyncedLikes().isEmpty()
                || !messages.getUnsyncedMessages().isEmpty()
                || !messages.getPendingDetailUuids().isEmpty()
                || !new CommentStore().getUnsyncedComments().isEmpty();
    }

    public static void flush() {
        MessageSyncManager.getInstance().flush();
    }
}
