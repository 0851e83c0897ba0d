/*
 * Screen phases that ContactMeFragment.renderState switches on.
 */
package app.contactme2

sealed class ContactMeState {
    object Initial : ContactMeState()
    object Loading : ContactMeState()
    object Loaded : ContactMeState()
}
