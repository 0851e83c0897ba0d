package survey.answer

interface AnswerSubmitter {
    /**
     * The result type is Maybe as declared; every failure path in the implementation still yields
     * an AnswerResult.
     */
    fun submit(answerDTO: SurveyAnswer<*>): io.reactivex.Maybe<AnswerResult>
}
