package com.selbero.azimov

import android.net.Uri
import analytics.Nav
import app.model.Alignment
import app.util.ActionRouter
import com.pritelor.core.model.ProductCore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import terms.TermsOfServiceScreen

/**
 * The main screen job: a registered Screen opens by its route in the main activity's panel, and
 * back leaves it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class MainScreenJobTest {

    @Before
    fun acceptTerms() {
        ProductCore.getInstance().getModule(TermsOfServiceScreen::class.java).createTosUseCase()
            .recordAcceptance(Uri.parse("https://terms.invalid/"))
    }

    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun routeOpensTheRegisteredScreenAndBackLeavesIt() {
        val main = ProgramStart.start() as DualPanelActivity
        val route = Nav("/schedulev2")
        ActionRouter.routeDefault(route)
        val next = ProgramStart.awaitNextStarted(main)
        val screen = if (next != null) ProgramStart.follow(next) as DualPanelActivity else main
        val fragment = screen.findPanelFragment(Alignment.left)
        assertNotNull(fragment)
        assertEquals(route.className, fragment!!.javaClass.name)

        screen.onBackPressed()
        ProgramStart.idle()
        assertTrue(screen.isFinishing || screen.findPanelFragment(Alignment.left)?.javaClass?.name != route.className)
    }
}
