/*
 * Reads events, sessions, categories and data extensions from an SQLCipher database and exposes
 * them as RxJava Flowables. Each public method turns the database Observable into a Flowable that
 * keeps only the latest pending database, then runs its query again for each database emitted.
 * Most event queries first count which of the three type tables exist and, when all are there,
 * switch to session-aware SQL that also tags rows as private, locked or plain sessions. SqlQuery
 * builders supply the SQL, and cursor mappers turn rows into model objects, parsing UTC date text
 * through a shared cache.
 */
package app.data.schema

import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ObjectTypes
import app.utils.getIntOrNull
import app.utils.getStringOrNull
import app.extensions.cursorSequence
import app.extensions.rawQuery2
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import java.time.DateTimeException
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale
import model.BeaconDelegate
import model.Category
import model.CategoryParent
import model.DataExtensionModel
import model.Event
import model.Session
import net.sqlcipher.database.SQLiteDatabase
import app.data2.ProductRepository
import app.util.Logger
import app.util.SqlQuery

/**
 * Queries are rebuilt on every emission of databaseObservable, so a newly emitted database is
 * queried from scratch; subclasses can swap the SQL and the row mappers through the protected open
 * members.
 */
open class LocalDatabaseSource(
        private val databaseObservable: Observable<SQLiteDatabase>
) : ProductRepository {

  /**
   * Maps raw date text to its parsed value; readDateTime fills it and reads it, so equal
   * timestamps across rows and queries are parsed only once.
   */
  private var dateTimeCache: MutableMap<String, ZonedDateTime> = mutableMapOf()
  /**
   * The session-aware SQL is used only when tableCheckQuery returns exactly as many rows as this
   * list has entries, that is, all three tables exist.
   */
  private val requiredTables = listOf("type", "type_definition", "type_event_links")

  companion object {
    // These constants are compared with type.name values both in SQL filters and when mapping rows
    // to ObjectTypes.
    private const val SESSION_PRIVATE = "Private Session"
    private const val SESSION_LOCKED = "Locked Session"
  }

  /**
   * Each database emission runs queryFeaturedProducts once; with BackpressureStrategy.LATEST, a
   * slow subscriber sees only the newest database.
   */
  override fun getProductsByQuery(featuredPhraseKey: String): Flowable<List<Session>> {
    return databaseObservable
            .toFlowable(BackpressureStrategy.LATEST)
            .map { database -> queryFeaturedProducts(featuredPhraseKey, database) }
  }

  /**
   * Delegates to getFilteredEvents, which picks session-aware or plain SQL per database.
   */
  override fun observeFilteredEvents(filter: BeaconDelegate): Flowable<List<Event>> {
    return databaseObservable
            .toFlowable(BackpressureStrategy.LATEST)
            .map { database -> getFilteredEvents(filter, database) }
  }

  override fun observeUpcomingEvents(filter: BeaconDelegate): Flowable<List<Event>> {
    // Builds an SQL tail for observeEvents; it starts with AND because both base queries already
    // end inside a WHERE clause.
    var chunk = ""
    chunk += " AND event.rank IS NOT NULL "

    // Add stop time
    filter.stop?.also { stop ->
      chunk += " AND event.time_stop > '${formatDateTime(stop)}' "
    }

    // ORDER BY must come before LIMIT, so the limit is added last; without a limit every matching
    // row is returned.
    chunk += " ORDER BY event.time_start "

    filter.limit?.also {
      chunk += " LIMIT ${it.toInt()} "
    }

    return observeEvents(chunk)
  }

  /**
   * Runs the base event query without any extra clauses.
   */
  override fun observeEvents(): Flowable<List<Event>> {
    return databaseObservable
            .toFlowable(BackpressureStrategy.LATEST)
            .map { database ->

              if (!database.isOpen) {
                throw SQLiteException("Database is closed")
              }

              // The cursor is closed by use right after its row count is read; with all three
              // tables present the count is 3 and sessionsQuery is chosen, with 2 or fewer
              // eventsQuery is used.
              val queryCountTableCheck = database.rawQuery2(tableCheckQuery)
              val tableCheckCount = queryCountTableCheck.use { it.count }

              val sqlQuery = if (tableCheckCount == requiredTables.count()) {
                sessionsQuery
              } else {
                eventsQuery
              }
              val queryEvents = database.rawQuery2(sqlQuery)

              // Rows whose start or stop time cannot be parsed make eventFromCursor return null
              // and are dropped here.
              queryEvents.use { cursorIn ->
                cursorIn.cursorSequence().mapNotNull { eventFromCursor(it) }.toList()
              }
            }
  }

  override fun observeEventCategories(): Flowable<List<Category>> {
    // Both category lists share observeQuery and differ only in SQL and row mapper.
    return observeQuery(eventCategoriesQuery, ::sessionCategoryFromCursor)
  }

  override fun observeVenueCategories(): Flowable<List<Category>> {
    return observeQuery(venueCategoriesQuery, ::venueCategoryFromCursor)
  }

  override fun observeEventsInSet(
          filter: BeaconDelegate,
          setIds: Set<ObjectIdentifier>?
  ): Flowable<List<Event>> {
    // Only numeric ids are passed into the query
    val eventIds = setIds?.filter { it.id.toIntOrNull() != null }
            ?.joinToString { it.id }

    // A null set, an empty set or a set with no numeric ids returns one empty list without
    // touching the database.
    if (eventIds.isNullOrEmpty()) {
      return Flowable.just(emptyList<Event>())
    }

    // The ids are pasted into an IN list; only ids that passed the numeric check reach this text.
    var chunk = " AND event.serial in ($eventIds) "

    // Add stop time
    filter.stop?.also { stop ->
      chunk += " AND event.time_stop > '${formatDateTime(stop)}' "
    }

    chunk += " ORDER BY event.time_start "

    filter.limit?.also {
      chunk += " LIMIT ${it.toInt()} "
    }

    return observeEvents(chunk)
  }

  override fun observeEventData(
          keys: List<String>,
          ids: List<ObjectIdentifier>
  ): Flowable<List<DataExtensionModel>> {
    // Only the id part of each identifier is kept; both the type lookup and the data rows are
    // matched against these strings.
    val eventIds = ids.map { it.id }
    return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
              if (!database.isOpen) {
                throw SQLiteException("Database is closed")
              }

              val queryCountTableCheck = database.rawQuery2(tableCheckQuery)
              val tableCheckCount = queryCountTableCheck.use { it.count }
              val typeHashMap: Map<String, ObjectType>
              // Without all three type tables the map stays empty, so every extension later falls
              // back to the plain session type.
              if (tableCheckCount == requiredTables.count()) {
                // Fetches events typed as private or locked sessions; rows for ids outside the
                // requested list are skipped in the loop below.
                val newQueryTypesSql = specialsQuery(listOf(SESSION_PRIVATE, SESSION_LOCKED))
                val typesCursor = database.rawQuery2(newQueryTypesSql)
                typeHashMap = typesCursor.use { cursor ->
                  val types = mutableMapOf<String, ObjectType>()
                  while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    if (!eventIds.contains(id)) {
                      continue
                    }

                    // The last column is the type name
                    val type = when (cursor.getString(cursor.columnCount - 1)) {
                      SESSION_PRIVATE -> ObjectTypes.privateSession
                      SESSION_LOCKED -> ObjectTypes.lockedSession
                      else -> ObjectTypes.session
                    }

                    types[id] = type
                  }
                  types
                }
              } else {
                typeHashMap = emptyMap()
              }

              // The key list narrows the SQL, but ids are matched in Kotlin by comparing column 0
              // with the requested ids.
              val newDataCursor = database.rawQuery2(sqlDataExtensions(keys))
              newDataCursor.use { cursorIn ->
                cursorIn.cursorSequence().filter { eventIds.contains(it.getString(0)) }.map {
                  extensionFromCursor(it, typeHashMap)
                }.toList()
              }
            }
  }

  /**
   * Maps each id to an identifier carrying its private, locked or session type; when the type
   * tables are missing the result is an empty map.
   */
  override suspend fun fetchProductsByIds(
          ids: List<String>
  ): Flowable<Map<String, ObjectIdentifier>> {
    return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
              if (!database.isOpen) {
                throw SQLiteException("Database is closed")
              }

              val queryCountTableCheck = database.rawQuery2(tableCheckQuery)
              val tableCheckCount = queryCountTableCheck.use { it.count }
              if (tableCheckCount != requiredTables.count()) {
                return@map emptyMap<String, ObjectIdentifier>()
              }

              // With an empty ids list typeLinksQuery adds no id filter, so links for every event
              // typed on the event table are returned.
              val newQueryTypesSql = typeLinksQuery(ids)
              val typesCursor = database.rawQuery2(newQueryTypesSql)
              typesCursor.use { cursor ->
                val hashMap = mutableMapOf<String, ObjectIdentifier>()
                while (cursor.moveToNext()) {
                  val id = cursor.getString(0)

                  // Column 1 is type.name as selected by typeLinksQuery; an id linked to several
                  // types keeps the type from its last row.
                  val type = when (cursor.getString(1)) {
                    SESSION_PRIVATE -> ObjectTypes.privateSession
                    SESSION_LOCKED -> ObjectTypes.lockedSession
                    else -> ObjectTypes.session
                  }

                  hashMap[id] = ObjectIdentifier(type, id)
                }
                return@map hashMap
              }
            }
  }

  /**
   * Generic runner for queries that need no table check: rows where cursorTransform returns null
   * are left out of the list.
   */
  protected open fun <T> observeQuery(
          query: SqlQuery,
          cursorTransform: (Cursor) -> T?
  ): Flowable<List<T>> {
    return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->

              if (!database.isOpen) {
                throw SQLiteException("Database is closed")
              }

              val queryOptions = database.rawQuery2(query)

              queryOptions.use { cursorIn ->
                cursorIn.cursorSequence()
                        .mapNotNull { cursorTransform(it) }
                        .toList()
              }
            }
  }

  /**
   * Specials code
   */
  private fun typeLinksQuery(
          eventIds: List<String>
  ): SqlQuery {
    // Pairs each linked event id with the name of its type, restricted to type definitions for the
    // event table.
    val query = SqlQuery.Builder()
            .table("type_event_links")
            .columns(*arrayOf("type_event_links.event_id", "type.name"))
            .build()
    query.appendSql(" JOIN type ON")
    query.appendSql("type_event_links.type_id = type.id")
    query.appendSql(" JOIN type_definition ON")
    query.appendSql("type.id = type_definition.type_id")
    query.appendSql(" AND type_definition.table_name = ('event')")

    if (eventIds.isNotEmpty()) {
      // Only numeric ids are passed into the query
      val eventIdsSql = eventIds.filter { it.toLongOrNull() != null }.joinToString()

      query.appendSql(
              " AND type_event_links.event_id in ($eventIdsSql)")
    }
    return query
  }

  /**
   * Selects the event columns plus type.name as the last column, for events linked to the given
   * type names; callers read the type from columnCount - 1 because of this ordering.
   */
  private fun specialsQuery(
          typeNames: List<String>,
          eventIds: List<String> = emptyList()
  ): SqlQuery {
    val query = SqlQuery.Builder()
            .table("event")
            .columns(*EventColumns.columns + arrayOf("type.name"))
            .build()
    query.appendSql(" JOIN type_event_links ON")
    query.appendSql("event.serial = type_event_links.event_id")
    query.appendSql(" JOIN type ON")
    query.appendSql("type_event_links.type_id = type.id")
    query.appendSql(" JOIN type_definition ON")
    query.appendSql("type.id = type_definition.type_id")
    query.appendSql(" LEFT JOIN venue ON")
    query.appendSql("event.venue = venue.serial")
    query.appendSql(" LEFT JOIN Allowed ON")
    query.appendSql(" CAST (event.serial as TEXT) = Allowed.id")
    // Same visibility rules as the base event queries: events flagged as TBA are excluded and the
    // Allowed row must be of type event with allowed not equal to EventVisibility.visibleValue.
    query.appendSql(" WHERE COALESCE(event.is_tba, 0) != 1")
    query.appendSql(" AND Allowed.type = 'event'")
    query.appendSql(" AND Allowed.allowed != ${EventVisibility.visibleValue}")
    query.appendSql(" AND type_definition.table_name = ('event')")

    if (typeNames.isNotEmpty()) {
      // Names are wrapped in single quotes, so listOf(SESSION_PRIVATE) gives IN ('Private
      // Session').
      val typeNamesSql = typeNames.joinToString { "'$it'" }

      query.appendSql(
              " AND type.name IN ($typeNamesSql)")
    }

    if (eventIds.isNotEmpty()) {
      // Ids are joined without quotes; the only caller passes serials read from the event table.
      val eventIdsSql = eventIds.joinToString()

      query.appendSql(
              " AND event.serial IN ($eventIdsSql)")
    }
    return query
  }

  /**
   * Builds Session objects from events that have a rank, each carrying its featured phrase value
   * and typed as private when the type tables mark it so.
   */
  private fun queryFeaturedProducts(
          featuredPhraseKey: String,
          database: SQLiteDatabase
  ): List<Session> {
    if (!database.isOpen) {
      throw SQLiteException("Database is closed")
    }

    // get the session IDs and their featured phrase values
    val cursor = database.rawQuery2(featuredPhraseSql(featuredPhraseKey))
    // Column 0 is event.serial and column 1 the extension value, read as null when the column is
    // SQL NULL; toMap keeps the last value for a repeated serial.
    val sessionIdsMap = cursor.use { cursorIn ->
      cursorIn.cursorSequence()
              .map {
                val key = it.getString(0)
                val value = if (it.isNull(1)) null else it.getString(1)
                Pair(key, value)
              }
              .toMap()
    }

    val queryCountTableCheck = database.rawQuery2(tableCheckQuery)
    val tableCheckCount = queryCountTableCheck.use { it.count }

    // Filter all the session keys by private session
    val specials: Map<String, ObjectType>
    if (tableCheckCount == requiredTables.count()) {
      // Only the private type is asked for here, so the locked branch below does not come into
      // play for this query, and every key not found stays a plain session.
      val newQueryTypesSql = specialsQuery(listOf(SESSION_PRIVATE), sessionIdsMap.keys.toList())
      val typesCursor = database.rawQuery2(newQueryTypesSql)
      specials = typesCursor.use { cursorIn ->
        val types = mutableMapOf<String, ObjectType>()
        while (cursorIn.moveToNext()) {
          val id = cursorIn.getString(0)
          if (!sessionIdsMap.keys.contains(id)) {
            continue
          }

          // The last column is the type name
          val type = when (cursorIn.getString(cursorIn.columnCount - 1)) {
            SESSION_PRIVATE -> ObjectTypes.privateSession
            SESSION_LOCKED -> ObjectTypes.lockedSession
            else -> ObjectTypes.session
          }
          types[id] = type
        }
        types
      }
    } else {
      specials = emptyMap()
    }

    // Keys missing from specials, including every key when the type tables are absent, fall back
    // to ObjectTypes.session.
    return sessionIdsMap.map { (key, value) ->
      val type = specials[key] ?: ObjectTypes.session
      Session(
              ObjectIdentifier(
                      type,
                      key
              ),
              value
      )
    }
  }

  /**
   * Chooses between the session-aware and plain filter queries with the same table count test as
   * the other readers.
   */
  private fun getFilteredEvents(
          filter: BeaconDelegate,
          database: SQLiteDatabase
  ): List<Event> {
    if (!database.isOpen) {
      throw SQLiteException("Database is closed")
    }

    val queryCountTableCheck = database.rawQuery2(tableCheckQuery)
    val tableCheckCount = queryCountTableCheck.use { it.count }

    val newQuery = if (tableCheckCount == requiredTables.count()) {
      filteredSessionsQuery(filter)
    } else {
      filteredEventsQuery(filter)
    }
    val newQueryCursor = database.rawQuery2(newQuery)
    return newQueryCursor.use { cursorIn ->
      cursorIn.cursorSequence()
              .mapNotNull { eventFromCursor(it) }
              .toList()
    }
  }

  /**
   * The base query getters build a fresh SqlQuery on each access, so appending the tail changes
   * only this call's query.
   */
  private fun observeEvents(sqlAppends: String): Flowable<List<Event>> {
    return databaseObservable
            .toFlowable(BackpressureStrategy.LATEST)
            .map { database ->

              if (!database.isOpen) {
                throw SQLiteException("Database is closed")
              }

              val queryCountTableCheck = database.rawQuery2(tableCheckQuery)
              val tableCheckCount = queryCountTableCheck.use { it.count }

              val sqlQuery = if (tableCheckCount == requiredTables.count()) {
                sessionsQuery
              } else {
                eventsQuery
              }
              sqlQuery.also {
                // An empty tail leaves the base query unchanged.
                if (sqlAppends.isNotEmpty()) {
                  it.appendSql(sqlAppends)
                }
              }
              val queryEvents = database.rawQuery2(sqlQuery)

              queryEvents.use { cursorIn ->
                cursorIn.cursorSequence().mapNotNull { eventFromCursor(it) }.toList()
              }
            }
  }

  /**
   * SQL queries
   */
  private fun formatDateTime(dateTime: ZonedDateTime): String {
    // Converts an instant to UTC text in the same yyyy-MM-dd HH:mm:ss layout readDateTime parses;
    // for example 10:00 at offset +02:00 becomes 08:00, so text comparisons in SQL line up with
    // stored UTC times.
    val formatter = DateTimeFormatter
            .ofPattern(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.US
            )
    return dateTime
            .toOffsetDateTime()
            .atZoneSameInstant(ZoneOffset.UTC).format(formatter)
  }

  /**
   * Lists every ranked event with the value of the data extension stored under the given key, or
   * null when it has none.
   */
  private fun featuredPhraseSql(
          queryText: String
  ): SqlQuery {
    val options = SqlQuery.Builder()
            .table("event")
            .columns(*arrayOf(
                    "event.serial",
                    "data_extensions.value"
            ))
            .build()
    options.appendSql(" LEFT JOIN data_extensions")
    options.appendSql(" ON event.serial = (")
    options.appendSql(" SELECT data_extensions.serial_ref")
    // Double quotes in the key are doubled so the text stays inside one SQL string literal.
    options.appendSql(" WHERE data_extensions.key = \"${queryText.replace("\"", "\"\"")}\"")
    options.appendSql(")")
    options.appendSql(" WHERE event.rank IS NOT NULL")
    return options
  }

  /**
   * Plain filter query for databases without the type tables: joins each event to its categories
   * through the closure table so a filter on a parent category also matches its children, with
   * DISTINCT removing rows repeated by those joins.
   */
  protected open fun filteredEventsQuery(filter: BeaconDelegate): SqlQuery {
    val selection = SqlQuery.Builder()
            .table("event")
            .distinct(true)
            .columns(*EventColumns.columns)
            .build()
    selection.appendSql(" LEFT JOIN event_event_category_links ON")
    selection.appendSql("event.serial = event_event_category_links.event")
    selection.appendSql(" LEFT JOIN event_category_closure ON")
    selection.appendSql("event_event_category_links.event_category = event_category_closure.child_ref")
    selection.appendSql(" LEFT JOIN event_category ON")
    selection.appendSql("event_category_closure.parent_ref = event_category.serial")
    selection.appendSql(" LEFT JOIN venue ON")
    selection.appendSql("event.venue = venue.serial")
    selection.appendSql(" LEFT JOIN Allowed ON")
    selection.appendSql(" CAST(event.serial as TEXT) = Allowed.id")
    selection.appendSql(" WHERE COALESCE(event.is_tba, 0) != 1")
    selection.appendSql(" AND Allowed.type = 'event'")
    selection.appendSql(" AND Allowed.allowed != ${EventVisibility.visibleValue}")

    // Unlike observeUpcomingEvents, the stop bound here keeps events that end at or before the
    // stop instant.
    filter.start?.also {
      val startText = formatDateTime(it)
      selection.appendSql(" AND event.time_start >= '$startText'")
    }
    filter.stop?.also {
      val stopText = formatDateTime(it)
      selection.appendSql(" AND event.time_stop <= '$stopText'")
    }
    filter.categories?.also {
      // Category serials are joined unquoted into the IN list.
      val categoriesText = it.joinToString()
      selection.appendSql(" AND event_category.serial in ($categoriesText)")
    }

    return selection
  }

  // Finds which of the required type tables exist in the database
  private val tableCheckQuery: SqlQuery
    get() {
      // sqlite_master lists schema objects; with DISTINCT the row count equals how many of the
      // required tables are present, from 0 to 3.
      val query = SqlQuery.Builder()
              .table("sqlite_master")
              .distinct(true)
              .columns(*arrayOf("tbl_name"))
              .appendWhere("tbl_name in (${requiredTables.joinToString { "'$it'" }})")
              .build()
      return query
    }

  /**
   * Keeps visible events that are either linked to the Session type or not linked to any type at
   * all; events linked only to other types, such as private or locked ones, are left out.
   */
  protected open val sessionsQuery: SqlQuery
    get() {
      val selection = SqlQuery.Builder()
              .table("event")
              .columns(*EventColumns.columns)
              .build()
      selection.appendSql(" LEFT JOIN venue ON")
      selection.appendSql("event.venue = venue.serial")
      selection.appendSql(" LEFT JOIN Allowed ON")
      selection.appendSql(" CAST (event.serial as TEXT) = Allowed.id")
      selection.appendSql(" WHERE COALESCE(event.is_tba, 0) != 1")
      selection.appendSql(" AND Allowed.type = 'event'")
      selection.appendSql(" AND Allowed.allowed != ${EventVisibility.visibleValue}")
      selection.appendSql(" AND (event.serial IN ($sessionEventIdsSql)")
      selection.appendSql(" OR event.serial NOT IN ($nonSessionEventIdsSql)")
      selection.appendSql(")")
      return selection
    }

  /**
   * Text of a subquery, built to be pasted into an IN clause, selecting serials of events linked
   * to the type named Session on the event table.
   */
  private val sessionEventIdsSql: String
    get() = SqlQuery.Builder()
            .table("event")
            .columns(*arrayOf("event.serial"))
            .build().let {
              it.appendSql(" JOIN type_event_links ON")
              it.appendSql("event.serial = type_event_links.event_id")
              it.appendSql(" JOIN type ON")
              it.appendSql("type_event_links.type_id = type.id")
              it.appendSql(" JOIN type_definition ON")
              it.appendSql("type.id = type_definition.type_id")
              it.appendSql(" WHERE type.name IN ('Session')")
              it.appendSql(" AND type_definition.table_name = ('event')")
              return@let it.sql
            }

  /**
   * Subquery selecting every event_id in type_event_links, whatever type it links to; used with
   * NOT IN to keep events that have no type link.
   */
  private val nonSessionEventIdsSql: String
    get() = SqlQuery.Builder()
            .table("type_event_links")
            .columns(*arrayOf("type_event_links.event_id"))
            .build().sql

  /**
   * Base query for databases without type tables; because the Allowed conditions sit in the WHERE
   * clause, an event with no matching Allowed row is filtered out despite the LEFT JOIN.
   */
  protected open val eventsQuery: SqlQuery
    get() = SqlQuery.Builder()
            .table("event")
            .columns(*EventColumns.columns)
            .build()
            .let {
              it.appendSql(" LEFT JOIN venue ON")
              it.appendSql("event.venue = venue.serial")
              it.appendSql(" LEFT JOIN Allowed ON")
              it.appendSql(" CAST (event.serial as TEXT) = Allowed.id")
              it.appendSql(" WHERE COALESCE(event.is_tba, 0) != 1")
              it.appendSql(" AND Allowed.type = 'event'")
              it.appendSql(" AND Allowed.allowed != ${EventVisibility.visibleValue}")
              it
            }

  protected open val eventCategoriesQuery: SqlQuery
    get() = SqlQuery.Builder()
            .table("event_category")
            .columns(*EventCategoryColumns.columns)
            .build()
            .also {
              // Joins each category to its top filter, and only categories flagged show_in_filters
              // = 1 are listed.
              it.appendSql(" LEFT JOIN top_filter ON")
              it.appendSql("event_category.top_filter_ref")
              it.appendSql("= top_filter.serial")
              it.appendSql(" WHERE event_category.show_in_filters = 1")
            }

  /**
   * Lists every venue category row with no filtering.
   */
  protected open val venueCategoriesQuery: SqlQuery
    get() = SqlQuery.Builder()
            .table("venue_category")
            .columns(*VenueCategoryColumns.columns)
            .build()

  /**
   * Combines the category joins and date bounds of filteredEventsQuery with the session rule of
   * sessionsQuery.
   */
  protected open fun filteredSessionsQuery(filter: BeaconDelegate): SqlQuery {
    val selection = SqlQuery.Builder()
            .table("event")
            .distinct(true)
            .columns(*EventColumns.columns)
            .build()

    selection.appendSql(" LEFT JOIN event_event_category_links ON")
    selection.appendSql("event.serial = event_event_category_links.event")
    selection.appendSql(" LEFT JOIN event_category_closure ON")
    selection.appendSql("event_event_category_links.event_category = event_category_closure.child_ref")
    selection.appendSql(" LEFT JOIN event_category ON")
    selection.appendSql("event_category_closure.parent_ref = event_category.serial")
    selection.appendSql(" LEFT JOIN venue ON")
    selection.appendSql("event.venue = venue.serial")

    selection.also {
      it.appendSql(" LEFT JOIN Allowed ON")
      it.appendSql(" CAST(event.serial as TEXT) = Allowed.id")
      it.appendSql(" WHERE COALESCE(event.is_tba, 0) != 1")
      it.appendSql(" AND Allowed.type = 'event'")
      it.appendSql(" AND Allowed.allowed != ${EventVisibility.visibleValue}")
    }

    // The OR is wrapped in parentheses so it does not loosen the visibility conditions before it.
    selection.appendSql(" AND (event.serial IN ($sessionEventIdsSql)")
    selection.appendSql(" OR event.serial NOT IN ($nonSessionEventIdsSql)")
    selection.appendSql(")")

    filter.start?.also {
      val startText = formatDateTime(it)
      selection.appendSql(" AND event.time_start >= '$startText'")
    }
    filter.stop?.also {
      val stopText = formatDateTime(it)
      selection.appendSql(" AND event.time_stop <= '$stopText'")
    }
    filter.categories?.also {
      val categoriesText = it.joinToString()
      selection.appendSql(" AND event_category.serial in ($categoriesText)")
    }

    return selection
  }

  /**
   * Selects extension rows for table name 'e' whose key is one of the given keys; single quotes in
   * each key are doubled before quoting.
   */
  protected open fun sqlDataExtensions(
          keys: List<String>
  ): SqlQuery {
    val query = SqlQuery.Builder()
            .table("data_extensions")
            .appendWhere("data_extensions.table_name == 'e' ")
            .appendWhere(" AND ")
            .appendWhere("data_extensions.key in (${keys.joinToString { "'${it.replace("'", "''")}'" }})")
            .columns(*ExtensionColumns.columns)
            .build()
    return query
  }

  /**
   * Sessions code
   */

  private fun getLockedEvents(database: SQLiteDatabase): List<Event> {
    if (!database.isOpen) {
      throw SQLiteException("Database is closed")
    }
    val queryCountTableCheck = database.rawQuery2(tableCheckQuery)
    val tableCheckCount = queryCountTableCheck.use { it.count }
    return if (tableCheckCount == requiredTables.count()) {
      val newQueryTypesSql = specialsQuery(listOf(SESSION_LOCKED))
      val newQueryCursor = database.rawQuery2(newQueryTypesSql)
      val events = newQueryCursor.use { cursorIn ->
        cursorIn.cursorSequence().mapNotNull {
          eventFromCursor(it)
        }.toList()
      }
      events
    } else {
      listOf()
    }
  }

  /**
   * Same as getLockedEvents but for the private session type.
   */
  private fun getPrivateEvents(database: SQLiteDatabase): List<Event> {
    if (!database.isOpen) {
      throw SQLiteException("Database is closed")
    }
    val queryCountTableCheck = database.rawQuery2(tableCheckQuery)
    val tableCheckCount = queryCountTableCheck.use { it.count }
    return if (tableCheckCount == requiredTables.count()) {
      val newQueryTypesSql = specialsQuery(listOf(SESSION_PRIVATE))
      val newQueryCursor = database.rawQuery2(newQueryTypesSql)
      val events = newQueryCursor.use { cursorIn ->
        cursorIn.cursorSequence().mapNotNull {
          eventFromCursor(it)
        }
                .toList()
      }
      events
    } else {
      listOf()
    }
  }

  /**
   * Each emitted database is queried again, so subscribers get a new list per database.
   */
  override fun observePrivateSessions(): Flowable<List<Event>> {
    return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { database ->
      getPrivateEvents(database)
    }
  }

  override fun observeLockedSessions(): Flowable<List<Event>> {
    return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { database ->
      getLockedEvents(database)
    }
  }

  /**
   * Reads a `yyyy-MM-dd HH:mm:ss` UTC date time column into a [ZonedDateTime],
   * caching parsed values.
   *
   * Returns null when the column is null or the text has the wrong layout.
   */
  private fun Cursor.readDateTime(index: Int): ZonedDateTime? {
    // A SQL NULL column gives null here and returns before the cache is touched.
    val input = getString(index)
            ?: return null
    // getOrElse is inline, so the return null statements in the catch blocks exit readDateTime
    // itself and nothing is cached for bad text.
    val result = dateTimeCache.getOrElse(input) {
      try {
        // The length and separator checks fix the layout so every digit sits at a known index.
        require(input.length == 19) {
          "Required string length of 19, found ${input.length}"
        }
        require(input[4] == '-') {
          "Missing required '-' at index 4"
        }
        require(input[7] == '-') {
          "Missing required '-' at index 7"
        }
        require(input[10] == ' ') {
          "Missing required ' ' at index 10"
        }
        require(input[13] == ':') {
          "Missing required ':' at index 13"
        }
        require(input[16] == ':') {
          "Missing required ':' at index 16"
        }
        // Each field is built from its digit characters; for digits "1234" the year is 1*1000 +
        // 2*100 + 3*10 + 4 = 1234. A non-digit gives -1 from Character.digit, which usually moves
        // a field out of range so ZonedDateTime.of throws DateTimeException.
        ZonedDateTime.of(
                Character.digit(input[0], 10) * 1000 +
                        Character.digit(input[1], 10) * 100 +
                        Character.digit(input[2], 10) * 10 +
                        Character.digit(input[3], 10),
                Character.digit(input[5], 10) * 10 + Character.digit(input[6], 10),
                Character.digit(input[8], 10) * 10 + Character.digit(input[9], 10),
                Character.digit(input[11], 10) * 10 + Character.digit(input[12], 10),
                Character.digit(input[14], 10) * 10 + Character.digit(input[15], 10),
                Character.digit(input[17], 10) * 10 + Character.digit(input[18], 10),
                0,
                ZoneOffset.UTC
        )
      } catch (e: DateTimeException) {
        Logger.debug("LocalDatabaseSource", "Error parsing database DateTime string: " + input)
        return null
      } catch (e: IllegalArgumentException) {
        Logger.debug("LocalDatabaseSource", "Error parsing database DateTime string: " + input)
        return null
      }
    }
    // Only successful parses are stored, keyed by the exact input text.
    result?.also { dateTimeCache[input] = it }
    return result
  }

  /**
   * Expects the column order of EventColumns.columns: start and stop text at indexes 2 and 3,
   * comma-separated category serials at 7 and venue category serials at 8.
   */
  protected open fun eventFromCursor(cursor: Cursor): Event? {
    val start = cursor.readDateTime(2)
    val stop = cursor.readDateTime(3)
    // Rows with an unparsable start or stop are turned into null so the callers' mapNotNull drops
    // them.
    if (start == null || stop == null) return null
    return Event(
            cursor.getString(0),
            cursor.getString(1),
            start,
            stop,
            cursor.getString(4),
            cursor.getString(5),
            cursor.getString(6),
            identifiersFromCursorValues(ObjectTypes.sessionCategory, cursor.getString(7)) +
                    identifiersFromCursorValues(ObjectTypes.venueCategory, cursor.getString(8)),
            cursor.getString(9)
    )
  }

  /**
   * Expects the column order of EventCategoryColumns.columns; a row is kept only when column 4 is
   * null or empty or equals column 5.
   */
  protected open fun sessionCategoryFromCursor(cursor: Cursor): Category? {
    val type = cursor.getStringOrNull(4)
    val venueName = cursor.getStringOrNull(5)
    if (!type.isNullOrEmpty() && type != venueName) {
      return null
    }
    return Category(
            cursor.getString(0),
            cursor.getString(1),
            cursor.getStringOrNull(3),
            cursor.getIntOrNull(2),
            tagFromCursor(cursor)
    )
  }

  /**
   * Column 5 is the parent serial; without it the category has no parent, and a missing name or
   * rank becomes "" or 0.
   */
  protected open fun tagFromCursor(cursor: Cursor): CategoryParent? {
    val serial = cursor.getStringOrNull(5)
    if (serial.isNullOrEmpty()) {
      return null
    }
    val tagName = cursor.getStringOrNull(6) ?: ""
    val tagRank = cursor.getIntOrNull(7) ?: 0
    return CategoryParent(
            serial,
            tagName,
            tagRank
    )
  }

  /**
   * Venue categories never carry a parent, so the last argument is always null.
   */
  protected open fun venueCategoryFromCursor(cursor: Cursor): Category = Category(
          cursor.getString(0),
          cursor.getString(1),
          cursor.getStringOrNull(3),
          cursor.getIntOrNull(2),
          null
  )

  /**
   * Column 0 is the owning id, used to look up its type in typeMap; ids absent from the map are
   * typed as plain sessions.
   */
  protected open fun extensionFromCursor(
          cursor: Cursor,
          typeMap: Map<String, ObjectType>
  ): DataExtensionModel {
    val id = cursor.getString(0)
    val type = typeMap[id] ?: ObjectTypes.session
    return DataExtensionModel(id, cursor.getString(1), cursor.getString(2), type)
  }

  private fun identifiersFromCursorValues(
          type: ObjectType,
          split: String?
  ): List<ObjectIdentifier> {
    if (split.isNullOrEmpty()) {
      return listOf()
    }
    // For "3, 5" this yields identifiers "3" and "5", since each part is trimmed; a null or empty
    // value yields an empty list.
    return split.split(",").map { ObjectIdentifier(type, it.trim()) }
  }
}
