/*
 * Decides which event the app opens and reports the outcome as an EventStatus single. Both observe
 * methods end in selectEvent. With selection enabled, the first event from the router that is not
 * a multi-event is chosen. Otherwise only the configured default code is accepted. selectEvent
 * checks in a fixed order (openable, upgrade, already selected), then stores the event code as the
 * current database name, records the access, starts analytics, resets favourite sync and waits for
 * the attendee check. clearStatus undoes the stored selection.
 */
package app.eventselection

import app.event.EventDTO
import app.multievent.di.MultiEventComponent
import app.session2.ScreenView
import app.sync.AttendeeSyncManager
import app.sync.ExternalAuthBase
import app.sync.FavoriteSyncApi
import app.util.Logger
import app.beacon.BeaconComponent
import com.pritelor.core.model.ProductCore
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.DebugSettings
import io.reactivex.Single
import app.util.ActionRouter
import analytics.Nav
import session.UserManager
import java.time.ZonedDateTime

/**
 * Resolves which event the app should open and reports the outcome as an [EventStatus].
 * Every side effect of switching events is an `open` hook so subclasses can replace it.
 */
open class DefaultEventSelectionUseCase(
    private val component: MultiEventComponent,
    private val appInfoProvider: AppInfoProvider,
    private val analyticsComponent: ScreenView,
    private val userManager: UserManager,
    private val selectionEnabled: Boolean,
) : EventStatusProvider {

    companion object {}

    override fun clearStatus() {
        appInfoProvider.setCurrentDbName(null)
    }

    open override fun observeStatus(): Single<EventStatus> {
        // With selection disabled, a null or empty default code gives ErrorInvalidEvent without
        // touching the router. With it enabled, the single errors if the router's events complete
        // without one that is not a multi-event.
        if (!selectionEnabled) {
            val defaultEventCode = getSelectedEventCode()
            return if (defaultEventCode.isNullOrEmpty()) {
                Single.just(EventStatus.ErrorInvalidEvent)
            } else {
                observeEventStatus(defaultEventCode)
            }
        } else {
            // Select the first event that is not a multi-event
            return component.getRouter().getEvents()
                .filter { !it.isMultiEvent }
                .firstOrError()
                .flatMap { selectEvent(it) }
        }
    }

    open override fun observeEventStatus(eventCode: String): Single<EventStatus> {
        val defaultEventCode = getSelectedEventCode()
        if (eventCode.isEmpty())
            return Single.just(EventStatus.ErrorInvalidEvent)

        // Without selection only the default event may be opened
        if (!selectionEnabled) {
            if (eventCode != defaultEventCode) {
                // The second call either matches the default or, for a null default, gets an empty
                // code and returns ErrorInvalidEvent, so it recurses at most once.
                return observeEventStatus(defaultEventCode ?: "")
            }
        }

        return component.getRouter().observeEventById(eventCode)
            .firstOrError()
            .flatMap { selectEvent(it) }
    }

    open override fun isUpgradeRequired(): Boolean {
        val state = component.eventSource.state.value

        val minRequired = state.getMinRequired()
        val maxSupported = state.getMaxSupported()

        val maxOutDated = minRequired > 0 && maxSupported != minRequired
        val maxNewer = maxSupported == 1 && minRequired == 1

        // Worked values: min 1 and max 1 give false. Min 2 and max 3 set maxOutDated and give
        // true. Min 0 and max 0 set neither flag, and because maxNewer is false the result is
        // still true.
        val upgradeRequired = maxOutDated || !maxNewer

        // Always false while selection is disabled, whatever the version numbers.
        return selectionEnabled && upgradeRequired
    }

    override fun isEnabled(): Boolean = selectionEnabled

    protected open fun trackAnalytics() {
        analyticsComponent.analyticsUserUseCase.trackUser(userManager.session)
    }

    protected open fun configureAttendeeApi(): Single<Boolean> {
        AttendeeSyncManager.clearInstances()
        try {
            val attendeeApi = AttendeeSyncManager.getInstance()
            // The session check runs only for an external-auth API with an external user id and no
            // sync token. Every other case emits true at once.
            return if (attendeeApi is ExternalAuthBase && !attendeeApi.hasSyncToken() && attendeeApi.hasExternalUserId()) {
                Single.create<Boolean> { emitter ->
                    attendeeApi.checkSessionAllowed { allowed ->
                        // A session that is no longer allowed is logged out
                        if (allowed == false) {
                            AttendeeSyncManager.getInstance().logout()
                            ActionRouter.routeDefault(Nav("/login"))
                        }
                        // True is emitted whether or not the session was allowed. A null answer is
                        // handled like an allowed one.
                        emitter.onSuccess(true)
                    }
                }
            } else {
                Single.just(true)
            }
        } catch (ex: Exception) {
            // An exception during setup is only logged, and the method falls through to true so
            // selection still completes.
            Logger.debug("DefaultEventSelectionUseCase", "Error in configureAttendeeApi " + ex.message)
        }
        return Single.just(true)
    }

    protected open fun registerEvent(event: EventDTO) {
        // Fire-and-forget: errors become completion, and selectEvent does not wait for the result.
        component.getRouter().eventAccessed(event).onErrorComplete().subscribe()
    }

    protected open fun selectEvent(event: EventDTO): Single<EventStatus> {
        // An event can be opened when isEventRestricted is true, meaning it is live or the debug
        // flag shows coming-soon events. Otherwise a start before now gives ErrorPastEvent and any
        // later start gives ErrorUpcomingEvent.
        if (!isEventRestricted(event)) {
            // Clear the current selection before reporting why the event can't be opened
            clearStatus()
            return if (event.getStartDate().isBefore(ZonedDateTime.now())) {
                Single.just(EventStatus.ErrorPastEvent) // Past
            } else {
                Single.just(EventStatus.ErrorUpcomingEvent) // coming-soon
            }
        }

        if (requiresAppUpgrade(event)) {
            return Single.just(EventStatus.ErrorAppUpgradeRequired)
        }

        // A code equal to the one in the built app info means the event is already open, so no
        // switching side effects run again.
        if (event.eventCode == getSelectedEventId()) {
            return Single.just(EventStatus.Complete)
        }

        // Save the selected event
        saveSelectedEvent(event)
        registerEvent(event)

        initAnalytics()
        trackAnalytics()
        resetState()

        // Complete is emitted only after the attendee check's single succeeds. All steps above run
        // synchronously first.
        return configureAttendeeApi().map { EventStatus.Complete }
    }

    protected open fun isEventRestricted(event: EventDTO): Boolean {
        return event.isLive() || DebugSettings.isShowComingSoonEvents
    }

    protected open fun requiresAppUpgrade(event: EventDTO): Boolean {
        return component.createAnalytics().isUpgradeRequired(event)
    }

    protected open fun resetState() {
        FavoriteSyncApi.reset()
    }

    protected open fun initAnalytics() {
        ProductCore.getInstance().getComponent(BeaconComponent::class.java).progressBarElement.start()
    }

    protected open fun getSelectedEventId(): String? {
        return appInfoProvider.buildAppInfo().defaultEventCode
    }

    protected open fun getSelectedEventCode(): String? {
        return appInfoProvider.getDefaultEventCode()
    }

    /**
     * The same value that clearStatus sets to null.
     */
    protected open fun saveSelectedEvent(event: EventDTO) {
        appInfoProvider.setCurrentDbName(event.eventCode)
    }
}
