/*
 * Drives AttendeeLogoutObservable through the app's EventBus. One subscriber subscribes on the
 * test thread and stays; a second subscribes on a worker thread and is disposed on the test thread
 * before the main looper runs. ProgramStart.idle() then drains the looper, so every posted
 * registration or unregistration has run before the logout is posted.
 */
package app.datastore

import app.bus.EventBus
import app.sync.AttendeeSyncManager
import backend.EventBackend
import com.selbero.azimov.ProgramStart
import io.reactivex.disposables.Disposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * The attendee-logout stream (the registration's user database follows it): a logout reaches a
 * subscriber that stays; one subscribed off the main thread and disposed on it before its posted
 * registration ran is neither unregistered (Otto: "Missing event handler") nor registered later.
 */
@RunWith(RobolectricTestRunner::class)
class AttendeeLogoutObservableTest {
    @After
    fun stop() = EventBackend.stop()

    @Test
    fun aLogoutReachesOnlySubscribersStillThere() {
        val stays = AtomicInteger()
        val left = AtomicInteger()
        AttendeeLogoutObservable().subscribe { stays.incrementAndGet() }
        var disposable: Disposable? = null
        // join waits for the worker, so disposable is set before it is read and disposed.
        thread { disposable = AttendeeLogoutObservable().subscribe { left.incrementAndGet() } }.join()
        disposable!!.dispose()
        ProgramStart.idle()

        EventBus.post(AttendeeSyncManager.LogoutCompletedEvent())
        assertEquals(2, stays.get())
        assertEquals(1, left.get())
    }
}
