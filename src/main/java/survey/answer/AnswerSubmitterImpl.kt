/*
 * Submits an answer DTO through one Rx Maybe chain: AnswerTransformer turns it into a domain
 * answer, the repository saves it, and the first save result becomes an AnswerResult. An empty
 * step anywhere yields the fallback IllegalArgumentException result.
 */
package survey.answer

import survey.SurveyAnswer as Answer
import survey.SurveyRepository
import survey.SurveyResult
import app.survey.LinkedObject
import io.reactivex.Maybe
import io.reactivex.MaybeSource

class AnswerSubmitterImpl(
    private val answerRepository: SurveyRepository,
    private val answerTransformer: AnswerTransformer,
) : AnswerSubmitter {

    // The emitted item is ignored; the original DTO is transformed instead.
    private fun transformAnswer(answerDTO: SurveyAnswer<*>, answer: SurveyAnswer<*>): MaybeSource<Answer<*>> {
        // A null transform becomes Maybe.empty(), which ends the chain so the fallback error in
        // submit applies.
        return answerTransformer.transform(answerDTO)?.let { Maybe.just(it) } ?: Maybe.empty()
    }

    /**
     * Linked objects are copied by type and id into the repository's LinkedObject; if the save
     * stream emits nothing, the fallback error applies.
     */
    private fun saveAnswer(answerDTO: SurveyAnswer<*>, answer: Answer<*>): MaybeSource<AnswerResult> {
        return answerRepository.saveAnswer(
            answerDTO.surveyId,
            answerDTO.linkedObjects.map { LinkedObject(it.type, it.id) },
            answer
        ).firstElement().map { toSubmitResult(answerDTO, it) }
    }

    /**
     * Success wraps the original DTO, not the transformed answer.
     */
    private fun toSubmitResult(answerDTO: SurveyAnswer<*>, result: SurveyResult): AnswerResult = when (result) {
        is SurveyResult.Success -> AnswerResult.Success(answerDTO)
        is SurveyResult.Error -> AnswerResult.Error(result.reason)
    }

    /**
     * The fallback message names the DTO's runtime class.
     */
    override fun submit(answerDTO: SurveyAnswer<*>): Maybe<AnswerResult> {
        return Maybe.just(answerDTO)
            .flatMap { transformAnswer(answerDTO, it) }
            .flatMap { saveAnswer(answerDTO, it) }
            .defaultIfEmpty(errorResult("Invalid answer ${answerDTO::class}"))
    }

    private fun errorResult(s: String) = AnswerResult.Error(IllegalArgumentException(s))

}
