/*
 * Runs login through a dialog and reports the outcome both to an Observable subscriber and to a
 * stored callback, which requestAuthentication saves before showing the dialog on the main thread
 * and onLoginResult later notifies.
 */
package app.sync

import androidx.fragment.app.FragmentActivity
import app.adapter.BooleanCallback
import app.config2.AccessibilityStrings
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import app.util.AppUtils
import app.auth.Authenticator
import com.selbero.azimov.Controller
import login.ui.LoginV2DialogFragment
import ui.feedback.FeedbackFactory

open class LoginController : LoginForm(), Authenticator {

  override fun signOut(): Completable {
    // Only tells the pending callback null and completes at once.
    callback?.onResult(null)
    return Completable.complete()
  }

  override fun requestAuthentication( activity: FragmentActivity?, callback: BooleanCallback ?) {

    val fragmentManager = activity?.supportFragmentManager

    // The dialog is skipped when one tagged "login" already shows; a null activity passes this
    // check but then shows nothing.
    if ( fragmentManager == null || fragmentManager.findFragmentByTag( "login") == null) {

      this.callback = callback

      AppUtils.runOnMainThread {
        showLoginDialog(activity)
      }
    }

  }

  private fun showLoginDialog(activity: FragmentActivity?)  {

    // The fragment manager rejects showing a dialog after state is saved, so the request is
    // dropped.
    if ( activity == null || activity.supportFragmentManager.isStateSaved ) return

    LoginV2DialogFragment().show(activity.supportFragmentManager,
      "login"
    )

  }

  private fun onLoginResult(
    emitter: ObservableEmitter<Boolean>,
    success: Boolean?
  ) {
    if (success != null && !success) {
      FeedbackFactory.fromDefaultController()
        .setText(
          AccessibilityStrings.loginDialogFailureDialogMessage()
        ).show()
    }

    // Null emits false without the failure message, while the callback gets the raw null.
    emitter.onNext(success ?: false)
    emitter.onComplete()
    this.callback?.onResult(success)
  }

  private fun performLogin(
    username: String,
    password: String,
    emitter: ObservableEmitter<Boolean>
  ) {
    this.performLogin(Controller.getAppContext(), username, password) { success ->
      this.onLoginResult(emitter, success)
    }
  }

  override fun login(username: String, password: String): Observable<Boolean> {
    // Cold Observable: each subscription starts its own login attempt.
    return Observable.create { emitter ->
       this.performLogin(username, password, emitter)
    }
  }
}
