/*
 * Every test runs behind the accepted terms and goes through Loader in its own way. The first
 * starts the program normally. The second ends the backend before building Loader, then brings it
 * back before pressing OK. The third opens a deep link. The offline test depends on that order:
 * the backend must be gone when Loader first loads and back before OK retries.
 */
package com.selbero.azimov

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.resources.R
import app.setup.AppServices
import com.pritelor.core.model.ProductCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The launcher job: with the terms accepted, Loader loads the event database from the event
 * backend (stand-in) and hands over to the main activity; when the event can't be loaded it shows
 * the event error, whose OK loads the event guide again; a link it can't follow is reported and the
 * start goes on.
 */
@RunWith(RobolectricTestRunner::class)
class LoaderJobTest {

    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun loaderOpensTheEventDatabaseThenTheMainActivity() {
        // start returns the activity that is shown once loading ends.
        val shown = ProgramStart.start()
        assertTrue("shown: $shown", shown is DualPanelActivity)
        val services = ProductCore.getInstance().getComponent(AppServices::class.java)
        // A non-null database shows that the event database was opened during the start.
        assertNotNull(services.createLocalDataSource().database)
    }

    @Test
    fun offlineTheLoaderShowsTheEventErrorAndOkTriesAgain() {
        // Stopped before Loader is built, so its first load finds no backend.
        ProgramStart.stop() // no event backend: the device is offline
        val loader = Robolectric.buildActivity(Loader::class.java).setup().get()
        // The block yields null until a dialog is showing. The cast is to the androidx
        // AlertDialog.
        val dialog = ProgramStart.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as AlertDialog
        // The dialog's message must be the app's invalid-event string.
        assertEquals(loader.getString(R.string.event_error_invalid), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // Brought back before OK, so the retry that OK starts can reach the backend.
        ProgramStart.host() // online again
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The next activity Loader starts must be the main activity.
        assertEquals(DualPanelActivity::class.java.name, ProgramStart.awaitNextStarted(loader)?.component?.className)
    }

    @Test
    fun linkToAnUnknownEventIsReportedAndTheStartGoesOn() {
        // The link names an event the backend does not have.
        val shown = ProgramStart.open("/event/nosuch/sessions")
        // The failure is shown as a toast with the login-failed string, and the start still
        // reaches the main activity.
        assertEquals(shown.getString(R.string.passwordless_login_failed), ShadowToast.getTextOfLatestToast())
        assertTrue("shown: $shown", shown is DualPanelActivity)
    }
}
