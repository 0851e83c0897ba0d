/*
 * Turns contact actions into a stream of presenter states. An Idle action yields one Idle state
 * and completes. A submission first emits Loading, then calls the provider's source and maps each
 * reply to a RequestComplete state. Before mapping, each reply also records the joined subtype and
 * object id in a string set kept in the secondary preference store.
 */
package app.contactme.presenter

import app.adapter.PreferenceStore
import app.contact2.ContactMeAction
import app.contactme.source.ContactMeSourceProvider
import app.contact3.ContactMePresenterState
import app.contact3.ContactMeViewState
import app.contactme2.ContactMeState
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.core.model.ServiceLocator
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

open class ContactMePresenter(contactMeProvider: ContactMeSourceProvider) : ContactMeBasePresenter() {
    protected open val provider: ContactMeSourceProvider = contactMeProvider
    /**
     * Holds the "contactRequests" set, which every reply from the source extends, whatever its
     * success flag.
     */
    private val contactStore: PreferenceStore = ServiceLocator().getSecondaryStore()

    override val initialIntent: ContactMeAction
        get() = ContactMeAction.Idle()

    override val initialState: ContactMeViewState
        get() = ContactMeViewState(viewScreen = ContactMeState.Initial)

    /**
     * This when is used as an expression with no else branch, so adding another ContactMeAction
     * subtype stops it compiling until a branch is added here.
     */
    override fun loadData(intent: ContactMeAction): Observable<ContactMePresenterState> {
        return  when (intent) {
            is ContactMeAction.SubmitContactMe -> submitContact(intent)
            is ContactMeAction.Idle -> handleDisplayViewIntent(intent)
        }
    }

    protected open fun submitContact(intent: ContactMeAction.SubmitContactMe): Observable<ContactMePresenterState> {
        val appInfoProvider = ProductCore.getInstance().getComponent(AppInfoProvider::class.java)
        // A null objId or a null event code is sent as an empty string. Loading is emitted before
        // the call, and any error becomes RequestComplete(false, "failed") in place of further
        // states.
        return provider.source.contactMe(intent.objId ?: "", intent.subtype, intent.contactMeReason, appInfoProvider
                .buildAppInfo().eventCode ?: "").map { o ->
            val hash = intent.subtype + intent.objId
            // The set is read, extended and written back as a new set. A missing key starts a
            // one-element set.
            if (contactStore.contains("contactRequests")) {
                contactStore.putSecureStringSet("contactRequests", contactStore.getStringSet("contactRequests", null).orEmpty() + hash)
            } else {
                contactStore.putSecureStringSet("contactRequests", HashSet(setOf(hash)))
            }
            // Both outcomes carry "approved", so only the boolean tells acceptance from rejection.
            if (o.success) {
                ContactMePresenterState.RequestComplete(true, "approved") as ContactMePresenterState
            }else{
                ContactMePresenterState.RequestComplete(false, "approved") as ContactMePresenterState
            }
        }.startWith(ContactMePresenterState.Loading()).onErrorReturn { throwable ->
            ContactMePresenterState.RequestComplete(false, "failed") as ContactMePresenterState
        }



    }

    /**
     * Emits the idle state and completes, so that the view model's concatMap goes on to the next
     * intent (a submission).
     */
    protected open fun handleDisplayViewIntent(intent: ContactMeAction.Idle): Observable<ContactMePresenterState> {
        return Observable.create { emitDisplayView(it) }
    }

    /**
     * Runs once per subscriber, emitting a single Idle and completing at once.
     */
    private fun emitDisplayView(emitter: ObservableEmitter<ContactMePresenterState>) {
        emitter.onNext(ContactMePresenterState.Idle())
        emitter.onComplete()
    }


}
