/*
 * Turns lifecycle callbacks from every activity of the application into a stream of LifeCycle
 * values. The tracker registers itself in its constructor. Its PublishSubject gives each
 * subscriber only the events sent after it subscribes, with no replay. Events carry no activity
 * reference, so events from different activities cannot be told apart.
 */
package app.session2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Event bus for activity lifecycle events.
 */
class ActivityLifecycleTracker(application: Application) :
    Application.ActivityLifecycleCallbacks {

    private val subject = PublishSubject.create<LifeCycle>()

    val events: Observable<LifeCycle> get() = subject

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A non-null saved state means the activity is being recreated, which is reported as
        // CREATED_SAVED.
        if (savedInstanceState == null) {
            subject.onNext(LifeCycle.CREATED)
        } else {
            subject.onNext(LifeCycle.CREATED_SAVED)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        subject.onNext(LifeCycle.STARTED)
    }

    override fun onActivityResumed(activity: Activity) {
        subject.onNext(LifeCycle.RESUMED)
    }

    override fun onActivityPaused(activity: Activity) {
        subject.onNext(LifeCycle.PAUSED)
    }

    override fun onActivityStopped(activity: Activity) {
        // Stops during a configuration change such as a rotation are marked, so subscribers can
        // tell them apart from real stops.
        if (activity.isChangingConfigurations) {
            subject.onNext(LifeCycle.STOPPED_CONFIG_CHANGE)
        } else {
            subject.onNext(LifeCycle.STOPPED)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        subject.onNext(LifeCycle.DESTROYED)
    }

    enum class LifeCycle {
        CREATED,
        CREATED_SAVED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        STOPPED_CONFIG_CHANGE,
        DESTROYED
    }
}
