/*
 * Represents one advertising banner row from advertising_banners and supplies its picture to the
 * UI. hydrate2 fills the fields through the shared static loader, whose SELECT column order must
 * match the cursor indexes read in bindCursor. loadDetails asks getPictureUrl for a network
 * picture URL; when there is none, it decodes a picture stored in the database instead. Either
 * way, the bitmap reaches the caller through the MediaCache.BitmapCallback.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Date;

import net.sqlcipher.SQLException;

import app.util.ImageUtil;
import app.util.MediaCache;
import app.util.SqliteDB;

/**
 * An advertising banner.
 *
 */
public class Banner extends Entity2 implements ContentItem {
    Double gpsLat, gpsLong;
    Date timeStart, timeStop;
    String sponsor, linkUrl;

    public Banner(long id) {
        super(id);
    }

    @Override
    public String getTableName() {
        return "advertising_banners";
    }

    @Override
    protected final void hydrate2() {
        loader.loadObject(this);
    }

    @Override
    public void loadDetails(Context context, boolean isLandscape, boolean isTablet, MediaCache.BitmapCallback callback) {
        String url = getPictureUrl(isLandscape, isTablet);
        // An empty URL (null or "") means there is no network picture, so the image is read from a
        // stored column. Tablets in landscape use the dual landscape picture, landscape phones use
        // the full landscape or ipad picture, and each falls back to picture when those are null.
        if (TextUtils.isEmpty(url)) {
            Bitmap bitmap;
            bitmap = getImage2(isLandscape ? isTablet ? "ifnull(picture_landscape_dual,picture)" :
                    "coalesce(picture_landscape_full,picture_ipad,picture)" : "picture");
            callback.onBitmapReady(null, bitmap, false);
            return;
        }

        // load from network
        ImageUtil.UrlBitmapTask task = ImageUtil.UrlBitmapTask.forUrl(url, callback);
        task.execute();
    }

    public String getPictureUrl(boolean isLandscape, boolean isTablet) {
        // link is filled once and then reused, so later calls return the first result whatever
        // orientation they pass. After bindCursor has run, link is picture_url or "", and this
        // query is skipped.
        if (link == null) {
            String column;

            // Some form of landscape
            if (isLandscape) {

                if (isTablet) {
                    // CASE ... WHEN '' THEN null turns an empty string into NULL so that COALESCE
                    // skips it; for example, an empty dual URL yields picture_url.
                    column = "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )";
                } else {
                    // prefer the full landscape image, then the ipad image, then the standard image
                    column = "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)";
                }
            } else {
                column = "picture_url";
            }
            link = getColumn(column);
        }
        return link;
    }

    @Override
    public String getImageUrl() {
        // Loads the row first so that linkUrl, taken from the link_url column, is populated.
        ensureHydrated();

        return linkUrl;
    }

    /*
     *  Note - if the advertising_banners column order is changed, the loader must be updated accordingly
     */

    private static final ModelLoader loader = new ModelLoader(
            "SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url  " +
                    "FROM advertising_banners WHERE serial = ?1") {

        @Override
        protected void bindCursor(Entity2 entity, Cursor cursor) throws SQLException {

            // Indexes 0 to 7 follow the SELECT column order, and the text column becomes the
            // entity name.
            Banner banner = (Banner) entity;

            banner.name = SqliteDB.getStringOrDefault(cursor, 0, null);
            banner.sponsor = SqliteDB.getStringOrDefault(cursor, 1, null);
            banner.linkUrl = SqliteDB.getStringOrDefault(cursor, 2, null);

            banner.timeStart = SqliteDB.getDate(cursor, 3);
            banner.timeStop = SqliteDB.getDate(cursor, 4);

            banner.gpsLat = SqliteDB.getDoubleOrNull(cursor, 5);
            banner.gpsLong = SqliteDB.getDoubleOrNull(cursor, 6);

            // Defaults to "" rather than null, so getPictureUrl treats a hydrated banner's link as
            // already resolved.
            banner.link = SqliteDB.getStringOrDefault(cursor, 7, "");
        }
    };
}
