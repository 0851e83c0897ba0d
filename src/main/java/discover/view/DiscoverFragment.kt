/*
 * Hosts the discover screen as a Compose view and feeds it dependencies pulled lazily from the app
 * component. User actions, scroll events and login results all flow back as intents to a
 * DiscoverViewModel scoped to the activity. The session id read from the navigation URI in
 * onCreate is sent with a Load intent on resume whenever the current UI state calls for a fresh
 * load. The lazy properties call requireContext or requireActivity, so they are first touched in
 * onCreateView and onResume, once the fragment is attached.
 */
package discover.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.analytics.EventTracker
import app.analytics.TrackingEvent as TrackEvent
import app.discover.intent.DiscoverIntent as DiscoverViewIntent
import app.discover.intent.DiscoverViewModel
import app.discover.state2.JourneyMoreHelper
import app.discover2.DiscoverLabels
import com.pritelor.core.model.ProductCore
import app.extensions.getScreenComponent2
import app.screens2.AppComponent
import app.screenstate.ScreenState
import app.schedule.TransitionAnim
import app.strings.AnalyticsFactory
import app.sync.AttendeeSyncManager
import app.ui2.LifecycleFragment
import app.util.ActionRouter
import analytics.Nav
import discover.config.DiscoverConfig
import draveNor.DiscoverScreenTheme
import draveNor.UiStateFactory
import schedule.AuthenticationState
import app.theme.AppTheme

open class DiscoverFragment : LifecycleFragment() {
    /**
     * Resolved on first access; the open, protected dependencies below let a subclass replace any
     * of them.
     */
    protected open val component: AppComponent by lazy {
        getScreenComponent2(ProductCore.getInstance(), AppComponent::class)
    }
    protected open val screenComponent: UiStateFactory by lazy {
        component.createDateFormatter(requireContext())
    }
    protected open val settingsStore: DiscoverConfig by lazy { component.discoverComponent.config }
    protected open val userRepository: DiscoverLabels by lazy { component.discoverComponent.labels }
    protected open val sessionStore: AnalyticsFactory by lazy { component.discoverComponent.analyticsFactory }
    protected open val fullScreenController: JourneyMoreHelper by lazy { JourneyMoreHelper(requireContext()) }
    /**
     * Scoped to the activity rather than the fragment, so the UI state survives view recreation
     * and is shared with anything else in the same activity that asks for this ViewModel.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity(), component.createViewModelFactory())[DiscoverViewModel::class.java]
    }
    private val analyticsTracker: EventTracker by lazy { component.analyticsTrackUseCase }

    /**
     * Turns every login result into an AuthChange: failure and decline both become
     * NOT_AUTHENTICATED, while acceptance becomes AUTHENTICATED whatever isOptOutSupported says.
     */
    private val authListener = object : AttendeeSyncManager.SyncResultCallback {
        override fun onFailure() {
            onIntent(DiscoverViewIntent.AuthChange(AuthenticationState.NOT_AUTHENTICATED))
        }

        override fun onDeclined() {
            onIntent(DiscoverViewIntent.AuthChange(AuthenticationState.NOT_AUTHENTICATED))
        }

        override fun onAccepted(isOptOutSupported: Boolean) {
            onIntent(DiscoverViewIntent.AuthChange(AuthenticationState.AUTHENTICATED))
        }
    }
    /**
     * Starts login, then reports AUTHENTICATING so the screen can show progress until authListener
     * reports the outcome.
     */
    private val authAction = {
        AttendeeSyncManager.getInstance().startLogin(activity, authListener)
        onIntent(DiscoverViewIntent.AuthChange(AuthenticationState.AUTHENTICATING))
    }

    private var sessionId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when there is no navigation, or when its URI has no "id" query parameter; onResume
        // then sends Load(null).
        sessionId = navigation?.toAndroidUri()?.getQueryParameter("id")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val scheduleComponent = component.scheduleComponent
        val style = scheduleComponent.style
        // The schedule style is applied to the context before the Compose view is built from it.
        style.applyStyle(requireContext())
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view lifecycle, matching the cleanup in
            // onDestroyView.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    DiscoverScreenTheme {
                        DiscoverScreen(
                            theme = screenComponent,
                            config = settingsStore,
                            semantics = userRepository,
                            journeySemantics = sessionStore,
                            viewModel = viewModel,
                            actionBarFullScreen = fullScreenController::attach,
                            onLazyListScroll = fullScreenController::onDrawerSlide,
                            onIntent = ::onIntent,
                            onShowMore = { launchWithAnimation(it, requireActivity()) },
                            launchLogin = authAction,
                            onTrack = ::makeTrackCall,
                        )
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the helper's activity reference so it does not outlive the view.
        fullScreenController.clearActivity()
    }

    override fun onResume() {
        super.onResume()
        val state = viewModel.uiState.value
        // A stored Success state is kept on return and only acknowledged with Idle, while Initial
        // (the first resume), Loading or Error triggers a Load for the session id; Empty sends nothing.
        when {
            (state == ScreenState.Initial || state == ScreenState.Loading ||
             state == ScreenState.Error) -> viewModel.onIntent(DiscoverViewIntent.Load(sessionId))
            state is ScreenState.Success ->  viewModel.onIntent(DiscoverViewIntent.Idle)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the menu so no items added by the activity or other fragments appear on this
        // screen.
        menu.clear()
    }

    private fun onIntent(intent: DiscoverViewIntent) {
        viewModel.onIntent(intent)
    }

    private fun launchWithAnimation(nav: Nav, activity: FragmentActivity) {
        // The transition override applies to the launch just requested, so it must come after
        // routing.
        ActionRouter.routeDefault(nav)
        activity.overridePendingTransition(TransitionAnim.enter, TransitionAnim.exit)
    }

    /**
     * Forwards screen analytics events unchanged to the tracker from the app component.
     */
    private fun makeTrackCall(event: TrackEvent) {
        analyticsTracker.trackEvent(event)
    }

    companion object
}
