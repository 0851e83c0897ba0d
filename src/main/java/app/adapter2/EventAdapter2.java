/*
 * Binds each event row of a cursor into a list row. bindView reads columns by their position in
 * Event.projection(), works out the disabled state, accent colour, venue text and logo source,
 * then calls a fixed sequence of protected bind helpers that subclasses can override. The setter
 * flags are read while rows are bound, so they take effect from the next bind. bindHeaders briefly
 * moves the shared cursor to the previous row to decide whether a details, TBA, day or name-index
 * header is shown, then moves it back. Disabled rows are dimmed and route clicks to a dialog
 * instead of the normal listener.
 */
package app.adapter2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewCache;

import app.event.EventDTO;

import app.content.Event;
import app.content.ContentEntity;
import app.content.ResourceUtils;
import app.content.Theme;
import app.content.Venue;

import app.util.AppUtils;
import app.util.DateUtil;
import app.util.HashUtil;
import app.util.Logger;
import app.util.SqliteDB;
import app.util.ViewUtil;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;

import app.model.VisibilityState;

import app.sync.IconState;
import app.sync.RestrictionChecker;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.StringIds;

import app.datetime.DateRangeFormatter;
import datetime.DateTimeTransformer;

import kotlin.Pair;

import app.provider.ServiceProvider;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventAdapter2 extends RowAdapter2 {
    protected boolean groupByTime;
    protected boolean useCompactDates;
    protected boolean useAlternateLayout;
    protected boolean groupByName;
    protected boolean nameIndexMode;
    protected boolean showDetailsHeader;
    protected boolean showTopRightImage;
    protected boolean favoriteEnabled;
    protected String detailsHeaderText;
    protected ImageLoader imageLoader;
    protected int topRightImageAttrId;
    protected boolean favoriteChecked;
    /**
     * Taken once from ServiceProvider in the constructor; bindTime uses this pair only when the
     * hybrid time zone setting is on.
     */
    protected final DateTimeTransformer dateRangeCalculator;
    protected final DateRangeFormatter dateRangeFormatter;

    public EventAdapter2(FragmentActivity activity, Cursor cursor, View.OnClickListener clickListener) {
        super(activity, cursor, clickListener);

        this.useCompactDates = false;
        this.useAlternateLayout = false;
        this.groupByTime = false;
        this.groupByName = false;
        this.nameIndexMode = false;
        this.showDetailsHeader = false;
        this.showTopRightImage = true;
        this.favoriteEnabled = true;
        this.detailsHeaderText = null;
        this.imageLoader = new ImageLoader();

        // fragmentHost is the host used later by the favourite button, the disabled-row dialog and
        // openUrl.
        this.fragmentHost = activity;

        // Position of the optional top-right image column. bindView reads it only when the index
        // is above 0, so a missing column leaves the logo to the getPlaceholderText hook or hides
        // it.
        topRightImageAttrId = Event.projection().indexOf("event.top_right_image_url");
        // Evaluated once at construction from three config flags. It drives only the separator
        // visibility on the favourite button, so a config change needs a new adapter to take
        // effect here.
        this.favoriteChecked = AppConfig.isFavoriteSeparatorEnabledFor("event")
                || AppConfig.isEventLeftImageInScheduleEnabled()
                || AppConfig.isCategoryColorInScheduleEnabled();

        ServiceProvider factory = ProductCore.getInstance().getComponent(ServiceProvider.class);
        dateRangeCalculator = factory.getPlanner().get();
        dateRangeFormatter = factory.getStore().get();
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds.eventRow;
    }

    public void setFavoriteEnabled(boolean favoriteEnabled) {
        this.favoriteEnabled = favoriteEnabled;
    }

    /**
     * Hook for a per-event logo name. It returns null here, so bindView falls back to the
     * top-right image column.
     */
    protected String getPlaceholderText(Context context, long id) {
        return null;
    }

    @Override
    protected Drawable getRowBackground(Context context) {
        return null;
    }

    /**
     * Row views may be tagged with an Integer, a Long or an Event. Any other tag, or no tag,
     * yields -1. getTagId delegates here.
     */
    public static long getItemIdFromTag(View v) {
        long result = -1;
        Object tag = v.getTag();
        if (tag != null) {
            if (tag instanceof Integer) {
                result = ((Integer) tag).intValue();
            } else if (tag instanceof Long) {
                result = ((Long) tag);
            } else if (tag instanceof Event) {
                result = ((Event) tag).getId();
            }
        }
        return result;
    }

    /**
     * reg is the parsed registration requirement, and any value above 0 turns on the registration
     * label and badge. This must run before bindLogo: when the theme flag hides the top-right
     * image, the badge is parked as a view tag, and bindLogo later shows it in the logo view and
     * clears that tag.
     */
    protected void bindTopRightImage(ViewCache vc, int reg, Context con, Event ev) {
        TextView text = (TextView) vc.getView(ResourceIds2.registrationLabel);

        ImageView image = (ImageView) vc.getView(ResourceIds2.topRightImage);
        // Without the top-right image view, the label is left in its previous state, because this
        // return comes before either branch.
        if (image == null) {
            return;
        }

        if (reg > 0) {
            ProductCore core = ProductCore.getInstance();
            IconState state = core.createExtension(con, ev);
            // A null state from the extension becomes an empty IconState, so the field reads below
            // cannot hit null.
            if (state == null) {
                state = new IconState();
            }
            String len = state.label;
            Integer regId = state.count;
            Drawable icon = state.icon;

            if (Theme.getInt("registration_required_hide_top_right_image", 0) == 1) {
                image.setTag(ResourceIds2.logoImage, state.badge);
            } else {
                image.setImageDrawable(state.badge);
            }

            // The label shows when there is text or an icon; either one alone is enough.
            setVisible(text, AppUtils.isNotEmpty(len) || icon != null);
            bindTextView(text, len, regId, icon);
        } else {
            // Clearing the label and the badge matters because views are recycled: a row without a
            // registration requirement would otherwise keep the previous row's badge.
            setVisible(text, false);

            image.setImageDrawable(null);
        }
    }

    /**
     * A disabled row always shows the unavailable string, whatever its subtitle. Otherwise an
     * empty subtitle falls back to the venue text, which bindView has already combined with the
     * campus or replaced by the session value.
     */
    protected void bindSubtitle(RestrictionChecker.Availability availability,
                                ViewCache vc, Context context, String subtitle,
                                String venue, String i) {

        if (availability == RestrictionChecker.Availability.DISABLED) {
            subtitle = context.getString(StringIds.eventUnavailable);
        } else if (TextUtils.isEmpty(subtitle)) {
            subtitle = venue;
        }

        TextView tx = (TextView) vc.getView(ResourceIds2.eventSubtitle);
        setText2(tx, subtitle);
    }

    /**
     * The image load is keyed by the ViewCache position, which bindView sets to the event id just
     * before this call. When thumbnails are turned off in config, the image view is hidden
     * instead.
     */
    protected void bindLeftImage(Context context, ViewCache vc, String i) {
        ImageView imageView = (ImageView) vc.getView(ResourceIds2.rowImage);
        // 1. bind image
        if (imageView != null) {
            if (AppConfig.isShowEventRowThumbnail()) {
                Drawable placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.EVENT);
                imageLoader.load(vc.getPosition(), imageView, i, placeholder);
            } else {
                setVisible(imageView, false);
            }
        }
    }

    /**
     * A drawable parked under the logoImage tag by bindTopRightImage takes priority and is
     * consumed, so it is shown only once. Otherwise the logo is looked up by name. A null result
     * hides the logo view.
     */
    protected void bindLogo(Context context, ViewCache vc, String logoUrl) {
        // 2. bind logo
        ImageView imageView = (ImageView) vc.getView(ResourceIds2.topRightImage);
        Drawable drawable = null;
        if (imageView != null) {
            if (imageView.getTag(ResourceIds2.logoImage) != null) {
                drawable = (Drawable) imageView.getTag(ResourceIds2.logoImage);
                imageView.setTag(ResourceIds2.logoImage, null);
            } else {
                drawable = ResourceUtils.getDrawableByName(context, logoUrl);
            }
        } else {
            drawable = ResourceUtils.getDrawableByName(context, logoUrl);
        }

        View imageLayout = vc.getView(ResourceIds2.logoImage);
        if (drawable != null) {
            setVisible(imageLayout, true);
            setImage(null, (ImageView) imageLayout, drawable);
        } else {
            setVisible(imageLayout, false);
        }
    }

    @Override
    public View getView(int position, View old, ViewGroup parent) {
        final View view = super.getView(position, old, parent);
        // The recycled view, null when a new row was inflated, is handed to the loader after the
        // superclass has produced the row.
        this.imageLoader.attach(old);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        this.imageLoader.onTick();

        ViewCache vc = (ViewCache) view.getTag(ResourceIds2.viewCacheTag);
        Cursor c = cursor;
        int id = c.getInt(Event.projection().indexOf("_id"));
        String name = c.getString(Event.projection().indexOf("event.name"));
        String start = c.getString(Event.projection().indexOf("event.time_start"));
        String stop = c.getString(Event.projection().indexOf("event.time_stop"));
        String displayTime = c.getString(Event.projection().indexOf("event.time_display"));
        int showOnWhatsOn = c.getInt(Event.projection().indexOf("event.show_whatson"));

        String imageUrl = c.getString(Event.projection().indexOf("event.picture_url"));

        String subtitle = c.getString(Event.projection().indexOf("event.subtitle"));
        String reg_len = c
                .getString(Event.projection().indexOf("event.registration_requirement"));

        // A missing or unparseable requirement becomes 0, which bindTopRightImage treats as no
        // registration.
        int reg = HashUtil.parseIntOrDefault(reg_len, 0);

        String openPdfUrl = c.getString(Event.projection().indexOf("event.original_serial"));

        String displayStyleString_ = c
                .getString(Event.projection().indexOf("event.display_style"));
        // Only a display style of exactly 1 highlights the row. For example, "1" turns on the
        // highlighted background, and "2", empty text or text that does not parse all leave the
        // normal background.
        int displayStyle_ = HashUtil.parseIntOrDefault(displayStyleString_, 0);
        boolean sep = displayStyle_ == 1;

        // The video column is optional. A negative index gives a null url, which hides the video
        // indicator in bindVenueLink.
        int videoColId = Event.projection().indexOf("video_link");
        String url = (videoColId > -1) ? c.getString(videoColId) : null;

        // This default accent colour is kept unless the category colour or the left-image colour
        // below parses.
        int colourInt = ContextCompat.getColor(context,
                ResourceIdsOne.defaultSeparatorColor);

        // A row is bound with the state read from the "allowed" column. When the column is
        // missing, the lookup only logs and the row keeps the enabled state.
        int disabled = VisibilityState.enabled.dbColumnValue;
        try {
            int allowedIndex = c.getColumnIndexOrThrow("allowed");
            disabled = c.getInt(allowedIndex);
        } catch (Exception e) {
            Logger.debug("EventAdapter", "Error in bindView");
        }

        // The category colour value may hold several comma-separated entries, and the first one
        // that parses as a hex colour wins. Both column spellings are tried, each inside its own
        // catch so a failure only logs. When both reads succeed, the second one's value is the one
        // used.
        if (AppConfig.isCategoryColorInScheduleEnabled()) {
            String colourSource = null;
            try {
                colourSource = c.getString(Event.projection().indexOf("main_event_category__background_color"));
            } catch (Exception ex) {
                Logger.error("com.selbero.azimov.adapter.EventAdapter",
                        "Column main_event_category__background_color is missing");
            }
            try {
                colourSource = c.getString(Event.projection().indexOf("main_event_category.background_color"));
            } catch (Exception ex) {
                Logger.error("com.selbero.azimov.adapter.EventAdapter",
                        "Column main_event_category.background_color is missing");
            }
            if (!TextUtils.isEmpty(colourSource)) {
                String[] split = colourSource.split(",");
                for (String v : split) {
                    Integer colour = ViewUtil.parseHexColor(v);
                    if (colour != null) {
                        colourInt = colour.intValue();
                        break;
                    }
                }
            }
        } else if (SqliteDB.hasField("event", "event.left_image_url")) {
            Integer colour = ViewUtil.parseHexColor(c.getString(Event.projection().indexOf("event.left_image_url")));
            if (colour != null) {
                colourInt = colour;
            }
        }

        long venueId = c.getLong(Event.projection().indexOf("venue.serial"));
        String address = c.getString(Event.projection().indexOf("venue.address_street"));
        Double gps_lat = c.getDouble(Event.projection().indexOf("venue.gps_lat"));
        Double gps_lng = c.getDouble(Event.projection().indexOf("venue.gps_long"));

        String venue = c.getString(Event.projection().indexOf("venue.name"));
        String campus = c.getString(Event.projection().indexOf("main_parent.name"));

        String venueImageUrl = c.getString(Event.projection().indexOf("venue.picture_url"));
        // An empty venue is replaced by the session value. Otherwise a non-empty campus is
        // appended after an en dash, so "Hall A" with campus "North" becomes "Hall A – North".
        if (TextUtils.isEmpty(venue)) {
            venue = Venue.getSessionValue();
        } else if (!TextUtils.isEmpty(campus)) {
            venue = venue + " – " + campus;
        }

        String logoUrl = getPlaceholderText(context, id);
        if (logoUrl == null) {
            logoUrl = topRightImageAttrId > 0 ? c.getString(topRightImageAttrId)
                    : null;
        }

        final String[] imageSrcs = new String[]{logoUrl};

        bindTag(view, id);

        // This must run before bindFavoriteButton and bindSubtitle, because both take the
        // availability it returns.
        RestrictionChecker.Availability av = bindDisabledState(view, vc, disabled);

        // This is the only step after the column reads that moves the cursor. Every value this
        // method needs has already been read by this point.
        bindHeaders(vc, c);

        // The Event is built from the id alone. bindTime takes its dates from this object, not
        // from the start and stop strings read above.
        final Event event = new Event(id);
        this.bindFavoriteButton(event, vc, colourInt, av);

        // The remaining bindings run only when the cache reports back the id that was just stored.
        vc.setPosition(id);

        if (id != vc.getPosition()) {
            return;
        }

        bindLeftImage(context, vc, imageUrl);
        bindTime(event, displayTime, vc);
        bindName(vc, name);
        bindSubtitle(av, vc, context, subtitle, venue, venueImageUrl);

        bindTopRightImage(vc, reg, context, event);

        bindMapButton(gps_lat, gps_lng, address, context, vc);

        bindSeparator(vc, sep);
        bindVenueLink(context, vc, url, name);

        // This runs last so that it can pick up any badge parked by bindTopRightImage.
        bindLogo(context, vc, imageSrcs[0]);
    }

    /**
     * The list position serves as the item id. Event ids travel on the view tag and are read back
     * through getTagId.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The map button is always hidden here, and the coordinates and address are ignored. A
     * subclass can override this to show it.
     */
    protected void bindMapButton(final Double gps_lat, final Double gps_lng,
                                 final String address, final Context con, ViewCache vc) {
        setVisible(vc.getView(ResourceIds2.mapButton), false);
    }

    /**
     * The fixed "yyyy.MM.dd" pattern in the app time zone exists only so bindHeaders can compare
     * two rows' calendar days as strings.
     */
    protected String formatDate(Date date) {
        final SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        df.setTimeZone(DateUtil.getAppTimeZone());
        return df.format(date);
    }

    @Override
    public View newView(Context con, Cursor c, ViewGroup parent) {
        final View v = super.newView(con, c, parent);
        this.imageLoader.onFrame();
        return v;
    }

    /**
     * There are three formatting paths. The hybrid time zone setting converts the range and
     * formats it with the display time k as fallback. Otherwise useCompactDates picks the short
     * range, and anything else uses the formatted range. The screen-reader text is derived from
     * the same string.
     */
    protected void bindTime(Event event, String k, ViewCache vc) {
        String text;
        if (AppConfig.isHybridTimeZoneSettingEnabled()) {
            final Pair<ZonedDateTime, ZonedDateTime> dates = dateRangeCalculator.convertDateRange(
                    event.getStartDate(),
                    event.getEndDate()
            );

            text = dateRangeFormatter.formatRangeWithFallback(dates.getFirst(), dates.getSecond(), k);
        } else if (useCompactDates) {
            text = Event.formatRange(event.getStartDate(), event.getEndDate(), k);
        } else {
            text = Event.formatRangeWithFormat(event.getStartDate(), event.getEndDate(), k);
        }
        TextView timeTx = (TextView) vc.getView(ResourceIds2.eventTime);

        setText2(timeTx, text);
        if (timeTx != null) {
            timeTx.setContentDescription(Event.formatDashTitle(text));
        }
    }

    /**
     * The header pattern comes from config and is applied in the app time zone. bindHeaders uses
     * it for the visible day header text.
     */
    protected String formatDateTime(Date date) {
        final SimpleDateFormat df = new SimpleDateFormat(
                AppConfig.getFavoritesEventsDayHeader(), Locale.getDefault()
        );
        df.setTimeZone(DateUtil.getAppTimeZone());
        return df.format(date);
    }

    /**
     * This long date format in the app time zone becomes the day header's content description.
     */
    protected String formatTimeOfDay(Date date) {
        final SimpleDateFormat df = DateUtil.getLongDateFormat(DateUtil.getAppTimeZone());
        return df.format(date);
    }

    public void setUseAlternateLayout(boolean v) {
        this.useAlternateLayout = v;
    }

    /**
     * Unlike the other binders, this one does not check for null, so the row layout must contain
     * the event name view.
     */
    protected void bindName(ViewCache vc, String t) {
        TextView tx = (TextView) vc.getView(ResourceIds2.eventName);
        tx.setContentDescription(t);

        setText2(tx, t);
    }

    /**
     * NB in name index mode this returns the event name column for indexes
     */
    @Override
    protected int getIndexColumn(Cursor cursor) {
        if (nameIndexMode) {
            return Event.projection().indexOf("event.name");
        }
        return super.getIndexColumn(cursor);
    }

    /**
     * Rows are dimmed to half opacity and switched to infoClickListener only when the state equals
     * the disabled column value. If the layout has no row content view, nothing changes and NORMAL
     * is returned even for a disabled row.
     */
    protected RestrictionChecker.Availability bindDisabledState(View v, ViewCache vc, int state) {
        RestrictionChecker.Availability availability = RestrictionChecker.Availability.NORMAL;
        final View extraLayout = vc.getView(ResourceIds2.rowContent);
        if (extraLayout != null) {
            if (state == VisibilityState.disabled.dbColumnValue) {
                extraLayout.setAlpha(0.50f);
                setRowClickListener(v, infoClickListener);
                availability = RestrictionChecker.Availability.DISABLED;
            } else {
                extraLayout.setAlpha(1.00f);
                setRowClickListener(v, clickListener);
            }
        }
        return availability;
    }

    /**
     * This is a field initialiser, so it exists before the constructor body runs. Disabled rows
     * use it to open the dialog from showDeleteDialog.
     */
    public View.OnClickListener infoClickListener =
            view -> this.showDeleteDialog(view);

    /**
     * The favourite button is bound only when enabled and is otherwise hidden. For a disabled row
     * the button is bound but made unclickable.
     */
    protected void bindFavoriteButton(Event event, ViewCache vc,
                                      int separatorColor, RestrictionChecker.Availability av) {
        final FavoriteView favoriteButton = (FavoriteView) vc.getView(ResourceIds2.favoriteButton);
        if (favoriteButton != null) {
            if (favoriteEnabled) {
                favoriteButton.bindDefault(event, "btn_favorite", fragmentHost);
                favoriteButton.setSeparatorColor(separatorColor);
                favoriteButton.setSeparatorVisible(favoriteChecked);

                if (av == RestrictionChecker.Availability.DISABLED) {
                    favoriteButton.setClickable(false);
                }
            } else {
                favoriteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates header by examining the previous item.
     */
    protected void bindHeaders(ViewCache vc, Cursor cursor) {
        final LinearLayout headerLayout = (LinearLayout) vc.getView(ResourceIds2.headerLayout);
        if (headerLayout == null) {
            return;
        }
        // The header is cleared on every bind, because recycled rows may carry a header from
        // another position.
        headerLayout.setVisibility(View.GONE);
        headerLayout.removeAllViews();

        if (showDetailsHeader) {
            // The details header goes only on the first row. It uses the custom text when set,
            // falling back to the accessibility string.
            if (cursor.getPosition() <= 0) {
                final String headerText = TextUtils.isEmpty(detailsHeaderText) ?
                        AccessibilityStrings.searchEventHeaderM() : detailsHeaderText;
                final ViewUtil.DialogBuilder builder = ViewUtil.DialogBuilder.fromText(context, headerText)
                        .setSidePadding(margin);
                if (this.lastRow) {
                    builder.setPrimaryText("details_");
                }
                headerLayout.addView(builder.build(),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT)
                );
                headerLayout.setVisibility(View.VISIBLE);
            }
        }

        // Time grouping splits rows into TBA rows, which get one TBA section header, and dated
        // rows, which get a header whenever the calendar day changes.
        if (groupByTime) {
            final int currentPosition_ = cursor.getPosition();
            final String currentStart_ = cursor.getString(Event.projection().indexOf("event.time_start"));
            boolean currentHeaderVisible = false;

            // [event.is_tba] may be not defined (-1)
            if (SqliteDB.hasField("event", "event.is_tba")) {
                currentHeaderVisible = cursor.getInt(Event.projection()
                        .indexOf("event.is_tba")) != 0;
            }

            if (currentHeaderVisible) {
                // if this entry is TBD, and the previous one is not
                // TBD, then show a header
                cursor.moveToPosition(currentPosition_ - 1);
                if (!(currentPosition_ > 0 && cursor.getInt(Event.projection()
                        .indexOf("event.is_tba")) != 0)) {

                    headerLayout.addView(ViewUtil.DialogBuilder.fromText(context, AccessibilityStrings.favoritesTbaSection())
                                    .setSidePadding(margin).build(),
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                    headerLayout.setOnClickListener(null);
                    headerLayout.setClickable(false);
                    headerLayout.setVisibility(View.VISIBLE);
                }
                // The cursor is shared with the adapter, so it must be back on the current row
                // before returning.
                cursor.moveToPosition(currentPosition_); // reset position
            } else {
                // A row with no start time gets no day header.
                if (currentStart_ == null) {
                    return;
                }
                final Date startDate_ = DateUtil.parseUtcDateTime(currentStart_);
                final Calendar currentDate = Calendar.getInstance(DateUtil.getAppTimeZone());
                // If the start does not parse, the calendar keeps the current time.
                if (startDate_ != null) {
                    currentDate.setTime(startDate_);
                }
                // Starts before the hour returned by getFirstDayOfWeek count toward the previous
                // day. For example, if that returns 4, an event at 02:00 is grouped under the day
                // before.
                if (currentDate.get(Calendar.HOUR_OF_DAY) < DateUtil.getFirstDayOfWeek()) {
                    currentDate.roll(Calendar.DAY_OF_YEAR, -1);
                }

                // the first row always gets a header
                currentHeaderVisible = true;
                if (currentPosition_ > 0) {
                    cursor.moveToPosition(currentPosition_ - 1);

                    final Date previousStartDate_ = DateUtil
                            .parseUtcDateTime(cursor.getString(Event.projection().indexOf("event.time_start")));

                    final Calendar previousDate = Calendar.getInstance(DateUtil.getAppTimeZone());
                    if (previousStartDate_ != null) {
                        previousDate.setTime(previousStartDate_);
                    }
                    if (previousDate.get(Calendar.HOUR_OF_DAY) < DateUtil.getFirstDayOfWeek()) {
                        previousDate.roll(Calendar.DAY_OF_YEAR, -1);
                    }
                    final String currentDateString = formatDate(currentDate.getTime());
                    final String previousDateString = formatDate(previousDate.getTime());
                    // The header shows only when the formatted day differs from the previous row's
                    // day, with the previous row adjusted by the same early-hour rule.
                    currentHeaderVisible = !previousDateString.equalsIgnoreCase(currentDateString);

                    cursor.moveToPosition(currentPosition_); // reset to
                    // original
                }

                if (currentHeaderVisible && !TextUtils.isEmpty(currentStart_)) {
                    final String headerText = formatDateTime(currentDate.getTime());
                    headerLayout.addView(ViewUtil.DialogBuilder.fromText(context, headerText).setSidePadding(margin).build(),
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                    headerLayout.setOnClickListener(null);
                    headerLayout.setClickable(false);
                    headerLayout.setVisibility(View.VISIBLE);
                    headerLayout.setContentDescription(formatTimeOfDay(currentDate.getTime()));
                }
            }
        } else if (groupByName) {

            // The first row always gets its name-index header. Later rows get one only when both
            // indexes are non-empty and differ ignoring case, so "A" after "a" shows none and "B"
            // after "A" shows one.
            final int currentPosition_ = cursor.getPosition();
            final String currentNameIndex_ = cursor.getString(Event.projection()
                    .indexOf("event.name_index"));

            boolean currentHeaderVisible = true;
            if (currentPosition_ > 0) {
                cursor.moveToPosition(currentPosition_ - 1);

                final String previousNameIndex = cursor.getString(Event.projection()
                        .indexOf("event.name_index"));

                currentHeaderVisible = !TextUtils.isEmpty(previousNameIndex)
                        && !TextUtils.isEmpty(currentNameIndex_)
                        && !previousNameIndex.equalsIgnoreCase(currentNameIndex_);

                cursor.moveToPosition(currentPosition_); // reset to original
            }

            // An empty index on the current row never produces a header, even on the first row.
            if (currentHeaderVisible && !TextUtils.isEmpty(currentNameIndex_)) {

                headerLayout.addView(ViewUtil.DialogBuilder.fromText(context, currentNameIndex_)
                                .setSidePadding(margin).build(),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                headerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A non-highlighted row gets the superclass background. This call skips this class's override,
     * which returns null, and it also clears a highlight left on a recycled row.
     */
    protected void bindSeparator(ViewCache vc, boolean sep) {
        // optional highlighted background; driven by the "display_style" column
        View separator = vc.getView(ResourceIds2.rowContent);
        if (sep) {
            setRowBackground(separator,
                    Theme.DrawableLookup
                            .of(context)
                            .withResId(ResourceIdsOne.highlightedRowBackground)
                            .build()
            );
        } else {
            setRowBackground(separator, super.getRowBackground(context));
        }
    }

    /**
     * A non-empty url is handed to ContentEntity.playAudioMessage with the host activity, and
     * bindTo is not used.
     */
    private void openUrl(String url, View bindTo) {
        if (!TextUtils.isEmpty(url)) {
            ContentEntity.playAudioMessage(fragmentHost, url);
        }
    }

    /**
     * This acts on the left image view. A non-empty url shows the video indicator and, only when
     * quick play is enabled, makes the image start playback. An empty url hides the indicator and
     * removes the click handling.
     */
    protected void bindVenueLink(Context context, ViewCache vc, final String url, String name) {
        View linkRow = vc.getView(ResourceIds2.rowImage);
        if (linkRow != null) {
            if (!TextUtils.isEmpty(url)) {
                setVisible(vc.getView(ResourceIds2.videoIndicator), true);
                if (AppConfig.isQuickPlayScheduleListPlayEnabled()) {
                    linkRow.setOnClickListener(v -> this.openUrl(url, v));
                }
            } else {
                setVisible(vc.getView(ResourceIds2.videoIndicator), false);
                linkRow = vc.getView(ResourceIds2.rowImage);
                if (linkRow != null) {
                    linkRow.setOnClickListener(null);
                    linkRow.setClickable(false);
                }
            }
        }
    }

    public void setDetailsHeaderText(String detailsText) {
        this.detailsHeaderText = detailsText;
    }

    /* group by time */
    public void setGroupByTime(boolean groupByTime) {
        this.groupByTime = groupByTime;
    }

    /* force event headers */
    public void setShowDetailsHeader(boolean showDetailsHeader) {
        this.showDetailsHeader = showDetailsHeader;
    }

    /* group by name */
    public void setGroupByName(boolean groupByName) {
        this.groupByName = groupByName;
    }

    public void setNameIndexMode(boolean nameIndexMode) {
        this.nameIndexMode = nameIndexMode;
    }

    public void setUseCompactDates(boolean compactDates) {
        this.useCompactDates = compactDates;
    }

    /**
     * Row ids come from the view tag, resolved by getItemIdFromTag.
     */
    @Override
    protected long getTagId(final View v) {
        return EventAdapter2.getItemIdFromTag(v);
    }

    /**
     * Handler for the dialog's negative button; it only lets the dialog close.
     */
    private static void doNothing(DialogInterface dialog, int which) {
        /* no implementation */
    }

    /**
     * The positive button opens the url of the event held in the app info, when there is one. The
     * dialog and which arguments are not used.
     */
    private static void confirmDelete(final Context context, DialogInterface dialog, int which) {
        final EventDTO entry = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getEvent();
        if (entry != null && AppUtils.isNotEmpty(entry.getUrl())) {
            AppUtils.openLink(context, entry.getUrl(), false);
        }
    }

    /**
     * The dialog is built on the host activity. Its message string is formatted with an empty
     * argument.
     */
    private void showDeleteDialog(View view) {

        new AlertDialog.Builder(fragmentHost)
                .setTitle(StringIds.disabledEventDialogTitle)
                .setMessage(fragmentHost.getString(StringIds.disabledEventDialogMessage, ""))
                .setNegativeButton(StringIds.disabledEventDialogNegative, EventAdapter2::doNothing)
                .setPositiveButton(StringIds.disabledEventDialogPositive,
                        (dialog, which) -> confirmDelete(fragmentHost, dialog, which))
                .create()
                .show();
    }
}
