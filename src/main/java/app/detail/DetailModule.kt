/*
 * Supplies the detail screen: it registers several navigation paths as aliases of its fragment
 * class, picks row builders and view holders from the data object or navigation state, and hands
 * out one lazily built loader registry that every createPresenter call shares.
 */
package app.detail

import androidx.fragment.app.Fragment
import app.details.SectionProviderRegistry
import app.adapter.CardHost
import app.adapter.DetailsViewHolder
import app.menudrawer.TabMenuItemVH
import app.menudrawer.ViewHolderFactory
import app.content.DataObject
import app.content.DetailsDisplayQuery
import analytics.Nav
import app.ui.ContactActions
import app.ui.DetailsController
import app.ui.MainMenuController
import app.listing.CompactRowBuilder
import app.listing.CursorRowBuilder
import app.ui2.DetailsViewFragment

internal open class DetailModule : DetailModuleContract {

    companion object

    protected open val presenter: LoaderContract by lazy {
        SectionProviderRegistry()
    }

    override fun initialize() {
        // A throwaway fragment is created only to read its class name, so all six paths below
        // route to the same fragment class.
        val name: String = createFragment().javaClass.name
        Nav.registerAlias("/agenda_item", name)
        Nav.registerAlias("/meeting", name)
        Nav.registerAlias("/attendee", name)
        Nav.registerAlias("/event", name)
        Nav.registerAlias("/index", name)
        Nav.registerAlias("/venue", name)
    }
    override fun createFragment(): Fragment {
        return DetailsViewFragment()
    }
    override val path: String
        get() = "/detail"
    override fun createItemPresenter(dataObject: DataObject, view: CardHost): CursorRowBuilder {
        // Meeting objects get the compact row builder; every other type gets the plain cursor row
        // builder.
        return if (dataObject.isType("meeting")) {
            CompactRowBuilder(dataObject, view, this)
        } else {
            CursorRowBuilder(dataObject, view, this)
        }
    }
    /**
     * Without navigation it falls back to the details controller; editing picks the main menu
     * controller before the item type is checked, and only a resolved attendee item gets contact
     * actions.
     */
    override fun createViewHolder(view: CardHost): DetailsViewHolder? {
        val nav = view.nav ?: return DetailsController(view, this)
        return if (nav.isEditing) {
            MainMenuController(view, this)
        } else {
            val item = nav.resolveItem()
            if (item?.typeName == "attendee") {
                ContactActions(view, this)
            } else {
                DetailsController(view, this)
            }
        }
    }
    override fun createStyle(style: String): DetailsDisplayQuery.DetailStyle {
        return DetailsDisplayQuery.DetailStyle(style)
    }
    override fun createPresenter(): LoaderContract {
        return presenter
    }

    override val viewHolderFactory: ViewHolderFactory
        get() = TabMenuItemVH.FACTORY
}
