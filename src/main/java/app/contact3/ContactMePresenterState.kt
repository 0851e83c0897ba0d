/*
 * Each presenter state reduces to a fresh ContactMeViewState and ignores the previous one. Idle
 * and Loading set only the screen. RequestComplete also carries the request result into the Loaded
 * screen.
 */
package app.contact3

import app.contactme2.ContactMeState
import mvi.StateReducer

sealed class ContactMePresenterState : StateReducer<ContactMeViewState>() {
    class Idle : ContactMePresenterState() {
        override fun reduce(previousState: ContactMeViewState) = ContactMeViewState(viewScreen = ContactMeState.Initial)
    }

    class Loading : ContactMePresenterState() {
        override fun reduce(previousState: ContactMeViewState) = ContactMeViewState(viewScreen = ContactMeState.Loading)
    }

    /**
     * Both fields are copied unchanged into the view state.
     */
    data class RequestComplete(val successful: Boolean, val contactMeStatus: String) : ContactMePresenterState() {
        override fun reduce(previousState: ContactMeViewState) =
            ContactMeViewState(successful = successful, contactMeStatus = contactMeStatus, viewScreen = ContactMeState.Loaded)
    }
}
