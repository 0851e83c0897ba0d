/*
 * Starts the program and reaches the surveys module through ProductCore in two ways: as a
 * component whose router must exist, and as a drawer-menu view holder from the feature's factory,
 * which is bound to a drawer item and then clicked. ProgramStart.stop runs after each test, so
 * every test starts its own program.
 */
package app.survey3

import analytics.Nav
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.drawer.DrawerMenuItem
import app.extensions.getScreenComponent
import app.navmenu.MenuDrawerTheme
import app.res.SurveysComponentApi
import app.res.SurveysFeatureApi
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Surveys through the program: the surveys component registered by the surveys module, and the
 * surveys menu entry (SurveysMenuItemViewHolder of the registered surveys Screen), which points at
 * the current event and opens the surveys screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class SurveysJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun component_isRegisteredWithTheProgram() {
        ProgramStart.start()
        // Only checks that the router exists once the program has started.
        assertNotNull(ProductCore.getInstance().getComponent(SurveysComponentApi::class.java).surveyRouter())
    }

    @Test
    fun menuEntry_pointsAtTheEventAndOpensTheSurveys() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        // The view holder is inflated with the activity's inflater into a detached FrameLayout.
        val entry = ProductCore.getInstance().getScreenComponent(SurveysFeatureApi::class.java).viewHolderFactory
            .create(LayoutInflater.from(main), FrameLayout(main))
        // The item starts with empty options; the check below shows that bind writes obj_types
        // into them.
        val item = DrawerMenuItem(1, "", "Surveys", Nav("/surveys"), JSONObject(), 0, null)
        entry.bind(item, MenuDrawerTheme(main))
        assertEquals("Surveys", entry.getTitleView()?.text.toString())
        assertEquals("event", item.options.getString("obj_types"))

        // A click can start a new activity or swap in the fragment on main itself; when no new
        // activity starts, awaitNextStarted gives null and the SurveyFragment is looked up on
        // main.
        entry.itemView.performClick()
        val next = ProgramStart.awaitNextStarted(main)
        ProgramStart.fragment(if (next != null) ProgramStart.follow(next) else main, SurveyFragment::class.java)
    }
}
