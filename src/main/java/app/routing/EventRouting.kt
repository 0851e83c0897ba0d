/*
 * Builds named PipelineStage steps for event deep-link routing. Each step is a function from a
 * RoutingContext to an Observable of an updated context. Stages pass information only through the
 * context's data map. GetSelectedEvent puts the stored event code under "currentEvent", and
 * FindEventByCode turns "eventCode" into an EventDTO under "event". Later stages read "event",
 * "currentActivity", "rawPath", "token" and "refresh", so whoever assembles the stages must make
 * sure an earlier stage or the caller has set those keys. Problems found by a stage are emitted as
 * contexts marked with withFailure or withCancellationReason, not thrown.
 */
package app.routing

import analytics.AnalyticsTracker
import androidx.fragment.app.FragmentActivity
import app.config2.AccessibilityStrings
import app.config2.AppConfig
import app.content.CachePrefs
import app.errors.InvalidRoutingContextStateException
import app.errors.PipelineStageFailedException
import app.errors.SharedFailureException
import app.errors.SharedSignalException
import app.event.EventDTO
import app.extensions.getAppComponent
import app.extensions.getAppComponent2
import app.extensions.getEventBaseApplication
import ui.feedback.FeedbackFactory
import app.multievent.di.MultiEventComponent
import app.navigation2.NavMenuBuilder
import app.navigation2.NavMenuItem
import app.resources.StringIds
import app.setup.AppServices
import app.sync.AttendeeSyncManager
import app.sync.SyncPrefs
import app.ui.DialogFactory
import app.util.ApiRequestSigner
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.DebugSettings
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Loader
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import login.LoginPrompt
import navigation.NavigationComponent
import routing.PipelineStage
import routing.RoutingContext
import ui.dialog.ConfirmDialogFragment
import java.lang.ref.WeakReference
import routing.withCancellationReason
import routing.withFailure

/**
 * Holds no state of its own; each companion factory returns a new PipelineStage that wraps one of
 * the private stage objects or selectEventAction.
 */
class EventRouting {
    companion object {
        /**
         * Expects an EventDTO under "event" and a WeakReference to the activity under
         * "currentActivity". It may show a login prompt and then emit only when the prompt's
         * callback runs.
         */
        fun checkLoginRequired() : PipelineStage {
            return PipelineStage("Check if event requires login and prompt user", CheckEventLogin)
        }

        fun selectEvent() : PipelineStage {
            return PipelineStage("Select event", ::selectEventAction)
        }

        fun checkComingSoon() : PipelineStage {
            return PipelineStage("Check if event is coming soon", ComingSoonCheck)
        }

        fun getCurrentEvent() : PipelineStage {
            return PipelineStage("Get currently selected event", GetSelectedEvent)
        }

        /**
         * Clears the current event only when "currentEvent" and "eventCode" are both set and
         * differ; otherwise the context passes through unchanged.
         */
        fun deselectEvent() : PipelineStage {
            return PipelineStage("Deselect current event", EventMismatchCheck)
        }

        fun checkEventExists() : PipelineStage {
            return PipelineStage("Check if event exists", FindEventByCode)
        }

        /**
         * Adds "firstScreenUri" when navigation yields a menu item; otherwise the context passes
         * through unchanged.
         */
        fun getFirstScreen() : PipelineStage {
            return PipelineStage("Get First Screen for Event", FirstScreenForEvent)
        }

        private object GetSelectedEvent : Function1<RoutingContext, Observable<RoutingContext>> {
            override fun invoke(routingContext: RoutingContext) : Observable<RoutingContext> {
                // Attach the already selected event code as the currentEvent param for later stages
                val appInfo = getAppComponent2(ProductCore.getInstance(), AppInfoProvider::class).buildAppInfo()
                // The code comes from a freshly built app info on each call, so it reflects the
                // event stored at the moment the stage runs.
                val currentSelectedEvent = appInfo.defaultEventCode
                
                // A null or empty default code adds no "currentEvent" entry, which later makes
                // selectEventAction treat the event as not yet selected.
                if(currentSelectedEvent != null && !currentSelectedEvent.isEmpty()) {
                    return Observable.just(
                            routingContext.withData(mapOf("currentEvent" to currentSelectedEvent))
                    )
                }

                return Observable.just(routingContext)
            }
        }

        private object EventMismatchCheck : Function1<RoutingContext, Observable<RoutingContext>> {
            override fun invoke(routingContext: RoutingContext) : Observable<RoutingContext> {
                // Example: currentEvent "abc" with eventCode "xyz" deselects. A missing key or
                // equal codes return the same context.
                val ctx = routingContext.data

                // Deselect only when the requested event code differs from the current event
                if(ctx["currentEvent"] != null
                        && ctx["eventCode"] != null
                        && ctx["currentEvent"] != ctx["eventCode"]) {

                    // With a stored sync token in attendee multi-profile mode, the user's answer
                    // to a logout dialog decides. Otherwise the event state is reset at once.
                    if(AttendeeSyncManager.getInstance().hasSyncToken() && AppConfig.isAttendeeMultiProfile()) {
                        // The emission waits on the dialog's result callback, so downstream stages
                        // run only after that callback reports.
                        return Observable.create<RoutingContext> { emitter ->
                            val eDialog = DialogFactory.newLogoutDialog(
                                    false,
                                    AccessibilityStrings.logoutSwitchEvents(),
                                    true) as ConfirmDialogFragment

                           eDialog.setResultCallback {
                               if(it == true) {
                                   // Confirming clears cached prefs, the current database name and
                                   // the app-initialized flag. It then stores null under
                                   // "currentEvent" so selectEventAction later selects the
                                   // requested event.
                                   CachePrefs.getInstance().clear()
                                   getAppComponent2(ProductCore.getInstance(), AppInfoProvider::class).setCurrentDbName(null)
                                   Loader.isAppInitialized = false
                                   emitter.onNext(routingContext.withData(mapOf("currentEvent" to null)))
                               } else {
                                   // Any result other than true, including null, cancels routing
                                   // with a reason instead of failing it.
                                   emitter.onNext(routingContext.withCancellationReason("User cancelled"))
                               }

                               emitter.onComplete()
                            }
                        }
                    } else {
                        // Same reset as the confirmed-dialog path, done without asking.
                        CachePrefs.getInstance().clear()
                        getAppComponent2(ProductCore.getInstance(), AppInfoProvider::class).setCurrentDbName(null)
                        Loader.isAppInitialized = false
                        return Observable.just(routingContext.withData(mapOf("currentEvent" to null)))
                    }
                } else {
                    return Observable.just(routingContext)
                }
            }
        }

        private object FirstScreenForEvent : Function1<RoutingContext, Observable<RoutingContext>> {
            /**
             * Stores the URI as a String under "firstScreenUri", replacing any earlier value
             * through withData.
             */
            private fun withFirstScreenUri(routingContext: RoutingContext, navMenuItem: NavMenuItem): RoutingContext {
                return routingContext.withData(mapOf("firstScreenUri" to navMenuItem.uri.toString()))
            }

            private fun useCaseObservable(useCase: NavMenuBuilder): Maybe<NavMenuItem> {
                return useCase.observeMenuItems()
            }

            override fun invoke(routingContext: RoutingContext): Observable<RoutingContext> {
               // firstElement takes only the first navigation state. toSingle(routingContext)
               // turns an empty result (no state or no menu item) into the unchanged context, so
               // the stage emits one context unless upstream signals an error.
               return ProductCore.getInstance()
                       .getAppComponent(NavigationComponent::class.java)
                       .navigationState
                       .firstElement()
                       .flatMap { useCaseObservable(it) }
                       .map { withFirstScreenUri(routingContext, it) }
                       .toSingle(routingContext)
                       .toObservable()
            }
        }

        private object FindEventByCode : Function1<RoutingContext, Observable<RoutingContext>> {
            override fun invoke(routingContext: RoutingContext) : Observable<RoutingContext> {
                // Using === null on the lookup catches both a missing key and a stored null.
                if(routingContext.data["eventCode"] === null) {
                    return Observable.just(
                            routingContext.withFailure(
                                    InvalidRoutingContextStateException("eventCode key not populated.")
                            )
                    )
                }

                // The code must be stored as a String; any other type makes this cast throw
                // outside the returned stream.
                val eventCode = (routingContext.data["eventCode"] as String)

                    // A found EventDTO is stored under "event". An empty lookup becomes a failed
                    // context wrapping SharedSignalException, so a bad code in the deep link stops
                    // routing.
                    return ProductCore.getInstance().getAppComponent(MultiEventComponent::class.java)
                            .router
                            .getEventById(eventCode)
                            .map { withEvent(routingContext, it) }
                            .defaultIfEmpty(
                                routingContext.withFailure(
                                        PipelineStageFailedException(
                                           "Could not find event code specified in deeplink.",
                                           SharedSignalException
                                        )
                                )
                            )
                            .toObservable()

            }

            private fun withEvent(routingContext: RoutingContext, event: EventDTO): RoutingContext {
                return routingContext.withData(mapOf("event" to event))
            }
        }

        private object ComingSoonCheck : Function1<RoutingContext, Observable<RoutingContext>> {
            override fun invoke(routingContext: RoutingContext): Observable<RoutingContext> {
                // Requires FindEventByCode, or the caller, to have stored the event first.
                if(routingContext.data["event"] === null) {
                    return Observable.just(
                            routingContext.withFailure(
                                    InvalidRoutingContextStateException("pid key not populated.")
                            )
                    )
                }

                val event = (routingContext.data["event"] as EventDTO)

                // Inactive events stop routing unless the debug flag is set. For example, isActive
                // false with isShowComingSoonEvents false fails the stage, while the same event
                // with the flag on passes.
                if(!event.isActive && !DebugSettings.isShowComingSoonEvents) {
                    return Observable.just(
                            routingContext.withFailure(
                                    PipelineStageFailedException(
                                            "Event code is not active.",
                                            SharedFailureException)
                            )
                    )
                }

                return Observable.just(routingContext)
            }
        }

        private object CheckEventLogin : Function1<RoutingContext, Observable<RoutingContext>> {
            private fun checkActivityLogin(routingContext: RoutingContext, emitter: ObservableEmitter<RoutingContext>) {
                // The as? cast yields null when "currentActivity" is missing or not a
                // WeakReference, and get() yields null once the activity is gone; both cases fail
                // the stage. A referent that is not a FragmentActivity makes the next cast throw.
                val ref = (routingContext.data["currentActivity"] as? WeakReference<*>)?.get()
                val act = ref as FragmentActivity?

                if(act == null) {
                    emitter.onNext(
                            routingContext.withFailure(
                                    InvalidRoutingContextStateException("Reference to activity lost.")
                            )
                    )

                    emitter.onComplete()
                    return
                }

                // invoke has already rejected a null "event", so only a value that is not an
                // EventDTO can make this cast throw.
                val event = (routingContext.data["event"] as EventDTO)
                val isLoginRequired = event.isLoginRequired

                // Login is needed only when the event requires it and no non-empty "Sync_token" is
                // stored.
                if(isLoginRequired && (SyncPrefs.getPreference("Sync_token", "") as String).isEmpty()) {
                    // "rawPath" must be a non-null String on this path, or the cast throws.
                    val rawPath = routingContext.data["rawPath"] as String

                    // A magic-link path that carries both "token" and "refresh" skips the prompt
                    // and sets "passwordlessLoginRequired", which selectEventAction uses to store
                    // those tokens. A magic-link path missing either key falls through to the
                    // prompt.
                    if(rawPath.startsWith("/magic-link") && routingContext.data.containsKey("token") && routingContext.data.containsKey("refresh")) {
                        emitter.onNext(
                                routingContext.withData(mapOf("passwordlessLoginRequired" to true))
                        )
                        emitter.onComplete()
                    } else {
                        // The stream stays open until the callback given to showLoginPrompt runs
                        // emitContext, which passes the context on unchanged.
                        LoginPrompt.showLoginPrompt(event, act, true) { emitContext(emitter, routingContext) }
                    }
                } else {
                    emitter.onNext(routingContext)
                    emitter.onComplete()
                }
            }

            /**
             * Emits the one context and completes, as every other path of this stage does.
             */
            private fun emitContext(emitter: ObservableEmitter<RoutingContext>, routingContext: RoutingContext) {
                emitter.onNext(routingContext)
                emitter.onComplete()
            }

            override fun invoke(routingContext: RoutingContext) : Observable<RoutingContext> {
                if(routingContext.data["event"] === null) {
                    return Observable.just(
                            routingContext.withFailure(
                                    InvalidRoutingContextStateException("pid key not populated.")
                            )
                    )
                }

                // Observable.create defers the activity lookup and any prompt until subscription
                // instead of running them when invoke is called.
                return Observable.create<RoutingContext> { checkActivityLogin(routingContext, it) }
            }
        }

        /**
         * Selects the event under "event" only when "currentEvent" is null. Selecting sets the
         * current database name, records the access, flushes analytics and stores event.code under
         * "currentEvent". Both paths then go through the passwordless step.
         */
        private fun selectEventAction(v: RoutingContext): Observable<RoutingContext> {
            var updatedContext = v

            if(v.data["currentEvent"] === null) {
                if (v.data["event"] === null) {
                    return Observable.just(
                            v.withFailure(
                                    InvalidRoutingContextStateException("pid key not populated.")
                            )
                    )
                } else if (v.data["currentActivity"] === null) {
                    return Observable.just(
                            v.withFailure(
                                    InvalidRoutingContextStateException("currentActivity key not populated.")
                            )
                    )
                }

                // Both keys were checked just above, so this cast fails only if "event" holds a
                // value that is not an EventDTO.
                val event = (v.data["event"] as EventDTO)

                getAppComponent2(getEventBaseApplication(), AppInfoProvider::class)
                        .setCurrentDbName(event.code)

                // The access record is fire-and-forget: onErrorComplete swallows errors and the
                // subscription is not kept, so routing never waits for it.
                getAppComponent2(getEventBaseApplication(), MultiEventComponent::class)
                        .router
                        .eventAccessed(event)
                        .onErrorComplete()
                        .subscribe()

                AnalyticsTracker.getInstance().flush()

                // Fail when no cached event code exists and the network is unavailable
                if (getAppComponent2(getEventBaseApplication(), AppServices::class).createLocalDataSource()
                                .cachedEventCode() == null && !ApiRequestSigner.isNetworkAvailable()) {
                    // Before failing, this branch tells the user the event is unavailable offline
                    // and resets the database name set above.
                    FeedbackFactory.fromDefaultController()
                            .setTextResource(StringIds.event_not_available_offline)
                            .show()
                    getAppComponent2(ProductCore.getInstance(), AppInfoProvider::class)
                            .setCurrentDbName(null)
                    return Observable.just(
                            v.withFailure(
                                    PipelineStageFailedException("Event code is not available offline")
                            )
                    )
                }

                // withData returns a new context, so v itself is left unchanged for the failure
                // paths above.
                updatedContext = v.withData(mapOf("currentEvent" to event.code))
            }

            // Without "passwordlessLoginRequired" the context is emitted once and the stream
            // completes.
            return Observable.create<RoutingContext> { emitter ->
                if(!updatedContext.data.containsKey("passwordlessLoginRequired")) {
                    emitter.onNext(updatedContext)
                    emitter.onComplete()
                } else {
                    // Both values must be Strings; CheckEventLogin sets the flag only when both
                    // keys are present.
                    val token = updatedContext.data["token"] as String
                    val refresh = updatedContext.data["refresh"] as String

                    // storeTokens reports through a callback. A true result adds
                    // "passwordlessResult". Any other result resets the database name and fails
                    // the stage.
                    AttendeeSyncManager.getInstance().storeTokens(token, refresh) {
                        if(it == true) {
                            emitter.onNext(updatedContext.withData(mapOf("passwordlessResult" to it)))
                            emitter.onComplete()
                        } else {
                            getAppComponent2(ProductCore.getInstance(), AppInfoProvider::class)
                                    .setCurrentDbName(null)
                            emitter.onNext(
                                    updatedContext.withFailure(
                                            PipelineStageFailedException("Passwordless authentication failed")
                                    )
                            )
                            emitter.onComplete()
                        }
                    }
                }
            }
        }
    }
}
