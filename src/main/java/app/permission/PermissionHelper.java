/*
 * Requests, checks and reports Android runtime permissions for a fixed list of permission names
 * given at construction. Two Rx entry points chain a rationale check, an optional confirmation
 * dialog, the request through RxPermissions and a denied-permission snackbar. The Fragment entry
 * point either shows a rationale dialog or calls requestPermissions directly, and leaves the
 * results to the fragment, which can pass its grantResults back to the denied-results and check
 * methods. Every rationale decision goes through shouldShowRationale, which keeps a per-permission
 * denial state in GlobalPrefs and updates it on each call. Grant-result methods index into the
 * permissions array, so grantResults must follow that order.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.selbero.azimov.Controller;

import app.adapter.BooleanCallback;

import app.config2.AppConfig;

import app.content.GlobalPrefs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.resources.PluralIds;
import app.resources.StringIds;

import app.util.Logger;

import ui.feedback.FeedbackFactory;
import ui.feedback.SnackbarBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionHelper {

    /**
     * Request code used when opening the app's system settings page, so the caller's
     * onActivityResult can recognise the return from that screen.
     */
    private static final int ACCESS_SETTINGS = 168;
    /**
     * Order matters: deniedPermissions and checkGrantResults read grantResults[i] as the result
     * for permissions[i].
     */
    private final String[] permissions;

    public PermissionHelper(String permission) {

        this.permissions = new String[]{permission};
    }

    /**
     * Keeps the given array as passed; its order is the order used to request and to read grant
     * results. With a single argument Java picks the String constructor above.
     */
    public PermissionHelper(String... permissions) {

        this.permissions = permissions;
    }

    /**
     * Emits the permissions that end up granted. The rationale flag goes through checkAndRequest,
     * which may show a confirmation dialog with message; only a true from that stage requests all
     * permissions, and filterGranted then turns the outcome into an array, showing a denied
     * snackbar for any still missing. If the user cancels the dialog, nothing is requested and
     * only already-granted permissions are returned.
     */
    public Observable<String[]> requestEach(final Activity activity, final String message) {

        final RxPermissions rxPermissions = new RxPermissions(activity);
        return rxPermissions
                .shouldShowRequestPermissionRationale(activity, permissions)
                .flatMap((granted) ->
                        checkAndRequest(activity, message, granted)
                )
                .flatMap((granted) ->
                        requestIfGranted(rxPermissions, granted)
                )
                .map((granted) ->
                        filterGranted(activity, granted)
                );
    }

    /**
     * Like requestEach but emits one boolean. The rationale check uses only the permission
     * argument, and the dialog shows that permission string itself as its text, yet all stored
     * permissions are then requested; on false the snackbar lists every stored permission.
     */
    public Observable<Boolean> requestPermissionsRx(final Activity activity, final String permission) {
        final RxPermissions rxPermissions = new RxPermissions(activity);

        return rxPermissions
                .shouldShowRequestPermissionRationale(activity, permissions)
                .flatMap((granted) -> checkSinglePermission(permission, activity, granted))
                .flatMap((granted) -> requestAll(rxPermissions, granted))
                .map((granted) -> requestIfDenied(activity, granted));
    }


    /**
     * Same as requestWithMessageCallback with no callback, so cancelling the rationale dialog
     * reports nothing.
     */
    public void requestWithMessage(final String message,
                                   final Fragment fragment,
                                   final int requestCode) {

        requestWithMessageCallback(message, fragment, requestCode, null);
    }

    /**
     * Decides synchronously between a rationale dialog and a direct request. Request results go to
     * the fragment's onRequestPermissionsResult with requestCode; the callback is called only,
     * with false, when the user cancels the dialog.
     */
    public void requestWithMessageCallback(final String message,
                                           final Fragment fragment,
                                           final int requestCode,
                                           final BooleanCallback callback) {

        // check if we can show rationale for all permissions in the set
        boolean shouldShow = true;
        for (String permission : permissions) {

            // Computed in its own statement so shouldShowRationale runs, and records its denial
            // state, for every permission even after one has returned false; folding it into the
            // && would skip the rest.
            boolean show = shouldShowRationale(
                    ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), permission), permission);

            // The dialog is shown only if every permission agrees; with an empty list the flag
            // stays true and the dialog is shown.
            shouldShow = shouldShow && show;
        }

        if (shouldShow) {

            showRationale(message, fragment, requestCode, callback);

        } else {

            // Launch the permission request
            requestFromFragment(fragment, requestCode);
        }
    }

    public void requestWithMessageRes(final int messageRes,
                                      final Fragment fragment,
                                      final int requestCode) {

        // Resolved through the application context, so the string lookup does not depend on the
        // fragment being attached.
        String message = Controller.getAppContext().getString(messageRes);
        requestWithMessage(message, fragment, requestCode);
    }

    /**
     * grantResults must be the array delivered for a request of this helper's permissions, in the
     * same order; a longer array would index past the permissions.
     */
    public void showDeniedResults(final int[] grantResults,
                                  final Activity activity) {

        final Set<String> messages = toMessages(Controller.getAppContext(), deniedPermissions(grantResults));
        showDeniedMessage(activity, messages);
    }

    /**
     * Fragment counterpart of showDeniedMessage: the Settings action starts the app details screen
     * through the fragment, so that fragment receives the result.
     */
    public void showDeniedFromFragment(final Fragment fragment,
                                       final int[] grantResults) {

        final Set<String> messages = toMessages(Controller.getAppContext(), deniedPermissions(grantResults));

        if (messages.isEmpty()) {

            return;
        }

        // List all denied permission groups in one message
        final String allDenied = TextUtils.join(", ", messages);
        // The count picks the plural form; e.g. denied fine and coarse location map to one
        // location message, so the count is 1 and the text holds one entry.
        String feedbackMessage = Controller.getAppContext().getResources().getQuantityString(
                PluralIds.DENIED_PERMISSIONS, messages.size(), allDenied
        );

        // A missing or detached fragment falls back to the default feedback controller, with plain
        // text and no Settings action.
        if (fragment != null && fragment.getActivity() != null) {

            SnackbarBuilder builder =
                    FeedbackFactory.fromActivity(fragment.getActivity());

            // No snackbar is shown when the factory cannot build one for this activity.
            if (builder != null) {

                builder
                        .setActionResource(StringIds.SETTINGS, (v) ->
                                openSettingsFromFragment(fragment, v))
                        .setText(feedbackMessage)
                        .show();
            }

        } else {

            FeedbackFactory
                    .fromDefaultController()
                    .setText(feedbackMessage)
                    .show();
        }

    }

    private static void openSettingsFromFragment(Fragment fragment,
                                                 View view) {

        // "package:" plus the package name addresses this app's own details page in system
        // settings; both settings helpers build the same intent and differ only in which component
        // receives the result.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + fragment.getActivity().getPackageName()));

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivityForResult(intent, ACCESS_SETTINGS);
    }

    private static void openSettingsFromActivity(Activity activity,
                                                 View v) {

        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())
        );

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, ACCESS_SETTINGS);
    }


    /**
     * True only if there is at least one result and every one is PERMISSION_GRANTED; an empty
     * array gives false.
     */
    public boolean allGranted(int[] grantResults) {

        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {

            granted = granted && (result == PackageManager.PERMISSION_GRANTED);
        }

        return granted;
    }


    /**
     * True if at least one result is granted; an empty array gives false.
     */
    public boolean anyGranted(int[] grantResults) {

        boolean granted = false;
        for (int result : grantResults) {

            granted = granted || (result == PackageManager.PERMISSION_GRANTED);
        }

        return granted;
    }

    /**
     * Checks the live state of every stored permission; an empty list returns true.
     */
    public boolean hasAllGranted() {

        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(Controller.getAppContext(), permission) ==
                    PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    /**
     * Live-state counterpart of anyGranted; an empty list gives false.
     */
    public boolean hasAnyGranted() {
        boolean granted = false;
        for (String permission : permissions) {
            granted |= ContextCompat.checkSelfPermission(Controller.getAppContext(), permission) ==
                    PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    /**
     * verNeeded names the subset that is acceptable on its own. Example: permissions {FINE,
     * BACKGROUND}, verNeeded {FINE}; only FINE granted gives {FINE}, equal to verNeeded, so
     * PARTIAL_GRANTED, while only BACKGROUND granted gives DENIED. The test is set equality, so a
     * granted set larger or smaller than verNeeded is DENIED, and with no verNeeded and nothing
     * granted the two empty sets match and give PARTIAL_GRANTED.
     */
    public GrantResult checkAllGranted(String... verNeeded) {
        boolean granted = true;
        Set<String> grantedPermissions = new HashSet<>();
        Set<String> didNotGrant = new HashSet<>(Arrays.asList(verNeeded));

        for (String permission : permissions) {
            boolean g = ContextCompat.checkSelfPermission(Controller.getAppContext(), permission) ==
                    PackageManager.PERMISSION_GRANTED;
            if (g) {
                grantedPermissions.add(permission);
            }
            granted &= g;
        }
        if (granted) {
            return GrantResult.ALL_GRANTED;
        } else if (grantedPermissions.equals(didNotGrant)) {
            return GrantResult.PARTIAL_GRANTED;
        } else {
            return GrantResult.DENIED;
        }
    }

    /**
     * Same classification as checkAllGranted but from a request's grantResults, whose entry i is
     * taken as the result for permissions[i]; an empty array is never ALL_GRANTED.
     */
    public GrantResult checkGrantResults(int[] grantResults, String... verNeeded) {
        boolean granted = grantResults.length > 0;
        Set<String> grantedPermissions = new HashSet<>();
        Set<String> didNotGrant = new HashSet<>(Arrays.asList(verNeeded));
        for (int i = 0; i < grantResults.length; i++) {
            boolean g = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (g) {
                grantedPermissions.add(permissions[i]);
            }
            granted &= g;
        }
        if (granted) {
            return GrantResult.ALL_GRANTED;
        } else if (grantedPermissions.equals(didNotGrant)) {
            return GrantResult.PARTIAL_GRANTED;
        } else {
            return GrantResult.DENIED;
        }
    }

    /**
     * Looks only at fine and coarse location among the stored permissions, and either one granted
     * returns ALL_GRANTED. When neither is granted grantedPerms is empty, so the result is
     * PARTIAL_GRANTED only if verNeeded is empty, otherwise DENIED.
     */
    public GrantResult checkLocationGrant(String... verNeeded) {
        boolean all = false;
        Set<String> grantedPerms = new HashSet<>();
        Set<String> expected = new HashSet<>(Arrays.asList(verNeeded));
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                boolean g = ContextCompat.checkSelfPermission(Controller.getAppContext(), permission) ==
                        PackageManager.PERMISSION_GRANTED;
                if (g) {
                    grantedPerms.add(permission);
                }
                all |= g;
            }
        }
        if (all) {
            return GrantResult.ALL_GRANTED;
        } else {
            if (grantedPerms.equals(expected)) {
                return GrantResult.PARTIAL_GRANTED;
            } else {
                return GrantResult.DENIED;
            }
        }
    }


    private Observable<Boolean> showRationaleObservable(final Context context,
                                                 final String message) {

        // The dialog is built on the main thread (AndroidSchedulers.mainThread()), and emits once when the user chooses.
        return Observable
                .<Boolean>create(e -> showRationaleDialog(context, message, e))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * granted is the rationale flag emitted by RxPermissions; shouldShowRationale combines it with
     * this permission's stored state.
     */
    private ObservableSource<Boolean> checkSinglePermission(String permission, Activity activity, Boolean granted) throws Exception {
        if (shouldShowRationale(granted, permission)) {
            return showRationaleObservable(activity, permission);
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Only a true from the dialog stage leads to the system request; false passes through without
     * prompting.
     */
    private ObservableSource<Boolean> requestAll(RxPermissions rxPermissions, Boolean granted) throws Exception {
        if (granted) {
            return rxPermissions.request(permissions);
        } else {
            return Observable.just(false);
        }
    }

    /**
     * Returns the flag unchanged; the snackbar lists every stored permission, whether or not each
     * one was actually refused.
     */
    private Boolean requestIfDenied(final Activity activity, Boolean granted) throws Exception {
        if (!granted) {
            showDeniedMessage(activity, toMessages(Controller.getAppContext(), Arrays.asList(permissions)));
        }
        return granted;
    }

    /**
     * Runs shouldShowRationale, and so updates stored state, only for permissions currently
     * denied, and shows the dialog when all of them agree. If none is denied the flag stays true
     * and the dialog still appears. Example: CAMERA granted and RECORD_AUDIO denied with a false
     * decision gives no dialog, emits true, and the request goes ahead.
     */
    private ObservableSource<Boolean> checkAndRequest(final Activity activity, String message, Boolean granted) throws Exception {
        boolean atLeastOneRationale = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Controller.getAppContext(), permission) == android.content.pm.PackageManager.PERMISSION_DENIED) {
                atLeastOneRationale &= shouldShowRationale(granted, permission);
            }
        }
        if (atLeastOneRationale) {
            return showRationaleObservable(activity, message);
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Same logic as requestAll; this one serves requestEach.
     */
    private ObservableSource<Boolean> requestIfGranted(RxPermissions rxPermissions, Boolean granted) throws Exception {
        if (granted) {
            return rxPermissions.request(permissions);
        } else {
            return Observable.just(false);
        }
    }

    /**
     * A true from the previous stage returns every permission without rechecking; on false the
     * live state decides, and those still missing are reported in a snackbar.
     */
    private String[] filterGranted(final Activity activity, Boolean granted) throws Exception {
        if (granted) {
            return permissions;
        } else {
            List<String> grantedPerms = new ArrayList<>();
            List<String> didNotGrant = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(Controller.getAppContext(), permission) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    grantedPerms.add(permission);
                } else {
                    didNotGrant.add(permission);
                }
            }
            if (!didNotGrant.isEmpty()) {
                showDeniedMessage(activity, toMessages(Controller.getAppContext(), didNotGrant));
            }
            return grantedPerms.toArray(new String[0]);
        }
    }


    /**
     * Each way out emits one value and completes the emitter: OK gives true, while Cancel or
     * dismissing the dialog gives false.
     */
    private static void showRationaleDialog(final Context c,
                                            final String message,
                                            final ObservableEmitter<Boolean> e) throws Exception {

        new AlertDialog.Builder(c)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        (d, w) -> emitTrue(e, d, w)
                )
                .setNegativeButton(StringIds.CANCEL, (d, w) -> emitFalse(e, d, w))
                .setOnCancelListener((d) -> emitFalseOnCancel(e, d))
                .create()
                .show();
    }

    private static void emitFalseOnCancel(final ObservableEmitter<Boolean> e,
                                          final DialogInterface d) {

        e.onNext(false);
        e.onComplete();
    }

    private static void emitFalse(final ObservableEmitter<Boolean> e,
                                  final DialogInterface d,
                                  final int w) {

        e.onNext(false);
        e.onComplete();
    }

    private static void emitTrue(final ObservableEmitter<Boolean> e,
                                 final DialogInterface d,
                                 final int w) {

        e.onNext(true);
        e.onComplete();
    }

    /**
     * The local list shadows the field, so this.permissions[i] is the name for result i; only
     * PERMISSION_DENIED entries are collected.
     */
    private List<String> deniedPermissions(int[] grantResults) {

        List<String> permissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == android.content.pm.PackageManager.PERMISSION_DENIED) {
                permissions.add(this.permissions[i]);
            }
        }

        return permissions;
    }

    /**
     * A set, so permissions sharing a message appear once, and any permission not listed gets the
     * generic message. Example: fine, coarse and CAMERA denied give two messages.
     */
    private Set<String> toMessages(Context context, List<String> permissions) {

        Set<String> messages = new HashSet<>();

        for (String permission : permissions) {
            switch (permission) {
                case android.Manifest.permission.ACCESS_FINE_LOCATION:
                case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                case android.Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                    messages.add(context.getString(StringIds.LOCATION_PERMISSION_MESSAGE));
                    break;
                case android.Manifest.permission.RECORD_AUDIO:
                    messages.add(context.getString(StringIds.RECORD_AUDIO_PERMISSION_MESSAGE));
                    break;
                case android.Manifest.permission.CAMERA:
                    messages.add(context.getString(StringIds.CAMERA_PERMISSION_MESSAGE));
                    break;
                default:
                    messages.add(context.getString(StringIds.PERMISSION_MESSAGE));
                    break;
            }
        }
        return messages;
    }

    /**
     * Not cancelable, so the user must press a button: Continue starts the system request, Cancel
     * reports false to the callback if one was given.
     */
    private void showRationale(final String message,
                               final Fragment fragment,
                               final int requestCode,
                               final BooleanCallback callback) {

        try {

            new AlertDialog.Builder(fragment.requireActivity())
                    .setMessage(message)
                    .setPositiveButton(StringIds.CONTINUE,
                            (d, w) -> onRationaleAccepted(fragment, requestCode, d, w)
                    )
                    .setNegativeButton(StringIds.CANCEL,
                            (d, w) -> onRationaleCancelled(callback, d, w)
                    )
                    .setCancelable(false)
                    .create()
                    .show();

        } catch (IllegalStateException ex) {

            // requireActivity throws IllegalStateException when the fragment is not attached; then
            // only a debug log is written, nothing is requested and the callback is not called.
            Logger.debug(PermissionHelper.class.getName(), ex.getMessage());
        }
    }

    /**
     * An empty set shows nothing. With an activity the snackbar carries a Settings action; without
     * one the default controller shows plain text.
     */
    private void showDeniedMessage(Activity activity, Set<String> messages) {

        if (messages.isEmpty()) {

            return;
        }

        // List all denied permission groups in one message
        final String allDenied = TextUtils.join(", ", messages);
        String feedbackMessage = Controller.getAppContext().getResources().getQuantityString(
                PluralIds.DENIED_PERMISSIONS, messages.size(), allDenied
        );

        if (activity != null) {

            SnackbarBuilder builder = FeedbackFactory
                    .fromActivity(activity);

            if (builder != null) {

                builder
                        .setActionResource(StringIds.SETTINGS, (v) -> openSettingsFromActivity(activity, v))
                        .setText(feedbackMessage)
                        .show();
            }

        } else {

            FeedbackFactory
                    .fromDefaultController()
                    .setText(feedbackMessage)
                    .show();
        }
    }

    /**
     * The callback is optional; with null the cancellation goes unreported.
     */
    private static void onRationaleCancelled(final BooleanCallback callback, final DialogInterface dialog, final int which) {

        if (callback != null) {

            callback.onResult(false);
        }
    }

    private void onRationaleAccepted(Fragment fragment, int requestCode, DialogInterface dialog, int which) {

        requestFromFragment(fragment, requestCode);
    }

    /**
     * Requests the whole stored list, so grantResults in the fragment's result callback follow the
     * order of permissions.
     */
    private void requestFromFragment(Fragment fragment, int requestCode) {

        fragment.requestPermissions(this.permissions, requestCode);
    }

    /**
     * Maps the system rationale flag and the stored per-permission state to a decision, updating
     * the state as it goes. Example with always-show off: a first call with false stores
     * DENIED_FIRST_TIME and returns false; a later call with true stores DENIED_SECOND_TIME and
     * returns true; a call after that with false stores DENIED_FOREVER and returns false, and from
     * then on each call returns its input.
     */
    private boolean shouldShowRationale(boolean shouldShow, String permission) {

        String denialState = GlobalPrefs.getInstance().getString2(permission, "");

        boolean s = shouldShow;

        if (denialState.equals("")) {

            // nothing stored yet: remember the first denial
            GlobalPrefs.getInstance().putString2(permission, DenialState.DENIED_FIRST_TIME.toString());
            // Equivalent to always-show OR shouldShow.
            s = !AppConfig.isAlwaysShowPermissionsRationale() && !shouldShow ? false : true;

        } else if (denialState.equals(DenialState.DENIED_FIRST_TIME.toString()) && !shouldShow) {

            // denied once and the system suggests no rationale
            s = AppConfig.isAlwaysShowPermissionsRationale();

        } else if (denialState.equals(DenialState.DENIED_FIRST_TIME.toString()) && shouldShow) {

            // second denial
            GlobalPrefs.getInstance().putString2(permission, DenialState.DENIED_SECOND_TIME.toString());
            s = true;

        } else if (denialState.equals(DenialState.DENIED_SECOND_TIME.toString()) && shouldShow) {

            // third denial
            s = true;

        } else {

            // otherwise remember the permission as denied forever
            s = shouldShow;
            // Also reached for a stored value that matches no constant, which is then overwritten
            // with DENIED_FOREVER.
            GlobalPrefs.getInstance().putString2(permission, DenialState.DENIED_FOREVER.toString());
        }
        return s;
    }

    /**
     * Stored in GlobalPrefs by name via toString; renaming a constant makes earlier stored values
     * unrecognised, and shouldShowRationale then moves them to DENIED_FOREVER.
     */
    public enum DenialState {
        DENIED_FIRST_TIME, DENIED_SECOND_TIME, DENIED_FOREVER
    }

    /**
     * In checkAllGranted and checkGrantResults, PARTIAL_GRANTED means the granted set is exactly
     * the verNeeded set.
     */
    public enum GrantResult {
        ALL_GRANTED, PARTIAL_GRANTED, DENIED
    }
}
