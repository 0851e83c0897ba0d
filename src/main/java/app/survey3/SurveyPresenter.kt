/*
 * Drives the survey screen by merging four user-intent streams from SurveysView into SurveyAction
 * values, then folding them with scan into a SurveyViewState that is rendered on the main thread.
 * Loading runs an attendance check for each linked object and then routes to the related surveys;
 * an error stream must complete before the survey request is subscribed. Answers are saved one by
 * one and mapped back to display models. A successful submit re-subscribes the replayed loading
 * stream so the surveys reload. setView starts the pipeline, and clear disposes it.
 */
package app.survey3

import app.res.SurveysComponentApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import survey.answer.AnswerResult
import survey4.AttendeeStatus
import survey4.LinkedObject
import survey4.SurveyResult
import survey.error.SurveyPresentationException
import survey6.LinkedObjectViewModel
import survey6.SurveyAnswer
import survey7.SurveyAction
import survey7.SurveyViewState
import app.survey.submit.SurveySubmitResult

class SurveyPresenter(
    private val component: SurveysComponentApi,
    private val loginInteractor: AttendeeStatus,
    private val transformer: SurveyMapper
) : SurveyBasePresenter() {

    /**
     * Holds the merged state subscription created in subscribeIntents.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * replay(1).autoConnect shares one upstream between the state pipeline and the reload after
     * submit, so a reload gets the most recent linked object. Each linked object triggers an
     * attendance check: true loads the surveys, and any other value emits LoggedIn.
     */
    private fun loadingIntent(view: SurveysView): Observable<SurveyAction> {
        return view.loadIntents //linked object
            // the latest linked object is replayed, the stream is also used to reload after a submit
            .replay(1)
            .autoConnect()
            .flatMap { linkedObject ->
                loginInteractor
                    .isAttending()
                    .flatMap {
                        when (it) {
                            true -> loadRelatedSurveys(linkedObject)
                            else -> Observable.just(SurveyAction.LoggedIn())
                        }
                    }
            }
    }

    /**
     * publish().autoConnect(2) connects the error stream only after both branches below have
     * subscribed, so neither misses an emission. ignoreElements().andThen delays the survey
     * request until the error stream completes. Loading is emitted first, then each result becomes
     * a data, cleared or failure action.
     */
    private fun loadRelatedSurveys(linkedObject: LinkedObjectViewModel): Observable<SurveyAction> {
        val surveyErrors = component.surveyErrors()

        val relatedSurveys = component.surveyRouter()
            .route(LinkedObject(linkedObject.type, linkedObject.id))

        val errors = surveyErrors
            .errorStream()
            .publish()
            .autoConnect(2)

        return Observable.merge(
            errors.toObservable(),
            errors.ignoreElements().andThen(relatedSurveys)
        ).map { response ->
            when (response) {
                is SurveyResult.Success -> buildQuestionsState(response)
                is SurveyResult.Error -> response.reason
                    ?.let { SurveyAction.Failed(it) }
                    ?: SurveyAction.Failed(
                        SurveyPresentationException("Unable to retrieve surveys from RelatedSurveyUseCase", Throwable())
                    )
            }
        }
            .startWith(SurveyAction.Loading())
    }

    /**
     * Only true values pass the filter, and each one becomes a LoggedIn action.
     */
    private fun retryIntent(view: SurveysView): Observable<SurveyAction.LoggedIn> {
        return view
            .loginIntents
            .filter { it }
            .map { SurveyAction.LoggedIn() }
    }

    /**
     * A null display answer is dropped before saving. Results that are not Success are filtered
     * out, and a Success whose answer maps to null is also dropped, so only saved and mappable
     * answers reach the state.
     */
    private fun answerIntent(view: SurveysView): Observable<SurveyAction.AnswerChanged> {
        val saveAnswerUseCase = component.answerSubmitter()

        return view
            .answerItemsFlow()
            .flatMap { answer: SurveyAnswer<*> ->
                transformer
                    .toDisplayAnswer(answer)
                    ?.let { saveAnswerUseCase.submit(it).toObservable() }
                    ?: Observable.empty()
            }
            .filter { it is AnswerResult.Success }
            .cast(AnswerResult.Success::class.java)
            .flatMap {
                transformer
                    .toAnswerModel(it.answer)
                    ?.let { ansModel -> Observable.just(ansModel) } ?: Observable.empty()
            }
            .map { ansModel ->
                SurveyAction.AnswerChanged(ansModel, transformer)
            }
    }

    /**
     * autoConnect(2) waits for both the state mapping and the reload branch, so each submit click
     * calls the use case only once even though two subscribers read the result.
     */
    private fun submitIntent(
        view: SurveysView,
        reloadAfterSubmit: Observable<SurveyAction>
    ): Observable<SurveyAction> {
        val submitSurveyUseCaseNew = component.submitSurveyUseCase()

        val submitResult = view
            .submitIntents()
            .map { transformer.toSubmitDto(it) }
            .flatMap { submitSurveyUseCaseNew.submit(it) }
            .publish()
            .autoConnect(2) // shared by the submit state and the reload after a successful submit

        return submitResult
            .map { response ->
                when (response) {
                    is SurveySubmitResult.Success -> SurveyAction.SubmitAnswer(
                        transformer.toSubmittedSurvey(response.submitSurveyDTO)
                    )
                    is SurveySubmitResult.Error -> SurveyAction.Failed(
                        SurveyPresentationException(
                            cause = response.reason,
                            message = "Unable to submit survey to SubmitSurveyUseCase"
                        )
                    )
                }
            }
            .mergeWith(
                submitResult
                    .filter { it is SurveySubmitResult.Success }
                    .flatMap { reloadAfterSubmit }
            )
    }

    /**
     * Zero mapped items produce Cleared instead of DataLoaded with an empty list.
     */
    private fun buildQuestionsState(response: SurveyResult.Success): SurveyAction {
        val surveyItems = transformer.mapSurveyItems(response.surveys)

        return when (surveyItems.isEmpty()) {
            true -> SurveyAction.Cleared()
            else -> SurveyAction.DataLoaded(surveyItems)
        }
    }

    /**
     * Runs the base cleanup, then stops the state pipeline.
     */
    override fun clear() {
        super.clear()
        disposables.clear()
    }

    override fun setView(view: SurveysView) {
        super.setView(view)

        subscribeIntents()
    }

    /**
     * Does nothing while no view is set. The scan starts from a loading state, and
     * distinctUntilChanged skips a render when the reduced state equals the previous one.
     */
    fun subscribeIntents() {
        view?.let { v ->
            val loadSurvey = loadingIntent(v)
            val retry = retryIntent(v)
            val answers = answerIntent(v)
            // The same replayed loading stream is passed in, so a successful submit reloads from
            // the latest linked object.
            val submitResult = submitIntent(v, loadSurvey)

            val subscription = Observable
                .merge(
                    loadSurvey,
                    retry,
                    answers,
                    submitResult
                )
                .scan(
                    SurveyViewState(loading = true),
                    { previousState, partialChange ->
                        partialChange.reduce(previousState)
                    }
                )
                .distinctUntilChanged()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view?.render(it)
                }, {
                    // An error ends the merged stream, so this error state is the last one
                    // rendered for this subscription.
                    view?.render(SurveyViewState(error = it))
                })

            disposables.add(subscription)
        }
    }
}
