/*
 * Fixes the action, view-state and presenter-state types that the contact presenters run through
 * BaseViewModel.
 */
package app.contactme.presenter

import app.contact2.ContactMeAction
import app.contact3.ContactMePresenterState
import app.contact3.ContactMeViewState
import mvi.BaseViewModel

abstract class ContactMeBasePresenter: BaseViewModel<ContactMeAction, ContactMeViewState, ContactMePresenterState>(){}
