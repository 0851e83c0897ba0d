package app.res.ids

import survey5.WebSurveySource

/**
 * The web surveys module (elvafen.ElvaFenModule): its path and where its surveys come from.
 */
interface SurveyFeature {

    fun getPath(): String

    val surveyRepository: WebSurveySource

    fun onReset()
}
