/*
 * Maps the use case's values into a ThemeDelegate. When the Maybe is empty, map is skipped and the
 * result stays empty.
 */
package app.product

import app.theme.model.ThemeDelegate
import io.reactivex.Maybe

/**
 * The theme of one feature as the views read it; empty when the feature has no theme values.
 */
open class ProductViewState(private val useCase: ProductUseCase) {
    open fun execute(feature: String): Maybe<ThemeDelegate> = useCase.execute(feature).map { ThemeDelegate(it) }
}
