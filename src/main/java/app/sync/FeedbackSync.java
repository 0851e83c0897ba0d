/*
 * Sends locally pending feedback answers to the feedback_sync endpoint and records the result.
 * syncFeedback reads pending rows from a cursor into a JSON payload. It posts that payload as a
 * body, or issues a GET when no rows exist. The response moves to the network executor, where
 * applyFeedbackResponse clears the sent answers, writes either the sent or the fetched feedback as
 * synced inside one database transaction, and re-runs the flagged-question sync. Results reach
 * listeners on the main thread through EventBus events and the caller's BooleanCallback. A single
 * lazily created instance holds the pending flag, sync key and last sync time set through setters.
 */
package app.sync;

import android.database.Cursor;
import android.text.TextUtils;

import app.adapter.BooleanCallback;
import app.api.ApiEndpoint;
import app.config2.AppConfig;
import app.bus.EventBus;
import app.favorites.AnswerBase;
import app.favorites.BaseDbModel;
import app.favorites.EventFavoriteDao;
import app.favorites.FeedbackAnswer;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.EntityFactory;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSync {

    /**
     * Created lazily by getInstance on its first call and reused after that.
     */
    protected static FeedbackSync instance;

    protected String syncKey;
    protected long lastSyncTime;
    /**
     * Only set through setPending and read back by hasPendingSync; the sync path in this class
     * does not change it.
     */
    protected boolean pending;
    protected List<FeedbackAnswer> questions;

    public static FeedbackSync getInstance() {
        if (instance == null) {
            instance = new FeedbackSync();
        }
        return instance;
    }

    protected FeedbackSync() {
    }

    /**
     * Passes each flagged favorite id from config to EventFavoriteDao.syncFeedback, skipping null
     * ids, ids below 1, and ids that already have a local answer of type "e". Example: ids [null,
     * 0, 7] reach only 7, and only if 7 has no such answer.
     */
    public void syncFlaggedQuestions() {
        List<Long> flaggedIds = AppConfig.getFeedbackInjectedFavoriteIds();
        for (int i = 0; i < flaggedIds.size(); i++) {
            Long choiceId = flaggedIds.get(i);
            if (choiceId != null && choiceId >= 1 && !AnswerBase.hasLocalAnswer(choiceId, "e")) {
                EventFavoriteDao.syncFeedback(choiceId, true);
            }
        }
    }

    /**
     * Builds one request for all pending answers. When the endpoint is disabled it reports TRUE to
     * the callback at once and sends nothing; otherwise the callback runs later on the main thread
     * after the response.
     */
    public void syncFeedback(final BooleanCallback callback) {
        if (!isFeatureEnabled()) {
            if (callback != null) {
                callback.onResult(Boolean.TRUE);
            }
            return;
        }
        JSONObject payload = new JSONObject();
        JSONArray feedbackArray = new JSONArray();
        // Set by any row read, not by rows converted: if every row fails, a body with an empty
        // feedback array is still sent and answers stays empty.
        boolean hasAnswers = false;
        // Holds only the rows that made it into the payload, so applyFeedbackResponse clears
        // exactly what was sent.
        final List<AnswerBase.Answer> answers = new ArrayList<>();
        // A row that fails to convert is logged and left out of the payload and of answers, so it
        // stays pending.
        try (Cursor cursor = AnswerBase.getPendingAnswersCursor()) {
            while (cursor.moveToNext()) {
                hasAnswers = true;
                try {
                    JSONObject answerJson = new JSONObject();
                    String objectId = cursor.getString(cursor.getColumnIndexOrThrow("event_Serial"));
                    String questionType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    long questionId = cursor.getLong(cursor.getColumnIndexOrThrow("question_serial"));
                    long questionSetId = cursor.getLong(cursor.getColumnIndexOrThrow("set_id"));
                    AnswerBase.Answer answer = new AnswerBase.Answer(objectId, questionType, questionSetId, questionId);
                    answerJson.put("object_id", objectId);
                    answerJson.put("type", questionType);
                    // Set and question ids go out as strings; applyFeedbackResponse reads them
                    // back with getLong, which org.json converts from numeric strings.
                    answerJson.put("question_set_id", String.valueOf(questionSetId));
                    answerJson.put("question_id", String.valueOf(questionId));
                    String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
                    // An empty or "0" timestamp is replaced with the current time; any other value
                    // is parsed as UTC and rewritten as ISO 8601. Example: a row storing "0" is
                    // sent stamped with the moment of this sync.
                    timestamp = TextUtils.isEmpty(timestamp) || TextUtils.equals(timestamp, "0")
                            ? DateUtil.DateValue.now().toIso8601String()
                            : DateUtil.DateValue.parseUtc(timestamp).toIso8601String();
                    answerJson.put("timestamp", timestamp);
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("ANSWER"));
                    // The stored answer is JSON array text; an empty value becomes an empty array.
                    if (TextUtils.isEmpty(value)) {
                        answerJson.put("values", new JSONArray());
                    } else {
                        answerJson.put("values", new JSONArray(value));
                    }
                    feedbackArray.put(answerJson);
                    answers.add(answer);
                } catch (JSONException e) {
                    Logger.logDebug("FeedbackSyncApi", "JSON invalid", e);
                } catch (Exception e) {
                    Logger.debug("FeedbackSyncApi", "Error in sync");
                }
            }
            // If this put fails, payload has no feedback array and applyFeedbackResponse finds
            // nothing to save from it.
            payload.put("feedback", feedbackArray);
        } catch (JSONException e2) {
            Logger.logDebug("FeedbackSyncApi", "JSON invalid", e2);
        }
        // With nothing to send, the request only fetches
        ApiRequest.ObjectCallback callbackWrapper = (success, request, response) -> onFeedbackDataSynced(answers, payload, callback, success, request, response);
        ApiRequest request = EbApiRequest.create(ApiEndpoint.feedback_sync);
        if (!hasAnswers) {
            request.get();
        } else {
            request.setJsonBody(payload);
        }
        request.withVersionKey("FeedbackSyncApi_sync_version")
                .setObjectCallback(callbackWrapper)
                .enqueue();
    }

    private void onFeedbackDataSynced(List<AnswerBase.Answer> answers, JSONObject payload, BooleanCallback callback, boolean success, ApiRequest request, JSONObject response) {
        // Moves response handling, which clears answers and writes to the database, off the
        // request callback thread onto the network executor.
        AppExecutors.getNetwork().execute(() -> applyFeedbackResponse(success, response, answers, payload, callback));
    }

    /**
     * Pending answers are cleared only after a successful response. The sent payload, or with
     * nothing sent the fetched feedback, is then saved as synced in one transaction, so a crash
     * mid-way leaves no partial state.
     */
    private void applyFeedbackResponse(boolean success, JSONObject jsonResponse, List<AnswerBase.Answer> pendingAnswers, JSONObject sentPayload, BooleanCallback callback) {
        SyncResult syncResult = new SyncResult();
        // A missing response body counts as failure, which leaves the pending answers untouched.
        syncResult.success = success && jsonResponse != null;

        if (syncResult.success) {
            for (AnswerBase.Answer answer : pendingAnswers) {
                AnswerBase.clearAnswer(answer);
            }

            // Server feedback is used only when nothing was pending; otherwise, or if the response
            // lacks a feedback array, the sent payload is saved. Example: with 3 answers sent,
            // fetched is null and those 3 entries are written back as synced.
            JSONArray fetched = pendingAnswers.isEmpty() ? jsonResponse.optJSONArray("feedback") : null;
            JSONArray feedback = fetched != null ? fetched : sentPayload.optJSONArray("feedback");
            if (feedback != null) {
                SQLiteDatabase database = BaseDbModel.database();
                database.beginTransaction();
                try {
                    for (int i = 0; i < feedback.length(); i++) {
                        try {
                            JSONObject answerObject = feedback.getJSONObject(i);
                            String objectId = answerObject.getString("object_id");
                            long questionId = answerObject.getLong("question_id");
                            long questionSetId = answerObject.getLong("question_set_id");
                            String timestamp = answerObject.getString("timestamp");
                            // Saved types go through toShortCode, while the payload built from
                            // rows carries the type column as read.
                            String type = EntityFactory.toShortCode(answerObject.getString("type"));
                            JSONArray values;
                            // Values may arrive as a JSON array or as a string holding one; the
                            // catch parses the string form.
                            try {
                                values = answerObject.getJSONArray("values");
                            } catch (JSONException e) {
                                values = new JSONArray(answerObject.getString("values"));
                            }
                            AnswerBase.saveAnswer(objectId, type, questionId, questionSetId, values, timestamp, true);
                            // An entry with question id -1 sets submitted, so a SubmitEvent is
                            // posted after the sync.
                            if (questionId == -1L) {
                                syncResult.submitted = true;
                            }
                        } catch (JSONException e2) {
                            Logger.logInfo("FeedbackSyncApi", "sync", e2);
                            // A malformed entry is skipped and makes the whole sync report
                            // failure, yet the remaining entries are still saved and the
                            // transaction still commits.
                            syncResult.success = false;
                        }
                    }
                    // Runs inside the open transaction, after the saves and before the commit.
                    syncFlaggedQuestionsNow();
                    // Set even when some entries failed, so a ClearEvent still follows.
                    syncResult.saved = true;
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }

        // Events and the callback are delivered on the main thread, not on the network executor.
        AppUtils.runOnMainThread(() -> notifyCompletion(syncResult, callback));
    }

    /**
     * Posts ClearEvent only when feedback was written and SubmitEvent only when a -1 question id
     * was saved. It then passes the success flag to the callback, if there is one.
     */
    private static void notifyCompletion(SyncResult syncResult, BooleanCallback callback) {
        if (syncResult.saved) {
            EventBus.post(new AnswerBase.ClearEvent());
        }

        if (syncResult.submitted) {
            EventBus.post(new AnswerBase.SubmitEvent());
        }

        if (callback != null) {
            callback.onResult(syncResult.success);
        }
    }

    public void setQuestions(List<FeedbackAnswer> questions) {
        this.questions = questions;
    }

    /**
     * Fixed answers: sync is always possible, needs no authentication and is never retried.
     */
    public boolean canSync() {
        return true;
    }

    public boolean requiresAuth() {
        return false;
    }

    public boolean shouldRetry() {
        return false;
    }

    public void syncFlaggedQuestionsNow() {
        syncFlaggedQuestions();
    }

    public boolean hasPendingSync() {
        return pending;
    }

    /**
     * Delegates to config, passing in whether the endpoint is enabled.
     */
    public boolean isSyncAllowed() {
        return AppConfig.isFeedbackEnableAutoSync(isFeatureEnabled());
    }

    /**
     * The same check makes syncFeedback return TRUE without sending a request.
     */
    public boolean isFeatureEnabled() {
        return ApiEndpoint.feedback_sync.isEnabled();
    }

    public void setPending(boolean value) {
        pending = value;
    }

    public void setLastSyncTime(long value) {
        lastSyncTime = value;
    }

    public void setSyncKey(String key) {
        syncKey = key;
    }

    public static class SyncTrigger {
    }

    /**
     * Carries the outcome from the network executor to the main thread: success feeds the
     * callback, saved triggers ClearEvent and submitted triggers SubmitEvent.
     */
    private static class SyncResult {
        boolean success;
        boolean submitted;
        boolean saved;
    }
}
