/*
 * Survey answer access: save one answer, load by survey and linked objects, sync remote answers
 * and submit answer sets, each returning a Flowable.
 */
package survey

import app.survey.LinkedObject
import io.reactivex.Flowable

interface SurveyRepository {
    fun saveAnswer(surveyId: String,
                   linkedObjects: List<LinkedObject>,
                   answer: SurveyAnswer<*>): Flowable<SurveyResult>

    fun syncAnswers(): Flowable<AnswerResult>

    fun saveSurveyAnswers(surveyAnswers: List<SurveyAnswer2>): Flowable<AnswerResult>

    fun loadAnswers(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult>
}
