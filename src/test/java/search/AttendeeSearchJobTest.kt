/*
 * Drives the whole program under Robolectric to sign an attendee in through the login dialog and
 * then search the attendee tab. The test fills the dialog's fields and clicks sign in. It then
 * waits until the login callback has accepted and the sync manager reports a full sync. Next it
 * routes to the search screen with a single tab of search type "a", submits a name and waits for a
 * matching name among the visible texts.
 */
package search

import android.net.Uri
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import app.content.CachePrefs
import app.resources.ResourceIds2
import app.resources.Settings
import app.sync.AttendeeSyncManager
import app.sync.LoginForm
import com.google.android.material.textfield.TextInputLayout
import com.selbero.azimov.ProgramStart
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import search.ui.AttendeeSearchFragment

/**
 * Attendee search: an attendee signs in through the program's login form (AttendeeSyncManager.startLogin), which
 * syncs the attendee list; SearchFragmentProvider offers the "a" tab once the attendee is fully synced (sync token +
 * attendee list database) and may see the attendee list (the login's attendee.list permission), and a search there
 * lists the matching attendees.
 */
@RunWith(RobolectricTestRunner::class)
class AttendeeSearchJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    /** The attendee tab is offered to a signed-in attendee (the login's permissions let them see the attendee list). */
    @Test
    fun aSignedInAttendeeSearchesTheAttendees() {
        val main = ProgramStart.start() as FragmentActivity
        // These settings are written before startLogin is called, so any read of them during the
        // login sees these values.
        CachePrefs.getInstance().putString(Settings.cacheKey("auth_source"), "eventbase")
        CachePrefs.getInstance().putBoolean(Settings.cacheKey("CONFIG_login_magic_link_enabled"), false)
        // Cleared so the getInstance calls below do not reuse a manager left over from an earlier
        // test.
        AttendeeSyncManager.clearInstances()
        var accepted = false
        AttendeeSyncManager.getInstance().startLogin(main, object : AttendeeSyncManager.SyncResultCallback {
            override fun onFailure() {}
            override fun onDeclined() {}
            override fun onAccepted(wasNewLogin: Boolean) { accepted = true }
        })
        // await keeps polling until its block returns non-null; here the block yields the dialog
        // once a fragment tagged "login" exists and shows it.
        val form = ProgramStart.await { (main.supportFragmentManager.findFragmentByTag("login") as? LoginForm.LoginDialogFragment)?.dialog }
        form.findViewById<TextInputLayout>(ResourceIds2.usernameLayout).editText!!.setText("demo@example.org")
        form.findViewById<TextInputLayout>(ResourceIds2.passwordLayout).editText!!.setText("demo")
        form.findViewById<Button>(ResourceIds2.signInButton).performClick()
        // takeIf turns false into null, so await goes on until the callback has set accepted and a
        // full sync is also reported.
        ProgramStart.await { accepted.takeIf { it && AttendeeSyncManager.getInstance().isFullySynced } }

        // search_tabs is a URL-encoded JSON array; this one holds a single tab whose results URL
        // carries search_type=a.
        val activity = ProgramStart.route("/search?search_tabs=" + Uri.encode("""[{"url":"/search_results?search_type=a","title":"People"}]"""), main)
        val search = ProgramStart.fragment(activity, SearchFragment::class.java)
        // Looked up only so the attendee tab is known to exist before the query is submitted; the
        // result is unused.
        ProgramStart.fragment(activity, AttendeeSearchFragment::class.java)
        search.onQueryTextSubmit("Dana")
        ProgramStart.await { ProgramStart.visibleTexts(activity).takeIf { texts -> texts.any { "Dana Smith" in it } } }
    }
}
