/*
 * Reads and writes registration records across two SQLCipher databases that arrive through
 * observables: a user database holding RegistrationTable rows, and a schedule database holding
 * events and their type links. The suspend methods take the first database each observable emits
 * via awaitFirst. They build SQL with SqlQuery and turn cursor rows into Session, Registration or
 * ObjectIdentifier values. observeSurveys combines the latest of both databases and, for each
 * pair, emits a flow in three stages: CannotRegister for events with no registration requirement,
 * then the stored rows, then NotRegistered for the rest. getSurveysByIds and deleteResponses first
 * check that the three type tables exist before joining them.
 */
package app.datastore

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import app.extensions.rawQuery2
import app.session3.Session
import app.util.Logger
import app.util.SqlQuery
import app.database.readDateTime
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ObjectTypes
import com.pritelor.registration.feature.data.local.RegistrationTable
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.awaitFirst
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import registration2.ProcessingException
import registration2.Registration
import registration2.RegistrationStatus

class UserDataRegistrationSource(
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>
) : SurveyStore {
    /**
     * Tables that the event-link join reads. buildSchemaQuery counts how many of them exist, and
     * callers go on only when that count equals the size of this list (3).
     */
    private val tableNames = listOf(
        "type",
        "type_definition",
        "type_event_links"
    )

    /**
     * Loads sessions for the login GUID and the given survey serials from the schedule database's
     * event table, keyed by serial. Rows missing a start or stop time are skipped, so the map can
     * hold fewer entries than were requested.
     */
    @SuppressLint("CheckResult")
    override suspend fun loadAnswers(
        loginGuid: String,
        surveys: List<String>
    ): Map<String, Session> {
        // With no surveys it returns at once, so the login GUID is not looked up either.
        if (surveys.isEmpty()) return emptyMap()
        // The login GUID is queried alongside the surveys, so the map can also hold an entry keyed
        // by it.
        val allSerials = (listOf(loginGuid) + surveys)
        val query = SqlQuery.Builder()
            .table("event")
            .columns("serial", "name", "time_start", "time_stop")
            .appendWhere("serial in (")
            .appendWhere(allSerials.joinToString { "'${it.replace("'", "''")}'" })
            .appendWhere(")")
            .build()
        val result = mutableMapOf<String, Session>()
        // Only the first database the observable emits is used, and later emissions are not seen
        // by this call.
        val database = scheduleDatabase.awaitFirst()
        database.rawQuery2(query).use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(0)
                val title = cursor.getString(1)
                val startDate = cursor.readDateTime(2)
                val stopDate = cursor.readDateTime(3)
                // readDateTime can yield null here, and such rows are dropped rather than stored
                // with a missing date.
                if (startDate != null && stopDate != null) {
                    result[id] = Session(
                        id,
                        title,
                        startDate,
                        stopDate
                    )
                }
            }
        }
        return result
    }

    /**
     * Joins type_event_links, type and type_definition to get (event_id, type name) pairs for
     * events linked to the 'Private Session' or 'Locked Session' type, where the type is defined
     * on the event table. The name sits in column PAYLOAD_CATEGORY. An empty list adds no event
     * filter, so every linked event is returned.
     */
    private fun buildEventLinkQuery(
        surveyIds: List<String> = emptyList()
    ): SqlQuery = SqlQuery.Builder()
        .table("type_event_links")
        .columns("type_event_links.event_id", "type.name")
        .build().apply {
            appendSql(" JOIN type ON")
            appendSql("type_event_links.type_id = type.id")
            appendSql(" JOIN type_definition ON")
            appendSql("type.id = type_definition.type_id")
            // The name filter is part of the join condition, so links to any other type are
            // dropped by the inner join.
            appendSql(" AND type.name IN (")
            appendSql("'Private Session','Locked Session'")
            appendSql(")")
            appendSql(" WHERE type_definition.table_name = ('event')")
            if (surveyIds.isNotEmpty()) {
                appendSql(" AND type_event_links.event_id in (${surveyIds.joinToString { "'${it.replace("'", "''")}'" }})")
            }
        }

    /**
     * Lists which of tableNames exist in sqlite_master. DISTINCT keeps each name once, so the row
     * count can be compared with tableNames.size.
     */
    private fun buildSchemaQuery(): SqlQuery = SqlQuery.Builder()
        .table("sqlite_master")
        .distinct(true)
        .columns("tbl_name")
        .appendWhere("tbl_name in (" + tableNames.joinToString { "'$it'" } + ")")
        .build()

    /**
     * Upserts one registration inside a transaction. A registration with a null status is returned
     * unchanged and nothing is written. CONFLICT_REPLACE overwrites an existing row with the same
     * key. On success the same object is returned. If the insert throws an SQLiteException (which
     * is logged) or returns -1, ProcessingException is thrown.
     */
    @SuppressLint("CheckResult")
    override suspend fun insertResponse(registration: Registration): Registration {
        val status = registration.status ?: return registration
        val values = ContentValues()
        values.put("id", registration.objectIdentifier.id)
        values.put("type", registration.objectIdentifier.objectType.type)
        values.put("status", status.name)
        // Stays null if the insert throws, which leads to the ProcessingException below.
        var id: Long? = null

        val db = userDatabase.awaitFirst()
        db.beginTransaction()

        try {
            id = db.insertWithOnConflict(
                RegistrationTable.tableName,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
            // Reached only when the insert didn't throw. Without this mark, endTransaction rolls
            // the insert back.
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            Logger.debug(db.toString(), "SQLException: " + " " + e.message)
        } finally {
            db.endTransaction()
        }
        // insertWithOnConflict returns the new row id, or -1 when the insert failed.
        if (id != null && id >= 0) {
            return registration
        }

        throw ProcessingException()
    }

    /**
     * Writes every registration in one transaction, and can clear the table first. Entries with a
     * null status are not written but are still returned. A ProcessingException from a failed
     * insert is not caught here, so it propagates after endTransaction rolls back the inserts and
     * the delete. An SQLiteException leaves references null, so ProcessingException is thrown at
     * the end.
     */
    @SuppressLint("CheckResult")
    override suspend fun saveResponses(
        responses: List<Registration>,
        removeUnsaved: Boolean
    ): List<Registration> {
        val db = userDatabase.awaitFirst()
        db.beginTransaction()
        var references: List<Registration>? = null
        try {
            if (removeUnsaved) {
                // A null where clause deletes every row, so after commit only the given responses
                // remain.
                db.delete(RegistrationTable.tableName, null, emptyArray())
            }
            // map keeps the input order and returns each registration unchanged. The let block
            // only performs the write.
            references = responses.map { registration ->
                registration.status?.let { status ->
                    val values = ContentValues()
                    values.put("id", registration.objectIdentifier.id)
                    values.put("type", registration.objectIdentifier.objectType.type)
                    values.put("status", status.name)
                    val result = db.insertWithOnConflict(
                        RegistrationTable.tableName,
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                    // A result of -1 means the insert failed. Throwing here stops the map before
                    // setTransactionSuccessful is reached.
                    if (result < 0) throw ProcessingException()
                }
                registration
            }
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            Logger.debug(db.toString(), "SQLException: " + " " + e.message)
        } finally {
            db.endTransaction()
        }
        // references is set only when every insert finished.
        return references ?: throw ProcessingException()
    }

    /**
     * Observes the registrations of the given objects.
     *
     * - Only the serial of the session is the ID.
     * - Because there can be more than one type (private session etc..), multiple pairs of id+type are emitted.
     */
    override fun observeSurveys(surveyIds: Set<ObjectIdentifier>?): Flow<Flow<Registration>> {
        // Each database observable becomes a flow that keeps only the latest value, so combine
        // runs again whenever either database is re-emitted.
        val usersData = userDatabase
            .toFlowable(BackpressureStrategy.LATEST)
            .asFlow()
        val scheduleData = scheduleDatabase
            .toFlowable(BackpressureStrategy.LATEST)
            .asFlow()
        // flowOf emits once, so each new database pair yields a new inner flow for the same
        // identifiers. A null set applies no filter: it covers all events without a requirement
        // and all stored rows.
        return combine(
            usersData,
            scheduleData,
            flowOf(surveyIds)
        ) { userDatabase, scheduleDatabase, surveyIds ->
            flow {
                // If either database is closed, the inner flow completes without emitting.
                if (userDatabase.isOpen && scheduleDatabase.isOpen) {
                    // Requested objects that were not emitted yet; the remaining ones get a default entry
                    val surveyObjects = surveyIds?.toMutableSet() ?: mutableSetOf()

                    // Every serial found below is emitted once per type in this set, so one event
                    // yields three registrations.
                    val types = setOf(
                        ObjectType("session"),
                        ObjectType("private_session"),
                        ObjectType("locked_session")
                    )

                    // Numeric serials of the requested session objects
                    val registrationSessions = surveyIds?.filter { objectIdentifier ->
                        types.contains(objectIdentifier.objectType) && objectIdentifier.id.toLongOrNull() != null
                    }?.joinToString(transform = { it.id })

                    try {
                        // Matches events whose registration_requirement is anything other than 1,
                        // NULL included. These are reported as CannotRegister.
                        val scheduleQuery = SqlQuery.Builder().apply {
                            table("event")
                            columns("serial")
                            appendWhere("(")
                            appendWhere("registration_requirement != 1")
                            appendWhere(" OR ")
                            appendWhere("registration_requirement IS NULL")
                            appendWhere(")")
                            // Serials are joined without quotes. Only identifiers of these three
                            // types with numeric IDs are included, so session "42" and
                            // private_session "42" give "42, 42".
                            if (registrationSessions != null) {
                                appendWhere(" AND ")
                                appendWhere("serial in (${registrationSessions})")
                            }
                        }.build()
                        scheduleDatabase.rawQuery2(scheduleQuery).use { cursor ->
                            while (scheduleDatabase.isOpen && cursor.moveToNext()) {
                                val sessionId = cursor.getString(0)
                                types.forEach { type ->
                                    val id = ObjectIdentifier(type, sessionId)
                                    // Removed objects drop out of the ID list for the user query
                                    // and out of the NotRegistered defaults. So unless another
                                    // requested object shares the ID, its stored status is not
                                    // emitted.
                                    surveyObjects.remove(id)
                                    emit(
                                        Registration(
                                            id,
                                            status = RegistrationStatus.CannotRegister
                                        )
                                    )
                                }
                            }
                        }
                    } catch (e: SQLException) {
                        // The SQLCipher error is wrapped in a ProcessingException, with the
                        // original kept as its cause.
                        throw ProcessingException(
                            cause = e
                        )
                    }

                    val userDataQueryBuilder = SqlQuery.Builder()
                    userDataQueryBuilder.table(RegistrationTable.tableName)
                    userDataQueryBuilder.columns(*RegistrationTable.getColumnNames())
                    // Types come from every requested object, but IDs come only from objects still
                    // unmatched. A row must match both lists.
                    if (surveyIds != null) {
                        val types = surveyIds.map { it.objectType.type }.joinToString(transform = { "'${it.replace("'", "''")}'" } )
                        val ids= surveyObjects.map { it.id }.joinToString(transform = { "'${it.replace("'", "''")}'" } )

                        userDataQueryBuilder.appendWhere("type in ($types)")
                        userDataQueryBuilder.appendWhere(" AND ")
                        userDataQueryBuilder.appendWhere("id in ($ids)")
                    }
                    val userDataQuery = userDataQueryBuilder.build()
                    // Each stored row removes its identifier as it passes through. Because emitAll
                    // finishes before the defaults are built, those defaults cover only objects
                    // found in neither database.
                    emitAll(
                        query(userDatabase, userDataQuery)
                            .map {
                                surveyObjects.remove(it.objectIdentifier)
                                it
                            }
                    )

                    // Every remaining object wasn't in the user-database, so not saved
                    val defaultEntries = surveyObjects.map {
                        Registration(
                            it,
                            status = RegistrationStatus.NotRegistered
                        )
                    }
                    defaultEntries.forEach {
                        emit(it)
                    }
                }
            }
        }
    }

    /**
     * Collects only the first inner flow and its first registration. An event with no requirement
     * gives its CannotRegister entry typed session, since that type is emitted first. Otherwise it
     * gives the stored row, or else NotRegistered. If a database is closed, the inner flow is
     * empty and first() throws NoSuchElementException.
     */
    override suspend fun saveSurvey(
        objectIdentifier: ObjectIdentifier
    ): Registration = observeSurveys(
        surveyIds = setOf(objectIdentifier)
    ).first().first()

    /**
     * Maps event IDs to identifiers typed by their linked schedule type. Only events with one of
     * the two links are returned, and an event linked to both appears twice. Any exception,
     * including a closed database, yields an empty list. An empty ids list returns every linked
     * event.
     */
    override suspend fun getSurveysByIds(ids: List<String>): List<ObjectIdentifier> {
        val query = buildEventLinkQuery(ids)
        val result = mutableListOf<ObjectIdentifier>()
        return try {
            val db = scheduleDatabase.awaitFirst()
            if (!db.isOpen) {
                // Thrown only to reach the catch below, which returns an empty list.
                throw android.database.sqlite.SQLiteException("Database is closed")
            }
            val schemaQuery = buildSchemaQuery()
            val schemaResultSame = db.rawQuery2(schemaQuery)
                .use { cursor -> cursor.count == tableNames.size }
            // If any of the three tables is missing, the join cannot run, so an empty list is
            // returned instead.
            if (!schemaResultSame) {
                return emptyList()
            }
            db.rawQuery2(query).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    // The join only yields the two listed names, so the session branch is a
                    // fallback.
                    val type = when (cursor.getString(PAYLOAD_CATEGORY)) {
                        "Private Session" -> ObjectTypes.privateSession
                        "Locked Session" -> ObjectTypes.lockedSession
                        else -> ObjectTypes.session
                    }
                    result.add(
                        ObjectIdentifier(
                            objectType = type,
                            id = id
                        )
                    )
                }
            }

            result
        } catch (e: Exception) {
            emptyList()
        }

    }

    /**
     * Returns the IDs of rows whose status is Registered or Mandatory, matched on the enum's
     * string form. If the query throws an SQLiteException, it is logged and an empty list is
     * returned.
     */
    @SuppressLint("CheckResult")
    override suspend fun getSurveyIds(): List<String> {
        val query = SqlQuery.Builder()
            .table(RegistrationTable.tableName)
            .columns("id")
            .appendWhere("status in (")
            .appendWhere("'${RegistrationStatus.Registered}',")
            .appendWhere("'${RegistrationStatus.Mandatory}'")
            .appendWhere(")")
            .build()
        val list = mutableListOf<String>()
        val db = userDatabase.awaitFirst()
        db.beginTransaction()
        var cursor: Cursor? = null
        try {
            // If this throws, cursor stays null and the list below stays empty.
            cursor = db.rawQuery2(query)
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            Logger.debug(db.toString(), "SQLException: " + " " + e.message)
        } finally {
            db.endTransaction()
        }
        cursor?.use { cursor ->
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
        }
        return list
    }

    /**
     * Replaces the object types of the given registrations
     * with the private or locked session types linked in the schedule.
     */
    override suspend fun deleteResponses(
        registrations: List<Registration>
    ): List<Registration> {
        val query = buildEventLinkQuery()
        val result = registrations.toMutableList()

        return try {
            val db = scheduleDatabase.awaitFirst()
            if (!db.isOpen) {
                throw android.database.sqlite.SQLiteException("Database is closed")
            } else {
                val schemaQuery = buildSchemaQuery()
                val schemaResultSame = db.rawQuery2(schemaQuery)
                    .use { cursor -> cursor.count == tableNames.size }
                if (schemaResultSame) {
                    db.rawQuery2(query).use { cursor ->
                        while (cursor.moveToNext()) {
                            val id = cursor.getString(0)
                            val type = when (cursor.getString(PAYLOAD_CATEGORY)) {
                                "Private Session" -> ObjectTypes.privateSession
                                "Locked Session" -> ObjectTypes.lockedSession
                                else -> ObjectTypes.session
                            }
                            // Looks the ID up in the original list, so only the first registration
                            // carrying that ID is replaced.
                            registrations.firstOrNull { it.objectIdentifier.id == id }?.let {
                                result.remove(it)
                                result.add(it.copy(objectIdentifier = ObjectIdentifier(type, id)))
                            }
                        }
                    }
                } else {
                    return emptyList()
                }
            }
            result
        } catch (e: Exception) {
            registrations
        }
    }

    companion object {
        /**
         * Column index of type.name in the result of buildEventLinkQuery.
         */
        private const val PAYLOAD_CATEGORY = 1
    }

    /**
     * Convert the cursor of [RegistrationTable] into registrations
     */
    private fun query(
        database: SQLiteDatabase,
        query: SqlQuery
    ) = flow {
        try {
            database.rawQuery2(query).use { cursor ->
                while (database.isOpen && cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    val type = cursor.getString(1)
                    val savedStatus = cursor.getString(2)

                    val objectIdentifier = ObjectIdentifier(
                        ObjectType(type = type),
                        id
                    )

                    // Stored text that isn't an enum constant name becomes CannotRegister instead
                    // of failing the flow.
                    val status = try {
                        RegistrationStatus.valueOf(savedStatus)
                    } catch (e: IllegalArgumentException) {
                        RegistrationStatus.CannotRegister
                    }

                    emit(
                        Registration(
                            objectIdentifier = objectIdentifier,
                            status = status
                        )
                    )
                }
            }
        } catch (e: SQLException) {
            // Cursor errors reach the collector as ProcessingException, matching the schedule
            // query in observeSurveys.
            throw ProcessingException(
                cause = e
            )
        }
    }
}
