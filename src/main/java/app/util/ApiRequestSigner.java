/*
 * Signs request strings with HMAC-SHA256, using a key kept in the default PreferenceStore, and
 * offers network checks for the same callers. setApiKey stores the key, hasApiKey tells whether
 * the stored key and the ProductCore environment are both non-empty, and signRequest combines part
 * of the stored value with the environment. The network helpers get the app context from
 * Controller, and ensureNetwork turns a failed isNetworkAvailable check into a short on-screen
 * message.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import app.content.PreferenceStore;
import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder;
import app.resources.StringIds;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class ApiRequestSigner {
    private static final String TAG = "zw.e0";

    /**
     * Returns the HMAC of stringToSign, or stringToSign itself unchanged when HashUtil.hmac throws
     * either caught exception. Check hasApiKey first: an empty stored key splits into a single
     * element, so index 1 throws before the try block.
     */
    public static String signRequest(String stringToSign) {
        String apiKey = getApiKey();
        String webpackEnv = ProductCore.getInstance().getEnvironment();

        // Keeps only the text between the first and any second ':::' and appends the environment,
        // so a stored 'abc:::xyz' with environment 'prod' signs with 'xyzprod'.
        apiKey = apiKey.split(":::")[1] + webpackEnv;

        try {
            return HashUtil.hmac(apiKey, stringToSign, "HmacSHA256");
        }
        catch (NoSuchAlgorithmException e) {
            Logger.debug(TAG, "Error generating HMAC key: " + e.getMessage());
        }
        catch (InvalidKeyException e) {
            Logger.debug(TAG, "Error generating HMAC key: " + e.getMessage());
        }
        return stringToSign;
    }

    /**
     * Both values must be non-empty, and clearApiKey stores an empty string, so this returns false
     * again after clearing.
     */
    public static boolean hasApiKey() {
        String apiKey = getApiKey();
        String webpackEnv = ProductCore.getInstance().getEnvironment();

        return !TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(webpackEnv);
    }

    /**
     * Returns true when online. Otherwise it shows errorText as a short message and returns false,
     * so callers can return early.
     */
    public static boolean ensureNetwork(@StringRes int errorText) {
        if (!isNetworkAvailable()) {
            FeedbackFactory.fromDefaultController()
                           .setTextResource(errorText)
                           .setDuration(MessageBuilder.Duration.SHORT)
                           .show();

            return false;
        }

        return true;
    }

    public static boolean ensureNetworkDefault() {
        return ensureNetwork(StringIds.networkUnavailable);
    }

    public static boolean isNetworkAvailable() {
        Context context = Controller.getAppContext();

        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo           = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * First starts the Wi-Fi settings activity by its explicit component name, and falls back to
     * the Settings.ACTION_WIFI_SETTINGS action if that throws. A failure of both attempts is only
     * logged.
     */
    public static void openWifiSettings() {
        Context context = Controller.getAppContext();
        if (context == null) return;

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"));
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception ex) {
            Logger.debug(TAG, "Error opening wifi settings: " + ex.getMessage());

            // Method 2
            try {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS, null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            catch (Exception ex2) {
                Logger.debug(TAG, "Error opening wifi settings method 2: " + ex2.getMessage());
            }
        }
    }

    public static void setApiKey(String key) {
        PreferenceStore.getDefault().putString("PREF_EB_API_HMAC_KEY", key);
    }

    protected static String getApiKey() {
        return PreferenceStore.getDefault().getString("PREF_EB_API_HMAC_KEY", "");
    }

    public static void clearApiKey() {
        PreferenceStore.getDefault().putString("PREF_EB_API_HMAC_KEY", "");
    }
}
