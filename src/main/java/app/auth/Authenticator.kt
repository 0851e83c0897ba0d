package app.auth

import androidx.fragment.app.FragmentActivity
import app.adapter.BooleanCallback
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Signs the attendee in and out.
 */
interface Authenticator {
    fun signOut(): Completable

    /**
     * Asks the attendee to sign in; callback gets whether it worked.
     */
    fun requestAuthentication(activity: FragmentActivity?, callback: BooleanCallback?)

    fun login(username: String, password: String): Observable<Boolean>
}
