/*
 * Builds a clickable share row for a detail screen and runs the matching share action when it is
 * tapped. createShareView inflates the row, fills title, subtitle and icon from the style marker
 * and the data object's table name, and attaches a click listener that calls handleShare.
 * handleShare sends through a LinkedIn helper, email or SMS, then records a tracking event for
 * that channel.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config2.AccessibilityStrings;
import app.content.DataObject;
import app.content.DetailsDisplayQuery;
import app.content.MessageTemplates;
import app.content.ResourceUtils;
import app.game.GameApi;
import app.game.TrackingEvent;
import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import java.lang.reflect.InvocationTargetException;

@Deprecated
public class ShareViews {


    private static void handleShare(final DetailsDisplayQuery.StyleMarker styleType, final FragmentActivity activity,
                                    final DataObject dataObject, final Context context,
                                    final View v) {

        // Style markers other than LinkedIn, email and SMS do nothing and send no tracking event.
        if (styleType.equals(DetailsDisplayQuery.DetailStyleType.SHARE_LINKEDIN)) {
            try {
                // The LinkedIn helper is looked up by class name at run time and its
                // share(Activity, DataObject) method is invoked reflectively, so sharing works
                // only when that class is on the classpath; each reflection failure is logged at
                // debug level and the tracking event below is still sent.
                Class<?> linkedInHelperClass = Class.forName("com.pritelor.integration.linkedin.ShareDataObjectHelper");
                Object linkedInHelper = linkedInHelperClass.newInstance();
                linkedInHelperClass.getMethod("share", Activity.class, DataObject.class)
                        .invoke(linkedInHelper, activity, dataObject);
            } catch (IllegalAccessException | InstantiationException | ClassCastException e) {
                Logger.debug("ShareUtil", e.getMessage());

            } catch (NoSuchMethodException | InvocationTargetException | ClassNotFoundException e) {
                Logger.debug("ShareUtil", e.getMessage());
            }

            GameApi.getInstance().trackSerialEvent(TrackingEvent.SHARE_LINKEDIN, dataObject);
        } else if (styleType.equals(DetailsDisplayQuery.DetailStyleType.SHARE_EMAIL)) {
            // Subject and body come from two separate MessageTemplates instances over the same
            // data object; the chooser title gets a trailing ellipsis.
            AppUtils.sendEmail(context, null, new MessageTemplates(context, dataObject).getEmailSubject(), new MessageTemplates(context, dataObject).getEmailBody(), null, context.getString(StringIds.emailChooserTitle) + "...");
            GameApi.getInstance().trackSerialEvent(TrackingEvent.SHARE_EMAIL, dataObject);
        } else if (styleType.equals(DetailsDisplayQuery.DetailStyleType.SHARE_SMS)) {
            AppUtils.sendSms(activity, null, new MessageTemplates(context, dataObject).getSmsBody());
            GameApi.getInstance().trackSerialEvent(TrackingEvent.SHARE_SMS, dataObject);
        }
    }

    public static View createShareView(final FragmentActivity activity, final String text,
                                       final DetailsDisplayQuery.StyleMarker styleType,
                                       final DataObject dataObject, int marginPx,
                                       final Drawable background) {
        View shareView = View.inflate(activity, LayoutIds.shareItem, null);

        View content = shareView.findViewById(ViewIds.content);
        if (background != null) {
            ResourceUtils.setBackground(content, background);
        }
        // Both margin updates cast to LinearLayout.LayoutParams, so the content and linearInfo
        // views must sit inside LinearLayouts in the shareItem layout; only left and right margins
        // are set.
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        contentLayoutParams.setMargins(marginPx, 0, marginPx, 0);

        LinearLayout.LayoutParams linearInfoLayoutParams = (LinearLayout.LayoutParams) shareView.findViewById(ViewIds.linearInfo).getLayoutParams();
        linearInfoLayoutParams.setMargins(marginPx, 0, marginPx, 0);

        LinearLayout contentLayout = shareView.findViewById(ViewIds.contentLayout);
        // The text block is added only for non-empty text, with side padding equal to the margins.
        if (!TextUtils.isEmpty(text)) {
            contentLayout.addView(ViewUtil.DialogBuilder.fromText(activity, text).setPrimaryText("details_").setSidePadding(marginPx).build());
        }

        final TextView titleText = shareView.findViewById(ViewIds.title);

        // Titles prefer a string specific to the data object's table and style, falling back to
        // the event-wide string when that is empty; the subtitle row is hidden when both choices
        // are empty.
        final String categoryTitle = AccessibilityStrings.detailCategoryTitle(dataObject.getTableName(), styleType.toString());
        titleText.setText(TextUtils.isEmpty(categoryTitle) ? AccessibilityStrings.detailEventTitle(styleType.toString()) : categoryTitle);
        final String actionSubtitle = AccessibilityStrings.detailCategorySubtitle(dataObject.getTableName(), styleType.toString());
        TextView subtitle = shareView.findViewById(ViewIds.subtitle);
        String subtitleText = TextUtils.isEmpty(actionSubtitle) ? AccessibilityStrings.detailEventSubtitle(styleType.toString()) : actionSubtitle;
        if (TextUtils.isEmpty(subtitleText)) {
            subtitle.setVisibility(View.GONE);

        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(subtitleText);
        }
        final int imageRes;
        if (styleType.equals(DetailsDisplayQuery.DetailStyleType.SHARE_LINKEDIN)) {
            imageRes = DrawableIds.shareLinkedinIcon;
        } else if (styleType.equals(DetailsDisplayQuery.DetailStyleType.SHARE_EMAIL)) {
            imageRes = DrawableIds.shareEmailIcon;
        } else if (styleType.equals(DetailsDisplayQuery.DetailStyleType.SHARE_SMS)) {
            imageRes = DrawableIds.shareSmsIcon;
        } else {
            // Other styles get resource 0, which leaves the icon view without an image even though
            // it is still made visible.
            imageRes = 0;
        }

        ImageView imageView = shareView.findViewById(ViewIds.icon);
        imageView.setImageResource(imageRes);
        imageView.setVisibility(View.VISIBLE);

        // The click lambda captures the activity, data object and this application context; email
        // uses the application context, while LinkedIn and SMS use the activity.
        final Context context = activity.getApplicationContext();

        shareView.setClickable(true);
        shareView.setOnClickListener(v -> handleShare(styleType, activity, dataObject, context, v));

        return shareView;
    }
}
