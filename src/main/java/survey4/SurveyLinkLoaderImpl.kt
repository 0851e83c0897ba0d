/*
 * Fetches the surveys for a link, loads each survey's answers, indexes them by item id and maps
 * every item through SurveyItemMapper into this package's Survey. A fetch success becomes one
 * SurveyResult.Success holding all surveys, and a fetch error becomes one SurveyResult.Error.
 */
package survey4

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable
import survey.AnswerResult
import survey.SurveyAnswer
import survey.SurveyAnswer2 as SurveyAnswers
import app.survey.submit.SubmitDTO as SubmitDto

class SurveyLinkLoaderImpl(
    private val surveyRepository: survey2.SurveyRepository,
    private val answerRepository: survey.SurveyRepository,
    private val transformer: SurveyItemMapper
) : SurveyLinkLoader {

  override fun loadSurveys(
      surveyLink: SurveyLink,
      linkedObjects: List<LinkedObject>
  ): Observable<SurveyResult> {
    // Copies the link field by field into the repository's link type; a null linked object stays
    // null.
    val coreLink = survey2.SurveyLink(
        linkType = surveyLink.linkType,
        surveyType = surveyLink.surveyType,
        linkedObject = surveyLink.linkedObject?.let {
          app.survey.LinkedObject(it.type, it.id)
        },
        linkParent = surveyLink.linkParent
    )
    return surveyRepository.fetchSurveys(coreLink)
        .toObservable()
        .flatMap { result ->
          when (result) {
            is survey2.SurveyResult.Success -> result.convertSuccess(linkedObjects)
            is survey2.SurveyResult.Error   -> result.errorResult()
          }
        }
  }

  private fun survey2.SurveyResult.Success.convertSuccess(
      linkedObjects: List<LinkedObject>
  ): Observable<SurveyResult> {
    // flatMap merges the per-survey streams, so the list follows completion order, and toList
    // emits only after every per-survey stream completes.
    return Flowable.fromIterable(surveys)
        .flatMap { answerRepository.loadAnswers(it.id, linkedObjects.map { l -> app.survey.LinkedObject(l.type, l.id) })
            .compose(surveyPipeline(it, linkedObjects))
        }
        .toList()
        .toObservable()
        .map { list -> SurveyResult.Success(list) }
  }

  private fun survey2.SurveyResult.Error.errorResult(): Observable<SurveyResult> =
      Observable.just(SurveyResult.Error(reason))

  /**
   * Drops error results and uses the first answer set from any Success; if the stream completes
   * without one, a default unsubmitted, empty set is used, so each survey yields one Survey.
   */
  private fun surveyPipeline(
      survey: survey2.Survey,
      linkedObjects: List<LinkedObject>
  ): FlowableTransformer<AnswerResult, Survey> = FlowableTransformer<AnswerResult, Survey> { upstream ->
    upstream
        .filter { event -> event is AnswerResult.Success }
        .ofType(AnswerResult.Success::class.java)
        .flatMap { result -> Flowable.fromIterable(result.surveyAnswers) }
        .first(SurveyAnswers(
            survey.id,
            linkedObjects.map { l -> app.survey.LinkedObject(l.type, l.id) },
            false,
            emptyList()
        ))
        .toFlowable()
        .flatMap { submitAnswers(survey, linkedObjects, it) }
  }

  /**
   * A duplicate surveyItemId keeps the later answer, and an error falls back to an empty map. For
   * example, answers for q1 and q2 leave item q3 mapped with a null answer.
   */
  private fun submitAnswers(
      survey: survey2.Survey,
      linkedObjects: List<LinkedObject>,
      surveyAnswer: SurveyAnswers
  ): Flowable<Survey> = Flowable.fromIterable(surveyAnswer.answers)
      .toMap { answer -> answer.surveyItemId }
      .toFlowable()
      .onErrorReturn { emptyMap<String, SurveyAnswer<*>>() }
      .map { answersMap ->
        answerTransform(survey, answersMap, linkedObjects)
      }
      .map { items ->
        Survey(
          survey.id,
          survey.title,
          SubmitDto(survey.id, linkedObjects, surveyAnswer.submitted),
          items
        )
      }

  /**
   * Keeps the order of survey.surveyItems and drops items for which the mapper returns null.
   */
  private fun answerTransform(
      survey: survey2.Survey,
      it: Map<String, SurveyAnswer<*>>,
      linkedObjects: List<LinkedObject>
  ) : List<SurveyItem> {
    return survey.surveyItems
      .mapNotNull { item ->
        transformer.map(survey.id,
          linkedObjects,
          item,
          it[item.id])
      }
  }
}
