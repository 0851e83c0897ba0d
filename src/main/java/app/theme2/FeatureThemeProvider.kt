package app.theme2

import io.reactivex.Observable

/**
 * Resolves which ThemeProvider a view should use for a feature.
 */
interface FeatureThemeProvider {
    /**
     * Tries to provide feature theme and provides default theme as a fallback.
     * @param[featureId] The ID of the feature whose theme will be inflated. This method
     * will not check to see if the ID is valid so it will be necessary to check that
     * it points to a feature ID if specific feature resources are expected.
     * @return Theme resources used by the view. If the feature identifier is not
     * provided, the default theme is returned instead.
     */
    fun observeThemes(featureId: String?): Observable<ThemeProvider>
}
