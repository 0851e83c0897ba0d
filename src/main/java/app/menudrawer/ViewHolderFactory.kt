/*
 * Declares how to inflate a drawer row holder, given an inflater and an optional parent.
 */
package app.menudrawer

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Makes the drawer row holder of a screen; a Screen names its factory, and the drawer registers it
 * under the screen's path.
 */
interface ViewHolderFactory {
    fun create(inflater: LayoutInflater, parent: ViewGroup?): MenuItemViewHolder
}
