/*
 * Describes a screen to show: a nav, plus an optional fragment and mode that are both resolved
 * lazily on first read, and flags for the back stack and interstitial display.
 */
package app.nav

import analytics.Nav
import androidx.fragment.app.Fragment
import app.model.SyncMode
import app.adapter.BackHandler

/**
 * A request to show a screen: its [nav] (path and parameters) and the fragment that the path names,
 * made on first use. Posted on the event bus, or rendered by NavActivity.
 */
open class NavCommand @JvmOverloads constructor(val nav: Nav?, fragment: Fragment? = null, mode: SyncMode? = null) {

    constructor(fragment: Fragment, mode: SyncMode) : this(null, fragment, mode)

    /**
     * Created once, on first read; if no fragment was given and nav is null, it stays null.
     */
    val fragment: Fragment? by lazy { fragment ?: nav?.createFragment() }

    /** Where the screen opens: the given mode, else the scope its fragment declares (BackHandler). */
    val mode: SyncMode by lazy { mode ?: (this.fragment as? BackHandler)?.scope ?: SyncMode.INDEPENDENT }

    val path: String?
        get() = nav?.path

    /** True once [addToHistory] asked for the screen to go on the back stack. */
    var addToBackStack: Boolean = false
        private set

    /**
     * The only flag that can be set directly; the others change only through addToHistory and
     * setInterstitial, and never go back to false.
     */
    var isAnimated: Boolean = true

    var isInterstitial: Boolean = false
        private set

    /** A screen that replaces the shown one keeps it on the back stack. */
    val isReplace: Boolean
        get() = addToBackStack

    fun addToHistory() {
        addToBackStack = true
    }

    fun setInterstitial() {
        isInterstitial = true
    }
}
