package share

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.action.Action
import app.action.ActionRegistries
import app.actions.ActionComponent
import app.share3.StateToggler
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
import org.robolectric.Shadows.shadowOf

/**
 * Share: the share action that the program registers at start shares a session's title and link
 * through the system chooser (preview off, the default).
 */
@RunWith(RobolectricTestRunner::class)
class ShareJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun tappedShareOpensTheChooserWithTheSession() {
        val activity = ProgramStart.start() as FragmentActivity
        val registry = ProductCore.getInstance().getComponent(ActionComponent::class.java).actionRegistry
        val loaded = ShareAction(ObjectIdentifier(ObjectType("session"), "1"))

        // A tap: the executor turns Loaded into Invoked, which the handler takes.
        val invoked = StateToggler().execute(loaded).blockingFirst()
        assertTrue(ActionRegistries.shouldQueue(registry, invoked))
        var back: Action? = null
        ActionRegistries.queue(registry, activity, invoked) { back = it }

        assertEquals(invoked, ProgramStart.await { back })
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Opening Keynote"))
    }
}
