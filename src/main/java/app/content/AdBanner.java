/*
 * Models an advertising banner row and finds the banners linked to a screen. getBannersForPage2
 * derives a page name from the fragment, queries advertising_links for banner entries on that page
 * and returns AdBanner objects that hold only their serial. The remaining fields are filled on
 * demand by hydrate2, which runs LOADER for that serial; getImageUrl calls ensureHydrated before
 * reading. loadDetails picks an orientation-specific picture URL through getPictureUrl and then
 * either downloads it or hands the callback a stored fallback image.
 */
package app.content;

import android.graphics.Bitmap;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.SQLException;

import analytics.Nav;
import app.ui2.BaseFragment2;
import app.ui2.BaseScreenFragment;
import app.ui2.CategoryListFragment;
import app.ui2.EmptyStateFragment2;
import app.ui2.IndexListFragment;
import app.ui2.ItemDetailFragment;
import app.ui2.ItemListFragment;
import app.ui2.SerialEventsFragment;
import app.ui2.SessionListFragment;
import app.ui2.VenueCategoryFragment;
import app.util.ImageUtil;
import app.util.Logger;
import app.util.MediaCache;
import app.util.SqliteDB;

public final class AdBanner extends Entity2 implements ContentItem {

    /**
     * Column order here fixes the indexes read in bindCursor: the text column fills name, link_url
     * fills linkUrl and picture_url (index 7) fills link.
     */
    private static final ModelLoader LOADER = new ModelLoader("SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url " +
            " FROM advertising_banners WHERE serial = ?1") {
        @Override
        protected void bindCursor(Entity2 domainObject, Cursor cursor) throws SQLException {
            AdBanner obj = (AdBanner) domainObject;
            obj.name = SqliteDB.getStringOrDefault(cursor, 0, null);
            obj.sponsor = SqliteDB.getStringOrDefault(cursor, 1, null);
            obj.linkUrl = SqliteDB.getStringOrDefault(cursor, 2, null);
            obj.timeStart = SqliteDB.getDate(cursor, 3);
            obj.timeStop = SqliteDB.getDate(cursor, 4);

            // Both coordinates stay null when their columns are NULL, so callers must check before
            // unboxing.
            obj.gpsLat = SqliteDB.getDoubleOrNull(cursor, 5);
            obj.gpsLong = SqliteDB.getDoubleOrNull(cursor, 6);
            // link defaults to "" rather than null, which getPictureUrl then returns as an already
            // resolved value.
            obj.link = SqliteDB.getStringOrDefault(cursor, 7, "");
        }
    };

    String sponsor;
    String linkUrl;

    Date timeStart;
    Date timeStop;

    /**
     * Boxed so that an absent position is null rather than 0.0, which would be a real coordinate.
     */
    Double gpsLat, gpsLong;

    public AdBanner(long i) {
        super(i);
    }

    /**
     * Never returns null: any Throwable is logged and the method returns the banners read before
     * the failure, possibly none.
     */
    public static ArrayList<ContentItem> getBannersForPage2(Context context, Fragment fragment) {
        ArrayList<ContentItem> ads = new ArrayList<ContentItem>();

        try {
            // get the Nav Uri for this activity (Note: fragments implementing BaseScreenFragment will return their uri, in all other cases a default uri is created
            // below based on the fragment type
            String pageName = "";
            if (fragment instanceof BaseScreenFragment) {
                Nav navigationUri = ((BaseScreenFragment) fragment).getNavigationUri();
                if (navigationUri != null) {
                    pageName = navigationUri.getPath();
                }
            } else if (fragment instanceof BaseFragment2) {
                Nav navigationUri = ((BaseFragment2) fragment).getNavigationTarget();
                if (navigationUri != null) {
                    pageName = navigationUri.getPath();
                }
            }

            // if navigation target could not be created, create a default dependent on the fragment type
            if (TextUtils.isEmpty(pageName)) {
                // Checks run in order and the first match wins, so a fragment that is an instance
                // of two of these types gets the earlier name.
                if (fragment instanceof SessionListFragment) {
                    pageName = "events_az";
                } else if (fragment instanceof ItemListFragment) {
                    pageName = "event_categories";
                } else if (fragment instanceof SerialEventsFragment) {
                    pageName = "index_categories";
                } else if (fragment instanceof IndexListFragment) {
                    pageName = "indexes";
                } else if (fragment instanceof ItemDetailFragment) {
                    pageName = "venues";
                } else if (fragment instanceof VenueCategoryFragment) {
                    pageName = "venue_categories";
                } else if (fragment instanceof CategoryListFragment) {
                    pageName = "attendees";
                } else if (fragment instanceof EmptyStateFragment2) {
                    pageName = "favorites";
                }
            }

            // When the table has no sort_order column, ordering falls back to serial so the query
            // stays valid.
            String col = SqliteDB.fieldExists(ModelDatabase.getDatabaseWrapper(), "advertising_banners", "sort_order") ? "sort_order" : "serial";
            String sql = "SELECT serial FROM advertising_banners " +
                    " JOIN advertising_links ON serial = serial_ref AND page = ? " +
                    "WHERE ad_type LIKE ?" + " ORDER BY " + col;

            SqliteDB dba = ModelDatabase.getDatabaseWrapper();
            // Page name and ad type are bound as parameters; LIKE with 'banner' and no wildcards
            // acts as an ASCII case-insensitive equality in SQLite.
            Cursor cursor = dba.rawQueryWithArgs(
                    sql,
                    new String[] { pageName, "banner" });

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Only the serial is set here; every other field loads on first access.
                    AdBanner banner = new AdBanner(cursor.getInt(0));
                    ads.add(banner);
                }
                cursor.close();
            }

        } catch (Throwable e) {
            Logger.logError("Ad", "getBannersForPage()", e);
        }

        return ads;
    }

    @Override
    public String getImageUrl() {
        // Returns the link_url column, not any of the picture_url columns.
        ensureHydrated();
        return linkUrl;
    }

    @Override
    public void loadDetails(Context context, boolean isLandscape, boolean isDual, MediaCache.BitmapCallback bitmapCallback) {
        String url = getPictureUrl(isLandscape, isDual);
        // Empty covers both null and "", so a banner without a picture URL uses the stored image
        // columns instead of a download.
        if (TextUtils.isEmpty(url)) {
            // set image name (default/fallback)
            Bitmap image;
            if (isLandscape) {
                if (isDual) {
                    // These expressions mirror getPictureUrl's fallbacks: ifnull and coalesce take
                    // the first non-null of the orientation columns, then plain picture.
                    image = getImage2("ifnull(picture_landscape_dual,picture)");
                } else {
                    image = getImage2("coalesce(picture_landscape_full,picture_ipad,picture)");
                }
            } else {
                image = getImage2("picture");
            }

            // fire callback with null-bitmap, but image name
            bitmapCallback.onBitmapReady(null, image, false);

        } else {
            // The download runs as a task that reports to the same callback.
            ImageUtil.UrlBitmapTask.forUrl(url, bitmapCallback).execute();
        }
    }

    /**
     * The result is cached in link: once link is non-null, it is returned for every orientation,
     * including the "" that LOADER stores when picture_url is NULL.
     */
    public String getPictureUrl(boolean isLandscape, boolean isDual) {
        String sql;

        if (link == null) {
            if (isLandscape) {
                if (isDual) {
                    // CASE turns '' into NULL so that COALESCE skips empty columns; for example,
                    // picture_url_landscape_dual = '' and picture_url = 'a.png' yields 'a.png'.
                    sql = "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )";
                } else {
                    sql = "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)";
                }
            } else {
                sql = "picture_url";
            }
            link = getColumn(sql);
        }

        return link;
    }

    @Override
    public String getTableName() {
        return "advertising_banners";
    }

    @Override
    protected final void hydrate2() {
        LOADER.loadObject(this);
    }

}
