/*
 * Registers the contact_me module with the component system. It exposes the Contact Me component
 * and a product page screen, and maps the contact_request data source to its card constructor. The
 * service provider passed in never goes to the component directly: it is bundled in a
 * ContactMeProviderInjector beside the component instance.
 */
package app.contactme4

import android.content.Context
import android.database.Cursor
import app.adapter.DetailsItem
import app.adapter.CardHost
import app.component.AppComponent
import app.component.ComponentBundle
import app.component.ComponentSource
import app.content.DataObject
import discover.repository2.DiscoverSequenceSource
import app.contactme2.ContactMeProduct
import app.contactme2.ContactRequestCard
import app.contactme2.ProductPage
import feature.Screen
import com.pritelor.core.model.ProductCore

class ContactMeFeature(
  context: Context,
  product: ProductCore,
  contactMeServiceProvider: () -> DiscoverSequenceSource
) : ComponentSource {
  override val productVersion: String
  private val componentsLazy: Lazy<Array<ComponentBundle<out AppComponent>>>
  private val bundlesLazy: Lazy<Array<ComponentBundle<out Screen>>>

  override val moduleName: String get() = "contact_me"

  override val components: Array<ComponentBundle<out AppComponent>> get() = componentsLazy.value

  override val featureComponents: Array<ComponentBundle<out Screen>> get() = bundlesLazy.value

  override fun getDataSources(): Map<String, (Cursor, CardHost, DataObject) -> DetailsItem> {
    return mapOf(
      "contact_request" to ::ContactRequestCard
    )
  }

  init {
    // Read eagerly at construction, unlike the two arrays below.
    productVersion = context.getString(R.string.contact_me_version)
    // Built on the first read of components and reused after that, so every read returns the same
    // ContactMeComponentImpl, whose provider can be set only once.
    componentsLazy = lazy {
      arrayOf(
        ComponentBundle(
          ContactMeComponent::class,
          ContactMeComponentImpl(product),
          ContactMeProviderInjector(contactMeServiceProvider)
        )
      )
    }
    bundlesLazy = lazy {
      arrayOf(
        ComponentBundle(ProductPage::class, ContactMeProduct(product))
      )
    }
  }
}
