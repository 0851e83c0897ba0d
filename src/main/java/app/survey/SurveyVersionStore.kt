/*
 * Declares reactive getters and setters for the survey version and answer version strings.
 */
package app.survey

import io.reactivex.Completable
import io.reactivex.Single

interface SurveyVersionStore {
    fun getSurveyVersion(): Single<String>

    fun setSurveyVersion(version: String?): Completable

    fun setAnswerVersion(version: String?): Completable

    fun getAnswerVersion(): Single<String>
}
