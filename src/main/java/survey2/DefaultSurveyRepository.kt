/*
 * Implements SurveyRepository over three collaborators and keeps no state of its own. Every result
 * is a Flowable of SurveyResult. A remote failure is turned into SurveyResult.Error rather than
 * thrown, so callers handle both outcomes through the same stream.
 */
package survey2

import app.survey.SurveyVersionStore
import app.survey2.RemoteSurveyResult
import io.reactivex.Flowable
import survey.sqlite.SurveyDbRepository

/**
 * Surveys come from the local store; getSurveys syncs the store with the backend first: surveys
 * changed since the stored version are fetched, stored, and then their version is kept.
 */
class DefaultSurveyRepository(
    private val localStore: SurveyDbRepository,
    private val remoteRepository: app.survey2.SurveyRepository,
    private val versionStore: SurveyVersionStore,
    private val fetchRemote: Boolean,
) : SurveyRepository {

    /**
     * Reads only the local store for the given link and never contacts the backend.
     */
    override fun fetchSurveys(link: SurveyLink): Flowable<SurveyResult> = localStore.getSurveysForLink(link)

    /**
     * With fetchRemote false the remote step emits nothing, so the stream completes without any
     * result and the stored version is left as it was.
     */
    override fun getSurveys(): Flowable<SurveyResult> =
        versionStore.getSurveyVersion()
            .toFlowable()
            .flatMap { version -> if (fetchRemote) remoteRepository.fetchSurveys(version) else Flowable.empty() }
            .flatMap { result ->
                when (result) {
                    is RemoteSurveyResult.Success -> localStore.storeSurveys(result.links, result.surveys)
                        .flatMap { stored ->
                            if (stored is SurveyResult.Success) {
                                // The version is written only after a successful store, so a
                                // failed write keeps the old version and the same changes are
                                // fetched again on the next call.
                                versionStore.setSurveyVersion(result.version).andThen(Flowable.just(stored))
                            } else {
                                Flowable.just(stored)
                            }
                        }
                    is RemoteSurveyResult.Error -> Flowable.just(SurveyResult.Error(result.reason))
                }
            }
}
