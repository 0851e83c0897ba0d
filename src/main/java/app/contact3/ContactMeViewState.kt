/*
 * View state for the contact screen. successful is null until a RequestComplete reduction sets it.
 */
package app.contact3

import app.contactme2.ContactMeState
import mvi.State

class ContactMeViewState(
    val successful: Boolean? = null,
    val contactMeStatus: String = "",
    val viewScreen: ContactMeState,
) : State
