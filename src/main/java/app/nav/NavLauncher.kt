/*
 * Starts NavActivity for a navigation Uri with toolbar styling. Callers configure a Builder, whose
 * build() freezes the toolbar color resource ids and visibility flag into a Bundle. Each launch()
 * then copies those keys into a fresh Intent next to the Uri, so one launcher can start several
 * screens with the same styling.
 */
package app.nav

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.resources.ResourceIdsOne
import com.pritelor.core.activity.NavActivity

class NavLauncher private constructor(private val bundle: Bundle) {

    fun launch(context: Context, uri: Uri) {
        val intent = Intent(context, NavActivity::class.java)
        intent.putExtra("navigation", uri)
        intent.putExtras(bundle)
        ContextCompat.startActivity(context, intent, null)
    }

    class Builder {
        /**
         * Defaults come from ResourceIdsOne, so a Builder with no setter calls still yields a
         * complete Bundle with all three keys.
         */
        private var toolbarColorRes = ResourceIdsOne.toolbarColor
        private var toolbarTextColorRes = ResourceIdsOne.toolbarTextColor
        private var showToolBar = true

        fun setToolbarColorRes(colorRes: Int): Builder {
            toolbarColorRes = colorRes
            return this
        }

        fun setToolbarTextColorRes(colorRes: Int): Builder {
            toolbarTextColorRes = colorRes
            return this
        }

        fun setShowToolBar(show: Boolean): Builder {
            showToolBar = show
            return this
        }

        fun build(): NavLauncher {
            val bundle = Bundle()
            bundle.putInt("TOOL_BAR_COLOR_RES", toolbarColorRes)
            bundle.putInt("TOOL_BAR_TEXT_COLOR_RES", toolbarTextColorRes)
            bundle.putBoolean("SHOW_TOOL_BAR", showToolBar)
            return NavLauncher(bundle)
        }
    }
}
