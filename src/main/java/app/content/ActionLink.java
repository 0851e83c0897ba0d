/*
 * Builds cursors and loaders over the action_links table and turns each cursor row into an
 * ActionLink object. Rows are selected by navigation page, parent, or section and page. Every
 * query appends platformFilter, which limits action_type to the lowercased ActionType names and to
 * rows matching the device's tablet and orientation flags. getProjection checks the live table so
 * the two access columns are selected only when they exist, and the constructor reads them under
 * the same check.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.EnumSet;
import java.util.Locale;

import net.sqlcipher.database.SQLiteException;

import app.util.ClassNameList;
import app.util.CursorUtil;
import app.util.Logger;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

/**
 * One action link row. A field stays null when its column is absent or when an earlier read in the
 * constructor fails.
 */
public class ActionLink {
	public String serial, title, pictureUrl, actionValue, pictureSize,
			accessRestriction, accessEffect;

	public ActionType actionType;

	/**
	 * Reads a row selected with getProjection's columns, where serial is aliased to _id. The main
	 * columns are read in order inside one try, so a failure skips the rest. For example, an
	 * action_type with no matching constant makes valueOf throw, leaving actionValue and
	 * pictureSize null while serial, title and pictureUrl are already set.
	 */
	public ActionLink(Cursor c) {

		try {
			serial = c.getString(c.getColumnIndexOrThrow("_id"));
			title = c.getString(c.getColumnIndexOrThrow("title"));
			pictureUrl = c.getString(c
					.getColumnIndexOrThrow("picture_url_android"));
			String tempEnumVal = c.getString(c
					.getColumnIndexOrThrow("action_type"));
			// Stored values are lowercase names, so 'rss' becomes RSS here. Locale.ROOT keeps the
			// case mapping the same whatever the device language.
			actionType = ActionType.valueOf(tempEnumVal.toUpperCase(Locale.ROOT));

			actionValue = c.getString(c
					.getColumnIndexOrThrow("action_value"));
			pictureSize = c.getString(c
					.getColumnIndexOrThrow("picture_size"));
		} catch (Exception e) {
			Logger.debug("ActionLink", "Error in ActionLink constructor");
		}

		// the access columns only exist in newer databases
		if (c.getColumnIndex("access_restriction") != -1
				&& c.getColumnIndex("access_effect") != -1) {
			accessRestriction = c.getString(c
					.getColumnIndexOrThrow("access_restriction"));
			accessEffect = c.getString(c
					.getColumnIndexOrThrow("access_effect"));
		}
	}

	/**
	 * Returns the distinct action types used on one navigation page, counting only rows that pass
	 * the device filter.
	 */
	public static Cursor queryForPage(String navPageRef, boolean isTablet,
			boolean isLandscape) {

		String actionTypes = actionTypeList();

		SqlQuery.Builder builder = new SqlQuery.Builder();
		builder.table("action_links");
		builder.distinct(true);
		builder.columns(new String[] { "action_type" });
		builder.whereWithArgs("navigation_page_ref = ?", navPageRef);

		builder.appendWhere(platformFilter(actionTypes, isTablet, isLandscape));

		return ModelDatabase.getDatabaseWrapper().rawQueryFromBuilder(
				builder.build());
	}

	/**
	 * Builds the SQL IN list from the ActionType constants in declaration order, each quoted and
	 * lowercased. With only RSS and YOUTUBE it would give 'rss','youtube'. The comma is added
	 * before every name but the first.
	 */
	private static String actionTypeList() {
		StringBuilder actionTypesBuilder = new StringBuilder();

		for (ActionType action : EnumSet.allOf(ActionType.class)) {
			if (!actionTypesBuilder.toString().equals("")) {
				actionTypesBuilder.append(",");
			}
			actionTypesBuilder.append("'");
			actionTypesBuilder.append(action.name().toLowerCase(Locale.ROOT));
			actionTypesBuilder.append("'");
		}
		return actionTypesBuilder.toString();
	}

	public static Cursor queryForParent(final Context ctx, String parentType,
			boolean isTablet, boolean isLandscape) {

		String column = "parent_ref";
		String actionTypes = actionTypeList();
		StringBuilder sb = new StringBuilder();
		// The parent reference is bound as the only argument. platformFilter starts with AND, so
		// it extends the WHERE clause directly, before the ORDER BY.
		sb.append("SELECT ").append(getProjection().toCsv())
				.append(" FROM action_links WHERE ").append(column + " = ?")
				.append(platformFilter(actionTypes, isTablet, isLandscape))
				.append(" ORDER BY sort_order, serial");

		return ModelDatabase.getDatabaseWrapper().rawQueryWithArgs(
				sb.toString(), new String[] { parentType });

	}

	/**
	 * Wraps buildQuery's SQL and arguments in a loader that runs against the model database.
	 */
	public static SqlCursorLoader createLoader(final Context ctx,
			String sectionRef, String parentType, String pageRef,
			boolean isTablet, boolean isLandscape) {

		SqlQuery query = buildQuery(ctx, sectionRef, parentType, pageRef,
				isTablet, isLandscape);
		return new SqlCursorLoader(ctx, query, ModelDatabase
				.getDatabaseWrapper().getDatabase());
	}

	/**
	 * Matches links for one section, parent and page, where a NULL column means the link applies
	 * to any value. A navigation_page_ref of 0 also means any page. Arguments are added in
	 * placeholder order: section, parent, page.
	 */
	private static SqlQuery buildQuery(final Context ctx, String sectionRef,
			String parentType, String pageRef, boolean isTablet,
			boolean isLandscape) {

		SqlQuery query = new SqlQuery();
		query.appendSql("SELECT ");
		query.appendSql(getProjection().toCsv());
		query.appendSql(" FROM action_links WHERE "
				+ "(action_sections_ref IS NULL OR action_sections_ref = ?)");
		query.addArg(sectionRef);
		query.appendSql(" AND (parent_ref IS NULL OR parent_ref = ?)");
		query.addArg(parentType);
		query.appendSql(" AND (navigation_page_ref IS NULL OR navigation_page_ref = 0 OR navigation_page_ref = ?)");
		query.addArg(pageRef);
		query.appendSql(platformFilter(actionTypeList(), isTablet, isLandscape));
		query.appendSql(" ORDER BY sort_order, serial");

		return query;
	}

	/**
	 * Picks the columns for link queries; serial is aliased to _id because the constructor reads
	 * _id. A SELECT * probe decides whether the two access columns are added. If the database is
	 * null or the probe fails, the six-column list is returned. The probe cursor is closed in
	 * finally either way.
	 */
	private static ClassNameList getProjection() {
		ClassNameList projection = new ClassNameList(
				"serial as _id", "title",
				"picture_url_android", "action_type",
				"action_value", "picture_size");

		Cursor cursor = null;

		try {
			SqliteDB db = ModelDatabase.getDatabaseWrapper();

			if (db != null) {

				cursor = db.rawQuery("SELECT * FROM action_links");

				if (cursor != null) {
					if (cursor
							.getColumnIndexOrThrow("access_restriction") != -1
							&& cursor
									.getColumnIndexOrThrow("access_effect") != -1) {

						projection = new ClassNameList(
								"serial as _id",
								"title", "picture_url_android",
								"action_type", "action_value",
								"picture_size",
								"access_restriction",
								"access_effect");
					}
				}

			}
		} catch (SQLiteException e) {
			Logger.debug("ActionLink", "getProjection" + e.getMessage());
		} catch (Exception e) {
			Logger.debug("ActionLink", "Error in getProjection");
		} finally {
			CursorUtil.closeQuietly(cursor);
		}

		return projection;
	}

	/**
	 * Lists the distinct sections used by links under a parent, with each section's name. The LEFT
	 * JOIN keeps a section reference that has no action_sections row, giving it a null name. A
	 * navigationPage of "-1" drops the page condition, and rows without a section are excluded.
	 */
	public static Cursor querySections(String parentType, String navigationPage,
			boolean isTablet, boolean isLandscape) {

		SqlQuery query = new SqlQuery();

		query.appendSql("SELECT DISTINCT action_sections_ref, name");
		query.appendSql(" FROM action_links a");
		query.appendSql(" LEFT JOIN action_sections s ON s.serial = a.action_sections_ref");
		query.appendSql(" WHERE parent_ref = ? ");
		query.addArg(parentType);

		if (!TextUtils.equals(navigationPage, "-1")) {
			query.appendSql(" AND navigation_page_ref = ?");
			query.addArg(navigationPage);
		}

		query.appendSql(" AND action_sections_ref IS NOT NULL");

		query.appendSql(platformFilter(actionTypeList(), isTablet,
				isLandscape));

		query.appendSql(" ORDER BY s.sort_order, s.serial");

		return ModelDatabase.getDatabaseWrapper().rawQueryFromBuilder(query);
	}

	/**
	 * Returns an AND clause for known action types and this device. The platform must be android,
	 * all, empty or NULL, and the tablet and landscape flags must match or be empty or NULL. For a
	 * tablet in portrait it yields tablet = '1' and landscape = '0', so landscape-only rows are
	 * excluded while rows with no flags still match.
	 */
	private static String platformFilter(String actionTypes, boolean isTablet,
			boolean isLandscape) {

		StringBuilder query = new StringBuilder(" AND action_type IN ("
				+ actionTypes + ") AND "
				+ "(platform = 'android' OR platform = 'all' "
				+ "OR platform IS NULL OR platform = '') " + "AND ");

		query.append("(tablet = '" + (isTablet ? 1 : 0) + "' ");
		query.append("OR tablet IS NULL OR tablet = '') ");
		query.append("AND ");
		query.append("(landscape = '" + (!isLandscape ? 0 : 1) + "' ");
		query.append("OR landscape IS NULL OR landscape = '')");

		return query.toString();
	}

	/**
	 * Lowercased, these names are the only action_type values the queries accept. A new constant
	 * joins the IN list with no other change.
	 */
	public static enum ActionType {
		RSS, YOUTUBE, WEBSITE, HTML, PDF, ABOUTUS, BANNER, SUBGROUP, EMAIL, UAINBOX, AURASMA, GROUPME, ROW, COLUMN, BLANK, APP_PREFERENCES, RATE_THIS_APP, TELL_A_FRIEND, SEND_FEEDBACK, HTMLTILE
	}

}
