/*
 * Adds MapDialogFragment by hand to the started main activity's content view and waits for its
 * listener to be called. A rule starts the program behind the terms.
 */
package app.map.dialog

import androidx.fragment.app.FragmentActivity
import com.selbero.azimov.ProgramStart
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Maps: the map fragment, added bare with a listener the way its map screen adds it, shows on the main screen and
 * tells the listener once its activity is created, so that the screen can ask for the map (the map renderer's
 * stand-in, stubs/maps/MapRenderer, hands it over).
 */
@RunWith(RobolectricTestRunner::class)
class MapDialogJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun shownMapTellsItsListener() {
        val main = ProgramStart.start() as FragmentActivity
        var told = false
        // The callback only flips a local flag, which the wait below reads.
        val map = MapDialogFragment().apply { setDismissListener { told = true } }
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, map).commit()
        // told.takeIf { it } is null while told is false, so the wait ends only after the listener
        // ran.
        ProgramStart.await { told.takeIf { it } }
        // This also confirms the fragment is still attached to the activity after it called the
        // listener.
        ProgramStart.fragment(main, MapDialogFragment::class.java)
    }
}
