package survey

import app.survey.LinkedObject
import io.reactivex.Flowable as h_2

interface SurveyLocalDataSource {
    fun saveAnswer(surveyId: String,
                   linkedObjects: List<LinkedObject>,
                   answer: SurveyAnswer<*>): h_2<SurveyResult>

    /**
     * Stores one SurveyAnswer2, unlike saveAnswer, which takes a survey id and linked objects.
     */
    fun saveSurveyAnswer(answer: SurveyAnswer2): h_2<AnswerResult>

    fun loadAnswers(surveyId: String,
                    linkedObjects: List<LinkedObject>): h_2<AnswerResult>
}
