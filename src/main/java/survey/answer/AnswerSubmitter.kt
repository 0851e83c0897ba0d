package survey.answer

interface AnswerSubmitter {
    /**
     * The result type is gx.m_2 as declared; every failure path in the implementation still yields
     * an AnswerResult.
     */
    fun submit(answerDTO: SurveyAnswer<*>): gx.m_2<AnswerResult>
}
