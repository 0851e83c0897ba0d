/*
 * Builds and binds the header at the top of a details screen: the item's name, subtitle, optional
 * category label and picture, laid out according to the "type" style option. createContentView
 * inflates the layout and hands it to bindHeader, which fills the views and loads the picture
 * through loadHeaderImage. When the item is the current user's attendee record, it can also wrap
 * the header with an edit-profile button and add an edit-photo footer. refresh resets the item and
 * rebinds the same view, so bindHeader runs repeatedly; tag checks on the wrapper and the footer
 * guard against adding them twice. Profile editing runs from the button through startProfileImport
 * to either manual editing or a social import whose completion triggers refresh.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovImageView;

import app.adapter.CardHost;
import analytics.Nav;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.Attendee;
import app.content.DataObject;
import app.content.Event;
import app.content.EventCategory;
import app.content.EventType;
import app.content.EventTypeCategory;
import app.content.ResourceUtils;
import app.content.Theme;
import app.model.ImageLayout;
import app.model.SearchType;
import app.resources.ResourceIds;
import app.resources.ResourceIdsOne;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.sync.AttendeeSyncManager;
import app.sync.SocialProvider;
import app.ui2.ChangePhotoDialogFragment;
import app.ui2.DetailsViewFragment;
import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.ImageUtil;
import app.util.Logger;
import app.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HeaderSection extends DetailsSection {
    /**
     * Import sources the edit dialog can offer. Configured source strings are matched to these
     * names after upper-casing, and every value other than MANUAL is mapped to the SocialProvider
     * constant of the same name, so each new value needs a matching SocialProvider.
     */
    private enum ProfileSource {
        MANUAL, LINKEDIN
    }

    /**
     * Picture supplied through setBitmap; once set, loadHeaderImage skips URL loading so the
     * supplied picture is not replaced.
     */
    private Bitmap bitmap;
    /**
     * Header image of the bound layout, assigned by bindHeader and set to null for the TITLE
     * layout; loadHeaderImage, the wide-layout footer placement and resetImage all depend on that
     * binding.
     */
    protected ImageView image;
    /**
     * Zoom indicator over the image, made visible only for the main image in setupImageClick.
     */
    protected ImageView subImage;
    /**
     * Host fragment held weakly, so get() may return null once the fragment is released; it is the
     * target of the photo dialog and the source of the TITLE layout's top padding.
     */
    private WeakReference<Fragment> fragmentRef;

    public HeaderSection(Cursor cursor, CardHost cardHost, DataObject item) {
        super(cursor, cardHost, item);
        fragmentRef = cardHost.getFragmentRef();
    }

    /**
     * Adds a button to edit the profile of the user.
     *
     * @param bindView the parent header view.
     * @return Boolean indicating if we should proceed or not.
     */
    private boolean addFooter(View bindView) {
        // Returns true on every early exit and false only when a footer was actually inserted. The
        // footer is skipped when neither profile upload nor any change-photo source is configured,
        // when no attendee is cached, or when the header already holds a tagged footer, which
        // keeps repeated binds from stacking footers.
        String sources = AppConfig.getChangePhotoSources();

        if (!AppConfig.isAttendeeAllowProfileUpload() && TextUtils.isEmpty(sources)) {
            // Nothing to do here if it is not enabled
            return true;
        }

        if (AttendeeSyncManager.getInstance().getCachedAttendee() == null) {
            return true;
        }

        RelativeLayout header = bindView.findViewById(ViewIds.detail_header);
        if (header.findViewWithTag("EDIT_PROFILE_FOOTER") != null) {
            return true;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(bindView.getContext());
        View footer = layoutInflater.inflate(ResourceIds.edit_profile_footer, header, false);
        footer.setTag("EDIT_PROFILE_FOOTER");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        ImageLayout layout = getHeaderType();
        // WIDE and WIDE_XL place the image inside the header, so the footer goes below it, which
        // needs image to be bound already; other layouts pin the footer to the header's bottom
        // edge.
        if(layout == ImageLayout.WIDE || layout == ImageLayout.WIDE_XL) {
            // we will be attached below the image
            params.addRule(RelativeLayout.BELOW, image.getId());
            header.addView(footer, params);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            header.addView(footer, params);
        }

        // Clicking the footer opens the photo picker dialog through onEditClick.
        footer.setOnClickListener(this::onEditClick);

        return false;
    }

    /**
     * @param bindView Pass the view to be wrapped.
     * @return If we need to decorate the view and the decorated view is a linear group.
     */
    private View wrapWithHeader(View bindView) {
        // Wraps only when profile editing is enabled, the item is the current user's attendee
        // record and the view is not itself a wrapper. The isType check runs first, so the cast to
        // Attendee inside isCurrentUserAttendee is reached only for attendee items.
        boolean shouldDecorate = AppConfig.isAttendeesProfileEditingEnabled()
                && item.isType("attendee")
                && isCurrentUserAttendee()
                && !"HEADER_WITH_EDIT_PROFILE".equals(bindView.getTag());

        if (shouldDecorate) {
            // The vertical container keeps the original header on top and the edit button below
            // it; its tag marks it so a later pass does not wrap it again.
            LinearLayout container = new LinearLayout(bindView.getContext());
            container.setTag("HEADER_WITH_EDIT_PROFILE");
            container.setOrientation(LinearLayout.VERTICAL);
            container.addView(bindView);

            addEditButton(container);

            return container;
        }

        return bindView;
    }

    /**
     * Creates a drawable to be used as placeholder image.
     */
    private Drawable createPlaceholder() {
        // Picks the placeholder for the entity type from getEntityType, looked up with the
        // "details_" prefix.
        ViewUtil.PlaceholderType type = getEntityType();
        Drawable placeholder = ViewUtil.loadPlaceholderImage(getContext(), type, "details_");
        return placeholder;
    }

    /**
     * Setup the image event to show an overlay with the enlarged header image.
     */
    private void setupImageClick(ImageView image, ImageView subImage, boolean mainImage,
                                 final Drawable placeholder, final String url) {
        // The zoom indicator is shown only for the main image and only when the config enables it;
        // otherwise its visibility stays as the layout set it.
        if (mainImage && subImage != null && AppConfig.isDetailsHeaderPictureZoomIcEnabled()) {
            subImage.setVisibility(View.VISIBLE);
        }

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // show an overlay
                final Activity activity = getActivity();
                if (activity != null) {
                    // A full-screen dialog shows the enlarged picture; its accessibility override
                    // appends a zoomed-image announcement to the window-state-changed event and
                    // reports that event handled, while other events take the default path.
                    final Dialog dialog = new Dialog(
                            activity,
                            android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                        @Override
                        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                                event.getText().add(
                                        context.getString(StringIds.zoomedImageAnnouncement));
                                return true;
                            }
                            return super.dispatchPopulateAccessibilityEvent(event);
                        }
                    };

                    // load image on AzimovImageView (it is already cached so should load
                    // immediately)
                    ImageView imageView = new AzimovImageView(getContext());

                    ImageUtil.ImageViewRequest.forUrl(imageView, url)
                            .setPlaceholder(placeholder)
                            .load();

                    imageView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    // Tapping the enlarged image closes the dialog.
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    imageView.setContentDescription(context
                            .getString(StringIds.fullscreenImageDescription));

                    dialog.setContentView(imageView);
                    dialog.show();
                }
            }
        });
        // Set here because this method only runs when a picture URL exists, so the image is
        // announced as zoomable only when it can actually be enlarged.
        image.setContentDescription(
                Controller.getAppContext().getString(StringIds.imageZoomDescription));
    }

    /**
     * @return true if the <code>item</code> is Atendee and its serial is the
     * user's.
     */
    private boolean isCurrentUserAttendee() {
        // Unchecked cast, reached only after callers confirm item.isType("attendee"); true when
        // the attendee's serial equals the user id held by the sync manager.
        Attendee attendee = (Attendee)item;
        return attendee.getSerial() == AttendeeSyncManager.getInstance().getUserId();
    }

    /**
     * Call that indicates the user wants change his profile photo.
     *
     * @param v The clicked view
     */
    private void onEditClick(View v) {
        if (getActivity() != null) {
            // Show the dialog to selected photo to be used
            ChangePhotoDialogFragment fragment = new ChangePhotoDialogFragment();
            // The dialog reports back to the host fragment under request code 0x3f.
            fragment.setTargetFragment(fragmentRef.get(), 0x3f);
            fragment.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Handles import using the given information.
     * @param sources the import sources as list.
     * @param activity the activity to use.
     * @param dialog the dialog instance.
     * @param which the choice.
     */
    private void onImportSourceSelected(List sources, final Activity activity, DialogInterface dialog,
                                        int which) {
        // which indexes the dialog items, built in the same order as sources, so the two stay
        // aligned. For a social source the enum name selects the SocialProvider constant, e.g.
        // LINKEDIN gives SocialProvider.LINKEDIN, and finishSync's result triggers
        // scheduleRefresh.
        ProfileSource source = (ProfileSource)sources.get(which);

        if (source == ProfileSource.MANUAL) {
            openManualEdit();
        } else {
            SocialProvider provider = SocialProvider.valueOf(source.name());

            // Configure Social Login
            AttendeeSyncManager.getInstance().finishSync(activity, provider, result -> scheduleRefresh(result));
        }
    }


    /**
     * Starts the user profile import process.
     */
    private void startProfileImport() {
        // The config value must be non-null. Exactly "manual" after trimming opens manual editing
        // directly; anything else, such as "manual,linkedin", goes through the selection dialog.
        String sources = AppConfig.getImportProfileSources().trim();

        // just 1 option, no need to user the dialog
        if (sources.equals(ProfileSource.MANUAL.toString().toLowerCase())) {
            openManualEdit();
        } else {
            showImportDialog(sources);
        }
    }


    private void openManualEdit() {
        // open the edit profile nav
        Nav nav = new Nav(item);
        // Routes an editing navigation for this item through the default action router; no result
        // is observed here.
        nav.setEditing(true);
        ActionRouter.routeDefault(nav);
    }

    /**
     * Shows the import dialog.
     *
     * @param sources sources for the import as a comma delimited string.
     */
    private void showImportDialog(String sources) {
        // split sources
        String[] split = sources.split(",");
        // elements and keys grow in lockstep: a source is skipped when no "edit_profile_<source>"
        // string exists, and when the string exists but the name is no ProfileSource, valueOf
        // throws before either list grows. Example: "manual,linkedin" with both strings present
        // gives keys [MANUAL, LINKEDIN], matching dialog positions 0 and 1.
        List<CharSequence> elements = new ArrayList<>();
        List<ProfileSource> keys = new ArrayList<>();

        // Add each specified source
        for (String source : split) {
            String value = ResourceUtils.getStringByName("edit_profile_" + source);
            if (value != null) {
                try {
                    keys.add(ProfileSource.valueOf(source.toUpperCase(Locale.US)));
                    elements.add(value);
                } catch (IllegalArgumentException ex) {
                    Logger.debug("HeaderSectionImpl", "Unknown profile import source: " + source);
                }
            }
        }

        Activity activity = getActivity();

        // Without an activity no dialog is shown and the tap does nothing.
        if (activity != null) {
            new AlertDialog
                    .Builder(activity)
                    .setTitle(AccessibilityStrings.editProfileDialogTitle())
                    .setItems(elements.toArray(new CharSequence[0]),
                            (dialog, which) -> onImportSourceSelected(keys, activity, dialog, which))
                    .create()
                    .show();
        }
    }

    /**
     * Create button for editing the user profile.
     */
    protected void addEditButton(LinearLayout parent) {
        // Builds a full-width button styled from theme resources, with 10dp margins converted to
        // pixels on every side, that starts the profile import when tapped.
        Button button = new AzimovButton(parent.getContext());
        button.setText(getEditLabel());
        button.setTextColor(Theme.getColor(getContext(), ResourceIdsOne.edit_profile_button_text));
        button.setContentDescription(
                getContext().getString(StringIds.editProfileButtonDescription));
        ResourceUtils.setBackground(button,
                Theme.DrawableLookup.of(getContext())
                        .withResId(ResourceIdsOne.edit_profile_button_background).build());

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startProfileImport();
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int padding = AppUtils.dpToPx(10);
        layoutParams.setMargins(padding, padding, padding, padding);
        parent.addView(button, layoutParams);
    }

    /**
     * @return The placeholder type based on the entity type.
     */
    public ViewUtil.PlaceholderType getEntityType() {
        // Checks section types in a fixed order and returns the first match, falling back to
        // GENERIC; the result drives the placeholder choice.
        if (isSectionType(SearchType.EVENT)) {
            return ViewUtil.PlaceholderType.EVENT;
        } else if (isSectionType(SearchType.INDEX)) {
            return ViewUtil.PlaceholderType.INDEX;
        } else if (isSectionType(SearchType.VENUE)) {
            return ViewUtil.PlaceholderType.VENUE;
        } else if (isSectionType(SearchType.ATTENDEE)) {
            return ViewUtil.PlaceholderType.ATTENDEE;
        }

        return ViewUtil.PlaceholderType.GENERIC;
    }

    /**
     * @return the header layout style.
     */
    protected ImageLayout getHeaderType() {
        // Without style options the layout is DEFAULT. Otherwise the "type" option is upper-cased
        // with Locale.US so the device locale cannot change the letters, e.g. "wide_xl" gives
        // WIDE_XL; a missing type reads as "default", and an unknown name such as "banner" is
        // logged and also falls back to DEFAULT.
        if (styleOptions == null) {
            return ImageLayout.DEFAULT;
        }

        ImageLayout layout;

        try {
            layout = ImageLayout.valueOf(styleOptions.optString("type",
                    "default").toUpperCase(Locale.US));
        } catch (IllegalArgumentException ex) {
            Logger.logInfo("HeaderSectionImpl", "Unknown HeaderType " + styleOptions.optString(
                    "type"), ex);
            layout = ImageLayout.DEFAULT;
        }
        return layout;
    }

    @Override
    public void refresh() {
        // refresh the original object
        item.reset();

        // Rebinding happens only once a view exists and runs after item.reset(), so the header
        // shows the item as it is after the reset; the base refresh runs last.
        if (sectionView != null) {
            ImageLayout type = getHeaderType();
            bindHeader(type, sectionView, getTextAlignment(type));
        }

        super.refresh();
    }

    /**
     * @param type the header type
     * @return the gravity for the label based on the type.
     */
    protected int getTextAlignment(ImageLayout type) {
        // An explicit "text_alignment" option wins, and any other value leaves alignment at 0.
        // Only then does the layout decide: CENTERED, WIDE and WIDE_XL center the text, others
        // keep 0, which is Gravity.NO_GRAVITY. Example: "right" with WIDE gives END, while an
        // empty option with WIDE gives CENTER_HORIZONTAL.
        int alignment = 0;

        if (styleOptions != null) {
            String textAlign = styleOptions.optString("text_alignment", "");
            if (textAlign == null) {
                textAlign = "";
            }

            switch (textAlign) {
                case "left":
                    alignment = Gravity.START;
                    break;
                case "centered":
                    alignment = Gravity.CENTER_HORIZONTAL;
                    break;
                case "right":
                    alignment = Gravity.END;
                    break;
            }
        }

        if (type != null && alignment == 0) {
            switch (type) {
                case CENTERED:
                case WIDE:
                case WIDE_XL:
                    alignment = Gravity.CENTER_HORIZONTAL;
                    break;
                default:
                    break;
            }
        }
        return alignment;
    }

    protected void loadHeaderImage(boolean circle) {
        // Computed up front and possibly swapped below for a cached bitmap.
        Drawable placeholder = createPlaceholder();

        // always try cache first
        if (image != null) {
            // A picture set through setBitmap suppresses URL loading, so it is not overwritten by
            // the network image.
            if (bitmap == null) {
                String link = item.getLink();

                String url = item.getPictureUrl();

                // The zoom overlay is wired only when a picture URL exists; the circle flag
                // decides whether the zoom indicator is shown.
                if (!TextUtils.isEmpty(url)) {
                    setupImageClick(image, subImage, circle, placeholder, url);
                }

                if (!TextUtils.isEmpty(url)) {
                    // Unless the blurred big picture option is 1, a bitmap already cached under
                    // the item's link becomes the placeholder, so the header is not blank while
                    // the URL loads.
                    if (styleOptions == null || styleOptions.optInt("blur_picture_big", 0) != 1) {
                        Bitmap bitmap = ImageUtil.getCachedBitmap(link);
                        if (bitmap != null) {
                            placeholder = ImageUtil.toDrawable(getContext(), bitmap);
                        }
                    }

                    ImageUtil.ImageViewRequest.forUrl(image, url)
                            .setPlaceholder(placeholder)
                            .setNoAnimation(true)
                            .load();
                } else {
                    // try to load using the link
                    ImageUtil.ImageViewRequest.forUrl(image, link)
                            .setPlaceholder(placeholder)
                            .setNoAnimation(true)
                            .load();
                }
            }

            // Applies even when a setBitmap picture is shown: a RoundedImageView becomes an oval
            // with center-crop scaling when the "rounded" option is 1.
            if (image instanceof RoundedImageView && styleOptions != null
                    && styleOptions.optInt("rounded", 0) == 1) {
                ((RoundedImageView) image).setOval(true);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    /**
     * Prepares any custom header by looking up the views and setting name and
     * pictureUrl.
     */
    protected View bindHeader(ImageLayout headerType, View root, int alignment) {
        // Views are looked up per layout: WIDE uses the oval image and its zoom icon, TITLE has no
        // image and hides the header and footer areas, and every other layout uses the standard
        // header image.
        TextView name;
        TextView subtitle;
        boolean circle = false;

        if (headerType == ImageLayout.WIDE) {
            image = (ImageView) root.findViewById(ViewIds.detail_header_oval_image);
            subImage = root.findViewById(ViewIds.detail_header_oval_image_zoom_ic);
            name = (TextView) root.findViewById(ViewIds.detail_name);
            subtitle = (TextView) root.findViewById(ViewIds.detail_subtitle);
        } else {
            name = (TextView) root.findViewById(ViewIds.detail_name);
            subtitle = (TextView) root.findViewById(ViewIds.detail_subtitle);

            if (headerType == ImageLayout.TITLE) {
                // no image
                image = null;

                // The TITLE layout has no image; the name is pushed down by the fragment's
                // imageHeight so it clears the area the image would take. This assumes the host is
                // a DetailsViewFragment; the padding is skipped once it has been released.
                DetailsViewFragment fragment = (DetailsViewFragment) fragmentRef.get();

                root.findViewById(ViewIds.detail_header).setVisibility(View.GONE);
                root.findViewById(ViewIds.detail_footer).setVisibility(View.GONE);
                if (fragment != null) {
                    name.setPadding(0, fragment.imageHeight, 0, 0);
                }
            } else {
                image = (ImageView) root.findViewById(ViewIds.detail_header_image);
                subImage = root.findViewById(ViewIds.detail_header_image_zoom_ic);
            }
        }

        // Event headers show a colored category label only when the config enables it, while index
        // headers always try. In both cases both colors must be non-empty, and each is parsed
        // separately, so an unparsable color leaves that attribute at its layout default while the
        // label still shows.
        if (isSectionType(SearchType.EVENT)) {
            if (AppConfig.isDetailsHeaderCategoryColorEnabled()) {
                EventCategory category = ((Event) item).getCategoryWithColor2();
                if (category != null) {
                    String bgCol = category.getBackgroundColor();
                    String txtCol = category.getTextColor();
                    if (!TextUtils.isEmpty(bgCol) && !TextUtils.isEmpty(txtCol)) {
                        TextView tv = (TextView) root.findViewById(ViewIds.detail_category);
                        if (tv != null) {
                            Integer bg = ViewUtil.parseHexColor(bgCol);
                            if (bg != null) {
                                tv.setBackgroundColor(bg);
                            }
                            Integer txt = ViewUtil.parseHexColor(txtCol);
                            if (txt != null) {
                                tv.setTextColor(txt);
                            }
                            tv.setText(category.name());
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (isSectionType(SearchType.INDEX)) {
            EventTypeCategory category = ((EventType) item).getCategoryWithColor(getContext());

            if (category != null) {
                String bgCol = category.getBackgroundColor();
                String txtCol = category.getTextColor();
                if (!TextUtils.isEmpty(bgCol) && !TextUtils.isEmpty(txtCol)) {
                    TextView tv = (TextView) root.findViewById(ViewIds.detail_category);
                    if (tv != null) {
                        Integer bg = ViewUtil.parseHexColor(bgCol);
                        if (bg != null) {
                            tv.setBackgroundColor(bg);
                        }
                        Integer txt = ViewUtil.parseHexColor(txtCol);
                        if (txt != null) {
                            tv.setTextColor(txt);
                        }
                        tv.setText(category.name());
                        tv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        name.setText(item.name());
        name.setContentDescription(item.name());
        name.setGravity(alignment);

        // Falls back to the item's category names when the subtitle is empty and the config allows
        // it; if still empty, the subtitle view is hidden.
        String subtitleString = this.item.getSubtitle();
        if (TextUtils.isEmpty(subtitleString) && AppConfig.isShowDetailsSubtitleCategories()) {
            subtitleString = item.getCategoryNames();
        }

        if (!TextUtils.isEmpty(subtitleString)) {
            subtitle.setText(subtitleString);
            subtitle.setGravity(alignment);
        } else {
            subtitle.setVisibility(android.view.View.GONE);
        }

        // The flag is true only for the WIDE layout, which makes setupImageClick show the zoom
        // indicator.
        loadHeaderImage(headerType == ImageLayout.WIDE || circle);

        // Add edit button to the header
        if (root.getParent() == null) {
            root = wrapWithHeader(root);
        }

        if (item.isType("attendee") && isCurrentUserAttendee()) {
            // Runs on every bind, including a refresh; addFooter skips a header that already has
            // the footer.
            addFooter(root);
        }

        // Styling is applied to the returned root, which is the wrapper when one was added.
        ViewUtil.applyItemStyle(activityRef.get(), root, "", "", ResourceIdsOne.detail_header_background,
                ResourceIdsOne.detail_header_text);

        return root;
    }

    public void setBitmap(Bitmap bitmap) {
        // Stored so later binds skip the URL load; an already bound image view shows the bitmap at
        // once.
        this.bitmap = bitmap;
        if (image != null) {
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * Returns the header view.
     *
     * @return header.
     */
    @Override
    protected View createContentView(ViewGroup container) {
        // use type to determine layout
        ImageLayout type = getHeaderType();
        // The same header type drives both the inflated layout and the alignment, so the two
        // always agree.
        View root = ViewUtil.inflateItemView(getActivity(), type);
        return bindHeader(type, root, getTextAlignment(type));
    }

    /**
     * Schedules a refresh of the section.
     *
     * @param value if {@code true}, then the action was successful.
     */
    private void scheduleRefresh(Boolean value) {
        // The success flag is not inspected: refresh runs after any import result, posted to the
        // main thread because it rebinds views.
        AppUtils.runOnMainThread(this::refresh);
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }

    public void resetImage() {
        // Needs a bound image view; under the TITLE layout image is null.
        image.setImageDrawable(createPlaceholder());
    }

    /**
     * String to be used in the edit profile button.
     *
     * @return title for the edit profile button.
     */
    protected String getEditLabel() {
        return AccessibilityStrings.editProfileButtonTitle();
    }
}
