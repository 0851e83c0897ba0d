/*
 * Models an index entry stored in event_type and builds the SQL behind index screens: entries
 * under a category (optionally with nested child categories), an entry's child entries, and the
 * events and sponsors linked to one entry. List queries share a static projection built lazily
 * from app configuration and the table's columns. Single-entry details come from one static
 * CursorLoader created on the first hydrate. Link tokens that name event columns are filled from
 * the entry's first event, and other tables go to the superclass.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.sqlcipher.SQLException;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.favorites.ContentHelper;
import app.model.VisibilityState;
import app.util.ArrayUtils;
import app.util.ClassNameList;
import app.util.Logger;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

/**
 * An index (event type) that groups events and belongs to categories
 */
public class EventType extends ContentEntity {

	/**
	 * Shared by all instances and created once by prepareDetailsLoader; it fills name, link, top
	 * filter and validity from one event_type row.
	 */
	private static CursorLoader sDetailsLoader;

	/**
	 * Column list for index list queries, built once by initProjection; columns that depend on the
	 * table are added by getEventTypeProjection.
	 */
	public static ClassNameList projection;

	/**
	 * Top filter reference read by the details loader, used to match entries against a top filter.
	 */
	private int topFilterRef;

	/**
	 * Base columns are the entry fields plus the link's group name, aliased with a double
	 * underscore so it stays distinct from other name columns. Optional subqueries add a
	 * comma-joined list of the entry's category names and a linked event count when configuration
	 * enables them.
	 */
	private static void initProjection() {
		projection = new ClassNameList(
				"event_type.serial _id", // 0
				"event_type.name",
				"event_type.name_index",
				"event_type.sort_order",
				"event_type.subtitle",
				"event_type.picture_url",
				"event_type.display_style",
				"event_type.details_display_type",
				"event_type_event_type_category_links.group_name AS event_type_event_type_category_links__group_name");
		if (AppConfig.isSubcategoryListHeadersEnabled()) {
			projection
					.add("(SELECT GROUP_CONCAT(event_type_category.name, ', ') FROM event_type et "
							+ "LEFT JOIN event_type_category ON event_type_category.serial = event_type_event_type_category_links.event_type_category "
							+ "JOIN event_type_event_type_category_links ON et.serial = event_type_event_type_category_links.event_type "
							+ "WHERE et.serial = event_type.serial) event_type_category__name");
		}
		if (AppConfig.isShowIndexRowSubtitle2()
				&& AppConfig.isIndexShowEventCount()) {
			projection
					.add("(SELECT COUNT(*) FROM event_event_type_links WHERE event_type=event_type.serial) AS 'event_type.event_count'");
		}
	}

	public static ClassNameList getEventTypeProjection() {
		if (projection == null)
			initProjection();
		ClassNameList projection2 = projection;
		// Image columns are selected only when the event_type table has them, so list queries
		// still run on databases without them.
		if (SqliteDB.hasField("event_type",
				"event_type.top_right_image_url")) {
			projection2.add("event_type.top_right_image_url");
		}
		if (SqliteDB.hasField("event_type",
				"event_type.left_image_url")) {
			projection2.add("event_type.left_image_url");
		}
		return projection2;
	}

	/**
	 * Returns the distinct group names of category links in category sort order, with a NULL group
	 * replaced by the localized index header. Returns null when there are no rows or the query
	 * fails.
	 */
	public static String[] getGroupNames() {
		String groupIfNull = AccessibilityStrings.searchIndexHeaderM();
		final String sqlQuery = "SELECT IFNULL(etetcl.group_name, ?) "
				+ "FROM event_type et "
				+ "JOIN event_type_event_type_category_links etetcl ON etetcl.event_type = et.serial "
				+ "JOIN event_type_category etc ON etc.serial = etetcl.event_type_category "
				+ "GROUP BY etetcl.group_name " + "ORDER BY etc.sort_order, "
				+ "etetcl.group_name";
		String[] groups = null;
		Cursor cursor = null;
		try {
			cursor = ModelDatabase.getDatabaseWrapper().rawQueryWithArgs(
					sqlQuery, new String[] { String.valueOf(groupIfNull) });
			if (cursor != null && cursor.getCount() > 0) {
				// The array is sized from getCount, so each row fills exactly one slot as the
				// cursor advances from before the first row.
				groups = new String[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					groups[i++] = cursor.getString(0);
				}
			}
		} catch (Throwable e) {
			Logger.info("Index.groupNames()", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groups;
	}

	/**
	 * The main loader of the index data
	 * 
	 * @param includeChildren
	 *            true if child categories' index are to show as well
	 */
	public static SqlCursorLoader queryEventTypes(final Context ctx,
			long parentCategory, long topFilterRef, boolean includeChildren,
			String... sortOrder) {

		// The query has two shapes. With list headers enabled, or with parentCategory -1 meaning
		// all, categories are joined directly and an optional top filter applies. Otherwise a
		// closure table matches every category related to the parent, and includeChildren and
		// topFilterRef are not applied.
		SqlQuery query = new SqlQuery();
		query.appendSql("SELECT DISTINCT " + getEventTypeProjection().toCsv()
				+ " FROM event_type");
		// -1 ('all') is no category filter, with list headers or without
		if (AppConfig.isSubcategoryListHeadersEnabled() || parentCategory == -1) {
			if (parentCategory == -1) {
				query.appendSql(" LEFT"
						+ " JOIN event_type_event_type_category_links"
						+ " ON event_type.serial=event_type_event_type_category_links.event_type");
				query.appendSql(" LEFT"
						+ " JOIN event_type_category"
						+ " ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
			} else {
				// The single placeholder here is the parent category; its argument is added after
				// the joins, at the same point in placeholder order.
				query.appendSql(" LEFT"
						+ " JOIN event_type_category"
						+ " ON event_type_category.serial=?");

				// Each level joins one more generation of categories under the parent. With levels
				// 2, event_type_category_0 holds the children, event_type_category_1 holds the
				// grandchildren, and a link matches the parent, a child or a grandchild.
				int levels = includeChildren ? AppConfig
						.getIndexCategoriesLevels() : 0;
				for (int i = 0; i < levels; i++) {
					query.appendSql(" LEFT"
							+ " JOIN event_type_category AS event_type_category_"
							+ i + " ON event_type_category_" + i
							+ ".parent_ref=");

					if (i == 0) {
						query.appendSql("event_type_category.serial");
					} else {
						query.appendSql("event_type_category_" + (i - 1)
								+ ".serial");
					}

				}
				query.appendSql(" JOIN event_type_event_type_category_links"
						+ " ON event_type.serial=event_type_event_type_category_links.event_type"
						+ " AND (event_type_event_type_category_links.event_type_category=event_type_category.serial");

				for (int i = 0; i < levels; i++) {
					query.appendSql(" OR event_type_event_type_category_links.event_type_category=event_type_category_"
							+ i + ".serial");
				}

				query.appendSql(")");

				query.addArg(String.valueOf(parentCategory));
			}
			// WHERE 1 always holds, so each optional condition can be appended starting with AND.
			query.appendSql(" WHERE 1");
			// show only entries matching the top filter
			if (topFilterRef != -1) {
				query.appendSql(" AND event_type.top_filter_ref = ?");
				query.addArg(String.valueOf(topFilterRef));
			}
		} else {
			// Linking category links to the closure table's child_ref finds entries in every
			// category recorded under the parent in the closure.
			query.appendSql(" JOIN event_type_event_type_category_links "
					+ "ON event_type.serial=event_type_event_type_category_links.event_type "
					+ "JOIN event_type_category_closure "
					+ "ON event_type_event_type_category_links.event_type_category=event_type_category_closure.child_ref");
			query.appendSql(" WHERE event_type_category_closure.parent_ref = ?");
			query.addArg(String.valueOf(parentCategory));
		}
		// Grouping by serial collapses the duplicate rows an entry gets from being linked to
		// several categories.
		query.appendSql(" GROUP BY event_type.serial");
		// Each sortOrder name is joined with the event_type. prefix, so callers pass bare column
		// names.
		String sortString = ArrayUtils.joinStrings(" ORDER BY", " event_type.",
				",", "", sortOrder);
		query.appendSql(sortString);

		return new SqlCursorLoader(ctx, query);
	}

	/**
	 * The loader is static, so the first call builds it for every later instance. Its SQL takes
	 * only the entry's serial as ?1.
	 */
	private void prepareDetailsLoader() {
		if (sDetailsLoader != null) {
			return;
		}
		sDetailsLoader = new CursorLoader("SELECT et.name, et.picture_url, "
				+ "et.top_filter_ref, "
				+ SqliteDB.selectColumn("event_type",
						"favoritable", "1", "et.favoritable")
				+ " FROM event_type AS et WHERE et.serial = ?1") {

			@Override
			protected void bindCursor(DataObject obj, Cursor c)
					throws SQLException {
				// Columns are read by position in SELECT order. A favoritable value of 1 marks the
				// entry valid.
				EventType t = (EventType) obj;
				t.name = c.getString(0);
				t.link = SqliteDB.getStringOrDefault(c, 1, null);
				t.topFilterRef = c.getInt(2);
				t.valid = c.getInt(3) == 1;
			}
		};
	}

	/**
	 * Returns null when the sponsor link table is absent, so callers must handle a missing loader.
	 */
	public SqlCursorLoader getSponsors(Context ctx) {

		boolean sponsorExists = SqliteDB.tableExistsCached(
				ModelDatabase.getDatabaseWrapper(),
				"sponsor_event_type_links");

		if (sponsorExists == false) {
			return null;
		}
		return new SqlCursorLoader(
				ctx,
				ModelDatabase.getDatabaseWrapper().getDatabase(),
				"SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url "
						+ " FROM sponsor_event_type_links"
						+ " as link" + " JOIN sponsor"
						+ " ON link.sponsor = sponsor.serial " + " WHERE "
						+ "link.event_type = ?1",
				new String[] { String.valueOf(getSerial()) });
	}

	/**
	 * Replaces event column tokens with the value from the first event of this
	 * index, URL-encoded when isUrl is set. Other tables are handled by the
	 * superclass.
	 */
	@Override
	protected String replaceColumnToken(String link,
			Map<String, String> filters, String column, String match,
			String table, String tokenName, boolean isUrl) {
		// Event tokens use the entry's first event. Without one (serial 0 or below), the token is
		// handed to the superclass.
		if (table.equals("event")) {
			long eventSerial = getFirstEventSerial();
			if (eventSerial > 0) {
				Event reminder = new Event(eventSerial);
				String value = reminder.getColumn(tokenName);
				if (filters != null) {
					String filter = filters.get(match);
					if (!TextUtils.isEmpty(filter)) {
						// The filter is used as a regular expression, and each match is removed; a
						// filter of \s would turn "A B" into "AB". Filtering runs before URL
						// encoding.
						value = value.replaceAll(filter, "");
					}
				}

				if (isUrl) {
					try {
						value = URLEncoder.encode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// If encoding fails, the filtered value is inserted unencoded.
						Logger.logInfo("Index", "parseMatch", e);
					}
				}

				// Replaces every occurrence of the token text in the link.
				return link.replace(column, value);
			}
		}
		return super.replaceColumnToken(link, filters, column, match,
				table, tokenName, isUrl);
	}

	@Deprecated
	public Cursor getCategories() {
		Cursor innerC = null;
		try {
			String sqlQuery = "SELECT DISTINCT event_type_category as _id "
					+ "FROM event_type_event_type_category_links "
					+ "where event_type = ?1";
			innerC = ModelDatabase.getDatabaseWrapper().rawQueryWithArgs(
					sqlQuery,
					new String[] { String.valueOf(getSerial()) });
		} catch (Throwable e) {
			Logger.info("Index.categories()", e.toString());
		}
		return innerC;
	}

	@Override
	protected void hydrate2() {
		// The shared loader must exist before loadObject can fill this instance.
		prepareDetailsLoader();
		sDetailsLoader.loadObject(this);
	}

	/**
	 * Get the cursor targeting all the events associated with this index.
	 */
	public final SqlCursorLoader getEventsCursor(Context context) {
		SqlQuery query = new SqlQuery();
		String allowedQuery = "";
		// Support for the Allowed table is optional. When the table exists, its column is selected
		// and hidden events are filtered out, while events with no Allowed row (NULL) are kept.
		boolean isAllowedTableExists = SqliteDB.tableExistsCached(
				ModelDatabase.getDatabaseWrapper(),
				"Allowed");

		if (isAllowedTableExists) {
			allowedQuery = ", allowed";
		}

		query.appendSql("SELECT DISTINCT " + Event.projection().toCsv()
				+ allowedQuery + " FROM event");
		query.appendSql(" JOIN event_event_type_links ON event_event_type_links.event = event.serial");
		query.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
		query.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

		if (AppConfig.isCategoryColorInScheduleEnabled()
				&& SqliteDB.fieldExists(ModelDatabase.getDatabaseWrapper(),
						"event_category", "background_color")) {
			// A LEFT join keeps events without a colored category. An inner join keeps only events
			// that have one.
			if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
				query.appendSql(" LEFT");
			}
			query.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON "
					+ "main_event_event_category_links.event = event.serial");
			if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
				query.appendSql(" LEFT");
			}
			query.appendSql(" JOIN event_category AS main_event_category ON "
					+ "main_event_category.serial = main_event_event_category_links.event_category"
					+ " AND main_event_category.background_color<>''");
		}
		if (isAllowedTableExists) {
			query.appendSql(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
		}
		// This is the only placeholder. Its argument, this entry's serial, is added after all SQL
		// has been appended.
		query.appendSql(" WHERE event_event_type_links.event_type = ?");

		if (isAllowedTableExists) {
			query.appendSql(" AND (allowed != "
					+ VisibilityState.invisible.getColumnValue()
					+ " OR allowed IS NULL)");
		}

		// Grouping by event serial removes duplicates caused by multiple category links.
		query.appendSql(" GROUP BY event.serial");
		query.appendSql(" ORDER BY event.time_start");

		query.addArg(Long.toString(getSerial()));

		return new SqlCursorLoader(context, query);
	}

	/**
	 * Serial of an event of this index: one whose event_type is this index,
	 * else the earliest linked event.
	 */
	public long getFirstEventSerial() {
		// First tries an event whose own event_type column is this entry. -1 is passed as the
		// default to both queries.
		String query = "SELECT serial FROM event WHERE event_type="
				+ getSerial();
		Double k = -1.0;
		Double result = DataObject.getDoubleOption(query, k);
		// intValue truncates the double to an int before it is widened back to long.
		long serial = result.intValue();

		// A result of 0 or -1 means the direct lookup gave no usable serial, so the earliest
		// linked event by time_start is used instead.
		if (serial == 0 || serial == -1) {
			serial = DataObject.getDoubleOption(
					"SELECT DISTINCT event.serial FROM event"
							+ " JOIN event_event_type_links"
							+ " AS link ON link.event = event.serial"
							+ " WHERE link.event_type = " + getSerial()
							+ " ORDER BY event.time_start ASC LIMIT 1", k)
					.intValue();
		}
		return serial;
	}

	/**
	 * If index has a color assigned, select category which is indexed by this
	 * event and has a color assigned
	 * 
	 * @return the category, null if none found or there was an error
	 */
	public EventTypeCategory getCategoryWithColor(Context context) {

		EventTypeCategory result = null;
		try {
			SqliteDB db = ModelDatabase.getDatabaseWrapper();
			String query = "SELECT event_type_category.serial"
					+ " FROM event_type_category"
					+ " JOIN event_type_event_type_category_links"
					+ " ON event_type_category = event_type_category.serial"
					+ " WHERE event_type = ?1"
					+ " AND event_type_category.background_color IS NOT NULL"
					+ " LIMIT 1";

			// Without ORDER BY, LIMIT 1 returns whichever colored category SQLite yields first.
			// Errors are logged and null is returned.
			Cursor c = db.rawQueryWithArgs(query,
					new String[] { String.valueOf(getSerial()) });

			// we are getting single column using single argument
			if (c.moveToFirst()) {
				result = new EventTypeCategory(c.getInt(0));
			}
			c.close();

		} catch (Throwable e) {
			Logger.info("Index.getCategoryWithColor()", e.toString());
		}
		return result;

	}

	/**
	 * Get the children loader, optionally split into groups
	 */
	public SqlCursorLoader queryChildren(Context ctx, boolean groupByName) {

		SqlQuery query = new SqlQuery();
		// This uses the shared projection, built on first use by getEventTypeProjection.
		query.appendSql("SELECT DISTINCT " + getEventTypeProjection().toCsv()
				+ " FROM event_type");
		// Children come from the parent-to-child link table, filtered by this entry's serial,
		// which is bound as the only argument.
		query.appendSql(" JOIN event_type_event_type_links"
				+ " ON event_type.serial=event_type_event_type_links.event_type_child");
		query.appendSql(" LEFT"
				+ " JOIN event_type_event_type_category_links"
				+ " ON event_type.serial=event_type_event_type_category_links.event_type");
		query.appendSql(" LEFT"
				+ " JOIN event_type_category"
				+ " ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
		query.appendSql(" WHERE event_type_event_type_links.event_type_parent = ? ");
		query.appendSql(" GROUP BY event_type.serial");

		query.appendSql(" ORDER BY ");
		// Grouping sorts first by category order, then group name, then category name, so rows of
		// one group are adjacent before the per-entry ordering applies.
		if (groupByName) {
			query.appendSql("event_type_category.sort_order, "
					+ "event_type_event_type_category_links.group_name, "
					+ "event_type_category.name, ");
		}
		// NOCASE makes the name and name_index tie-breaks ignore letter case.
		query.appendSql("event_type.sort_order, "
				+ "event_type.name_index COLLATE NOCASE, "
				+ "event_type.name COLLATE NOCASE");

		query.addArg(Long.toString(getSerial()));

		return new SqlCursorLoader(ctx, query);
	}

	public EventType(long serial) {
		super(serial, "event_type");
	}

	public static String getOriginalSerial(long serial) {
		// The serial is inserted as a quoted literal. Returns null when no row matches.
		String r = DataObject.getOptionString(
				"SELECT original_serial FROM event_type WHERE serial = '"
						+ serial + "'", null);
		return r;
	}

	public static long getSerialByName(String originalSerial) {
		return DataObject.getSerialForOriginalSerial("event_type",
				originalSerial);
	}

	public int getVenueRef() {
		// Returns -1 when the entry has no venue value.
		return getIntegerColumn("venue_ref", -1);
	}

	@Override
	public String getTableName() {
		return "event_type";
	}

	@Override
	public String getTypeName() {
		return "event_type";
	}

	@Override
	public String getUrlPrefix() {
		return "et";
	}

	@Override
	public boolean isSelectable() {
		// Selectability is decided by ContentHelper for this serial, using the application
		// context.
		return ContentHelper.isEventTypeSelectable(Controller.getAppContext(), serial);
	}

	@Override
	public int getViewType(Context ctx, int count) {
		return ContentHelper.getEventTypeViewType(ctx, this, count);
	}

	@Override
	public String getPictureUrl() {
		return getColumn("picture_big_url");
	}

	/** Unfavorites the entry when it is favorited, else favorites it (a local change, synced later). */
	public void toggleFavorite() {
		if (isSelectable()) {
			onPrepare(Controller.getAppContext());
		} else {
			onRelease(Controller.getAppContext());
		}
	}

	@Override
	public void onPrepare(Context ctx) {
		ContentHelper.prepareEventType(this);
	}

	@Override
	public void onRelease(Context ctx) {
		ContentHelper.releaseEventType(this);

	}

	/**
	 * Get the children loader
	 */
	public SqlCursorLoader getChildTypes(Context ctx) {
		return queryChildren(ctx, false);
	}

	/**
	 * Get the category-grouped children loader
	 */
	public SqlCursorLoader getChildTypesGrouped(Context ctx) {
		return queryChildren(ctx, true);
	}

	@Override
	public String getAdditionalInfo() {
		return "/index";
	}

}
