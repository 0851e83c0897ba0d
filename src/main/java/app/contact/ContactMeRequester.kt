package app.contact

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.contactme4.ContactMeResult
import discover.repository2.DiscoverSequenceSource

internal open class ContactMeRequester(
        private val service: DiscoverSequenceSource,
) : ContactMeSource {

    /**
     * Create a new contact request.
     *
     * @param objId a variable that represents the object ID.
     * @param name a variable that represents the name.
     * @param email a variable that represents the email.
     * @param eventCode a variable that represents the event code.
     * @return a stream emitting the `ContactMeResult`.
     */
    override fun contactMe(objId: String, name: String?, email: String?, eventCode: String): Observable<ContactMeResult> {
        // Blank object ID or event code never reaches the service; the stream errors at once
        // instead.
        return if (!objId.isBlank() && !eventCode.isBlank()) {
            // Off the main thread: fetchSequence first refreshes the sign-in, which blocks.
            Observable.defer { service.fetchSequence(objId, name ?: "", email ?: "", eventCode) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(this::fallbackResponse)
        } else {
            Observable.error(
                    Exception("Object ID or event code is not provided."))
        }
    }

    /**
     * Creates the fallback response [ContactMeResult] returned on errors.
     *
     * @return an instance of type `ContactMeResult`.
     */
    private fun fallbackResponse(throwable: Throwable): ContactMeResult {
        // The throwable is dropped; every failure maps to the same result with success false.
        return ContactMeResult(
                success = false,
        )
    }
}
