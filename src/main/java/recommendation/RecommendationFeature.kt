/*
 * Wires the recommendations screen: it supplies the matches fragment, its view model factory, list
 * item factory, settings and accessibility texts. The app component is resolved lazily and shared.
 */
package recommendation

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.extensions.getScreenComponent2
import app.item.ItemFactory
import app.matches.ItemViewFactory
import app.matches.MatchesFragment
import app.matches.MatchesScreenViewModel
import app.menudrawer.TabMenuItemVH
import app.menudrawer.ViewHolderFactory
import app.sync.AppExecutors
import com.pritelor.core.model.ProductCore
import recommendation.app.RecommendationAppLazyInit
import recommendation.app.RecommendationsAppComponent
import recommendation.app.RecommendationsComponent

open class RecommendationFeature(
    private val product: ProductCore
) : RecommendationComponent {

  /**
   * On first access this reuses a component the product already has; IllegalArgumentException
   * means none is registered, so one is built and initialized at once, and the rest of its setup
   * is queued on the app executor. Kotlin's default lazy is synchronized, so this runs once.
   */
  private val appComponentLazy = lazy {
    try {
      product.getComponent(RecommendationsComponent::class.java)
    } catch (e: IllegalArgumentException) {
      val appComponent = RecommendationsAppComponent(product).apply {
        initialize()
      }
      AppExecutors.getInstance().execute(
          RecommendationAppLazyInit().apply { component = appComponent }
      )
      appComponent
    }
  }

  override fun initialize() {
  }

  override val path get() = "/recommendations"

  override fun getAccessibilityStrings(): AccessibilityStrings = AccessibilityStringsImpl()
  open fun createHeaderProvider(): HeaderProvider = HeaderProviderImpl()

  /**
   * Only MatchesScreenViewModel can be created, built from this product's screen component; any
   * other class throws.
   */
  override fun getViewModelFactory(): ViewModelProvider.Factory =
      object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
          if (modelClass == MatchesScreenViewModel::class.java) {
            val screenComponent = product.getScreenComponent2(RecommendationComponent::class)
            @Suppress("UNCHECKED_CAST")
            return MatchesScreenViewModel(screenComponent, ItemFactory()) as T
          } else {
            throw IllegalArgumentException("Unknown ViewModel $modelClass")
          }
        }
      }

  override fun createFragment(): Fragment = MatchesFragment()
  override fun getAppComponent(): RecommendationsComponent = appComponentLazy.value

  /**
   * Each call builds a new header provider through the overridable createHeaderProvider.
   */
  override fun createListAdapter() =
      ItemViewFactory(createHeaderProvider())

  override val viewHolderFactory: ViewHolderFactory get() = TabMenuItemVH.FACTORY
  /**
   * Settings and accessibility texts are new instances on each call and read settings when
   * queried.
   */
  override fun getSettings2(): RecommendationSettings = RecommendationSettingsImpl()

  companion object
}
