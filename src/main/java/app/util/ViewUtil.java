/*
 * Builds and styles the views used by list rows, detail screens and menus. Colors, sizes and
 * drawables are resolved through the Theme lookups, and the app context comes from Controller
 * where no context is passed. Entry points delegate down chains: inflateItemView hands its layout
 * to applyItemStyle, createDescriptionView goes through bindDescription into bindExpandableText,
 * which renders text with setHtmlText, and ListItemBuilder.build picks one of the two private row
 * builders. The nested builders collect settings first and finish the view in build.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.ListTagHandler;
import com.selbero.azimov.view.TitleRowView;

import app.config2.AppConfig;
import app.content.DataObject;
import app.content.Theme;
import app.model.ImageLayout;
import app.resources.DimenIds;
import app.resources.IntegerResources;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import app.session2.ScreenView;

import description.DescriptionToggleEvent;

public class ViewUtil {
    /**
     * Adds an item that is always shown in the action bar, drawn as a 12sp themed text view with
     * 6dp padding on every side and no background. The listener is set on this action view, not on
     * the menu item, and a null listener leaves the view with no click handler.
     */
    public static void addMenuItem(Menu menu, String title, View.OnClickListener onClickListener) {
        MenuItem menuItem = menu.add(title);

        TextView textView = new AzimovTextView(Controller.getAppContext(), 1);
        int padding = AppUtils.dpToPx(6);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(12);
        textView.setTextColor(Theme.getColor(Controller.getAppContext(), ResourceIdsOne.menuItemText));
        textView.setBackgroundResource(0);
        textView.setText(title);

        if (onClickListener != null) textView.setOnClickListener(onClickListener);

        menuItem.setActionView(textView);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public static void configureListView(Activity activity, ListView listView, boolean isColorHint) {
        if (isColorHint) {
            Theme.getColor(activity.getApplicationContext(), ResourceIdsOne.listCacheColorHint);
        }
        listView.setCacheColorHint(Color.TRANSPARENT);

        // The fading edge length comes from an integer resource, and the divider height of 1 is in
        // pixels, not dp.
        listView.setFadingEdgeLength(activity.getResources().getInteger(IntegerResources.listFadingEdgeLength));
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(1);
    }

    /**
     * Each target view is looked up by id and skipped when absent, so a layout may leave out the
     * image, title or summary. Padding is replaced only while the bottom bar is visible; otherwise
     * the layout's own padding stays.
     */
    public static void applyItemStyle(Activity activity, View view, String themeFile, String themeSection, int titleColor, int summaryColor) {
        if (AppUtils.isBottomBarVisible(activity)) {
            int paddingLateral = Theme.DimenLookup.of(activity.getApplicationContext()).withResId(DimenIds.itemPaddingHorizontal).resolveInt();
            int paddingTopBottom = Theme.DimenLookup.of(activity.getApplicationContext()).withResId(DimenIds.itemPaddingVertical).resolveInt();
            view.setPadding(paddingLateral, paddingTopBottom, paddingLateral, paddingTopBottom);
        }

        View imageView = view.findViewById(ResourceIds2.itemImage);
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The margin resource is in dp and is set on all four sides. It is applied only to
            // LinearLayout or RelativeLayout parameters, so an image inside any other parent keeps
            // its margins.
            int margins = AppUtils.dpToPx(Theme.getIntResource(IntegerResources.itemImageMargin));
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(margins, margins, margins, margins);
            }
            else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(margins, margins, margins, margins);
            }
        }

        TextView titleTextView = view.findViewById(ResourceIds2.itemTitle);
        if (titleTextView != null) {
            // The color is resolved with themeFile as prefix, themeSection as suffix and the given
            // resource id. A null result keeps the color from the layout.
            Integer titleTextColor = Theme.ColorLookup.of(Controller.getAppContext()).withPrefix(themeFile).withSuffix(themeSection).withResId(titleColor).resolve();
            if (titleTextColor != null) {
                titleTextView.setTextColor(titleTextColor);
            }

            int textSize = Theme.getIntResource(IntegerResources.itemTitleTextSize);

            // Large screens get six extra sp, so a configured size of 16 becomes 22.
            if (AppUtils.isLargeScreen()) {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 6);
            }
            else {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }

        TextView textViewSummary = view.findViewById(ResourceIds2.summary);
        if (textViewSummary != null) {
            // When the config turns subtitles off, the summary is set to GONE instead of being
            // styled, so it takes no space.
            if (AppConfig.isShowDetailsHeaderSubtitle()) {
                Integer summaryTextColor = Theme.ColorLookup.of(Controller.getAppContext()).withPrefix(themeFile).withSuffix(themeSection).withResId(summaryColor).resolve();
                if (summaryTextColor != null) {
                    textViewSummary.setTextColor(summaryTextColor);
                }
                textViewSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, Theme.getIntResource(IntegerResources.itemSummaryTextSize));
            }
            else {
                textViewSummary.setVisibility(View.GONE);
            }
        }
    }

    // Walks up the parent hierarchy looking for the RelativeLayout tagged "bottom_alert_holder"
    public static RelativeLayout findBottomAlertHolder(View view) {
        if (view == null) return null;

        // The search starts at the given view itself. A tagged view that is not a RelativeLayout
        // is passed over and the search goes on upward. The loop returns null once a parent is not
        // a View, as at the top of the hierarchy.
        while (true) {
            Object tag = view.getTag();
            if ("bottom_alert_holder".equals(tag)) {
                if (view instanceof RelativeLayout) {
                    return (RelativeLayout) view;
                }
            }

            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
            }
            else {
                view = null;
            }

            if (view == null) {
                return null;
            }
        }
    }

    //Method to load the themed placeholder for a given type
    public static Drawable loadPlaceholderImage(Context context, PlaceholderType placeholderType, String themeFile) {
        // SPEAKER, EXHIBITOR and VENUE also give the lookup a drawable name besides the resource
        // id, and SPEAKER and EXHIBITOR reuse the INDEX resource id. GENERIC and DETAILS_EVENT
        // fall to the default generic placeholder.
        Drawable placeholder;
        switch (placeholderType) {
            case EVENT:
                placeholder = Theme.DrawableLookup.of(context).withPrefix(themeFile).withResId(ResourceIdsTwo.placeholderEvent).build();
                break;
            case INDEX:
                placeholder = Theme.DrawableLookup.of(context).withPrefix(themeFile).withResId(ResourceIdsTwo.placeholderIndex).build();
                break;
            case ATTENDEE:
                placeholder = Theme.DrawableLookup.of(context).withPrefix(themeFile).withResId(ResourceIdsTwo.placeholderAttendee).build();
                break;
            case SPEAKER:
                placeholder = Theme.DrawableLookup.of(context).withPrefix(themeFile).withName("placeholder_generic_speaker").withResId(ResourceIdsTwo.placeholderIndex).build();
                break;
            case EXHIBITOR:
                placeholder = Theme.DrawableLookup.of(context).withPrefix(themeFile).withName("placeholder_generic_exhibitor").withResId(ResourceIdsTwo.placeholderIndex).build();
                break;
            case VENUE:
                placeholder = Theme.DrawableLookup.of(context).withPrefix(themeFile).withName("venue_placeholder_image").withResId(ResourceIdsTwo.placeholderVenue).build();
                break;
            default:
                placeholder = Theme.DrawableLookup.of(context).withPrefix(themeFile).withResId(ResourceIdsTwo.placeholderGeneric).build();
        }
        return placeholder;
    }

    public static Drawable getPlaceholder(Context context, PlaceholderType placeholderType) {
        // Passes an empty theme prefix to the lookup.
        return loadPlaceholderImage(context, placeholderType, "");
    }

    /**
     * Creates a "Description" View to be added to the details views.
     *
     * @param context current context
     * @param text    the text of the description
     * @return the description view
     */
    public static View createDescriptionView(Context context, String text, int descriptionLines) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with no parent, so the layout root's own layout attributes produce
        // no LayoutParams. The parent that the caller adds the view to decides them.
        View view = inflater.inflate(ResourceIds.descriptionLayout, null, false);
        bindDescription(view, text, descriptionLines);
        return view;
    }

    public static View inflateItemView(Activity activity, ImageLayout imageLayout) {

        View itemView;
        // WIDE and WIDE_XL share the wide layout, CENTERED has its own layout, and every other
        // value uses the plain item layout.
        switch (imageLayout) {
            case WIDE:
            case WIDE_XL:
                itemView = View.inflate(activity, ResourceIds.itemWideLayout, null);
                break;
            case CENTERED:
                itemView = View.inflate(activity, ResourceIds.itemCenteredLayout, null);
                break;
            default:
                itemView = View.inflate(activity, ResourceIds.itemLayout, null);
                break;
        }

        // Styled with no theme prefix or suffix, and with the same item text color for both title
        // and summary.
        applyItemStyle(activity, itemView, "", "", ResourceIdsOne.itemText, ResourceIdsOne.itemText);
        return itemView;
    }

    /**
     * Returns a layout with two lines, a title and a summary.
     *
     * @param context the current context
     * @param title   the title of the row
     * @param summary the summary text of the row
     * @return the caption view
     */
    @SuppressWarnings("SameParameterValue")
    @Deprecated
    public static View createTwoLineView(Context context, String title, String summary) {
        // Title and summary share the caption color. Only a null summary hides the summary line;
        // an empty string keeps the line visible with no text.
        View view = View.inflate(context, ResourceIds.captionLayout, null);

        // Title
        TextView titleView = view.findViewById(ResourceIds2.title);
        int color = Theme.getColor(context, ResourceIdsOne.captionText);
        titleView.setTextColor(color);
        titleView.setText(title);

        // Summary
        TextView summaryView = view.findViewById(ResourceIds2.summary);

        if (summary != null) {
            summaryView.setTextColor(color);
            summaryView.setText(summary);
            summaryView.setVisibility(View.VISIBLE);
        }
        else {
            summaryView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Creates a view to be used as a divider between other elements
     *
     * @param context         the current context
     * @param dividerColor    the color of the divider
     * @param includeVerticalMargin if true a vertical margin will be applied to the divider
     * @return the newly created divider
     */
    public static View createDividerView(Context context, @ColorInt int dividerColor, boolean includeVerticalMargin) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View dividerView = inflater.inflate(ResourceIds.dividerLayout, null, false);

        View horizontalLine = dividerView.findViewById(ResourceIds2.dividerLine);
        horizontalLine.setBackgroundColor(dividerColor);

        // The line's parameters are cast to LinearLayout.LayoutParams, so the divider layout must
        // hold the line inside a LinearLayout. The margins are 4dp above and below.
        if (includeVerticalMargin) {
            int margin = AppUtils.dpToPx(4);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) horizontalLine.getLayoutParams();
            linearLayoutParams.setMargins(0, margin, 0, margin);
        }

        return dividerView;
    }

    /**
     * The row layout must contain the title, icon and disclosure views, since each is used without
     * a null check. The id becomes the row's tag, and the text also serves as its content
     * description.
     */
    private static View buildRowWithIcon(Context context, String iconUrl, Drawable placeholder, String text, int id, View.OnClickListener listener, @LayoutRes int layout, boolean showDisclosure) {
        View view = View.inflate(context, layout, null);

        view.setTag(id);
        if (listener != null) view.setOnClickListener(listener);

        // Text
        TextView textView = view.findViewById(ResourceIds2.title);
        textView.setText(text);
        textView.setContentDescription(text);

        // Image
        ImageView imageView = view.findViewById(ResourceIds2.icon);
        // If there is no image view hide the space and add more padding to the other elements
        if (iconUrl == null && placeholder == null) {
            imageView.setVisibility(View.GONE);
            // The text's new left padding is the hidden icon's left padding plus dpToPxDensity(5);
            // its other paddings are kept.
            textView.setPadding(imageView.getPaddingLeft() + AppUtils.dpToPxDensity(5), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            // The request runs whenever either source is set, so a placeholder with a null URL
            // still goes through the image loader.
            ImageUtil.ImageViewRequest.forUrl(imageView, iconUrl).setPlaceholder(placeholder).load();
        }

        // Disclosure
        View disclosure = view.findViewById(ResourceIds2.disclosure);
        disclosure.setVisibility(showDisclosure ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Unlike buildRowWithIcon, this also fills the summary from subtitle. When there is no icon it
     * pads the whole row, 10dp at the sides and 5dp at top and bottom, instead of shifting the
     * title.
     */
    private static View buildRowWithSubtitle(Context context, String iconUrl, Drawable placeholder, String text, String subtitle, int id, View.OnClickListener listener, @LayoutRes int layout, boolean showDisclosure) {
        View view = View.inflate(context, layout, null);

        view.setTag(id);

        // Text
        TextView textView = view.findViewById(ResourceIds2.title);
        textView.setText(text);
        textView.setContentDescription(text);

        // Subtitle
        TextView textViewSummary = view.findViewById(ResourceIds2.summary);
        textViewSummary.setText(subtitle);

        // Image
        ImageView imageView = view.findViewById(ResourceIds2.icon);
        // If there is no image view hide the space and add more padding to the other elements
        if (iconUrl == null && placeholder == null) {
            int horizontalPadding = AppUtils.dpToPx(10);
            int verticalPadding = AppUtils.dpToPx(5);
            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            ImageUtil.ImageViewRequest.forUrl(imageView, iconUrl).setPlaceholder(placeholder).load();
        }

        if (listener != null) view.setOnClickListener(listener);

        // Disclosure
        View disclosure = view.findViewById(ResourceIds2.disclosure);
        disclosure.setVisibility(showDisclosure ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Parse a hex color, tolerant of leading "#".
     */
    public static Integer parseHexColor(String color) {
        // Values of five characters or fewer are rejected before a '#' is added, so 'FFF' and
        // '#FFF' give null, while 'FF0000' becomes '#FF0000' and parses to opaque red. Anything
        // Color.parseColor refuses is logged and also gives null.
        if (TextUtils.isEmpty(color) || color.length() <= 5) {
            return null;
        }

        if (!color.startsWith("#")) {
            color = "#" + color;
        }

        try {
            return Color.parseColor(color);
        }
        catch (Exception ex) {
            Logger.logError("ViewUtil", "parseHexColor: " + color, ex);
        }

        return null;
    }

    /**
     * Binds an expandable text to the given {@link View}.
     *
     * @param view the {@link View} to use for binding
     * @param text the original HTML text
     * @param maxLines the maximum number of lines if the text is collapsed
     * @param parent the parent {@link DataObject} sent along with expand/collapse events
     */
    @MainThread
    public static void bindExpandableText(View view, String text, final int maxLines, DataObject parent) {
        final TextView titleView = view.findViewById(ResourceIds2.toggleLabel);
        titleView.setText(StringIds.expandLabel);

        final View toggleView = view.findViewById(ResourceIds2.toggle);

        final TextView textView = view.findViewById(ResourceIds2.description);
        textView.setVisibility(View.VISIBLE);
        textView.setMaxLines(maxLines);
        // The description's tag holds the collapsed state: true means collapsed, so the next
        // toggle click expands the text. The click listener reads and flips this tag, so nothing
        // else may reuse it.
        textView.setTag(Boolean.TRUE);

        textView.setBackgroundResource(ResourceIdsOne.descriptionBackground);
        textView.setLineSpacing(Theme.DimenLookup.of(textView.getContext()).withResId(DimenIds.descriptionLineSpacing).resolveFloat(), 1);
        setHtmlTextDefault(text, textView);

        final View.OnClickListener control = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView iconView = toggleView.findViewById(ResourceIds2.toggleIcon);
                TextView textView1 = toggleView.findViewById(ResourceIds2.toggleLabel);

                Boolean value = (Boolean) textView.getTag();
                // Expanding lifts the line limit with Integer.MAX_VALUE, and collapsing restores
                // the maxLines given to this call.
                if (value) {
                    textView.setMaxLines(Integer.MAX_VALUE);
                    iconView.setImageResource(ResourceIdsTwo.iconCollapse);
                    textView1.setText(StringIds.collapseLabel);
                }
                else {
                    textView.setMaxLines(maxLines);
                    iconView.setImageResource(ResourceIdsTwo.iconExpand);
                    textView1.setText(StringIds.expandLabel);
                }
                textView.setTag(!value);

                // The event carries the state from before the click, so true means the text has
                // just been expanded. No event is sent when parent is null, as with
                // bindDescription. The second argument returns the event unchanged.
                if (parent != null) {
                    ProductCore.getInstance().getComponent(ScreenView.class).getEventTracker().trackEvent(new DescriptionToggleEvent(value, parent), (DescriptionToggleEvent event) -> {
                        return event;
                    });
                }
            }
        };

        // The line count is known only after layout, so the toggle is set up on the first
        // pre-draw. It is shown with the expand icon and label, and given the click listener, only
        // when the text needs more than maxLines lines; otherwise it is hidden. Short texts
        // therefore have no clickable toggle.
        ViewTreeObserver observer = textView.getViewTreeObserver();
        if (observer != null) {
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (textView.getLineCount() > maxLines) {
                        toggleView.setVisibility(View.VISIBLE);

                        ImageView iconView = toggleView.findViewById(ResourceIds2.toggleIcon);
                        TextView textView1 = toggleView.findViewById(ResourceIds2.toggleLabel);
                        iconView.setImageResource(ResourceIdsTwo.iconExpand);
                        textView1.setText(StringIds.expandLabel);

                        toggleView.setOnClickListener(control);
                    }
                    else {
                        toggleView.setVisibility(View.GONE);
                    }

                    // The listener removes itself, so the check runs once per bind. The observer
                    // is fetched again rather than reused, because the earlier one can stop being
                    // alive once the view is attached to a window.
                    textView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // Returning true lets this frame draw.
                    return true;
                }
            });
        }
    }

    /**
     * Binds the given content's description to the {@link TextView} description field.
     *
     * @param view the {@link View} to use in binding
     * @param text the text to show
     * @param descriptionLines the number of lines to show for the description before moving into
     *                         collapsed mode
     */
    @MainThread
    public static void bindDescription(View view, String text, final int descriptionLines) {
        // Passes no parent, so toggling a plain description sends no tracking event.
        bindExpandableText(view, text, descriptionLines, null);
    }

    /**
     * Sets the possible HTML contents of the text view without underlining links
     *
     * @param possibleHtml the possible HTML content to set
     * @param textView     the given text view
     */
    public static void setHtmlTextDefault(String possibleHtml, TextView textView) {
        setHtmlText(possibleHtml, textView, false);
    }

    /**
     * Take a possible HTML String and set it to a text view
     *
     * @param possibleHtml    A possible HTML string
     * @param textView        The text view
     * @param isUnderlineLink True to underline html links
     */
    public static void setHtmlText(String possibleHtml, TextView textView, boolean isUnderlineLink) {
        // Text counts as HTML only when it contains '<html>', '</p>' or '</a>'; other markup, such
        // as a lone '<b>', is shown literally by the plain branch. Before parsing, tabs become
        // spaces and right double quotes become plain quotes, and ListTagHandler receives the tags
        // that Html does not handle itself.
        if (!TextUtils.isEmpty(possibleHtml) &&
            (possibleHtml.contains("<html>") || possibleHtml.contains("</p>") || possibleHtml.contains("</a>"))) {

            possibleHtml = possibleHtml.replaceAll("\t", " ");
            possibleHtml = possibleHtml.replaceAll("\u201D", "\"");
            Spanned spanned = Html.fromHtml(possibleHtml, 0, null, new ListTagHandler());

            textView.setText(spanned);
            // In both branches the content description is a fixed string resource, not the text
            // itself.
            textView.setContentDescription(textView.getContext().getString(StringIds.textContentDescription));
            // Setting the movement method makes TextView hold its text as a Spannable, and the
            // SpannableString cast below depends on that, so this call must come first. It also
            // makes the links respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // Apply styles to links
            SpannableString buffer = (SpannableString) textView.getText();
            Object[] spans = buffer.getSpans(0, buffer.length(), URLSpan.class);
            // Each URLSpan is replaced by a ClickableUrlSpan with the same URL over the same start
            // and end, and isUnderlineLink is passed through.
            for (Object span1 : spans) {
                URLSpan span = (URLSpan) span1;
                int start = buffer.getSpanStart(span);
                int end = buffer.getSpanEnd(span);
                buffer.removeSpan(span);
                buffer.setSpan(new ClickableUrlSpan(span.getURL(), isUnderlineLink, textView.getContext()), start, end, 0);
            }
        }
        else {
            textView.setText(possibleHtml);
            textView.setContentDescription(textView.getContext().getString(StringIds.textContentDescription));
        }
    }

    /**
     * Sets the given text into the text view. If the value is empty, the text view is hidden.
     *
     * @param textView the text view to show the text in
     * @param text     the text value
     */
    public static void setTextOrHide(TextView textView, String text) {
        // Non-empty text makes the view visible again, so a recycled view hidden by an earlier
        // call shows up. Null counts as empty.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Sets the given string resource into the text view.  If the string is empty, the text view is hidden.
     *
     * @param textView   the text view to show the text in
     * @param resourceId the string resource
     */
    public static void setStringResOrHide(TextView textView, @StringRes int resourceId, Context context) {
        // Without a context the text view is left as it was.
        if (context == null) return;

        String text = context.getString(resourceId);

        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Creates a generic row, with an optional icon, a {@link TextView} for the main text and an
     * optional {@link TextView} for the sub text. This is just a simple helper, and the user might
     * want to make changes to the built {@link View} before returning it for use.
     */
    public static class ListItemBuilder {
        private String                 text;
        private String                 subtitle;
        private Drawable               icon;
        private String                 imageUrl;
        /**
         * A color of 0 is treated as unset and keeps the color from the layout.
         */
        private int                    titleColor;
        private int                    subtitleColor;
        /**
         * Zero means build picks the default layout for the row kind.
         */
        private int                    layoutId;
        private int                    tagValue;
        private Context                context;
        private View.OnClickListener   onClickListener;
        private boolean                showAction = true;

        private ListItemBuilder(Context context, String mainText) {
            this.context = context;
            this.text = mainText;
        }

        public ListItemBuilder setLayoutRes(@LayoutRes int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public static ListItemBuilder create(Context context, String mainText) {
            return new ListItemBuilder(context, mainText);
        }

        public ListItemBuilder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public ListItemBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public ListItemBuilder setSubtitleColor(int subTextColor) {
            this.subtitleColor = subTextColor;
            return this;
        }

        public ListItemBuilder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Without a context the icon set so far is kept.
         */
        public ListItemBuilder setIconRes(@DrawableRes int drawableRes) {
            if (context != null) {
                this.icon = ContextCompat.getDrawable(context, drawableRes);
            }

            return this;
        }

        /**
         * The URL goes to the image loader with icon as its placeholder, and the icon is hidden
         * only when both are null.
         */
        public ListItemBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ListItemBuilder setTitleColor(int mainTextColor) {
            this.titleColor = mainTextColor;
            return this;
        }

        public View build() {
            View view;

            // An empty or null subtitle selects the single-line icon row, with rowLayout as the
            // default layout. Otherwise the subtitle row is used, with rowSubtitleLayout as
            // default, and only this row applies subtitleColor.
            if (TextUtils.isEmpty(subtitle)) {
                if (layoutId == 0) {
                    layoutId = ResourceIds.rowLayout;
                }

                view = buildRowWithIcon(context, imageUrl, icon, text, tagValue, onClickListener, layoutId, showAction);

                if (titleColor != 0) {
                    TextView textView = view.findViewById(ResourceIds2.title);
                    textView.setTextColor(titleColor);
                }
            } else {
                if (layoutId == 0) {
                    layoutId = ResourceIds.rowSubtitleLayout;
                }
                view = buildRowWithSubtitle(context, imageUrl, icon, text, subtitle, tagValue, onClickListener, layoutId, showAction);

                if (titleColor != 0) {
                    TextView textView = view.findViewById(ResourceIds2.title);
                    textView.setTextColor(titleColor);
                }

                if (subtitleColor != 0) {
                    TextView textView = view.findViewById(ResourceIds2.summary);
                    textView.setTextColor(subtitleColor);
                }
            }

            return view;
        }
    }

    /**
     * Wraps one TitleRowView created in the constructor. The padding and margin setters act on
     * that view at once, while the two texts are stored and applied only in build; both default to
     * empty strings.
     */
    public static class DialogBuilder {
        public static DialogBuilder fromResource(Context context, int titleRes) {
            // The title resource is resolved to text immediately.
            return new DialogBuilder(context, context.getString(titleRes));
        }

        public static DialogBuilder fromText(Context context, String title) {
            return new DialogBuilder(context, title);
        }

        private final TitleRowView dialog;

        private String primaryText = "";
        private String secondaryText = "";

        private DialogBuilder(Context context, String title) {
            this.dialog = new TitleRowView(context);
            this.dialog.setTitle(title);
        }

        /**
         * Applies the current texts and returns the view
         *
         * @return the built view
         */
        public TitleRowView build() {
            // Each call puts the current texts on the same view instance and returns it, so
            // repeated builds create no new view.
            dialog.setContent(primaryText, secondaryText);
            return dialog;
        }

        public DialogBuilder setPrimaryText(String primaryText) {
            this.primaryText = primaryText;
            return this;
        }

        public DialogBuilder setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
            return this;
        }

        public DialogBuilder setSidePadding(int padding) {
            this.dialog.setSidePadding(padding);
            return this;
        }

        public DialogBuilder setTopMargin(int margin) {
            this.dialog.setTopMargin(margin);

            return this;
        }
    }

    public static void assignUniqueId(View view) {
        // View.generateViewId returns an id that does not clash with the R.id values generated at
        // build time.
        int newId = View.generateViewId();
        view.setId(newId);
    }

    public enum PlaceholderType { GENERIC, EVENT, INDEX, VENUE, ATTENDEE, SPEAKER, EXHIBITOR, DETAILS_EVENT }

    public static int toVisibility(boolean visible) {
        // A hidden view gets GONE, not INVISIBLE, so it takes no space.
        return visible ? View.VISIBLE : View.GONE;
    }

    public static void setVisibilityIfPresent(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static View createDivider(Context context, boolean margin) {
        // Resolves the divider color from resources and passes margin on as includeVerticalMargin.
        int color = ContextCompat.getColor(context, ResourceIdsOne.divider);

        return createDividerView(context, color, margin);
    }

    public static void tintDrawable(Drawable drawable, int color) {
        // A transparent or zero color leaves the drawable untouched. MULTIPLY multiplies each
        // channel, so white areas take the given color and black areas stay black.
        if (color != Color.TRANSPARENT && color != 0) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }
}
