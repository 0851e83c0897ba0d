/*
 * Function object used as the login step for registration errors. When the activity is a
 * FragmentActivity and the state is an Error caused by RegistrationFailure, it starts the attendee
 * login flow and reports the result through callback. Every other case passes the model straight
 * to callback.
 */
package registration.takeover

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.registration2.RegistrationState
import app.sync.AttendeeSyncManager
import registration.action.RegistrationActionModel
import registration2.RegistrationFailure

/**
 * Implements the three-argument function type, so it can be passed where
 * RegistrationActionTakeOverRender expects its loginTakeOver parameter.
 */
class LoginTakeOver : (Activity, RegistrationActionModel, (RegistrationActionModel) -> Unit) -> Unit {

    fun takeOver(activity: Activity, actionModel: RegistrationActionModel, callback: (RegistrationActionModel) -> Unit) {
        if (activity is FragmentActivity) {
            if (actionModel.state is RegistrationState.Error && actionModel.state.reason is RegistrationFailure) {
                val syncManager = AttendeeSyncManager.getInstance()
                syncManager.startLogin(activity, object : AttendeeSyncManager.SyncResultCallback {
                    override fun onFailure() {
                        callback(actionModel)
                    }

                    override fun onDeclined() {
                        callback(actionModel)
                    }

                    // After an accepted login, a registration carried by the failure is
                    // resubmitted as a new Pending model. Without one, the original error model is
                    // returned.
                    override fun onAccepted(isDownload: Boolean) {
                        val registration = actionModel.state.reason.registration
                        if (null != registration) {
                            callback.invoke(RegistrationActionModel(registration, RegistrationState.Pending))
                        } else {
                            callback.invoke(actionModel)
                        }
                    }
                })
                // Returning here keeps the fallback callback below from firing before login
                // completes.
                return
            }
        }
        callback.invoke(actionModel)
    }

    override fun invoke(activity: Activity, actionModel: RegistrationActionModel, callback: (RegistrationActionModel) -> Unit) {
        takeOver(activity, actionModel, callback)
    }
}
