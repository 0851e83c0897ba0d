package app.res

/**
 * Config for the surveys feature.
 */
interface SurveysConfig {
  /**
   * Root url used by the remote survey and answer repositories.
   */
  fun getBaseUrl(): String

  /**
   * Passed into both survey repositories as their sync switch.
   */
  fun getSyncEnabled(): Boolean
}
