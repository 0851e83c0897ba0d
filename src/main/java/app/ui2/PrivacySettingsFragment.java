package app.ui2;

import app.analytics.TrackingEvent;
import app.analytics.StateTracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.CheckableRowView;
import com.selbero.azimov.view.CheckboxRowView;
import com.selbero.azimov.view.SectionHeaderView;

import app.account.AccountProvider;

import app.adapter.BooleanCallback;

import permissions.PermissionHelper;
import app.permission2.NotificationPermissionHelper;

import app.content.ResourceUtils;
import app.content.Theme;

import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsThree;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

import app.location2.LocationPermissionHelper;

import app.sync.AttendeeSyncManager;
import app.sync.AttendeeMessagingApi;
import app.sync.DataSharingOption;
import app.sync.RestrictionChecker;
import app.sync.SyncPrefs;

import app.util.AppUtils;
import app.util.BackNavigation;

import app.beacon.BeaconComponent;
import app.session2.ScreenView;
import app.ui.DialogFactory;
import app.screens.ScreenTracker;
import app.screens.SettingsScreenView;
import session.UserManager;
import ui.feedback.FeedbackFactory;

/**
 * Privacy settings fragment
 */
public class PrivacySettingsFragment extends LifecycleFragment {

    /**
     * SyncPrefs key holding the hybrid mode; TRUE means at home, FALSE or absent means in person.
     * Both hybrid click handlers write it and setupHybridToggles reads it.
     */
    private static final String PREF_HYBRID_AT_HOME = "pref_hybrid_at_home";

    private ScreenView analyticsComponent;
    private AccountProvider preferenceStore;
    private NotificationPermissionHelper notificationAccess;
    private boolean notificationGrantedBefore;
    private BeaconComponent syncManager;

    private PermissionHelper profileAccess;
    private LocationPermissionHelper locationPermission;
    private LocationPermissionHelper cameraPermission;
    private PermissionHelper directoryAccess;

    private CheckableRowView inPersonToggle;
    private CheckableRowView atHomeToggle;
    private CheckboxRowView attendeeListToggle;

    private CheckboxRowView directMessageToggle;
    private CheckboxRowView emailToggle;

    private CheckboxRowView photoToggle;
    private CheckboxRowView socialToggle;

    private CheckboxRowView directoryToggle;
    private CheckboxRowView locationToggle;
    private CheckboxRowView pushToggle;

    private Button logoutButton;

    /**
     * Components and permission helpers are built here, before any view exists, so the setup
     * methods and the permission result handler can use them without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ProductCore productCore = ProductCore.getInstance();
        analyticsComponent = productCore.getComponent(ScreenView.class);
        preferenceStore = productCore.getComponent(AccountProvider.class);
        syncManager = productCore.getComponent(BeaconComponent.class);

        // permission helper used by the location toggle
        cameraPermission = new LocationPermissionHelper(
                1010,
                getString(StringIds.i3),
                getString(StringIds.j3),
                getString(StringIds.l3),
                getString(StringIds.k3));

        // permission helper used by the push toggle
        locationPermission = new LocationPermissionHelper(
                1011,
                getString(StringIds.f3),
                getString(StringIds.g3),
                getString(StringIds.h3),
                getString(StringIds.m3));

        // create the directory access helper
        directoryAccess = new PermissionHelper(
                1212,
                getString(StringIds.X2));

        // create the profile permission helper
        profileAccess = new PermissionHelper(
                1213,
                getString(StringIds.Y2));

        notificationAccess = new NotificationPermissionHelper(
                1300,
                getString(StringIds.p3));
        notificationGrantedBefore = notificationAccess.isPermissionGranted();
    }

    /**
     * Each row is created only when its feature check passes. A row that is not created stays
     * null, and every setup method returns early on null. A section header appears only when at
     * least one of its rows will appear.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the main view
        final ScrollView base = new ScrollView(getActivity());
        final LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        base.addView(mainLayout);

        final LinearLayout.LayoutParams generalParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows use RelativeLayout params even though they are added to a vertical LinearLayout.
        // The logout button is the only child given LinearLayout params, because its margin code
        // casts to that type.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // attendee section
        if(hasAttendeeSection()) {
            final SectionHeaderView header = new SectionHeaderView(getActivity());
            header.setTitle(AccessibilityStrings.settingsAttendeeSectionTitle());
            header.setSubtitle(AccessibilityStrings.settingsAttendeeSectionSubtitle());
            mainLayout.addView(header, generalParams);
        }

        // main toggle
        if(canShowAttendeeList()) {
            this.attendeeListToggle = new CheckboxRowView(getActivity());
            mainLayout.addView(this.attendeeListToggle, params);
        }

        // direct messaging opt-in
        if(canDirectMessage(getContext())) {
            this.directMessageToggle = new CheckboxRowView(getActivity());
            mainLayout.addView(this.directMessageToggle, params);
        }

        // email
        if(canEmail(getContext())) {
            this.emailToggle = new CheckboxRowView(getActivity());
            mainLayout.addView(this.emailToggle, params);
        }

        // privacy section
        if(hasPrivacySection()) {
            final SectionHeaderView header = new SectionHeaderView(getActivity());
            header.setTitle(AccessibilityStrings.settingsNotificationSectionTitle());
            header.setSubtitle(AccessibilityStrings.settingsNotificationSectionSubtitle());
            mainLayout.addView(header, generalParams);
        }

        // directory toggle
        if(canShowDirectory()) {
            this.directoryToggle = new CheckboxRowView(getActivity());
            mainLayout.addView(this.directoryToggle, params);
        }

        // show location toggle, if the app has it
        if(canShowLocation()) {
            this.locationToggle = new CheckboxRowView(getActivity());
            mainLayout.addView(this.locationToggle, params);
        }

        // push notification toggle
        if(canShowPush()) {
            this.pushToggle = new CheckboxRowView(getActivity());
            mainLayout.addView(this.pushToggle, params);
        }

        // photo / social section header
        if(hasPhotoOrSocial() ) {
            final SectionHeaderView header = new SectionHeaderView(getActivity());
            header.setTitle(AccessibilityStrings.photoSocialSectionTitle());
            mainLayout.addView(header, generalParams);
        }

        // show the photo checkbox
        if(isPhotoFeatureEnabled()) {
            this.photoToggle = new CheckboxRowView(getActivity());
            mainLayout.addView(this.photoToggle, params);
        }

        // social toggle
        if(isSocialFeatureEnabled()) {
            this.socialToggle = new CheckboxRowView(getActivity());
            mainLayout.addView(this.socialToggle, params);
        }

        // info section with a text message
        if(AppConfig.isInfoSectionEnabled()) {
            final SectionHeaderView header = new SectionHeaderView(getActivity());
            header.setTitle(getString(StringIds.b9));
            mainLayout.addView(header, generalParams);

            final AzimovTextView text = new AzimovTextView(getActivity());
            text.setTextAppearance(ResourceIdsThree.i);
            text.setText(AccessibilityStrings.infoSectionText());
            text.setPadding(AppUtils.toScaledPixels(17), 0,0,0);
            mainLayout.addView(text, params);
        }

        // show the hybrid section, if necessary
        if(isHybridFeatureEnabled()) {
            final SectionHeaderView header = new SectionHeaderView(getActivity());
            header.setTitle(AccessibilityStrings.settingsHybridSectionTitle());
            mainLayout.addView(header, generalParams);

            this.inPersonToggle = new CheckableRowView(getActivity());
            mainLayout.addView(this.inPersonToggle, params);

            this.atHomeToggle = new CheckableRowView(getActivity());
            mainLayout.addView(this.atHomeToggle, params);
        }

        // logout button
        if (AttendeeSyncManager.getInstance().isLoggedIn() && AppConfig.isSettingsShowLogout()) {
            this.logoutButton = new AzimovButton(getActivity());
            // This one-shot layout listener removes itself first, then sets the 8dp margins again
            // after the first layout pass. setupLogoutButton has already set the same margins.
            this.logoutButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener before changing the margins keeps it from running on
                    // every later layout pass.
                    PrivacySettingsFragment.this.logoutButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) PrivacySettingsFragment.this.logoutButton.getLayoutParams();
                    int margin = AppUtils.dpToPx(8);
                    p.setMargins(margin, margin, margin, 0);
                }
            });
            final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mainLayout.addView(this.logoutButton, params2);
        }

        // The background colour is set on the outer ScrollView, so it covers the whole screen even
        // when the content is shorter.
        base.setBackgroundColor(Theme.getColor(getContext(), ResourceIdsOne.s));
        return base;
    }

    /**
     * Verify if the app can show the attendee list
     *
     * @return
     */
    private static Boolean canShowAttendeeList() {
        return AppConfig.isAttendeeListEnabled()
                && RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.attendee_list);
    }

    /**
     * Return true if we have any of the attendee permissions or direct message
     *
     * @return
     */
    private boolean hasAttendeeSection() {
        return canShowAttendeeList() ||
                canDirectMessage(getContext()) ||
                canEmail(getContext());
    }

    /**
     * Can the system show the direct message toggle / set opt-in
     *
     * @return
     */
    private static Boolean canDirectMessage(@NonNull final Context context) {
        return AppConfig.isSettingsShowDirectMessageOptin() && AttendeeMessagingApi.isInstantEnabled(context);
    }

    /**
     * Can the system show the email
     *
     * @return
     */
    private static Boolean canEmail(@NonNull final Context context) {
        return AppConfig.isSettingsShowEmailOptin() && AttendeeMessagingApi.isEmailEnabled(context);
    }

    /**
     * Return true if the privacy section should be shown
     *
     * @return
     */
    private boolean hasPrivacySection() {
        return canShowDirectory() || canShowLocation() || canShowPush();
    }

    /**
     * Can the system show and enable the directory
     *
     * @return
     */
    private static boolean canShowDirectory() {
        return AppConfig.isDirectoryEnabled()
                && ProductCore.getInstance().getComponent(AccountProvider.class).getFeatures().isDirectoryAvailable();
    }

    /**
     * Check if there are any privacy settings to a user
     *
     * @param context the context
     * @return true, the user has some settings
     */
    public static boolean hasAnyPrivacySetting(@NonNull final Context context) {
        return canShowAttendeeList() ||
                canDirectMessage(context) ||
                canEmail(context) ||
                canShowDirectory() ||
                isPhotoFeatureEnabled() ||
                isSocialFeatureEnabled() ||
                canShowPush() ||
                canShowLocation() ||
                isHybridFeatureEnabled();
    }

    /**
     * Track the settings screen view
     */
    protected void showPrivacyInfo() {
        if (getNavigation() != null && getContext() != null) {
            ScreenTracker.trackScreenView(
                    new SettingsScreenView(getNavigation())
            );
        }
    }

    /**
     * Each helper's handleResult returns null for request codes it does not own, so only the
     * matching block runs. The location toggle needs both cameraPermission and directoryAccess.
     * The push toggle needs both locationPermission and profileAccess. When one of a pair is
     * answered and the other is still missing, the other is requested next, so the user is walked
     * through both prompts in turn.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // intercept call to the permissions helpers
        // first let's try the camera permission helper
        final Boolean cameraPermissionResult =
                this.cameraPermission.onRequestPermissionsResult(this, requestCode, grantResults);
        // locationToggle and pushToggle are used here without null checks. These blocks rely on
        // the permission having been requested from a toggle that exists.
        if(cameraPermissionResult != null) {
            if(directoryAccess.isGranted()) {
                this.applyToggleState(locationToggle.checkBox, cameraPermissionResult);
            } else {
                locationToggle.setChecked(directoryAccess.request(this));
            }
        }

        // next try the directory access permission helper, which
        // also needs the camera permission
        final Boolean directoryAccessResult = this.directoryAccess.onRequestPermissionsResult(requestCode, grantResults);
        if(directoryAccessResult != null) {
            if(cameraPermission.hasLocationPermission()) {
                this.applyToggleState(locationToggle.checkBox, directoryAccessResult);
            } else {
                locationToggle.setChecked(cameraPermission.requestPermission(this));
            }
        }

        // next, the location permission used by the push toggle
        final Boolean locationPermissionResult =
                this.locationPermission.onRequestPermissionsResult(this, requestCode, grantResults);
        if(locationPermissionResult != null) {
            if(profileAccess.isGranted()) {
                this.preferenceStore.getSettings().setPushEnabled(locationPermissionResult);
                pushToggle.setChecked(locationPermissionResult);
            } else {
                pushToggle.setChecked(profileAccess.request(this));
            }
        }

        // next, the profile permission
        final Boolean profilePermissionResult =
                this.profileAccess.onRequestPermissionsResult(requestCode, grantResults);
        if(profilePermissionResult != null) {
            if(locationPermission.hasLocationPermission()) {
                this.preferenceStore.getSettings().setPushEnabled(profilePermissionResult);
                pushToggle.setChecked(profilePermissionResult);
            } else {
                pushToggle.setChecked(locationPermission.requestPermission(this));
            }
        }

        // and the notification permission
        if(requestCode == 1300) {
            final Boolean notificationPermissionResult =
                    this.notificationAccess.onRequestPermissionsResult(requestCode, grantResults);
            if(notificationPermissionResult != null) {
                if(notificationPermissionResult) {
                    setSyncEnabled(true);
                } else {
                    setSyncEnabled(false);
                    this.notificationAccess.forwardPermissionResult(grantResults, this);
                }
            }
        }
    }

    /**
     * On resume, the directory sync state is re-derived. It is on if the stored setting is on or
     * the notification permission has been granted since the last check, so a permission granted
     * outside the app turns sync on.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.showPrivacyInfo();

        // set the sync preference
        final boolean notificationGranted = notificationAccess.isPermissionGranted();
        setSyncEnabled(
                this.preferenceStore.getSettings().isDirectoryEnabled() || (notificationGranted && !notificationGrantedBefore));
        notificationGrantedBefore = notificationGranted;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // These run after onCreateView, so the rows exist or are null by now. Each setup method
        // skips its row when it is null.
        super.onViewCreated(view, savedInstanceState);
        setupAttendeeListToggle();
        setupDirectMessageToggle();
        setupEmailToggle();
        setupDirectoryToggle();
        setupPhotoToggle();
        setupSocialToggle();
        setupPushToggle();
        setupLocationToggle();
        setupHybridToggles();
        setupLogoutButton();
    }

    /**
     * Returns true if photo feature is enabled
     *
     * @return
     */
    private static boolean isPhotoFeatureEnabled() {
        return AppConfig.isSettingsShowAnalyticsOptin();
    }

    /**
     * Returns true if the social feature is enabled
     *
     * @return
     */
    private static boolean isSocialFeatureEnabled() {
        return AppConfig.isSocialEnabled();
    }

    /**
     * Returns true if the hybrid feature is enabled
     *
     * @return
     */
    private static boolean isHybridFeatureEnabled() {
        return AppConfig.isHybridEnabled();
    }

    /**
     * Can the system show the location
     *
     * @return
     */
    private static boolean canShowLocation() {
        return AppConfig.isLocationEnabled()
                && ProductCore.getInstance().getComponent(BeaconComponent.class).getProgressBarElement().isLocationEnabled();
    }

    /**
     * Show the push notification field
     *
     * @return
     */
    private static boolean canShowPush() {
        return AppConfig.isSettingsShowPushLocation()
                && ProductCore.getInstance().getComponent(AccountProvider.class).getFeatures().isPushAvailable();
    }

    //
    // View Setups
    //

    /**
     * Set up the logout button
     */
    private void setupLogoutButton() {
        if (this.logoutButton == null) {
            return;
        }
        ResourceUtils.setBackground(logoutButton, androidx.core.content.ContextCompat.getDrawable(requireActivity(),
                ResourceIdsTwo.i));
        int margin = AppUtils.dpToPx(8);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)this.logoutButton.getLayoutParams();
        p.setMargins(margin, margin, margin, 0);

        this.logoutButton.setText(StringIds.O5);
        Integer textColor = Theme.ColorLookup.of(getContext()).withResId(ResourceIdsOne.q).resolve();
        if (textColor != null){
            this.logoutButton.setTextColor(textColor);
        }

        this.logoutButton.setOnClickListener(this::onLogoutClicked);
    }

    /**
     * Return true if the photo or social toggles are shown
     *
     * @return
     */
    private boolean hasPhotoOrSocial() {
        return (AppConfig.isSettingsShowAnalyticsOptin() || AppConfig.isSocialEnabled());
    }

    /**
     * Set up the directory toggle
     */
    private void setupDirectoryToggle() {
        if (directoryToggle == null) {
            return;
        }

        // While the notification permission is granted, the directory row starts unchecked
        // whatever the stored setting says. l2 then sets it through setSyncEnabled on resume.
        final boolean isChecked = notificationAccess.isPermissionGranted() ? false : this.preferenceStore.getSettings().isDirectoryEnabled();

        final BooleanCallback consentCallback = result -> onDirectoryConsentResult(result);
        new ToggleRowBuilder(this.directoryToggle).withTitle(AccessibilityStrings.directoryToggleTitle()).withSubtitle(AccessibilityStrings.directoryToggleSubtitle()).withDescriptionPrefix(getString(StringIds.g9)).withChecked(isChecked).withCheckedListener((buttonView, checked) -> onDirectoryToggled(consentCallback, buttonView, checked)).apply();
    }

    /**
     * Set up the push notification toggle
     */
    private void setupPushToggle() {
        if (pushToggle == null) {
            return;
        }
        // Push shows as checked only when both permissions are granted and the stored setting is
        // on. A missing permission always shows it off.
        final boolean pushEnabled = this.locationPermission.hasLocationPermission() && profileAccess.isGranted()
                ? this.preferenceStore.getSettings().isPushEnabled() : false;
        new ToggleRowBuilder(this.pushToggle)
            .withTitle(AccessibilityStrings.settingsPushLocation())
            .withSubtitle(AccessibilityStrings.settingsPushLocationSubtitle())
            .withDescriptionPrefix(getString(StringIds.d9))
            .withChecked(pushEnabled)
            .withCheckedListener(this::onPushToggled)
            .apply();
    }

    /**
     * Set up the attendee list checkbox
     */
    private void setupAttendeeListToggle() {
        if (attendeeListToggle == null) {
            return;
        }

        // set up the main attendee list toggle
        new ToggleRowBuilder(this.attendeeListToggle)
                .withTitle(AccessibilityStrings.settingsAttendeeOptin())
                .withSubtitle(AccessibilityStrings.settingsAttendeeOptinSubtitle())
                .withDescriptionPrefix(getString(StringIds.I8))
                .withChecked(!AttendeeSyncManager.getInstance().isAttendeeOptedOut())
                .withCheckedListener(this::onAttendeeListToggled)
                .apply();
    }

    /**
     * Set up the direct message toggle
     */
    private void setupDirectMessageToggle() {
        if (directMessageToggle == null) {
            return;
        }
        final String title = AccessibilityStrings.settingsDirectMessageOptin();
        final ToggleRowBuilder builder =
                new ToggleRowBuilder(this.directMessageToggle)
                    .withTitle(title)
                    .withSubtitle(AccessibilityStrings.settingsDirectMessageOptinSubtitle())
                    .withDescriptionPrefix(getString(StringIds.D8));

        // When the user has opted out of the attendee list, the row is disabled. It then keeps the
        // builder's default of unchecked and gets no click listener, so it cannot be changed until
        // the user opts back in.
        if (AttendeeSyncManager.getInstance().isAttendeeOptedOut()) {
            builder.withEnabled(false);
        } else {
            builder.withChecked(AttendeeMessagingApi.isMessagingAllowed(DataSharingOption.DIRECT_MESSAGE));
            builder.withClickListener(v -> onDirectMessageClicked(title, v));
        }
        builder.apply();
    }

    /**
     * Set up the email toggle
     */
    private void setupEmailToggle() {
        if (emailToggle == null) {
            return;
        }
        final String title = AccessibilityStrings.settingsEmailOptin();
        final ToggleRowBuilder builder =
                new ToggleRowBuilder(this.emailToggle)
                    .withTitle(title)
                    .withSubtitle(AccessibilityStrings.settingsEmailOptinSubtitle())
                    .withDescriptionPrefix(getString(StringIds.C8));

        if (AttendeeSyncManager.getInstance().isAttendeeOptedOut()) {
            builder.withEnabled(false);
        } else {
            builder.withChecked(AttendeeMessagingApi.isMessagingAllowed(DataSharingOption.EMAIL));
            builder.withClickListener(v -> onEmailClicked(title, v));
        }
        builder.apply();
    }

    /**
     * Set up the photo toggle
     */
    private void setupPhotoToggle() {
        if (photoToggle == null) {
            return;
        }
        new ToggleRowBuilder(this.photoToggle).withTitle(AccessibilityStrings.photoToggleTitle()).withDescriptionPrefix(getString(StringIds.E8)).withChecked(this.analyticsComponent.getStateTracker().isEnabled()).withCheckedListener(this::onPhotoToggled).apply();
    }

    /**
     * Set up the social opt-in toggle
     */
    private void setupSocialToggle() {
        if (socialToggle == null) {
            return;
        }

        // The social row is checked when the view state is not hidden. It is usable only while the
        // photo feature's state is enabled; onPhotoToggled keeps this link up to date.
        final StateTracker viewState = analyticsComponent.getStateTracker();

        // set up the main social opt-in toggle
        new ToggleRowBuilder(this.socialToggle)
                .withTitle(AccessibilityStrings.socialToggleTitle())
                .withChecked(!viewState.isHidden())
                .withEnabled(viewState.isEnabled())
                .withCheckedListener(this::onSocialToggled)
                .apply();
    }

    /**
     * Set up the in-person and at-home toggles
     */
    private void setupHybridToggles() {
        // Both pills must exist. They are always created together in onCreateView.
        if (inPersonToggle == null || atHomeToggle == null) {
            return;
        }

        // see if sessions are in person
        Boolean atHome = (Boolean) SyncPrefs.getPreference(
                PREF_HYBRID_AT_HOME,
                Boolean.FALSE
        );

        // The two pills are exclusive: exactly one is checked, derived from one stored flag.
        Boolean inPerson = !atHome;

        new ToggleRowBuilder(this.inPersonToggle)
            .withTitle(AccessibilityStrings.settingsHybridInPersonText())
            .withChecked(inPerson)
            .withClickListener(this::onInPersonSelected)
            .applyToPill();

        new ToggleRowBuilder(this.atHomeToggle)
            .withTitle(AccessibilityStrings.settingsHybridAtHomeText())
            .withChecked(atHome)
            .withClickListener(this::onAtHomeSelected)
            .applyToPill();
    }

    /**
     * Set up the location toggle
     */
    private void setupLocationToggle() {
        if (locationToggle == null) {
            return;
        }
        // Like push, location shows as checked only when both helpers report granted and location
        // sharing is on.
        final boolean locationEnabled = this.cameraPermission.hasLocationPermission() && directoryAccess.isGranted() ? syncManager.getProgressBarElement().isPermissionGranted() : false;
        new ToggleRowBuilder(this.locationToggle)
                .withTitle(AccessibilityStrings.locationToggleTitle())
                .withSubtitle(AccessibilityStrings.locationToggleSubtitle())
                .withDescriptionPrefix(getString(StringIds.c9))
                .withChecked(locationEnabled)
                .withCheckedListener(this::onLocationToggled).apply();
    }

    //
    // Toggle Handlers
    //

    /**
     * On logout clicked
     *
     * @param v
     */
    private void onLogoutClicked(final View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = builder
                .setTitle(StringIds.O5)
                .setMessage(StringIds.P5)
                .setPositiveButton(android.R.string.ok, this::onLogoutConfirmed)
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.show();
    }

    private void onLogoutConfirmed(final DialogInterface dialog, final int which) {
        AttendeeSyncManager.getInstance().logout();
        BackNavigation.handleBackPress(getActivity());
    }

    /**
     * Turning the row on without the notification permission stores whatever request returns right
     * away. The final answer comes later through consentCallback and onRequestPermissionsResult.
     */
    private void onDirectoryToggled(final BooleanCallback consentCallback, final CompoundButton buttonView, final boolean checked) {
        if (checked) {
            // request the notification permission if it is not granted yet
            if(!notificationAccess.isPermissionGranted()) {
                this.preferenceStore.getSettings().setDirectoryEnabled(notificationAccess.requestPermissionFromFragment(this, consentCallback));
            } else {
                this.preferenceStore.getSettings().setDirectoryEnabled(true);
            }
        } else {
            // turn the setting off
            this.preferenceStore.getSettings().setDirectoryEnabled(false);
        }
    }

    /**
     * On directory consent result
     *
     * @param result
     */
    private void onDirectoryConsentResult(final Boolean result) {
        // Only an explicit false turns sync off. A null result leaves the state as it is.
        if (result != null && !result) {
            setSyncEnabled(false);
        }
    }

    /**
     * On opt-in toggled
     *
     * @param checked the checked state
     */
    private void onAttendeeListToggled(final CompoundButton buttonView, final boolean checked) {
        requestSyncChange(checked, () -> refreshSharingRows());
    }

    /**
     * Toggle the social features
     *
     * @param buttonView
     * @param checked
     */
    private void onSocialToggled(final CompoundButton buttonView, final boolean checked) {
        updateSharingSync(checked);
    }

    /**
     * On photo toggled
     *
     * @param enabledChecked the checked state
     */
    private void onPhotoToggled(CompoundButton buttonView, boolean enabledChecked) {
        final StateTracker viewStateService = analyticsComponent.getStateTracker();

        if(enabledChecked) {
            viewStateService.enable();
        } else {
            viewStateService.disable();
        }

        // the social toggle is only enabled while this one is checked
        if(socialToggle != null) {
            socialToggle.setEnabled(enabledChecked);
        }
    }

    /**
     * On location toggled
     *
     * @param view     the click view
     * @param checkedState the checked state
     */
    private void onLocationToggled(CompoundButton view, final boolean checkedState) {
        // Only user presses count. setChecked calls from permission handling also fire this
        // listener, and without this check they would trigger new permission requests.
        if (!view.isPressed()) {
            return;
        }

        if(checkedState) {
            // attempt to request permissions first
            if(directoryAccess.isGranted() && cameraPermission.hasLocationPermission()) {
                // Both permissions are already granted here, so request is expected to return true
                // and the state is applied as on.
                this.applyToggleState(view, directoryAccess.request(this) && cameraPermission.requestPermission(this));
            } else if(!directoryAccess.isGranted()) {
                locationToggle.setChecked(directoryAccess.request(this));
            } else if (!cameraPermission.hasLocationPermission()) {
                locationToggle.setChecked(cameraPermission.requestPermission(this));
            }
        } else {
            this.applyToggleState(view, false);
        }
    }

    /**
     * Toggle push/profile permissions
     *
     * @param view
     * @param state
     */
    private void onPushToggled(final CompoundButton view, final boolean state) {
        // Unlike onLocationToggled, there is no isPressed check. Programmatic setChecked(true) on
        // pushToggle re-enters this method.
        if(state) {
            if(profileAccess.isGranted() && locationPermission.hasLocationPermission()) {
                this.preferenceStore.getSettings().setPushEnabled(profileAccess.request(this) && locationPermission.requestPermission(this));
            } else if(!profileAccess.isGranted()) {
                pushToggle.setChecked(profileAccess.request(this));
            } else if (!locationPermission.hasLocationPermission()) {
                pushToggle.setChecked(locationPermission.requestPermission(this));
            }
        } else {
            this.preferenceStore.getSettings().setPushEnabled(false);
        }
    }

    /**
     * Handle selection of in-person sessions
     *
     * @param v the view
     */
    private void onInPersonSelected(final View v) {
        // update preference
        SyncPrefs.putPreference(
                PREF_HYBRID_AT_HOME,
                Boolean.FALSE
        );

        // update displays
        setupHybridToggles();

        // track the selected mode
        final TrackingEvent event = new HybridModeEvent("inPerson");

        // pass off to event tracker
        analyticsComponent
                .getEventTracker()
                .trackEvent(event, PrivacySettingsFragment::passThroughInPerson);
    }

    /**
     * Handle selection of at home sessions
     *
     * @param v the view
     */
    private void onAtHomeSelected(final View v) {
        // update preference
        SyncPrefs.putPreference(
                PREF_HYBRID_AT_HOME,
                Boolean.TRUE
        );

        // update displays
        setupHybridToggles();

        // track the selected mode
        final TrackingEvent event = new HybridModeEvent("atHome");

        // pass off to event tracker
        analyticsComponent
                .getEventTracker()
                .trackEvent(event, PrivacySettingsFragment::passThroughAtHome);
    }

    /**
     * Handle requests to change the attendee list sync settings
     *
     * @param allowed  true, we are turning on
     * @param callback callback runnable
     */
    public static void requestSyncChange(final boolean allowed, final Runnable callback) {
        final String message = allowed ? AccessibilityStrings.settingsAttendeeOptin() : AccessibilityStrings.settingsAttendeeOptout();

        // show the dialog
        final DialogFragment dialog = DialogFactory.newLoadingDialog(message, 0);

        dialog.setCancelable(false);

        // build the callback
        final BooleanCallback changeCallback = (success) -> onSyncConfirmed(allowed, dialog, callback, success);

        // opt in or out depending on the requested state
        if (allowed) {
            AttendeeSyncManager.getInstance().showProfile(changeCallback);
        } else {
            AttendeeSyncManager.getInstance().hideProfile(changeCallback);
        }
    }

    /**
     * Callback from the attendee list opt-in / opt-out
     *
     * @param allowed  true, we were turning on
     * @param dialog   the shown dialog
     * @param callback callback runnable
     * @param success  true, the change was made
     */
    private static void onSyncConfirmed(final boolean allowed,
                                        final DialogFragment dialog,
                                        final Runnable callback,
                                        final Boolean success) {
        // The opt-out preference is written only on explicit success. The callback runs on the
        // main thread either way, so the rows are refreshed even after a failure.
        if (success != null && success) {
            SyncPrefs.putPreference("Sync_user_attendee_list_opt_out", !allowed);
        }
        AppUtils.runOnMainThread(() -> dismissAndRun(dialog, callback));
    }

    /**
     * Hide the dialog if it is still added, then run the callback
     *
     * @param dialog   the dialog
     * @param callback callback runnable
     */
    private static void dismissAndRun(final DialogFragment dialog, final Runnable callback) {
        // Dismissing only while the dialog is still added avoids dismissing a dialog that has
        // already been removed.
        if (dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
        callback.run();
    }

    /**
     * Refresh the email / direct messaging checkboxes
     */
    private void refreshSharingRows() {
        setupEmailToggle();
        setupDirectMessageToggle();
    }

    //
    // Sync Changes
    //

    /**
     * Set up the sync enabled
     *
     * @param enabled
     */
    private void setSyncEnabled(final boolean enabled) {
        // The directory row is optional, but the stored setting is always updated.
        if (this.directoryToggle != null) {
            this.directoryToggle.setChecked(enabled);
        }
        this.preferenceStore.getSettings().setDirectoryEnabled(enabled);
    }

    /**
     * Update the sync
     *
     * @param enabled
     */
    private void updateSharingSync(boolean enabled) {
        // The tracking event records the photo view state as it is now, together with the new
        // social choice, before the hidden flag is changed.
        final boolean viewEnabled = analyticsComponent.getStateTracker().isEnabled();

        // track the start
        final TrackingEvent event = new SharingSyncEvent(viewEnabled, enabled);

        // pass off to event tracker
        analyticsComponent
                .getEventTracker()
                .trackEvent(event, PrivacySettingsFragment::passThroughSync);

        // update the hidden state
        analyticsComponent.getStateTracker().setHidden(!enabled);

        // refresh the analytics user for the current session
        analyticsComponent
                .getAnalyticsUserUseCase()
                .refresh(ProductCore.getInstance().getComponent(UserManager.class).getSession());
    }

    /**
     * Helper for toggling the location sharing state
     *
     * @param togglePressed the toggle
     * @param checkedState the state
     */
    private void applyToggleState(CompoundButton togglePressed, boolean checkedState) {
        // The sharing component reports the final state back through setChecked, so the toggle
        // follows what was actually applied, not what the user asked for.
        this.syncManager.getProgressBarElement().requestPermission(
                getActivity(),
                checkedState,
                togglePressed::setChecked
        );
    }

    /**
     * Pass through sync event
     *
     * @param event
     * @return
     */
    private static TrackingEvent passThroughSync(TrackingEvent event) {
        return event;
    }

    /**
     * Pass through in-person event
     *
     * @param event
     * @return
     */
    private static TrackingEvent passThroughInPerson(TrackingEvent event) {
        return event;
    }

    /**
     * Pass through at-home event
     *
     * @param event
     * @return
     */
    private static TrackingEvent passThroughAtHome(TrackingEvent event) {
        return event;
    }

    //
    // Direct Message
    //

    /**
     * Callback from opt-in change
     * @param rowView the button ref
     * @param checked the checked state that was clicked
     * @param result true, opt-in was changed; false it was not
     */
    private static void onDirectMessageConsent(
            final View rowView,
            final boolean checked,
            final DialogFragment dialog,
            final Boolean result) {

        // need to be on the main thread to work with UI
        AppUtils.runOnMainThread(() -> revertDirectMessageOnReject(result, rowView, checked, dialog));
    }

    /**
     * Handle opt-in toggle clicked
     *
     * @param optInMessage the message
     * @param rowView  the view
     */
    private static void onDirectMessageClicked(final String optInMessage, final View rowView) {
        final boolean checked = ((CheckboxRowView) rowView).isChecked();

        // show the dialog
        final String message = checked ? optInMessage : AccessibilityStrings.settingsDirectMessageOptout();
        final DialogFragment dialog = DialogFactory.newLoadingDialog(message, 0);

        // update the consent
        final AttendeeMessagingApi consentManager = AttendeeMessagingApi.getInstance();
        consentManager.setInstantAllowed(checked, (result) -> onDirectMessageConsent(rowView, checked, dialog, result));
    }

    /**
     * If the opt-in state is rejected revert the view
     *
     * @param result       the result
     * @param rowView the click view
     * @param checked the checked state that was clicked
     */
    private static void revertDirectMessageOnReject(
            final Boolean result,
            final View rowView,
            final boolean checked,
            final DialogFragment dialog) {
        // A null result counts as a rejection. The row is set back to its state before the click,
        // and the dialog is always dismissed.
        if (result == null || !result) {
            // message the user that we will revert
            FeedbackFactory.fromDefaultController()
                    .setTextResource(StringIds.S4)
                    .show();

            // we need the opposite of the checked state here since we are inverting
            // it when we fail
            ((CheckboxRowView) rowView).setChecked(!checked);
        }

        // hide the dialog
        dialog.dismissAllowingStateLoss();
    }

    //
    // E-mail Messaging
    //

    /**
     * Handle email click state
     *
     * @param optInMessage the message
     * @param rowView  the view
     */
    private static void onEmailClicked(final String optInMessage, final View rowView) {
        final boolean checked = ((CheckboxRowView) rowView).isChecked();

        // show the dialog
        final String message = checked ? optInMessage : AccessibilityStrings.settingsEmailOptout();
        final DialogFragment dialog = DialogFactory.newLoadingDialog(message, 0);

        // update the consent
        final AttendeeMessagingApi consentManager = AttendeeMessagingApi.getInstance();
        consentManager.setEmailAllowed(checked, (result) -> onEmailConsent(rowView, checked, dialog, result));
    }

    /**
     * If the opt-in state is rejected revert the view
     *
     * @param result       the result
     * @param rowView the click view
     * @param checked the checked state that was clicked
     */
    private static void revertEmailOnReject(
            final Boolean result,
            final View rowView,
            final boolean checked,
            final DialogFragment dialog) {
        if (result == null || !result) {
            // message the user that we will revert
            FeedbackFactory.fromDefaultController()
                    .setTextResource(StringIds.S4)
                    .show();

            // we need the opposite of the checked state here since we are inverting
            // it when we fail
            ((CheckboxRowView) rowView).setChecked(!checked);
        }

        // hide the dialog
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Callback from email consent change
     * @param rowView the button ref
     * @param checked the checked state that was clicked
     * @param result true, opt-in was changed; false it was not
     */
    private static void onEmailConsent(
            final View rowView,
            final boolean checked,
            final DialogFragment dialog,
            final Boolean result) {

        // need to be on the main thread to work with UI
       AppUtils.runOnMainThread(() -> revertEmailOnReject(result, rowView, checked, dialog));
    }

    /**
     * Helper for building toggle rows
     */
    private static class ToggleRowBuilder {

        private String title = null;
        private String subtitle = null;
        private boolean checked = false;
        private boolean enabled = true;
        private String descriptionPrefix = null;
        private CompoundButton.OnCheckedChangeListener checkedListener = null;
        private View.OnClickListener clickListener = null;

        private CheckboxRowView toggleView;
        private CheckableRowView pillView;

        /**
         * Apply the built values to the row
         */
        public void apply() {
            this.toggleView.setTitle(this.title);
            this.toggleView.setSubtitle(this.subtitle);
            this.toggleView.setEnabled(this.enabled);
            this.toggleView.setChecked(this.checked);
            this.toggleView.setContentDescriptionPrefix(this.descriptionPrefix);
            // The listener is attached after setChecked, so setting the initial state does not
            // fire the new listener.
            this.toggleView.setOnCheckedChangeListener(this.checkedListener);
            this.toggleView.setOnClickListener(this.clickListener);
        }

        /**
         * Apply the built values to the pill
         */
        public void applyToPill() {
            this.pillView.setTitle(this.title);
            this.pillView.setSubtitle(this.subtitle);
            this.pillView.setChecked(this.checked);
            this.pillView.setContentDescriptionPrefix(this.descriptionPrefix);
            this.pillView.setOnCheckedChangeListener(this.checkedListener);
            this.pillView.setOnClickListener(this.clickListener);
        }

        /**
         * Constructor
         *
         * @param viewRef
         */
        ToggleRowBuilder(CheckboxRowView viewRef) {
            this.toggleView = viewRef;
        }

        /**
         * Constructor
         *
         * @param viewRef
         */
        ToggleRowBuilder(CheckableRowView viewRef) {
            this.pillView = viewRef;
        }

        /**
         * Set the checked state
         *
         * @param checked
         * @return
         */
        public ToggleRowBuilder withChecked(final boolean checked) {
            this.checked = checked;
            return this;
        }

        /**
         * Set the description prefix
         *
         * @param descriptionPrefix
         * @return
         */
        public ToggleRowBuilder withDescriptionPrefix(String descriptionPrefix) {
            this.descriptionPrefix = descriptionPrefix;
            return this;
        }

        /**
         * Set the enabled state
         *
         * @param enabled
         * @return
         */
        public ToggleRowBuilder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Set the checked listener
         *
         * @param checkedListener
         * @return
         */
        public ToggleRowBuilder withCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
            this.checkedListener = checkedListener;
            return this;
        }

        /**
         * Set the click listener
         *
         * @param clickListener
         * @return
         */
        public ToggleRowBuilder withClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Set the subtitle
         *
         * @param subtitle
         * @return
         */
        public ToggleRowBuilder withSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Set the title
         *
         * @param title
         * @return
         */
        public ToggleRowBuilder withTitle(String title) {
            this.title = title;
            return this;
        }
    }

}
