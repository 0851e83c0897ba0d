package survey

import app.survey.LinkedObject
import io.reactivex.Flowable as h_2

interface SurveyRepository {
    fun saveAnswer(surveyId: String,
                   linkedObjects: List<LinkedObject>,
                   answer: SurveyAnswer<*>): h_2<SurveyResult>

    /**
     * Takes no arguments, so the implementation decides what gets synced.
     */
    fun syncAnswers(): h_2<AnswerResult>

    fun saveSurveyAnswers(surveyAnswers: List<SurveyAnswer2>): h_2<AnswerResult>

    fun loadAnswers(surveyId: String, linkedObjects: List<LinkedObject>): h_2<AnswerResult>
}
