/*
 * Tracks screen views, given a function that yields each anonymized view.
 */
package app.analytics

interface ScreenTracker {

    fun <T : ScreenView> track(screenView: T, anonymize: (T) -> T)
}
