/*
 * Shows the current navigation item's content in an embedded web view, or plays it in a video view
 * when the URL is a stream. loadCurrentContent decides what to show: a deep link handed to another
 * app, a bundled or configured URL, inline HTML, or a stored content page served by assetLoader,
 * mostly behind safe browsing. ViewClient routes tapped links, and ChromeClient handles progress,
 * uploads, geolocation and camera or microphone access. The pending upload callback is shared by
 * the chooser dialog, picker, camera result and permission result, and is cleared once answered.
 * Lifecycle callbacks save and restore scroll, orientation, URL and bars.
 */
package app.ui2;

import com.squareup.otto.Subscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.view.AzimovWebView;

import app.content.HtmlPage;
import app.content.Theme;
import app.config2.AppConfig;
import app.config2.InfoConfig;
import app.permission.PermissionHelper;
import app.photopicker.PickImageContract;
import app.resources.LayoutIds;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.screens.ContentPageScreenView;
import app.screens.ExternalWebPageScreenView;
import app.screens.ScreenTracker;
import app.screens.WebPageScreenView;
import app.session2.ScreenView;
import app.sync.AppExecutors;
import app.sync.AttendeeSyncManager;
import app.util.ApiRequestSigner;
import app.util.AppUtils;
import app.util.ImageUtil;
import app.util.Logger;
import app.util.UrlPlaceholderFiller;
import analytics.Nav;
import ui.feedback.FeedbackFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

public class WebFragment extends BaseFragment {


    protected AzimovWebView webView;
    private static final String TAG = "WebView_F";
    private VideoView videoView;
    private ProgressBar progressBar;
    /**
     * Vertical scroll offset captured in onStop and reapplied by ViewClient.onPageFinished; 0
     * means nothing to restore, so a page left at the top is not scrolled.
     */
    private int scrollY = 0;
    /**
     * True while this fragment has forced sensor landscape; it stops loadCurrentContent and
     * onResume from requesting it twice and tells onStop to release it. Saved under landscapeKey
     * so it survives the recreation that the rotation causes.
     */
    private boolean landscapeRequested = false;
    // Legacy single-file upload callback.
    private ValueCallback<Uri> uploadMessage;
    // Used to store the value of input image captured by camera.
    private Uri cameraUri;
    /**
     * The camera's target file as a file: URI, e.g. a photo at /data/x/img.jpg gives
     * "file:/data/x/img.jpg"; onActivityResult returns it when the result intent carries no data.
     */
    private String cameraFilePath;
    // Multi-file upload callback handed in by the web chrome client.
    private ValueCallback<Uri[]> filePathCallback;
    private final String driveViewerPrefix = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
    /**
     * Collects the Rx permission-request subscriptions started by ChromeClient so their lifetime
     * ends with the view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Bundle keys under which onSaveInstanceState stores landscapeRequested and currentUrl and
     * onViewCreated reads them back.
     */
    private String landscapeKey = "LANDSCAPE_REQUESTED_KEY";
    private String urlKey = "URL_KEY";
    /**
     * URL last resolved by loadCurrentContent after asset, fallback, placeholder and PDF
     * rewriting; the browser menu item opens it and it is saved across recreation.
     */
    protected String currentUrl;
    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created; the picked URI goes to onFilePicked.
     */
    private final ActivityResultLauncher<String> fileChooserLauncher =
            registerForActivityResult(new PickImageContract(),
                    uri -> onFilePicked(uri));

    /**
     * Separate helpers for camera, microphone and both together let onPermissionRequest ask only
     * for what the page is missing; cameraPermission also gates the photo option of the file
     * chooser.
     */
    private PermissionHelper cameraPermission = new PermissionHelper(Manifest.permission.CAMERA);
    private PermissionHelper microphonePermission = new PermissionHelper(Manifest.permission.RECORD_AUDIO);
    private PermissionHelper cameraAndMicPermissions = new PermissionHelper(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    /**
     * Used by ChromeClient to check and request location before answering a page's geolocation
     * prompt.
     */
    private final PermissionHelper locationPermission = new PermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    final WebViewAssetLoader assetLoader =
            new WebViewAssetLoader.Builder()
                    .addPathHandler("/content/", new WebViewAssetLoader.InternalStoragePathHandler(Controller.getAppContext(), HtmlPage.getHtmlDir()))
                    .build();

    /**
     * Runs on the disk executor: writes the page HTML as UTF-8, then hops to the main thread to
     * load assetUrl, since WebView calls must be made there. Nothing loads if the HTML is null or
     * the write fails; the exception is only logged.
     */
    private void writeContentToFile( final HtmlPage htmlPage, final File file, final String assetUrl ){

        final String html = htmlPage.getHtml();

        if( html != null ) {

            // Rewrites each quote followed by three slashes into the app scheme, e.g. src="///a/b"
            // becomes src="<appScheme>:///a/b", so such links reach the app-scheme branch of
            // shouldOverrideUrlLoading instead of resolving against the asset host.
            final String htmlUpdated = html.replaceAll("\"\\/\\/\\/", "\"" + getString(StringIds.appScheme) + ":///");

            // Write content to file.
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeUtf8(htmlUpdated);
                AppUtils.runOnMainThread(() -> {
                    loadCachedContent(assetUrl);
                });
            } catch (IOException exception) {
                Logger.debug(TAG, exception.getMessage());
            }
        }
    }

    private void loadCachedContent(final String assetUrl) {
        loadWithSafeBrowsing(assetUrl);
    }

    @Override
    public boolean isWebContent() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_wv, container, false);
        return rootView;
    }

    /**
     * Restores the scroll position after a load, decides where each tapped link goes, and lets
     * assetLoader answer requests for locally stored content pages.
     */
    protected class ViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only nonzero offsets are applied; the value is taken in onStop, so coming back
            // reopens the page where the user left it.
            if (scrollY != 0)
                view.scrollTo(0, scrollY);

        }

        /**
         * Checks run in order and the first match wins: mailto, stream, app scheme, tel, store
         * link, an installed app filtering on the link's host, PDF, then everything else loaded
         * here over HTTPS. Returning true stops WebView from navigating by itself; returning false
         * when the activity is gone or finishing lets WebView load the URL normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();

            if( MailTo.isMailTo( url ) ){

                // Without an activity the mailto link skips this block and continues through the
                // checks below.
                Activity activity = WebFragment.this.getActivity();
                if( activity != null ){
                    MailTo mailTo = MailTo.parse( url );

                    Intent i = createEmailIntent( mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    activity.startActivity(i);

                    view.reload();
                    return true;
                }
            }

            final Uri uri = Uri.parse(url);

            final Activity activity = WebFragment.this.getActivity();
            if( activity == null
                    || activity.isFinishing()) {
                return false;
            }

            // Checks to see if the url is a link to a video and, if so, plays the video in the app. 
            // Otherwise it continues as normal.
            if( isStreamUrl( url ) ) {
                // Stream links open fullscreen through LinkOpener; isStreamUrl matches on the
                // URL's ending or an rtsp scheme.
                AppUtils.LinkOpener.forUrl(getActivity(), url).withoutNavigation().setFullscreen(true).open();
                return true;
            }

            // if we have a scheme which we know in our app, launch deeplink.
            if( getString(StringIds.appScheme).equalsIgnoreCase(uri.getScheme()) ) {
                AppUtils.LinkOpener.forUrl(getActivity(), url).open();
                return true;
            }

            // if the link starts with tel then start the dialer.
            if( url.startsWith("tel:")) {
                AppUtils.startDialer(getActivity(), getString(StringIds.telLabel), uri);
                return true;
            }

            // More Apps
            if( url.startsWith("https://play.google.com/store/apps/details?id=")) {
                AppUtils.LinkOpener.forUrl(getActivity(), url).useExternalBrowser().open();
                return true;
            }

            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // GET_RESOLVED_FILTER returns the matching intent filter, and hasDataAuthority holds
            // only when that filter names the link's host, so an app registered for that site
            // receives the link while a generic browser, whose filter lists no host, does not.
            final ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
            if (resolveInfo != null && resolveInfo.filter != null
                    && resolveInfo.filter.hasDataAuthority(uri)) {
                // someone is handling this, let's hand this along. 
                activity.startActivity(intent);
                return true;
            }

            // Open pdf files in browser
            if( url.contains(".pdf") && !url.contains("drive.google.com/viewerng/viewer?"))  {
                if(AppConfig.isWebviewOpenPdfInGoogleDrive()){
                    url = driveViewerPrefix + url;
                }
                else{
                    AppUtils.downloadPdf(url, WebFragment.this.getActivity());
                    return true;
                }
            }

            // The link is loaded in this view after ensureHttps; the true return keeps WebView
            // from also navigating to the original form.
            view.loadUrl(AppUtils.ensureHttps( url ));

            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Requests are passed to assetLoader; a null answer for anything outside its path lets
            // WebView fetch the resource normally.
            return assetLoader.shouldInterceptRequest(request.getUrl());
        }
    }

    /**
     * Otto event handler; setupView starts login instead of loading when the nav item requires it,
     * so content is loaded here once the login event arrives.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeSyncManager.UserLoggedInEvent ev){
        // Reload once the attendee has logged in.
        loadCurrentContent();
    }

    /**
     * Loads the content described by the current nav item:
     *   - a deep link is handed to a matching app as an intent and the activity finishes
     *   - a url is shown in the web view, or played when it is a video stream
     *   - inline html content is shown in the web view
     *   - a local content page is written to disk if needed and then shown
     */
    protected void loadCurrentContent() {
        // Without a nav item or an attached activity there is nothing to resolve or load, so the
        // method returns early.
        final Nav nav = getNavigation();
        if( nav == null){
            return;
        }

        final Activity activity = getActivity();
        if( activity == null ) {
            return;
        }

        // If this is a deep linkable.
        if( nav.isDeepLink() ) {

            // The deep link is tracked before it is resolved; passThrough hands the tracked item
            // back unchanged.
            ProductCore.getInstance()
                    .getComponent( ScreenView.class)
                    .getEventTracker()
                    .trackEvent( new NavDestination(nav), item -> passThrough( item));

            // check the deep link.
            final Context context = Controller.getAppContext();

            // use the appropriate fillers to get this url
            final UrlPlaceholderFiller provider = ProductCore.getInstance().createCatalog();
            final String deepLinkUrl = provider.expandPlaceholders(context, nav.getTargetUrl());

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLinkUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pm = context.getPackageManager();

            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
            final String fallbackUrl = nav.getFallbackUrl();
            // The fallback is tried only when no activity answers the expanded target and a
            // fallback is set, e.g. an app link with no installed app and a web fallback. The
            // check below then queries whichever URI the intent now holds.
            if( resolveInfo.size() == 0 && AppUtils.isNotEmpty(fallbackUrl)) {
                intent.setData(Uri.parse(provider.expandPlaceholders(context, fallbackUrl)));
            }
            // On success the hosting activity finishes, posted to the main thread. When nothing
            // resolves, a message is shown and the method carries on into the normal loading path
            // below with the same nav item.
            if( pm.queryIntentActivities(intent, 0).size() > 0) {
                startActivity( intent);

                // we've done what we need to do here, this activity can
                // finish
                AppUtils.runOnMainThread(() -> WebFragment.this.finishActivity());
                return;
            }
            else {
                FeedbackFactory.fromDefaultController()
                        .setTextResource(StringIds.noAppFound)
                        .show();
            }
        }

        // The navigation bar hidden here is shown again in onPause, and the action bar in onStop.
        if( nav.isHideActionbar() && activity instanceof AppCompatActivity){
            // dont show action bar on this page.
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = compatActivity.getSupportActionBar();
            if( actionBar != null ) {
                actionBar.hide();
            }

            final View ctaContainer = activity.findViewById(ViewIds.navigation_bar);
            if( ctaContainer != null ) {
                ctaContainer.setVisibility(View.GONE);
            }
        }

        // The flag keeps a re-run, after login or alongside onResume, from requesting the
        // orientation again; onStop clears it when it releases the lock.
        if( nav.isForceLandscape() && !landscapeRequested ) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            landscapeRequested = true;
        }

        currentUrl = nav.getTargetUrl();
        String htmlFileName = nav.getBundleFilename();
        if (!TextUtils.isEmpty(htmlFileName)) {
            try {
                // prefer a bundled html asset with this name.
                final String[] assetList = getResources().getAssets().list("html");

                if (assetList != null && Arrays.asList(assetList).contains(htmlFileName + ".html")) {
                    currentUrl = "file:///android_asset/html/" + htmlFileName + ".html";
                }
            } catch (IOException exception) {
                Logger.debug(TAG, exception.getMessage());
            }
        }

        // An empty URL falls back to the configured website, then to the second configured
        // website; only when all three are empty do the inline HTML or content-page branches run.
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = InfoConfig.getWebsiteUrl();
        }

        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = InfoConfig.getWebvcWebsiteUrl();
        }

        if( !TextUtils.isEmpty(currentUrl) ) {

            final UrlPlaceholderFiller provider = ProductCore.getInstance().createCatalog();
            currentUrl = provider.expandPlaceholders(getContext(), currentUrl);

            // Open pdf files through the Google Drive viewer when configured
            if( currentUrl.contains(".pdf") && AppConfig.isWebviewOpenPdfInGoogleDrive()) {
                currentUrl = driveViewerPrefix + currentUrl;
            }

            if( isStreamUrl( currentUrl ) ){
                playVideo( Uri.parse(currentUrl));
            }
            else {
                // Back navigation on the web view follows the nav item; POST data, when present,
                // turns the load into a POST in postOrLoadUrl.
                webView.backNavigationEnabled = nav.canGoBack();

                String postData = nav.getPostData();

                loadUrlWithPostData( currentUrl, postData );
            }
        }
        else if( !TextUtils.isEmpty(nav.getHtml())){
            final String htmlContent = nav.getHtml();

            // When safe browsing is available, the HTML loads only after it starts and reports
            // true. The asset base URL makes relative links in the HTML resolve against bundled
            // assets.
            if( WebViewFeature.isFeatureSupported("START_SAFE_BROWSING")) {
                WebViewCompat.startSafeBrowsing( getContext(), haveConsent -> loadHtmlIfAllowed( htmlContent, haveConsent ));

            }
            else {
                webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", null);
            }

        }
        // are we loading a content page in the local database.
        else if( nav.getContentId() > -1 ){

            final long contentId = nav.getContentId();
            final HtmlPage htmlPage = new HtmlPage(contentId);
            final File file = htmlPage.getHtmlFile();

            String url = "https://appassets.androidplatform.net/content/" + contentId + ".html";

            // Write the page on the disk executor before loading it.
            if( !file.exists()) {

                AppExecutors.getDisk().execute( () -> {
                    writeContentToFile( htmlPage, file, url);
                });
            }
            else {
                loadWithSafeBrowsing(url);
            }
        }
    }

    /**
     * Safe-browsing callback: a false result leaves the web view unloaded rather than loading the
     * HTML without it.
     */
    private void loadHtmlIfAllowed(final String htmlContent, Boolean allow ){
        if(allow) {
            webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", null);
        }
    }

    /**
     * Swaps the web view for the video view and hides the toolbar. A progress dialog stays up
     * until the player is prepared, when playback starts, or fails, when the web view and toolbar
     * come back. onStop stops playback and restores the toolbar.
     */
    protected void playVideo(Uri uri){
        AppUtils.hideToolbar(getActivity());

        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        videoView.setVideoURI( uri );

        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(StringIds.loadingTitle),
                getString(StringIds.loadingMessage), true);

        videoView.setOnErrorListener( (mp,  what,  extra) -> onVideoError(progressDialog, mp, what, extra));
        videoView.setOnPreparedListener( mp -> onVideoPrepared( progressDialog, mp ));
    }

    private boolean onVideoError( ProgressDialog progressDialog, MediaPlayer mp, int what, int extra){
        webView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        progressDialog.dismiss();
        AppUtils.showToolbar(getActivity());
        return false;
    }

    private static void onVideoPrepared( ProgressDialog progressDialog, MediaPlayer mp){
        progressDialog.dismiss();
        mp.start();
    }

    /**
     * Configures the web view (user agent, clients, zoom with hidden controls, JavaScript, DOM
     * storage, viewport) before any load, so the first page already uses these settings. It then
     * either starts login, restores saved WebView state, or loads the nav item's content.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    protected void setupView(Bundle savedInstanceState) {
        webView = (AzimovWebView) getView().findViewById(ViewIds.WV_wv);
        progressBar = (ProgressBar) getView().findViewById(ViewIds.PB_wv);
        String userAgent = AppConfig.getUserAgent();
        if(!TextUtils.isEmpty(userAgent))
            webView.getSettings().setUserAgentString(userAgent);
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // if the web view has a meta viewport tag we want to allow the page to handle it
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(AppConfig.isWebviewEnableViewport());
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        // The cache mode is chosen once here: with a network the default policy applies; offline,
        // cached pages are used even when stale. It is not revisited when connectivity changes.
        if (AppConfig.isWebviewForceOfflineCaching()) {
            if (ApiRequestSigner.isNetworkAvailable()) {
                //First check the web view cache, then internet connection
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                //Don't use internet connection, just load from cache
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }
        webView.setOnTouchListener( (v,  event) -> onWebViewTouch(v, event));

        webView.setDownloadListener( (url,  userAgent1,  contentDisposition, mimetype, contentLength) -> onDownloadStart(url, userAgent1, contentDisposition, mimetype, contentLength));


        Nav nav = getNavigation();
        // A forced-login nav item without a sync token starts login and loads nothing, leaving the
        // load to onAttendeeLogin. restoreState returns null when the bundle holds no saved
        // WebView state, and only then is content loaded fresh.
        if( nav != null && nav.isForceLogin() && !AttendeeSyncManager.getInstance().hasSyncToken() ){
            AttendeeSyncManager.getInstance().startLogin(getActivity(), null);
        }
        else if(webView.restoreState(savedInstanceState) == null)
            loadCurrentContent();


    }
    /**
     * Downloads are only logged; nothing is fetched.
     */
    private static void onDownloadStart( String url, String userAgent, String contentDisposition, String mimetype, long contentLength ){
        Logger.debug(TAG, "url: " + url + "\nmimetype: " + mimetype);
    }

    /**
     * Gives the web view focus on press and release so text fields in the page can take keyboard
     * input; returning false leaves the event to the web view's own handling.
     */
    private static boolean onWebViewTouch(View webView, MotionEvent aEvent ){
        switch (aEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!webView.hasFocus()) {
                    webView.requestFocus();
                }
                break;
        }
        return false;
    }

    private static NavDestination passThrough(NavDestination navDataItem ){
        return navDataItem;
    }

    /**
     * Builds an ACTION_SEND intent with the recipient as a one-element array, as EXTRA_EMAIL
     * expects; the message/rfc822 type limits the chooser to apps that handle email. cc is passed
     * as a single string.
     */
    protected Intent createEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);

        intent.setType("message/rfc822");

        return intent;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 13242 is the request code launchCameraCapture uses, so only camera results are handled
        // here. With RESULT_OK, an intent without data means the camera wrote to cameraFilePath;
        // otherwise the returned data URI is used. A cancelled or failed result delivers null.
        if (requestCode == 13242){
            // Revoke URI access to free relative resources.
            if (data != null) {
                AppUtils.revokeUriAccess(data, cameraUri);
            }
            // The multi-file callback takes priority over the legacy one; whichever is answered is
            // cleared so it is never answered twice.
            if (null != filePathCallback) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null || data.getData() == null)  {
                        if (cameraFilePath != null) {
                            results = new Uri[]{Uri.parse(cameraFilePath)};
                        }
                    } else {
                        results = new Uri[]{Uri.parse(data.getDataString())};
                    }

                }
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            } else if (null != uploadMessage) {
                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null || data.getData() == null) {
                        if (cameraFilePath != null) {
                            result = Uri.parse(cameraFilePath);
                        }
                    } else {
                        result = Uri.parse(data.getDataString());
                    }
                }
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    /**
     * Called from onResume, so each return to the fragment records a view. Deep links are tracked
     * as external pages, content ids of 0 and above as content pages, and everything else as web
     * pages.
     */
    protected void trackPageView() {
        Nav nav = getNavigation();
        // track the screen open

        if (nav != null) {
            // log the screen view
            ScreenTracker.trackScreenViewAsync(nav.isDeepLink()
                    ? new ExternalWebPageScreenView( nav)
                    : nav.getContentId() > -1
                    ? new ContentPageScreenView(nav, new HtmlPage( nav.getContentId()))
                    : new WebPageScreenView( nav));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The browser option is added only when configured and once currentUrl is known; tapping
        // it opens the HTTPS form of that URL outside the app.
        if (AppConfig.isOpenInBrowserMenuOption() && !TextUtils.isEmpty(currentUrl)) {
            Drawable drawableIcon = ContextCompat.getDrawable(requireActivity(), ResourceIdsTwo.viewInBrowserIcon);
            Theme.tintDrawable(getContext(), drawableIcon, ResourceIdsOne.iconTint);
            menu.add("View in Browser")
                    .setIcon(drawableIcon)
                    .setOnMenuItemClickListener( item -> onViewInBrowserClicked(item))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    private boolean onViewInBrowserClicked(MenuItem menuItem ){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( AppUtils.ensureHttps( currentUrl))));
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the composite disposes the current subscriptions, so permission results for
        // them arriving after this are dropped.
        disposables.clear();
    }

    @Override
    public void onPause() {
        // Shows the navigation bar that loadCurrentContent may have hidden, so other screens are
        // not left without it, before pausing the web view.
        Activity activity = getActivity();
        if( activity != null ) {
            final View ctaContainer = activity.findViewById(ViewIds.navigation_bar);
            if (ctaContainer != null) {
                ctaContainer.setVisibility(View.VISIBLE);
            }
        }
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On denial the pending file chooser callback is answered with null.
        if(requestCode == 8){
            // 8 is the code onFileChooserOptionSelected passes when asking for the camera; on
            // grant the capture starts at once.
            if (cameraPermission.allGranted(grantResults)) {
                launchCameraCapture();
            }
            else {
                onFileChooserCancelled(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        Nav nav = getNavigation();
        // The landscape request is repeated because onStop releases it when the fragment stops
        // without a configuration change, so coming back must force it again.
        if( nav != null && nav.isForceLandscape() && !landscapeRequested ) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            landscapeRequested = true;
        }
        trackPageView();
    }

    @Override
    public void onSaveInstanceState( final Bundle outState ) {
        // The WebView state shares outState with the fragment's own keys; setupView passes the
        // same bundle to restoreState.
        outState.putBoolean(landscapeKey, landscapeRequested);
        outState.putString(urlKey, currentUrl);
        webView.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        if( videoView != null ){
            videoView.stopPlayback();
            AppUtils.showToolbar( getActivity() );
        }

        if( webView != null ) {
            scrollY = webView.getScrollY();
        }

        // The lock is released only when the activity is not being recreated; the rotation caused
        // by the lock itself stops the fragment, and releasing it then would undo the rotation.
        if( landscapeRequested && !requireActivity().isChangingConfigurations() ) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            landscapeRequested = false;
        }

        // Shows the action bar again for nav items that hid it; the cast requires an
        // AppCompatActivity host.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if( actionBar != null ){
            actionBar.show();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = (VideoView) view.findViewById(ViewIds.VV_WebView);
        webView = (AzimovWebView) view.findViewById(ViewIds.WV_wv);
        progressBar = (ProgressBar) view.findViewById(ViewIds.PB_wv);
        view.setBackgroundColor(Color.BLACK);

        webView.setBackgroundColor(getResources().getColor(ResourceIdsOne.webViewBackground));

        // Restores the flag and URL saved by onSaveInstanceState; a restored true flag keeps the
        // landscape request from being repeated after the rotation recreates the fragment.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(landscapeKey))
                landscapeRequested = savedInstanceState.getBoolean(landscapeKey);
            if (savedInstanceState.containsKey(urlKey))
                currentUrl = savedInstanceState.getString(urlKey);
        }
    }

    protected boolean isStreamUrl(String url) {
        return url.endsWith(".m3u8") || url.startsWith("rtsp://") || url.endsWith(".mp4");
    }

    /**
     * Drives the progress bar and answers the page's requests for file upload, geolocation, and
     * camera or microphone access, asking the user for Android permissions through the helpers.
     */
    protected class ChromeClient extends WebChromeClient {
        private int lastProgress;

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // A pending callback from an earlier chooser is answered with null first, so each
            // callback WebView hands in is answered once. Returning true tells WebView the result
            // will come through the stored callback.
            if (WebFragment.this.filePathCallback != null)  {
                WebFragment.this.filePathCallback.onReceiveValue(null);
                WebFragment.this.filePathCallback = null;
            }

            WebFragment.this.filePathCallback = filePathCallback;
            showFileChooserDialog();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (isHidden()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Repeated values are skipped. Starting from 0, progress 10 shows the bar at 10, 60
            // moves it to 60, and 100 hides it and stores 100. A hidden fragment hides the bar and
            // records nothing.
            if (newProgress == lastProgress)
                return;
            if (lastProgress == 0)
                progressBar.setVisibility(View.VISIBLE);

            if (newProgress < 100)
                progressBar.setProgress(newProgress);
            else
                progressBar.setVisibility(View.GONE);

            lastProgress = newProgress;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            // Anything other than DENIED is granted at once; otherwise the user is asked and the
            // answer is passed back on the main thread. The third argument of invoke retains the
            // decision for the origin.
            PermissionHelper.GrantResult grantResult = locationPermission.checkLocationGrant(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

            if(grantResult != PermissionHelper.GrantResult.DENIED) {
                callback.invoke(origin, true, true);
            } else {
                disposables.add(locationPermission
                        .requestPermissionsRx(requireActivity(), getString(StringIds.locationPermissionPrompt))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(allow -> invokeGeolocation( callback, origin, allow )));

            }
        }

        private static void invokeGeolocation( GeolocationPermissions.Callback callback, String origin, Boolean allow ) throws Exception {
            callback.invoke(origin, allow, true);
        }

        @Override
        public void onPermissionRequest( PermissionRequest request) {
            // Resources are split into those whose Android permission is already held and those
            // still needing one; other resource types are dropped. Example: audio and video with
            // only the microphone held gives grant [audio] and request [video], so the camera
            // branch asks and, if allowed, grants both. If nothing needs asking, the held ones are
            // granted, possibly none.
            ArrayList<String> webViewResourcesToGrant = new ArrayList<>();
            ArrayList<String> webViewResourcesToRequest = new ArrayList<>();
            // Check if the request contains microphone and camera resources.
            // If so, then perform a final request of combined resources.
            for (String webResource : request.getResources()) {
                if (webResource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    if( microphonePermission.hasAllGranted() ) {
                        webViewResourcesToGrant.add(webResource);
                    }
                    else {
                        webViewResourcesToRequest.add(webResource);
                    }

                } else if (webResource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    if( cameraPermission.hasAllGranted()) {
                        webViewResourcesToGrant.add( webResource);
                    }
                    else {
                        webViewResourcesToRequest.add( webResource);
                    }
                }
            }

            if (webViewResourcesToRequest.isEmpty()) {
                request.grant( webViewResourcesToGrant.toArray( new String[0]));
            }

            // Now check if the permission only has one or combined
            else if (webViewResourcesToRequest.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                    && webViewResourcesToRequest.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                // Both are missing, so one combined request is made and its result is mapped back
                // by grantPermissions.
                disposables.add(cameraAndMicPermissions.requestEach( requireActivity(), getString(StringIds.audioVideoPermissionPrompt))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe( grants -> grantPermissions( request, grants)));
            }

            // If the user has not granted microphone permissions, let's request.
            else if( webViewResourcesToRequest.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                disposables.add(microphonePermission
                        .requestPermissionsRx( requireActivity(), getString(StringIds.microphonePermissionPrompt))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(allow -> grantAudio( webViewResourcesToRequest, webViewResourcesToGrant, request, allow )));

            }
            // Show a dialog to ask similarly for the camera permission and grant only video resources.
            // Let's request for camera permissions.
            else if (webViewResourcesToRequest.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                disposables.add(cameraPermission
                        .requestPermissionsRx( requireActivity(), getString(StringIds.cameraPermissionPrompt))

                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe( allow -> grantVideo(webViewResourcesToRequest, webViewResourcesToGrant, request, allow)));

            }
        }

        /**
         * Maps each RECORD_AUDIO or CAMERA name in the array to its WebView resource and grants
         * those; an empty array denies the whole request.
         */
        private static void grantPermissions( PermissionRequest request, String[] permissionResources ) throws Exception {
            if(permissionResources.length > 0) {
                ArrayList<String> webViewPermissionResources = new ArrayList<>();
                for (String permissionResource:permissionResources) {
                    if(permissionResource.equals(Manifest.permission.RECORD_AUDIO)) {
                        webViewPermissionResources.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
                    }else if(permissionResource.equals(Manifest.permission.CAMERA)) {
                        webViewPermissionResources.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
                    }
                }
                request.grant( webViewPermissionResources.toArray(new String[0]));
            } else {
                request.deny();
            }

        }

        /**
         * On allow, the already held resources are appended to the requested ones so the page gets
         * everything it asked for in one grant; a refusal denies the whole request, including
         * resources already held. grantVideo does the same for the camera branch.
         */
        private static void grantAudio( ArrayList<String> webViewResourcesToRequest, ArrayList<String> webViewResourcesToGrant, PermissionRequest request, Boolean allow ) throws Exception {
            if (allow) {
                // Add the already granted resources to the requested ones
                webViewResourcesToRequest.addAll(webViewResourcesToGrant);

                // Grant permission to requested resources
                request.grant( webViewResourcesToRequest.toArray(new String[0]));
            }
            else {
                // If the user denies the permission request we just deny it
                request.deny();
            }
        }

        private static void grantVideo( ArrayList<String> webViewResourcesToRequest, ArrayList<String> webViewResourcesToGrant, PermissionRequest request, Boolean allow) throws Exception {

            if( allow ) {

                // Add the already granted resources to the requested ones
                webViewResourcesToRequest.addAll(webViewResourcesToGrant);

                // Grant permission to requested resources
                request.grant(webViewResourcesToRequest.toArray(new String[0]));
            }
            else {
                // If the user denies the permission request we just deny it
                request.deny();
            }

        }
    }

    /**
     * Option positions 0, 1 and 2 are what onFileChooserOptionSelected switches on; dismissing by
     * back or an outside tap runs onFileChooserCancelled so the pending callback is answered.
     */
    private void showFileChooserDialog() {
        // setup the alert builder
        String[] options = { getString(StringIds.takePhotoOption), getString(StringIds.chooseFromGalleryOption), getString(StringIds.cancelOption) };

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(StringIds.fileChooserTitle);
        builder.setItems( options, (dialog,  which) -> onFileChooserOptionSelected(dialog, which));
        builder.setOnCancelListener(dialog -> onFileChooserCancelled(dialog));

        // create and show the alert dialog
        builder.show();
    }

    /**
     * Case 0 takes a photo, asking for the camera first when needed with the result arriving in
     * onRequestPermissionsResult; case 1 opens the image picker; Cancel calls dialog.cancel(),
     * which fires the cancel listener and answers the callback with null.
     */
    private void onFileChooserOptionSelected( DialogInterface dialog, int which ){
        switch (which){
            case 0:
                // Launch camera.
                if( cameraPermission.hasAllGranted()) {
                    launchCameraCapture();
                }
                else {
                    cameraPermission.requestWithMessageRes(StringIds.cameraRationale, this, 8);
                }

                break;
            case 1:
                // Launch file manager.
                fileChooserLauncher.launch("image/*");
                break;
            default:
                dialog.cancel();
                break;
        }
    }

    /**
     * Also called with a null dialog from onRequestPermissionsResult when the camera is refused.
     */
    private void onFileChooserCancelled(DialogInterface dialog){
        // reset both callbacks, since they picked nothing
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    /**
     * Delivery is posted to the main thread before the stored callback is touched.
     */
    private void onFilePicked( Uri result ){
        AppUtils.runOnMainThread(() -> deliverUploadResult(result));
    }

    /**
     * Wraps the URI in a one-element array for the multi-file callback or passes it to the legacy
     * one, then clears the callback that was answered.
     */
    private void deliverUploadResult( Uri result){
        if (null != filePathCallback) {
            filePathCallback.onReceiveValue(new Uri[]{result});
            filePathCallback = null;
        } else if (null != uploadMessage) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    /**
     * Both the intent and the target file must exist. cameraUri is kept so onActivityResult can
     * revoke access to it, and cameraFilePath is what it returns as the photo's URI; otherwise the
     * helper's message is shown.
     */
    private void launchCameraCapture(){
        ImageUtil.CameraIntentResult cameraIntentResult
                = ImageUtil.createCameraIntent(requireContext(), getString(StringIds.cameraIntentTitle));

        if (cameraIntentResult.intent != null && cameraIntentResult.file != null){
            cameraUri = AppUtils.getFileUri( Controller.getAppContext(), cameraIntentResult.file);
            cameraFilePath = "file:" + cameraIntentResult.file.getAbsolutePath();
            startActivityForResult(cameraIntentResult.intent, 13242);
        }
        else {
            FeedbackFactory.fromDefaultController().setText(cameraIntentResult.message).show();
        }
    }

    /**
     * Safe-browsing callback: only a true result sends the request; false leaves the page
     * unloaded.
     */
    private void postUrlIfAllowed( final String safeUrl, final String postData, Boolean allow ){
        if(allow) {
            postOrLoadUrl(safeUrl, postData);
        }
    }

    /**
     * Safe-browsing callback used by loadWithSafeBrowsing; false leaves the page unloaded.
     */
    private void loadUrlIfAllowed( final String safeUrl, Boolean allow ){
        if(allow) {
            webView.loadUrl(safeUrl);
        }
    }

    /**
     * Forces HTTPS, then waits for safe browsing to start when the WebView supports it; without
     * that feature it loads immediately.
     */
    public void loadUrlWithPostData( final String url, final String postData ){
        final String safeUrl = AppUtils.ensureHttps(url);

        if( WebViewFeature.isFeatureSupported("START_SAFE_BROWSING")) {
            WebViewCompat.startSafeBrowsing( getContext(), allowed -> postUrlIfAllowed( safeUrl, postData, allowed));
        }
        else {
            postOrLoadUrl(safeUrl, postData);
        }
    }

    /**
     * Finishes the host after a deep link is launched, doing nothing once the fragment is
     * detached.
     */
    private void finishActivity(){
        Activity activity = WebFragment.this.getActivity();
        if( activity != null ) {
            activity.finish();
        }
    }

    /**
     * Non-empty postData sends a POST; null or "" gives a plain GET.
     */
    private void postOrLoadUrl(String url, String postData){
        if( postData != null
                && postData.length() != 0) {
            // The body sent is postData's bytes in the platform charset, so "a=1" is sent as is.
            webView.postUrl(url, postData.getBytes());
        }
        else {
            webView.loadUrl(url);
        }
    }

    /**
     * Used for local content pages; unlike loadUrlWithPostData it does not rewrite the URL before
     * loading.
     */
    private void loadWithSafeBrowsing( final String safeUrl ){
        if( WebViewFeature.isFeatureSupported("START_SAFE_BROWSING")) {
            WebViewCompat.startSafeBrowsing(getContext(), allowed -> loadUrlIfAllowed(safeUrl, allowed));
        } else {
            webView.loadUrl(safeUrl);
        }
    }
}
