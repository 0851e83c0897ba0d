/*
 * Builds an About screen as one merged list whose sections come from a JSON array in app config.
 * setUpViews parses the array and maps each section type to an add method. Each add method appends
 * a row to a MergeListAdapter, using the section's title or a string resource when that title is
 * empty. Rows are wired to click handlers that compose emails, open web links, start the rating
 * flow, show a share chooser or route to settings. When none of the listed sections is recognised,
 * a logo, the action rows and the info text are added instead.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.DeviceInfoKt;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;

import app.game.GameApi;
import app.game.TrackingEvent;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.BooleanResources;
import app.resources.DimenIds;
import app.resources.ResourceIdsTwo;
import app.resources.Settings;
import app.resources.StringIds;

import analytics.Nav;

import terms.TermsOfServiceConfig;

import app.config2.AppConfig;
import app.config2.InfoConfig;

import app.dialog.ShareDialog;

import androidx.loader.content.Loader;

import app.merge.MergeListAdapter;

import app.util.ActionRouter;
import app.util.ApiRequestSigner;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ViewUtil;

import app.content.Theme;

/*
 * About screen, built from the configured list of sections.
 */
public class AboutFragment extends BaseFragment2 {

    /**
     * Whether rows get a left icon; setUpViews sets it from config before any row is built, and
     * the add methods read it.
     */
    boolean showIcons;

    /**
     * Composes an email to the data protection officer address from resources. The body is three
     * blank lines, a separator line, then the app and event codes from the current AppInfo.
     * Placeholders are resolved in both the subject and the body before sending.
     */
    public static void sendSupportEmail(Context context) {
        final AppInfo appInfo = ProductCore
                .getInstance()
                .getComponent(AppInfoProvider.class)
                .buildAppInfo();

        String dataOfficerEmail = context.getString(StringIds.dpo_email_address);
        String dataOfficerSubject = InfoConfig.getDataOfficerSubject();
        // Despite its name this holds the contact title string, not an address; it goes in the
        // last argument of sendEmail, while the recipient address goes in the array.
        String email = context.getString(StringIds.contact_dpo_title);
        String details = "\n\n\n----\n";
        details += "App Code: " + appInfo.getAppCode() + "\n";
        details += "Event Code: " + appInfo.getEventCode();
        details = Settings.resolvePlaceholders(details);
        dataOfficerSubject = Settings.resolvePlaceholders(dataOfficerSubject);

        AppUtils.sendEmail(context, new String[]{dataOfficerEmail}, dataOfficerSubject, details, null, email);
    }

    /**
     * An empty resource URL makes this a no-op, so the row does nothing until a URL is configured.
     */
    private void openDpoUrl(Context context) {
        String dataOfficerUrl = context.getString(StringIds.dpo_url);
        if (!TextUtils.isEmpty(dataOfficerUrl)) {
            AppUtils.openWebLink(getActivity(), dataOfficerUrl);
        }
    }

    /**
     * Appends the standard rows in a fixed order: settings, rate, tell a friend, feedback, powered
     * by, then terms and DPO email. Each row has its own config flag and gets a null title, so it
     * falls back to its string resource.
     */
    private void addActionItems(MergeListAdapter rna) {
        if (AppConfig.isAboutDisplayAppSettings()) {
            addSettingsItem(rna, null);
        }

        if (AppConfig.isAboutDisplayRateThisApp()) {
            addRateItem(rna, null);
        }

        if (AppConfig.isAboutDisplayTellAFriend()) {
            addTellAFriendItem(rna, null);
        }

        if (AppConfig.isAboutDisplaySendFeedback()) {
            addFeedbackItem(rna, null);
        }

        if (AppConfig.isAboutDisplayPoweredBy()) {
            addSocialItem(rna, null);
        }

        // Terms of service and DPO email share one gate, so both appear or neither does; the DPO
        // URL row is never added here and only appears as an explicit section.
        TermsOfServiceConfig termsOfServiceConfig = new TermsOfServiceConfig();
        if (termsOfServiceConfig.isTosEnabled()) {
            addTermsItem(rna,null);
            addDpoEmailItem(rna, null);
        }
    }

    /**
     * An empty or null title falls back to a string resource; the rate, feedback, settings,
     * tell-a-friend, terms, powered-by and DPO URL rows use the same fallback, each with its own
     * resource.
     */
    private void addDpoEmailItem(MergeListAdapter rna, String title) {
        if(TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringIds.contact_dpo_title);
        }

        ViewUtil.ListItemBuilder b = ViewUtil.ListItemBuilder.create(getActivity(), title);

        if (showIcons) {
            b.setIcon(Theme.getDrawableByName("ic_contact_data_protection_officer", true));
        }

        rna.addItemView(b.setOnClickListener(this::onContactDpoClick).build(), true);
    }

    /**
     * Uses the same title fallback and icon as the DPO email row, but a click opens the DPO web
     * URL instead of composing an email.
     */
    private void addDpoUrlItem(MergeListAdapter rna, String title) {
        if(TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringIds.contact_dpo_title);
        }

        ViewUtil.ListItemBuilder b = ViewUtil.ListItemBuilder.create(getActivity(), title);

        if (showIcons) {
            b.setIcon(Theme.getDrawableByName("ic_contact_data_protection_officer", true));
        }

        rna.addItemView(b.setOnClickListener(this::onDpoUrlClick).build(), true);
    }

    /**
     * Subclasses can override this to replace the footer text that addInfoText puts before the
     * optional device ID.
     */
    protected String getFooterText() {
        return InfoConfig.getInfoText();
    }

    /**
     * Builds the footer view: the footer text first, then, when the show_device_id flag is on, two
     * newlines and a formatted device ID. The view is added only if the combined text is
     * non-empty. It is rendered as HTML with the configured line spacing and 10dp padding on each
     * side.
     */
    private void addInfoText(MergeListAdapter rna) {
        String infoText = "";

        boolean displayIdTag = getResources().getBoolean(BooleanResources.show_device_id);
        if (displayIdTag) {
            try {
                // The unique ID is parsed as a UUID and only its upper 64 bits are shown, as a
                // non-negative decimal; for example, an ID whose first sixteen hex digits are
                // 0000000000000010 displays as 16.
                final String app_unique_key = AppUtils.getUniqueId(getActivity());
                UUID uuid = UUID.fromString(app_unique_key);
                long mostSigBits = Math.abs(uuid.getMostSignificantBits());
                infoText += "";
                infoText += "\n\n"; // Spacing
                infoText += getString(StringIds.about_device_id_format, String.valueOf(mostSigBits));
            }catch(NullPointerException ex) {
                // Unique id not available
                getActivity().finish();
            }

        }

        // A null footer is skipped, leaving only the device ID part, if any.
        String desc = getFooterText();
        if (desc != null) {
            infoText = desc + infoText;
        }

        if (!TextUtils.isEmpty(infoText)) {
            TextView descView = new AzimovTextView(getActivity());
            ViewUtil.setHtmlTextDefault(infoText, descView);
            Theme.DimenLookup lookup = Theme.DimenLookup.of(getActivity()).withResId(DimenIds.info_text_line_spacing);
            descView.setLineSpacing(lookup.resolveFloat(), 1.0f);
            int padding = AppUtils.dpToPxDensity(10);
            descView.setPadding(padding, padding, padding, padding);

            rna.addView(descView);
        }
    }

    private void addSocialItem(MergeListAdapter rna, String title) {
        if(TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringIds.powered_by_title);
        }
        ViewUtil.ListItemBuilder b = ViewUtil.ListItemBuilder.create(getActivity(), title);
        if (showIcons) {
            b.setIcon(Theme.getDrawableByName("ic_social_eventbase", true));
        }
        rna.addItemView(b.setOnClickListener(this::onPoweredByClick).build(), true);
    }

    private void addRateItem(MergeListAdapter rna, String title) {
        if(TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringIds.rate_app_title);
        }
        // This local reads the same config call that setUpViews stores in the field and hides that
        // field inside this method.
        boolean showIcons = AppConfig.isAboutSectionsShowLeftImage();
        ViewUtil.ListItemBuilder b = ViewUtil.ListItemBuilder.create(getActivity(), title);

        if (showIcons) {
            b.setIcon(Theme.getDrawableByName("ic_social_rate", true));
        }

        rna.addItemView(b.setOnClickListener(this::onRateClick).build(), true);
    }

    private void addFeedbackItem(MergeListAdapter rna, String title) {
        if(TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringIds.send_feedback_title);
        }
        ViewUtil.ListItemBuilder b = ViewUtil.ListItemBuilder.create(getActivity(), title);

        if (showIcons) {
            b.setIcon(Theme.getDrawableByName("ic_social_feedback", true));
        }

        rna.addItemView(b.setOnClickListener(this::onFeedbackClick).build(), true);
    }

    private void addSettingsItem(MergeListAdapter rna, String title) {
        if(TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringIds.settings_title);
        }
        // The row is added only when at least one privacy setting exists; otherwise the section
        // adds nothing. Its click handler is static and routes to the settings path.
        if(PrivacySettingsFragment.hasAnyPrivacySetting(getAppContext())) {
            ViewUtil.ListItemBuilder b = ViewUtil.ListItemBuilder.create(getActivity(), title);

            if (showIcons) {
                b.setIconRes(ResourceIdsTwo.settings_icon);
            }

            rna.addItemView(b.setOnClickListener(AboutFragment::openSettings).build(), true);
        }
    }

    private void addTellAFriendItem(MergeListAdapter rna, String title) {
        if(TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringIds.tell_a_friend_title);
        }

        ViewUtil.ListItemBuilder b = ViewUtil.ListItemBuilder.create(getActivity(), title);

        if (showIcons) {
            b.setIcon(Theme.getDrawableByName("ic_social_tellafriend", true));
        }

        rna.addItemView(b.setOnClickListener(this::onTellAFriendClick).build(), true);
    }

    private void addTermsItem(MergeListAdapter rna, String title) {
        if(TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringIds.terms_of_service_title);
        }
        ViewUtil.ListItemBuilder b = ViewUtil.ListItemBuilder.create(getActivity(), title);

        if (showIcons) {
            b.setIcon(Theme.getDrawableByName("ic_view_terms_of_service", true));
        }
        rna.addItemView(b.setOnClickListener(this::onTermsClick).build(), true);
    }

    /**
     * Static so it can be used as a listener without the fragment instance; the view argument is
     * not used.
     */
    private static void openSettings(View v) {
        ActionRouter.routeDefault(new Nav("/settings"));
    }

    /**
     * Opens the link only when the network check passes and the URL is non-empty. The view
     * parameter exists only so this can serve as a click listener.
     */
    private void openUrl(String url, View v) {
        if (ApiRequestSigner.ensureNetworkDefault() && AppUtils.isNotEmpty(url)) {
            AppUtils.LinkOpener.forUrl(getActivity(), url).open();
        }
    }

    /**
     * The network check runs before the URL is read, so taps do nothing when it fails, even with a
     * configured URL.
     */
    private void openPoweredByLink() {
        if (ApiRequestSigner.ensureNetworkDefault()) {
            final String url = getString(StringIds.powered_by_url);
            if (!TextUtils.isEmpty(url)) {
                AppUtils.openWebLink(getActivity(), url);
            }
        }
    }

    /**
     * Starts rating the app when the network is available and tracks the action.
     *
     * @param activity - The current activity.
     */
    public static void rateApp(Activity activity) {
        if (ApiRequestSigner.ensureNetworkDefault()) {
            AppUtils.rateApp(activity, activity.getString(StringIds.rate_app_title) + "...");
            GameApi.getInstance().trackAction(TrackingEvent.ABOUT_RATE);
        }
    }

    /**
     * Builds a feedback email from the configured address, subject and body, with placeholders
     * resolved in the subject and body. Device details from the current AppInfo are appended after
     * that resolution, so they are sent as built. The feedback tracking event is recorded after
     * sendEmail returns.
     */
    public static void sendFeedback(Context context) {
        String email = InfoConfig.getFeedbackEmail();
        String emailSubject = InfoConfig.getFeedbackSubject();
        emailSubject = Settings.resolvePlaceholders(emailSubject);
        String textMsg = InfoConfig.getFeedbackBody();
        textMsg = Settings.resolvePlaceholders(textMsg);
        final AppInfo appInfo = ProductCore
                .getInstance()
                .getComponent(AppInfoProvider.class)
                .buildAppInfo();
        String deviceInfo = DeviceInfoKt.buildDeviceInfo(appInfo);
        textMsg += deviceInfo;
        String title = context.getString(StringIds.send_feedback_title);

        AppUtils.sendEmail(context, new String[]{email}, emailSubject, textMsg, null, title);

        GameApi.getInstance().trackAction(TrackingEvent.ABOUT_SEND_FEEDBACK);
    }

    @Deprecated
    public static void showLegacyDialog(Activity activity) {
       // The activity must be a FragmentActivity or the cast throws; the dialog is shown with an
       // empty tag.
       new ShareDialog().show(((FragmentActivity)activity).getSupportFragmentManager(), "");
    }

    /**
     * Opens a plain-text share chooser with no title. The subject is the same in both branches.
     * The text lists the Play Store and App Store upgrade URLs only when both are non-null;
     * otherwise it uses a format filled with the event name and this app's package name.
     */
    public static void shareApp(Activity activity) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        String subject = null, text;
        final AppInfo appInfo = ProductCore
                .getInstance()
                .getComponent(AppInfoProvider.class)
                .buildAppInfo();
        String eventName = appInfo.getEvent().getName();
        if (appInfo.getPlaystoreUpgradeUrl() != null && appInfo.getAppstoreUpgradeUrl() != null) {
            // Dynamically create the sharing text in Android.
            subject = String.format(activity.getString(StringIds.share_subject_format), eventName);
            text = String.format(activity.getString(StringIds.share_text_store_urls_format), eventName, appInfo.getPlaystoreUpgradeUrl(), appInfo.getAppstoreUpgradeUrl());
        } else {
            subject = String.format(activity.getString(StringIds.share_subject_format), eventName);
            text = String.format(Controller.getAppContext().getString(StringIds.share_text_package_format), eventName, activity.getPackageName());

        }
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(share,null));
    }

    /**
     * Opens the terms of service URL from resources and does nothing when it is empty; unlike
     * openUrl it has no network check.
     */
    private void openLegalNotice(Context context) {
        String url = context.getString(StringIds.terms_of_service_url);
        if (!TextUtils.isEmpty(url)) {
            AppUtils.LinkOpener.forUrl(getActivity(), url).open();
        }
    }

    /**
     * Adds the logo as a full-width image row that wraps its content height, scaled to fit inside
     * its bounds; false is passed to addItemView where the clickable rows pass true.
     */
    protected void addLogoItem(MergeListAdapter rna) {
        ImageView view = new AzimovImageView(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Theme.DrawableLookup dl = Theme.DrawableLookup.of(getActivity()).withResId(ResourceIdsTwo.about_logo);
        Drawable logo = dl.build();
        view.setImageDrawable(logo);
        view.setAdjustViewBounds(true);
        rna.addItemView(view, false);
    }

    /**
     * Each link row sets both the remote image URL and the link icon resource, and opens its URL
     * through openUrl, so an empty URL or a failed network check makes the click do nothing.
     */
    protected void addLinkItem(MergeListAdapter rna, String label, final String url, String imageUrl) {
        ViewUtil.ListItemBuilder b = ViewUtil.ListItemBuilder.create(getActivity(), label);
        rna.addItemView(b.setImageUrl(imageUrl).setIconRes(ResourceIdsTwo.link_icon).setOnClickListener(v -> openUrl(url, v)).build(), true);
    }

    /**
     * Each array entry needs a type; its optional title replaces the row's default title. The
     * default array gives logo, action list and info text, the same three sections as the fallback
     * below.
     */
    @Override
    protected void setUpViews() {
        MergeListAdapter rna = new MergeListAdapter();
        boolean imageAdded = false;
        showIcons = AppConfig.isAboutSectionsShowLeftImage();
        // Passed to the config lookup as the value used when no sections are configured.
        String defaultValue = "[{\"type\":\"info_image\"}, {\"type\":\"action_list\"}, {\"type\":\"info_text\"}]";
        String sections = AppConfig.getAboutSections(defaultValue);
        try {
            JSONArray sectionsJsonArray = new JSONArray(sections);
            for (int i = 0; i < sectionsJsonArray.length(); ++i) {
                JSONObject section = sectionsJsonArray.getJSONObject(i);
                // getString throws JSONException when type is missing, which ends the loop for
                // every later section; rows already added are kept.
                String sectionName = section.getString("type");
                String defaultTitle = section.optString("title");
                int index;
                // Turns each type name into a number that the next switch uses; unknown types get
                // -1 and are skipped there.
                switch (sectionName) {
                    case "info_image":
                        index = 0;
                        break;
                    case "settings":
                        index = 1;
                        break;
                    case "ratethisapp":
                        index = 2;
                        break;
                    case "tellafriend":
                        index = 3;
                        break;
                    case "sendfeedback":
                        index = 4;
                        break;
                    case "view_terms_of_service":
                        index = 5;
                        break;
                    case "contact_data_protection_officer_email":
                        index = 6;
                        break;
                    case "contact_data_protection_officer_url":
                        index = 7;
                        break;
                    case "poweredby":
                        index = 8;
                        break;
                    case "action_list":
                        index = 9;
                        break;
                    case "info_text":
                        index = 10;
                        break;
                    case "custom":
                        index = 11;
                        break;
                    case "url":
                        index = 12;
                        break;
                    default:
                        index = -1;
                        break;
                }
                switch (index) {
                    case 0: {
                        addLogoItem(rna);
                        break;
                    }
                    case 1: {
                        addSettingsItem(rna, defaultTitle);
                        break;
                    }
                    case 2: {
                        addRateItem(rna, defaultTitle);
                        break;
                    }
                    case 3: {
                        addTellAFriendItem(rna, defaultTitle);
                        break;
                    }
                    case 4: {
                        addFeedbackItem(rna, defaultTitle);
                        break;
                    }
                    case 5: {
                        addTermsItem(rna, defaultTitle);
                        break;
                    }
                    case 6: {
                        addDpoEmailItem(rna, defaultTitle);
                        break;
                    }
                    case 7: {
                        addDpoUrlItem(rna, defaultTitle);
                        break;
                    }
                    case 8: {
                        addSocialItem(rna, defaultTitle);
                        break;
                    }
                    case 9: {
                        addActionItems(rna);
                        break;
                    }
                    case 10: {
                        addInfoText(rna);
                        break;
                    }
                    // custom and url sections share one handler. optString returns an empty string
                    // for a missing key, so each field tries its keys in order: label from text
                    // then title; URL from url, link_url, then link; image from icon_android,
                    // icon_url, then picture_url.
                    case 12:
                    case 11: {
                        String label = section.optString("text");
                        if(TextUtils.isEmpty(label)) {
                            label = section.optString("title");
                        }
                        String url = section.optString("url");
                        if(TextUtils.isEmpty(url)) {
                            url = section.optString("link_url");
                        }
                        if(TextUtils.isEmpty(url)) {
                            url = section.optString("link");
                        }
                        String imageUrl = section.optString("icon_android");
                        if(TextUtils.isEmpty(imageUrl)) {
                            imageUrl = section.optString("icon_url");
                        }
                        if(TextUtils.isEmpty(imageUrl)) {
                            imageUrl = section.optString("picture_url");
                        }

                        addLinkItem(rna, label, url, imageUrl);
                        break;
                    }
                    default:
                        // continue skips the flag below, so unrecognised types do not count as
                        // handled.
                        continue;
                }
                // Set once any recognised section is handled, even one that added no row, such as
                // settings with no privacy options; that alone stops the fallback below.
                imageAdded = true;
            }
        } catch (JSONException e) {
            // A malformed array or entry is only logged. Whether the fallback then runs depends on
            // whether a recognised section was handled before the failure.
            Logger.debug("About_Fragment", e.getMessage());
        }

        // No known section was added
        if (!imageAdded) {
            // Add image header
            addLogoItem(rna);

            // Add action items
            addActionItems(rna);

            // Add information
            addInfoText(rna);
        }

        setListAdapter(rna);

        // When navigation carries the send_feedback action, the feedback email opens as soon as
        // the list is set, without a tap.
        final Nav nav = getNavigation();
        if (nav != null) {
            if (TextUtils.equals(nav.getAction(), "send_feedback")) {
                sendFeedback(getAppContext());
            }
        }
    }

    /**
     * The click handlers hand the hosting activity to the shared actions above.
     */
    private void onContactDpoClick(View v) {
        sendSupportEmail(getActivity());
    }

    private void onDpoUrlClick(View v) {
        openDpoUrl(getActivity());
    }

    private void onPoweredByClick(View v) {
        openPoweredByLink();
    }

    private void onRateClick(View v) {
        rateApp(getActivity());
    }

    private void onFeedbackClick(View v) {
        sendFeedback(getActivity());
    }

    private void onTellAFriendClick(View v) {
        shareApp(getActivity());
    }

    private void onTermsClick(View v) {
        openLegalNotice(getActivity());
    }

    /**
     * This screen builds its rows directly, so no loader is created and the loader callbacks below
     * do nothing.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

}
