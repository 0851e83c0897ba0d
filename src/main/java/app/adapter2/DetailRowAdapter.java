/*
 * Binds one detail-screen row per cursor record, choosing the layout and the binding path from the
 * row's style marker and its optional JSON config. The constructor and enableEditing fix the
 * layout through updateLayoutRes. bindView then hands the row to a description, document,
 * feedback, question or embedded-web binder, or builds a generic title, subtitle and icon row.
 * Clicks on generic rows go through onRowClicked, which may run a login flow first and then calls
 * performAction, which opens mail, the dialer, video, an external app or a browser by style and
 * records a tracking hash. Document rows download their file behind a progress dialog, and the
 * download callbacks post their UI work to the main thread. titleView and answerGroup keep the
 * views from the latest bind so callers can read edited input.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.FeedbackViewGroup;
import com.selbero.azimov.view.ThemedTextView;

import app.game.GameApi;
import app.game.TrackingEvent;

import app.event.EventDTO;

import app.content.ContentEntity;
import app.content.DataObject;
import app.content.DetailsDisplayQuery;
import app.content.DocumentInfo;
import app.content.Event;
import app.content.EventType;
import app.content.ResourceUtils;
import app.content.Theme;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

import app.sync.AttendeeSyncManager;

import app.resources.R;
import app.resources.ResourceIds;
import app.resources.ResourceIdsOne;
import app.resources.ResourceStyles;
import app.resources.StringIds;

import app.util.ApiRequestSigner;
import app.util.AppUtils;
import app.util.ImageUtil;
import app.util.Logger;
import app.util.ViewUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cursor columns 1 to 7 are read as value, title, subtitle, URL, thumbnail URL, type code and data
 * serial. One adapter instance serves a single row style.
 */
public class DetailRowAdapter extends RowAdapter2 {
    /**
     * Selects the layout, binder, click action, icon and accessibility text. It is compared with
     * equals everywhere except disableClickIfNoAction, which compares by reference.
     */
    private DetailsDisplayQuery.StyleMarker rowStyle;
    /**
     * Set only by enableEditing. It switches to the edit layouts, enables the answer buttons,
     * turns on text tinting and skips the config and accessibility title fallbacks.
     */
    protected boolean editable;
    /**
     * Read from the config key thumb_right and consulted only when no earlier layout branch in
     * updateLayoutRes matches.
     */
    private boolean thumbRight;
    /**
     * Text view from the most recent bind of a description-edit row or a generic row. With several
     * rows bound it refers only to the last one, and both onFocusChanged and getTitleView read it.
     */
    protected TextView titleView;
    /**
     * Radio group from the most recent question-row bind; null until one is bound.
     */
    private RadioGroup answerGroup;
    /**
     * Returned for every cursor row by getLayoutId. It must be recomputed whenever editable
     * changes.
     */
    private int layoutRes;
    private String rowValue;
    /**
     * Selects the embed layout and shows the embed label for rows whose type code is e or et.
     */
    private boolean hasEmbed;
    protected String rowTitle;
    /**
     * Optional per-row JSON config and may be null. Keys read include title_txt, subtitle_txt,
     * thumb-android, needs_login, trim, height, answers, placeholder and default_value.
     */
    protected JSONObject rowConfig;
    /**
     * Supplies template values in resolveUrl, the context for tracking calls and the target for
     * feedback binding.
     */
    private DataObject actionContext;
    /**
     * Styles that do have a click action. Rows of any other style are made non-clickable at the
     * end of a generic bind.
     */
    private DetailsDisplayQuery.StyleMarker[] noClickTypes = new DetailsDisplayQuery.StyleMarker[]{
        DetailsDisplayQuery.DetailStyleType.ACTION_EMAIL,
        DetailsDisplayQuery.DetailStyleType.ACTION_PHONE,
        DetailsDisplayQuery.DetailStyleType.VIDEO,
        DetailsDisplayQuery.DetailStyleType.GOOGLE_PLAY,
        DetailsDisplayQuery.DetailStyleType.DEEP_LINK,
        DetailsDisplayQuery.DetailStyleType.DEEP_LINK_FIX,
        DetailsDisplayQuery.DetailStyleType.ACTION_WEB,
        DetailsDisplayQuery.DetailStyleType.ACTION_TWITTER,
        DetailsDisplayQuery.DetailStyleType.LINK_REPLACE,
        DetailsDisplayQuery.DetailStyleType.ACTION_FACEBOOK,
        DetailsDisplayQuery.DetailStyleType.ACTION_LINKEDIN,
        DetailsDisplayQuery.DetailStyleType.OPEN_EXTERNAL_ANDROID
    };


    /**
     * Passes null as the superclass's third argument. thumbRight is read from the config before
     * updateLayoutRes because the layout choice depends on it.
     */
    public DetailRowAdapter(FragmentActivity frag, Cursor cursor,
                            String rowValue, DetailsDisplayQuery.StyleMarker rowStyle, boolean hasEmbed, String rowTitle, JSONObject rowConfig, DataObject actionContext) {
        super(frag, cursor, null);
        this.rowValue = rowValue;
        this.rowStyle = rowStyle;
        this.hasEmbed = hasEmbed;
        fragmentHost = frag;
        this.rowTitle = rowTitle;
        this.rowConfig = rowConfig;
        this.actionContext = actionContext;
        if (rowConfig != null) {
            this.thumbRight = rowConfig.optBoolean("thumb_right", false);
        }
        updateLayoutRes();
    }

    /**
     * Result of requestLogin. Only an explicit true triggers the action, so null or false does
     * nothing. The action is posted to the main thread before it touches the UI.
     */
    private void onLoginResult(String finalUrl, String rowTitle, Boolean isLogin) {
        if (isLogin != null && isLogin) {
            AppUtils.runOnMainThread(() -> onLoginSuccess(finalUrl, rowTitle));
        }
    }

    /**
     * Runs on the main thread. It dismisses the dialog and re-enables the row whatever the
     * outcome. A null file counts as failure and shows a download error for the MIME type;
     * otherwise the PDF opens and the icon switches from download to open.
     */
    private void onFileDownloaded(ProgressDialog dialog, View view, File resultFile, String mimeType) {

        dialog.dismiss();
        view.setClickable(true);

        if (resultFile != null) {
            AppUtils.openPdf(context, resultFile);
             /*  Change the icon to open PDF */
            ((ImageView) view.findViewById(R.id.section_action_icon)).setImageResource(R.drawable.ic_action_pdf);
        } else {
            ProductCore.getInstance().createSectionCell().showDownloadError(fragmentHost, mimeType);
        }

    }

    /**
     * Download completion callback. The name and the success flag are not read; success is judged
     * only by a non-null file in onFileDownloaded.
     */
    private void onDownloadFinished(ProgressDialog dialog, View view, String dbName, File resultFile, String mimeType, boolean successful) {
        if (this.context == null) // context is null ? return
            return;

        AppUtils.runOnMainThread(() -> onFileDownloaded(dialog, view, resultFile, mimeType));
    }

    /**
     * Shows progress as a percentage, computing readBytes * 100 / contentLength in long
     * arithmetic. For example, 512000 of 2048000 bytes gives 25. It expects a positive
     * contentLength.
     */
    private static void updateProgress(ProgressDialog dialog, long readBytes, long contentLength) {
        dialog.setMax(100);
        final int downloadProgress = (int) (readBytes * 100 / contentLength);
        dialog.setProgress(downloadProgress);
    }

    /**
     * Returns without any UI change when the network check fails. Otherwise it tracks the
     * document, locks the row, shows a non-cancelable horizontal progress dialog and starts the
     * download with completion and progress callbacks.
     */
    private void startDocumentDownload(DocumentInfo doc, String dbName, String originalSerial, View view) {
        if (!ApiRequestSigner.ensureNetworkDefault()) {
            return;
        }

        GameApi.getInstance().trackContentHash(TrackingEvent.DETAIL_DOCUMENT, actionContext, doc.getUrl());

        // disable clicks
        view.setClickable(false);
        // show dialog
        ProgressDialog dialog = new ProgressDialog(fragmentHost) {
            // disable search keyboard invocation
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };

        dialog.setTitle(StringIds.downloadingDocument);
        // disable canceling
        dialog.setCancelable(false);
        // horizontal progress bar
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
        // The completion and progress callbacks reach the UI only through onDownloadFinished and
        // postProgress, and both of these post to the main thread.
        ProductCore.getInstance().createSectionCell().download(fragmentHost, dbName, originalSerial, doc,
            (name, resultFile, mimeType, successful) -> onDownloadFinished(dialog, view, name, resultFile, mimeType, successful),
                (readBytes, contentLength) -> postProgress(dialog, readBytes, contentLength)
            );

    }

    /**
     * When the config has needs_login set to true, a login check runs first and may defer the
     * action to a login callback. Without a config, or when no login is needed, performAction runs
     * at once.
     */
    private void onRowClicked(String finalUrl, String rowTitle, View view) {
        JSONObject c = rowConfig;

        // check if we need to login of perform action
        if (c != null) {
            if (c.optBoolean("needs_login", false)) {
                // No sync token: the login flow starts and performAction runs later from
                // onAccepted.
                if (requireLoginThenAct(finalUrl, rowTitle))
                    return;

                // A token exists but a login sync is required: the action runs only after
                // onLoginResult sees success.
                if (requireLogin(finalUrl, rowTitle))
                    return;
            }
        }

        performAction(finalUrl, rowTitle);
    }

    /**
     * Dispatches on rowStyle. A null or empty URL does nothing, and so does any style without a
     * branch here.
     */
    private void performAction(String finalUrl, String rowTitle) {
        if (!TextUtils.isEmpty(finalUrl)) {
            if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_EMAIL)) {
                // A bare address gets the mailto: prefix, while a value already starting with
                // mailto: is used as is.
                String mailTo = finalUrl.startsWith("mailto:") ? finalUrl : "mailto:" + finalUrl;
                AppUtils.sendMailTo(fragmentHost, mailTo);
                GameApi.getInstance().trackContentHash(TrackingEvent.DETAIL_EMAIL, actionContext, finalUrl);
            } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_PHONE)) {
                AppUtils.dialPhone(fragmentHost, finalUrl, null);
                GameApi.getInstance().trackContentHash(TrackingEvent.DETAIL_PHONE, actionContext, finalUrl);
            } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.VIDEO)) {
                ContentEntity.playAudioMessage(fragmentHost, finalUrl);
            } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.DEEP_LINK) ||
                    rowStyle.equals(DetailsDisplayQuery.DetailStyleType.DEEP_LINK_FIX) ||
                    rowStyle.equals(DetailsDisplayQuery.DetailStyleType.OPEN_EXTERNAL_ANDROID)) {
                // Checks whether any activity can view the URI. If none can, it opens the store
                // page for the package named by android_package_name in the config; that package
                // name stays null when there is no config.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PackageManager pm = context.getPackageManager();
                boolean appInstalled = pm.queryIntentActivities(intent, 0).size() > 0;
                String pkgName = null;

                if (!appInstalled && rowConfig != null) {
                    pkgName = rowConfig.optString("android_package_name");
                }

                if (appInstalled) {            //open the parsed uri in the app
                    context.startActivity(intent);
                } else {            //open the app in a market
                    AppUtils.openMarketApp(context, pkgName);
                }
            } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_WEB)
                    || rowStyle.equals(DetailsDisplayQuery.DetailStyleType.LINK_REPLACE)
                    || rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_TWITTER)
                    || rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_FACEBOOK)
                    || rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_LINKEDIN)) {
                // Only LINK_REPLACE rows get template and placeholder expansion before opening.
                String targetUrl = rowStyle.equals(DetailsDisplayQuery.DetailStyleType.LINK_REPLACE) ? resolveUrl(finalUrl) : finalUrl;
                if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_TWITTER) && !targetUrl.startsWith("http://") && !targetUrl.startsWith("https://")) {
                    targetUrl = "https://mobile.twitter.com/" + finalUrl;
                }

                // The row title goes to the link opener along with the URL, and tracking records
                // the URL that was actually opened.
                AppUtils.LinkOpener.forUrl(fragmentHost, targetUrl).withQuery(rowTitle).open();
                GameApi.getInstance().trackContentHash(TrackingEvent.DETAIL_WEBSITE, actionContext, targetUrl);
            }
        }
    }

    /**
     * Looks up the document by the row value passed in as title, and a missing document gets the
     * empty state. Otherwise it binds the title, the subtitle (hidden when empty) and an icon
     * showing whether the file is already stored. A tap starts the download.
     */
    private void bindDocumentRow(View v, String title, long dataSerial) {

        DocumentInfo doc = ProductCore.getInstance().createSectionCell().findDocument(title);

        // if doc not found, bail out
        if (doc == null) {
            bindEmptyState(v);
        } else {

            // bind views
            ((TextView) v.findViewById(R.id.row_title)).setText(doc.getTitle());

            String subtitle = doc.getSubtitle();

            if (!TextUtils.isEmpty(subtitle)) {
                ((TextView) v.findViewById(R.id.row_subtitle)).setText(subtitle);
            } else {
                v.findViewById(R.id.row_subtitle).setVisibility(View.GONE);
            }

            v.findViewById(R.id.section_action_icon).setVisibility(View.VISIBLE);

            // Together, dbName (null when no event is available) and originalSerial identify the
            // stored copy for both the isDownloaded check and the download.
            String originalSerial = Event.getOriginalSerialOf(dataSerial);
            EventDTO event = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getEvent();
            final String dbName = (event != null) ? event.getDbName() : null;
            // get file
            if (ProductCore.getInstance().createSectionCell().isDownloaded(context, dbName, originalSerial, doc)) {
                ((ImageView) v.findViewById(R.id.section_action_icon)).setImageResource(R.drawable.ic_action_pdf);
            } else {
                ((ImageView) v.findViewById(R.id.section_action_icon)).setImageResource(R.drawable.ic_action_download);
            }

            // set click listener
            v.setOnClickListener(v1 -> startDocumentDownload(doc, dbName, originalSerial, v1));
        }

    }

    /**
     * Loads the expanded URL in the row's WebView and keeps link navigation inside it by loading
     * each requested URL itself and returning true. When offline it prefers cached content. The
     * content height is the config height in dp, and 0 when the key is absent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindWebRow(View v, String url) {
        WebView wv = (WebView) v.findViewById(R.id.row_web_view);
        wv.loadUrl(resolveUrl(url));

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

        String ua = AppConfig.getUserAgent();
        if (!TextUtils.isEmpty(ua)) {
            wv.getSettings().setUserAgentString(ua);
        }

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(AppConfig.isWebviewEnableViewport());

        if (ApiRequestSigner.isNetworkAvailable()) {
            wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // set height from config
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(rowConfig.optInt("height")));
        v.findViewById(R.id.row_content).setLayoutParams(layoutParams);
    }

    /**
     * Acts only when the inflated row is a FeedbackViewGroup. The row value must parse as an
     * integer id, otherwise Integer.valueOf throws NumberFormatException.
     */
    private void bindFeedbackRow(View v, String value) {
        if (v instanceof FeedbackViewGroup) {
            FeedbackViewGroup fb = (FeedbackViewGroup) v;
            int rowId = Integer.valueOf(value);
            fb.bindFeedback(actionContext, rowId);
        }
    }

    /**
     * Turns a row into a no-documents placeholder: the title shows the message or is hidden, there
     * is no subtitle or icon, and clicks are removed. Used both for a missing document and for an
     * empty documents cursor.
     */
    private void bindEmptyState(View v) {
        ViewUtil.setStringResOrHide((TextView) v.findViewById(R.id.row_title), StringIds.noDocuments, context);
        v.findViewById(R.id.row_subtitle).setVisibility(View.GONE);
        v.findViewById(R.id.section_action_icon).setVisibility(View.GONE);
        v.setOnClickListener(null);
        v.setClickable(false);
    }

    /**
     * Builds one radio-style answer per entry in the config's answers array, under the config's
     * title_txt, and checks the answer equal to the stored row value. If answers repeat, the last
     * match wins. A missing key throws JSONException, which is logged and leaves the row partly
     * bound.
     */
    private void bindQuestionRow(View v, String title) {
        answerGroup = (RadioGroup) v.findViewById(R.id.answer_radio_group);

        try {
            JSONObject c = rowConfig;
            TextView questionTitle = (TextView) v.findViewById(R.id.row_title);
            questionTitle.setText(c.getString("title_txt"));
            setDefaultTextColor(questionTitle, context);

            JSONArray ch = c.getJSONArray("answers");
            int selected = -1;

            if (!TextUtils.isEmpty(title)) {

                for (int i = 0; i < ch.length(); i++) {
                    if (ch.getString(i).equals(title)) {
                        selected = i;
                    }
                }
            }

            int padding = AppUtils.dpToPx(10);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding, padding, padding, 0);

            // Answers from an earlier bind are cleared before the answers are added to the group.
            answerGroup.removeAllViews();
            for (int i = 0; i < ch.length(); i++) {
                String label = ch.getString(i);

                // Uses the theme overlay context when themeWrapped is set, otherwise the host
                // activity.
                ThemedTextView rb =  new ThemedTextView(themeWrapped ? new ContextThemeWrapper(context, ResourceStyles.themeOverlay) : this.fragmentHost);
                // The unique id lets the group track its checked child, and the position tag
                // records the answer index for anyone reading getAnswerGroup.
                ViewUtil.assignUniqueId(rb);
                rb.setTag(R.id.KEY_POSITION, i);
                rb.setText(label);

                // Answers can be chosen only after enableEditing.
                rb.setEnabled(editable);
                setDefaultTextColor(rb, context);
                answerGroup.addView(rb, params);

                rb.setButtonDrawable(R.drawable.radiobutton_theme);

                if (selected >= 0 && selected == i) {
                    rb.setChecked(true);
                }
            }
        } catch (JSONException e) {
            Logger.logError("DataExtensionAdapter", "Error while parsing a question JSON options", e);
        }
    }

    /**
     * Expands in two stages. With an action context, templates are first filled from it, using the
     * config's trim object as a string map when present. Catalog placeholders are then expanded
     * for every URL.
     */
    private String resolveUrl(String finalUrl) {
        if (actionContext != null) {
            Map<String, String> tokens = rowConfig != null && rowConfig.has("trim") ?
                AppUtils.toStringMap(rowConfig.optJSONObject("trim")) : null;
            finalUrl = actionContext.expandTemplate(context, finalUrl, tokens, false);
        }

        return ProductCore.getInstance().createCatalog().expandPlaceholders(context, finalUrl);
    }

    /**
     * Returns true when a login sync is required and a login was requested. The caller must then
     * not act, because onLoginResult performs the action on success.
     */
    private boolean requireLogin(String finalUrl, String rowTitle) {
        if (AttendeeSyncManager.getInstance().requiresLoginSync()) {
            AttendeeSyncManager.getInstance().requestLogin(fragmentHost, (isLogin) -> onLoginResult(finalUrl, rowTitle, isLogin));
            return true;
        }

        return false;
    }

    /**
     * Returns true when there is no sync token and a login was started. After acceptance it checks
     * requireLogin again; if no further login is needed, the action runs on the main thread.
     * Decline and failure drop the action.
     */
    private boolean requireLoginThenAct(final String finalUrl, final String rowTitle) {
        if (!AttendeeSyncManager.getInstance().hasSyncToken()) {
            AttendeeSyncManager.getInstance().startLogin(fragmentHost, new AttendeeSyncManager.SyncResultCallback() {
                @Override
                public void onAccepted(boolean isSyncAvailable) {
                    // let's try sync again
                    if (!requireLogin(finalUrl, rowTitle)) {
                        // sync is not available, let's perform actual action in this case
                        AppUtils.runOnMainThread(() -> {
                            performDeferred(finalUrl, rowTitle);
                        });
                    }
                }

                @Override
                public void onDeclined() {

                }

                @Override
                public void onFailure() {

                }


                private void performDeferred(String finalUrl, String rowTitle) {
                    performAction(finalUrl, rowTitle);
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Compares by reference, so this depends on style markers being shared constants. Any style
     * outside noClickTypes makes the row non-clickable even after a click listener was set.
     */
    protected void disableClickIfNoAction(View v) {
        // only these styles perform an action on click
        for (DetailsDisplayQuery.StyleMarker q : noClickTypes) {
            if (q == rowStyle)
                return;
        }

        v.setClickable(false);
    }

    /**
     * Recomputes layoutRes so that later getLayoutId calls return the edit layouts.
     */
    public void enableEditing() {
        editable = true;
        updateLayoutRes();
    }

    @Override
    protected boolean shouldTintText() {
        return editable;
    }

    protected DataObject getActionInfo() {
        return actionContext;
    }

    /**
     * Reports a single placeholder row for an empty documents cursor when the config allows it, so
     * that getView can show the empty state.
     */
    @Override
    public int getCount() {
        if (shouldShowEmptyDocuments())
            return 1;

        return super.getCount();
    }

    /**
     * Needs a non-null cursor with no rows. It calls super.getCount to avoid recursing through the
     * getCount override.
     */
    private boolean shouldShowEmptyDocuments() {
        return rowStyle.equals(DetailsDisplayQuery.DetailStyleType.DOCUMENTS)
            && getCursor() != null
            && super.getCount() == 0
            && AppConfig.isDocumentShowNoDoc();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view every time, ignoring convertView, and skips bindView because the
        // cursor has no row.
        if (shouldShowEmptyDocuments()) {
            View docView = newView(context, getCursor(), parent);
            bindEmptyState(docView);
            return docView;
        }

        return super.getView(position, convertView, parent);
    }

    /**
     * Returns a themed default icon per action style. Other styles get null, which leaves the
     * thumbnail URL alone to decide whether the icon shows.
     */
    private Drawable pickActionIcon(Context context) {
        if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.VIDEO)) {
            return Theme.DrawableLookup.of(context).withResId(R.drawable.ic_play_circle).build();
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.GOOGLE_PLAY)) {
            return Theme.DrawableLookup.of(context).withResId(R.drawable.ic_play_arrow).build();
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_EMAIL)) {
            return Theme.DrawableLookup.of(context).withResId(R.drawable.ic_action_email).build();
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_PHONE)) {
            return Theme.DrawableLookup.of(context).withResId(R.drawable.ic_phone).build();
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_FACEBOOK)) {
            return Theme.DrawableLookup.of(context).withResId(R.drawable.ic_action_facebook).build();
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_TWITTER)) {
            return Theme.DrawableLookup.of(context).withResId(R.drawable.ic_twitter).build();
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_LINKEDIN)) {
            return Theme.DrawableLookup.of(context).withResId(R.drawable.ic_action_linkedin).build();
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_WEB)
                || rowStyle.equals(DetailsDisplayQuery.DetailStyleType.LINK_REPLACE)
                || rowStyle.equals(DetailsDisplayQuery.DetailStyleType.DEEP_LINK)
                || rowStyle.equals(DetailsDisplayQuery.DetailStyleType.DEEP_LINK_FIX)) {
            return Theme.DrawableLookup.of(context).withResId(R.drawable.ic_action_web).build();
        } else {
            return null;
        }
    }

    /**
     * Builds the action phrase used as a fallback title. Type codes e, v, a and et map to entity
     * names, and any other code keeps "event". Styles without a phrase give null.
     */
    private String resolveEventType(String eventType) {

        String entity = "event";

        switch (eventType) {
            case "e":
                entity = "event";
                break;
            case "v":
                entity = "venue";
                break;
            case "a":
                entity = "attendee";
                break;
            case "et":
                entity = "event_type";
                break;
        }

        String action = null;

        if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_FACEBOOK)) {
            action = AccessibilityStrings.detailActionViewFacebook(entity);
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_TWITTER)) {
            action = AccessibilityStrings.detailActionViewTwitter(entity);
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_LINKEDIN)) {
            action = AccessibilityStrings.detailActionViewLinkedin(entity);
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_EMAIL)) {
            action = AccessibilityStrings.detailActionExchangeEmail(entity);
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_PHONE)) {
            action = AccessibilityStrings.detailActionCall(entity);
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.ACTION_WEB)
                || rowStyle.equals(DetailsDisplayQuery.DetailStyleType.LINK_REPLACE)) {
            action = AccessibilityStrings.detailActionVisitWebsite(entity);
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.GOOGLE_PLAY)) {
            action = AccessibilityStrings.detailActionGooglePlay(entity);
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.VIDEO)) {
            action = AccessibilityStrings.detailActionWatchVideo(entity);
        }

        return action;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return layoutRes;
    }

    /**
     * The branch order matters: the three special styles win over editing, editing wins over
     * embed, and embed wins over thumb-right. For example, an editable QUESTION row still uses the
     * question layout, and an editable embed row uses the edit row layout.
     */
    private void updateLayoutRes() {
        // if layout id changes - we need to adapt our layout
        if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.DESCRIPTION_SHOW_MORE)) {
            this.layoutRes = editable ? ResourceIds.detailDescriptionEdit : ResourceIds.detailDescription;
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.EMBEDDED_WEBSITE)) {
            this.layoutRes = ResourceIds.detailEmbeddedWebsite;
        } else if (rowStyle.equals(DetailsDisplayQuery.DetailStyleType.QUESTION)) {
            this.layoutRes = ResourceIds.detailQuestion;
        } else if (editable) {
            this.layoutRes = ResourceIds.detailRowEdit;
        } else if (hasEmbed) {
            this.layoutRes = ResourceIds.detailRowEmbed;
        } else if (thumbRight) {
            this.layoutRes = ResourceIds.detailRowThumbRight;
        } else {
            this.layoutRes = ResourceIds.detailRow;
        }
    }

    public RadioGroup getAnswerGroup() {
        return answerGroup;
    }

    /**
     * Null until a description-edit row or a titled generic row has been bound.
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Progress callback that moves only the dialog update onto the main thread.
     */
    private static void postProgress(ProgressDialog dialog, long readBytes, long contentLength) {
        AppUtils.runOnMainThread(() -> updateProgress(dialog, readBytes, contentLength));
    }

    private void onLoginSuccess(final String finalUrl, String rowTitle) {
        performAction(finalUrl, rowTitle);
    }

    /**
     * On gaining focus, fills an empty field with the config's default_value. Existing text is
     * kept and losing focus does nothing. It reads the shared titleView, not the focused view.
     */
    private void onFocusChanged(View view, boolean isFocused) {
        if (isFocused) {
            if (TextUtils.isEmpty(titleView.getText())) {
                titleView.setText(rowConfig.optString("default_value"));
            }
        }
    }

    /**
     * After the superclass bind, reads the seven columns and branches by style. A generic row's
     * title falls back from the cursor title to the config's title_txt (non-edit only), then to
     * the action phrase (non-edit only), then to the row value. For example, an empty title on an
     * ACTION_PHONE row with type a gets detailActionCall for "attendee".
     */
    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        super.bindView(v, context, cursor);

        String rowValue = cursor.getString(1);
        String rowTitle = cursor.getString(2);
        String rowSubtitle = cursor.getString(3);
        String rowUrl = cursor.getString(4);
        String thumbUrl = cursor.getString(5);
        String type = cursor.getString(6);
        long dataSerial = cursor.getLong(7);

        if (this.rowStyle.equals(DetailsDisplayQuery.DetailStyleType.DESCRIPTION_SHOW_MORE)) {
            // An empty description outside edit mode collapses the content to zero height rather
            // than hiding the row.
            if (TextUtils.isEmpty(rowValue) && !editable) {
                View wv = getHolder(v).getView(R.id.row_content);
                if (wv != null) {
                    wv.getLayoutParams().height = 0;
                }
            } else {
                TextView view = (TextView) v.findViewById(R.id.brochure_text);
                view.setContentDescription(rowValue);

                // In edit mode the description text view becomes titleView, so its edited text can
                // be read back.
                if (editable) {
                    titleView = view;
                    titleView.setText(rowValue);
                    titleView.setContentDescription(v.getContext().getString(StringIds.editDescription));
                } else {
                    // Read-only text is bound as expandable, limited to the configured maximum
                    // line count.
                    ViewUtil.bindExpandableText(v, rowValue, AppConfig.getDescriptionShowMoreMaxLines(), getActionInfo());

                    // override the text color when text has "more"
                    view.setTextColor(ContextCompat.getColor(context, ResourceIdsOne.showMoreText));
                    Drawable moreBackground = Theme.getDrawable(context, R.drawable.more_background);
                    ResourceUtils.setBackground(getContentView(v), moreBackground);
                }
            }
        } else if (this.rowStyle.equals(DetailsDisplayQuery.DetailStyleType.DOCUMENTS)) {
            bindDocumentRow(v, rowValue, dataSerial);
        } else if (this.rowStyle.equals(DetailsDisplayQuery.DetailStyleType.FEEDBACK)) {
            bindFeedbackRow(v, rowValue);
        } else if (this.rowStyle.equals(DetailsDisplayQuery.DetailStyleType.QUESTION)) {
            bindQuestionRow(v, rowValue);
        } else if (this.rowStyle.equals(DetailsDisplayQuery.DetailStyleType.EMBEDDED_WEBSITE)) {
            bindWebRow(v, rowValue);
        } else {

            if (TextUtils.isEmpty(rowTitle) && rowConfig != null && !editable) {
                rowTitle = rowConfig.optString("title_txt");
            }

            if (TextUtils.isEmpty(rowTitle) && !editable) {
                rowTitle = resolveEventType(type);
            }

            if (TextUtils.isEmpty(rowTitle)) {
                rowTitle = rowValue;
            }

            // A row with no title after all fallbacks is left unbound unless editable, but it
            // still loses clickability below when its style has no action.
            if (!TextUtils.isEmpty(rowTitle) || editable) {

                titleView = (TextView) v.findViewById(R.id.row_title);
                titleView.setText(rowTitle);
                titleView.setContentDescription(rowTitle);
                titleView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                titleView.setRawInputType(InputType.TYPE_CLASS_TEXT);

                TextView subtitleView = (TextView) v.findViewById(R.id.row_subtitle);

                // The subtitle falls back to the config's subtitle_txt, is rendered as HTML, and
                // is hidden when empty.
                if (TextUtils.isEmpty(rowSubtitle) && rowConfig != null) {
                    rowSubtitle = rowConfig.optString("subtitle_txt");
                }

                if (!TextUtils.isEmpty(rowSubtitle)) {
                    ViewUtil.setHtmlTextDefault(rowSubtitle, subtitleView);
                    subtitleView.setVisibility(View.VISIBLE);
                } else {
                    subtitleView.setVisibility(View.GONE);
                }

                ImageView iconView = (ImageView) v.findViewById(R.id.section_action_icon);

                // check if we have special resource name inside config
                Drawable themeDrawable = null;

                // An icon named by thumb-android takes precedence over the style's default icon.
                if (rowConfig != null && rowConfig.has("thumb-android")) {
                    themeDrawable = Theme.getDrawableByName(rowConfig.optString("thumb-android"), true);
                }

                // try to set up action icon
                if (themeDrawable == null) {
                    themeDrawable = pickActionIcon(context);
                }

                // The icon is hidden only when there is neither a drawable nor a thumbnail URL.
                // Otherwise the drawable serves as a placeholder while the thumbnail loads.
                if (null == themeDrawable && TextUtils.isEmpty(thumbUrl)) {
                    iconView.setVisibility(View.GONE);

                } else {
                    iconView.setVisibility(View.VISIBLE);
                    // use drawable as placeholder
                    ImageUtil.ImageViewRequest req = ImageUtil.ImageViewRequest.forUrl(iconView, thumbUrl).setPlaceholder(themeDrawable);
                    req.load();
                }

                // The click target prefers the URL column over the value; for example, a web row
                // with value Site and a URL set opens the URL.
                String clickTitle = !TextUtils.isEmpty(rowUrl) ? rowUrl : rowValue;
                setRowClickListener(v, clickTitle, rowTitle);

                // Hint and default-value handling apply only in edit mode, and the focus listener
                // is added only when a default exists.
                if (rowConfig != null && editable && titleView != null) {
                    if (rowConfig.has("placeholder")) {
                        titleView.setHint(rowConfig.optString("placeholder"));
                    }

                    if (rowConfig.has("default_value")) {
                        titleView.setOnFocusChangeListener((view, b) -> onFocusChanged(view, b));
                    }
                }

                // Shows the uppercased name of an event or event type built from the serial. Other
                // type codes leave the label as the layout defines it.
                if (hasEmbed) {
                    TextView embedView = (TextView) v.findViewById(R.id.embed_title);

                    DataObject obj;
                    switch (type) {
                        case "e":
                            obj = new Event(dataSerial);
                            break;
                        case "et":
                            obj = new EventType(dataSerial);
                            break;
                        default:
                            obj = null;
                    }

                    if (obj != null) {
                        embedView.setText(obj.name().toUpperCase());
                        embedView.setVisibility(View.VISIBLE);
                    }
                }
            }

            disableClickIfNoAction(v);
        }

    }

    /**
     * Captures the URL and title at bind time, so a recycled view keeps only the listener from its
     * latest bind.
     */
    private void setRowClickListener(View familyPageItem, String finalUrl, String rowTitle) {
        familyPageItem.setOnClickListener((view) -> onRowClicked(finalUrl, rowTitle, view));
    }

}
