package app.sync;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.pritelor.core.model.ProductCore;

import app.adapter.Presenter;
import app.component.AppComponent;
import app.config2.AppConfig;
import app.content.Meeting;
import app.ui.SerialListLoader2;
import app.util.AppUtils;

import analytics.Placeholder;

import app.bus.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This component fetches the current sync definition and replaces the stored meetings with the
 * result.
 */
public class DataSync implements AppComponent {

    /**
     * Invoked when an array result has loaded.
     *
     * @param model   the data model
     * @param success whether the result was successful or not.
     * @param array   the array result
     */
    @WorkerThread
    private void handleArrayResult(Presenter model,
                                   boolean success,
                                   JSONArray array) {
        // The success flag is passed through, so a failed parse stores nothing. The parser also
        // gets a non-null array, because the null case is filtered earlier.
        storeItems(success, model.getParser().parseArray(array));
    }

    @WorkerThread
    private static void resetLog() {
        SerialListLoader2 loader2 = new SerialListLoader2();
        // An empty exception list deletes every stored item.
        loader2.deleteExcept("");
    }

    /**
     * Invoked when an object result has loaded.
     *
     * @param model   the data model
     * @param success whether the result was successful or not.
     * @param object  the object result
     */
    @WorkerThread
    private void handleObjectResult(Presenter model,
                                    boolean success,
                                    JSONObject object) {
        List<Meeting> speakers = model.getParser().parseObject(object);
        storeItems(success, speakers);
    }

    /**
     * Store the loaded meetings.
     *
     * @param meetings meeting items.
     */
    @WorkerThread
    public void storeItems(boolean success, List<Meeting> meetings) {
        // Only a successful result with a list replaces stored data, so failures keep the previous
        // items. An empty list still deletes everything, like resetLog.
        if (success && meetings != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < meetings.size(); i++) {
                Meeting m = meetings.get(i);
                // prepare runs on each meeting before its serial is read for the list of items to
                // keep.
                m.save();
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(m.getSerial());
            }
            SerialListLoader2 ml = new SerialListLoader2();
            ml.deleteExcept(sb.toString());
            // Listeners are notified on the main thread, and only after the deletion has run.
            AppUtils.runOnMainThread(DataSync::notifyUpdated);
        }
    }

    /**
     * Start syncing the data of the current sync definition.
     */
    public void sync() {
        // When meetings are disabled, stored items are cleared on the disk executor instead of
        // being synced.
        if (!AppConfig.isMeetingsEnabled()) {
            // Reset the log.
            AppExecutors.getDisk().execute(DataSync::resetLog);
            return;
        }
        ProductCore core = ProductCore.getInstance();
        final Presenter tracker = core.createTracker();
        if (tracker == null) {
            return;
        }

        ApiRequest request = tracker.getTracker();
        ResultType resultType = tracker.getListener();
        // A result type with no case here would enqueue the request without a callback.
        switch (resultType) {
            case OBJECT:
                request.setObjectCallback((s, r, o) -> onObjectLoaded(tracker, s, r, o));
                break;
            case ARRAY:
                request.setArrayCallback((s, r, a) -> onArrayLoaded(tracker, s, r, a));
                break;
        }
        request.enqueue();
    }

    /**
     * Called when an object result has been received from the server.
     *
     * @param model   the sync definition
     * @param success whether the request was successful
     * @param request the request instance
     * @param object  the response object
     */
    private void onObjectLoaded(final Presenter model,
                                final boolean success,
                                final ApiRequest request,
                                @Nullable final JSONObject object) {
        // A null result, whether from no body or a parse failure, is dropped without touching
        // stored data.
        if (object == null) {
            return;
        }
        AppExecutors.getComputation().execute(() -> handleObjectResult(model, success, object));
    }

    /**
     * Called when an array result has been received from the server.
     *
     * @param model   the sync definition
     * @param success whether the request was successful
     * @param request the request instance
     * @param array   the response object
     */
    private void onArrayLoaded(final Presenter model,
                               final boolean success,
                               final ApiRequest request,
                               @Nullable final JSONArray array) {
        if (array == null) {
            return;
        }
        AppExecutors.getComputation().execute(() -> handleArrayResult(model, success, array));
    }

    /**
     * Invoke to reprocess {@link Placeholder}
     * subscribers.
     */
    @UiThread
    private static void notifyUpdated() {
        EventBus.post(new Placeholder());
    }

    /**
     * Type of data.
     */
    public enum ResultType {
        OBJECT, ARRAY
    }
}
