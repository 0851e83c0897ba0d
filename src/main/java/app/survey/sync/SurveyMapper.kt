/*
 * Converts between the SurveyAnswer2 model and the wire models. Ids, links and answers are carried
 * over unchanged in both directions. The submitted flag is only read from responses and is never
 * sent.
 */
package app.survey.sync

import app.survey.LinkedObject
import survey.SurveyAnswer2

fun SurveyAnswer2.toRequestSurvey(): AnswersSyncRequest.Survey {
    return AnswersSyncRequest.Survey(
        this.surveyId,
        this.linkedObjects.map {
            it.toLinkedObject()
        },
        this.answers
    )
}

fun LinkedObject.toLinkedObject(): AnswersSyncRequest.Survey.LinkedObject {
    return AnswersSyncRequest.Survey.LinkedObject(this.id, this.type)
}

fun AnswersSyncResponse.Data.Survey.Link.toLinkModel(): LinkedObject {
    return LinkedObject(type = this.type, id = this.id)
}

fun AnswersSyncResponse.Data.Survey.toSurveyModel(): SurveyAnswer2 {
    val links = this.links.map { it.toLinkModel() }
    return SurveyAnswer2(this.id, links, this.submitted, this.questions)
}
