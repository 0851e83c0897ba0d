/*
 * A Screen that also supplies a SurveysStrings instance.
 */
package app.res

import feature.Screen

interface SurveysFeatureApi : Screen {
  fun surveysStrings(): SurveysStrings
}
