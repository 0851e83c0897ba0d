/*
 * Shows either the signed-in user's profile card or a sign-in invitation, chosen from
 * AttendeeSyncManager state. The constructor loads two AppConfig flags, then applyStyles resolves
 * colors, the avatar placeholder and the blur values that later steps read. refresh is the entry
 * point. With a sync token, refreshProfile fills in name, avatar and an optional blurred
 * background. Without one, the card shows login texts and a button that starts
 * registerAccountListener's login flow. Button and footer visibility go through the *Later
 * setters, which post to the main thread, so login callbacks can call them from any thread.
 */
package ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.model.ProductCore;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.Attendee;
import app.content.Theme;
import app.sync.LoginRequest;
import resources.R;
import session.Profile;
import session.UserKt;
import session.UserManager;
import app.sync.AttendeeSyncManager;
import app.util.AppUtils;
import app.util.ImageUtil;
import app.util.ViewUtil;

public class ProfileCardViewHolder extends RecyclerView.ViewHolder  {
    /**
     * showAttendee gates the blurred background and the blur style values; showAvatar gates avatar
     * loading and visibility. Both come from loadPreferences.
     */
    private boolean showAttendee;
    private boolean showAvatar;

    private final FragmentActivity fragment;
    private final Button actionButton;
    private final View footer;

    private final TextView titleText;
    private final TextView subtitleText;
    private final RoundedImageView avatar;
    private final ImageView backgroundImage;
    private final View container;

    private Drawable placeholder;

    /**
     * Resolved in applyStyles only when showAttendee is true and null otherwise. They are read
     * only on the blurred-background path, which refreshProfile starts under the same flag;
     * backgroundColor and backgroundAlpha are unboxed there.
     */
    private Integer backgroundColor;
    private Integer backgroundAlpha;
    private Integer borderColor;

    // resource id used in the default layout
    public static final int CARD_LAYOUT = R.layout.loy_card_profile_profile;

    public ProfileCardViewHolder(FragmentActivity fragment, View view) {
        super(view);

        this.fragment = fragment;
        this.container = view.findViewById(R.id.profile_container);
        this.actionButton = (Button) this.container.findViewById(R.id.profile_action_button);
        this.footer = view.findViewById(R.id.profile_footer);
        this.titleText = (TextView) this.container.findViewById(R.id.profile_name);
        this.subtitleText = (TextView) this.container.findViewById(R.id.profile_company);
        this.avatar = (RoundedImageView) this.container.findViewById(R.id.profile_avatar);
        this.backgroundImage = (ImageView) this.container.findViewById(R.id.profile_background_image);

        // Default background image shown until applyBlurredBackground replaces it with the blurred
        // user picture.
        this.backgroundImage.setImageDrawable(
                Theme.DrawableLookup.of(Controller.getAppContext())
                        .withResId(R.drawable.face_profile_background_image)
                        .build()
        );

        // Order matters: applyStyles reads showAvatar and showAttendee, so the flags are loaded
        // first.
        loadPreferences();

        applyStyles();
    }

    private void updateBlockedState() {
        final AttendeeSyncManager asm = AttendeeSyncManager.getInstance();
        boolean visible = asm.isAttendeeListVisible();
        // Footer shows only when no login sync is required, the attendee list is visible and the
        // user has not logged in. For example, a visible list after a completed login hides it.
        setFooterVisibleLater( ! asm.requiresLoginSync() && visible && ! asm.hasLoggedIn() );
    }

    /**
     * Returns true after wiring the button to requestLogin when login sync is required. Otherwise
     * it leaves the button untouched and returns false, so the caller decides whether to hide it,
     * as refreshAfterLogin does.
     */
    private boolean showLoginPrompt(Context context) {
        final AttendeeSyncManager syncManager = AttendeeSyncManager.getInstance();

        // only prompt when login sync is required
        if (syncManager.requiresLoginSync()) {
            actionButton.setText(context.getString(R.string.prof_login_button));
            actionButton.setVisibility(View.VISIBLE);

            this.actionButton.setOnClickListener(v -> onSignInClick(v));
            return true;
        } else {
            return false;
        }
    }

    private void refreshProfile() {
        final Context context = Controller.getAppContext();

        // hide the action button
        actionButton.setVisibility(View.GONE);

        updateBlockedState();

        final AttendeeSyncManager syncManager = AttendeeSyncManager.getInstance();

        String packageProfileViewAccessibilityStr = null;

        // get user profile data
        final UserManager userManager = ProductCore.getInstance().getComponent(UserManager.class);
        final Profile profile = UserKt.getProfile(userManager);
        String name = null, imageUrl = null, imageBigUrl = null;

        // Without a Profile, the name and both image URLs stay null. The title is then set to null
        // and no blurred background is started.
        if (profile != null) {
            name = profile.getName();

            // A profile with an empty name still gets a heading from the logged-in title string.
            if (TextUtils.isEmpty(name)) {
                name = AccessibilityStrings.myProfileLoggedInTitle();
            }

            imageUrl = profile.getPictureUrl();
            imageBigUrl = profile.getPictureBigUrl();
        }

        // has attendee?
        if (syncManager.getCachedAttendee() != null) {
            // With a cached attendee, the subtitle shows the web-profile caption and the card
            // becomes tappable. Without one, the caption stays null and the login prompt may bring
            // back the button hidden above.
            packageProfileViewAccessibilityStr = AccessibilityStrings.myProfileViewWebprofile();
            this.container.setOnClickListener(v -> onContainerClick(syncManager, v));
        } else {
            // not logged in, offer a login
            showLoginPrompt(context);
        }

        // load user image
        if (showAvatar) {
            // The big picture is preferred; for example, an empty big URL falls back to the
            // regular picture URL.
            String userImageUrl = TextUtils.isEmpty(imageBigUrl) ? imageUrl : imageBigUrl;
            ImageUtil.ImageViewRequest.forUrl(avatar, userImageUrl)
                    .setPlaceholder(placeholder)
                    .load();
        }

        // blurred background from the user image
        if (showAttendee && AppUtils.isNotEmpty(imageUrl)) {
            // Copied to a final local because imageUrl is reassigned above and the lambda can only
            // capture effectively final variables.
            final String imageUrlFinal = imageUrl;

            // The task reports the loaded url, the bitmap and an invalidated flag; onImageLoaded
            // blurs the bitmap and applies it.
            ImageUtil.UrlBitmapTask.forUrl(imageUrl, (url, img, invalidated) -> {
                onImageLoaded(context, imageUrlFinal, url, img, invalidated);
            }).execute();
        }

        // set name
        titleText.setText(name);

        // set subtitle
        subtitleText.setContentDescription(packageProfileViewAccessibilityStr);
        ViewUtil.setTextOrHide(subtitleText, packageProfileViewAccessibilityStr);
    }

    private void onSignInClick(View v) {
        AttendeeSyncManager.getInstance().requestLogin(fragment, success -> { });
    }

    /**
     * The tap notifies an attendee change for the current user id only when the user has logged
     * in; otherwise it does nothing.
     */
    private static void onContainerClick(AttendeeSyncManager asm, View view) {
        final AttendeeSyncManager syncManager = AttendeeSyncManager.getInstance();

        if (syncManager.hasLoggedIn()) {
            Attendee.notifyAttendeeChanged(asm.getUserId());
        }
    }

    private void applyBlurredBackground(Bitmap original, Bitmap blurred, Context context) {
        // Needs both bitmaps; if either is missing, the card keeps its current background and
        // image.
        if(original != null && blurred != null) {
            // The theme background color sits behind the blurred image, which is drawn with
            // backgroundAlpha transparency.
            container.setBackgroundColor(backgroundColor);

            final BitmapDrawable blurredBitmapDrawable = new BitmapDrawable(context.getResources(), blurred);
            blurredBitmapDrawable.setAlpha(backgroundAlpha);
            this.backgroundImage.setImageDrawable(blurredBitmapDrawable);
        }
    }

    /**
     * Blurs the loaded image and shows it as the card background.
     *
     * @param context         Context
     * @param originalUrl     original URL
     * @param imageUrl        image URL
     * @param image           bitmap image
     * @param invalidated     if set, the background is applied on the main thread
     */
    private void onImageLoaded(Context context, String originalUrl, String imageUrl, Bitmap image, boolean invalidated) {
        // Blurring runs on whatever thread delivered the callback; only the view updates in onBlur
        // are deferred.
        final Bitmap blurredBitmap = ImageUtil.blurBitmap(context, image, originalUrl, borderColor);

        final Runnable onBlur = () -> applyBlurredBackground(image, blurredBitmap, context);

        if (invalidated) {
            AppUtils.runOnMainThread(onBlur);
        } else {
            onBlur.run();
        }
    }

    private void setButtonVisible(boolean visible) {
        if(actionButton != null) {
            if (visible) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    private void setFooterVisible(boolean visible) {
        if(footer != null) {
            if (visible) {
                footer.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the interactive login. It first resets the button to hidden and the footer to
     * visible, then lets the callbacks below update the card from the result.
     */
    private void registerAccountListener() {
        resetState();

        AttendeeSyncManager.getInstance().startLogin(fragment,
                new AttendeeSyncManager.SyncResultCallback() {

            // Used after failure, decline, or acceptance without a sync token: the button comes
            // back and the footer hides, so the user can try again.
            private void showLoginButton() {
                setButtonVisibleLater(true);
                setFooterVisibleLater(false);
            }

            private void refreshAfterLogin() {
                refreshProfile();

                // refreshProfile hides the button. If no login prompt is needed, it is hidden once
                // more through the main-thread setter.
                if(!showLoginPrompt(Controller.getAppContext())) {
                    setButtonVisibleLater(false);
                }
            }

            @Override
            public void onAccepted(boolean success) {
                // A sync token, not the success flag, decides the outcome. When present,
                // refreshAfterLogin is posted to the main thread because refreshProfile touches
                // views directly.
                if (AttendeeSyncManager.getInstance().hasSyncToken()) {
                    setFooterVisibleLater(false);

                    // refresh once available
                    AppUtils.runOnMainThread(() -> refreshAfterLogin());
                } else {
                    showLoginButton();
                }
            }

            @Override
            public void onFailure() {
                showLoginButton();
            }

            @Override
            public void onDeclined() {
                showLoginButton();
            }
        });
    }

    /**
     * If the flags change, applyStyles has to run again, because its flag-dependent values are
     * resolved only there.
     */
    public void loadPreferences() {
        this.showAvatar = AppConfig.isUserProfilePhotoEnabled();
        this.showAttendee = AppConfig.isUserProfileBlurredBgEnabled();
    }

    public void refresh() {
        final Context context = Controller.getAppContext();
        final AttendeeSyncManager asm = AttendeeSyncManager.getInstance();

        // The sync token selects the state: with it, the footer is shown and the profile loaded;
        // without it, the logged-out texts and sign-in button are shown.
        if(asm.hasSyncToken()) {
            setFooterVisibleLater( true );
            refreshProfile();
        } else {
            // set login message
            titleText.setText(AccessibilityStrings.myProfileLoginTitle());
            ViewUtil.setTextOrHide(subtitleText, AccessibilityStrings.myProfileLoginSubtitle());

            // show sign in button
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(context.getString(R.string.prof_email_login_button));
            // In this logged-out state the button starts registerAccountListener's login flow,
            // unlike showLoginPrompt's button, which calls requestLogin.
            this.actionButton.setOnClickListener(v -> onActionClick(v));

            // Shows the placeholder resolved in applyStyles in place of a user picture.
            if (showAvatar) {
                avatar.setImageDrawable(this.placeholder);
            }
        }
    }

    /**
     * State before a login attempt: button hidden, footer shown, both applied later on the main
     * thread.
     */
    public void resetState() {
        setButtonVisibleLater(false);
        setFooterVisibleLater(true);
    }

    public void applyStyles() {
        final Context context = Controller.getAppContext();

        // This only hides the avatar; nothing here makes it visible again.
        if (!showAvatar) {
            avatar.setVisibility(View.GONE);
        }

        avatar.setBorderColor(Theme.getColor(Controller.getAppContext(), R.color.guide_profile_profile_avatar_border_color));
        titleText.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.guide_profile_profile_title_text_color));
        subtitleText.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.guide_profile_profile_subtitle_text_color));
        placeholder  = Theme.DrawableLookup.of(context)
                .withResId(R.drawable.guide_profile_profile_avatar_placeholder_image)
                .build();

        // Blur border, background color and alpha are resolved only when the blurred background is
        // enabled.
        if (this.showAttendee) {
            // blur border
            this.borderColor = Theme.DimenLookup.of(context)
                    .withResId(R.integer.guide_profile_profile_blurred_background_border_color)
                    .resolveInteger();

            this.backgroundColor = Theme.ColorLookup.of(context)
                    .withResId(R.color.guide_profile_root_background_color)
                    .resolve();

            this.backgroundAlpha = Theme.DimenLookup.of(context)
                    .withResId(R.integer.guide_profile_profile_blurred_background_alpha)
                    .resolveInteger();
        }
    }

    private void onActionClick(View v) {
        registerAccountListener();
    }

    /**
     * Both setters post to the main thread, so the change lands after the current main-thread work
     * even when called from it.
     */
    public void setButtonVisibleLater(boolean visible) {
        AppUtils.runOnMainThread(() -> setButtonVisible(visible));
    }

    public void setFooterVisibleLater(boolean visible) {
        AppUtils.runOnMainThread(() -> setFooterVisible(visible));
    }

}
