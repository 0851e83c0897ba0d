/*
 * Reads and writes recommendations in the recommendations table of a SQLCipher database that
 * arrives through an observable and is kept in a field. Each operation wraps synchronous database
 * work in suspendCoroutine. With no database, or a closed one, it resumes at once with an empty
 * list or does nothing. Reads and deletes share buildSelection, so the delete at the start of a
 * save removes exactly the rows a read with the same source and object types would return. The
 * save then writes the new rows with replace inside a transaction.
 */
package recommendations.store

import android.content.ContentValues
import android.database.Cursor
import app.extensions.closeIfOpen
import app.extensions.cursorSequence
import app.extensions.rawQuery2
import app.util.Logger
import app.util.SqlQuery
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationTable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import app.recommendations2.Recommendation
import app.recommendations2.RecommendationObjectType

/**
 * [RecommendationsLocalStore] implementation
 */
internal class DatabaseRecommendationsLocalStore (
    private val userDatabaseObservable: Observable<SQLiteDatabase?>
) :
    RecommendationsLocalStore {

    /**
     * Null until the observable first emits; every method treats null like a closed database.
     */
    private var database: SQLiteDatabase? = null

    init {
        // The subscription runs on the io scheduler, so calls made right after construction can
        // still see a null database.
        userDatabaseObservable.subscribeOn(Schedulers.io())
            .subscribe { database ->
                this.database = database
            }
    }

    private fun buildQuery(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): SqlQuery {
        // Rows come back in rowid order; buildSelection supplies the WHERE clause and its
        // placeholder arguments in matching order.
        val queryBuilder = SqlQuery.Builder()
                .table(RECS_TABLE)
                .columns(*RecommendationTable.columns)
                .orderBy(ROW_ID)

        buildSelection(source, objectTypes)?.let { (clause, args) ->
            queryBuilder.whereWithArgs(clause, *args)
        }

        return queryBuilder.build()
    }

    /**
     * Builds selection based on [source] and [objectTypes] in format `source = ? AND ((object_type = ? AND object_subtype = ?) OR (object_type = ? AND object_subtype = ?))`
     *
     * There can be multiple [RecommendationObjectType]'s (object type/subtype pair) in recommendation but only single [source].
     *
     * Returns [Pair] of clause and arguments
     */
    private fun buildSelection(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Pair<String, Array<String>>? {
        val args = mutableListOf<String>()

        // A null or blank source adds no source condition, so a source of " " yields no "source =
        // ?".
        val sourceRequirement = source?.takeIf { it.isNotBlank() }
        var selection = sourceRequirement?.let {
            args += it
            "source = ?"
        }.orEmpty()

        // The outer parenthesis opens only when there are object types and is closed in the loop
        // after the last type. This makes the OR group bind as one unit against the AND with
        // source.
        if (objectTypes.isNotEmpty()) {
            if (sourceRequirement != null) {
                selection += " AND "
            }
            selection += "("
        }

        // Example: source "home" and types [(event, talk), (venue, null)] give "source = ? AND
        // ((object_type = ? AND object_subtype = ?) OR (object_type = ?))" with args [home, event,
        // talk, venue].
        objectTypes.forEachIndexed { index, oType ->
            if (index > 0) {
                selection += " OR "
            }
            selection += "(object_type = ?"
            args += oType.type

            // A null or blank subtype leaves the subtype unconstrained, so that pair matches rows
            // of any subtype.
            oType.subtype?.takeIf { it.isNotBlank() }?.let { subtype ->
                selection += " AND object_subtype = ?"
                args += subtype
            }
            selection += ")"

            if (index == objectTypes.lastIndex) {
                selection += ")"
            }
        }

        return selection?.let { Pair(it, args.toTypedArray()) }
    }

    /**
     * Every stored row gets a subtype, because a null subtype is replaced by the type.
     */
    private fun toContentValues(recommendation: Recommendation, source: String?) = ContentValues().apply {
        put("source", source)
        put("object_id", recommendation.objectId)
        put("object_type", recommendation.objectType.type)
        put("object_subtype", recommendation.objectType.subtype
                ?: recommendation.objectType.type)
        put("recommendation_type", recommendation.recommendationType)
        put("phrase", recommendation.recommendationPhrase)
        // Ids are joined with the separator and split again on read, so [a, b] is stored as "a,b"
        // and read back as [a, b].
        put("recommendation_ids", recommendation.recommendationIds.joinToString(RECOMMENDATIONS_SEPARATOR))
    }

    /**
     * Reading starts at index 1, so column 0 is not read back. A null recommendation_ids value
     * becomes an empty list.
     */
    private fun Cursor.toRecommendation(): Recommendation {
        // ORDERING MUST BE THE SAME AS COLUMNS IN [RecommendationTable]
        return Recommendation(
                objectId = getString(1),
                objectType = RecommendationObjectType(
                        type = getString(2),
                        subtype = getString(3)
                ),
                recommendationType = getString(4),
                recommendationPhrase = getString(5),
                recommendationIds = getString(6)
                        ?.split(RECOMMENDATIONS_SEPARATOR)
                        ?: emptyList()
        )
    }

    /**
     * Runs the query inside a transaction on the calling thread and resumes once. On
     * SQLiteException it logs and resumes with the rows read before the failure.
     */
    override suspend fun getRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): List<Recommendation> = suspendCoroutine { continuation ->
        val list = mutableListOf<Recommendation>()

        database?.let { db ->
            if (db.isOpen) {
                var cursor: Cursor? = null
                db.beginTransaction()
                try {
                    cursor = db.rawQuery2(buildQuery(source, objectTypes))
                    cursor.cursorSequence().forEach {
                        // Reads from cursor itself rather than the sequence element, relying on
                        // the sequence having moved the cursor to the current row.
                        list.add(cursor.toRecommendation())
                    }
                    db.setTransactionSuccessful()
                } catch (e: SQLiteException) {
                    Logger.debug(db.toString(), "SQLException:  ${e.message}")
                } finally {
                    // The transaction ends and the cursor closes before the caller is resumed.
                    db.endTransaction()
                    cursor?.closeIfOpen()
                    continuation.resume(list)
                }
            } else {
                continuation.resume(list)
            }
        } ?: continuation.resume(list)
    }

    /**
     * The delete runs as its own call, outside the insert transaction. If an insert throws,
     * setTransactionSuccessful is skipped and only the inserts roll back; the deleted rows stay
     * deleted.
     */
    override suspend fun saveRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>,
        recommendations: List<Recommendation>
    ) {
        deleteRecommendations(source, objectTypes)

        suspendCoroutine<Unit> { continuation ->
            database?.let { db ->
                if (db.isOpen) {
                    db.beginTransaction()
                    try {
                        // Rows take the source argument, so a later read with the same source
                        // finds them.
                        val contentValues = recommendations.map { toContentValues(it, source) }
                        contentValues.forEach {
                            // replace inserts the row or, on a constraint conflict, replaces the
                            // existing row.
                            db.replace(RECS_TABLE, null, it)
                        }
                        db.setTransactionSuccessful()
                    } catch (e: SQLiteException) {
                        Logger.debug(db.toString(), "SQLException:  ${e.message}")
                    } finally {
                        db.endTransaction()
                        // Resumed after the commit, and also when replace throws.
                        continuation.resume(Unit)
                    }
                } else {
                    continuation.resume(Unit)
                }
            } ?: continuation.resume(Unit)
        }
    }

    /**
     * Deletes with the same selection a read with these arguments would use, outside any
     * transaction. With no database or a closed one it does nothing. An SQLiteException here is
     * not caught and propagates to the caller.
     */
    suspend fun deleteRecommendations(source: String?, objectTypes: List<RecommendationObjectType>) {
        suspendCoroutine<Unit> { continuation ->
            database?.let { db ->
                if (db.isOpen) {
                    val selection = buildSelection(source, objectTypes)
                    db.delete(RECS_TABLE, selection?.first, selection?.second)
                    continuation.resume(Unit)
                } else {
                    continuation.resume(Unit)
                }
            } ?: continuation.resume(Unit)
        }
    }

    companion object {
        private const val RECS_TABLE = "recommendations"
        private const val ROW_ID = "rowid"
        /**
         * Used both to join ids on write and to split them on read, so the two must stay the same.
         */
        private const val RECOMMENDATIONS_SEPARATOR = ","
    }
}
