/*
 * Models a top filter row and supplies the lists used to choose one. getTopFilterNames and
 * getTopFilterSerials both read top_filter ordered by sort_order, so the same index in each array
 * refers to the same filter. With includeAll, an extra entry at index 0 stands for all filters and
 * carries serial -1, which getColor and name handle without loading a row. Other instances load
 * name, images and color on demand through LOADER. countTopFilters obtains the row count through
 * CachePrefs under the key topfilter_count.
 */
package app.content;

import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import net.sqlcipher.SQLException;

import app.resources.ResourceIdsOne;
import app.resources.StringIds;
import app.util.Logger;
import app.util.SqliteDB;

public class TopFilter extends Entity2 {
    /**
     * picture_url goes into link and picture_thumb_url into pictureUrl; color defaults to "",
     * which getColor maps to white.
     */
    protected static Entity2.ModelLoader LOADER = new Entity2.ModelLoader("SELECT name, picture_url, picture_thumb_url,color FROM top_filter WHERE serial = ?1") {
        @Override
        protected void bindCursor(Entity2 model, Cursor cursor) throws SQLException {
            TopFilter topFilter = (TopFilter) model;
            topFilter.name=SqliteDB.getStringOrDefault(cursor, 0, null);
            topFilter.link = SqliteDB.getStringOrDefault(cursor, 1, null);
            topFilter.pictureUrl = SqliteDB.getStringOrDefault(cursor, 2, null);
            topFilter.color = SqliteDB.getStringOrDefault(cursor, 3, "");
        }
    };
    private String color="";

    public TopFilter(long filterId) {
        super(filterId);
    }

    /**
     * condition is appended to the SQL verbatim, so it must be a complete clause such as ORDER BY
     * sort_order. With includeAll, three rows give a four-element array: the all label, then the
     * three names. Any failure returns null.
     */
    public static String[] queryNames(boolean includeAll, String tableName, String condition) {
        String[] topFilterNames = null;

        Cursor cursor = null;
        try {
            SqliteDB dbw = ModelDatabase.getDatabaseWrapper();
            cursor = dbw.rawQuery("SELECT name, serial FROM " + tableName + " " + condition);
            if (includeAll) {
                topFilterNames = new String[cursor.getCount() + 1];
                topFilterNames[0] = Controller.getAppContext().getString(StringIds.allLabel);
                while (cursor.moveToNext()) {
                    // getPosition is zero-based, so row i lands at index i + 1, behind the label.
                    topFilterNames[cursor.getPosition() + 1] = cursor.getString(0);
                }
            } else {
                topFilterNames = new String[cursor.getCount()];
                while (cursor.moveToNext()) {
                    topFilterNames[cursor.getPosition()] = cursor.getString(0);
                }
            }
        } catch (Throwable e) {
            Logger.info("TopFilter.getTopFilterNames(context, " + includeAll + ")", e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return topFilterNames;
    }

    /**
     * Unlike queryNames, a failure returns the array as last assigned rather than null: either
     * empty, or sized with zeros for rows not yet read.
     */
    public static long[] querySerials(boolean includeAll, String tableName) {
        long[] topFilterSerials = new long[0];

        Cursor cursor = null;
        try {
            SqliteDB dbw = ModelDatabase.getDatabaseWrapper();
            cursor = dbw.rawQuery("SELECT name, serial FROM " + tableName + " ORDER BY sort_order");
            if (includeAll) {
                topFilterSerials = new long[cursor.getCount() + 1];
                // -1 marks the all entry, which getColor and name recognise.
                topFilterSerials[0] = -1;
                while (cursor.moveToNext()) {
                    topFilterSerials[cursor.getPosition() + 1] = cursor.getInt(1);
                }
            } else {
                topFilterSerials = new long[cursor.getCount()];
                while (cursor.moveToNext()) {
                    topFilterSerials[cursor.getPosition()] = cursor.getInt(1);
                }
            }
        } catch (Throwable e) {
            Logger.info("TopFilter.getTopFilterSerials(" + includeAll + ")", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return topFilterSerials;
    }

    /**
     * Parses the text color into a color integer
     *
	 * @return the text color
	 */
    public int getColor(){
        // The all entry has no row, so its color comes from the theme resource, or white if that
        // resource does not resolve.
        if (this.serial==-1){
            Integer c=Theme.ColorLookup.of(Controller.getAppContext()).withResId(ResourceIdsOne.topFilterColor).resolve();
            return c==null? Color.WHITE:c;
        }

        ensureHydrated();

        if(TextUtils.isEmpty(color)){
            return Color.WHITE;
        }

        int result=Color.WHITE;
        try {
            // parseColor accepts forms such as #RRGGBB and #AARRGGBB; any other value is logged,
            // and white is kept.
            result = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Logger.logError("TopFilter", "INVALID color = "+color, e);
        }

        return result;
    }

    @Override
    public String name() {
        // The all entry gets the localized label instead of a stored name.
        if(this.serial==-1){
            return Controller.getAppContext().getString(StringIds.allLabel);
        }
        return super.name();
    }

    public static String[] getTopFilterNames(boolean includeAll) {
        return queryNames(includeAll, "top_filter", "ORDER BY sort_order");
    }

    public static long[] getTopFilterSerials(boolean includeAll) {
        return querySerials(includeAll, "top_filter");
    }

    public static boolean isEmpty() {
        return countTopFilters() == 0;
    }

    public static int countTopFilters() {
        // The provider counts rows with COUNT(*) through getDoubleOption, passing 0.0 as the
        // default.
        return CachePrefs.getIntOrCompute("topfilter_count", new CachePrefs.ValueProvider() {
            @Override
            public int getValue() {
                Double numRows = getDoubleOption("SELECT COUNT(*) FROM top_filter", 0.0);
                return numRows.intValue();
            }
        });
    }


	@Override
	public String getTableName() {
		return "top_filter";
	}


	@Override
	protected void hydrate2() {
		LOADER.loadObject(this);
	}
    
    

}
