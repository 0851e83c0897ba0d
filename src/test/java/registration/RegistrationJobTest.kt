/*
 * Tests session registration against the backend, with terms accepted and the program started.
 * `offMain` runs a suspend call on a pool thread and polls until it is done, so the main looper
 * keeps running any work the call waits on. The first test expects a `RegistrationFailure` while
 * signed out. It then signs in through `ProxySignIn`, registers session 1 and cancels it, each
 * time reading the backend's record under the session's serial. The second test runs
 * `RegistrationActionUseCase` from a NotRegistered, Pending model and checks its last emitted
 * state.
 */
package registration

import app.content.Event
import app.registration2.RegistrationState
import app.registration3.RegistrationActionUseCase
import app.registration.RegistrationComponent
import backend.EventBackend
import backend.LoginAndProxyEndpoints
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import proxy.auth.ProxySignIn
import registration.action.RegistrationActionModel
import java.util.concurrent.CompletableFuture
import registration2.Registration
import registration2.RegistrationFailure
import registration2.RegistrationStatus

/**
 * Registration: signed out, the registration component of the program refuses; signed in through the
 * proxy (auth_source "proxy"), it registers a session and cancels it again at the proxy API
 * (LoginAndProxyEndpoints), and reads back what the backend keeps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class RegistrationJobTest {
    @After
    fun stop() = ProgramStart.stop()

    /** Runs a repository call off the main thread, whose looper keeps running meanwhile. */
    private fun <T> offMain(call: suspend () -> T): T {
        // `supplyAsync` runs on the common pool, and `runBlocking` bridges into the suspend call
        // there.
        val result = CompletableFuture.supplyAsync { runBlocking { call() } }
        // `get()` is reached only once the future is done. A failed call surfaces as an
        // `ExecutionException` wrapping the original error.
        return ProgramStart.await { result.takeIf { it.isDone } }.get()
    }

    @Test
    fun refusedSignedOutThenRegistersASessionAndCancelsIt() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        val repository = ProductCore.getInstance().getComponent(RegistrationComponent::class.java).getRegistrationRepositoryInstance()
        val session = ObjectIdentifier(ObjectType("session"), "1")
        // `runCatching` keeps that wrapped exception instead of ending the test.
        val refused = runCatching { offMain { repository.register(Registration(session, RegistrationStatus.Registered)) } }
        // The repository's `RegistrationFailure` sits in `cause` because `get()` wraps it.
        assertTrue(refused.exceptionOrNull()?.cause is RegistrationFailure)

        ProxySignIn.demo()
        // The backend keys registrations by the event's serial; an empty string is used when
        // `originalSerial` is null.
        val sessionSerial = Event(1L).originalSerial ?: ""
        val backend = EventBackend.get().part(LoginAndProxyEndpoints::class.java)

        val registered = offMain { repository.register(Registration(session, RegistrationStatus.Registered)) }
        assertEquals(RegistrationStatus.Registered, registered.status)
        assertEquals("Registered", backend.registration("demo@example.org", sessionSerial)!!.getString("status"))

        // Sending NotRegistered for a registered session must leave the backend record as
        // "Cancelled".
        offMain { repository.register(Registration(session, RegistrationStatus.NotRegistered)) }
        assertEquals("Cancelled", backend.registration("demo@example.org", sessionSerial)!!.getString("status"))
    }

    /** Registering through the registration action tells the attendee that they are registered. */
    @Test
    fun registeringThroughTheActionSaysRegistered() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        ProxySignIn.demo()
        val component = ProductCore.getInstance().getComponent(RegistrationComponent::class.java)
        // The analytics object is kept so that its `addSuccessMessage` can build the expected
        // success state below.
        val messages = component.createAnalytics()
        val useCase = RegistrationActionUseCase(messages, component.createSyncManager())
        val session = ObjectIdentifier(ObjectType("session"), "1")

        val states = offMain {
            // `toList` gathers every emitted state and `blockingGet` waits for completion, so
            // `last()` is the final state.
            useCase.execute(RegistrationActionModel(Registration(session, RegistrationStatus.NotRegistered), RegistrationState.Pending))
                .toList().blockingGet()
        }
        assertEquals(RegistrationStatus.Registered, states.last().registration.status)
        assertEquals(RegistrationState.Success(messages.addSuccessMessage()), states.last().state)
    }
}
