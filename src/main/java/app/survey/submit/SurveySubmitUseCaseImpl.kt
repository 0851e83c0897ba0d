/*
 * Submits a survey only after draining the local update error stream: any errors there become
 * Error results, and no submission happens. If that stream ends with no items, the answers are
 * loaded and rejected when empty. They are then saved and mapped either to a Success, carrying a
 * DTO rebuilt from the first saved answer, or to an Error.
 */
package app.survey.submit

import app.survey.LinkedObject
import io.reactivex.Observable
import survey.AnswerResult
import survey.SurveyRepository
import survey4.SurveyErrors
import survey4.SurveyResult

class SurveySubmitUseCaseImpl(
    private val updateLocalUseCase: SurveyErrors,
    private val answerRepository: SurveyRepository,
    private val submitDTOTransformer: SubmitDTOTransformer
) : SubmitSurveyUseCase {

    override fun submit(submitSurveyDTO: SubmitDTO): Observable<SurveySubmitResult> {

        // Linked objects are converted to the repository's own LinkedObject type by copying their
        // type and id.
        val submitObservable = answerRepository.loadAnswers(
            surveyId = submitSurveyDTO.surveyId,
            linkedObjects = submitSurveyDTO.linkedObjects.map { LinkedObject(it.type, it.id) })
            .toObservable()
            .map(::rejectEmptyAnswers)
            .flatMap { handleAnswerResult(submitSurveyDTO, it) }

        // When the local update yields no errors, the answers are submitted instead
        val updatedAnswers = updateLocalUseCase.errorStream()
            .toList()
            .toObservable()
            .flatMap(::mapUpdatedAnswers)

        // toList waits for errorStream to complete, so the submission never starts while that
        // stream stays open.
        return updatedAnswers.switchIfEmpty(submitObservable)
    }

    /**
     * Turns an empty success into an error so that an empty answer list is never saved; errors
     * pass through unchanged.
     */
    private fun rejectEmptyAnswers(result: AnswerResult) = if (result is AnswerResult.Success && result.surveyAnswers.isEmpty())
        AnswerResult.Error(IllegalStateException("Empty List returned from getAnswers()"))
    else
        result

    /**
     * If saving emits nothing, firstElement is empty and this branch emits no result.
     */
    private fun handleAnswerResult(submitSurveyDTO: SubmitDTO, result: AnswerResult): Observable<SurveySubmitResult> = when (result) {
        is AnswerResult.Success -> answerRepository.saveSurveyAnswers(result.surveyAnswers).firstElement()
            .map { toSubmitResult(submitSurveyDTO, it) }
            .toObservable()
        is AnswerResult.Error -> Observable.just(SurveySubmitResult.Error(result.reason))
    }

    private fun toSubmitResult(submitSurveyDTO: SubmitDTO, result: AnswerResult): SurveySubmitResult = when (result) {
        is AnswerResult.Success -> applyTransformedDTO(result, submitSurveyDTO)
        is AnswerResult.Error -> SurveySubmitResult.Error(result.reason)
    }

    private fun applyTransformedDTO(
        success: AnswerResult.Success,
        submitSurveyDTO: SubmitDTO,
    ): SurveySubmitResult.Success {
        // Example: an input surveyId "s1" and a first saved answer for "s2" with submitted true
        // give Success(SubmitDTO("s2", the same linked objects, true)); with no saved answers, the
        // input DTO is returned as is.
        var dto = submitSurveyDTO
        success.surveyAnswers.firstOrNull()?.let { answer ->
            submitDTOTransformer.createSubmitDTO(answer.surveyId, dto.linkedObjects, answer)
                ?.let { dto = it }
        }
        return SurveySubmitResult.Success(dto)
    }

    private fun mapUpdatedAnswers(errors: List<SurveyResult.Error>) = Observable.fromIterable(errors).map(::toSubmitError)

    private fun toSubmitError(error: SurveyResult.Error): SurveySubmitResult = SurveySubmitResult.Error(error.reason)
}
