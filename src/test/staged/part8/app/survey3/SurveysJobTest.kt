package app.survey3

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.res.SurveysComponentApi
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Surveys through the program: the surveys component registered by the surveys module, and the
 * surveys screen opened by its route with the backend's demo survey.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class SurveysJobTest {
    @After
    fun stop() = ProgramStart.stop()

    private inline fun <reified T : Fragment> shown(activity: Activity): T? =
        (activity as FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<T>().firstOrNull()

    @Test
    fun component_isRegisteredWithTheProgram() {
        ProgramStart.start()
        assertNotNull(ProductCore.getInstance().getComponent(SurveysComponentApi::class.java).surveyRouter())
    }

    @Test
    fun survey_screenOpensFromItsRoute() {
        assertNotNull(shown<SurveyFragment>(ProgramStart.open("/surveys")))
    }
}
