package app.content;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import analytics.Nav;
import app.bus.EventBus;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.favorites.SqlColumns;
import app.nav.NavCommand;
import app.util.AppUtils;
import app.util.CursorUtil;
import app.util.Logger;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;
import app.util.ViewUtil;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 *
 * Abstract base class to pull together code common to events and venues
 * functions that use only the above are implemented here
 *
 * The Goal is to have 1 place responsible for getting and setting data from events and venues
 * many views are dynamic and the view doesn't know what category the object derived from
 * but may need to display values from one of the several categories
 */
public abstract class DataObject  {
    /**
     * @param codename - codename of data object
     * @param serial - search condition
     * @return {@link DataObject} dataObject for the codename or null. the return object may not be hydrated,
     *         as the serial value has not be checked to determine if it is a valid object.
     */
    public static DataObject createByType(final String codename, final long serial) {

        DataObject dataObject;
        switch (codename) {
            case "advertising_banners":
                // Ad banners take an int serial here, so serials beyond the int range wrap around.
                // createFromSerialCode passes the long unchanged.
                dataObject = new AdBanner((int)serial);
                break;
            case "event":
                dataObject = new Event(serial);
                break;
            case "attendee":
                dataObject = new Attendee(serial);
                break;
            case "venue":
                dataObject = new Venue(serial);
                break;
            case "event_type":
                dataObject = new EventType(serial);
                break;
            default:
                dataObject = null;
        }
        return dataObject;
    }
    protected static final String TYPE_NAME = "DataObject";

    protected static final String URL_PREFIX = "do";

	protected long serial = -1;
	protected String originalSerial;
	protected String name;
	protected String pictureUrl;
	protected String link;
	protected boolean valid = true;
    boolean hydrated = false;

    protected DataObject() {
    }

    public DataObject(long serial) {
		this.serial = serial;
	}

    /**
     * @return the serial for this data object
     */
    public long getSerial() {
        return serial;
    }

    public long getSerial2() {
        return getSerial();
    }

    /** Whether the object stands for a row (a positive serial). */
    public boolean hasSerial() {
        return serial > 0;
    }

    public long getId() {
        return serial;
    }

    /** Whether the row is active: its 'active' column is not 0 (true when the table has none). */
    public boolean isActive() {
        return getLongColumn("active", 1) != 0;
    }

    /**
     * @return true if a row with this serial exists in the object's table
     */
    public boolean existsInDatabase() {
        // Relies on -1 never being a stored serial. Any row found returns its serial, which
        // differs from the default.
        return getLongColumn("serial", -1) != -1;
    }

    public abstract String getTableName();

	/**
	 * @return a url prefix used when parsing strings with the correlating dataObject
	 * used to remove the prefix ("do.label" -> "label") to replace {:label:}
	 */
	public String getUrlPrefix() {
		return URL_PREFIX;
	}

    /**
     * @return the name of the object type (dataObject, event, venue, etc.)
     */
    public String getTypeName() {
        return TYPE_NAME;
    }

    public boolean isType(final String typeName) {
        return (getTypeName().equals(typeName));
    }

    public int getViewType(Context context, final int displayMode) {
        return 0;
    }

    /**
     * called before a the dataObject is added to an adapter or used in the view on screen
     */
    public void onPrepare(final Context context) {

    }

    /**
     * called when the dataObject is no longer intended to be used in a view on screen
     */
    public void onRelease(final Context context) {

    }

    /**
     * Data is cached on the object, reset forces a fresh query
     */
    public void reset() {
        hydrated = false;
    }

    public boolean isValid() {
        ensureHydrated();
        return(valid);
    }

    /**
     * @param key - column name to fetch from database
     */
    public String getColumn(String key) {
        return getColumnOrDefault(key, null);
    }

    public String getColumnOrDefault(String key, String defaultValue) {
        return getStringColumn(key, defaultValue, getTableName(), serial);
    }
	
	/**
	 * create a blank dataobject with just the serial set
	 * @param prefix the short type code of the dataobject
	 * @param id the dataobject serial
	 * @return a dataobject with the serial set, or null for an unknown type code
	 */
	public static DataObject createFromSerialCode(String prefix, long id) {
		switch (prefix) {
			case "ad":
				return new AdBanner(id);
			case "a":
				return new Attendee(id);
			case "e":
				return new Event(id);
			case "v":
				return new Venue(id);
			case "et":
				return new EventType(id);
			default:
				Logger.info(TYPE_NAME, "Object type unknown: " + prefix);
				return null;
		}
	}
	
	/**
	 * @param path full path or partial path, slashes are ignored
	 * @param serial the dataobject serial
	 * @return a dataobject for the path with the serial set, or null if the path is unknown
	 */
	public static DataObject createFromPath(String path, long serial) {
		// All slashes are removed, so "/event/" and "event" resolve to the same type.
		path = path.replace("/", "");
		switch (path) {
			case "event":
				return new Event(serial);
			case "attendee":
			case "messages":
				return new Attendee(serial);
			case "venue":
				return new Venue(serial);
			case "events":
			case "event_category":
			case "event_categories":
				return new EventCategory(serial);
			case "venues":
			case "venue_category":
			case "venue_categories":
				return new VenueCategory(serial);
			case "event_type":
				return new EventType(serial);
			case "index_categories":
			case "index_category":
			case "indexes":
				return new EventTypeCategory(serial);
			case "meeting":
				return new Meeting(serial);
			// "index" and "event_type" both produce an EventType, as in getSerialByPath.
			case "index":
				return new EventType(serial);
		}
		return null;
	}

    public static long getSerialByPath(final String path, final String search) {
        switch (path.replace("/", "")) {
            case "event":
                return Event.findSerialByName(search);
            case "attendee":
            case "messages":
                return Attendee.getSerialForOriginal(search);
            case "venue":
                return Venue.getSerialForKey(search);
            case "index":
            case "event_type":
                return EventType.getSerialByName(search);
            case "meeting":
                return Meeting.queryIdByOriginal(search);
            default:
                return -1;
        }
    }
	
	/**
	 * get the display kind of this dataObject
	 */
	public ViewUtil.PlaceholderType getObjectKind() {
		if (TextUtils.equals(getTypeName(), "event")) {
			return ViewUtil.PlaceholderType.EVENT;
		}
		else if (TextUtils.equals(getTypeName(), "event_type")) {
            String displayType = getDetailsDisplayType();

            // Uses substring checks, so any display type containing "et_speak" or "et_exhib"
            // qualifies. The default is the url prefix when the column is absent.
            if (displayType.contains("et_speak")) {
                return ViewUtil.PlaceholderType.SPEAKER;
            }
            else if (displayType.contains("et_exhib")) {
                return ViewUtil.PlaceholderType.EXHIBITOR;
            }
            else {
                return ViewUtil.PlaceholderType.INDEX;
            }
		}
		else if (TextUtils.equals(getTypeName(), "venue")) {
			return ViewUtil.PlaceholderType.VENUE;
		}
		else {
			return ViewUtil.PlaceholderType.GENERIC;
		}
	}

    public String getDetailsDisplayType() {
        return getColumnOrDefault("details_display_type", getUrlPrefix());
    }

    public String getDetailDisplayType() {
        return getDetailsDisplayType();
    }
	
	/**
	 * override this to return true for selectable objects
	 */
	public boolean isSelectable() {
		return false;
	}
	
    /**
     * Returns if the two dataObjects are the same
     *
     * the dataObjects should match the same class or they always fail
     * @return true if logical equality
     */
 	@Override
	public boolean equals(Object another) {
		// is it the same object
		if (this == another) {
			return (true);
		}
		// is it null or a different type
        if (another == null || getClass() != another.getClass()) {
            return (false);
        }
        else {
            DataObject newObj = (DataObject)another;
            if (serial != newObj.serial) {
                return (false);
            }
        }
        return true;
	}

    @Override
    public int hashCode() {
        // Serials above the int range are truncated here. This only affects hash spread, not
        // equality.
        int result = (int) serial;
        final String typeName = getTypeName();
        result = 31 * result + (typeName != null ? typeName.hashCode() : 0);
        return result;
    }

    public String getStringColumn(String key, String defaultVal, String tableName, long serial) {
        SqliteDB db = getDatabase();
        String val = null;
        if (db != null) {
            val = db.getStringOr(tableName, key, "serial = ?", new String[]{String.valueOf(serial)}, null, null, null, defaultVal);
        }
        // The default is applied when the database is missing and also when the stored value is
        // NULL.
        return val != null ? val : defaultVal;
    }

    protected SqliteDB getDatabase() {
        return ModelDatabase.getDatabaseWrapper();
    }

    public long getLongColumn(String key, long defaultVal) {
        SqliteDB db = getDatabase();
        if (db != null) {
            return db.getLong(getTableName(), key, "serial = ?", new String[]{String.valueOf(serial)}, null, null, null, defaultVal);
        }
        return defaultVal;
    }

    public Integer getIntegerColumn(String key, Integer defaultVal) {
        SqliteDB db = getDatabase();

        if (db != null) {
            return db.getInteger(getTableName(), key, "serial = ?", new String[]{String.valueOf(serial)}, null, null, null, defaultVal);
        }

        return defaultVal;
    }

    public Bitmap getImage2(String columnName) {
        SqliteDB db = getDatabase();
        if (db != null) {
            final byte[] bytes = db.getBlob(getTableName(), columnName, "serial = ?", new String[]{String.valueOf(serial)}, null, null, null);
            if (bytes != null) {
                try {
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Throwable tr) {
                    Logger.logError(TYPE_NAME, "getImage("+columnName+")", tr);
                }
            }
        }
        return null;
    }
	
	/**
	 * loads the object's data the first time it is needed after creation or reset()
	 */
	protected void ensureHydrated() {
		// The flag is set before hydrate2 runs, so a hydrate2 that calls back into a getter does
		// not recurse. A failed load is not retried until reset().
		if (!hydrated) {
			hydrated = true;
            hydrate2();
		}
	}

	/**
	 * override this to use your display rank
	 * @return a ranking (if not overridden it will always be 0)
	 */
	public int getRank() {
		return 0;
	}
    /*******************************
     * BEGIN DIRECT DATA ACCESS
     *******************************/
    @Deprecated
    public static String getOptionString(final String key, final String defaultVal) {
        return getStringOption(key, defaultVal, "");
    }

    /**
     * return an option string. If there is an option for a key, and that option
     * is an empty string, then the value return will be emptyReplace. 
     * Otherwise it will be that option values, or the default value if 
     * there is none set.
     * 
     * @param key the ID to search for
     * @param defaultVal the value returned if none is found
     * @param emptyReplace the replacement value if there is an empty string found
     */
    @Deprecated
    public static String getStringOption(String key, String defaultVal, String emptyReplace) {
        String result = null;
        final SqliteDB db = ModelDatabase.getDatabaseWrapper();
        if (db != null) {
            result = db.getString(key);
        }
        if (result != null) {
            // A stored empty string is different from a missing option: it becomes emptyReplace,
            // while a missing option becomes defaultVal.
            if (result.equals("")) {
                result = emptyReplace;
            }
        } else {
            result = defaultVal;
        }
        return result;
    }

    static Double getDoubleOption(final String key, final Double defaultVal) {
        Double result = null;
        final SqliteDB db = ModelDatabase.getDatabaseWrapper();
        if (db != null) {
            result = db.getDouble(key);
        }
        return result != null ? result : defaultVal;
    }

    public static int getIntOption(final String key, final int defaultVal) {
        Double result = null;
        final SqliteDB db = ModelDatabase.getDatabaseWrapper();
        if (db != null) {
            result = db.getDouble(key);
        }
        // Options are stored as doubles and truncated toward zero, so 2.9 becomes 2 and -2.9
        // becomes -2.
        return result != null ? result.intValue() : defaultVal;
    }

    public static long getLongOption(final String key, final long defaultVal) {
        Double result = null;
        final SqliteDB db = ModelDatabase.getDatabaseWrapper();
        if (db != null) {
            result = db.getDouble(key);
        }
        return result != null ? result.longValue() : defaultVal;
    }

    /**
     * @return true if there is no database or the table has no rows
     */
    public static boolean isTableEmpty(final String table) {
        final SqliteDB db = ModelDatabase.getDatabaseWrapper();
        // count(*) of zero or less, or no database at all, both count as empty.
        return db == null || db.getInteger(table, "count(*)", null, null, null, null, null, 0).intValue() <= 0;
    }

    /**
     * @return a query for the first value (or link) stored in data_extensions for the key
     */
    public static String buildDataExtensionValueQuery(String key, String serialRef, String tableName) {
        // serialRef is inserted verbatim, so it must be a number or a column expression. Table and
        // key quotes are doubled, turning O'Brien into O''Brien.
        return "SELECT IFNULL(de.value,de.link) FROM data_extensions de WHERE de.serial_ref = " + serialRef
                + " AND de.table_name = '" + tableName.replace("'", "''") + "' AND de.key = '" + key.replace("'", "''")
                + "' ORDER BY de.sort_order LIMIT 1";
    }

	public String getSerialString() {
		return String.valueOf(serial);
	}

    public String getStringValue(String key, String defaultVal) {
        return getStringValueOr(key, defaultVal, "");
    }

    public String getStringValueOr(String key, String defaultVal, String replace) {

        String result = null;
        final SqliteDB db = getDatabase();
        if (db != null) {
            result = db.getString(key);
        }
        if (result != null) {
            if (result.equals("")) {
                result = replace;
            }
        } else {
            result = defaultVal;
        }
        return result;
    }

    public String getLink() {
        ensureHydrated();
        return link;
    }

    public String getPictureUrl() {
        ensureHydrated();
        return pictureUrl;
    }

	public String getCategoryNames(){
        SqlQuery sqlQuery = new SqlQuery();
		String eventLink;
		String categoryTable = "event_type_category";
		String categorySerialName = "event_type_category";
		String linkSerialName = "event_type";
		// Event types keep the event_type_category defaults set above. Any other type falls
		// through to the venue tables.
		if (getTypeName().equals("event"))
		{
			eventLink = "event_event_category_links";
			categoryTable = "event_category";
			linkSerialName = "event";
			categorySerialName = "event_category";
		}
        else if (getTypeName().equals("event_type")) {
            eventLink = "event_type_event_type_category_links";
        }
		else
		{
			eventLink = "venue_venue_category_links";
			categoryTable = "venue_category";
			linkSerialName = "venue";
			categorySerialName = "venue_category";
		}
		// group_concat with GROUP BY joins the names into one row such as "Keynote, Workshop". The
		// returned string is null when there are no links.
		sqlQuery.appendSql(
				"SELECT group_concat(cat.name, ', ') " +
						"FROM "+ eventLink +" links " +
						"JOIN " + categoryTable + " cat ON links."+ categorySerialName +" = cat.serial " +
						"WHERE links."+ linkSerialName +" = ?1 " +
						"GROUP BY links."+ linkSerialName +" " +
						"ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC"
		);
		
		sqlQuery.addArg(Long.toString(getSerial()));
		
		final SqliteDB db = getDatabase();
        if (db != null) {
            return db.getStringFromQuery(sqlQuery);
        }
        return "";
	}

    /**
     * creates a loader for the parents of this object (event, event_type or venue)
     */
    public SqlCursorLoader createParentCursor(final Context context) {
        SqlQuery sqlQuery = new SqlQuery();
        sqlQuery.appendSql("SELECT DISTINCT ");
        if (getTypeName().equals("event")) {
            sqlQuery.appendSql(Event.projection().toCsv());
            sqlQuery.appendSql(" FROM event");
            sqlQuery.appendSql(" JOIN event_event_links ON event_event_links.event_parent = event.serial");
            sqlQuery.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
            sqlQuery.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
            boolean categoryColors = AppConfig.isCategoryColorInScheduleEnabled();
            // When uncategorized events are allowed, both joins become LEFT joins, so parents
            // without a category still appear unless the colour filter below removes them.
            if (categoryColors) {
                if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
                    sqlQuery.appendSql(" LEFT");
                }
                sqlQuery.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
                if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
                    sqlQuery.appendSql(" LEFT");
                }
                sqlQuery.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
            }
            sqlQuery.appendSql(" WHERE event_event_links.event_child = ?");
            if (categoryColors) {
                // Keeps only parents that have a category with a non-empty background colour.
                sqlQuery.appendSql(" AND main_event_category.background_color IS NOT NULL");
            }
            sqlQuery.appendSql(" GROUP BY event.serial");
        } else if (getTypeName().equals("event_type")) {
            sqlQuery.appendSql(EventType.getEventTypeProjection().toCsv());
            sqlQuery.appendSql(" FROM event_type");
            sqlQuery.appendSql(" JOIN event_type_event_type_links ON event_type_event_type_links.event_type_parent = event_type.serial");
            sqlQuery.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
            sqlQuery.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
            sqlQuery.appendSql(" WHERE event_type_event_type_links.event_type_child = ?");
            sqlQuery.appendSql(" GROUP BY event_type.serial");
            sqlQuery.appendSql(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");
        } else if (getTypeName().equals("venue")) {
            // For venues, only the parent serial is selected, as _id. Rows with parent_ref of 0 or
            // less are excluded.
            sqlQuery.appendSql("venue.parent_ref _id");
            sqlQuery.appendSql(" FROM venue");
            sqlQuery.appendSql(" WHERE venue.serial = ?");
            sqlQuery.appendSql(" AND venue.parent_ref > 0");
        }
        // Every branch has exactly one "?" placeholder. Another type gets "SELECT DISTINCT " with
        // no columns but is still bound to this argument.
        sqlQuery.addArg(Long.toString(getSerial()));
        return new SqlCursorLoader(context, sqlQuery);
    }

    /**
     * creates a loader for the related events or venues of this object
     * @return a loader, or null if there is nothing to query
     */
    public SqlCursorLoader createRelatedCursor(final Context context) {
        String query;
        String[] args;
        if (getTypeName().equals("event")) {
            // The serials are inlined into IN (...), so this string must be a comma-separated list
            // of numbers.
            String relatedSerials = ((Event) this).getRelatedEvents();
            if (!TextUtils.isEmpty(relatedSerials)) {
                query = "SELECT " + Event.projection().toCsv()
                        + " FROM event LEFT JOIN venue ON event.venue = venue.serial LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial WHERE event.serial IN ("
                        + relatedSerials + ")  ORDER BY event.time_start";
            } else {
                query = null;
            }
            args = null;
        } else if (getTypeName().equals("venue") && SqliteDB.tableExists(getDatabase(), "venue_related_venue_links")) {
            args = new String[]{Long.toString(getSerial())};
            query = "select related_venue as _id from venue_related_venue_links where venue = ?1";
        } else {
            query = null;
            args = null;
        }
        final SqliteDB db = getDatabase();
        return db != null && query != null ? new SqlCursorLoader(context, db.getDatabase(), query, args) : null;
    }

    /**
     * creates a loader for the categories of this object
     */
    public SqlCursorLoader createCategoryCursor(final Context context) {
        SqlQuery sqlQuery = new SqlQuery();
        String eventLink;
        String categoryTable = "event_type_category";
        String categorySerialName = "event_category";
        String linkSerialName = "event";

        String where = "";

        if (getTypeName().equals("event")) {
            eventLink = "event_event_category_links";

            // The detail-visibility filter applies only when the column exists, so older schemas
            // without it still work.
            if (SqliteDB.hasField("event_category", "show_on_detail")) {
                where += " AND cat.show_on_detail = 1";
            }
            categoryTable = "event_category";

        } else if (getTypeName().equals("event_type")) {
            eventLink = "event_type_event_type_category_links";
            categorySerialName = "event_type_category";
            linkSerialName = "event_type";
        } else {
            eventLink = "venue_venue_category_links";
            categoryTable = "venue_category";
            linkSerialName = "venue";
            categorySerialName = "venue_category";
        }
        sqlQuery.appendSql(
                "SELECT DISTINCT cat.serial AS _id, count(all_links."+linkSerialName+") as num, cat.name, cat.picture_url " +
                        "FROM "+ eventLink +" links " +
                        "JOIN " + categoryTable + " cat ON links."+ categorySerialName +" = cat.serial " +
                        "LEFT JOIN "+eventLink+" all_links ON all_links."+categorySerialName+" = cat.serial " +
                        "WHERE links."+ linkSerialName +" = ?1" + where +
                        " GROUP BY cat.serial " +
                        " ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC"
        );

        sqlQuery.addArg(Long.toString(getSerial()));

        // Unlike the other cursor builders, this one does not check whether the database wrapper
        // is null.
        return new SqlCursorLoader(context, sqlQuery, ModelDatabase.getDatabaseWrapper().getDatabase());
    }

	public String name() {
        ensureHydrated();
		return (name);
	}

	/**
	 * search through the string provided for Dataobject value replacements
	 * the value is always in the format
	 * {:[nameOfColumn]:}
	 * for instance {:name:} is replaced with the name of this object
	 *
	 * "{:column|fallback:}" uses the fallback text when the expanded result is empty
	 * "{:table.column:}" is only expanded when the table matches the type of this object
	 *
	 * with urlEncode the tokens are expected url encoded and the values are url encoded
	 */
	public String expandTemplate(Context ctx, String template, Map<String,String> dontReplace, boolean urlEncode) {
		if (template == null) {
			return null;
		}
		String result = template;
		// Matches one "{:...:}" token at a time; the inner part allows an optional "." or "|"
		// separator, e.g. "{:do.name:}" or "{:title|Untitled:}".
		String regex = "\\{:(\\w+(?:[\\.\\|]\\w+)*[\\.\\|]?):\\}";
		// With urlEncode the pattern accepts only an optional single dot, so "|fallback" tokens
		// are never matched in encoded templates.
		if (urlEncode) {
			regex = "%7B%3A(\\w+\\.?\\w*)%3A%7D"; // {: & :}
		}

		Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(template);
		// Matching runs over the unchanged template while replacements go into result, so a value
		// that itself contains "{:x:}" is never expanded again.
		while (matcher.find()) {
			String match = matcher.group();
			match = match.replace((urlEncode) ? "%7B%3A" : "{:","");
			match = match.replace((urlEncode) ? "%3A%7D" : ":}","");
			if (match.equals("uid"))
			{
				match = "serial"; // uid is an alias for serial
			}
			// The whole token text is passed as the text to replace, and the stripped inner text
			// is passed as the key. Note that replaceToken names these parameters in the reverse
			// order.
			result = replaceToken(ctx, result, dontReplace, matcher.group(), match, urlEncode);
		}
		return result;
	}

	protected String replaceToken(Context ctx, String original, Map<String, String> ignore, String match, String group, boolean urlEncode) {
        String replace = null;
        // Everything after the first "|" is the fallback. For "title|Untitled", f is "title" and
        // groups[1] is "Untitled".
        String[] groups = group.split("\\|");
        String f = groups[0];

        // chop off the link type prefix
        if (f.startsWith(getUrlPrefix()+".")) {
            f = f.replace(getUrlPrefix() + ".", "");
        }

        // A dotted key such as "venue.name" is only replaced when this object is of that type.
        // Otherwise the token stays in the string unchanged.
        if (f.indexOf(".") != -1) {
            String[] parts = f.split("\\.");
            if (parts.length == 2) {
                String prefix = parts[0]; // either index or table type
                String attribute = parts[1];
                // "index" is accepted as a synonym for the event_type table, matching the path
                // aliases in createFromPath.
                if (prefix.equals("index")) {
                    prefix = "event_type";
                }

                original = replaceColumnToken(original, ignore, match, f, prefix, attribute, urlEncode);
            }
            // tokens with more than one dot are left unchanged
        }
        else if (SqliteDB.fieldExists(getDatabase(), getTableName(), f)) {
            replace = getColumn(f);
            if (replace == null) {
                replace = "";
            }
            if (ignore != null) {
                String textToDrop = ignore.get(f);
                if (!TextUtils.isEmpty(textToDrop)) {
                    // The drop text is used as a regular expression, so characters with regex
                    // meaning in it are not matched literally.
                    replace = replace.replaceAll(textToDrop, "");
                }
            }
        }
        else if (f.equals("name")) {
            String name = name();
            if (name == null) {
                // When there is no name, the opted-out attendee text is shown instead of an empty
                // string.
                name = AccessibilityStrings.optedOutAttendeeName();
            }
            replace = name;
        }
        else if ("start_time_display".equals(f)) {
            if (this instanceof Event) {
                replace = ((Event)this).getDateRangeText ();
            } else {
                replace = "";
            }
        }
        else {
            replace = getDataExtension(f);
        }

        // A null value, such as a missing data extension, leaves the token in place rather than
        // removing it.
        if (replace != null)
        {
            if (urlEncode) {
                try {
                    replace = URLEncoder.encode(replace, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.logInfo(TYPE_NAME, "parseMatch", e);
                }
            }
            // String.replace swaps every occurrence of the token, so repeated tokens are all
            // filled on the first match.
            original = original.replace(match, replace);
        }

        // The fallback is used only when the whole expanded string is empty, not just this token's
        // value.
        if (TextUtils.isEmpty(original) && groups.length >= 2) {
            original = groups[1];
        }

        return original;
    }

    /**
     * Given the prefix and attribute extracted from the group, it attempts to match it to the current
     * type of data object
     *
     * @param prefix {event, venue, event_type} the table name
     * @param attribute the column name
     * @return the original string with the match replaced by the column value, if the type matches
     */
    protected String replaceColumnToken(String original, Map<String, String> ignore, String match, String f, String prefix, String attribute, boolean urlEncode) {
        // Requires both the token's table and this object's type to match; for example
        // "event.name" on a Venue stays unexpanded.
        if (("event".equals(prefix) && isType("event") )
                || ("venue".equals(prefix) && isType("venue") )
                || ("event_type".equals(prefix) && isType("event_type"))) {
            String replace = getColumn(attribute);
            // Empty or null column values leave the token unreplaced, unlike the plain-column
            // branch, which substitutes "".
            if (AppUtils.isNotEmpty(replace)) {

                // drop text
                if (AppUtils.isNotEmptyMap(ignore)) {
                    String textToDrop = ignore.get(f);
                    if (AppUtils.isNotEmpty(textToDrop)) {
                        replace = replace.replaceAll(textToDrop, "");
                    }
                }

                if (urlEncode) {
                    try {
                        replace = URLEncoder.encode(replace, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.debug(TYPE_NAME, "parseMatch: UnsupportedEncodingException when encoding column value.");
                    }
                }
                original = original.replace(match, replace);
            }
        }
        return original;
    }

    // first data_extensions value stored under the key for this object
    public String getDataExtension(final String key) {
        SqlQuery query = buildDataExtensionQuery(key);
        String result = null;
        Cursor c = null;
        try {
            final SqliteDB db = getDatabase();
            if (db != null) {
                c = db.rawQueryFromBuilder(query);
            }
            if (c != null && c.moveToFirst()) {
                // Column index 1 is "value" in buildDataExtensionQuery's select list; index 0 is
                // sort_order aliased as _id.
                result = c.getString(1);
            }
        } catch (Exception ex) {
            Logger.error(TYPE_NAME, "getDataExtensionByKey: " + ex.getMessage());
        } finally {
            CursorUtil.closeQuietly(c);
        }
        return result;
    }
    public SqlCursorLoader createDataExtensionCursor(final String key) {
        Context context = Controller.getAppContext();
        SqliteDB db = getDatabase();
        if (db == null) {
            // Without a database, an empty loader is returned instead of null, so callers can
            // always use the result.
            return SqlCursorLoader.create(context);
        }
        SQLiteDatabase database = db.getDatabase();
        if (database == null) {
            return SqlCursorLoader.create(context);
        }
        SqlQuery query = buildDataExtensionQuery(key);
        return new SqlCursorLoader(context, query, database);
    }

    protected SqlQuery buildDataExtensionQuery(final String key) {
        SqlQuery query = new SqlQuery();
        // The _id alias on sort_order gives cursor adapters the id column they require. table_name
        // is matched against getUrlPrefix(), not getTableName().
        query.appendSql("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial FROM data_extensions WHERE key = ? AND table_name = ? AND serial_ref = ? ORDER BY sort_order");
        query.addArg(key);
        query.addArg(getUrlPrefix());
        query.addArg(Long.toString(getSerial()));
        return query;
    }

    public void publishChange() {
        Nav nav = new Nav(this);
        EventBus.post(new NavCommand(nav));
    }

    static class RawQuery {

        protected final String rawSqlQuery;

        RawQuery(final String sqlQuery) {
            rawSqlQuery = sqlQuery;
        }
    }

    protected abstract static class CursorLoader extends RawQuery {
        protected CursorLoader(String sqlQuery) {
            super(sqlQuery);
        }
        protected abstract void bindCursor(DataObject obj, Cursor cursor) throws SQLException;
        /**
         * Despite the name, this returns the open database used to run rawSqlQuery, or null.
         */
        protected SQLiteDatabase getImageUrl() {
            SqliteDB db = ModelDatabase.getDatabaseWrapper();
            if (db != null) {
                return db.getDatabase();
            }
            return null;
        }

        public void loadObject(final DataObject obj) {
            SQLiteDatabase db = getImageUrl();
            if (db == null) {
               return;
            }

            // Only the first row is bound. When there are no rows the object keeps its defaults,
            // and try-with-resources closes the cursor.
            try (Cursor cursor = db.rawQuery(rawSqlQuery, getQueryArgs(obj))) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                       bindCursor(obj, cursor);
                    }
                }
            } catch (Throwable t) {
                // Errors are logged rather than thrown, so a failed hydrate leaves the fields
                // unchanged.
                Logger.logError(TYPE_NAME, describeLoad(obj), t);
            }
        }

        protected String[] getQueryArgs(DataObject obj) {
            return new String[]{Long.toString(obj.getSerial())};
        }

        protected String describeLoad(DataObject obj) {
            return "hydrate( " + obj.getSerial() + " )";
        }
    }

    public String getAdditionalInfo() {
        return "";
    }

    public int getItemCount() {
        return SqlColumns.countItems(Controller.getInstance(), getTypeName(), getSerial());
    }


    /**
     * Loads the cached fields of this object from the database.
     */
    protected abstract void hydrate2();

    /**
     * @return String the original_serial of the db entry
     */
    public String getOriginalSerial() {
        // Stays cached after the first non-empty read. An empty or null value is looked up again
        // on every call.
        if (TextUtils.isEmpty(originalSerial)) {
            originalSerial = getColumn("original_serial");
        }
        return originalSerial;
    }

    /**
     * @return long the serial for the codename and original_serial combination, or -1
     */
    public static long getSerialForOriginalSerial(String codename, String originalSerial) {

        long serial = -1;

        if (codename != null && originalSerial != null) {
            String tableCategoryName = null;

            switch (codename) {
                case "event":
                    tableCategoryName = "event";
                    break;
                case "venue":
                    tableCategoryName = "venue";
                    break;
                case "attendee":
                    tableCategoryName = "attendee";
                    break;
                case "event_type":
                    tableCategoryName = "event_type";
                    break;
            }

            if (tableCategoryName != null) {
                // The whole SELECT is passed as the key to getLongOption, which reads it through
                // db.getDouble. The result is -1 when no row matches or the codename is not one of
                // the four listed.
                final String query = "SELECT serial FROM " + tableCategoryName + " WHERE original_serial = '" + originalSerial.replace("'", "''") + "'";
                serial = getLongOption(query, -1);
            }
        }

        return serial;
    }

    public String getSubtitle() {
       return getColumnOrDefault("subtitle", "");
    }
}
