/*
 * Local storage contract for survey answers: save one answer or a whole survey's set, and load
 * answers by survey and linked objects, each as a Flowable.
 */
package survey

import app.survey.LinkedObject
import io.reactivex.Flowable

interface SurveyLocalDataSource {
    fun saveAnswer(surveyId: String,
                   linkedObjects: List<LinkedObject>,
                   answer: SurveyAnswer<*>): Flowable<SurveyResult>

    fun saveSurveyAnswer(answer: SurveyAnswer2): Flowable<AnswerResult>

    fun loadAnswers(surveyId: String,
                    linkedObjects: List<LinkedObject>): Flowable<AnswerResult>
}
