/*
 * Posts the stored refresh token, the current token and, when an account provider exists, the
 * account credential to the live authentication endpoint. On a readable success response, the
 * parsed JSON goes to a LoginRequest's handleResponse with empty callbacks, and the listener is
 * told of success. Error text is only logged. Failures found by the base class reach the listener
 * through onResult, with the HTTP code as the type.
 */
package app.sync;

import android.text.TextUtils;

import com.pritelor.core.model.ProductCore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.AccountProvider;
import app.api.ApiEndpoint;
import app.adapter.ResultListener;
import app.util.Logger;

public class SyncRefreshTokenRequest extends HttpRequest {

    /**
     * May be null, in which case notifyListener does nothing.
     */
    private final ResultListener listener;

    public SyncRefreshTokenRequest(ResultListener listener) {
        super();
        this.listener = listener;
    }


    @Override
    protected void onRead(HttpURLConnection urlConnection) throws IOException {
        // In the base class a non-empty body here can only be captured error text, so it selects
        // the failure branch.
        String s = getBody();
        if(TextUtils.isEmpty(s)){
            // Reads the success stream; a JSON parse failure reports failure with type 0.
            s = readResponseBody(urlConnection);
            try {
                JSONObject body = new JSONObject(s);

                LoginRequest loginRequest = new LoginRequest(new LoginRequest.LoginCallback() {
                    @Override
                    public void onResult(boolean success, int code, String message) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Passes the parsed body, this request's event title and the open connection to
                // LoginRequest's response handling, then reports success with type 0.
                loginRequest.handleResponse(body, eventTitle, urlConnection);
                notifyListener(true, 0);

            } catch (JSONException e) {
                Logger.logError("SyncRefreshTokenRequest", "onRead", e);
                notifyListener(false, 0);
            }
        } else {
            try {
                JSONObject body = new JSONObject(s);
                // Logs the server's message field, or the raw text when the body is not JSON or
                // has no such field.
                String message = body.getString("message");
                Logger.debug("SyncRefreshTokenRequest", "failed=" + message);
            } catch (JSONException e) {
                Logger.debug("SyncRefreshTokenRequest", "failed=" + s);
            }
            notifyListener(false, 0);
        }
    }
    /**
     * Keeps the base Accept and host-scoped headers, then sends the stored Sync_token in
     * Authorization-Token.
     */
    @Override
    protected boolean setRequestHeaders(HttpURLConnection urlConnection) throws IOException {
        super.setRequestHeaders(urlConnection);
        String syncToken = (String) SyncPrefs.getPreference("Sync_token", "");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Authorization-Token", syncToken);

        return false;
    }

    /**
     * Returned as a Map, so the base class posts it as multipart form fields, writing only String
     * or Bitmap values. The credential value is added under the credential's own key, and only
     * when it is non-null.
     */
    @Override
    protected Object getRequestBody() throws IOException {
        Map<String, Object> body = new HashMap<>(2);
        body.put("refresh", SyncPrefs.getPreference("Sync_refresh_token", ""));
        body.put("token", SyncPrefs.getPreference("Sync_token", ""));

        AccountProvider accountProvider = ProductCore.getInstance().getComponent(AccountProvider.class);
        if (accountProvider != null) {
            String username = accountProvider.getCredential().getValue();
            if (username != null)
                body.put(accountProvider.getCredential().getKey(), username);
        }
        return body;
    }

    @Override
    public String getUrl() {
        return ApiEndpoint.live_authenticate.getUrl();
    }

    protected void notifyListener(boolean success, int type) {
        ResultListener listener = this.listener;
        if (listener != null) {
            listener.onChange(success, type);
        }
    }

    /**
     * Queues the request on the network executor; run and the listener calls it triggers happen on
     * that executor's thread.
     */
    public static void execute(ResultListener listener) {
        AppExecutors.getNetwork().execute(new SyncRefreshTokenRequest(listener));
    }

    /**
     * Reports only failures here, with the response code (0 if none) as the type; success is
     * reported from onRead.
     */
    @Override
    protected void onResult(boolean success) {
        if (!success) {
            notifyListener(false, getResponseCode());
        }
    }
}
