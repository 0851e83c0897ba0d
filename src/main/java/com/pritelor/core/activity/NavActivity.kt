/*
 * Hosts one fragment container that NavPresenter drives. onCreate styles the toolbar from intent
 * extras, attaches itself as the presenter's view, and then either rebuilds state from the saved
 * Bundle or asks the presenter to load the intent's Uri. The presenter answers through render,
 * which stores each state in currentState. onSaveInstanceState writes currentState under the
 * companion keys that restoreState reads.
 */
package com.pritelor.core.activity

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import analytics.Nav
import app.nav.NavPresenter
import app.nav.NavView
import app.nav.NavViewState
import app.nav.ToolbarStyle
import resources.R
import navigation.BackHandler
import app.nav.NavCommand
import ui.feedback.FeedbackFactory
import ui.theme.ActivityThemer

class NavActivity : AppCompatActivity(), NavView {

    private lateinit var themer: ActivityThemer
    private lateinit var theme: ToolbarStyle
    private lateinit var toolbar: Toolbar
    private lateinit var tvDebug: TextView

    private val navigator = NavPresenter()
    private lateinit var currentState: NavViewState

    override fun onCreate(savedInstanceState: Bundle?) {
        // theme and themer must exist before setupViews reads them, or the lateinit access throws.
        setupThemer()
        super.onCreate(savedInstanceState)
        setupViews()
        // The view is attached before applyState, which may call navigator.load.
        navigator.setView(this)
        currentState = restoreState(savedInstanceState)
        applyState(currentState)
    }

    override fun onDestroy() {
        super.onDestroy()
        navigator.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_LOADING, currentState.loading)
        outState.putString(KEY_TITLE, supportActionBar?.title.toString())
        outState.putString(KEY_DEBUG_TEXT, currentState.debugText)
        outState.putParcelable(KEY_NAVIGATION, currentState.replaceInfo.nav?.toAndroidUri())
    }

    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        // The current fragment handles the press first; the activity acts only when that fragment
        // is not a BackHandler or returns false.
        if (currentFragment !is BackHandler || !currentFragment.onBackPressed()) {
            // With one entry left, it is popped here so that the super call below runs with an
            // empty back stack.
            if (supportFragmentManager.backStackEntryCount == 1) {
                supportFragmentManager.popBackStackImmediate()
            }
            super.onBackPressed()
        }
    }

    override fun render(viewState: NavViewState) {
        showFragment(viewState.replaceInfo)
        themer.setTitle(viewState.title)
        // A null debugText keeps the text already shown rather than clearing it.
        if (viewState.debugText != null) {
            tvDebug.text = viewState.debugText
        }
        if (viewState.error != null) {
            FeedbackFactory.fromDefaultController()
                    .setText(viewState.error.message)
                    .show()
        }
        // Stored last, so a later onSaveInstanceState persists what was just rendered.
        currentState = viewState
    }

    private fun showFragment(command: NavCommand){
        // A command without a fragment leaves the current fragment in place and opens no
        // transaction.
        val fragment = command.fragment ?: return
        supportFragmentManager.beginTransaction().run {
            replace(R.id.container, fragment, "")
            if (command.addToBackStack) {
                addToBackStack(null)
            }
            commit()
        }
    }

    private fun restoreState(savedInstanceState: Bundle?): NavViewState {
        if (savedInstanceState != null) {
            // From API 33 the typed getParcelable is used; older versions read a Parcelable and
            // cast it, which gives null if the stored value is not a Uri.
            val uri = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    savedInstanceState.getParcelable(KEY_NAVIGATION, Uri::class.java)
                else -> savedInstanceState.getParcelable<Parcelable>(KEY_NAVIGATION) as? Uri
            }
            // Without a saved Uri nothing else is restored, and the loading fallback makes
            // applyState load from the intent again.
            if (uri != null) {
                val loading = savedInstanceState.getBoolean(KEY_LOADING)
                val title = savedInstanceState.getString(KEY_TITLE) ?: ""
                val debugText = savedInstanceState.getString(KEY_DEBUG_TEXT)
                val navigation = NavCommand(Nav(uri))
                return NavViewState(
                        loading = loading,
                        replaceInfo = navigation,
                        title = title,
                        debugText = debugText
                )
            }
        }
        return NavViewState(loading = true)
    }

    private fun setupThemer(){
        // Every extra is optional: the toolbar is shown with the default color resources unless
        // the intent overrides them.
        val showToolBar = intent.getBooleanExtra("SHOW_TOOL_BAR", true)
        val toolbarColorRes = intent.getIntExtra("TOOL_BAR_COLOR_RES", R.color.default_toolbar_color)
        val toolbarTextColorRes = intent.getIntExtra("TOOL_BAR_TEXT_COLOR_RES", R.color.default_toolbar_text_color)
        theme = ToolbarStyle(this, toolbarColorRes, toolbarTextColorRes, showToolBar)
        themer = ActivityThemer(this, theme)
    }

    private fun setupViews() {
        setContentView(R.layout.activity_nav)
        tvDebug = findViewById(R.id.tv_debug)
        toolbar = findViewById(R.id.tb_actionbar)
        if (theme.showToolBarStyle) {
            // The title is cleared before the toolbar becomes the support action bar; titles are
            // set later through themer.setTitle.
            toolbar.title = ""
            setSupportActionBar(toolbar)
        } else {
            toolbar.visibility = View.GONE
        }
        themer.applyThemers()
    }

    private fun applyState(state: NavViewState) {
        if (state.loading) {
            val uri = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    intent.getParcelableExtra("navigation", Uri::class.java)
                else -> intent.getParcelableExtra<Parcelable>("navigation") as? Uri
            }

            // A loading state with no Uri extra under "navigation" throws IllegalArgumentException
            // here, during onCreate.
            requireNotNull(uri) { "Intent does not contain a valid uri" }
            navigator.load(uri)
        } else {
            // A restored state only reapplies the title; no load is requested.
            themer.setTitle(state.title)
        }
    }

    companion object {
        const val KEY_LOADING = "LOADING"
        const val KEY_TITLE = "TITLE"
        const val KEY_DEBUG_TEXT = "DEBUG_TEXT"
        /**
         * This one key names both the Uri extra in the launching intent and the Uri in the saved
         * Bundle.
         */
        const val KEY_NAVIGATION = "navigation"
    }
}
