/*
 * Nothing here starts the program: running under HostController, the application's own startup has
 * already built the product before the test body runs. The test reads what that startup left: the
 * product's class, two components, the route of one Screen, and the notification channel. The stop
 * after each test ends that program.
 */
package com.pritelor.core.model

import android.app.NotificationManager
import android.content.Context
import analytics.Nav
import androidx.test.core.app.ApplicationProvider
import app.actions.ActionComponent
import app.util.NotificationHelper
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import navigation.NavigationComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import terms.TermsOfServiceFragment
import terms.TermsOfServiceScreen

/**
 * The start job: the Application (Controller) creates the product by reflection (ProductCustom of
 * the app's package), registers its components and Screens, runs startup() (notification channel,
 * each Screen's path becomes a route).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class StartJobTest {

    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun applicationStartsTheProductWithComponentsScreensAndChannel() {
        val product = ProductCore.getInstance()
        // The product is created by class name, so its runtime class shows which product was
        // chosen.
        assertEquals("app.resources.ProductCustom", product.javaClass.name)
        assertNotNull(product.getComponent(NavigationComponent::class.java))
        assertNotNull(product.getComponent(ActionComponent::class.java))

        // getModule returns the registered terms Screen, whose path is then resolved like any
        // route.
        val terms = product.getModule(TermsOfServiceScreen::class.java)
        // Nav resolves a path to a fragment class. The terms path must resolve to the terms
        // fragment, showing startup made the path a route.
        assertEquals(TermsOfServiceFragment::class.java.name, Nav(terms.path).className)

        val context = ApplicationProvider.getApplicationContext<Context>()
        val manager = context.getSystemService(NotificationManager::class.java)
        // The channel exists only once startup has created it under the helper's default id.
        assertNotNull(manager.getNotificationChannel(NotificationHelper.defaultChannelId))
    }
}
