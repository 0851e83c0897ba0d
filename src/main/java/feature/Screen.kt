/*
 * Describes a navigable screen as a component with a route path and a fragment factory; its drawer
 * row uses the tab menu item factory unless a screen overrides it.
 */
package feature

import androidx.fragment.app.Fragment
import app.component.Component
import app.menudrawer.TabMenuItemVH
import app.menudrawer.ViewHolderFactory

/**
 * A screen module: ProductCore registers it under its class; NavActivity opens [createFragment] for
 * its [path], and the drawer shows its row with [viewHolderFactory].
 */
interface Screen : Component {

    val path: String

    fun createFragment(): Fragment

    val viewHolderFactory: ViewHolderFactory
        get() = TabMenuItemVH.FACTORY
}
