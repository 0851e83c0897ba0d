/*
 * Turns a JSON document description into a DocumentInfo and downloads the document into a local
 * file cache, checking the sync token first when documents need authentication. findDocument reads
 * the name, id, size and URL, and formats the size as a short label. isDownloaded and
 * startDownload both find the cache entry through getResourceId, which by default is the document
 * URL. download checks, in order, whether auth applies, whether a token exists, whether the
 * network is up and whether the token has expired. An expired token is refreshed first, and the
 * result comes back through runOnActivity to onResponse on the main thread.
 */
package app.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import app.adapter.ProgressListener;

import app.api.ApiEndpoint;

import app.config2.AppConfig;

import app.content.DocumentInfo;
import app.content.FileCacher;

import app.resources.StringIds;

import app.util.ApiRequestSigner;
import app.util.AppUtils;
import app.util.HashUtil;
import app.util.Logger;
import app.util.MediaCache;

import analytics.Nav;

import app.bus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentDownloader {

    /**
     * Converts a byte count given as text into a whole-number label in 1024-based units,
     * truncating rather than rounding. For example, "1536" gives 1536 / 1024 = 1, so "1 KB". Empty
     * text, the literal "null" and unparseable text all give "".
     */
    private String formatSize(String size) {
        if (TextUtils.isEmpty(size) || size.equals("null")) {
            return "";
        }

        // A null result from the parser marks the text as not a number.
        Long lsize = HashUtil.parseLongOrDefault(size, null);
        if (lsize == null) {
            return "";
        }

        // Values under 1024 stay in bytes, for example 500 gives "500 B".
        if (lsize < 1024) {
            return lsize + " B";
        }

        if (lsize < 1024 * 1024) {
            return (lsize / 1024) + " KB";
        }

        // Both divisions truncate, so 1572864 bytes (1.5 MB) gives 1536 and then "1 MB". There is
        // no larger unit, so very big files are still shown in MB.
        long MB = (lsize / 1024) / 1024;
        return MB + " MB";
    }

    /**
     * @return null if the response is empty or parsing document fails
     */
    public DocumentInfo findDocument(String responseBody) {
        // Stays null when the body is empty or the JSON can't be parsed.
        DocumentInfo doc = null;
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                JSONObject o = new JSONObject(responseBody);
                // Each field tries the lowercase key first and then the capitalised one, because
                // optString returns an empty string for a missing key.
                String fileName = o.optString("name");
                if (TextUtils.isEmpty(fileName)) {
                    fileName = o.optString("FileName");
                }

                String id = o.optString("id");
                if (TextUtils.isEmpty(id)) {
                    id = o.optString("Id");
                }

                String size = o.optString("size");
                if (TextUtils.isEmpty(size)) size = o.optString("Size");

                // DocumentInfo receives the display label, not the raw byte count.
                size = formatSize(size);
                doc = new DocumentInfo(fileName, id, size);
                // The URL is read only from the lowercase key. The default getResourceId uses it
                // as the cache key.
                doc.setUrl(o.optString("url"));

            } catch (JSONException authException) {
                // Parse errors are logged, not thrown, and the caller receives null.
                Logger.logInfo("GetDocumentsRequest", "getDoc", authException);
            }
        }
        return doc;
    }

    /**
     * Callers pass externalEventId and sessionId in the first two positions. This default ignores
     * both and keys the cache on the document's URL. Subclasses can override it to build a
     * different id.
     */
    protected String getResourceId(String url, String externalEventId, DocumentInfo doc) {
        return doc.getUrl();
    }

    public boolean isDownloaded(Context activity, String externalEventId, String sessionId, DocumentInfo info) {
        String documentId = getResourceId(externalEventId, sessionId, info);
        // The cache entry is looked up by resource id, the auth flag, the type "pdf" and the
        // document name.
        FileCacher fileCacher = new FileCacher(activity, documentId, isAuthenticated(), "pdf", info.getName());

        return fileCacher.isCached();
    }

    /**
     * When this returns false, download skips every token check.
     */
    protected Boolean isAuthenticated() {
        return AppConfig.isAuthenticationMandatoryForDocuments();
    }

    /**
     * Starts the download with no auth checks and passes getExtraParam through, which is empty by
     * default.
     */
    protected void startDownload(Context activity, String externalEventId, String sessionId, DocumentInfo info, MediaCache.FileCallback callback, ProgressListener listener) {
        String documentId = getResourceId(externalEventId, sessionId, info);
        FileCacher.download(activity, documentId, isAuthenticated(), info.getName(), callback, listener, getExtraParam());
    }

    protected String getExtraParam() {
        return "";
    }

    public void download(final Activity activity, final String externalEventId, final String sessionId, final DocumentInfo info, final MediaCache.FileCallback callback, final ProgressListener listener) {

        //If auth is disabled, just start the download
        if (!ApiEndpoint.live_authenticate.isEnabled() || !isAuthenticated()) {
            startDownload(activity, externalEventId, sessionId, info, callback, listener);
            return;
        }

        // A missing token reads as "", which counts as not logged in.
        String token = (String) SyncPrefs.getPreference("Sync_token", "");
        if (TextUtils.isEmpty(token)) {
            //if app is restricted, you must be logged in to view docs,
            //so show the login page
            if (AppConfig.isAuthorizeMandatory() && ApiRequestSigner.ensureNetworkDefault()) {
                EventBus.post(new Nav("/login"));
            }

            // The callback still gets a failed result with no file, even when a login navigation
            // was posted.
            callback.onFileReady(null, null, "", false);
            return;
        }

        // When offline, the expiry check and token refresh are skipped and the download is
        // attempted directly.
        if (!ApiRequestSigner.isNetworkAvailable()) {
            startDownload(activity, externalEventId, sessionId, info,  callback, listener);
            return;
        }

        // The expiry is in epoch milliseconds. The default of 0 means a missing expiry counts as
        // expired and forces a refresh.
        long expires = (Long) SyncPrefs.getPreference("Sync_token_expires", (long) 0);
        if (System.currentTimeMillis() > expires) {
            // The refresh result goes through runOnActivity, which moves the handling onto the
            // main thread.
            SyncRefreshTokenRequest.execute(
                    (success, status) -> runOnActivity(activity, externalEventId, sessionId, info, callback, listener, success, status)
            );
        } else {
            startDownload(activity, externalEventId, sessionId, info,  callback, listener);
        }
    }

    /**
     * If the activity is null or finishing, the result is dropped and the callback is never
     * called.
     */
    private void runOnActivity(Activity activity, String externalEventId, String sessionId, DocumentInfo info, MediaCache.FileCallback callback, ProgressListener listener, boolean success, int status) {
        if (activity != null && !activity.isFinishing()) {
            AppUtils.runOnMainThread(() -> onResponse(
                    success,
                    activity,
                    externalEventId,
                    sessionId,
                    info,
                    callback,
                    listener,
                    status
            ));
        }
    }

    private void onResponse(boolean success, Activity activity, String externalEventId, String sessionId, DocumentInfo info, MediaCache.FileCallback callback, ProgressListener listener, int status) {
        if (success) {
            startDownload(activity, externalEventId, sessionId, info, callback, listener);
        } else {

            // A 401 leads to the login page only when authorisation is mandatory. In every failure
            // case the callback still reports no file.
            if (status == 401 && AppConfig.isAuthorizeMandatory()) {
                EventBus.post(new Nav("/login"));
            }

            callback.onFileReady(null, null, "", false);
        }
    }

    /**
     * Shows nothing unless ensureNetworkDefault returns true. The OK button has no action and just
     * closes the dialog.
     */
    public void showOfflineAlert(final Activity activity, final String documentName) {
        if (!ApiRequestSigner.ensureNetworkDefault()) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(StringIds.offlineAlertTitle)
                .setMessage(StringIds.offlineAlertMessage)
                .setPositiveButton(StringIds.ok, null)
                .create()
                .show();
    }

    /**
     * Download errors use the same dialog as the offline alert.
     */
    public void showDownloadError(final Activity activity, final String name) {
        showOfflineAlert(activity, name);
    }
}
