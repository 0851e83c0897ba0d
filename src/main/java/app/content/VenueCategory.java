/*
 * Models a venue category and builds the SQL that lists categories under a parent, with leaf
 * counts used by a category filter. The selected filter categories are stored as a comma-separated
 * preference keyed per current map region. Their serials feed the selected-leaf count in
 * buildCategoriesQuery. Details (name, picture URL, top filter reference) are loaded on demand by
 * CategoryLoader through hydrate2.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

import app.resources.StringIds;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

public class VenueCategory extends Category {

    /**
     * Get the selected category IDs
     *
     * @param context the app context
     * @return a set of category IDs or the empty set
     */
    public static Set<Long> getSelectedCategoryIds(Context context) {
        Set<Long> result = new HashSet<>();
        // The preference key ends with the current map region serial, so each region keeps its own
        // selection.
        String value = PreferenceStore.getDefault().getString("com.selbero.azimov.model.VenueCategory.SELECTED" + MapRegion.getCurrentMapRegionSerial(), "");
        // An empty stored string gives the empty set; otherwise "12,40" gives {12, 40}, and a
        // non-numeric piece makes Long.valueOf throw.
        if (value.length() > 0) {
            for (String id : value.split(",")) {
                result.add(Long.valueOf(id));
            }
        }
        return result;
    }

    /**
     * Save the selected category IDs
     *
     * @param context the app context
     * @param serials the set of serials to save/select
     */
    public static void saveSelectedCategoryIds(Context context, Set<Long> serials) {
        PreferenceStore prefs = PreferenceStore.getDefault();
        // Joined in set iteration order; an empty set stores "", which reads back as the empty
        // set.
        String value = TextUtils.join(",", serials);
        prefs.putString("com.selbero.azimov.model.VenueCategory.SELECTED" + MapRegion.getCurrentMapRegionSerial(), value);
    }

    /**
     * Gets a query by parent category reference
     *
     * @param context the app context
     * @param parentRef the parent reference or '-1' for root
     * @param selectedSerialsForFilter a comma separated list of serials selected for the venue category/venue global filter (slim options)
     * @param addAll true to include the "All" header
     * @return a cursor loader
     */
    public static SqlCursorLoader buildCategoryCursorLoader(Context context, long parentRef, String selectedSerialsForFilter, boolean addAll, Long mapRegionRef) {
        // The returned loader runs the query built by buildCategoriesQuery with no bound
        // arguments, since all values are written into the SQL.
        SqlQuery query = buildCategoriesQuery(context, parentRef, selectedSerialsForFilter, addAll, mapRegionRef);
        return new SqlCursorLoader(context, query);
    }

    /**
     * Both SELECTs of the optional UNION return eight columns in the same order: id, venue count
     * or -1, name, picture URL, sort order, leaf count, selected leaf count and left image URL.
     * The ORDER BY at the end sorts the whole result, so the "All" row is placed by its localized
     * caption.
     */
    public static SqlQuery buildCategoriesQuery(Context context, long parentRef, String selectedSerialsForFilter, boolean addAll, Long mapRegionRef) {
        SqlQuery builder = new SqlQuery();
        if (addAll) {
            // serial, count-of-items, localized caption, empty picture_url, sort order of '-1'
            builder.appendSql("SELECT -1 AS _id, (SELECT COUNT(serial) FROM venue), '" + context.getString(StringIds.all) + "', '', -1, 0, 0, '' UNION ");
        }
        // Column 2 is -1 for real categories; only the "All" row carries the venue count there.
        builder.appendSql("SELECT cat.serial AS _id, -1, cat.name, cat.picture_url, IFNULL(cat.sort_order, 0),");

        // Counts leaves up to two levels down: direct children that have no children, plus the
        // children of direct children that do. Example: A with a leaf B and a child C holding D
        // and E counts 3. The outer parenthesis is left open so each use below can close it.
        String leafCountSql = "(select count(1) from  venue_category c1 where ((c1.parent_ref = cat.serial and c1.serial not in (select parent_ref from venue_category)) or (c1.parent_ref in (select serial from  venue_category c1 where c1.parent_ref = cat.serial and c1.serial in (select parent_ref from venue_category))))";

        // pick all leafs from the parent category
        builder.appendSql(leafCountSql + ") AS LEAF_COUNT,");

        // pick all selected categories from the leafs under the parent category
        builder.appendFormat(leafCountSql + " AND c1.serial IN (%s)) AS SELECTED_LEAF_COUNT", selectedSerialsForFilter == null ? "" : selectedSerialsForFilter);

        // Add left image url if the column exists
        if (SqliteDB.hasField("venue_category", "left_image_url")) {
            builder.appendSql(" , cat.left_image_url");
        } else {
            builder.appendSql(", ''");
        }

        builder.appendSql("FROM venue_category cat");

        // With a map region, only categories with a venue in that region, linked directly or
        // through a subcategory, are returned; the joins can repeat a category and GROUP BY 1
        // folds them back to one row.
        if (mapRegionRef != null) {
            // join on parent or child category
            builder.appendSql(" LEFT JOIN venue_category sub_cat ON sub_cat.parent_ref = cat.serial");

            // use parent or child category to search for venues
            builder.appendSql(" JOIN venue v ON v.venue_category_ref=cat.serial OR v.venue_category_ref=sub_cat.serial");

            // joins on the map region
            builder.appendSql(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial AND vmrl.map_region=" + mapRegionRef);
        }

        // "WHERE 1" lets every following condition start with AND.
        builder.appendSql(" WHERE 1 ");
        // Root categories are those whose parent_ref is NULL or 0.
        if (parentRef == -1) {
            builder.appendSql(" AND (cat.parent_ref IS NULL OR cat.parent_ref=0)");
        } else {
            builder.appendSql(" AND cat.parent_ref=" + parentRef);
        }

        // Sorted by name without case, then by column 2.
        builder.appendSql(" GROUP BY 1 ORDER BY 3 COLLATE NOCASE,2 ASC");

        return builder;
    }

    /**
     * The top_filter_ref column (id) for this category
     * <b>NOTE:</b> Set by the ModelLoader
     */
    private int topFilterRef;

    /**
     * Stored in the venue_category table under the given serial.
     */
    public VenueCategory(long serial) {
        super("venue_category", serial);
    }

    /**
     * Gets the total number of categories
     * <b>NOTE:</b> This does <b>NOT</b> filter on the category row "active" column
     *
     * @param context the app context
     * @return the total number
     */
    public static int countCategories(Context context) {
        // Counts every row of venue_category with a default of 0, so isCategoryTableEmpty is true
        // only for an empty table.
        return ModelDatabase.getDatabaseWrapper().getInteger(
                "venue_category", "COUNT(*)", null, null, null, null, null, 0);
    }

    /**
     * Looks up the name by serial; the serial is written into the SQL as a number.
     */
    public static String getCategoryName(Context context, long refSerial) {
        String result = ModelDatabase.getDatabaseWrapper().getStringOr("venue_category", "name", "serial="
                + refSerial, null, null, null, null, null);
        return result;

    }

    public static long getCategoryRowId(long serial) {
        return getParentRef("venue_category", serial);
    }

    public static boolean isCategoryTableEmpty(Context context) {
        return VenueCategory.countCategories(context) == 0;
    }

    /**
     * Gets a query by parent category reference
     *
     * @param context the app context
     * @param parentRef the parent reference
     * @param selectedSerialsForFilter a comma separated list of serials selected for the venue category/venue global filter (slim options)
     * @param addAll true to include the "All" header
     * @return a cursor loader
     */
    public static SqlCursorLoader queryCategories(
            Context context, long parentRef, String selectedSerialsForFilter, boolean addAll) {
        // Same as buildCategoryCursorLoader without a map region, so no venue joins are added.
        return VenueCategory.buildCategoryCursorLoader(context, parentRef, selectedSerialsForFilter, addAll, null);
    }

    @Override
    public String getUrlPrefix() {
        return "vc";
    }

    @Override
    public String getLink() {
        return getColumn("picture_url");
    }

    @Override
    protected final void hydrate2() {
        // A new CategoryLoader is built per hydration; its bindCursor reads the three selected
        // columns by position.
        new CategoryLoader("SELECT name, picture_url, top_filter_ref FROM venue_category WHERE serial = ?1").loadObject(this);
    }

    public String getPinPictureUrl() {
        return getColumn("pin_picture_url");
    }

    private static class CategoryLoader extends ModelLoader {

        protected CategoryLoader(String qs) {
            super(qs);
        }
        @Override
        protected void bindCursor(Entity2 obj, Cursor cc) throws SQLException {
            // Only used from hydrate2 of VenueCategory, so the cast holds.
            VenueCategory c = (VenueCategory) obj;
            c.name = cc.getString(0);
            c.link = SqliteDB.getStringOrDefault(cc, 1, null);
            // Fills the private topFilterRef field, which is why the loader is nested in this
            // class.
            c.topFilterRef = cc.getInt(2);
        }
    }
}
