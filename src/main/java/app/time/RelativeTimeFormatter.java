/*
 * Formats one fixed time, set through Builder, against a given now. The result is relative text
 * when the gap is under the unit and the date format otherwise. Builder defaults to the locale's
 * default date-time format and to DAYS, and time stays 0 when it is never set.
 */
package app.time;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats a time relative to now ("5 minutes ago", "in 3 hours") while it lies within one unit
 * of now, and with the date format beyond that (AttendeeListAdapter, PollAdapter).
 */
public class RelativeTimeFormatter {

    public enum TimeUnit2 {
        DAYS(DateUtils.DAY_IN_MILLIS);

        /**
         * The length of one unit in milliseconds; DAYS is the only unit.
         */
        final long millis;

        TimeUnit2(long millis) {
            this.millis = millis;
        }
    }

    private final DateFormat dateFormat;
    private final TimeUnit2 unit;
    private final long time;

    private RelativeTimeFormatter(Builder builder) {
        this.dateFormat = builder.dateFormat;
        this.unit = builder.unit;
        this.time = builder.time;
    }

    public String format(long now) {
        // abs treats past and future alike. For example, with DAYS a time 23 hours away gives
        // relative text, while one exactly 24 hours away gives the date.
        if (Math.abs(now - time) < unit.millis) {
            // MINUTE_IN_MILLIS is the smallest unit the relative text uses.
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return dateFormat.format(new Date(time));
    }

    public static class Builder {
        private DateFormat dateFormat = DateFormat.getDateTimeInstance();
        private TimeUnit2 unit = TimeUnit2.DAYS;
        private long time;

        public Builder dateFormat(DateFormat dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        public Builder unit(TimeUnit2 unit) {
            this.unit = unit;
            return this;
        }

        public Builder time(long time) {
            this.time = time;
            return this;
        }

        public RelativeTimeFormatter build() {
            return new RelativeTimeFormatter(this);
        }
    }
}
