/*
 * Builds a SubmitDTO from a survey answer; the class is open so subclasses can replace the
 * mapping.
 */
package app.survey.submit

import survey.SurveyAnswer2
import survey4.LinkedObject

open class SubmitDTOTransformer {

    open fun createSubmitDTO(surveyId: String, linkedObjects: List<LinkedObject>, answer: SurveyAnswer2?): SubmitDTO {
        // With a null answer, submitted defaults to false.
        return SubmitDTO(
            surveyId = surveyId,
            linkedObjects = linkedObjects,
            submitted = answer?.submitted ?: false
        )
    }
}
