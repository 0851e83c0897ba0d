package survey.error

/**
 * An exception thrown when an error occurs when attempting to present a survey.
 *
 * @param message A message containing more details around which part of the presentation process this occurred in.
 * @param cause The original error.
 */
data class SurveyPresentationException(
    override val message: String,
    override val cause: Throwable?,
) : Exception(message, cause)
