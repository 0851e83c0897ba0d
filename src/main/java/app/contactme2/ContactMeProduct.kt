/*
 * Registers the contact page under the path "/contact_request" with the tab menu item view holder.
 * Each call to createFragment returns a new ContactMeFragment, and onShown does nothing.
 */
package app.contactme2

import androidx.fragment.app.Fragment
import app.menudrawer.TabMenuItemVH
import app.menudrawer.ViewHolderFactory
import com.pritelor.core.model.ProductCore
import app.contactme4.ContactMeComponent

/**
 * Module definition
 */
class ContactMeProduct(private val product: ProductCore) : ProductPage {
    
    private val serviceLazy by lazy { product.getComponent(ContactMeComponent::class.java) }
    
    override val path: String
        get() = "/contact_request"

    override val viewHolderFactory: ViewHolderFactory
        get() = TabMenuItemVH.FACTORY

    override fun createFragment(): Fragment {
        return ContactMeFragment()
    }

    override fun onShown() {

    }
}
