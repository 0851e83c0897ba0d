/*
 * Keeps the social wall in step with the server. It fetches and parses messages, posts new
 * messages and comments, sends pending likes and deletions, and hands unsynced messages to picture
 * upload. startSync schedules the pending-message pass on the network dispatcher, queues comment
 * posting and deletions on the network executor, and starts a five-second like-polling loop. Every
 * outgoing request has a response interceptor that, on 404 or 409, clears the local pending item
 * just as its success callback does. Fetched lists are stored in messageStore, and the last
 * visible message uuid is remembered per hashtag.
 */
package app.sync;

import android.text.TextUtils;

import analytics.PictureInfo;
import analytics.PictureUploadAction;

import app.adapter.Post;
import app.api.ApiEndpoint;
import app.config2.AppConfig;
import app.content.AgendaEntry;
import app.content.Attendee;
import app.content.Comment;
import app.content.LikeManager;
import app.content.PreferenceStore;
import app.content.SocialMessage;
import io.reactivex.disposables.Disposable;
import app.resources.StringIds;
import app.cache.CacheManager;
import app.store.CommentStore;
import app.util.ApiRequestSigner;
import app.util.DateUtil;
import app.util.HashtagUtil;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.feedback.FeedbackFactory;

public class MessageSyncManager {
    private static final String TAG = "xw.r3";

    /**
     * Handle to the periodic like sync; schedulePolling disposes and replaces it each time, so
     * only one loop runs.
     */
    private Disposable pollSubscription = null;
    /**
     * Handle to the scheduled pending-message pass, likewise replaced by each scheduleMessageSync
     * call.
     */
    private Disposable syncSubscription = null;
    /**
     * Local message cache; it also supplies the unsynced messages and the uuids awaiting deletion.
     */
    private final CacheManager messageStore = new CacheManager();
    /**
     * Holds local comments until they are posted.
     */
    private final CommentStore commentStore = new CommentStore();

    private static MessageSyncManager instance;

    public static MessageSyncManager getInstance() {
        if (instance == null) {
            instance = new MessageSyncManager();
        }
        return instance;
    }

    private MessageSyncManager() {
    }

    /**
     * Starts all four passes; it returns at once because the work is scheduled on executors.
     */
    public void startSync() {
        scheduleMessageSync();
        syncComments();
        schedulePolling();
        syncDetails();
    }

    /** Sends the wall's pending work now: posts, comments, likes and removals. */
    public void flush() {
        startSync();
    }

    /**
     * Runs syncPendingLikes every 5 seconds, first after 5 seconds. Disposing the old subscription
     * first keeps a repeated startSync from starting a second loop.
     */
    public void schedulePolling() {
        if (pollSubscription != null) {
            pollSubscription.dispose();
        }
        pollSubscription = AppExecutors.getComputation().asDispatcher().schedulePeriodically(this::syncPendingLikes, 5L, 5L, TimeUnit.SECONDS);
    }

    /**
     * Runs syncPendingMessages once on the network dispatcher; an earlier pass that is still
     * scheduled is disposed.
     */
    public void scheduleMessageSync() {
        if (syncSubscription != null) {
            syncSubscription.dispose();
        }
        syncSubscription = AppExecutors.getNetwork().asDispatcher().schedule(this::syncPendingMessages);
    }

    /**
     * The uuid is set as the URL postfix on the shared endpoint constant. The result is neither
     * treated as a list nor used to update the remembered last-message uuid.
     */
    public void fetchMessageDetail(String messageUuid, MessagesCallback callback) {
        ApiEndpoint endpoint = ApiEndpoint.psn_message_detail;
        endpoint.setUrlPostfix(messageUuid);
        requestMessages(endpoint, callback, false, false, null);
    }

    /**
     * Both filters are optional, and an empty tag or uuid is left out of the query. The result is
     * stored as a list and updates the remembered last message for this hashtag.
     */
    public void fetchMessageList(MessagesCallback callback, String tag, String uuid) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(tag)) {
            params.put("hashtags", tag);
        }
        if (!TextUtils.isEmpty(uuid)) {
            params.put("since_message_uuid", uuid);
        }
        requestMessages(ApiEndpoint.psn_messages, callback, true, true, params);
    }

    /**
     * Runs on the network executor. Entries that throw while parsing, or that parseMessage returns
     * null for, are dropped; the rest are stored and passed on. The callback gets a list even when
     * the response has no messages array.
     */
    private void parseMessagesResponse(JSONObject jsonObject, List<SocialMessage> messages, boolean isList, boolean clearCache, Map<String, Object> params, MessagesCallback callback) {
        JSONArray jsonArray = jsonObject.optJSONArray("messages");
        if (jsonArray != null) {
            Logger.debug(TAG, jsonArray.toString());
            for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                try {
                    SocialMessage message = parseMessage(jsonArray.getJSONObject(i2));
                    if (message != null) {
                        messages.add(message);
                    }
                } catch (JSONException e2) {
                    Logger.debug(TAG, e2.getMessage());
                }
            }
            messageStore.storeMessages(messages, isList, true);
            if (clearCache) {
                String lastMessageUuid = "";
                // This is null when the map has no hashtags entry, and empty when there is no map
                // at all.
                String param = params == null ? "" : (String) params.get("hashtags");
                int size = messages.size();
                SocialMessage lastMessage = null;
                boolean allowAnonymous = AppConfig.isPsnShowAnonymousMessages();
                // Walks back from the end to the last message that is enabled and is either public
                // or allowed because anonymous messages are shown. Example: for [A, B, C] with C
                // disabled and B public, the scan checks C, then B, and stores B's uuid; if none
                // qualifies, the key is set to an empty string.
                while (size > 0 && lastMessage == null) {
                    SocialMessage message = messages.get(--size);
                    if (message.isEnabled() && (allowAnonymous || message.isEventPublic())) {
                        lastMessage = message;
                    }
                }
                if (lastMessage != null) {
                    lastMessageUuid = lastMessage.getUuid();
                }
                PreferenceStore.getDefault().putString(HashtagUtil.lastSocialMessageKey(param), lastMessageUuid);
            }
        }
        if (callback != null) {
            callback.onMessages(messages);
        }
    }

    /**
     * On success, parsing moves to the network executor and the callback fires there later. On
     * failure or a null body, it gets an empty list at once on the current thread.
     */
    private void dispatchMessagesResponse(boolean isList, boolean clearCache, Map<String, Object> params, MessagesCallback callback, boolean success, ApiRequest request, JSONObject response) {
        boolean handled = false;
        final List<SocialMessage> messages = new ArrayList<>();
        if (success && response != null) {
            handled = true;
            AppExecutors.getNetwork().execute(() -> parseMessagesResponse(response, messages, isList, clearCache, params, callback));
        }
        if (!handled && callback != null) {
            callback.onMessages(messages);
        }
    }

    /**
     * A GET with optional query params; detail fetches pass null params.
     */
    private void requestMessages(ApiEndpoint endpoint, MessagesCallback callback, boolean isList, boolean clearCache, Map<String, Object> params) {
        EbApiRequest.create(endpoint).get()
                .withParams(params).setObjectCallback((success, request, response) ->
                        dispatchMessagesResponse(isList, clearCache, params, callback, success, request, response))
                .enqueue();
    }

    /**
     * Builds {"messages":[{uuid, message, timestamp, picture, picture_big}]}, adding the two
     * picture fields only when present; the thumbnail goes under picture_big. If building fails,
     * the error is logged and nothing is sent.
     */
    public void postMessage(final SocialMessage message) {
        final JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject2 = new JSONObject();
        try {
            putMessageFields(message, jsonObject2);

            PictureInfo picture = message.getImage();
            if (picture != null) {
                jsonObject2.put("picture", picture.toJson());
            }
            PictureInfo thumb = message.getThumbnail();
            if (thumb != null) {
                jsonObject2.put("picture_big", thumb.toJson());
            }
            // The array is added before it is filled; org.json keeps the reference, so the later
            // put still lands in the payload.
            jsonObject.put("messages", jsonArray);
            jsonArray.put(jsonObject2);

            EbApiRequest.create(ApiEndpoint.psn_messages).setJsonBody(jsonObject).setResponseInterceptor(responseCode -> discardMessageIfRejected(message, responseCode))
                    .setObjectCallback((success, request, response) -> onMessagePosted(message, success, request, response)).enqueue();
        } catch (JSONException e2) {
            Logger.error(TAG, "Invalid message created");
            Logger.logDebug(TAG, "JSON Exception", e2);
        }
    }

    /**
     * On success the message is saved through messageStore; on failure the user sees the
     * message_post_failed notice.
     */
    private void onMessagePosted(SocialMessage message, boolean success, ApiRequest request, JSONObject response) {
        if (success) {
            messageStore.saveMessage(message, false, true);
        } else {
            FeedbackFactory.fromDefaultController().setTextResource(StringIds.message_post_failed).show();
        }
    }

    /**
     * Uses the same envelope as postMessage, plus parent_uuid linking the comment to its message;
     * only the uuid is captured for the callbacks.
     */
    public void postComment(Comment comment) {
        final JSONObject payload = new JSONObject();
        JSONArray commentsArray = new JSONArray();
        JSONObject commentJson = new JSONObject();
        try {
            putMessageFields(comment, commentJson);
            commentJson.put("parent_uuid", comment.getParentUuid());
            payload.put("messages", commentsArray);
            commentsArray.put(commentJson);

            String commentUuid = comment.getUuid();
            EbApiRequest.create(ApiEndpoint.psn_messages).setJsonBody(payload)
                    .setResponseInterceptor(responseCode -> discardCommentIfRejected(commentUuid, responseCode))
                    .setObjectCallback((success, request, response) -> onCommentPosted(commentUuid, success, request, response)).enqueue();
        } catch (JSONException e2) {
            Logger.error(TAG, "Error Posting Comment");
            Logger.logDebug(TAG, "JSON Exception", e2);
        }
    }

    /**
     * Removes the comment from the pending store once the request succeeds.
     */
    private void onCommentPosted(String commentUuid, boolean success, ApiRequest request, JSONObject response) {
        if (success) {
            commentStore.removeComment(commentUuid);
        }
    }

    /**
     * On 404 or 409 the comment is removed as if it had been posted, and true is returned; any
     * other code returns false.
     */
    private boolean discardCommentIfRejected(String commentUuid, int responseCode) {
        if (!isConflictOrGone(responseCode)) {
            return false;
        }
        commentStore.removeComment(commentUuid);
        return true;
    }

    /**
     * On 404 or 409 the message is saved exactly as onMessagePosted saves it on success, and true
     * is returned.
     */
    private boolean discardMessageIfRejected(SocialMessage message, int responseCode) {
        if (!isConflictOrGone(responseCode)) {
            return false;
        }
        messageStore.saveMessage(message, false, true);
        return true;
    }

    /**
     * Shared by messages and comments: it writes the uuid, the text and the post date as an ISO
     * 8601 timestamp.
     */
    private void putMessageFields(Post post, JSONObject jsonObject) throws JSONException {
        jsonObject.put("uuid", post.getUuid());
        jsonObject.put("message", post.getText());
        jsonObject.put("timestamp", DateUtil.formatIso8601(post.getDate()));
    }

    /**
     * Posts each unsynced comment as its own request.
     */
    private void postPendingComments() {
        List<Comment> comments = commentStore.getUnsyncedComments();
        for (int i = 0; i < comments.size(); i++) {
            postComment(comments.get(i));
        }
    }

    /**
     * Sends one DELETE per uuid waiting in messageStore, with the uuid as the raw body.
     */
    private void deletePendingMessages() {
        List<String> uuids = messageStore.getPendingDetailUuids();
        for (int i = 0; i < uuids.size(); i++) {
            final String uuid = uuids.get(i);
            ApiEndpoint endpoint = ApiEndpoint.psn_message_detail;
            // Clears any postfix left on the shared endpoint constant by fetchMessageDetail, so
            // the delete goes to the bare detail URL.
            endpoint.setUrlPostfix("");
            EbApiRequest.create(endpoint).setRawBody(uuid).delete()
                    .setResponseInterceptor(responseCode -> discardIfRejected(uuid, responseCode))
                    .setObjectCallback((success, request, response) -> onDetailFetched(uuid, success, request, response)).enqueue();
        }
    }

    /**
     * Removes the uuid from the pending-deletion list after a successful delete.
     */
    private void onDetailFetched(String uuid, boolean success, ApiRequest request, JSONObject response) {
        if (success) {
            messageStore.removePendingDetail(uuid);
        }
    }

    /**
     * On 404 or 409 the pending deletion is dropped as if it had been done.
     */
    private boolean discardIfRejected(String uuid, int responseCode) {
        if (!isConflictOrGone(responseCode)) {
            return false;
        }
        messageStore.removePendingDetail(uuid);
        return true;
    }

    public void syncComments() {
        AppExecutors.getNetwork().execute(this::postPendingComments);
    }

    public void syncDetails() {
        AppExecutors.getNetwork().execute(this::deletePendingMessages);
    }

    /**
     * Every interceptor in this class treats these two codes as final and clears the local pending
     * item instead of waiting for success.
     */
    public boolean isConflictOrGone(int responseCode) {
        return responseCode == 404 || responseCode == 409;
    }

    private boolean discardLikeIfRejected(androidx.core.util.Pair<String, Boolean> likePair, int responseCode) {
        if (!isConflictOrGone(responseCode)) {
            return false;
        }
        LikeManager.getInstance().markSynced(likePair.first);
        return true;
    }

    /**
     * Called every 5 seconds by the poll loop; each pending like targets "<uuid>/likes/" on the
     * shared like endpoint.
     */
    private void syncPendingLikes() {
        List<androidx.core.util.Pair<String, Boolean>> pendingLikes = LikeManager.getInstance().getUnsyncedLikes();
        for (int i = 0; i < pendingLikes.size(); i++) {
            final androidx.core.util.Pair<String, Boolean> likePair = pendingLikes.get(i);
            ApiEndpoint endpoint = ApiEndpoint.psn_message_like;
            endpoint.setUrlPostfix(likePair.first + "/likes/");
            ApiRequest likeRequest = EbApiRequest.create(endpoint).setResponseInterceptor(responseCode -> discardLikeIfRejected(likePair, responseCode))
                    .setObjectCallback((success, request, response) -> onLikeSynced(likePair, success, request, response));
            // A false flag makes the request a DELETE; true or null keeps the request's default
            // method.
            if (likePair.second != null && !likePair.second) {
                likeRequest.delete();
            }
            likeRequest.enqueue();
        }
    }

    /**
     * Marks the like synced only on success; a failed request marks nothing.
     */
    private static void onLikeSynced(androidx.core.util.Pair<String, Boolean> likePair, boolean success, ApiRequest request, JSONObject response) {
        if (success) {
            LikeManager.getInstance().markSynced(likePair.first);
        }
    }

    /**
     * Skips the whole pass when there is no network; otherwise each unsynced message goes through
     * PictureUploadAction.
     */
    private void syncPendingMessages() {
        if (!ApiRequestSigner.isNetworkAvailable()) {
            return;
        }
        List<SocialMessage> messages = messageStore.getUnsyncedMessages();

        for (int i = 0; i < messages.size(); i++) {
            SocialMessage message = messages.get(i);
            new PictureUploadAction().withItem(message).uploadPictures();
        }
    }

    /**
     * Returns null when sender_id is missing or lacks a serial and invalid attendees are not
     * allowed, or when timestamp, uuid or visible is missing. If invalid attendees are allowed, a
     * missing sender_id leaves the attendee null.
     */
    private SocialMessage parseMessage(JSONObject jsonObject) {
        Attendee attendee = null;
        SocialMessage message = null;
        try {
            int senderId = jsonObject.getInt("sender_id");
            attendee = new Attendee(senderId);
        } catch (JSONException e2) {
            Logger.error(TAG, "Invalid attendee json");
        }
        if ((attendee != null && attendee.hasSerial()) || AppConfig.isAllowInvalidAttendees()) {
            try {
                Date date = DateUtil.parseIso8601(jsonObject.getString("timestamp"));
                int likes = jsonObject.optInt("likes", 0);
                String message2 = jsonObject.optString("message", "");
                JSONObject pictureJson = jsonObject.optJSONObject("picture");
                PictureInfo picture = pictureJson != null ? new PictureInfo(pictureJson) : null;
                JSONObject bigPictureJson = jsonObject.optJSONObject("picture_big");
                PictureInfo bigPicture = bigPictureJson != null ? new PictureInfo(bigPictureJson) : null;
                int comments = jsonObject.optInt("comments", 0);
                String messageUuid = jsonObject.getString("uuid");
                String parentUuid = jsonObject.optString("parent_uuid", null);
                // The likes and comments keys may hold a count or an array, and a non-empty
                // array's size replaces the count. Example: "likes": [x, y] gives 2; "likes": 7
                // gives 7 with no like entries.
                List<SocialMessage.SocialLike> likeComments = parseLikes(jsonObject.optJSONArray("likes"));
                if (likeComments.size() > 0) {
                    likes = likeComments.size();
                }
                List<AgendaEntry> commentList = parseComments(jsonObject.optJSONArray("comments"), messageUuid);
                if (commentList.size() > 0) {
                    comments = commentList.size();
                }
                boolean isAnonymous = jsonObject.optBoolean("anonymous");
                List<String> hashtags = parseHashtags(jsonObject.optJSONArray("hashtags"));
                boolean isVisible = jsonObject.getInt("visible") == 1;
                message = new SocialMessage(messageUuid, parentUuid, attendee, date, likes, comments, picture, bigPicture, message2, likeComments, commentList, isAnonymous, hashtags, isVisible, null);
            } catch (JSONException e3) {
                Logger.error(TAG, "Invalid message json");
                Logger.logDebug(TAG, "JSON Exception", e3);
            }
        }
        return message;
    }

    /**
     * Skips invisible entries and entries whose sender has no serial, unless config allows them; a
     * malformed entry is logged and skipped. Each comment gets the message uuid as its parent.
     */
    private List<AgendaEntry> parseComments(JSONArray jsonArray, String parentUuid) {
        List<AgendaEntry> comments = new ArrayList<>();
        if (jsonArray == null) {
            return comments;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                boolean isVisible = jsonObject.getInt("visible") == 1;
                if (isVisible) {
                    Date date = DateUtil.parseIso8601(jsonObject.getString("timestamp"));
                    // Comments read anonymous as an integer, where 1 means true; messages read it
                    // with optBoolean.
                    boolean isAnonymous = jsonObject.getInt("anonymous") == 1;
                    long attendeeId = jsonObject.getLong("sender_id");
                    Attendee attendee = new Attendee(attendeeId);
                    String status = jsonObject.getString("status");
                    String commentUuid = jsonObject.getString("uuid");
                    String message = jsonObject.getString("message");
                    if (attendee.hasSerial() || AppConfig.isPsnCommentsAllowInvalid()) {
                        Comment comment = new Comment(commentUuid, message, status, attendee, isAnonymous, date, true, parentUuid, true);
                        comments.add(comment);
                    }
                }
            } catch (JSONException e2) {
                Logger.error(TAG, "Comment json invalid");
            }
        }
        return comments;
    }

    /**
     * Each like needs name and attendee_id; an entry missing either is logged and skipped.
     */
    private List<SocialMessage.SocialLike> parseLikes(JSONArray jsonArray) {
        List<SocialMessage.SocialLike> likes = new ArrayList<>();
        if (jsonArray == null) {
            return likes;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                long attendeeId = jsonObject.getLong("attendee_id");
                SocialMessage.SocialLike like = new SocialMessage.SocialLike();
                like.userName = name;
                like.attendeeId = attendeeId;
                likes.add(like);
            } catch (JSONException e2) {
                Logger.error(TAG, "Like comment invalid format");
            }
        }
        return likes;
    }

    /**
     * Empty tags are dropped and the order is kept.
     */
    private List<String> parseHashtags(JSONArray jsonArray) {
        List<String> hashtags = new ArrayList<>();
        if (jsonArray == null) {
            return hashtags;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String tag = jsonArray.getString(i);
                if (!TextUtils.isEmpty(tag)) {
                    hashtags.add(tag);
                }
            } catch (JSONException e2) {
                Logger.error(TAG, "Error getting tag");
                Logger.logDebug(TAG, "JSON Exception", e2);
            }
        }
        return hashtags;
    }

    /**
     * Receives the parsed messages; it gets an empty list when a request fails.
     */
    public interface MessagesCallback {
        void onMessages(List<SocialMessage> list);
    }
}
