/*
 * Tests the registration takeover path. A model in Conflicted state wants session 2 while session
 * 1 is held, and it must be accepted by `shouldQueue` on the action registry. Queuing it shows an
 * AlertDialog with the drop/swap confirmation message. Clicking the positive button hands the
 * action back through the callback, now in ResolveConflict state with the same conflict.
 */
package registration.takeover

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.action.Action
import app.action.ActionRegistries
import app.actions.ActionComponent
import app.registration2.RegistrationState
import app.resources.R
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import registration.action.RegistrationActionModel
import registration2.ConflictingRegistrations
import registration2.Registration
import registration2.RegistrationStatus

/**
 * Registration takeover: a registration that overlaps one the attendee holds is handed, through the
 * action registry that the program fills at start, to the takeover, which asks to drop/swap; Swap
 * resolves the conflict with the same registrations.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrationTakeOverJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun conflictAsksToSwapAndSwapResolvesIt() {
        val activity = ProgramStart.start()
        val registry = ProductCore.getInstance().getComponent(ActionComponent::class.java).actionRegistry
        val wanted = Registration(ObjectIdentifier(ObjectType("session"), "2"), RegistrationStatus.Registered)
        val held = Registration(ObjectIdentifier(ObjectType("session"), "1"), RegistrationStatus.Registered)
        // The conflict adds the wanted session and removes the held one; the expected
        // ResolveConflict state must carry this same object.
        val conflict = ConflictingRegistrations(add = listOf(wanted), remove = listOf(held))
        val action = RegistrationActionModel(wanted, RegistrationState.Conflicted(conflict))

        // The registry must take this conflicted action for queuing before it is queued.
        assertTrue(ActionRegistries.shouldQueue(registry, action))
        var back: Action? = null
        // The callback stores whatever action the takeover hands back; it is checked after the
        // click.
        ActionRegistries.queue(registry, activity, action) { back = it }
        // Polls until the latest dialog is showing; the cast fails the test if it is not an
        // AlertDialog.
        val dialog = ProgramStart.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as AlertDialog
        assertEquals(activity.getString(R.string.dropswap_confirmation_message),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // The positive button is the one whose click must lead to ResolveConflict below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the click's work run before the returned action is read.
        ProgramStart.idle()
        assertEquals(RegistrationState.ResolveConflict(conflict), (back as RegistrationActionModel).state)
    }
}
