package survey4

import app.res.SurveysConfig
import app.sync.AttendeeSyncManager
import app.reactive.r_2
import app.reactive.z_2

/**
 * Sync runs only when surveys are enabled in config and a sync token exists.
 */
open class SurveySync(
    private val repositoryUseCase: SurveyErrors,
    private val config: SurveysConfig
) {

  open fun syncSurveys(
      attendeeApi: AttendeeSyncManager = AttendeeSyncManager.getInstance()
  ): r_2<SurveyResult.Error> {
    // The config flag is read inside the emitter, so it is checked on each subscription rather
    // than once at construction.
    return z_2.e<Boolean> { emitter ->
          emitter.onSuccess(config.isSurveysEnabled())
        }
        .w()
        .O { isConfigEnabled -> isConfigEnabled }
        .O { attendeeApi.hasSyncToken() }
        .S { repositoryUseCase.errorStream().F0() }
        .p0 { error ->
          SurveyResult.Error(error)
        }
  }
}
