/*
 * Fetches one user's auxiliary attendee data from the API unless a fresh local copy exists, then
 * stores it off the network thread. sync() first reads the freshness flag through loadLocalData,
 * then fetchAttendeeData enqueues the request. The response is handed to the disk executor, where
 * each top-level JSON object is saved, the sync time is stamped and an AttendeeDataUpdatedEvent is
 * posted.
 */
package app.sync;

import app.api.ApiEndpoint;
import app.attendee.AttendeeDataUpdatedEvent;
import app.content.AttendeeSyncTime;
import app.content.AuxAttendeeData;
import app.config2.AppConfig;
import app.bus.EventBus;
import app.resources.StringIds;
import app.util.ApiRequestSigner;
import app.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeSync {

    /**
     * Set only by loadLocalData, so sync() must run that before fetchAttendeeData reads it.
     */
    private boolean hasLocalData;
    private String userId;

    public AttendeeSync(String userId) {
        this.userId = userId;
    }


    private void loadLocalData() {
        this.hasLocalData = new AttendeeSyncTime(userId).isSyncFresh();
    }


    private void onAttendeeDataReceived(JSONObject object) {
        saveAttendeeFields(object);
        saveAttendee();
        EventBus.post(new AttendeeDataUpdatedEvent());
    }


    private void fetchAttendeeData() {
        if (!hasLocalData) {
            // When the network check fails, no request is sent and the sync time stays unchanged,
            // so the next sync() tries again.
            if (!ApiRequestSigner.ensureNetwork(StringIds.no_connection)) {
                return;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("profile_user_id", this.userId);
            EbApiRequest.create(ApiEndpoint.attendee_data).get().withParams(params).setObjectCallback((result, response, content) -> onAttendeeResponse(result, response, content)).enqueue();
        }
    }

    public void sync() {
        loadLocalData();
        fetchAttendeeData();
    }

    public void saveAttendeeFields(JSONObject data) {

        // Each key must map to a JSON object. A key whose value is not an object throws
        // JSONException, is logged and skipped, and the remaining keys are still saved.
        for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
            String key = iter.next();
            try {
                AuxAttendeeData sync = new AuxAttendeeData(userId, key, data.getJSONObject(key));
                sync.save();

            } catch (JSONException e) {
                Logger.debug("AuxAttendeeSyncApi", e.getMessage());
            }
        }

    }

    public void saveAttendee() {
        new AttendeeSyncTime(userId).save();
    }

    public static boolean isAttendeeEnabled() {
        return AppConfig.isAttendeeJsonDataExtensions();
    }

    private void onAttendeeResponse(boolean success, ApiRequest apiRequest, JSONObject response) {
        // On failure nothing is saved, the sync time is not stamped and no event is posted.
        if (success) {
            AppExecutors.getDisk().execute(() -> onAttendeeDataReceived(response));
        }
    }

}
