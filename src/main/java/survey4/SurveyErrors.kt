package survey4

import io.reactivex.Flowable as h_2

/**
 * Supplies the survey errors as one stream of SurveyResult.Error values.
 */
interface SurveyErrors {
  fun errorStream(): h_2<SurveyResult.Error>
}
