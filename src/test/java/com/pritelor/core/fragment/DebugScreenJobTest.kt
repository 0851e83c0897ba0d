/*
 * Each call to enter builds a new Debug_Activity, types a code into its unlock dialog and confirms
 * it. It then returns the DebugFragment's view, whose visibility shows the result. Because every
 * call has its own activity, the accepted code is tried on a screen that is still hidden, not one
 * the wrong code already touched.
 */
package com.pritelor.core.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import com.selbero.azimov.debug.Debug_Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The debug screen: Debug_Activity hosts DebugFragment, hidden behind its unlock dialog; a wrong
 * code keeps it hidden, the right one shows it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class DebugScreenJobTest {

    private fun enter(code: String): View {
        // setup drives the activity through create, start and resume, which shows the unlock
        // dialog.
        val activity = Robolectric.buildActivity(Debug_Activity::class.java).setup().get()
        ProgramStart.idle()
        // The cast is to the platform AlertDialog, the dialog class the unlock prompt is expected
        // to use.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The code is typed into the first EditText found in the dialog's view tree.
        findEdit(dialog.window!!.decorView).setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the confirmation's work run before the fragment's view is read.
        ProgramStart.idle()
        // first throws if the activity holds no DebugFragment.
        val fragment = activity.supportFragmentManager.fragments.first { it is DebugFragment }
        return fragment.requireView()
    }

    /**
     * Searches depth first. A leaf that is not an EditText fails the ViewGroup cast, and
     * runCatching turns that into null, so such leaves are skipped. first throws when the tree has
     * no EditText at all.
     */
    private fun findEdit(view: View): EditText =
        if (view is EditText) view
        else (0 until (view as android.view.ViewGroup).childCount).asSequence()
            .mapNotNull { runCatching { findEdit(view.getChildAt(it)) }.getOrNull() }.first()

    @Test
    fun unlockCodeShowsTheDebugScreen() {
        // The wrong code is tried first; the accepted code then unlocks its own new screen.
        assertEquals(View.GONE, enter("wrong").visibility)
        assertEquals(View.VISIBLE, enter("st0rmcl0ud").visibility)
    }
}
