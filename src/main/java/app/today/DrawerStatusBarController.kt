/*
 * Sets action bar and status bar colours for an activity with a drawer. An open drawer shows the
 * primary drawable with the secondary status colour, and a closed drawer goes back to
 * transparentDrawable. attachActivity must run first: it stores the activity, refreshes the
 * colours, sets a layout-fullscreen window and replaces scrollListener with one that fades
 * transparentDrawable toward the primary colour as a list scrolls. That drawable is shared, so the
 * closed-drawer and applyTransparentBar states show whatever alpha scrolling last set.
 * clearActivity drops the activity and swaps in a do-nothing listener.
 */
package app.today

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Interpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.content.Theme
import app.schedule.ColorResources
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.core.math.MathUtils

open class DrawerStatusBarController(context: Context) : DrawerLayout.DrawerListener {
    /**
     * Replaced on each updateActivity call, so a RecyclerView must get the value read after
     * attachActivity or clearActivity; the initial listener does nothing.
     */
    var scrollListener: RecyclerView.OnScrollListener = InitialScrollListener()
        private set
    protected open var activity: FragmentActivity? = null
    /**
     * The scroll listener changes this drawable, so despite its name it holds the current faded
     * primary colour.
     */
    protected val transparentDrawable = ColorDrawable(Color.TRANSPARENT)
    protected val primaryDrawable = ColorDrawable(context.getColor(ColorResources.PRIMARY_COLOR))
    protected var primaryColor = context.getColor(ColorResources.PRIMARY_COLOR)
    protected var secondaryColor = context.getColor(ColorResources.SECONDARY_COLOR)

    override fun onDrawerOpened(drawerView: View) {
        activity?.let {
            applyToActionBar(it, primaryDrawable)
            it.window?.statusBarColor = secondaryColor
        }
    }

    override fun onDrawerClosed(drawerView: View) {
        activity?.let { activity ->
            drawerView.post {
                // Posted to the drawer view's queue rather than run inside the callback; the
                // status bar takes the drawable's current, possibly faded, colour.
                applyToActionBar(activity, transparentDrawable)
                activity.window.statusBarColor = transparentDrawable.color
            }
        }
    }

    override fun onDrawerStateChanged(newState: Int) {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    fun attachActivity(activity: FragmentActivity) {
        updateActivity(activity)
        activity.window?.apply {
            // Lets content lay out behind the status bar, so the transparent bar shows the list
            // beneath it.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarColor = Color.TRANSPARENT
        }
    }

    fun applyTransparentBar() {
        activity?.let { activity ->
            applyToActionBar(activity, transparentDrawable)
            activity.window?.statusBarColor = transparentDrawable.color
        }
    }

    /**
     * Uses the framework action bar if there is one, otherwise the AppCompat support bar; hiding
     * the title and setting elevation to 0 removes the title and shadow.
     */
    protected fun applyToActionBar(activity: FragmentActivity, bg: Drawable) {
        val actionBar = activity.actionBar
        if (actionBar != null) {
            actionBar.apply {
                setDisplayShowTitleEnabled(false)
                setBackgroundDrawable(bg)
                elevation = 0f
            }
        } else {
            (activity as? AppCompatActivity)?.supportActionBar?.apply {
                setDisplayShowTitleEnabled(false)
                setBackgroundDrawable(bg)
                elevation = 0f
            }
        }
    }


    protected open fun updateActivity(activity: FragmentActivity?) {
        this.activity = activity

        activity?.apply {
            secondaryColor = getColor(ColorResources.SECONDARY_COLOR)
            primaryColor = Theme.getColor(activity, ColorResources.PRIMARY_COLOR)
            primaryDrawable.color = primaryColor
            // Fades the bar colour in over three action bar heights of scrolling
            scrollListener = object : RecyclerView.OnScrollListener() {
                private val interpolator: Interpolator = FastOutSlowInInterpolator()
                private var scrollThreshold = 3 * getActionBarHeight(activity)
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // getActionBarHeight returns 0 when no action bar is found, so the threshold
                    // is worked out again on each scroll until it is nonzero.
                    if (scrollThreshold == 0) {
                        scrollThreshold = 3 * getActionBarHeight(activity)
                    }
                    val point = recyclerView.computeVerticalScrollOffset().toFloat()
                    // Example: a bar height of 56 px gives a threshold of 168. An offset of 336
                    // gives a ratio of 2, which ends as alpha 1, so the colour gets alpha 255 and
                    // the bar is fully primary. An offset of 0 leaves alpha 0.
                    val alpha = MathUtils.clamp(interpolator.getInterpolation(point / scrollThreshold), 0f, 1f)
                    var newColor = primaryColor
                    newColor = ColorUtils.setAlphaComponent(newColor, (alpha * 255).toInt())
                    transparentDrawable.color = newColor
                    activity.window?.statusBarColor = newColor
                }
            }
        } ?: run {
            scrollListener = NoOpScrollListener()
        }

    }

    fun clearActivity() {
        updateActivity(null)
    }

    protected fun getActionBarHeight(activity: FragmentActivity): Int {
        val actionBar = activity.actionBar
        if (actionBar != null) {
            return actionBar.height
        }
        return (activity as? AppCompatActivity)?.supportActionBar?.height ?: 0
    }

    internal inner class InitialScrollListener : RecyclerView.OnScrollListener()

    internal inner class NoOpScrollListener : RecyclerView.OnScrollListener()
}
