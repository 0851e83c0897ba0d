/*
 * Each repository stream is narrowed to its error results, and each error's reason is rewrapped in
 * this package's SurveyResult.Error.
 */
package survey4

import io.reactivex.Flowable
import survey.AnswerResult

/**
 * Combines the error results of the survey repository and the answer
 * repository into a single `SurveyResult.Error` stream.
 */
class SurveyErrorSource(
    private val surveyRepository: survey2.SurveyRepository,
    private val answerRepository: survey.SurveyRepository
) : SurveyErrors {

  override fun errorStream(): Flowable<SurveyResult.Error> {
    val surveyErrors = surveyRepository.getSurveys()
        .filter { result -> result.isFailure() }
        .ofType(survey2.SurveyResult.Error::class.java)
        .map { error -> error.toFailureResult() }

    val answerErrors = answerRepository.syncAnswers()
        .filter { result -> result.isError() }
        .ofType(AnswerResult.Error::class.java)
        .map { error -> error.toErrorFromAnswer() }

    // mergeWith emits errors from both sources as they arrive, interleaved, and completes only
    // after both complete; an onError from either source ends the merged stream.
    return surveyErrors.mergeWith(answerErrors)
  }

  private fun survey2.SurveyResult.isFailure(): Boolean =
      this is survey2.SurveyResult.Error

  private fun survey2.SurveyResult.Error.toFailureResult(): SurveyResult.Error =
      SurveyResult.Error(reason)

  private fun AnswerResult.isError(): Boolean =
      this is AnswerResult.Error

  private fun AnswerResult.Error.toErrorFromAnswer(): SurveyResult.Error =
      SurveyResult.Error(reason)
}
