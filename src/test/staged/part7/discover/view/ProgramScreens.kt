package discover.view

import analytics.Nav
import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.util.ActionRouter
import com.selbero.azimov.ProgramStart

/** Part 7's job tests: a screen opened by its route in the running program, and waits on it. */
object ProgramScreens {

    /** Starts the program (or goes on from [from]), then routes to [route] the way a link or menu row does. */
    fun open(route: String, from: Activity? = null): FragmentActivity {
        val start = from ?: ProgramStart.start()
        ActionRouter.routeDefault(Nav(route))
        return (ProgramStart.awaitNextStarted(start)?.let { ProgramStart.follow(it) } ?: start) as FragmentActivity
    }

    /** Runs the main looper until [what] gives a value (15 s at most). */
    fun <T> await(what: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            ProgramStart.idle()
            what()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** The shown fragment of type [T] (nested ones too), once its view exists. */
    inline fun <reified T : Fragment> fragment(activity: FragmentActivity): T = await {
        activity.supportFragmentManager.fragments.flatMap { it.withChildren() }.filterIsInstance<T>().firstOrNull { it.view != null }
    }

    fun Fragment.withChildren(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.withChildren() }
}
