/*
 * Drives the status bar color while the drawer slides. attach() makes the window draw under a
 * transparent status bar, registers this helper as the drawer listener and sizes the drawer's
 * padding view. onDrawerSlide then turns the slide offset into an alpha on primaryColor. Setting
 * activity loads both colors, so attach() has to run, or activity has to be set, before slides
 * change the color. The colors and drawables it writes are inherited from
 * DrawerStatusBarController.
 */
package app.discover.state2

import android.content.Context
import android.view.View
import android.view.animation.Interpolator
import androidx.core.graphics.ColorUtils
import androidx.core.math.MathUtils
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.core.view.updateLayoutParams
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import app.content.Theme
import app.schedule.ColorResources
import app.schedule.IdResources
import app.today.DrawerStatusBarController

/**
 * Manages the status bar color while the drawer menu slides: it starts out transparent and fades
 * towards the primary color as the drawer opens.
 */
class JourneyMoreHelper(context: Context) : DrawerStatusBarController(context) {
    /**
     * Assigning null keeps the last colors; only a non-null activity reloads them and repaints
     * primaryDrawable.
     */
    override var activity: FragmentActivity? = null
        set(activity) {
            field = activity
            if (activity != null) {
                secondaryColor = activity.getColor(ColorResources.statusBarSecondary)
                primaryColor = Theme.getColor(activity, ColorResources.statusBarPrimary)
                primaryDrawable.setColor(primaryColor)
            }
        }
    private var interpolator: Interpolator = FastOutSlowInInterpolator()
    /**
     * Zero means not yet measured, and onDrawerSlide then recomputes it from the activity.
     */
    private var drawerSlideDistance: Int = 0

    fun attach(activity: FragmentActivity) {
        this.activity = activity
        this.interpolator = FastOutSlowInInterpolator()
        // Full fade distance is three action bar heights, e.g. a 56px bar gives 168px.
        this.drawerSlideDistance = getActionBarHeight(activity) * 3

        activity.window?.apply {
            // Lets content draw behind the status bar, which starts out transparent.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Takes the drawable's current color, which onDrawerSlide keeps overwriting, so it is
            // transparent only before the first slide.
            statusBarColor = transparentDrawable.color
        }

        // The action bar is handed the same drawable whose color onDrawerSlide later changes.
        applyToActionBar(activity, transparentDrawable)

        val drawerLayout = activity.findViewById<DrawerLayout>(IdResources.drawerLayout)
            ?.apply {
                // Hide the drawer's padding view and listen to drawer events.
                findViewById<View>(IdResources.leftDrawerViewPadding)?.visibility = View.GONE
                // Slide events only reach this helper once it is registered here.
                addDrawerListener(this@JourneyMoreHelper)
            }

        // Size the left drawer's padding view to the status bar height plus the action bar height.
        drawerLayout?.run {
            // The insets are read from the left drawer view, so the padding follows the device's
            // real top inset rather than a fixed value.
            findViewById<View>(IdResources.leftDrawer).apply {
                // E.g. a 24px top inset plus a 56px action bar gives an 80px padding view.
                val statusBarHeight = rootWindowInsets.systemWindowInsetTop + getActionBarHeight(activity)
                findViewById<View>(IdResources.leftDrawerViewPadding)
                    .updateLayoutParams { height = statusBarHeight }
            }
        }
    }

    fun onDrawerSlide(offset: Int) {
        // Without an activity there is no window to color, so slides are ignored.
        activity ?: return

        // Recomputed when attach() has not set it, as long as an activity is present.
        if (drawerSlideDistance == 0) {
            // Stays 0 when there is still no activity.
            drawerSlideDistance = activity?.let { getActionBarHeight(it) * 3 } ?: 0
        }
        // The fraction offset / distance goes through the interpolator, e.g. 84 / 168 = 0.5. The
        // result times 255 is the alpha applied to primaryColor.
        val alpha =
            (MathUtils.clamp(interpolator.getInterpolation(offset / drawerSlideDistance.toFloat()), 0F, 1F) * 255).toInt()
        // Offset 0 gives alpha 0, a fully transparent bar, and offsets at or past the distance
        // clamp to 255; the drawable handed out in attach() gets the same color, so it matches the
        // status bar.
        val compositeColor = ColorUtils.setAlphaComponent(primaryColor, alpha).also {
            transparentDrawable.setColor(it)
        }
        activity?.window?.statusBarColor = compositeColor
    }
}
