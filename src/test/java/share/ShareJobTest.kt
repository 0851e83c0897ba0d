/*
 * Checks two ways the program shares content through the system chooser. The first test builds a
 * share action for session 1 and toggles it from its loaded state to its invoked state. It then
 * queues the action on the registry taken from the action component and inspects the chooser
 * intent that was started. The second test opens the about screen, clicks its tell-a-friend row
 * and inspects the chooser's text.
 */
package share

import android.content.Intent
import android.widget.TextView
import androidx.core.view.allViews
import androidx.fragment.app.FragmentActivity
import app.action.Action
import app.action.ActionRegistries
import app.actions.ActionComponent
import app.resources.StringIds
import app.share3.StateToggler
import app.ui2.AboutFragment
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
        // Start is needed both for the activity that hosts the chooser and for the registered
        // action component.
        val activity = ProgramStart.start() as FragmentActivity
        val registry = ProductCore.getInstance().getComponent(ActionComponent::class.java).actionRegistry
        val loaded = ShareAction(ObjectIdentifier(ObjectType("session"), "1"))

        // A tap: the executor turns Loaded into Invoked, which the handler takes.
        val invoked = StateToggler().execute(loaded).blockingFirst()
        // Asserted before queueing, so a failure here points at the registry's queue check rather
        // than at the chooser.
        assertTrue(ActionRegistries.shouldQueue(registry, invoked))
        var back: Action? = null
        // The callback gets the handled action; back stays null until then, which is what await
        // polls below.
        ActionRegistries.queue(registry, activity, invoked) { back = it }

        assertEquals(invoked, ProgramStart.await { back })
        // Robolectric records started activities; the next one must be a chooser that wraps the
        // send intent in EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Only the start of the shared text is checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Opening Keynote"))
    }

    /** About -> "Tell a friend": the chooser's text names the event and links to the app. */
    @Test
    fun tellAFriendSharesTheEventAndItsLink() {
        val activity = ProgramStart.route("/about?title=About", null)
        val list = ProgramStart.fragment(activity, AboutFragment::class.java).listView
        // The rows are built straight from the adapter, and the first row whose view tree holds a
        // TextView with exactly this title is clicked.
        val title = activity.getString(StringIds.tell_a_friend_title)
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
            .first { row -> row.allViews.any { it is TextView && it.text.toString() == title } }.performClick()
        val text = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text is the failure message, so a miss shows what was sent; the text must
        // name the event and contain the store link for this package.
        assertTrue(text, "DevCon 2026" in text && "https://play.google.com/store/apps/details?id=" + activity.packageName in text)
    }
}
