/*
 * Gives the media player a DataSource built from a context and a user agent; the private
 * constructor means the class has no instances.
 */
package datasource;

import android.content.Context;

import playback.DataSource;

/**
 * Data sources of the media player.
 */
public final class DataSourceFactories {
    private DataSourceFactories() {
    }

    /** Reads local and remote uris, sending userAgent with remote requests. */
    public static DataSource create(Context context, String userAgent) {
        return new DataSource(context, userAgent);
    }
}
