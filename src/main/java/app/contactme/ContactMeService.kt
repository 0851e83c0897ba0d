/*
 * Submits a contact-me request through the proxy API and reports whether it succeeded as an RxJava
 * Observable. fetchSequence builds the request and reads the config right away. Each subscription
 * then launches a coroutine on the injected scope that calls submitContactMe and passes one
 * result, or an error, to the emitter.
 */
package app.contactme

import app.contactme4.ContactMeResult
import app.proxy.api.ProxyApiConfigInfo
import app.proxy.api.ProxyApiServiceProvider
import com.pritelor.proxy.contactme.data.ContactMeInterestData
import com.pritelor.proxy.contactme.data.ProxyContactMeData
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import discover.repository2.DiscoverSequenceSource
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class ContactMeService(
    private val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob()),
) : DiscoverSequenceSource {

    override fun fetchSequence(
        objId: String, phone: String, email: String, eventCode: String
    ): Observable<ContactMeResult> {
        // The refresh and config read run when fetchSequence is called, not on subscribe, so any
        // later subscription reuses the ssoId and ssoToken captured here.
        proxyApiServiceProvider.refreshIfNeeded()
        val data = ProxyContactMeData(objId, phone ?: "", ContactMeInterestData(email))
        val config = proxyApiServiceProvider.getConfigInfo()
        val requestBody = ProxySubmitContactMeRequest(
            data = data,
        )
        // The Observable is cold, so each subscriber starts its own submission.
        return Observable.create {
            submitInBackground(
                requestBody = requestBody,
                eventCode,
                config,
                emitter = it
            )
        }
    }

    private fun submitInBackground(
        requestBody: ProxySubmitContactMeRequest,
        eventCode: String,
        config: ProxyApiConfigInfo,
        emitter: ObservableEmitter<ContactMeResult>,
    ) {
        coroutineScope.launch {
            val result = try {
                // A failure inside async is rethrown by this coroutineScope, so it reaches the
                // catch below rather than only the outer SupervisorJob.
                kotlinx.coroutines.coroutineScope {
                    async {
                        proxyApiServiceProvider.getProxyApi().submitContactMe(
                            requestBody,
                            eventCode,
                            config.ssoId,
                            config.ssoToken
                        )
                    }.await()
                }
            } catch (e: Exception) {
                // If the subscriber has already disposed, tryOnError drops the error instead of
                // sending it to the global RxJava error handler.
                emitter.tryOnError(e)
                return@launch
            }

            // A null body, or any status other than exactly "Success", emits success = false
            // rather than an error.
            emitter.onNext(
                ContactMeResult(
                    success = result.body()?.status == "Success"
                )
            )
            emitter.onComplete()
        }
    }
}
