package app.theme2

import app.product.ProductViewState
import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * Provides a way to get theme resources from individual features.
 *
 * @param themeForFeatureUseCase A Use case used to give access to a featureID to resources.
 * The build theme is used when a feature is not provided.
 */
open class FeatureThemeRepository constructor(
    private val themeForFeatureUseCase: ProductViewState,
): FeatureThemeProvider {

    /**
     * A null feature id always gives the build theme; a non-null id is not checked for validity.
     */
    override fun observeThemes(featureId: String?): Observable<ThemeProvider> =
        if (featureId != null) {
            observeFeatureTheme(featureId)
        } else {
            observeDefaultTheme()
        }

    /**
     * If the use case returns no theme, the build theme is emitted so subscribers always receive a
     * provider.
     */
    open fun observeFeatureTheme(feature: String): Observable<ThemeProvider> =
        themeForFeatureUseCase.execute(feature)
            .map<ThemeProvider> { DelegatedTheme(it) }
            .switchIfEmpty(Maybe.just(BuildViewTheme())) // fall back to the build theme
            .toObservable()

    /**
     * Emits one build theme and never changes.
     */
    open fun observeDefaultTheme(): Observable<ThemeProvider> =
        Observable.just(BuildViewTheme())
}
