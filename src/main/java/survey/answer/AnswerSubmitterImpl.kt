package survey.answer

import survey.Answer
import survey.SurveyRepository
import survey.SurveyResult
import surveydata.LinkedObjectData

class AnswerSubmitterImpl(
    private val answerRepository: SurveyRepository,
    private val answerTransformer: AnswerTransformer,
) : AnswerSubmitter {

    // The emitted item is ignored; the original DTO is transformed instead.
    private fun transformAnswer(answerDTO: SurveyAnswer<*>, answer: SurveyAnswer<*>): gx.q_2<Answer<*>> {
        // A null transform becomes gx.m_2.h(), which ends the chain so the fallback error in
        // submit applies.
        return answerTransformer.transform(answerDTO)?.let { gx.m_2.m(it) } ?: gx.m_2.h()
    }

    private fun saveAnswer(answerDTO: SurveyAnswer<*>, answer: Answer<*>): gx.q_2<AnswerResult> {
        return answerRepository.saveAnswer(
            answerDTO.surveyId,
            answerDTO.linkedObjects.map { LinkedObjectData(it.type, it.id) },
            answer
        ).I().n { toSubmitResult(answerDTO, it) }
    }

    /**
     * On success the original DTO is returned, not the transformed Answer, so callers get back
     * what they sent.
     */
    private fun toSubmitResult(answerDTO: SurveyAnswer<*>, result: SurveyResult): AnswerResult = when (result) {
        is SurveyResult.Success -> AnswerResult.Success(answerDTO)
        is SurveyResult.Error -> AnswerResult.Error(result.reason)
    }

    /**
     * Transform runs before save; if the transform gives nothing, the save step never runs.
     */
    override fun submit(answerDTO: SurveyAnswer<*>): gx.m_2<AnswerResult> {
        return gx.m_2.m(answerDTO)
            .k { transformAnswer(answerDTO, it) }
            .k { saveAnswer(answerDTO, it) }
            .f(errorResult("Invalid answer ${answerDTO::class}"))
    }

    private fun errorResult(s: String) = AnswerResult.Error(IllegalArgumentException(s))

}
