/*
 * Static helpers used across the app: starting intents for links, mail, SMS, dialing, maps, the
 * app market and PDFs; turning JSON arrays and objects into Java collections; reading screen,
 * tablet and side-panel layout state; checking and requesting Bluetooth; unit conversions; and
 * showing or hiding the toolbar and keyboard. LinkOpener is a builder. A static factory sets the
 * target, chained setters set flags, and open() picks one route: app deep link, mail, external
 * browser, PDF download, dialog or in-app web view. PDF download and Bluetooth enabling are
 * asynchronous and report back through callbacks, with the PDF opened on the main thread. The only
 * state kept across calls is the test-mode flag and the cached unique id.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;

import analytics.Nav;

import app.adapter.BooleanCallback;
import app.config2.AppConfig;
import app.content.FileCacher;
import app.content.ModelBootstrap;
import app.content.PreferenceStore;
import app.model.SyncMode;
import app.resources.BooleanResources;
import app.resources.R;
import app.resources.Settings;
import app.resources.StringIds;
import app.sync.AppExecutors;
import app.ui2.BaseFragment;
import app.ui2.WebDialogFragment;

import network.NetworkState;

import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder;

import app.dialog.ActionDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Process-wide flag, read and written only through isTestMode and setTestMode in this class.
     */
    private static boolean testMode;

    /**
     * Requires an AppCompatActivity, because the cast throws otherwise. Hides the support action
     * bar only if it is showing, and hides the main tab strip when that view exists in the current
     * layout; showToolbar reverses both.
     */
    public static void hideToolbar(FragmentActivity activity) {
        ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (supportActionBar != null && supportActionBar.isShowing()) {
            supportActionBar.hide();
        }
        View findViewById = activity.findViewById(R.id.main_tabs);
        if (findViewById != null) {
            findViewById.setVisibility(View.GONE);
        }
    }

    public static void hideKeyboard(Activity activity, IBinder iBinder) {
        if (activity == null) {
            return;
        }
        // A null activity is ignored; the token picks the window whose soft keyboard is hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
        }
    }

    public static void openUrl(Context context, String str) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the
        // application context LinkOpener holds.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds a new set from the elements of the first set that the second set also contains,
     * iterating the first and probing the second; neither input is changed, and an empty input
     * gives an empty result.
     */
    public static <T> Set<T> intersect(Set<T> set, Set<T> set2) {
        HashSet hashSet = new HashSet();
        for (T t : set) {
            if (set2.contains(t)) {
                hashSet.add(t);
            }
        }
        return hashSet;
    }

    @SuppressLint("MissingPermission")
    public static boolean isBluetoothEnabled() {
        boolean z = false;
        // Reports false when there is no Bluetooth service or adapter, when the adapter is off, or
        // when the platform throws SecurityException for a missing permission.
        try {
            BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                z = true;
            }
            return z;
        } catch (SecurityException e) {
            Logger.debug("UTIL", e.getMessage());
            return false;
        }
    }

    /** True on a large or extra large screen. */
    public static boolean isLargeScreen() {
        // The size bits of screenLayout are masked out and compared as an ordered value, so the
        // large and extra large buckets both pass.
        int size = Controller.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTabletConfigured() {
        // Both the resource flag and the runtime AppConfig switch must be on.
        return Controller.getAppContext().getResources().getBoolean(BooleanResources.tabletEnabled) && AppConfig.isTabletEnabled();
    }

    public static boolean hasSidePanel(Activity activity) {
        // The checks run left to right and stop at the first false, so the layout is searched for
        // the side panel only when the resource flag is set; isBottomBarVisible relies on this
        // method having confirmed that view exists.
        return activity != null && activity.getResources().getBoolean(BooleanResources.sidePanelEnabled) && activity.findViewById(R.id.side_panel_place) != null && isTabletConfigured();
    }

    public static ArrayList<Integer> toIntegerList(JSONArray jSONArray) {
        ArrayList<Integer> arrayList = new ArrayList<>(jSONArray.length());
        for (int i = 0; i < jSONArray.length(); i++) {
            // Non-numeric elements become 0 because optInt falls back to zero, so [1,"x",3] gives
            // [1,0,3].
            arrayList.add(jSONArray.optInt(i));
        }
        return arrayList;
    }

    public static List<Integer> parseIntegerList(String str) {
        // Null or empty text gives an immutable empty list without parsing. Malformed JSON is
        // logged and also gives an empty list, so callers never get null, but an empty result
        // cannot be added to.
        List<Integer> emptyList = TextUtils.isEmpty(str) ? Collections.emptyList() : null;
        if (emptyList == null) {
            try {
                emptyList = toIntegerList(new JSONArray(str));
            } catch (JSONException e) {
                Logger.logError("Util", "jsonArrayToIntegerList", e);
                return Collections.emptyList();
            }
        }
        return emptyList;
    }

    public static ArrayList<String> toStringList(JSONArray jSONArray) throws JSONException {
        ArrayList<String> arrayList = new ArrayList<>(jSONArray.length());
        for (int i = 0; i < jSONArray.length(); i++) {
            // getString coerces non-string elements to their string form, so [1,true] gives the
            // strings 1 and true; the JSONException it can throw passes to the caller.
            arrayList.add(jSONArray.getString(i));
        }
        return arrayList;
    }

    public static List<String> parseStringList(String str) {
        // Same empty and error handling as parseIntegerList; an element that toStringList rejects
        // makes the whole result empty rather than partial.
        List<String> emptyList = TextUtils.isEmpty(str) ? Collections.emptyList() : null;
        if (emptyList == null) {
            try {
                emptyList = toStringList(new JSONArray(str));
            } catch (JSONException e) {
                Logger.logError("Util", "jsonArrayToStringList", e);
                return Collections.emptyList();
            }
        }
        return emptyList;
    }

    public static Map<String, String> toStringMap(JSONObject jSONObject) {
        HashMap hashMap = new HashMap(jSONObject.length());
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            // Each value is read with optString, so non-string values are stored in their string
            // form.
            hashMap.put(next, jSONObject.optString(next));
        }
        return hashMap;
    }

    public static void openLink(Context context, String str, boolean z) {
        if (z && str != null && str.length() >= 4 && !str.substring(0, 4).equalsIgnoreCase("http") && !str.startsWith(context.getString(StringIds.scheme))) {
            str = "http://" + str;
        }
        openUrl(context, str);
    }

    public static void openWebLink(Context context, String str) {
        openLink(context, str, true);
    }

    /**
     * Builder for opening a link. Instances come from forUrl or forTitle, chained setters change
     * flags, and open() routes the link. open() rewrites url while normalizing it, so a second
     * call sees the rewritten value.
     */
    public static class LinkOpener {
        private Context context;
        private FragmentActivity activity;
        private String url;
        private String query;
        private String title;

        /**
         * Defaults to true, while the other flags default to false, and no setter here changes it.
         */
        private boolean withToolbar = true;
        private boolean openExternal;
        private boolean openAsDialog;
        private boolean hideNavigation;
        private boolean withCloseButton;
        private boolean fullScreen;

        /**
         * Opens the in-app web view by routing a Nav for the /web path, carrying this builder's
         * settings, through ActionRouter's default route.
         */
        private void openInWebView() {
            Nav nav = new Nav("/web");
            applyConfig(nav);
            ActionRouter.routeDefault(nav);
        }

        /**
         * Copies the builder's fields onto the Nav; the plain web view route and the dialog route
         * both use it, so both receive the same settings.
         */
        private void applyConfig(Nav nav) {
            nav.setTargetUrl(this.url);
            nav.setTitle(this.query);
            nav.setHtml(this.title);
            nav.setCanGoBack(this.withToolbar);
            nav.setHideActionbar(this.hideNavigation);
            nav.setForceLandscape(this.withCloseButton);
            nav.setDisableLoginCheck(this.fullScreen);
        }

        public static LinkOpener forUrl(FragmentActivity activity, String url) {
            LinkOpener linkOpener = new LinkOpener();
            // The application context is kept for getString and for starting intents; the activity
            // is needed for the fragment manager and for PDF download.
            linkOpener.context = activity.getApplicationContext();
            linkOpener.activity = activity;
            linkOpener.url = url;
            return linkOpener;
        }

        public static LinkOpener forTitle(FragmentActivity activity, String title) {
            LinkOpener linkOpener = new LinkOpener();
            linkOpener.context = activity.getApplicationContext();
            linkOpener.activity = activity;
            // No url is set, so open() takes its empty-url branch straight to the web view.
            linkOpener.title = title;
            return linkOpener;
        }

        public void open() {
            // Handle null/empty URL first: open a plain web view.
            if (TextUtils.isEmpty(this.url)) {
                openInWebView();
                return;
            }

            String scheme = this.context.getString(StringIds.scheme);

            // Normalize scheme-less app-relative paths to a scheme:// URL.
            if (this.url.startsWith("/")) {
                this.url = scheme + "://" + this.url;
            }

            // Computed after the slash rewrite so rewritten paths count as app links; the mailto
            // test still runs before it is used.
            boolean isSchemeUrl = this.url.startsWith(scheme);

            // mailto:
            if (this.url.startsWith("mailto:")) {
                // mailto links go to the mail composer whatever the other flags say.
                AppUtils.sendMailTo(this.context, this.url);
                return;
            }

            // app scheme deep link
            if (isSchemeUrl) {
                Nav nav = new Nav(Uri.parse(this.url));
                // The query only fills in a title that the deep link does not already carry.
                if (this.query != null && TextUtils.isEmpty(nav.getTitle())) {
                    nav.setTitle(this.query);
                }
                // store normalized uri
                Uri android = nav.toAndroidUri();
                // url is replaced with the Nav's normalized form before routing, so afterwards the
                // instance holds the URI that was actually routed.
                this.url = android.toString();
                ActionRouter.routeDefault(nav);
            } else if (this.openExternal || NetworkState.isRestricted() || this.url.contains("/play.spotify.com/")) {
                // external
                AppUtils.openWebLink(this.context, this.url);
            } else {
                // An activity is needed for PDF download and for the dialog's fragment manager.
                // PDFs are recognised only by a url ending in .pdf.
                if (this.activity != null) {
                    if (this.url.endsWith(".pdf")) {
                        // PDF
                        AppUtils.downloadPdf(this.url, this.activity);
                        return;
                    } else if (this.openAsDialog) {
                        WebDialogFragment dialog = new WebDialogFragment();

                        Nav nav = new Nav("/web");
                        applyConfig(nav);

                        Bundle bundle = new Bundle();
                        // The Nav's settings travel to the dialog as its arguments bundle.
                        NavigationArgs.toBundle(nav, bundle);

                        dialog.setArguments(bundle);
                        dialog.setStyle(1, dialog.getTheme());
                        dialog.show(this.activity.getSupportFragmentManager(), "dialog");
                        return;
                    } else {
                        openInWebView();
                        return;
                    }
                }

                // Reached only when activity is null, since every branch above returns; with both
                // activity and context null, nothing opens.
                if (this.context != null) {
                    openInWebView();
                }
            }
        }

        public LinkOpener enableFullScreen() {
            this.fullScreen = true;
            return this;
        }

        public LinkOpener showAsDialog() {
            this.openAsDialog = true;
            return this;
        }

        /**
         * Like setFullscreen, this takes an explicit value and so can also clear its flag.
         */
        public LinkOpener withCloseButtonFlag(boolean z) {
            this.withCloseButton = z;
            return this;
        }

        public LinkOpener withoutNavigation() {
            this.hideNavigation = true;
            return this;
        }

        public LinkOpener useExternalBrowser() {
            this.openExternal = true;
            return this;
        }

        /**
         * Writes the same field as enableFullScreen, so whichever is called last decides.
         */
        public LinkOpener setFullscreen(boolean fullscreen) {
            this.fullScreen = fullscreen;
            return this;
        }

        public LinkOpener withQuery(String str) {
            this.query = str;
            return this;
        }
    }

    private static BluetoothAdapter getBluetoothAdapter() {
        // Returns null when the Bluetooth system service is unavailable; getAdapter itself returns
        // null on devices without Bluetooth.
        BluetoothManager bluetoothManager = (BluetoothManager) Controller.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return null;
        }
        return bluetoothManager.getAdapter();
    }

    public static void relaunchActivity(Activity activity, Class cls) {
        // The new activity receives the same data URI and extras as the current one. The current
        // activity is finished, so the relaunched one replaces it rather than stacking on top of
        // it.
        Intent intent = new Intent(activity, cls);
        intent.setData(activity.getIntent().getData());
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.finish();
        activity.startActivity(intent);
    }

    @Deprecated
    public static Class<?> resolveClass(String str, Class<?> cls) {
        // A non-empty setting names the class to load. If loading fails the result is null, not
        // the fallback cls, which is used only when the setting is empty.
        String stringNoDefault = Settings.getStringNoDefault(str);
        if (!TextUtils.isEmpty(stringNoDefault)) {
            return loadClass(stringNoDefault);
        }
        return cls;
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this returns; otherwise it is queued on the
        // main looper and runs later, so callers cannot count on it having run.
        if (isOnMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static Dialog findFragmentDialog(Fragment fragment) {
        if (fragment == null) {
            return null;
        }
        // Walks up the parent chain. The first BaseFragment that has navigation supplies its
        // dialog, which may be null; running off the top of the chain gives null.
        return fragment instanceof BaseFragment && ((BaseFragment) fragment).hasNavigation() ? ((BaseFragment) fragment).getDialog() : findFragmentDialog(fragment.getParentFragment());
    }

    public static void sendSms(Context context, String str, String str2) {
        // Only the message body is required. The recipient address is added when given, and the
        // chooser lets the user pick the messaging app.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("sms:"));
        intent.putExtra("sms_body", str2);
        if (str != null) {
            intent.putExtra("address", str);
        }
        context.startActivity(Intent.createChooser(intent, "Send SMS"));
    }

    private static int getGlEsVersion(Context context) {
        // The feature entry with a null name carries the device's OpenGL ES version; a missing
        // entry or a zero version counts as version 1.
        FeatureInfo[] systemAvailableFeatures = context.getPackageManager().getSystemAvailableFeatures();
        if (systemAvailableFeatures != null && systemAvailableFeatures.length > 0) {
            for (FeatureInfo featureInfo : systemAvailableFeatures) {
                if (featureInfo.name == null) {
                    int i = featureInfo.reqGlEsVersion;
                    return i != 0 ? getGlMajorVersion(i) : 1;
                }
            }
        }
        return 1;
    }

    private static int getGlMajorVersion(int i) {
        // The version keeps the major number in its upper 16 bits, so 0x00030002 gives 3.
        return (i & -65536) >> 16;
    }

    public static void showToolbar(FragmentActivity activity) {
        ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (supportActionBar != null && !supportActionBar.isShowing()) {
            supportActionBar.show();
        }
        View findViewById = activity.findViewById(R.id.main_tabs);
        if (findViewById != null) {
            findViewById.setVisibility(View.VISIBLE);
        }
    }

    public static Uri getFileUri(Context context, File file) {
        // Only files under the cache path get a content URI; anything outside it, or outside the
        // provider's configured paths (IllegalArgumentException), gives null.
        String cachePath = ModelBootstrap.getCachePath(context);
        Uri uri = null;
        if (file.toString().startsWith(cachePath)) {
            try {
                // The authority must match the FileProvider declared for this package with the
                // .fileprovider suffix.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException unused) {
            }
        }
        return uri;
    }

    public static Intent createImageCaptureIntent(Context context, File file) {
        // Returns null when the file cannot be shared. The camera writes the full image to the
        // output URI, and the read grant lets the receiving app open it.
        Uri fileUri = getFileUri(context, file);
        if (fileUri != null) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", fileUri);
            intent.putExtra("return-data", true);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        }
        return null;
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 1);
        }
    }

    /**
     * Cached after the first getUniqueId call for the life of the process, and guarded by the
     * class lock.
     */
    private static String uniqueId = null;

    /**
     * The first call reads the id from its own preferences file, or creates a random UUID and
     * saves it with apply, which writes asynchronously. Later calls return the cached value, so
     * the id stays the same across launches until app data is cleared.
     */
    public static synchronized String getUniqueId(Context context) {
        String str;
        synchronized (AppUtils.class) {
            if (uniqueId == null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("PREF_UNIQUE_ID", null);
                uniqueId = string;
                if (string == null) {
                    uniqueId = UUID.randomUUID().toString();
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("PREF_UNIQUE_ID", uniqueId);
                    edit.apply();
                }
            }
            str = uniqueId;
        }
        return str;
    }

    public static String sqlPlaceholders(int i) {
        // Returns n question marks joined by commas: 3 gives ?,?,?, whose length 2*3-1 = 5 is the
        // builder's starting capacity. Zero or negative counts throw.
        if (i < 1) {
            throw new RuntimeException("No placeholders invalid length");
        }
        StringBuilder sb = new StringBuilder((i * 2) - 1);
        sb.append("?");
        for (int i2 = 1; i2 < i; i2++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    public static void startDialer(Context context, String str, Uri uri) {
        // ACTION_DIAL only fills in the dialer and places no call; str is the chooser title.
        context.startActivity(Intent.createChooser(new Intent("android.intent.action.DIAL", uri), str));
    }

    public static JSONObject mapToJson(Map<String, Object> map) {
        JSONObject jSONObject = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                // Entries that JSONObject rejects, such as a null key or a non-finite number, are
                // dropped silently; a null value leaves its key out.
                jSONObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException unused) {
            }
        }
        return jSONObject;
    }

    public static void dialPhone(Context context, String str, String str2) {
        // str is the number and str2 the chooser title; the number goes into the tel: URI as
        // given.
        startDialer(context, str2, Uri.parse("tel:" + str));
    }

    public static void rateApp(Activity activity, String str) {
        // Opens this app's own market page; str is the chooser title.
        activity.startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + activity.getPackageName())), str));
    }

    public static void openMarketApp(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + str));
        // Starting an activity from a non-Activity context needs a new task, so the flag is added
        // only in that case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void sendMailTo(Context context, String str) {
        // Anything that is not a mailto: string is ignored. The parsed recipient, subject and body
        // go to sendEmail with no attachment and the default chooser title.
        if (context == null || TextUtils.isEmpty(str) || !str.startsWith("mailto:")) {
            return;
        }
        MailTo parse = MailTo.parse(str);
        sendEmail(context, new String[]{parse.getTo()}, parse.getSubject(), parse.getBody(), null, null);
    }

    public static void openPdf(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        String cachePath = ModelBootstrap.getCachePath(context);
        Intent intent = null;
        // Cache files are shared through FileProvider with a content URI, and other files are
        // passed as file: URIs. If the provider fails, its message is shown to the user and
        // nothing opens.
        if (file.toString().startsWith(cachePath)) {
            try {
                Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uriForFile, "application/pdf");
                intent.setFlags(67108865);
            } catch (Exception e) {
                FeedbackFactory.fromDefaultController().setText(e.getLocalizedMessage()).setDuration(MessageBuilder.Duration.LONG).show();
                return;
            }
        } else {
            Uri fromFile = Uri.fromFile(file);
            Intent intent2 = new Intent("android.intent.action.VIEW");
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.setDataAndType(fromFile, "application/pdf");
            intent = intent2;
        }
        // Without an app that can view PDFs, the user gets a message instead of the chooser.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            FeedbackFactory.fromDefaultController().setTextResource(StringIds.noPdfViewerMessage).setDuration(MessageBuilder.Duration.LONG).show();
            return;
        }
        Intent createChooser = Intent.createChooser(intent, context.getString(StringIds.pdfChooserTitle));
        createChooser.setFlags(402653184);
        context.startActivity(createChooser);
    }

    public static void sendEmail(Context context, String[] strArr, String str, String str2, File file, String str3) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.intent.extra.EMAIL", strArr);
        intent.putExtra("android.intent.extra.SUBJECT", str);
        // Text is treated as HTML only when it contains both <html> and </html>, and it is then
        // converted to styled text.
        if (str2 != null && str2.contains("<html>") && str2.contains("</html>")) {
            intent.setType("text/html");
            intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(str2, 0));
        } else {
            intent.setType("plain/text");
            intent.setType("message/rfc822");
            intent.putExtra("android.intent.extra.TEXT", str2);
        }
        // An attachment gets a URI only when it lies under the cache path; otherwise the stream
        // extra is null.
        if (file != null) {
            intent.putExtra("android.intent.extra.STREAM", getFileUri(context, file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // A null or empty title falls back to the default chooser title string. The chooser also
        // gets a new task, so a non-Activity context can start it.
        Intent addFlags = Intent.createChooser(intent, TextUtils.isEmpty(str3) ? context.getString(StringIds.defaultChooserTitle) : str3).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(addFlags);
    }

    public static String getAdvertisingId() {
        Context appContext = Controller.getAppContext();
        if (isPlayServicesAvailable(appContext)) {
            try {
                // getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread,
                // which is caught below and gives null. Null is also returned without Play
                // services, when the user limits ad tracking, or on any of the listed failures.
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
                    return advertisingIdInfo.getId();
                }
                return null;
            } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                Logger.debug("UTIL", e.getMessage());
                return null;
            }
        }
        return null;
    }

    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    public static boolean isNotEmptyMap(Map map) {
        return map != null && !map.isEmpty();
    }

    public static void hideKeyboardFromView(Activity activity, View view) {
        if (view != null) {
            hideKeyboard(activity, view.getWindowToken());
        }
    }

    public static void hideKeyboardForFragment(Fragment fragment) {
        hideKeyboardFromView(fragment.getActivity(), fragment.getView());
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean z) {
        testMode = z;
    }

    @Deprecated
    public static Class<?> loadClass(String str) {
        // Returns null for empty names, and logs an info message for classes that cannot be found.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException unused) {
            Logger.info("UTIL", "Class " + str + " not found");
            return null;
        }
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // Only a SUCCESS status counts, so Play services that need an update or are disabled count
        // as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static void downloadPdf(final String str, final Activity activity) {
        // The file is fetched through FileCacher and opened on the main thread once ready. Of the
        // callback's values only the file is used to open it.
        FileCacher.download(activity, str, false, null, new MediaCache.FileCallback() {
            @Override
            public void onFileReady(String str2, File file, String str3, boolean z) {
                AppUtils.openPdfOnMainThread(activity, str2, file, str3, z);
            }
        }, new app.adapter.ProgressListener() {
            @Override
            public void onRangeChanged(long j, long j2) {
                AppUtils.onProgressUpdate(j, j2);
            }
        });
    }

    public static boolean isPortrait() {
        return Controller.getAppContext().getResources().getConfiguration().orientation == 2;
    }

    public static boolean isPortraitNotSlave(Activity activity, SyncMode syncMode) {
        // True when the bottom bar condition is false and isPortrait holds.
        return !isBottomBarShownNotSlave(activity, syncMode) && isPortrait();
    }

    public static boolean isBottomBarShownNotSlave(Activity activity, SyncMode syncMode) {
        // The bottom bar counts as shown only when the side panel is visible and the sync mode is
        // not SLAVE; a null syncMode counts as not SLAVE.
        return isBottomBarVisible(activity) && !SyncMode.SLAVE.equals(syncMode);
    }

    public static boolean isOnMainThread() {
        // Compares threads directly, so it works from a thread that has no Looper of its own.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private static void openPdfLater(File file, Activity activity) {
        // A null file opens nothing.
        if (file != null) {
            openPdf(activity, file);
        }
    }

    private static void openPdfOnMainThread(final Activity activity, final String str, final File file, final String str2, final boolean z) {
        // openPdf starts activities and shows messages, so it is moved onto the main thread
        // whatever thread the download callback arrives on.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.openPdfLater(file, activity);
            }
        });
    }

    public static boolean isGlEsAtLeast2(Context context) {
        return getGlEsVersion(context) >= 2;
    }

    private static void onProgressUpdate(long j, long j2) {
    }

    public static boolean isBottomBarVisible(Activity activity) {
        // hasSidePanel has already confirmed that the side panel view exists, so isShown is never
        // called on null; isShown also needs every ancestor to be visible.
        return activity != null && hasSidePanel(activity) && activity.findViewById(R.id.side_panel_place).isShown();
    }

    /**
     * Runs on the disk executor. If there is no adapter, or the request is denied, the receiver is
     * unregistered so it does not leak. On denial, the callback also gets false on the main
     * thread. A declined prompt changes no state and sends no broadcast, so its result is what
     * reports it.
     */
    private static void requestBluetoothEnable(final Activity activity, final BroadcastReceiver broadcastReceiver, final BooleanCallback booleanCallback) {
        try {
            // The prompt is launched through the activity's result registry under a fixed key, so
            // the activity must be a ComponentActivity or the cast throws.
            if (getBluetoothAdapter() != null) {
                ((ComponentActivity) activity).getActivityResultRegistry().register("bluetooth_enable", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // An OK result needs no action here, because the state broadcast then
                        // reports success through the receiver.
                        if (result.getResultCode() != Activity.RESULT_OK) {
                            Controller.getAppContext().unregisterReceiver(broadcastReceiver);
                            AppUtils.notifyFailure(booleanCallback);
                        }
                    }
                }).launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
            } else {
                Controller.getAppContext().unregisterReceiver(broadcastReceiver);
            }
        } catch (SecurityException e) {
            Logger.debug("UTIL", e.getMessage());
            Controller.getAppContext().unregisterReceiver(broadcastReceiver);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.notifyFailure(booleanCallback);
                }
            });
        }
    }

    private static void notifyFailure(BooleanCallback booleanCallback) {
        // A null callback is allowed and ignored.
        if (booleanCallback != null) {
            booleanCallback.onResult(false);
        }
    }

    public static boolean isNotSlaveAndTablet(Activity activity, SyncMode syncMode) {
        // True when the bottom bar condition is false and tablet mode is configured.
        return !isBottomBarShownNotSlave(activity, syncMode) && isTabletConfigured();
    }

    public static boolean isTabletPortrait() {
        return isTabletConfigured() && isPortrait();
    }

    public static void openMapDirections(Context context, LatLng latLng, String str) {
        String str2;
        // A missing location or exactly 0,0 counts as unknown, so the address text str becomes the
        // destination; otherwise coordinates 1.5 and 2.0 give daddr=1.5,2.0.
        if (latLng == null || (latLng.latitude == 0.0d && latLng.longitude == 0.0d)) {
            str2 = str;
        } else {
            str2 = latLng.latitude + "," + latLng.longitude;
        }
        openUrl(context, "https://maps.google.com/maps?daddr=" + str2);
    }

    @SuppressLint({"MissingPermission"})
    public static void registerBluetoothStateListener(final Activity activity, final BooleanCallback booleanCallback) {
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only settled outcomes are reported: two state values send false and two send
                // true, and each of those unregisters the receiver so it reports once. Any other
                // value, including the Integer.MIN_VALUE default for a missing extra, is ignored.
                switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE)) {
                    case 10:
                    case 13:
                        BooleanCallback booleanCallback2 = booleanCallback;
                        if (booleanCallback2 != null) {
                            booleanCallback2.onResult(false);
                        }
                        context.unregisterReceiver(this);
                        return;
                    case 11:
                    case 12:
                        BooleanCallback booleanCallback3 = booleanCallback;
                        if (booleanCallback3 != null) {
                            booleanCallback3.onResult(true);
                        }
                        context.unregisterReceiver(this);
                        return;
                    default:
                        return;
                }
            }
        };
        // The receiver is registered before the enable request is made, so a state change caused
        // by the request is not missed; requestBluetoothEnable unregisters through the same
        // application context.
        Controller.getAppContext().registerReceiver(broadcastReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        AppExecutors.getDisk().execute(new Runnable() {
            @Override
            public void run() {
                AppUtils.requestBluetoothEnable(activity, broadcastReceiver, booleanCallback);
            }
        });
    }

    /** Scaled pixels (sp) to pixels. */
    public static int toScaledPixels(int sp) {
        // Rounds to the nearest pixel: 14sp at a scale of 2.0 gives 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Controller.getAppContext().getResources().getDisplayMetrics()));
    }

    /** True where the screen has a display cutout area above the content (Android 9 and later). */
    public static boolean needsExtraTopMargin() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static int dpToPx(int i) {
        // The result is truncated toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, Controller.getAppContext().getResources().getDisplayMetrics());
    }

    public static boolean isMarketOpened() {
        // Stored in the default preference store, and false until setMarketOpened(true) is called.
        return PreferenceStore.getDefault().getBoolean3("market_opened", false);
    }

    public static void setMarketOpened(boolean z) {
        PreferenceStore.getDefault().putBoolean2("market_opened", z);
    }

    public static int dpToPxDensity(int i) {
        // Adds 0.5 before truncating, which rounds halves up for non-negative input: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5, and 10dp at 2.625 gives 26.75, truncated to 26.
        return (int) ((i * Controller.getAppContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static androidx.fragment.app.DialogFragment createMarketFragment() {
        // Returns null once the market has been marked opened, so callers must check for null
        // before showing the dialog.
        if (!isMarketOpened()) {
            return new ActionDialog();
        }
        return null;
    }

    public static float pxToSp(float f) {
        // Converts back from pixels with no rounding: 28px at scaledDensity 2 gives 14.0.
        return f / Controller.getAppContext().getResources().getDisplayMetrics().scaledDensity;
    }

    public static String getVersionName() {
        Context appContext = Controller.getAppContext();
        String str = "";
        try {
            // Falls back to the empty string if the package lookup fails.
            str = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("UTIL", "getVersionName " + e.getMessage());
        }
        return str;
    }

    public static int getVersionCode() {
        Context appContext = Controller.getAppContext();
        int i = 0;
        try {
            // Reads the int versionCode field, and gives 0 if the package lookup fails.
            i = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("UTIL", "getVersionCode " + e.getMessage());
        }
        return i;
    }

    public static boolean isHttpUrl(String url) {
        // Case-sensitive prefix check; null and empty give false.
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static void revokeUriAccess(Intent intent, Uri uri) {
        if (intent == null) {
            return;
        }
        if (uri == null) {
            return;
        }
        // Read and write grants on the uri are withdrawn through the application context.
        Controller.getAppContext().revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static String ensureHttps(String str) {
        return !(str == null || str.startsWith("http://") || str.startsWith("https://")) ? "https://" + str : str;
    }
}
