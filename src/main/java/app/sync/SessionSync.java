/*
 * Keeps live session data in step with the server: unread message and poll counts for the last
 * session asked about, poll questions and answers, and stream messages. Each sync method reads the
 * rows not yet sent from a local cursor and enqueues one API request carrying them as a JSON
 * string. Its static handler saves what the server returns, marks the sent rows and posts an
 * event. Counts are cached in the singleton and refreshed through fetchSessionInfo when a
 * different session is asked for or the stream update interval has passed. Sessions are identified
 * to the server by the "table:::serial" string from sessionKey.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;

import app.adapter.BooleanCallback;
import app.adapter.Callback;
import app.api.ApiEndpoint;
import app.content.DataObject;
import app.bus.EventBus;
import app.favorites.LivePoll;
import app.favorites.LiveStreamMessageDao;
import app.live.LiveCountsChangedEvent;
import app.model.FeatureType;
import app.util.DateUtil;
import app.util.Logger;
import app.util.SessionConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionSync {
    protected static SessionSync INSTANCE;
    /**
     * Static, so one session is tracked across the process; -1 means no session has been asked for
     * yet.
     */
    private static long lastSessionId = -1;
    /**
     * Starts at 0, so the first shouldRefresh call after startup returns true.
     */
    private long lastRefreshTime = 0;
    /**
     * This count and pollCount are valid only for lastSessionId.
     */
    private int messageCount;
    private int pollCount;

    protected SessionSync() {
    }

    public static class MessagesSyncedEvent {
        public String streamId;

        MessagesSyncedEvent(String streamId) {
            this.streamId = streamId;
        }
    }

    public interface SyncCallback {
        void onCounts(int messages, int polls);

        void onError();
    }

    public static class PollsSyncedEvent {
        public String sessionId;

        PollsSyncedEvent(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    public static class StreamSyncedEvent {
        public String streamId;

        StreamSyncedEvent(String streamId) {
            this.streamId = streamId;
        }
    }

    private int getCountFor(FeatureType featureType) {
        switch (featureType) {
            case messages:
                return this.messageCount;
            case polls:
                return this.pollCount;
            default:
                // Only messages and polls have counts; any other feature type throws.
                throw new RuntimeException("Should never get here");
        }
    }

    public static DataObject sessionFromKey(String key) {
        // Reverses sessionKey: "sessions:::42" splits into the table "sessions" and the serial 42.
        // A key without ":::" throws ArrayIndexOutOfBoundsException, and a non-numeric serial
        // throws NumberFormatException.
        String[] split = key.split(":::");
        return DataObject.createByType(split[0], Long.parseLong(split[1]));
    }

    public static SessionSync getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SessionSync();
        }
        return INSTANCE;
    }

    private boolean shouldRefresh() {
        long currentTimeMillis = System.currentTimeMillis();
        // A refresh is allowed only once the interval has fully passed. The time is stamped when
        // one is allowed, so a caller that gets true uses up that slot.
        if (currentTimeMillis - this.lastRefreshTime <= SessionConfig.getStreamUpdateFrequency()) {
            return false;
        }
        this.lastRefreshTime = currentTimeMillis;
        return true;
    }

    public int getUnreadCount(DataObject dataObject, FeatureType featureType) {
        long serial = dataObject.getSerial();
        // The cached counts belong to lastSessionId, so a different session gets 0 until its own
        // fetch lands.
        int countFor = lastSessionId == serial ? getCountFor(featureType) : 0;
        // When the session changed, short-circuiting skips shouldRefresh, so the refresh clock is
        // not stamped. Example: the first call for serial 7 returns 0 and fetches; repeated calls
        // return the cached count and fetch again only after the interval.
        if (lastSessionId != serial || shouldRefresh()) {
            // With a null callback, the result is only cached and announced through
            // LiveCountsChangedEvent.
            fetchSessionInfo(dataObject, null);
        }
        lastSessionId = serial;
        return countFor;
    }

    public void fetchSessionInfo(DataObject dataObject, SyncCallback syncCallback) {
        HashMap params = new HashMap();
        params.put("session_id", sessionKey(dataObject));
        EbApiRequest.create(ApiEndpoint.session_info).withParams(params).get().includePidParam().setObjectCallback((success, apiRequest, response) -> handleSessionInfo(syncCallback, success, apiRequest, response)).enqueue();
    }

    private void handleSessionInfo(SyncCallback syncCallback, boolean success, ApiRequest apiRequest, JSONObject response) {
        // A failed or empty response leaves the cached counts untouched.
        if (!success || response == null) {
            if (syncCallback != null) {
                syncCallback.onError();
            }
            return;
        }
        int messages = response.optInt("messages", 0);
        int polls = response.optInt("polls", 0);
        // The event is posted only when a count actually changed, while the callback below hears
        // every successful fetch.
        if (messages != this.messageCount || polls != this.pollCount) {
            this.pollCount = polls;
            this.messageCount = messages;
            EventBus.post(new LiveCountsChangedEvent());
        }
        if (syncCallback != null) {
            syncCallback.onCounts(this.messageCount, this.pollCount);
        }
    }

    public void fetchSessionsWithPolls(String status, Callback<ArrayList<String>> callback) {
        HashMap params = new HashMap(1);
        params.put("status", status);
        EbApiRequest.create(ApiEndpoint.sessions_with_polls).get().withParams(params).setArrayCallback((success, apiRequest, response) -> handleSessionsWithPolls(callback, success, apiRequest, response)).enqueue();
    }

    private static void handleSessionsWithPolls(Callback<ArrayList<String>> callback, boolean success, ApiRequest apiRequest, JSONArray response) {
        if (!success || response == null) {
            // A failure passes FALSE with a null list, never an empty one.
            callback.onResult(Boolean.FALSE, null);
            return;
        }
        try {
            ArrayList guids = new ArrayList(response.length());
            for (int i = 0; i < response.length(); i++) {
                // Any element without a "guid" string fails the whole call rather than returning a
                // partial list.
                guids.add(response.getJSONObject(i).getString("guid"));
            }
            callback.onResult(Boolean.TRUE, guids);
        } catch (JSONException e) {
            callback.onResult(Boolean.FALSE, null);
        }
    }

    public void syncPolls(Context context, String sessionId, BooleanCallback booleanCallback) {
        // Columns 0 and 1 of the cursor are the poll id and that poll's answers as a JSON array
        // string.
        Cursor unsentAnswers = LivePoll.getUnsentAnswers(sessionId);
        List pollIds = new ArrayList(unsentAnswers.getCount());
        Map params = new HashMap();
        ApiRequest request = EbApiRequest.create(ApiEndpoint.poll_sync);
        JSONArray answers = new JSONArray();
        // The request is switched to GET only when there are no unsent answers; even then it
        // carries an empty "[]" answers parameter.
        if (unsentAnswers.getCount() > 0) {
            try {
                int index = 0;
                while (unsentAnswers.moveToNext()) {
                    int pollId = unsentAnswers.getInt(0);
                    JSONArray pollAnswers = new JSONArray(unsentAnswers.getString(1));
                    pollIds.add(Integer.valueOf(pollId));
                    JSONObject entry = new JSONObject();
                    entry.put("poll_id", pollId);
                    entry.put("answers", pollAnswers);
                    answers.put(index, entry);
                    index++;
                }
            } catch (JSONException e) {
                Logger.logDebug("SessionLiveApi", "Error when building the pollAnswers JSON payload", e);
                // A bad stored answers string abandons the whole sync: no request is sent and the
                // callback is not called.
                return;
            }
        } else {
            request.get();
        }
        unsentAnswers.close();
        params.put("answers", answers.toString());
        params.put("session_id", sessionId);
        // The version key is per session, and pollIds go to the handler, so the answers sent now
        // are marked sent only after the server accepts them.
        request.withVersionKey("PREF_POLLS_SYNC_VERSION" + sessionId).withParams(params).setObjectCallback((success, apiRequest, response) -> handlePollsSync(sessionId, pollIds, booleanCallback, success, apiRequest, response)).enqueue();
    }

    public void syncStreamMessages(Context context, String streamId) {
        // Columns 0 to 4 are the id, uuid, stream type, message text and UTC timestamp; orig_uuid
        // and anonymous are looked up by name.
        Cursor unsynced = LiveStreamMessageDao.getUnsynced(streamId);
        List messageIds = new ArrayList(unsynced.getCount());
        Map params = new HashMap();
        ApiRequest request = EbApiRequest.create(ApiEndpoint.stream_sync);
        JSONArray messages = new JSONArray();
        if (unsynced.getCount() > 0) {
            try {
                int index = 0;
                while (unsynced.moveToNext()) {
                    int messageId = unsynced.getInt(0);
                    String uuid = unsynced.getString(1);
                    String streamType = unsynced.getString(2);
                    String message = unsynced.getString(3);
                    String timestamp = unsynced.getString(4);
                    String origUuid = "";
                    boolean anonymous;
                    // getColumnIndexOrThrow fails when a column is missing from the cursor
                    try {
                        // If either lookup fails, anonymous becomes false. origUuid keeps whatever
                        // was read before the failure, which is "" when the first lookup fails.
                        origUuid = unsynced.getString(unsynced.getColumnIndexOrThrow("orig_uuid"));
                        anonymous = unsynced.getInt(unsynced.getColumnIndexOrThrow("anonymous")) == 1;
                    } catch (Exception e) {
                        Logger.debug("SessionLiveApi", "Error in syncStreamMessages");
                        anonymous = false;
                    }
                    messageIds.add(Integer.valueOf(messageId));
                    JSONObject entry = new JSONObject();
                    entry.put("uuid", uuid);
                    entry.put("stream_type", streamType);
                    entry.put("message", message);
                    // The stored UTC string is parsed and re-sent in ISO 8601 form.
                    entry.put("timestamp", DateUtil.formatIso8601(DateUtil.parseUtcDateTime(timestamp)));
                    entry.put("parent_uuid", origUuid);
                    entry.put("anonymous", anonymous ? 1 : 0);
                    messages.put(index, entry);
                    index++;
                }
            } catch (JSONException e) {
                Logger.logDebug("SessionLiveApi", "Error when building the stream messages JSON payload", e);
                // As with polls, a payload error drops the whole sync without sending a request.
                return;
            }
        } else {
            request.get();
        }
        unsynced.close();
        params.put("messages", messages.toString());
        params.put("stream_id", streamId);
        request.withVersionKey("PREF_STREAM_MESSAGES_SYNC_VERSION" + streamId).withParams(params).setObjectCallback((success, apiRequest, response) -> handleMessagesSync(streamId, messageIds, success, apiRequest, response)).enqueue();
    }

    public static String sessionKey(DataObject dataObject) {
        // Example: a row of the table "sessions" with serial 42 gives "sessions:::42".
        return dataObject.getTableName() + ":::" + dataObject.getSerial();
    }

    public static boolean isAttendeeStreamEnabled(Context context) {
        // The answer comes from the attendee_stream feature check in RestrictionChecker.
        return RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.attendee_stream);
    }

    private static void handleMessagesSync(String streamId, List messageIds, boolean success, ApiRequest apiRequest, JSONObject response) {
        // A failed request changes nothing and posts no event.
        if (success && response != null) {
            try {
                JSONArray messages = response.getJSONArray("messages");
                if (messages.length() > 0) {
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.getJSONObject(i);
                        String uuid = message.getString("uuid");
                        int senderId = message.getInt("sender_id");
                        LiveStreamMessageDao.MessageType messageType = LiveStreamMessageDao.MessageType.fromShortName(message.getString("stream_type"));
                        String text = message.getString("message");
                        String timestamp = message.getString("timestamp");
                        String parentUuid = message.optString("parent_uuid", null);
                        // The status is upper-cased in the US locale before valueOf, so a
                        // lower-case status matches its upper-case constant. An unknown status
                        // throws IllegalArgumentException, which the catch below handles.
                        LiveStreamMessageDao.insertMessage(uuid, senderId, streamId, text, messageType, timestamp, LiveStreamMessageDao.ModerationStatus.valueOf(message.getString("status").toUpperCase(Locale.US)), message.getInt("visible"), parentUuid, message.optInt("anonymous", 0) == 1);
                    }
                    EventBus.post(new MessagesSyncedEvent(streamId));
                }
                // Local ids are marked synced only after every returned message has parsed. An
                // exception midway leaves them unsynced, while the messages already inserted stay.
                if (!messageIds.isEmpty()) {
                    LiveStreamMessageDao.markSynced(messageIds);
                }
            } catch (JSONException | IllegalArgumentException e) {
                Logger.logDebug("SessionLiveApi", "Error when reading the stream messages sync response", e);
            }
            // Posted for every successful response, even when parsing failed or nothing came back.
            EventBus.post(new StreamSyncedEvent(streamId));
        }
    }

    private static void handlePollsSync(String sessionId, List pollIds, BooleanCallback booleanCallback, boolean success, ApiRequest apiRequest, JSONObject response) {
        if (success && response != null) {
            try {
                boolean changed = false;
                JSONArray polls = response.getJSONArray("polls");
                if (polls.length() > 0) {
                    for (int i = 0; i < polls.length(); i++) {
                        JSONObject poll = polls.getJSONObject(i);
                        // optInt gives 0 when "id" is missing.
                        Integer pollId = Integer.valueOf(poll.optInt("id"));
                        String question = poll.optString("question");
                        // Enum lookups via valueOf throw IllegalArgumentException on unknown
                        // values, which the catch below handles.
                        LivePoll.PollType pollType = poll.has("type") ? LivePoll.PollType.valueOf(poll.getString("type").toUpperCase(Locale.US)) : null;
                        // "active" becomes TRUE only for the string "1". "group" becomes null when
                        // absent or JSON null and must otherwise parse as an integer. "num_users"
                        // defaults to -1.
                        LivePoll.savePoll(sessionId, pollId, question, pollType, poll.optString("options", null), poll.optString("added", null), poll.optString("results", null), poll.optInt("num_users", -1), poll.optString("open", null), poll.optString("closed", null), poll.has("active") ? Boolean.valueOf(poll.getString("active").equals("1")) : null, (!poll.has("group") || poll.isNull("group")) ? null : Integer.valueOf(Integer.parseInt(poll.getString("group"))), poll.has("layout") ? LivePoll.ChartType.valueOf(poll.getString("layout").toUpperCase(Locale.US)) : null, poll.optString("pvalue", null));
                    }
                    changed = true;
                }
                // "answers" is required alongside "polls". If it is missing, the polls already
                // saved stay, but nothing is marked sent and no event is posted.
                JSONArray answers = response.getJSONArray("answers");
                if (answers.length() > 0) {
                    for (int i = 0; i < answers.length(); i++) {
                        JSONObject answer = answers.getJSONObject(i);
                        LivePoll.saveAnswers(sessionId, answer.getInt("poll_id"), answer.getJSONArray("answers"), true);
                    }
                    changed = true;
                }
                // Sent poll ids are marked only after the server answers, so a failed request
                // leaves them for the next sync.
                if (!pollIds.isEmpty()) {
                    LivePoll.markAnswersSent(pollIds);
                    changed = true;
                }
                if (changed) {
                    EventBus.post(new PollsSyncedEvent(sessionId));
                }
            } catch (JSONException | IllegalArgumentException e) {
                Logger.logDebug("SessionLiveApi", "Error when reading the polls sync response", e);
            }
        }
        if (booleanCallback != null) {
            // The callback gets the request's success even when reading the response failed.
            booleanCallback.onResult(success);
        }
    }
}
