/*
 * Emits survey errors only when sync is enabled in config and the attendee has a sync token;
 * otherwise it completes empty.
 */
package survey4

import app.res.SurveysConfig
import app.sync.AttendeeSyncManager
import io.reactivex.Observable
import io.reactivex.Single

open class SurveySync(
    private val repositoryUseCase: SurveyErrors,
    private val config: SurveysConfig
) {

  open fun syncSurveys(
      attendeeApi: AttendeeSyncManager = AttendeeSyncManager.getInstance()
  ): Observable<SurveyResult.Error> {
    // Both checks run at subscription, and onErrorReturn turns any failure into one final Error.
    return Single.create<Boolean> { emitter ->
          emitter.onSuccess(config.getSyncEnabled())
        }
        .toObservable()
        .filter { isConfigEnabled -> isConfigEnabled }
        .filter { attendeeApi.hasSyncToken() }
        .flatMap { repositoryUseCase.errorStream().toObservable() }
        .onErrorReturn { error ->
          SurveyResult.Error(error)
        }
  }
}
