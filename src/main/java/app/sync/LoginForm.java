/*
 * Manages the sign-in flow for sync with a username and password. An authentication request checks
 * stored tokens on the network executor. If they are missing or invalid, it keeps the caller's
 * callback and shows LoginDialogFragment on the main thread. The dialog builds its form through
 * createView and setupViews. Sign-in runs through attemptLogin and performLogin; on success the
 * credentials are saved and the result is passed to the dialog, which forwards it to the kept
 * callback. The static manualLogin flag and the "pref_scanner_code" preference are state shared
 * between the form, the dialog and the scanner screen.
 */
package app.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.Controller;

import app.adapter.BooleanCallback;
import app.api.ApiEndpoint;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.ui.DialogFactory;
import app.ui2.ScanCodeFragment;
import app.util.ApiRequestSigner;
import app.util.AppUtils;
import app.util.Flags;
import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form for logging into a sync-enabled application.
 */

public class LoginForm extends AttendeeSyncManager {
    /**
     * Built in the constructor with this form, so each token refresh goes through this instance;
     * notifyFalseIfNotNull is its only user here.
     */
    private final RefreshService tokenChecker;
    /**
     * The callback of the authentication request in progress. onTokenChecked stores it just before
     * showing the login dialog, and the dialog reads it through getCallback to report success,
     * failure or dismissal.
     */
    protected BooleanCallback callback;

    /**
     * True only while a login started by the sign-in button is pending. onDismiss of the dialog
     * reports null to the kept callback only when this is false. It is reset when the dialog is
     * shown and when validation fails. Logins started from the keyboard action leave it as it is.
     */
    protected static boolean manualLogin;

    public LoginForm() {
        tokenChecker = new UsernamePasswordRefreshService(this);
    }

    private void saveCredentials(String username, String password) {
        SyncPrefs.putPreference("Sync_username", username);
        SyncPrefs.putPreference("Sync_password", password);
    }

    /**
     * Builds the chooser shown when more than one help option exists. The item index passed to the
     * click listener matches the order of options, so onOptionSelected can look the option up by
     * position.
     */
    private void showOptionsDialog(final FragmentActivity activity, final List<LoginOption> options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringIds.loginHelpTitle);
        List<String> choices = new ArrayList<>(3);
        for (LoginOption option : options) {
            choices.add(option.getLabel());
        }
        DialogInterface.OnClickListener optionClickListener = (dialog, which) ->
                onOptionSelected(options, activity, dialog, which);
        builder.setItems(
                choices.toArray(new String[choices.size()]), optionClickListener);
        builder.setNegativeButton(StringIds.cancel, null);
        Dialog forgotPasswordDialog = builder.create();
        forgotPasswordDialog.show();
    }

    /**
     * Clears manualLogin before the dialog exists, so a plain dismissal reports null unless the
     * user presses sign in. The "login" tag is the one showFullscreenLogin looks up to swap in the
     * scanner.
     */
    private static void showLoginDialog(FragmentActivity activity) {
        manualLogin = false;
        LoginDialogFragment dialog = new LoginDialogFragment();
        dialog.show3(activity.getSupportFragmentManager(), "login");
    }

    /**
     * Receives the token check result. Null and false both lead to the login dialog, and the
     * callback is kept for the dialog instead of being called now. Only true is delivered at once.
     * The dialog is posted to the main thread because this runs on the network executor.
     */
    private void onTokenChecked(BooleanCallback callback, FragmentActivity activity, Boolean tokensValid) {
        if (tokensValid == null || !tokensValid) {
            this.callback = callback;
            AppUtils.runOnMainThread(() -> showLoginDialog(activity));
        } else {
            callback.onResult(tokensValid);
        }
    }

    /**
     * Forwards true unchanged. Null or false becomes false, and only when forceToNotifyFalse is
     * set; otherwise the callback is never called. requestAuthentication passes true, so a failed
     * refresh always reaches onTokenChecked as false.
     */
    private static void notifyResult(BooleanCallback callback, boolean forceToNotifyFalse, Boolean
            success) {
        if (success == null || !success) {
            if (forceToNotifyFalse) {
                callback.onResult(false);
            }
        } else {
            callback.onResult(success);
        }
    }

    /**
     * Dismisses the "logging in" progress dialog on the main thread, then passes the login result
     * to the callback on the calling thread.
     */
    private static void finishAfterSync(
            final DialogFragment dialog, final FragmentActivity activity, final BooleanCallback
            callback, final Boolean success) {
        AppUtils.runOnMainThread(() -> dismissIfActive(dialog, activity));
        callback.onResult(success);
    }

    /**
     * Skips the dismissal when the fragment was never added or the activity is finishing, because
     * dismissing then would act on a fragment or window that is no longer usable.
     */
    private static void dismissIfActive(DialogFragment dialog, FragmentActivity activity) {
        if (dialog.isAdded() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Starts a login on the keyboard "Go" action or a hardware Enter key. Returning false leaves
     * the event unconsumed, so the framework still applies its default handling.
     */
    private boolean onEditorAction(final FragmentActivity activity, final View rootView,
                                   final TextInputLayout usernameLayout, final TextInputLayout
                                           passwordLayout, final BooleanCallback callback,
                                   final TextView textView, final int id, final KeyEvent
                                           keyEvent) {
        if (id == EditorInfo.IME_ACTION_GO || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            attemptLogin(activity, rootView, usernameLayout, passwordLayout, callback);
        }
        return false;
    }

    /**
     * Sets manualLogin before the attempt, so closing the login dialog afterwards does not also
     * report null to the kept callback.
     */
    private void onLoginClicked(final FragmentActivity activity, final View notUsed, final TextInputLayout usernameLayout, final TextInputLayout
            passwordLayout, final BooleanCallback callback, final View button) {
        manualLogin = true;
        attemptLogin(activity, notUsed, usernameLayout, passwordLayout, callback);
    }

    /**
     * Replaces the login dialog with the fullscreen scanner under the same "login" tag. Because
     * the transaction is added to the back stack, popping it reverses the removal and brings the
     * login dialog back. The scanned code is picked up again by prefillScannerCode in onResume.
     */
    private static void showFullscreenLogin(FragmentActivity activity, View view) {
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("login");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        final DialogFragment fragment = new ScanCodeFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        fragment.show(transaction, "login");
    }

    /**
     * The list is raw, so the cast relies on showOptionsDialog passing only LoginOption items.
     */
    private void onOptionSelected(List options, FragmentActivity activity,
                                  DialogInterface dialog, int which) {
        runOption(activity, (LoginOption) options.get(which));
    }

    /**
     * Wires the inflated login view. It sets texts and hints, the password input type, the
     * keyboard action, help options, the sign-in button and the scanner button. Any stored scanned
     * code is copied into a field. Every success or failure from a login here goes to callback.
     */
    public void setupViews(FragmentActivity activity, View scannerView, BooleanCallback callback) {
        TextView title = (TextView) scannerView.findViewById(ResourceIds2.loginTitle);
        title.setText(AccessibilityStrings.loginTitle());
        TextInputLayout usernameLayout = (TextInputLayout) scannerView.findViewById(ResourceIds2
                .usernameLayout);
        TextInputLayout passwordLayout = (TextInputLayout) scannerView.findViewById(ResourceIds2
                .passwordLayout);
        final EditText usernameField = usernameLayout.getEditText();
        final EditText passwordField = passwordLayout.getEditText();
        // When this flag is on, string resources prefill the fields, but only non-empty values
        // overwrite what the field holds.
        if (Flags.isEnabled()) {
            String defaultUsername = Controller.getAppContext().getString(StringIds.defaultUsername);
            String defaultPassword = Controller.getAppContext().getString(StringIds.defaultPassword);
            if (usernameField != null && AppUtils.isNotEmpty(defaultUsername)) {
                usernameField.setText(defaultUsername);
            }
            if (passwordField != null && AppUtils.isNotEmpty(defaultPassword)) {
                passwordField.setText(defaultPassword);
            }
        }

        if (passwordField != null) {
            // TYPE_CLASS_TEXT alone shows the password as plain text. Adding the password
            // variation masks it.
            if (AppConfig.isShowPasswordInputText()) {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            passwordField.setOnEditorActionListener((final TextView textView, final int id, final KeyEvent keyEvent) -> onEditorAction(activity, scannerView, usernameLayout, passwordLayout,
                    callback, textView, id, keyEvent));
        }

        // Set text hints
        usernameLayout.setHint(AccessibilityStrings.loginHintUsername());
        passwordLayout.setHint(AccessibilityStrings.loginHintPassword());

        Button helpButton = (Button) scannerView.findViewById(ResourceIds2.helpButton);
        final List<LoginOption> options = buildOptions();
        // Two or more options get the generic help label and open a chooser. A single option takes
        // over the button with its own label and runs directly. With none the button is hidden,
        // which also switches the layout below.
        if (options.size() > 1) {
            // Use default help text
            helpButton.setText(AccessibilityStrings.loginDialogAccountHelpText().toUpperCase());
            helpButton.setOnClickListener(view -> onOptionsClicked(activity, options, view));
        } else if (options.size() == 1) {
            final LoginOption loginOption = options.get(0);
            helpButton.setText(loginOption.getLabel().toUpperCase());
            helpButton.setOnClickListener(v -> onSingleOptionClicked(activity, loginOption, v));
        } else {
            helpButton.setVisibility(View.GONE);
        }

        Button signInButton = (Button) scannerView.findViewById(ResourceIds2.signInButton);
        signInButton.setOnClickListener(
                view -> onLoginButtonClicked(this, activity, scannerView, usernameLayout, passwordLayout, callback, view));

        // Check if scanned code is present and insert it to the appropriate input
        prefillScannerCode(scannerView);

        // Show 'Scanner Login' button if enabled.
        final Button scannerBtn = (Button) scannerView.findViewById(ResourceIds2.scannerButton);
        // The scanner button is shown when either scanner mode is enabled. The same check guards
        // prefillScannerCode.
        if (!AppConfig.isLoginScannerEnabled() && !AppConfig.isLoginScannerScanPassword()) {
            scannerBtn.setVisibility(View.GONE);
        } else {
            scannerBtn.setText(AccessibilityStrings.loginMethodScanner());
            scannerBtn.setVisibility(View.VISIBLE);
            scannerBtn.setOnClickListener(v -> showFullscreenLogin(activity, v));
        }

        // Without a help button, lay the scanner and sign-in buttons out side by side
        if (helpButton.getVisibility() == View.GONE) {
            // Both buttons become wrap-content width and parent height, so they fit in one row
            // once the container turns horizontal.
            final LinearLayout loginButtonLayout = (LinearLayout)
                    scannerView.findViewById(ResourceIds2.loginButtons);
            ViewGroup.LayoutParams layoutParams;
            layoutParams = scannerBtn.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            scannerBtn.setLayoutParams(layoutParams);

            layoutParams = signInButton.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            signInButton.setLayoutParams(layoutParams);
            loginButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Copies the code stored by the scanner into a field. It goes into the password field in
     * scan-password mode, and into the username field otherwise or when there is no password
     * field. A missing preference gives "", which clears the chosen field. It runs from setupViews
     * and again on every onResume of the dialog.
     */
    protected void prefillScannerCode(View scannerView) {
        if (AppConfig.isLoginScannerEnabled() || AppConfig.isLoginScannerScanPassword()) {
            final String scannedId = (String) SyncPrefs.getPreference("pref_scanner_code", "");
            final TextInputLayout passwordLayout = (TextInputLayout) scannerView.findViewById(ResourceIds2.passwordLayout);
            final TextInputLayout usernameLayout = (TextInputLayout) scannerView.findViewById(ResourceIds2.usernameLayout);
            final EditText passwordField = passwordLayout.getEditText();
            final EditText usernameField = usernameLayout.getEditText();
            if (passwordField != null && AppConfig.isLoginScannerScanPassword()) {
                passwordField.setText(scannedId);
            } else if (usernameField != null) {
                usernameField.setText(scannedId);
            }
        }
    }

    @Override
    public void onLogoutCleanup() {
        SyncPrefs.removePreference("Sync_username");
        SyncPrefs.removePreference("Sync_password");
    }

    /**
     * Clears earlier errors first, then checks both fields without stopping early, so both errors
     * can appear together. The input is already trimmed, so a username of "  " arrives as "" and
     * is flagged as missing.
     */
    protected boolean validateFields(final View notUsed, final TextInputLayout usernameLayout, final TextInputLayout
            passwordLayout, String username, String password) {
        usernameLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);

        boolean valid = true;
        if (TextUtils.isEmpty(username)) {
            usernameLayout.setError(AccessibilityStrings.loginErrorMandatoryUsername());
            valid = false;
        }
        if (TextUtils.isEmpty(password)) {
            passwordLayout.setError(AccessibilityStrings.loginErrorMandatoryPassword());
            valid = false;
        }
        return valid;
    }

    @Override
    protected void updateProfileFromActivity(Activity activity, BooleanCallback callback) {
        // An empty map means the profile update is sent with no extra parameters from this form.
        final Map<String, String> params = Collections.emptyMap();
        createProfileUpdater(activity, callback).onParams(params);
    }

    /**
     * Order here is display order. It goes forgot password, then support, then sign-up, then
     * passwordless link. Each is added only when its AccountHelper condition holds. The secondary
     * flags come from config and decide whether a link opens in an external browser.
     */
    protected List<LoginOption> buildOptions() {
        List<LoginOption> options = new ArrayList<>();

        final AccountHelper accountHelper = new AccountHelper();
        if (accountHelper.isOptedIn()) {
            LoginOption optionFp = new LoginOption(AccessibilityStrings.loginDialogForgotPasswordText(),
                    accountHelper.buildPasswordResetUrl(deviceId));

            optionFp.setSecondary(AppConfig.isPasswordRecoveryOpenExternal());
            options.add(optionFp);
        }
        if (accountHelper.hasUserPid()) {
            // UrlOption.launch sends an email to its target, so the value given here becomes the
            // recipient.
            options.add(new UrlOption(AccessibilityStrings.loginDialogSupportText(),
                    accountHelper.getUserPid()));
        }

        if (accountHelper.hasSessionToken()) {
            LoginOption optionSignup = new LoginOption(AccessibilityStrings.loginDialogSignUpText(),
                    accountHelper.getSessionToken());
            optionSignup.setSecondary(AppConfig.isSignupOpenExternal());
            options.add(optionSignup);
        }

        if (accountHelper.isVerified()) {
            // The target is null because MagicLinkOption.launch asks for an email and never opens
            // a link.
            options.add(new MagicLinkOption(AccessibilityStrings.accountHelpActionPasswordlessLoginButton(),
                    null));
        }
        return options;
    }

    /**
     * Stops quietly when ensureNetworkDefault returns false. It reads and trims both fields and
     * stops on failed validation. Otherwise it shows a progress dialog and runs performLogin.
     * finishAfterSync then closes the progress dialog and passes the result to callback.
     */
    protected void attemptLogin(final FragmentActivity activity, final View rootView,
                                final TextInputLayout usernameLayout, final TextInputLayout
                                        passwordLayout, final BooleanCallback callback) {

        if (!ApiRequestSigner.ensureNetworkDefault()) {
            return;
        }

        final String username = getTrimmedTextOf(rootView, usernameLayout.getEditText());
        final String password = getTrimmedText(passwordLayout.getEditText());
        if (!validateFields(rootView, usernameLayout, passwordLayout, username, password)) {
            // Reset tracker for programmatic logins.
            manualLogin = false;
            return;
        }

        // The progress dialog has no tag. finishAfterSync dismisses it through the captured
        // reference.
        final DialogFragment dialogFragment = DialogFactory.newMessageDialog(
                activity.getString(StringIds.loggingIn), 0);
        dialogFragment.show(activity.getSupportFragmentManager(), null);

        // Start the request.
        performLogin(activity, username, password, success ->
                finishAfterSync(dialogFragment, activity, callback, success));
    }

    /**
     * A missing field counts as "". validateFields then reports it as empty instead of the call
     * failing.
     */
    protected String getTrimmedText(EditText editText) {
        return editText == null ? "" : editText.getText().toString().trim();
    }

    protected String getTrimmedTextOf(View view, EditText editText) {
        return editText == null ? "" : editText.getText().toString().trim();
    }

    /**
     * The stored value is an expiry time in milliseconds. A missing preference defaults to 0,
     * which always counts as expired. For example, an expiry of 1000 against a current time of
     * 2000 gives true.
     */
    protected boolean isTokenExpired() {
        return (Long) SyncPrefs.getPreference("Sync_token_expires", 0L)
                < System.currentTimeMillis();
    }

    @Override
    public void requestAuthentication(final FragmentActivity activity, final BooleanCallback callback) {
        // The token check blocks, and does nothing on the main thread: it runs on the network executor.
        AppExecutors.getNetwork().execute(() -> notifyFalseIfNotNull(success -> onTokenChecked(callback, activity, success), true));
    }

    private void onOptionsClicked(final FragmentActivity activity,
                                  final List<LoginOption> options, final View v) {
        showOptionsDialog(activity, options);
    }

    private void onSingleOptionClicked(final FragmentActivity activity,
                                      final LoginOption option, final View v) {
        runOption(activity, option);
    }

    @Override
    public void notifyFalseIfNotNull(BooleanCallback callback, final boolean
            notifyFalse) {
        // Every result of the synchronized refresh goes through notifyResult. With notifyFalse
        // false, a null or false result reaches no one.
        tokenChecker.synchronizedRefresh(success
                -> notifyResult(callback, notifyFalse, success));
    }

    @Override
    public boolean canSync() {
        return isTokenExpired();
    }

    protected void runOption(FragmentActivity activity, LoginOption option) {
        option.launch(activity);
    }

    /**
     * Saves the credentials only on success, before the callback runs, so code reacting to true
     * can rely on them being stored. Error code and message are not passed on. A cancel shows a
     * long generic error message and reports false.
     */
    public void performLogin(final Context context, final String username,
                             final String password, final BooleanCallback callback) {
        LoginRequest.start(context, username, password, new LoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean success, int errorCode, String
                    errorMessage) {
                if (success) {
                    saveCredentials(username, password);
                }
                callback.onResult(success);
            }

            @Override
            public void onCancel() {
                FeedbackFactory.fromDefaultController()
                        .setText(AccessibilityStrings.loginErrorGenericMessage())
                        .setDuration(MessageBuilder.Duration.LONG)
                        .show();
                callback.onResult(false);
            }
        });
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(ResourceIds.loginForm, container, false);
    }

    /**
     * Static entry point used by the sign-in click listener, which forwards to onLoginClicked on
     * the given form.
     */
    public static void onLoginButtonClicked(LoginForm loginForm, FragmentActivity activity, View scannerView, TextInputLayout usernameLayout, TextInputLayout passwordLayout, BooleanCallback callback, View v) {
        loginForm.onLoginClicked(activity, scannerView, usernameLayout, passwordLayout, callback, v);
    }

    public BooleanCallback getCallback() {
        return callback;
    }

    /**
     * A help action with a label and a target. By default launch opens the target as a link.
     */
    protected static class LoginOption {
        protected final String label;
        protected final String target;

        /**
         * Chooses between an external browser (true) and an in-app dialog (false). Either way the
         * link opens full screen.
         */
        private boolean secondary;

        public LoginOption(String label, String target) {
            this.label = label;
            this.target = target;
        }

        public void launch(FragmentActivity activity) {
            AppUtils.LinkOpener linkOpener = AppUtils.LinkOpener
                    .forUrl(activity, target);
            if (secondary) {
                linkOpener.useExternalBrowser();
            } else {
                linkOpener.showAsDialog();
            }
            linkOpener.enableFullScreen().open();
        }

        public String getLabel() {
            return label;
        }

        public void setSecondary(boolean secondary) {
            this.secondary = secondary;
        }
    }

    /**
     * Uses its target as an email recipient instead of a link. It builds a one-recipient array and
     * leaves the other email fields null.
     */
    protected static class UrlOption extends LoginOption {
        public UrlOption(String label, String url) {
            super(label, url);
        }

        @Override
        public void launch(FragmentActivity activity) {
            AppUtils.sendEmail(activity, new String[]{this.target}, null, null,
                    null, null);
        }
    }

    /**
     * Asks for an email address in a dialog and requests a passwordless sign-in link for it.
     */
    protected static class MagicLinkOption extends LoginOption {
        public MagicLinkOption(String label, String url) {
            super(label, url);
        }

        /**
         * The view is held weakly, so the listener does not keep the inflated view alive. Only the
         * positive button with the view still present sends a request. Every button dismisses the
         * dialog.
         */
        private void onDialogButton(final WeakReference<View> viewPtr,
                                   DialogInterface dialog, int which) {
            View view = viewPtr.get();
            if (DialogInterface.BUTTON_POSITIVE == which && view != null) {
                EditText email = (EditText) view.findViewById(ResourceIds2.emailInput);
                if (email != null) {
                    sendMagicLink(email.getText().toString());
                }
            }
            dialog.dismiss();
        }

        /**
         * The loading dialog is dismissed only when it was added. Then a long message reports
         * either that the link was sent or that the request failed.
         */
        private static void onMagicLinkResult(final DialogFragment dialogFragment,
                                              boolean success, ApiRequest apiRequest,
                                              JSONObject jsonObject) {
            if (dialogFragment.isAdded()) {
                dialogFragment.dismiss();
            }
            final MessageBuilder builder = FeedbackFactory.fromDefaultController()
                    .setDuration(MessageBuilder.Duration.LONG);
            if (success) {
                builder.setText(AccessibilityStrings.accountHelpActionPasswordlessLoginSent());
            } else {
                builder.setTextResource(StringIds.requestFailed);
            }
            builder.show();
        }

        /**
         * Stores the address under "Sync_passwordless_email" before sending. The request body is
         * JSON with a single "email" entry.
         */
        private void sendMagicLink(String email) {
            SyncPrefs.putPreference("Sync_passwordless_email", email);

            final Map<String, Object> params = new HashMap<>();
            params.put("email", email);
            final DialogFragment dialogFragment = DialogFactory.newEmptyLoadingDialog();
            EbApiRequest
                    .create(ApiEndpoint.magic_link)
                    .withParams(params)
                    .setJsonType()
                    .setObjectCallback((s, r, j) -> onMagicLinkResult(dialogFragment, s, r, j))
                    .enqueue();
        }

        /**
         * Both buttons share one listener, and onDialogButton tells them apart by the which value.
         */
        @Override
        public void launch(FragmentActivity activity) {
            final View view = LayoutInflater.from(activity)
                    .inflate(ResourceIds.passwordlessLoginDialog, null);
            WeakReference<View> ptr = new WeakReference<>(view);
            DialogInterface.OnClickListener listener
                    = (dialog, which) -> onDialogButton(ptr, dialog, which);

            new AlertDialog.Builder(activity)
                    .setTitle(StringIds.passwordlessLoginTitle)
                    .setView(view)
                    .setNegativeButton(StringIds.cancel, listener)
                    .setPositiveButton(StringIds.submit, listener)
                    .show();
        }
    }

    /**
     * Hosts the login form in a dialog. It reaches the form through the shared AttendeeSyncManager
     * instance, which these casts assume is a LoginForm.
     */
    public static class LoginDialogFragment extends DialogFragment {
        /**
         * Set in onCreateDialog and read in onResume. onResume relies on the dialog having been
         * created first.
         */
        View scannerView;

        /**
         * Adds the fragment with a plain add and commit under the given tag, so
         * showFullscreenLogin can find it as "login".
         */
        public void show3(FragmentManager manager, String tag) {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commit();
        }

        /**
         * Picks up a code stored while the scanner was open, and closes the dialog when the
         * manager reports a sync token.
         */
        @Override
        public void onResume() {
            super.onResume();
            LoginForm loginForm = (LoginForm) AttendeeSyncManager.getInstance();
            loginForm.prefillScannerCode(scannerView);
            if (loginForm.hasSyncToken()) {
                dismiss();
            }
        }

        /**
         * Closes the dialog only on true, so after a failure the user can correct the input. The
         * kept callback receives every result, including false and null.
         */
        private void onAuthResult(LoginForm loginForm, Boolean success) {
            if (success != null && success) {
                dismiss();
            }
            BooleanCallback callback = loginForm.getCallback();
            if (callback != null) {
                callback.onResult(success);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // Unset the scanned pref
            SyncPrefs.removePreference("pref_scanner_code");

            // Null tells the kept callback that the dialog closed without a result. It is skipped
            // for button logins, whose result already arrives through onAuthResult.
            if (!manualLogin) {
                BooleanCallback callback = ((LoginForm) AttendeeSyncManager
                        .getInstance())
                        .getCallback();
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return super.onCreateDialog(savedInstanceState);
            }
            final LoginForm loginForm = (LoginForm) AttendeeSyncManager.getInstance();
            // Display the login popup (or page)
            scannerView = loginForm.createView(
                    LayoutInflater.from(activity), null); // Fine to use null here.
            Context context = activity;
            if(activity instanceof AppCompatActivity){
                final ActionBar appBar = ((AppCompatActivity)activity).getSupportActionBar();
                if(appBar != null){
                    context = appBar.getThemedContext();
                }
            }

            loginForm.setupViews(activity, scannerView,
                    success -> onAuthResult(loginForm, success));

            final Dialog dialog;
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setView(scannerView)
                    .create();
            // A cancel by back press or an outside touch reports null to the kept callback, like a
            // non-manual dismissal.
            dialog.setOnCancelListener(d -> onCancel(loginForm, d));
            return dialog;
        }

        private static void onCancel(LoginForm loginForm, DialogInterface d) {
            loginForm.getCallback().onResult(null);
        }
    }
}
