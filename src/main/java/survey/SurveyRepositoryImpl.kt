/*
 * Single-answer saves and loads go straight to local storage. syncAnswers and saveSurveyAnswers
 * read the stored answer version and pass it to the remote source. They then save each returned
 * survey locally and fold those saves into one AnswerResult, storing the new version only if that
 * result is a Success. saveSurveyAnswers then also reloads each submitted answer set locally. A
 * remote Error becomes an AnswerResult.Error item, not a stream error.
 */
package survey

import app.survey.LinkedObject
import app.survey.SurveyVersionStore
import app.survey.sync.SurveyAnswersRepository
import app.survey.sync.AnswerRemoteSurveyResult as SurveySyncResult
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer

/**
 * When fetchRemote is false, remote sync yields Flowable.empty() instead of calling remoteDataSource.
 */
class SurveyRepositoryImpl(private val localDataSource: SurveyLocalDataSource,
                           private val remoteDataSource: SurveyAnswersRepository,
                           private val versionPersistence: SurveyVersionStore,
                           private val fetchRemote: Boolean) : SurveyRepository {

    override fun saveAnswer(surveyId: String, linkedObjects: List<LinkedObject>, answer: SurveyAnswer<*>): Flowable<SurveyResult> {
        return localDataSource.saveAnswer(surveyId, linkedObjects, answer)
    }

    override fun loadAnswers(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult> {
        return localDataSource.loadAnswers(surveyId, linkedObjects)
    }

    /**
     * With fetchRemote false the remote stream is empty, so nothing is emitted. Otherwise
     * concatMap handles remote results one at a time, emitting one merged result for each.
     */
    override fun syncAnswers(): Flowable<AnswerResult> =
        versionPersistence.getAnswerVersion()
                .toFlowable()
                .flatMap(::fetchRemoteVersion)
                .compose(handleRemoteResult())

    /**
     * An empty stored version is sent as null.
     */
    private fun fetchRemoteVersion(version: String) =
            if (fetchRemote) remoteDataSource.fetchSurveys(version.ifEmpty { null }) else Flowable.empty<SurveySyncResult>()

    /**
     * Unlike syncAnswers, this ignores fetchRemote and always calls submitAnswers.
     */
    override fun saveSurveyAnswers(surveyAnswers: List<SurveyAnswer2>): Flowable<AnswerResult> =
        versionPersistence.getAnswerVersion()
                .toFlowable()
                .flatMap { version -> fetchAnswersForVersion(surveyAnswers, version) }

    private fun fetchAnswersForVersion(surveyAnswers: List<SurveyAnswer2>, version: String) =
            surveyAnswers.run {
                // Uses the same empty-to-null version rule as fetchRemoteVersion.
                remoteDataSource.submitAnswers(surveyAnswers, if (version.isEmpty()) null else version)
                        .compose(saveAndMergeAnswers(surveyAnswers))
            }

    private fun saveAndMergeAnswers(surveyAnswers: List<SurveyAnswer2>): FlowableTransformer<SurveySyncResult, AnswerResult> =
            FlowableTransformer { surveyUpstream ->
                surveyUpstream.concatMap { dispatchRemoteResultWithSave(surveyAnswers, it) }
            }

    private fun handleRemoteResult(): FlowableTransformer<SurveySyncResult, AnswerResult> =
            FlowableTransformer { surveyUpstream ->
                surveyUpstream.concatMap(::dispatchRemoteResult)
            }

    private fun dispatchRemoteResult(result: SurveySyncResult): Flowable<AnswerResult> =
            when (result) {
                is SurveySyncResult.Success -> saveRemoteResults(result)
                is SurveySyncResult.Error -> toErrorResult(result)
            }

    /**
     * A remote Error skips the local reload of the submitted answers.
     */
    private fun dispatchRemoteResultWithSave(surveyAnswers: List<SurveyAnswer2>, result: SurveySyncResult): Flowable<AnswerResult> =
            when (result) {
                is SurveySyncResult.Success -> saveRemoteResults(result).flatMap { saveAnswersFor(surveyAnswers, it) }
                is SurveySyncResult.Error -> toErrorResult(result)
            }

    /**
     * Surveys are saved through flatMap, so their results need not arrive in list order; the
     * reducer folds them into one result. With no surveys only the seed remains, giving
     * Success(emptyList()), and the version is still stored.
     */
    private fun saveRemoteResults(result: SurveySyncResult.Success) =
            Flowable.fromIterable(result.surveys)
                    .flatMap(::saveAnswerForSurvey)
                    .compose(reducerTransformer())
                    .flatMap { persistVersion(result, it) }

    /**
     * If storing the version completes without items, defaultIfEmpty passes the merged answers on;
     * a storage failure becomes an Error item. A merged Error skips storing the version.
     */
    private fun persistVersion(result: SurveySyncResult.Success, answers: AnswerResult) =
            if (answers is AnswerResult.Success) {
                versionPersistence.setAnswerVersion(result.version)
                        .toFlowable<AnswerResult>()
                        .defaultIfEmpty(answers)
                        .onErrorReturnItem(AnswerResult.Error(Throwable("Unable to save version")))
            } else {
                Flowable.just(answers)
            }

    /**
     * Loads each submitted survey's answers and merges them. If the earlier result was an Error it
     * is emitted first, so subscribers get the error and then the merged load result.
     */
    private fun saveAnswersFor(surveyAnswers: List<SurveyAnswer2>, result: AnswerResult) =
            surveyAnswers.run {
                Flowable.fromIterable(this)
                        .flatMap(::saveSingleAnswer)
                        .compose(reducerTransformer())
                        .run {
                            if (result is AnswerResult.Error) {
                                startWith(result)
                            } else {
                                this
                            }
                        }
            }

    /**
     * Only reads the stored answers for this survey and its linked objects; nothing is written
     * here.
     */
    private fun saveSingleAnswer(surveyAnswer: SurveyAnswer2) =
            localDataSource.loadAnswers(surveyAnswer.surveyId, surveyAnswer.linkedObjects)

    private fun saveAnswerForSurvey(survey: SurveyAnswer2) =
            localDataSource.saveSurveyAnswer(survey)

    private fun toErrorResult(result: SurveySyncResult.Error) =
            Flowable.just<AnswerResult>(AnswerResult.Error(result.reason))

    /**
     * Folds a stream into exactly one result. scan starts from an empty Success and lastElement
     * keeps only the final fold, so an empty stream still yields Success(emptyList()).
     */
    private fun reducerTransformer() =
            FlowableTransformer<AnswerResult, AnswerResult> {
                it.scan<AnswerResult>(AnswerResult.Success(emptyList()), ::mergeResults).lastElement().toFlowable()
            }

    /**
     * Once first is an Error it is returned unchanged, so the earliest Error wins. Example:
     * Success[a] then Success[b] gives Success[a, b]; Success[a], Error e, Success[b] gives Error
     * e.
     */
    private fun mergeResults(first: AnswerResult, second: AnswerResult): AnswerResult =
            when (first) {
                is AnswerResult.Error -> first
                else -> {
                    when (second) {
                        is AnswerResult.Error -> second
                        is AnswerResult.Success -> {
                            if (first is AnswerResult.Success) {
                                AnswerResult.Success(first.surveyAnswers + second.surveyAnswers)
                            } else {
                                AnswerResult.Error(IllegalStateException("Unknown error saving SurveyAnswers"))
                            }
                        }
                    }
                }
            }
}
