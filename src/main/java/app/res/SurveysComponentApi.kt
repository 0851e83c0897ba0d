/*
 * Declares the survey services an app component exposes: the error source, the submission use
 * case, the answer submitter and the router.
 */
package app.res

import app.component.AppComponent
import of.SurveyRouter
import app.survey.submit.SubmitSurveyUseCase
import survey.answer.AnswerSubmitter
import survey4.SurveyErrors

interface SurveysComponentApi: AppComponent {
  fun surveyErrors(): SurveyErrors

  fun submitSurveyUseCase(): SubmitSurveyUseCase

  fun answerSubmitter(): AnswerSubmitter

  fun surveyRouter(): SurveyRouter
}
