/*
 * Parses and formats dates for the app. It keeps lazily cached copies of the device zone and its
 * raw offset, and of the configured app zone and its raw offset. Per-thread SimpleDateFormat
 * instances handle ISO-8601, UTC date-time and zone-name text. Patterns for time and date labels
 * come from string resources or the app config, and the device's 12/24-hour setting picks the time
 * pattern. reset clears every cache and refills both offsets.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.selbero.azimov.Controller;

import app.config2.AppConfig;
import app.resources.StringIds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	/**
	 * Public and mutable. It is filled on first use by getDefaultTimeZone and cleared by reset.
	 */
	public static TimeZone defaultTimeZone;
	/**
	 * The raw offset of defaultTimeZone in milliseconds, cached the same way.
	 */
	public static Integer defaultOffset;
	/**
	 * Together with cachedZone, remembers which configured id the cached zone was built for.
	 */
	private static String cachedZoneId;
	private static TimeZone cachedZone;
	/**
	 * The app zone's raw offset in milliseconds. It is set once and then kept until reset.
	 */
	public static Integer cachedAppOffset;

	public static Date parseIso8601(String input) {
		try {
			// Each thread has its own parser because SimpleDateFormat is not thread-safe; any
			// parse failure, null input included, is logged and returns null.
			return isoFormat.get().parse(input);
		} catch (Throwable exc) {
			// The input must match the pattern of isoFormat, ending in a literal Z. An input with
			// a numeric offset such as +02:00 fails and returns null.
			Logger.logDebug("DateUtil", "datetimeFromIso8601( " + (input == null ? "NULL" : input) + " )", exc);
		}
		return null;
	}

	public static Date parseUtcDateTime(String input) {
		try {
			// Expects a date and time separated by a space, with no zone marker, and reads it as
			// UTC.
			return utcDateTimeFormat.get().parse(input);
		} catch (Throwable exc) {
			Logger.logDebug("DateUtil", ".datetime_from_utc( " + (input == null ? "NULL" : input) + " )", exc);
		}
		return null;
	}

	public static String getTimePattern() {
		Context context = Controller.getAppContext();

		// The device's 12/24-hour setting picks the pattern resource.
		if (DateFormat.is24HourFormat(context)) {
			return context
					.getString(StringIds.time_format_24h);
		} else {
			return context.getString(StringIds.time_format_12h);
		}
	}

	public static String getShortTimePattern() {
		Context context = Controller.getAppContext();

		if (DateFormat.is24HourFormat(context)) {
			return context
					.getString(StringIds.short_time_format_24h);
		} else {
			return context
					.getString(StringIds.short_time_format_12h);
		}
	}

	/** The pattern of the event list's date and time labels: the date pattern, then the time pattern. */
	public static String eventListDateTimeFormat() {
		// Joined with a single space, so the date pattern comes first and the time pattern
		// follows.
		return Controller.getAppContext().getString(StringIds.date_format) + " " + getTimePattern();
	}

	public static SimpleDateFormat getTimeFormat(TimeZone zone) {
		String pattern = getTimePattern();
		// A new formatter on each call, so the caller owns it and may keep or change it.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
		formatter.setTimeZone(zone);
		return formatter;
	}

	public static SimpleDateFormat getDateFormat(TimeZone zone) {
		Context context = Controller.getAppContext();
		String pattern = context
				.getString(StringIds.date_format);
		// Uses the device default locale implicitly, unlike the time formats that pass it
		// explicitly.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		formatter.setTimeZone(zone);
		return formatter;
	}

	public static SimpleDateFormat getShortTimeFormat(TimeZone zone) {
		String pattern = getShortTimePattern();
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
		formatter.setTimeZone(zone);
		return formatter;
	}

	public static String formatDateTime(Date datetime) {
		// The pattern comes from the app config. A new formatter is built on each call and uses
		// the app zone and the device default locale.
		String format = AppConfig.getFavoritesEventsDayHeader();
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(getAppTimeZone());
		return formatter.format(datetime);
	}

	public static String formatUtcDate(Date date, String format) {
		try {
			// Locale.US keeps digits and month names ASCII whatever the device locale; an invalid
			// pattern or null date is logged and yields null.
			SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
			formatter.setTimeZone(getUtcTimeZone());
			return formatter.format(date);
		} catch (Throwable exc) {
			Logger.logDebug("DateUtil", "getDateStringFromDateTime( " + (date == null ? "NULL" : date) + " )", exc);
		}
		return null;
	}

	public static String formatZoneChange(final Date datetime, TimeZone fromZone, TimeZone toZone) {
		String fromDate = getDateFormat(fromZone).format(datetime);
		String toDate = getDateFormat(toZone).format(datetime);

		// Empty when both zones fall on the same calendar date, otherwise the target-zone date
		// plus a trailing space, ready to prefix a time string.
		return fromDate.equals(toDate) ? "" : toDate + " ";
	}

	public static TimeZone getDefaultTimeZone() {
		// Cached on the first call, so later changes to the device zone are not seen until reset.
		if (defaultTimeZone == null) {
			defaultTimeZone = TimeZone.getDefault();
		}

		return defaultTimeZone;
	}

	public static int getDefaultRawOffset() {
		if (defaultOffset == null) {
			// The raw offset leaves out daylight saving time.
			defaultOffset = getDefaultTimeZone().getRawOffset();
		}

		return defaultOffset;
	}

	public static TimeZone getAppTimeZone() {
		String id = AppConfig.getDefaultTimezone();
		// An empty or null configured id falls back to UTC.
		id = TextUtils.isEmpty(id) ? "UTC" : id;

		// Rebuilds the cached zone whenever the configured id changes, so a config switch takes
		// effect on the next call without reset().
		if (cachedZone == null || cachedZoneId == null || (!id.equals(cachedZoneId))) {
			cachedZoneId = id;
			// TimeZone.getTimeZone returns GMT for an id it does not recognise, so a misspelt
			// config id quietly becomes GMT.
			cachedZone = TimeZone.getTimeZone(id);
		}

		return cachedZone;
	}

	public static int getAppRawOffset() {
		// Unlike getAppTimeZone this offset is cached once and not re-derived on an id change;
		// only reset() refreshes it. It is the raw offset, so DST is ignored.
		if (cachedAppOffset == null) {
			cachedAppOffset = getAppTimeZone().getRawOffset();
		}

		return cachedAppOffset;
	}

	public static SimpleDateFormat getLongDateFormat(TimeZone zone) {
		String format = AppConfig.getScheduleCalendarFullFormat();
		// The pattern comes from the app config and uses the device default locale, like the time
		// formats.
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
		formatter.setTimeZone(zone);

		return formatter;
	}

	public static boolean isSameDay(Date first, Date second) {
		// Compares in the device default zone, not the app zone, so two instants can count as the
		// same day here yet differ in app time.
		Calendar firstCalendar = Calendar.getInstance();
		Calendar secondCalendar = Calendar.getInstance();
		firstCalendar.setTime(first);
		secondCalendar.setTime(second);
		int firstYear = firstCalendar.get(Calendar.YEAR);
		int secondYear = secondCalendar.get(Calendar.YEAR);
		int firstDay = firstCalendar.get(Calendar.DAY_OF_YEAR);
		int secondDay = secondCalendar.get(Calendar.DAY_OF_YEAR);

		// Both year and day of year must match, so the same calendar day in two different years
		// counts as different.
		return firstYear == secondYear && firstDay == secondDay;
	}

	/**
	 * The text is parsed and formatted as UTC, with Z as a literal character rather than a zone
	 * field.
	 */
	private static final ThreadLocal<SimpleDateFormat> isoFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(getUtcTimeZone());
			return format;
		}
	};

	private static final ThreadLocal<SimpleDateFormat> zoneNameFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// No zone is set, so this formats with the device default zone.
			return new SimpleDateFormat("z");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> zoneFormat = new ThreadLocal<SimpleDateFormat>() {
		// get() re-applies the app zone on every call, so a config change to the zone id is picked
		// up by an already-created per-thread formatter.
		@Override
		public SimpleDateFormat get() {
			SimpleDateFormat format = super.get();
			format.setTimeZone(DateUtil.getAppTimeZone());
			return format;
		}

		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("z");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> utcDateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// The same space-separated UTC pattern is used by parseUtcDateTime and
			// formatUtcDateTime.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			format.setTimeZone(getUtcTimeZone());
			return format;
		}
	};

	/**
	 * An immutable holder for one Date. The date is null when parsing failed, and the to-string
	 * methods then return null.
	 */
	public static class DateValue {
		private final Date date;

		private DateValue(Date date) {
			this.date = date;
		}

		public static DateValue of(Date date) {
			return new DateValue(date);
		}

		public static DateValue parseIso(String iso) {
			// An unparseable string gives a DateValue holding null, not an exception.
			return new DateValue(parseIso8601(iso));
		}

		public static DateValue now() {
			return of(currentDate());
		}

		public static DateValue parseUtc(String utc) {
			return new DateValue(parseUtcDateTime(utc));
		}

		public Date getDate() {
			return date;
		}

		public String toIso8601String() {
			return formatIso8601(date);
		}

		public String toUtcDateTimeString() {
			return formatUtcDateTime(date);
		}
	}

    public static Date currentDate() {
        return new Date();
    }

    public static String formatUtcDateTime(Date date) {
        // Null in gives null out rather than a formatting exception.
        return date == null ? null : utcDateTimeFormat.get().format(date);
    }

    public static String currentZoneName() {
        // The short name of the device zone at the current instant, so it can change with daylight
        // saving time.
        return zoneNameFormat.get().format(new Date());
    }

    public static String currentAppZoneName() {
        // The same, but in the app's configured zone, which zoneFormat applies on every get.
        return zoneFormat.get().format(new Date());
    }

    public static int getFirstDayOfWeek() {
        return AppConfig.getScheduleHourDayStart();
    }

    /**
     * Clears every cache and then eagerly recomputes both offsets, so callers after reset see
     * values for the current default and configured zones.
     */
    public static void reset() {
        defaultTimeZone = null;
        defaultOffset = null;
        cachedZone = null;
        cachedZoneId = null;
        cachedAppOffset = null;
        getDefaultRawOffset();
        getAppRawOffset();
    }

    public static String formatIso8601(Date date) {
        // Uses the same pattern as isoFormat, but goes through formatUtcDate, so every call builds
        // a new formatter and a null date is logged and returns null.
        return formatUtcDate(date, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /**
     * TimeZone.getTimeZone returns a new instance each call, so callers may mutate it freely.
     */
    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }
}
