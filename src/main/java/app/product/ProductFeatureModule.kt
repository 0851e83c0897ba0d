/*
 * Lazily builds the theming graph for a product. A theming config and an API client feed a theme
 * repository. That repository, together with preference and version stores built on a private
 * service locator, feeds a use case, then a view state, then the navigation provider. Each node is
 * a Kotlin lazy, so it is created at most once, on first request, and then reused. The use case,
 * view state and navigator are built by calling the open factory methods, so a subclass that
 * overrides those methods changes what they are built from. initialize does nothing, so nothing is
 * built until navigation or viewState is first called.
 */
package app.product

import android.content.Context
import app.component.AppComponent
import app.extensions.getAppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.core.model.ServiceLocator
import theming2.ThemePreferenceStore
import theming2.ThemeVersionStore
import http.interceptors.ApiClient
import session.UserManager
import app.theme.data.ThemeRepository
import app.theme2.FeatureThemeProvider
import app.theme2.FeatureThemeRepository
import theming.ThemingConfig

open class ProductFeatureModule(
    private val context: Context,
    private val product: ProductCore
) : AppComponent {

    /**
     * Shared by the preference store and the version store.
     */
    private val container = ServiceLocator()

    private val repositoryLazy = lazy { ThemingConfig(context) }
    /**
     * Takes the user manager and app info from the product's component registry.
     */
    private val apiClientLazy = lazy {
        ApiClient.Builder()
            .withAccessTokenInterceptor(product.getAppComponent(UserManager::class.java))
            .withAppHeaders(product.getAppComponent<AppInfoProvider>())
            .build()
    }
    private val dataSourceLazy = lazy {
        ThemeRepository(
            apiClient,
            repository.baseUrl,
            product.getAppComponent<AppInfoProvider>()
        )
    }
    private val mapperLazy = lazy {
        ThemePreferenceStore(container)
    }
    private val storageLazy = lazy {
        ThemeVersionStore(container)
    }
    /**
     * Calls the factory methods rather than the lazies, so subclass overrides apply.
     */
    private val useCaseLazy = lazy {
        ProductUseCase(dataSource(), mapper(), storage())
    }
    private val viewStateLazy = lazy {
        ProductViewState(useCase())
    }
    private val navigatorLazy = lazy {
        FeatureThemeRepository(viewState())
    }

    /**
     * These delegate to the lazies above, so the config and client are created only when the data
     * source first reads them.
     */
    private val repository by repositoryLazy
    private val apiClient by apiClientLazy

    override fun initialize() {
    }

    /**
     * The first call builds the whole chain, from the view state down to the API client.
     */
    open fun navigation(): FeatureThemeProvider {
        return navigatorLazy.value
    }

    protected open fun dataSource(): ThemeRepository {
        return dataSourceLazy.value
    }

    protected open fun storage(): ThemeVersionStore {
        return storageLazy.value
    }

    protected open fun mapper(): ThemePreferenceStore {
        return mapperLazy.value
    }

    open fun viewState(): ProductViewState {
        return viewStateLazy.value
    }

    protected open fun useCase(): ProductUseCase {
        return useCaseLazy.value
    }
}
