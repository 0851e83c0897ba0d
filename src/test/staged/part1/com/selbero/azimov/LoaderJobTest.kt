package com.selbero.azimov

import android.net.Uri
import app.setup.AppServices
import com.pritelor.core.model.ProductCore
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import terms.TermsOfServiceScreen

/**
 * The launcher job: with the terms accepted, Loader loads the event database from the event
 * backend (stand-in) and hands over to the main activity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class LoaderJobTest {

    @Before
    fun acceptTerms() {
        ProductCore.getInstance().getModule(TermsOfServiceScreen::class.java).createTosUseCase()
            .recordAcceptance(Uri.parse("https://terms.invalid/"))
    }

    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun loaderOpensTheEventDatabaseThenTheMainActivity() {
        val shown = ProgramStart.start()
        assertTrue("shown: $shown", shown is DualPanelActivity)
        val services = ProductCore.getInstance().getComponent(AppServices::class.java)
        assertNotNull(services.createLocalDataSource().database)
    }
}
