/*
 * Supplies one stream of survey errors, which SurveySync subscribes to.
 */
package survey4

import io.reactivex.Flowable

interface SurveyErrors {
  fun errorStream(): Flowable<SurveyResult.Error>
}
