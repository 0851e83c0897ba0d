/*
 * Declares the survey persistence contract: reading survey ids and their ObjectIdentifier values,
 * inserting, saving and deleting Registration responses, and loading answers for one survey as a
 * string-keyed map of Session values. Save and delete take lists and return lists of Registration.
 */
package app.datastore

import app.session3.Session
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import registration2.Registration

/**
 * Suspending store for survey data; only observeSurveys is non-suspending and returns a nested
 * Flow.
 */
interface SurveyStore {
    suspend fun insertResponse(registration: Registration): Registration
    suspend fun saveSurvey(objectIdentifier: ObjectIdentifier): Registration
    suspend fun saveResponses(
            responses: List<Registration>,
            isInitialSave: Boolean
    ): List<Registration>

    suspend fun getSurveysByIds(objectIds: List<String>): List<ObjectIdentifier>
    suspend fun getSurveyIds(): List<String>
    suspend fun deleteResponses(responses: List<Registration>): List<Registration>

    fun observeSurveys(filters: Set<ObjectIdentifier>?): Flow<Flow<Registration>>
    suspend fun loadAnswers(idSurvey: String, questionIds: List<String>): Map<String, Session>

}
