/*
 * Turns per-activity lifecycle events into app-level foreground and background analytics events.
 * Raw events pass through SequenceDebounce, which drops a complete activity-recreation sequence.
 * Starts and stops then become +1 and -1 steps, and their running sum counts visible activities.
 * The count becomes STARTED when above zero and STOPPED otherwise, and only changes of that state
 * reach trackLifecycleChange. Nothing is tracked until subscribe is called.
 */
package app.analytics

import app.session2.ActivityLifecycleTracker
import app.session2.ScreenView as AnalyticsComponent
import app.util.Logger
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Class responsible for tracking when the application goes in the foreground and background.
 */
open class AnalyticsLifecycleUseCase(
        private val analyticsComponent: AnalyticsComponent,
        private val activityMetrics: ActivityLifecycleTracker) {

    /**
     * Holds the single pipeline subscription; once it is set, further subscribe calls do nothing.
     */
    private var subscription: Disposable? = null
    // Lifecycle sequence of an activity being recreated, which is not a real foreground/background change
    private val lifecycleStates = listOf(
            ActivityLifecycleTracker.LifeCycle.STOPPED_CONFIG_CHANGE,
            ActivityLifecycleTracker.LifeCycle.DESTROYED,
            ActivityLifecycleTracker.LifeCycle.CREATED_SAVED,
            ActivityLifecycleTracker.LifeCycle.STARTED
                                            )

    open fun subscribe() {
        if (subscription == null) {
            // With the 5000 ms window, a config change whose four steps each arrive within 5 s of
            // the previous one is swallowed, so the count never dips.
            subscription = activityMetrics.events
                    .doOnNext { Logger.verbose(TAG, "Activity lifecycle: $it") }
                    .lift(SequenceDebounce(SEQUENCE_DEBOUNCE_INTERVAL_MILLIS, TimeUnit.MILLISECONDS, lifecycleStates))
                    .filter { it == ActivityLifecycleTracker.LifeCycle.STARTED || it == ActivityLifecycleTracker.LifeCycle
                            .STOPPED || it == ActivityLifecycleTracker.LifeCycle.STOPPED_CONFIG_CHANGE }
                    .map {
                        // Example: activity A starts (1), B starts (2), A stops (1): the count
                        // stays above zero, so no event follows; B stops (0) and a single STOPPED
                        // follows.
                        when (it) {
                            ActivityLifecycleTracker.LifeCycle.STARTED -> 1
                            ActivityLifecycleTracker.LifeCycle.STOPPED, ActivityLifecycleTracker.LifeCycle
                                    .STOPPED_CONFIG_CHANGE -> -1
                            else -> 0
                        }
                    }
                    // Running count of started activities
                    .scan { t1, t2 -> t1 + t2 }
                    .distinctUntilChanged()
                    .doOnNext { Logger.verbose(TAG, "Activity count: $it") }
                    .map {
                        // scan has no seed, so the first step passes as-is; a first STARTED gives
                        // 1 and reports the app opened.
                        if (it > 0)
                            ActivityLifecycleTracker.LifeCycle.STARTED
                        else
                            ActivityLifecycleTracker.LifeCycle.STOPPED
                    }
                    .distinctUntilChanged()
                    .doOnNext { Logger.verbose(TAG, "Application lifecycle: $it") }
                    .subscribeOn(Schedulers.computation())
                    .subscribe(
                            { trackLifecycleChange(it) },
                            { Logger.debug(TAG, it.message) })
        }
    }

    /**
     * Only STARTED and STOPPED produce an event, and both events carry empty properties.
     */
    private fun trackLifecycleChange(state: ActivityLifecycleTracker.LifeCycle) {
        val trackingEvent = when(state) {
            ActivityLifecycleTracker.LifeCycle.STARTED ->
                ApplicationOpenedEvent()
            ActivityLifecycleTracker.LifeCycle.STOPPED ->
                ApplicationBackgroundedEvent()
            else -> null
        }
        trackingEvent?.let { analyticsComponent.eventTracker.trackEvent(it) }
    }

    private class ApplicationOpenedEvent : TrackingEvent {
        override val name = "Application Opened"
        override val properties = emptyMap<String, Any>()
    }

    private class ApplicationBackgroundedEvent : TrackingEvent {
        override val name = "Application Backgrounded"
        override val properties = emptyMap<String, Any>()
    }

    companion object {
        private val TAG = "AnalyticsLifecycleUseCase"
        private const val SEQUENCE_DEBOUNCE_INTERVAL_MILLIS = 5000L
    }
}
