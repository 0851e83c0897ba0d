/*
 * Holds the drawable resource ids of three action icon states as plain Int constants.
 */
package app.icons

import app.resources.R

/** The icons of the interest action (app/cards/WelcomeCardPresenter): default, interested, locked. */
object ActionIcons {
    val DEFAULT: Int = R.drawable.ic_action_default
    val INTERESTED: Int = R.drawable.ic_action_interested
    val LOCKED: Int = R.drawable.ic_action_locked
}
