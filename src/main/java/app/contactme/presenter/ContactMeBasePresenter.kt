package app.contactme.presenter

import app.contact2.ContactMeAction
import app.contactme.state.ContactMePresenterState
import app.contactme.state.ContactMeViewState
import mvi.BaseViewModel

/**
 * Binds the contact actions, view state and presenter state types to the shared view-model base.
 */
abstract class ContactMeBasePresenter: BaseViewModel<ContactMeAction, ContactMeViewState, ContactMePresenterState>(){}
