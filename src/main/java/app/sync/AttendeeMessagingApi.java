/*
 * Gathers the attendee messaging operations: feature and per-attendee permission checks, saving
 * the user's allow-instant and allow-email choices, emailing another attendee, and two-way syncing
 * of direct messages. Permission checks first read a value stored locally in SyncPrefs and fall
 * back to the cached attendee's data extensions. Settings are pushed to the attendee profile and
 * written to SyncPrefs only after the push reports success. Message sync uploads locally
 * unsynchronised messages, stores what the server returns through DirectMessageDao, and announces
 * the outcome on EventBus with the nested event classes.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.adapter.BooleanCallback;
import app.api.ApiEndpoint;
import app.content.Attendee;
import app.bus.EventBus;
import app.favorites.DirectMessageDao;
import app.util.DateUtil;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AttendeeMessagingApi {

    // Shared instance, created lazily by getInstance on its first call.
    protected static AttendeeMessagingApi instance;

    protected AttendeeMessagingApi() {}

    public static AttendeeMessagingApi getInstance() {
        if (instance == null) {
            instance = new AttendeeMessagingApi();
        }
        return instance;
    }

    // The context argument is not read; the answer comes only from RestrictionChecker's allowance
    // for the instant messaging feature.
    public static boolean isInstantEnabled(Context context) {
        return RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.attendee_messaging_instant);
    }

    public static boolean isEmailEnabled(Context context) {
        return RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.attendee_messaging_email);
    }

    // Only the exact string "1" in the allow_instant extension counts as allowed; a null attendee,
    // a missing value, "0" or any other text yields false.
    public static boolean isInstantAllowed(Attendee attendee) {
        if (attendee == null) {
            return false;
        }

        String allowed = attendee.getDataExtension("allow_instant");
        return !TextUtils.isEmpty(allowed) && allowed.equals("1");
    }

    public static boolean isEmailAllowed(Attendee attendee) {
        if (attendee == null) {
            return false;
        }

        String allowed = attendee.getDataExtension("allow_email");
        return !TextUtils.isEmpty(allowed) && allowed.equals("1");
    }

    // True only when the has_email extension is exactly "1"; the context argument is not read.
    public static boolean hasEmail(Context context, Attendee attendee) {
        String hasEmail = attendee.getDataExtension("has_email");
        return !TextUtils.isEmpty(hasEmail) && hasEmail.equals("1");
    }

    public boolean hasEmailAddress(Context context) {
        return hasEmail(context, AttendeeSyncManager.getInstance().getCachedAttendee());
    }

    // A value stored in SyncPrefs under the option's user-data key wins, so a setting just saved
    // through saveAllowSetting applies at once; only when that value is empty does the answer fall
    // back to the cached attendee's extensions.
    public static boolean isMessagingAllowed(DataSharingOption option) {
        String value = SyncPrefs.getUserData(option.getUserDataKey());

        if (!TextUtils.isEmpty(value)) {
            return value.equals("1");
        }

        Attendee attendee = AttendeeSyncManager.getInstance().getCachedAttendee();
        // Dispatches on the enum constant's name, so only constants named allow_instant or
        // allow_email reach an attendee check; any other option is treated as not allowed.
        switch (option.name()) {
            case "allow_instant":
                return isInstantAllowed(attendee);
            case "allow_email":
                return isEmailAllowed(attendee);
            default:
                return false;
        }
    }

    public void setInstantAllowed(boolean allowed, final BooleanCallback callback) {
        saveAllowSetting(allowed, callback, "allow_instant");
    }

    public void setEmailAllowed(boolean allowed, final BooleanCallback callback) {
        saveAllowSetting(allowed, callback, "allow_email");
    }

    // Pushes the single key with "1" or "0" to the attendee profile; for example,
    // setEmailAllowed(false, cb) pushes {allow_email: "0"}. The local copy is updated later, in
    // notifyResult, once the push reports back.
    private void saveAllowSetting(boolean allowed, final BooleanCallback callback, final String key) {
        Map<String, String> values = new HashMap<>(3);
        final String modeStr = allowed ? "1" : "0";
        values.put(key, modeStr);
        AttendeeSyncManager.getInstance().pushAttendeeProfile(values, null, new BooleanCallback() {
            @Override
            public void onResult(Boolean result) { notifyResult(key, modeStr, callback, result); }
        });
    }

    // Stores the value locally only on a non-null true result, so a failed or unknown push leaves
    // the previous local value in place; the caller's callback, if given, receives the raw result,
    // which may be null.
    private static void notifyResult(final String key, final String modeStr,
                                     final BooleanCallback callback, Boolean result) {
        if (result != null && result) {
            SyncPrefs.setUserData(key, modeStr);
        }
        if (callback != null) {
            callback.onChanged(result);
        }
    }

    // Marks the conversation read in the local store, then posts ConversationClearedEvent so
    // listeners can refresh. The context is unused and nothing is sent to the server.
    public void clearConversation(Context context, int recipientId) {
        DirectMessageDao.markRead(recipientId);
        EventBus.post(new ConversationClearedEvent(recipientId));
    }

    // Sends recipient, subject and message as JSON to the message_email endpoint and passes only
    // the success flag on; callback must be non-null, because it is called without a check.
    public void sendEmail(long recipientId, String subject, String message, final BooleanCallback callback) {
        Map<String, Object> queryParams = new HashMap<>(3);
        queryParams.put("recipient_id", Long.toString(recipientId));
        queryParams.put("subject", subject);
        queryParams.put("message", message);

        EbApiRequest.create(ApiEndpoint.message_email).withParams(queryParams).setJsonType().setObjectCallback(new ApiRequest.ObjectCallback() {
            @Override
            public void onResult(boolean success, ApiRequest request, JSONObject json) {
                callback.onChanged(success);
            }
        }).enqueue();
    }

    // Returns early unless instant messaging is enabled and a user is logged in, because every
    // uploaded message needs the user id as its sender.
    public void syncDirectMessages(Context context) {
        if (!isInstantEnabled(context)) {
            return;
        }

        if (!AttendeeSyncManager.getInstance().hasLoggedIn()) {
            return;
        }

        final long userId = AttendeeSyncManager.getInstance().getUserId();
        // Each row id is kept in syncIds so that only the messages actually sent in this request
        // are marked synchronised once the response arrives.
        Cursor c = DirectMessageDao.getUnsynchronisedMessages();
        final List<Integer> syncIds = new ArrayList<>(c.getCount());

        ApiRequest request = EbApiRequest.create(ApiEndpoint.message_sync);

        Map<String, Object> queryParams = new HashMap<>();
        JSONArray rs = new JSONArray();

        // With pending messages the request is sent as JSON carrying them; with none it becomes a
        // GET passing user_id, so the call still fetches new incoming messages.
        if (c.getCount() > 0) {
            try {
                request.setJsonType();

                int i = 0;
                while (c.moveToNext()) {
                    // Cursor columns are read by position: 0 is the row id, 1 the recipient, 3 the
                    // body, 4 the timestamp and 5 the uuid; column 2 is not sent.
                    int id = c.getInt(0);
                    int recipientId = c.getInt(1);
                    String body = c.getString(3);
                    String ts = c.getString(4);
                    String uuid = c.getString(5);

                    syncIds.add(id);

                    JSONObject jobj = new JSONObject();
                    jobj.put("sender_id", userId);
                    jobj.put("recipient_id", recipientId);
                    jobj.put("message", body);
                    // The stored UTC timestamp text is parsed and re-formatted as ISO 8601 for the
                    // server.
                    jobj.put("timestamp", DateUtil.formatIso8601(DateUtil.parseUtcDateTime(ts)));
                    jobj.put("uuid", uuid);

                    rs.put(i++, jobj);
                }
            } catch (JSONException e) {
                // A message that cannot be encoded stops the whole sync before any request is
                // queued, so no message is marked synchronised.
                Logger.debug("AttendeeMessagingApi", "Error when building the direct messages JSON payload");
                return;
            }
        } else {
            queryParams.put("user_id", AttendeeSyncManager.getInstance().getUserId());
            request.get();
        }

        c.close();

        // The messages parameter is always added, and is "[]" when nothing was pending.
        queryParams.put("messages", rs.toString());

        request.withParams(queryParams).withVersionKey("PREF_DIRECT_MESSAGES_SYNC_VERSION").setObjectCallback(new ApiRequest.ObjectCallback() {
            @Override
            public void onResult(boolean success, ApiRequest request, JSONObject json) {
                // A failed request or a missing body changes nothing locally, so pending messages
                // stay unsynchronised and are sent again by the next sync.
                if (success && json != null) {
                    try {
                        JSONArray msgs = json.getJSONArray("messages");
                        if (msgs.length() > 0) {
                            List<Integer> conversationIds = new ArrayList<>(msgs.length());
                            boolean inserted = false;
                            boolean containsNew = false;

                            for (int i = 0; i < msgs.length(); i++) {
                                JSONObject row = msgs.getJSONObject(i);
                                int senderId = row.getInt("sender_id");
                                int recipientId = row.getInt("recipient_id");
                                boolean outgoing = false;

                                // swap the recipient and sender ids if we sent the message (i.e. we're the sender)
                                if (senderId == userId) {
                                    int tmpId = senderId;
                                    senderId = recipientId;
                                    recipientId = tmpId;
                                    outgoing = true;
                                }

                                // Rows are stored under the other party's id: after the swap, an
                                // outgoing row's senderId holds its recipient. For example, with
                                // userId 7, a row from 7 to 12 is stored under 12 as outgoing.
                                // Only rows for which the DAO returns true count toward the event.
                                if (DirectMessageDao.insertMessage(senderId, outgoing, row.getString("message"), row.getString("timestamp"), row.getString("uuid"))) {
                                    inserted = true;
                                    // containsNew is set only for incoming messages, so the
                                    // event's success flag means that new messages from others
                                    // arrived, not that the sync worked.
                                    if (!outgoing) {
                                        containsNew = true;
                                    }

                                    // The same conversation id is added again for each further
                                    // message stored for it.
                                    conversationIds.add(senderId);
                                }
                            }

                            if (inserted) {
                                EventBus.post(new DirectMessagesReceivedEvent(containsNew, conversationIds));
                            }
                        }

                        // Uploaded messages are marked synchronised only after a successful
                        // response has parsed, even when the server returned no messages.
                        if (!syncIds.isEmpty()) {
                            // mark the items as sent
                            DirectMessageDao.markSynchronised(syncIds);
                            EventBus.post(new MessagesSyncedEvent());
                        }
                    } catch (JSONException e) {
                        Logger.debug("AttendeeMessagingApi", "Error when reading the direct messages sync response");
                    }
                }
            }
        }).enqueue();
    }

    // Posted after uploaded messages are marked synchronised; it carries no data.
    public static class MessagesSyncedEvent {}

    // Posted when at least one returned message was newly stored; success is true only if one of
    // those messages was incoming, and recipientIds holds the other party of each stored message.
    public static class DirectMessagesReceivedEvent {
        public boolean success;
        public List<Integer> recipientIds;

        public DirectMessagesReceivedEvent(boolean success, List<Integer> recipientIds) {
            this.success = success;
            this.recipientIds = recipientIds;
        }
    }

    // Posted by clearConversation with the recipient id whose messages were marked read.
    public static class ConversationClearedEvent {
        public int conversationId;

        public ConversationClearedEvent(int conversationId) {
            this.conversationId = conversationId;
        }
    }
}
