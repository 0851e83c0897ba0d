/*
 * Fixes BaseViewModel's types for login: LoginAction intents, LoginViewState, and
 * validation.LoginAction as partial states.
 */
package app.login3

import mvi.BaseViewModel
import app.login2.LoginAction
import validation.LoginViewState
import validation.LoginAction as PartialLoginViewState

abstract class BaseLoginViewModel : BaseViewModel<LoginAction, LoginViewState, PartialLoginViewState>()
