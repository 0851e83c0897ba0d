package survey

import app.survey.LinkedObject
import app.survey.SurveyVersionStore
import app.survey.sync.SurveyAnswersRepository
import app.survey.sync.AnswerRemoteSurveyResult as SurveySyncResult
import io.reactivex.Flowable as h_2
import io.reactivex.FlowableTransformer as l_2

/**
 * When fetchRemote is false, remote sync yields h_2.D instead of calling remoteDataSource.
 */
class SurveyRepositoryImpl(private val localDataSource: SurveyLocalDataSource,
                           private val remoteDataSource: SurveyAnswersRepository,
                           private val versionPersistence: SurveyVersionStore,
                           private val fetchRemote: Boolean) : SurveyRepository {

    override fun saveAnswer(surveyId: String, linkedObjects: List<LinkedObject>, answer: SurveyAnswer<*>): h_2<SurveyResult> {
        return localDataSource.saveAnswer(surveyId, linkedObjects, answer)
    }

    override fun loadAnswers(surveyId: String, linkedObjects: List<LinkedObject>): h_2<AnswerResult> {
        return localDataSource.loadAnswers(surveyId, linkedObjects)
    }

    override fun syncAnswers(): h_2<AnswerResult> =
        versionPersistence.getAnswerVersion()
                .toFlowable()
                .flatMap(::fetchRemoteVersion)
                .compose(handleRemoteResult())

    private fun fetchRemoteVersion(version: String) =
            if (fetchRemote) remoteDataSource.fetchSurveys(version.ifEmpty { null }) else h_2.empty<SurveySyncResult>()

    override fun saveSurveyAnswers(surveyAnswers: List<SurveyAnswer2>): h_2<AnswerResult> =
        versionPersistence.getAnswerVersion()
                .toFlowable()
                .flatMap { version -> fetchAnswersForVersion(surveyAnswers, version) }

    private fun fetchAnswersForVersion(surveyAnswers: List<SurveyAnswer2>, version: String) =
            surveyAnswers.run {
                // Applies the same empty-to-null version rule as fetchRemoteVersion.
                remoteDataSource.submitAnswers(surveyAnswers, if (version.isEmpty()) null else version)
                        .compose(saveAndMergeAnswers(surveyAnswers))
            }

    private fun saveAndMergeAnswers(surveyAnswers: List<SurveyAnswer2>): l_2<SurveySyncResult, AnswerResult> =
            l_2 { surveyUpstream ->
                surveyUpstream.concatMap { dispatchRemoteResultWithSave(surveyAnswers, it) }
            }

    private fun handleRemoteResult(): l_2<SurveySyncResult, AnswerResult> =
            l_2 { surveyUpstream ->
                surveyUpstream.concatMap(::dispatchRemoteResult)
            }

    private fun dispatchRemoteResult(result: SurveySyncResult): h_2<AnswerResult> =
            when (result) {
                is SurveySyncResult.Success -> saveRemoteResults(result)
                is SurveySyncResult.Error -> toErrorResult(result)
            }

    /**
     * Remote survey results are saved first. The given answers are handled after and receive the
     * merged result of that save.
     */
    private fun dispatchRemoteResultWithSave(surveyAnswers: List<SurveyAnswer2>, result: SurveySyncResult): h_2<AnswerResult> =
            when (result) {
                is SurveySyncResult.Success -> saveRemoteResults(result).flatMap { saveAnswersFor(surveyAnswers, it) }
                is SurveySyncResult.Error -> toErrorResult(result)
            }

    private fun saveRemoteResults(result: SurveySyncResult.Success) =
            h_2.fromIterable(result.surveys)
                    .flatMap(::saveAnswerForSurvey)
                    .compose(reducerTransformer())
                    .flatMap { persistVersion(result, it) }

    /**
     * The version is stored only after every survey saved successfully. A failed version save
     * becomes an Error with a fixed message, and an earlier Error passes through unchanged.
     */
    private fun persistVersion(result: SurveySyncResult.Success, answers: AnswerResult) =
            if (answers is AnswerResult.Success) {
                versionPersistence.setAnswerVersion(result.version)
                        .toFlowable<AnswerResult>()
                        .defaultIfEmpty(answers)
                        .onErrorReturnItem(AnswerResult.Error(Throwable("Unable to save version")))
            } else {
                h_2.just(answers)
            }

    private fun saveAnswersFor(surveyAnswers: List<SurveyAnswer2>, result: AnswerResult) =
            surveyAnswers.run {
                h_2.fromIterable(this)
                        .flatMap(::saveSingleAnswer)
                        .compose(reducerTransformer())
                        .run {
                            // An Error from the remote save step is kept as the outcome passed on.
                            if (result is AnswerResult.Error) {
                                startWith(result)
                            } else {
                                this
                            }
                        }
            }

    private fun saveSingleAnswer(surveyAnswer: SurveyAnswer2) =
            localDataSource.loadAnswers(surveyAnswer.surveyId, surveyAnswer.linkedObjects)

    private fun saveAnswerForSurvey(survey: SurveyAnswer2) =
            localDataSource.saveSurveyAnswer(survey)

    /**
     * Wraps the sync error's reason, which may be null.
     */
    private fun toErrorResult(result: SurveySyncResult.Error) =
            h_2.just<AnswerResult>(AnswerResult.Error(result.reason))

    private fun reducerTransformer() =
            l_2<AnswerResult, AnswerResult> {
                // Folds all results, starting from an empty Success. For example, Success([a]) and
                // Success([b]) merge to Success([a, b]).
                it.scan<AnswerResult>(AnswerResult.Success(emptyList()), ::mergeResults).lastElement().toFlowable()
            }

    /**
     * The first Error wins, and once one is seen any later result is ignored.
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
                                // Reached only if first is neither Success nor Error, which the
                                // sealed class rules out.
                                AnswerResult.Error(IllegalStateException("Unknown error saving SurveyAnswers"))
                            }
                        }
                    }
                }
            }
}
