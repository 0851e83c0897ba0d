/*
 * Builds a scrollable developer screen entirely in code, with no layout resource. It holds
 * switches bound to the DebugSettings singleton, buttons that open a typed link, reset the stored
 * database version or throw, and text blocks that dump configuration, sync preferences and roles.
 * onCreateView adds every section, in a fixed order, to one vertical LinearLayout inside a
 * ScrollView. onViewCreated hides the root and, when the menu is allowed, shows DebugUnlockDialog
 * with this fragment as its target. A matching entry calls back through onActivityResult with
 * result code 21342, which makes the root visible. Turning Debug Mode off clears the other debug
 * flags and relaunches the process after one second.
 */
package com.pritelor.core.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import features.AccountProvider;
import app.content.ModelBootstrap;
import app.content.ModelDatabase;
import app.content.Theme;
import app.event.EventDTO;
import app.extensions.FlowExtensionKt;
import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder;
import analytics.Nav;
import app.resources.BooleanResources;
import resources.ColorIds;
import app.resources.StringIds;
import session.Role;
import session.SqlCipherRoleStore;
import app.setup.AppServices;
import app.favorites.EncryptedDatabaseManager;
import app.sync.SyncPrefs;
import app.ui2.LifecycleFragment;
import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.Flags;
import app.util.Logger;
import app.util.SqliteDB;

import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.DebugSettings;
import com.pritelor.core.model.ProductCore;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.selbero.azimov.Controller;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every label and piece of text here is a literal or concatenated string rather than a resource,
 * so the lint warning about setting such text is suppressed for the whole class.
 */
@SuppressLint("SetTextI18n")
public class DebugFragment extends LifecycleFragment {
    /**
     * The last URL typed into the server-URL dialog, used to prefill the next dialog so a link can
     * be edited and reopened. It starts empty and is not saved anywhere, so it lives only as long
     * as this fragment instance.
     */
    private String lastServerUrl = "";
    /**
     * Captured in onViewCreated, so it is null until the view exists. onActivityResult depends on
     * it to reveal the menu.
     */
    private View rootView;

    public DebugFragment() {
    }

    @Override
    @Nullable
    public CharSequence getTitle() {
        // The inherited title is used only when the runtime flag or the boolean resource allows
        // the menu; otherwise the title is empty.
        return shouldShowDebugMenu() ? super.getTitle() : "";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableEventBus();
    }

    /**
     * All switch builders follow the same steps. fontColor is applied only when the theme resolved
     * one, and null keeps the platform default. The checked state is read from DebugSettings
     * before the listener is attached, so this initial setChecked does not fire the listener and
     * write the value back.
     */
    private void addDebugModeToggle(@NonNull LinearLayout container, @NonNull Context context, @Nullable Integer fontColor, @NonNull LinearLayout.LayoutParams params) {
        SwitchCompat switchView = new SwitchCompat(context);
        switchView.setText("Debug Mode");
        if (fontColor != null) {
            switchView.setTextColor(fontColor);
        }
        switchView.setChecked(DebugSettings.getInstance().isDebugMode());
        switchView.setOnCheckedChangeListener(this::onDebugModeChanged);
        container.addView(switchView, params);
    }

    /**
     * Turning the switch on only stores the flag. Turning it off also runs restartApp, which
     * clears the other debug flags and relaunches the app.
     */
    private void onDebugModeChanged(final CompoundButton buttonView, final boolean isChecked) {
        DebugSettings.getInstance().setDebugMode(isChecked);
        if (!isChecked) {
            restartApp();
        }
    }

    private void addComingSoonToggle(@NonNull LinearLayout container, @NonNull Context context, @Nullable Integer fontColor, @NonNull LinearLayout.LayoutParams params) {
        SwitchCompat switchView = new SwitchCompat(context);
        switchView.setText("Show Coming Soon Events");
        if (fontColor != null) {
            switchView.setTextColor(fontColor);
        }
        switchView.setChecked(DebugSettings.getInstance().isShowComingSoonEvents());
        switchView.setOnCheckedChangeListener(DebugFragment::setComingSoonEnabled);
        container.addView(switchView, params);
    }

    private static void setComingSoonEnabled(final CompoundButton buttonView, final boolean isChecked) {
        DebugSettings.getInstance().setShowComingSoonEvents(isChecked);
    }

    private void addSslPinningToggle(@NonNull LinearLayout container, @NonNull Context context, @Nullable Integer fontColor, @NonNull LinearLayout.LayoutParams params) {
        SwitchCompat switchView = new SwitchCompat(context);
        switchView.setText("Disable SSL Pinning");
        if (fontColor != null) {
            switchView.setTextColor(fontColor);
        }
        switchView.setChecked(DebugSettings.getInstance().isDisableSslPinning());
        switchView.setOnCheckedChangeListener(DebugFragment::setSslPinningDisabled);
        container.addView(switchView, params);
    }

    private static void setSslPinningDisabled(final CompoundButton buttonView, final boolean isChecked) {
        DebugSettings.getInstance().setDisableSslPinning(isChecked);
    }

    /**
     * The casts assume the sync preferences hold a String for the three text keys and a long for
     * the expiry. A value of another type throws ClassCastException, which nothing here catches.
     */
    private void addUserInfo(@NonNull LinearLayout container, @NonNull Context context, @Nullable Integer fontColor, @NonNull LinearLayout.LayoutParams params) {
        String username = (String) SyncPrefs.getPreference("Sync_username", "");
        String token = (String) SyncPrefs.getPreference("Sync_token", "");
        String refreshToken = (String) SyncPrefs.getPreference("Sync_refresh_token", "");
        // If no expiry has been stored, the default 0L is shown as "Token Expiry: 0".
        long tokenExpires = (long) SyncPrefs.getPreference("Sync_token_expires", 0L);

        TextView userLabel = new TextView(getContext());
        userLabel.setText("User Info:");
        if (fontColor != null) {
            userLabel.setTextColor(fontColor);
        }
        container.addView(userLabel, params);

            TextView userInfo = new TextView(context);
        // All four values go into one TextView, one per line. A missing string preference shows as
        // nothing after its label.
        userInfo.setText("Username: " + username + "\nAccess Token: " + token + "\nRefresh Token: " + refreshToken + "\nToken Expiry: " + tokenExpires);
            int padding = AppUtils.dpToPx(4);
            userInfo.setPadding(padding, padding, padding, padding);
            if (fontColor != null) {
                userInfo.setTextColor(fontColor);
            }
        container.addView(userInfo, params);
    }

    /**
     * The stored value must be a JSON object. Without one, the default "{}" prints as "{}". With
     * one, toString(4) indents nested keys by four spaces per level.
     */
    private void addUserPermissions(@NonNull LinearLayout container, @NonNull Context context, @Nullable Integer fontColor, @NonNull LinearLayout.LayoutParams params) {
        try {
            String permissionsStr = (String) SyncPrefs.getPreference("Sync_user_permissions", "{}");
            // Parsing happens before any view is added. A malformed value therefore leaves out
            // both the label and the body and is only logged; a lone heading is never shown.
            JSONObject permissions = new JSONObject(permissionsStr);

            TextView permLabel = new TextView(getContext());
            permLabel.setText("User Permissions:");
            if (fontColor != null) {
                permLabel.setTextColor(fontColor);
            }
            container.addView(permLabel, params);

            TextView permInfo = new TextView(context);
            permInfo.setText("Permissions: " + "\n" + permissions.toString(4));
            int padding = AppUtils.dpToPx(4);
            permInfo.setPadding(padding, padding, padding, padding);
            if (fontColor != null) {
                permInfo.setTextColor(fontColor);
            }
            container.addView(permInfo, params);
        } catch (JSONException e) {
            Logger.debug("DebugFragment", e.getMessage());
        }
    }

    private void addUserRoles(@NonNull LinearLayout container, @NonNull Context context, @Nullable Integer fontColor, @NonNull LinearLayout.LayoutParams params) {
        try {

            // The roles query runs synchronously: blockingGet holds the calling thread, which is
            // the main thread during onCreateView, until the list is complete. Each Role becomes
            // "id: name" and the lines are joined with newlines. For example, roles (1, Admin) and
            // (2, Staff) give "1: Admin" and "2: Staff" on two lines. With no roles the body is
            // empty.
            SqlCipherRoleStore roleStore = new SqlCipherRoleStore(EncryptedDatabaseManager.getInstance().getDatabase());
            String rolesStr = roleStore.getRoles().map(DebugFragment::formatRoleEntry).toList().map(DebugFragment::joinRoles).blockingGet();

            TextView rolesLabel = new TextView(getContext());
            rolesLabel.setText("User Roles:");
            if (fontColor != null) {
                rolesLabel.setTextColor(fontColor);
            }
            container.addView(rolesLabel, params);

            TextView rolesInfo = new TextView(context);
            rolesInfo.setText(rolesStr);
            int padding = AppUtils.dpToPx(4);
            rolesInfo.setPadding(padding, padding, padding, padding);
            if (fontColor != null) {
                rolesInfo.setTextColor(fontColor);
            }
            container.addView(rolesInfo, params);
        } catch (Throwable e) {
            // Role info is left out if it can't be loaded
        }
    }

    /**
     * It is declared to throw Exception only to fit the functional interface that the stream's map
     * takes. The string concatenation itself cannot throw.
     */
    private static String formatRoleEntry(Role role) throws Exception {
        return role.getId() + ": " + role.getName();
    }

    private static String joinRoles(List<String> roles) throws Exception {
        return TextUtils.join("\n", roles);
    }

    /**
     * This follows the same pattern as the permissions block. The full-data preference is parsed
     * first, so bad JSON drops the whole section, and the default "{}" prints as "{}".
     */
    private void addSyncDataInfo(@NonNull LinearLayout container, @NonNull Context context, @Nullable Integer fontColor, @NonNull LinearLayout.LayoutParams params) {
        try {
            String dataStr = (String) SyncPrefs.getPreference("Sync_user_full_data", "{}");
            JSONObject data = new JSONObject(dataStr);

            TextView dataLabel = new TextView(getContext());
            dataLabel.setText("Data:");
            if (fontColor != null) {
                dataLabel.setTextColor(fontColor);
            }
            container.addView(dataLabel, params);

            TextView dataInfo = new TextView(context);
            dataInfo.setText(data.toString(4));
            int padding = AppUtils.dpToPx(4);
            dataInfo.setPadding(padding, padding, padding, padding);
            if (fontColor != null) {
                dataInfo.setTextColor(fontColor);
            }
            container.addView(dataInfo, params);
        } catch (JSONException e) {
            Logger.debug("DebugFragment", e.getMessage());
        }
    }

    /**
     * This is the filter predicate for clearDbVersion. It passes only empty Optionals, so
     * blockingFirst returns once the local data source reports that no database is current.
     */
    private static boolean isEmptyOptional(Optional<?> database) throws Exception {
        return !database.isPresent();
    }

    @SuppressLint("CheckResult")
    private void addClearDbVersionButton(@NonNull LinearLayout container) {
        Button clearDbVersionButton = new Button(container.getContext());
        // A static method reference is enough because the reset touches only singletons and
        // components, not this fragment.
        clearDbVersionButton.setOnClickListener(DebugFragment::clearDbVersion);
        clearDbVersionButton.setText("Clear DB Version");
        container.addView(clearDbVersionButton);
    }

    /**
     * The steps run in order on the click thread. First, db_version is set to 1 in every row of
     * the info table; a null where-clause means all rows, and this step is skipped if the wrapper
     * or database is absent. Next, the current database name is cleared and the thread blocks
     * until an empty current value is observed. Then the event code is put back and the sync
     * manager cleans up databases. If no empty value is ever emitted, blockingFirst keeps waiting.
     */
    private static void clearDbVersion(final View view) {
        ContentValues cv = new ContentValues();
        cv.put("db_version", 1);
        SqliteDB wrapper = ModelDatabase.getDatabaseWrapper();
        if (wrapper != null) {
            SQLiteDatabase database = wrapper.getDatabase();
            if (database != null) {
                database.update("info", cv, null, null);
            }
        }

        AppServices appServices = ProductCore.getInstance().getComponent(AppServices.class);
        AppInfoProvider appInfoProvider = ProductCore.getInstance().getComponent(AppInfoProvider.class);
        // The event code is read before the name is set to null so that the same name can be
        // restored afterwards.
        String eventCode = appInfoProvider.buildAppInfo().getEventCode();
        appInfoProvider.setCurrentDbName(null);
        FlowExtensionKt.observableOfOptional(appServices.createLocalDataSource().observeCurrent())
                .filter(DebugFragment::isEmptyOptional)
                .blockingFirst();
        // The name is restored only after the empty value has been seen, so the stream observes
        // the cleared state first.
        appInfoProvider.setCurrentDbName(eventCode);

        appServices.createSyncManager()
                .cleanUpDatabases(Duration.ZERO);
    }

    /**
     * Builds one text block from AppInfo and other components. Fixed device and version lines come
     * first, then the optional lines, the module list, every AppInfo property and, when present,
     * every event property.
     */
    private void addConfigurationInfo(@NonNull LinearLayout container, @NonNull Context context, @Nullable Integer fontColor, @NonNull LinearLayout.LayoutParams params) {

        TextView configLabel = new TextView(context);
        configLabel.setText("Configuration");
        if (fontColor != null) {
            configLabel.setTextColor(fontColor);
        }
        container.addView(configLabel, params);

        TextView configInfo = new TextView(context);
        AppInfo appInfo = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo();
        StringBuilder builder = new StringBuilder();

        // App details

        builder
                .append("\t")
                .append("Device: ").append(appInfo.getDeviceBrand()).append(" ").append(appInfo.getDeviceModel()).append(" ").append(appInfo.getDeviceName())
                .append("\n")
                .append("\t")
                .append("OS: ").append(appInfo.getAndroidVersion())
                .append("\n")
                .append("\t")
                .append("Event Code: ").append(appInfo.getEventCode())
                .append("\n")
                .append("\t")
                .append("App Code: ").append(appInfo.getAppCode())
                .append("\n")
                .append("\t")
                .append("Cluster Group: ").append(appInfo.getClusterGroup())
                .append("\n")
                .append("\t")
                .append("Eventbase Product Version: ").append(appInfo.getProductVersion())
                .append("\n")
                .append("\t")
                .append("App Version: ").append(appInfo.getVersionName())
                .append("\n");

        // Integer.toString never returns an empty string, so this line always appears; a version
        // of 0 prints as "0". The attendee version below is a String and is left out when empty.
        String scheduleDbVersion = Integer.toString(appInfo.getScheduleDatabaseVersion());
        if (AppUtils.isNotEmpty(scheduleDbVersion)) {
            builder
                    .append("\t")
                    .append("Schedule DB Version: ").append(scheduleDbVersion)
                    .append("\n");
        }

        String attendeeDbVersion = appInfo.getAttendeeDatabaseVersion();
        if (AppUtils.isNotEmpty(attendeeDbVersion)) {
            builder
                    .append("\t")
                    .append("Attendee DB Version: ").append(attendeeDbVersion)
                    .append("\n");
        }

        // The push token and the cache path are each added only when they are non-null and
        // non-empty, so their lines can be missing on a fresh install.
        String pushToken = ProductCore.getInstance().getComponent(AccountProvider.class).getStateStore().getPushToken();
        if (pushToken != null && pushToken.length() > 0) {
            builder
                    .append("\t")
                    .append("Push Token: ").append(pushToken)
                    .append("\n");
        }

        String cachePath = ModelBootstrap.getCachePath(context);
        if (cachePath != null && cachePath.length() > 0) {
            builder
                    .append("\t")
                    .append("Cache folder: ").append(cachePath)
                    .append("\n");
        }

        // Modules

        builder.append("\n");
        builder.append("Modules").append("\n");

        // Adds one line per module version entry. For example, key "core" with value "2.1" prints
        // as a tab followed by "core (2.1)".
        for (Map.Entry<String, String> entry : ProductCore.getInstance().getModuleVersions().entrySet()) {
            builder
                    .append("\t").append(entry.getKey())
                    .append(" (").append(entry.getValue()).append(")").append("\n");
        }

        // AppInfo fields

        String appInfoStr = appInfo.toString();
        // Properties are read from AppInfo's toString, which this code expects in the form
        // "AppInfo(name=value, ..., event=EventDTO(...))". Cutting at the event marker keeps only
        // the part before the nested event. For example, "AppInfo(appCode=abc, clusterGroup=null,
        // event=EventDTO(id=5))" leaves "appCode=abc, clusterGroup=null, ". The split below then
        // yields two entries, because split drops the trailing empty string.
        appInfoStr = appInfoStr.split("event=EventDTO")[0];
        appInfoStr = appInfoStr.replace("AppInfo(", "");
        // The trailing ")" is stripped only when the string ends with it, which happens when there
        // is no event part to cut off.
        appInfoStr = appInfoStr.replaceAll("\\)$", "");
        // A value that itself contains ", " is split into extra entries. Each extra entry is then
        // printed as a separate line.
        String[] appProperties = appInfoStr.split(", ");
        String propertyName;
        String propertyValue;

        builder.append("\n");
        builder.append("App Info").append("\n");

        for (String property : appProperties) {
            // The limit of 2 keeps any '=' inside the value. For example, "url=a=b" gives the name
            // "url" and the value "a=b". An entry with no '=' gets a null value, so only "Name: "
            // is printed.
            String[] entry = property.split("=", 2);
            propertyName = entry[0];
            // Only the first letter is upper-cased, so "appCode" becomes "AppCode".
            propertyName = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
            propertyValue = entry.length == 2 ? entry[1] : null;

            builder
                    .append("\t")
                    .append(propertyName).append(": ");
            // Both an empty value and the literal text "null" produced by toString print as a
            // blank after the colon.
            if (AppUtils.isNotEmpty(propertyValue) && !propertyValue.equals("null")) builder.append(propertyValue);
            builder
                    .append("\n");
        }

        // Event Info

        EventDTO eventDTO = appInfo.getEvent();
        // The whole Event Info section is left out when AppInfo has no event. Otherwise the
        // EventDTO string is split the same way, but nothing is cut at a nested marker.
        if (eventDTO != null) {
            String eventInfoStr = eventDTO.toString();
            eventInfoStr = eventInfoStr.replace("EventDTO(", "");
            eventInfoStr = eventInfoStr.replaceAll("\\)$", "");
            String[] eventProperties = eventInfoStr.split(", ");
            String propertyName2;
            String propertyValue2;

            builder.append("\n");
            builder.append("Event Info").append("\n");

            for (String property : eventProperties) {
                String[] entry = property.split("=", 2);
                propertyName2 = entry[0];
                propertyName2 = propertyName2.substring(0, 1).toUpperCase() + propertyName2.substring(1);
                propertyValue2 = entry.length == 2 ? entry[1] : null;

                builder
                        .append("\t")
                        .append(propertyName2).append(": ");
                if (AppUtils.isNotEmpty(propertyValue2) && !propertyValue2.equals("null")) builder.append(propertyValue2);
                builder
                        .append("\n");
            }
        }

        configInfo.setText(builder.toString());
        if (fontColor != null) {
            configInfo.setTextColor(fontColor);
        }
        int padding = AppUtils.dpToPx(4);
        configInfo.setPadding(padding, padding, padding, padding);
        container.addView(configInfo, params);
    }

    private void addServerUrlButton(@NonNull LinearLayout container) {
        Button serverUrlBtn = new Button(container.getContext());
        // The button caption comes from StringIds.openLink. The button uses its own full-width
        // params rather than the shared ones.
        serverUrlBtn.setText(StringIds.openLink);
        serverUrlBtn.setOnClickListener(this::showServerUrlDialog);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(serverUrlBtn, params);
    }

    /**
     * Each click builds a new dialog around a fresh EditText, prefilled with the last URL. The
     * text colour is forced to black. The positive-button lambda captures the EditText so its
     * contents can be read when the button is pressed.
     */
    private void showServerUrlDialog(final View view) {
        EditText editText = new EditText(getContext());
        editText.setTextColor(Color.BLACK);
        editText.setText(this.lastServerUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(editText)
                .setPositiveButton(StringIds.ok, (dialog, which) -> onServerUrlEntered(editText, dialog, which))
                .setNegativeButton(android.R.string.cancel, DebugFragment::dismissDialog);
        builder.create().show();
    }

    private static void dismissDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * The text is saved before it is parsed, so the next dialog shows it even if routing does
     * nothing with it. Uri.parse does not validate its input, so any text, including an empty one,
     * is wrapped in a Nav and passed to the default route.
     */
    private void onServerUrlEntered(final EditText text, final DialogInterface dialog, final int which) {
        this.lastServerUrl = String.valueOf(text.getText());
        Uri uri = Uri.parse(this.lastServerUrl);
        ActionRouter.routeDefault(new Nav(uri));
    }

    private void addCrashButton(@NonNull LinearLayout container) {
        Button crashButton = new Button(container.getContext());
        crashButton.setOnClickListener(DebugFragment::crashApp);
        crashButton.setText("Crash!");
        container.addView(crashButton);
    }

    /**
     * The exception is thrown from a click listener on the main thread. Nothing catches it there,
     * so the app process terminates.
     */
    private static void crashApp(final View view) {
        throw new IllegalStateException("Crashed!");
    }

    private void addHiddenFeedbackToggle(@NonNull LinearLayout container, @NonNull Context context, @Nullable Integer fontColor, @NonNull LinearLayout.LayoutParams params) {
        SwitchCompat switchView = new SwitchCompat(context);
        switchView.setText("Show hidden feedback");
        if (fontColor != null) {
            switchView.setTextColor(fontColor);
        }
        switchView.setChecked(DebugSettings.getInstance().isShowHiddenFeedback());
        switchView.setOnCheckedChangeListener(DebugFragment::setHiddenFeedbackEnabled);
        container.addView(switchView, params);
    }

    private static void setHiddenFeedbackEnabled(final CompoundButton buttonView, final boolean isChecked) {
        DebugSettings.getInstance().setShowHiddenFeedback(isChecked);
    }

    private void addAnalyticsSyncToggle(@NonNull LinearLayout container, @NonNull Context context, @Nullable Integer fontColor, @NonNull LinearLayout.LayoutParams params) {
        SwitchCompat switchView = new SwitchCompat(context);
        switchView.setText("Enable instant sync to Analytics");
        if (fontColor != null) {
            switchView.setTextColor(fontColor);
        }
        switchView.setChecked(DebugSettings.getInstance().isAnalyticsInstantSync());
        switchView.setOnCheckedChangeListener(DebugFragment::setInstantSyncEnabled);
        container.addView(switchView, params);
    }

    private static void setInstantSyncEnabled(final CompoundButton buttonView, final boolean isChecked) {
        DebugSettings.getInstance().setAnalyticsInstantSync(isChecked);
    }

    /**
     * This switch is backed by the disableDbVersionCheck flag of DebugSettings. restartApp also
     * resets that flag.
     */
    private void addMinAndroidVersionToggle(@NonNull LinearLayout container, @NonNull Context context, @Nullable Integer fontColor, @NonNull LinearLayout.LayoutParams params) {
        SwitchCompat switchView = new SwitchCompat(context);
        switchView.setText("Disable \"Minimum Android Build Version\" restriction");
        if (fontColor != null) {
            switchView.setTextColor(fontColor);
        }
        switchView.setChecked(DebugSettings.getInstance().isDisableDbVersionCheck());
        switchView.setOnCheckedChangeListener(DebugFragment::setMinAndroidCheckDisabled);
        container.addView(switchView, params);
    }

    private static void setMinAndroidCheckDisabled(final CompoundButton buttonView, final boolean isChecked) {
        DebugSettings.getInstance().setDisableDbVersionCheck(isChecked);
    }

    /**
     * The message is shown first. Next, the five secondary debug flags are set to false; Debug
     * Mode itself was already set to false by the caller. Finally, the restart is posted to the
     * main looper 1000 ms later, so the message has a moment on screen before the process is
     * replaced.
     */
    private void restartApp() {

        FeedbackFactory.fromDefaultController()
                .setText("Restarting App")
                .setDuration(MessageBuilder.Duration.SHORT)
                .show();

        // Disable debugging before the restart
        DebugSettings.getInstance().setShowComingSoonEvents(false);
        DebugSettings.getInstance().setDisableSslPinning(false);
        DebugSettings.getInstance().setDisableDbVersionCheck(false);
        DebugSettings.getInstance().setShowHiddenFeedback(false);
        DebugSettings.getInstance().setAnalyticsInstantSync(false);

        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(DebugFragment::restartProcess, 1000);
    }

    /**
     * This runs a second after the click, when the fragment may already be detached. It therefore
     * takes the application context from Controller rather than from this fragment.
     */
    private static void restartProcess() {
        Context ctx = Controller.getAppContext();
        ProcessPhoenix.triggerRebirth(ctx, createRestartIntent(ctx));
    }

    /**
     * Queries all MAIN/LAUNCHER activities and returns an explicit intent for the first one that
     * belongs to this package. NEW_TASK together with CLEAR_TASK makes the relaunch start a fresh
     * task. If no activity of this package matches, IllegalStateException is thrown and no restart
     * happens.
     */
    private static Intent createRestartIntent(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        String packageName = context.getPackageName();
        List<ResolveInfo> resolveInfoList =
                context.getPackageManager().
                        queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo.packageName.equals(packageName)) {

                intent.setComponent(new ComponentName(packageName, activityInfo.name));
                return intent;
            }
        }
        throw new IllegalStateException("Unable to determine default activity for " +
                packageName + ". Does an activity specify the DEFAULT category in its intent filter?");
    }

    /**
     * Both branches hide the root, so the menu always starts hidden. Only when the menu is allowed
     * is the unlock dialog shown. Request code 1 and the target fragment let the dialog call back
     * into this fragment.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;

        if (shouldShowDebugMenu()) {
            rootView.setVisibility(View.GONE);
            DebugUnlockDialog dialog = new DebugUnlockDialog();
            dialog.setTargetFragment(this, 1);
            dialog.show(getParentFragmentManager(), null);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    private boolean shouldShowDebugMenu() {
        // Returns true when either the runtime flag or the boolean resource allows the menu. Both
        // getTitle and onViewCreated depend on it.
        return Flags.isEnabled() || getResources().getBoolean(BooleanResources.showDebugMenu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 21342 reveals the menu, while the request code and the data are
        // ignored. Because it uses rootView, a call before onViewCreated would find it null.
        super.onActivityResult(requestCode, resultCode, data);

        // Show debug menu
        if (resultCode == 21342) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity serves as the context for every view. Each section receives the same
        // vertical container and the same full-width, wrap-height params.
        final FragmentActivity context = getActivity();
        ScrollView scrollView = new ScrollView(context);
        int padding = AppUtils.dpToPx(8);
        scrollView.setPadding(padding, padding, padding, padding);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(view);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The theme lookup can return null. Every builder checks for null before setting a text
        // colour.
        Integer fontColor = Theme.ColorLookup.of(context).withResId(ColorIds.fontColor).resolve();

        // The order of the calls below is the order on screen: switches first, then the three
        // buttons, then the info blocks. The permissions, roles and data sections catch their own
        // failures, so a section that fails simply disappears and the later sections are still
        // added.
        addDebugModeToggle(view, context, fontColor, params);

        addComingSoonToggle(view, context, fontColor, params);

        addSslPinningToggle(view, context, fontColor, params);

        addMinAndroidVersionToggle(view, context, fontColor, params);

        addHiddenFeedbackToggle(view, context, fontColor, params);

        addAnalyticsSyncToggle(view, context, fontColor, params);

        addServerUrlButton(view);

        addClearDbVersionButton(view);

        addCrashButton(view);

        addConfigurationInfo(view, context, fontColor, params);

        addUserPermissions(view, context, fontColor, params);

        addUserRoles(view, context, fontColor, params);

        addSyncDataInfo(view, context, fontColor, params);

        addUserInfo(view, context, fontColor, params);

        return scrollView;
    }

    /**
     * A public static class that relies on the implicit no-argument constructor, so the
     * FragmentManager can recreate it. It reaches the debug screen only through its target
     * fragment.
     */
    public static final class DebugUnlockDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog's EditText text is forced to black, matching the server-URL dialog.
            final EditText editText = new EditText(getContext());
            editText.setTextColor(Color.BLACK);
            return new AlertDialog.Builder(getActivity())
                    .setView(editText)
                    .setPositiveButton(StringIds.ok, (dialog, which) -> unlockDebugMenu(editText, dialog, which))
                    .setNegativeButton(android.R.string.cancel, DebugUnlockDialog::dismissDialog)
                    .create();
        }

        private static void dismissDialog(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }

        /**
         * The input is compared case-sensitively and exactly against a fixed string. A match calls
         * the target's onActivityResult directly with result code 21342. A mismatch gives no
         * feedback; the dialog just closes when the button is pressed.
         */
        private void unlockDebugMenu(final EditText text, final DialogInterface dialog, final int which) {
            String enteredText = String.valueOf(text.getText());
            if (enteredText.equals("st0rmcl0ud")) {
                Fragment targetFragment = getTargetFragment();
                // The null check covers a dialog shown without setTargetFragment. In that case a
                // correct entry does nothing.
                if (targetFragment != null) {
                    targetFragment.onActivityResult(0, 21342, null);
                }
            }
        }

    }
}
