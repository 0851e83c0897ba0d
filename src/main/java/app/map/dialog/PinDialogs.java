/*
 * Shows the option dialogs for a user's own map pin and applies the choice to both the pin
 * database and the on-map Marker. showPinOptionsDialog offers sharing (when enabled in AppConfig)
 * and a pin-type list. Sharing sends a text/plain ACTION_SEND whose body holds a URL built from
 * the marker's position and title. The pin-type list joins standard actions (remove, rename) with
 * configurable icon labels, and each choice deletes, renames or re-icons the pin. Every database
 * change opens its own UserLocationStore for one operation and closes it, then updates the Marker
 * to match. Marker snippets carry a "TYPE-id-name" key written by buildMarkerKey and read back by
 * parseMarkerKey.
 */
package app.map.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.view.AzimovEditText;

import app.content.MapMarkerData;
import app.content.ModelBootstrap;
import app.content.ResourceUtils;
import app.content.UserLocationStore;

import app.config2.AppConfig;
import app.config2.InfoConfig;

import app.resources.LayoutIds;
import app.resources.Settings;
import app.resources.StringIds;

import app.util.ApiRequestSigner;
import app.util.ArrayUtils;

import ui.feedback.FeedbackFactory;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Dialog helper for user's personal map pins
 */
public class PinDialogs {

    /**
     * The click handler matches the chosen label's text, not its position, so it works whether or
     * not the share entry is present.
     */
    public static void showPinOptionsDialog(final Activity activity, final Marker marker, final long id, final GoogleMap mapView) {
        final Context context = activity.getApplicationContext();
        // With sharing enabled this is [share, pin type]; otherwise it is only [pin type].
        final String[] optionLabels = getShareOptionLabels(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringIds.pinOptionsTitle);
        builder.setItems(optionLabels, (dialog, which) -> {
            handleOptionChoice(optionLabels, context, activity, marker, id, mapView, dialog, which);
        });
        builder.create().show();
    }

    /**
     * The database row is deleted before the marker leaves the map, so a failed delete throws
     * before the map changes.
     */
    private static void removePin(Context context, Marker marker, long id) {
        UserLocationStore data = new UserLocationStore();
        data.openDatabase(context);
        data.deleteUserLocation(id);
        data.closeDatabase();

        marker.remove();
    }

    /**
     * The intent names no target app, so the system picks a handler for the text/plain share.
     */
    private static void shareLocation(Activity activity, Marker marker) {
        String shareSubject = buildShareSubject(activity);
        String shareMessage = buildShareBody(activity, marker);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.setType("text/plain");

        activity.startActivity(intent);
    }

    /**
     * The subject is the format string with the app name filled in.
     */
    private static String buildShareSubject(Context context) {
        String appName = context.getResources().getString(StringIds.appName);
        return context.getResources().getString(StringIds.shareSubjectFormat, appName);
    }

    private static String buildShareBody(Context context, final Marker marker) {

        final String eventName = InfoConfig.getEventName();
        final String pinUrl = buildPinUrl(marker);

        return context.getResources().getString(StringIds.shareBodyFormat,
                eventName, pinUrl);
    }

    /**
     * Example: title "Tent / North" becomes "Tent   North", then encodes to "Tent+++North", giving
     * baseUrl + "app/<event>/51.5/-0.12/Tent+++North" for latitude 51.5 and longitude -0.12.
     * baseUrl must end in "/" because "app/" is appended directly.
     */
    private static String buildPinUrl(Marker marker) {
        String baseUrl = AppConfig.getDownloadAppUrl();
        LatLng position = marker.getPosition();
        String title = marker.getTitle();
        title = title.replace("/", " ");
        String encodedTitle = " ";
        try {
            // If the encoding is rejected, the last path segment stays a single unencoded space.
            encodedTitle = URLEncoder.encode(title, Charset.defaultCharset().displayName());
        } catch (UnsupportedEncodingException e) {
            // Fall back to a blank title
        }

        final String pinUrl = new StringBuilder()
                .append(baseUrl)
                .append("app/")
                .append(ModelBootstrap.getEventTitle())
                .append("/")
                .append(position.latitude)
                .append("/")
                .append(position.longitude)
                .append("/")
                .append(encodedTitle)
                .toString();

        return pinUrl;
    }

    /**
     * The dialog title is the pin's stored name, and the pin's current icon choice is not marked
     * in the list.
     */
    private static void showPinTypeDialog(Activity activity, final Marker marker, final long id, final GoogleMap mapView) {
        final Context context = activity.getApplicationContext();
        final Resources contextResources = context.getResources();
        final String[] standardTypeLabels = contextResources.getStringArray(LayoutIds.pinTypeLabels);
        final String[] markerLabels = getMarkerLabels(context);
        // Custom labels are added only when there are at least two. Example: standard [Remove,
        // Rename] plus markers [Red, Blue] gives [Remove, Rename, Red, Blue].
        final String[] labels = markerLabels.length > 1 ?
                ArrayUtils.concat(standardTypeLabels, markerLabels) : standardTypeLabels;
        final String name = getPinName(context, id);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(name);
        builder.setItems(labels, (dialog, which) -> {
            handlePinTypeChoice(standardTypeLabels, labels, context, marker, id, activity, mapView, dialog, which);
        });
        builder.create().show();
    }

    private static void showRenameDialog(Activity activity, final Marker marker, final long id) {
        final Context context = activity;
        final String name = getPinName(activity, id);

        final AzimovEditText input = new AzimovEditText(activity);
        input.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (name != null) {
            input.setText(name);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // OK hands the typed text to onRenameConfirmed, and Cancel does nothing beyond the dialog
        // closing.
        builder.setTitle(StringIds.renamePinOption)
                .setView(input)
                .setPositiveButton(StringIds.okButton, (dialog, which) -> onRenameConfirmed(input, context, marker, id, dialog, which))
                .setNegativeButton(StringIds.cancelButton, PinDialogs::ignoreClick)
                .create()
                .show();
    }

    /**
     * Only an empty field is refused, with a feedback message and no change. A name made only of
     * spaces passes TextUtils.isEmpty and is saved.
     */
    private static void onRenameConfirmed(EditText input, Context context, Marker marker, long id, DialogInterface dialog, int which) {
        final String label = input.getText().toString();
        if (!TextUtils.isEmpty(label)) {
            renamePin(context, marker, id, label);
        } else {
            FeedbackFactory.fromDefaultController().setTextResource(StringIds.renameEmptyError).show();
        }
    }

    private static void ignoreClick(DialogInterface ignoredDialog, int ignoredInt) {
        // Do nothing
    }

    /**
     * Each call opens and closes its own store, so it can be called without any prior setup.
     */
    private static String getPinName(Context context, long id) {
        UserLocationStore data = new UserLocationStore();
        data.openDatabase(context);
        String name = data.getLocationLabel(id);
        data.closeDatabase();
        return name;
    }

    /**
     * The icon is changed by adding a new marker and removing the old one. The new marker's
     * snippet key then carries the new resource name.
     */
    private static void addPinMarker(Context context,
                                     long id,
                                     String resourceId,
                                     GoogleMap mapView,
                                     Marker marker) {

        UserLocationStore data = new UserLocationStore();
        data.openDatabase(context);
        data.updateLocationIcon(id, resourceId);
        data.closeDatabase();
        // The replacement keeps the old marker's current position and title.
        mapView.addMarker(createPinOptions(context, marker.getPosition(), resourceId, marker.getTitle(), id));

        marker.remove();
    }

    /**
     * Hiding and then showing the info window makes an open bubble redraw with the new title.
     */
    private static void renamePin(Context context, Marker marker, long id, String name) {
        UserLocationStore data = new UserLocationStore();
        data.openDatabase(context);
        data.updateLocationLabel(id, name);
        data.closeDatabase();

        marker.setTitle(name);
        marker.hideInfoWindow();
        marker.showInfoWindow();
    }

    /**
     * Decodes the key of a tapped marker
     *
     * @param marker the map marker
     * @return the data of the marker (null if it can't be decoded)
     */
    public static MapMarkerData parseMarkerKey(Marker marker) {
        // The key must split on "-" into exactly three parts. "USER_PIN-42-red_pin" gives
        // USER_PIN, 42 and "red_pin". A name containing "-" or a negative id adds parts, and the
        // method returns null. For example, "USER_PIN--5-x" splits into four parts.
        String markerKey = marker.getSnippet();

        final String[] markerKeyParts = markerKey.split("-");
        if (markerKeyParts.length == 3) {
            final String typeStr = markerKeyParts[0];
            final String idStr = markerKeyParts[1];
            final String name = markerKeyParts[2];

            // Any type text other than USER_PIN's name is read as VENUE.
            MapMarkerData.MarkerType type = MapMarkerData.MarkerType.VENUE;
            if (typeStr.equals(MapMarkerData.MarkerType.USER_PIN.name())) {
                type = MapMarkerData.MarkerType.USER_PIN;
            }

            // An id that is not a number becomes 0 rather than making the whole key fail.
            long id = 0;
            try {
                id = Long.parseLong(idStr);
            } catch (NumberFormatException ignored) {
            }

            return new MapMarkerData(type, id, name);
        }

        return null;
    }

    /**
     * Encodes a marker key
     *
     * @param name the name of the marker
     * @return the encoded key
     */
    public static String buildMarkerKey(MapMarkerData.MarkerType markerType, long id, String name) {
        // Key must have non-empty name for decoding
        if (name.isEmpty()) {
            // String.split drops trailing empty strings, so "USER_PIN-42-" would give only two
            // parts and parseMarkerKey would return null.
            name = " ";
        }

        // Example: USER_PIN, id 42 and an empty name give "USER_PIN-42- ".
        return markerType.name() + "-" + id + "-" + name;
    }

    /**
     * Create the standard marker options for a user pin
     *
     * @param context
     * @param location the location of the pin
     * @param resource the type resource to use, or empty for a standard marker
     * @param name     the name of the marker
     * @param id       the id in the database
     * @return the marker options
     */
    public static MarkerOptions createPinOptions(Context context, LatLng location, String resource, String name, long id) {

        // The key's third part is the icon resource, not the title, so parseMarkerKey on a pin
        // returns the resource name in its name field.
        String key = buildMarkerKey(MapMarkerData.MarkerType.USER_PIN, id, resource);

        final MarkerOptions mapMarkerOpt = new MarkerOptions()
                .position(location)
                .title(name)
                .snippet(key)
                .draggable(true);

        // An empty resource keeps the default marker icon. Otherwise the drawable is looked up by
        // its resource name.
        if (!TextUtils.isEmpty(resource)) {
            final int resourceId = ResourceUtils.getResourceId("drawable", resource);

            mapMarkerOpt.icon(BitmapDescriptorFactory.fromResource(resourceId));
        }

        return mapMarkerOpt;
    }

    private static String[] getShareOptionLabels(Context context) {
        return AppConfig.isShareMyPin() ?
                new String[]{context.getString(StringIds.shareOption),
                        context.getString(StringIds.pinTypeOption)}
                :
                new String[]{context.getString(StringIds.pinTypeOption)};
    }

    private static void handleOptionChoice(String[] optionLabels, Context context, Activity activity, Marker marker, long id, GoogleMap mapView, DialogInterface dialog, int which) {

        // Sharing goes ahead only when ensureNetworkDefault returns true, and otherwise the choice
        // is dropped.
        if (optionLabels[which].equals(context.getString(StringIds.shareOption))) {
            if (ApiRequestSigner.ensureNetworkDefault()) {
                shareLocation(activity, marker);
            }
        } else if (optionLabels[which].equals(context.getString(StringIds.pinTypeOption))) {
            showPinTypeDialog(activity, marker, id, mapView);
        }
    }

    private static void handlePinTypeChoice(String[] standardTypeLabels, String[] labels, Context context, Marker marker, long id, Activity activity, GoogleMap mapView, DialogInterface dialog, int which) {

        // Standard entries are matched by text to remove or rename. Any other standard label does
        // nothing.
        if (which < standardTypeLabels.length) {
            final String standardUserLabel = labels[which];

            // See if we have a special 'option'
            if (standardUserLabel.equals(context.getString(StringIds.removePinOption))) {
                removePin(context, marker, id);
            } else if (standardUserLabel.equals(context.getString(StringIds.renamePinOption))) {
                showRenameDialog(activity, marker, id);
            }

        } else {

            // Standard resource marker
            final int indexReduced = which - standardTypeLabels.length;
            // Index 3 in [Remove, Rename, Red, Blue] becomes resource index 1. The bounds check
            // covers a resource array shorter than the label array.
            final String[] markerResources = getMarkerResources(context);

            if (indexReduced < markerResources.length) {
                addPinMarker(context, id, markerResources[indexReduced], mapView, marker);
            }
        }
    }

    /**
     * A stored setting overrides the bundled array. Its entries pair by index with
     * getMarkerResources.
     */
    public static String[] getMarkerLabels(Context context) {
        return Settings.getStringArray("my_pin_marker_labels",
                context.getResources().getStringArray(LayoutIds.pinMarkerLabels));
    }

    /**
     * Must stay the same length and order as getMarkerLabels, since a label's index selects its
     * resource.
     */
    public static String[] getMarkerResources(Context context) {
        return Settings.getStringArray("my_pin_marker_resources",
                context.getResources().getStringArray(LayoutIds.pinMarkerResources));
    }

}
