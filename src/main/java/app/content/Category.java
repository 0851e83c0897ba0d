/*
 * Represents one node of a category tree in a table whose name is given per instance, where each
 * row points to its parent through parent_ref. Fields are filled lazily through a ModelLoader on
 * hydration. The tree queries run directly against the model database and catch every Throwable,
 * logging it and returning an empty set or false.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

import app.util.Logger;
import app.util.SqlQuery;
import app.util.SqliteDB;

public class Category extends Entity2 {

    private String sortOrder;
    private String tableName;
    private ModelLoader loader;
    private int topFilterRef;

    public static String TAG = "Category";

    public Category(String tableName, long serial) {
        super(serial);
        this.tableName = tableName;
    }

    /**
     * Collects descendant serials down to depth levels: 1 gives children, 2 adds grandchildren,
     * and 3 adds great-grandchildren. It then drops any serial that is itself a parent, leaving
     * only leaves. For example, with 5 -> 7 -> 9 at depth 2, the query matches 7 and 9, and 7 is
     * removed as the parent of 9, giving {9}. Depths above 3 behave like 3, and depth 0 or 1 both
     * search only direct children.
     */
    public Set<Long> queryLeafSerials(Context context, int depth ) {
        Set<Long> serials = new HashSet<Long> ( );
        Cursor cursor = null;
        try {
            SqlQuery sql = new SqlQuery ( );

            String show_in_filters;

            // When the table has a show_in_filters column, the second-level match and the parent
            // exclusion only consider rows flagged 1. Otherwise the appended condition is always
            // true.
            if (SqliteDB.fieldExists (ModelDatabase.getDatabaseWrapper (),getTableName (),"show_in_filters")) {
                show_in_filters = " AND show_in_filters=1";
            } else {
                show_in_filters = "AND 1";
            }

            sql.appendSql ( "SELECT ec.serial FROM " + getTableName ( ) + " ec " +
                    "WHERE ( " +
                    "  ec.parent_ref = ? " );

            String s = Long.toString ( getSerial () );
            sql.addArg ( s );

            if (depth > 1 ) {
                sql.appendSql ( "   OR ec.parent_ref IN (SELECT serial FROM " + getTableName ( ) + " WHERE parent_ref = ?)" + show_in_filters );
                sql.addArg ( s );
            }

            if (depth > 2) {
               sql.appendSql ( "   OR ec.parent_ref in (SELECT serial FROM "+getTableName()+" WHERE parent_ref IN (SELECT serial FROM "+getTableName()+" WHERE parent_ref = ?))");
               sql.addArg ( s );
            }

            sql.appendSql(" ) AND ec.serial NOT IN (SELECT parent_ref FROM "+getTableName ( )+" WHERE 1 "+show_in_filters+")" );


            cursor = ModelDatabase.getDatabaseWrapper ().rawQueryFromBuilder ( sql );

            if (cursor != null) {
                while (cursor.moveToNext ()) {
                    serials.add ( cursor.getLong ( 0 ) );
                }

                cursor.close ( );
            }
        } catch (Throwable e ) {
            Logger.logInfo ( TAG, "getLeavesCategories", e );
        }

        return serials;
    }

    @Override
    protected void hydrate2() {
        // The loader is built on first hydration because its query embeds tableName, which the
        // constructor sets per instance.
        if (loader == null) {
            initLoader();
        }

        loader.loadObject(this);
    }

    protected void initLoader() {
        loader = new ModelLoader("SELECT name, picture_url,  sort_order, top_filter_ref  FROM " + tableName +
                " WHERE serial = ?1") {

            @Override
            protected void bindCursor(Entity2 obj, Cursor cursor) throws SQLException {
                // Cursor indexes 0 to 3 follow the SELECT list order: name, picture_url (stored
                // into link), sort_order and top_filter_ref.
                Category newObj = (Category)obj;

                newObj.name = SqliteDB.getStringOrDefault(cursor, 0, null);
                newObj.link = SqliteDB.getStringOrDefault(cursor, 1, null);
                newObj.sortOrder = SqliteDB.getStringOrDefault(cursor, 2, null);
                newObj.topFilterRef = SqliteDB.getIntSafe(cursor, 3);
            }
        };
    }

    /**
     * Returns true when at least one row names this serial as parent_ref. A query error is logged
     * and reported as false.
     */
    public boolean hasChildren( Context context ) {
        boolean hasChildren = false;
        Cursor cursor = null;

        try {
            cursor = ModelDatabase.getDatabaseWrapper ().rawQuery (
                    "SELECT COUNT(*) FROM " + getTableName ( ) + " WHERE parent_ref=" + getSerial ( ) );

            while (cursor.moveToNext ( )) {
                hasChildren = cursor.getInt ( 0 ) > 0;
            }
            cursor.close ( );

        } catch (Throwable e ) {
            Logger.logInfo ( TAG, "hasChildren( " + getSerial ( ) + " )", e );
        }

        return hasChildren;
    }

    public static String getNameBySerial(String tableName, long serial) {
        return getOptionString("SELECT name FROM "+tableName+" WHERE serial="+serial, "");
    }

    public static long getParentRef(String tableName, long serial) {
        return getIntOption (
                "SELECT parent_ref FROM "+tableName+" WHERE serial="+serial, 0 );
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * Same as queryLeafSerials at depth 2, so it returns leaf children and grandchildren rather
     * than every direct child.
     */
    public Set<Long> queryChildSerials( Context context ) {
        return queryLeafSerials (context, 2);
    }
}
