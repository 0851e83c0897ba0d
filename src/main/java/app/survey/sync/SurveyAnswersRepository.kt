/*
 * Remote sync of survey answers: upload answers or fetch surveys, each tied to an optional data
 * version.
 */
package app.survey.sync

import io.reactivex.Flowable
import survey.SurveyAnswer2

interface SurveyAnswersRepository {
    fun submitAnswers(surveyAnswers: List<SurveyAnswer2>, version: String?): Flowable<AnswerRemoteSurveyResult>
    fun fetchSurveys(version: String?): Flowable<AnswerRemoteSurveyResult>
}
