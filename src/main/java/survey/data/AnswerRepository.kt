/*
 * Stores and loads survey answers in an SQLCipher database whose handle arrives asynchronously
 * from an observable. An answer set is one answer_set row, identified by the survey id plus the
 * ids of the linked session, event, entity and categories. Each answer set has an answer_survey
 * row holding the submitted flag and answer rows holding the individual answers. Every save runs
 * in a transaction that finds or creates the answer set before it writes. Each public method
 * throws at once when no linked objects are given. Until a handle is present and open, the
 * returned Flowable completes without emitting.
 */
package survey.data

import android.content.ContentValues
import app.common.createSource
import app.common.fromInt
import app.common.toInt
import app.extensions.cursorSequence
import app.extensions.rawQuery2
import app.survey.LinkedObject
import app.util.Logger
import app.util.SqlQuery
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSetTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSurveyTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerTable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import survey.AnswerResult
import survey.SurveyAnswer
import survey.SurveyAnswer2
import survey.SurveyLocalDataSource
import survey.SurveyResult

class AnswerRepository(
    private val databaseObservable: Observable<SQLiteDatabase>
) : SurveyLocalDataSource {

    /**
     * Null until databaseObservable emits, and replaced by each later emission. The public methods
     * read it only when their source runs.
     */
    private var database: SQLiteDatabase? = null

    init {
        databaseObservable
            .observeOn(Schedulers.io())
            .subscribe { database = it }
    }

    // Columns of unlinked object types are matched against an empty string
    private fun SqlQuery.Builder.applyLinkedFilters(
        linkedObjects: List<LinkedObject>
    ): SqlQuery.Builder {
        // All five columns start as null, so every query constrains each of them. A linked type
        // outside these five is ignored. For example, a single session "s1" yields session_id =
        // 's1' and the other four columns compared with ''.
        val filters = mutableMapOf<String, String?>(
            "session_id" to null,
            "event_code" to null,
            "entity_id" to null,
            "session_category_id" to null,
            "entity_category_id" to null
        )

        linkedObjects.forEach { linked ->

            val id = linked.id

            when (linked.type) {
                "session" -> filters["session_id"] = id
                "event" -> filters["event_code"] = id
                "entity" -> filters["entity_id"] = id
                "session_category" -> filters["session_category_id"] = id
                "entity_category" -> filters["entity_category_id"] = id
            }
        }

        filters.forEach {
            // Each clause starts with AND so that it extends the survey_id clause the callers set
            // first.
            val where = " AND ${it.key} = ? "
            this.whereWithArgs(where, it.value.orEmpty())
        }

        return this
    }

    private fun buildAnswerSurveyQuery(surveyId: String, linkedObjects: List<LinkedObject>): SqlQuery {

        // The join lets the survey id and the linked columns of answer_set select the matching
        // answer_survey row.
        val join = """
            answer_survey JOIN answer_set
            ON answer_set_id =
            answer_set.id
            """.trimIndent()

        // loadAnswers reads column 1 of this result as the answer set id and column 2 as the
        // submitted flag.
        return SqlQuery.Builder()
            .table(join)
            .columns(*AnswerSurveyTable.columns)
            .whereWithArgs(" survey_id = ? ", surveyId)
            .applyLinkedFilters(linkedObjects).build()
    }

    private fun buildAnswerQuery(answerSetId: String): SqlQuery {


        return SqlQuery.Builder()
            .table("answer")
            .columns(*AnswerTable.columns)
            .whereWithArgs(" answer_set_id = ?", answerSetId)
            .build()

    }

    /**
     * With CONFLICT_IGNORE, a constraint conflict leaves an existing row as it is and raises no
     * error, so this call does not overwrite a stored submitted flag.
     */
    private fun insertAnswerSurvey(database: SQLiteDatabase, answerSetId: Int) {

        val values = ContentValues()

        values.put("answer_set_id", answerSetId)
        values.put("submitted", false.toInt())

        database.insertWithOnConflict(
            "answer_survey",
            null,
            values,
            SQLiteDatabase.CONFLICT_IGNORE
        )
    }

    /**
     * Returns column 0 of the first matching row, or null when no row matches the survey id and
     * all five linked filters.
     */
    private fun findAnswerSetId(
        database: SQLiteDatabase,
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Int? {

        val query = SqlQuery.Builder()
            .table("answer_set")
            .columns(*AnswerSetTable.columns)
            .whereWithArgs(" survey_id = ? ", surveyId)
            .applyLinkedFilters(linkedObjects).build()

        database.rawQuery2(query).use { cursor ->

            if (cursor.moveToFirst()) {
                return cursor.getInt(0)
            }
        }

        return null
    }

    private fun getOrCreateAnswerSetId(
        database: SQLiteDatabase,
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Int? {

        // If no set exists, a row is inserted with the survey id and the linked ids, and its id is
        // then read back through the same lookup.
        var answerSetId = findAnswerSetId(database, surveyId, linkedObjects)

        if (answerSetId == null) {

            val values = ContentValues()

            values.put("survey_id", surveyId)

            linkedObjects.forEach { linked ->

                val id = linked.id

                // Columns of types not in the list are not set. Types outside the five are
                // skipped, as in applyLinkedFilters.
                when (linked.type) {
                    "session" -> values.put("session_id", id)
                    "event" -> values.put("event_code", id)
                    "entity" -> values.put("entity_id", id)
                    "session_category" -> values.put("session_category_id", id)
                    "entity_category" -> values.put("entity_category_id", id)
                }
            }

            val result = database.insert("answer_set", null, values)

            // insert returns -1 on failure, which leaves the id null, and both save methods then
            // throw IllegalStateException.
            if (result > -1) answerSetId = findAnswerSetId(database, surveyId, linkedObjects)
        }

        return answerSetId
    }

    private fun errorResult(message: String): AnswerResult.Error {
        return AnswerResult.Error(IllegalStateException(message))
    }

    private fun insertAnswer(

        database: SQLiteDatabase,
        answerSetId: Int,
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: SurveyAnswer<*>

    ): SurveyResult {


        // A null result from toContentValues becomes -1 here, so an unsupported answer type gives
        // an error result rather than an exception.
        val values = answer.toContentValues(answerSetId)

        val result = if (values != null) {
            database.replace("answer", null, values)
        } else -1L

        return when {
            result >= 0 -> SurveyResult.Success(surveyId, linkedObjects, answer)
            else -> SurveyResult.Error(IllegalStateException("Error saving Answer ${answer.surveyItemId}"))

        }

    }

    override fun saveAnswer(

        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: SurveyAnswer<*>

    ): Flowable<SurveyResult> {


        // Thrown when saveAnswer is called, before any Flowable exists.
        if (linkedObjects.isEmpty())

            throw IllegalArgumentException("No linked objects provided")



        // Emits at most one SurveyResult and then completes.
        return createSource<SurveyResult> { observer ->

            database.let { database ->

                if (database == null || !database.isOpen) {
                    observer.onComplete()
                    return@createSource
                }


                // The outer catch receives the IllegalStateException for a missing set id after
                // the inner finally has ended the transaction without marking it successful, so
                // any answer_set insert rolls back.
                try {
                    database.beginTransaction()

                    try {

                        getOrCreateAnswerSetId(database, surveyId, linkedObjects).let { foundId ->

                            if (foundId == null) throw IllegalStateException("No valid answer_set.id found")

                            else {


                                // Makes sure the answer_survey row exists before the answer row is
                                // written.
                                insertAnswerSurvey(database, foundId)
                                observer.onNext(insertAnswer(database, foundId, surveyId, linkedObjects, answer))
                                // The transaction is marked successful even when insertAnswer
                                // emitted an error result, so the answer_set and answer_survey
                                // rows are committed.
                                database.setTransactionSuccessful()

                            }
                        }


                    } catch (e: SQLiteException) {
                        // An SQLiteException is logged and emitted as an error result, and the
                        // transaction rolls back.
                        Logger.debug(database.toString(), "SQLException:  ${e.message}")
                        observer.onNext(SurveyResult.Error(e))
                    } finally {
                        database.endTransaction()
                    }
                } catch (e: IllegalStateException) {
                    observer.onNext(SurveyResult.Error(e))
                } finally {
                    observer.onComplete()
                }
            }


        }
    }

    /**
     * Replaces the answer_survey row with the given submitted flag and then writes every answer.
     * All of these writes succeed or roll back together.
     */
    override fun saveSurveyAnswer(

        surveyAnswer: SurveyAnswer2

    ): Flowable<AnswerResult> {

        if (surveyAnswer.linkedObjects.isEmpty())

            throw IllegalArgumentException("No linked objects provided")

        return createSource<AnswerResult> { observer ->

            database.let { sqliteDatabase ->

                if (sqliteDatabase == null || !sqliteDatabase.isOpen) {
                    observer.onComplete()
                    return@createSource
                }


                try {

                    sqliteDatabase.beginTransaction()

                    try {

                        val answerSetId = getOrCreateAnswerSetId(

                            sqliteDatabase,
                            surveyAnswer.surveyId,
                            surveyAnswer.linkedObjects
                        )

                        if (answerSetId == null) {

                            throw IllegalStateException("No valid answer_set.id found")

                        } else {

                            val values = surveyAnswer.toSurveyAnswerValues(answerSetId)

                            // replace returns -1 on failure, which is turned into an
                            // IllegalStateException and emitted as an error result after rollback.
                            val result = sqliteDatabase.replace("answer_survey", null, values)



                            if (result <= -1) {

                                throw IllegalStateException("Error saving SurveyAnswer ${surveyAnswer.surveyId}")

                            } else {

                                surveyAnswer.answers.forEach {


                                    val answerResult = insertAnswer(

                                        sqliteDatabase,
                                        answerSetId,
                                        surveyAnswer.surveyId,
                                        surveyAnswer.linkedObjects,
                                        it

                                    )

                                    // Rethrowing aborts the loop before setTransactionSuccessful,
                                    // so one failed answer rolls back the answer_survey row and
                                    // every answer written before it.
                                    if (answerResult is SurveyResult.Error) answerResult.reason?.let { throwable -> throw throwable }

                                }

                                // Emitted before the commit, which happens in endTransaction.
                                observer.onNext(AnswerResult.Success(listOf(surveyAnswer)))
                                sqliteDatabase.setTransactionSuccessful()


                            }


                        }

                    }


                    catch (e: SQLiteException) {

                        Logger.debug(sqliteDatabase.toString(), "SQLException:  ${e.message}")
                        observer.onNext(AnswerResult.Error(e))

                    } finally {
                        sqliteDatabase.endTransaction()


                    }
                } catch (e: IllegalStateException) {

                    observer.onNext(AnswerResult.Error(e))

                } finally {

                    observer.onComplete()
                }

            }

        }


    }


    /**
     * Reads the answer set inside a transaction. When no set matches, it returns a default
     * unsubmitted SurveyAnswer2 with no answers.
     */
    override fun loadAnswers(

        surveyId: String,
        linkedObjects: List<LinkedObject>

    ): Flowable<AnswerResult> {

        if (linkedObjects.isEmpty())

            throw IllegalArgumentException("No linked objects provided")

        return createSource<AnswerResult> { observer ->

            database.let { sqliteDatabase ->

                if (sqliteDatabase == null || !sqliteDatabase.isOpen) {
                    observer.onComplete()
                    return@createSource
                } else {

                    sqliteDatabase.beginTransaction()

                    try {

                        // Carries the requested survey id and linked objects into every success
                        // result.
                        val answerSurvey = SurveyAnswer2(
                            surveyId,
                            linkedObjects,
                            false,
                            emptyList()
                        )


                        sqliteDatabase.rawQuery2(buildAnswerSurveyQuery(surveyId, linkedObjects)).use { cursor ->

                            val result = when (cursor.count) {

                                0 -> AnswerResult.Success(listOf(answerSurvey))

                                1 -> {


                                    cursor.moveToFirst()

                                    // Read as a string because buildAnswerQuery passes it as a
                                    // query argument.
                                    val answerSetId = cursor.getString(1)

                                    val submitted = fromInt(cursor.getInt(2))

                                    val answers = sqliteDatabase.rawQuery2(buildAnswerQuery(answerSetId)).use {


                                        // Rows that toAnswer cannot map are dropped from the list.
                                        it.cursorSequence().mapNotNull { cursor ->

                                            cursor.toAnswer()

                                        }.toList()

                                    }

                                    // copy keeps the requested survey id and linked objects and
                                    // takes the stored flag and answers.
                                    AnswerResult.Success(listOf(answerSurvey.copy(submitted = submitted, answers = answers)))

                                }


                                else -> errorResult("Invalid number of answer_set.id found")


                            }

                            observer.onNext(result)

                        }

                        sqliteDatabase.setTransactionSuccessful()

                    } catch (e: SQLiteException) {

                        Logger.debug(sqliteDatabase.toString(), "SQLException:  ${e.message}")
                        observer.onNext(AnswerResult.Error(e))

                    } finally {
                        sqliteDatabase.endTransaction()
                    }
                    // Completion is sent even after a logged SQLiteException, which is emitted as
                    // an error result first.
                    observer.onComplete()
                }
            }

        }


    }
}
