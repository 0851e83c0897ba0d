/*
 * Holds one drawable id per registration state. DEFAULT and MANDATORY reuse generic action icons,
 * while the other three use registration-specific drawables.
 */
package app.style

import app.resources.R

/** The icons of the registration action (registration/takeover/RegistrationActionViewFactory), one a status. */
object ActionStyle {
    val DEFAULT: Int = R.drawable.ic_action_default
    val REGISTERED: Int = R.drawable.ic_registration_registered
    val WAIT_LIST_AVAILABLE: Int = R.drawable.ic_registration_wait_list_available
    val WAIT_LISTED: Int = R.drawable.ic_registration_wait_listed
    val MANDATORY: Int = R.drawable.ic_action_locked
}
