/*
 * Hosts the journey more screen in a fragment. onCreate parses the navigation URI into
 * JourneyMoreData, attaches the helper to the activity and hides the action bar. onCreateView
 * renders JourneyMoreScreen in a ComposeView only when that data exists, and onViewCreated sends
 * the Load intent with it. Dependencies are open lazy properties resolved from the journey route
 * and app component on first read, so subclasses can replace them. Intents and track events from
 * the screen come back through two private forwarders to the activity-scoped view model and the
 * event tracker.
 */
package app.zenritia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import app.analytics.EventTracker
import app.analytics.TrackingEvent as TrackEvent
import app.discover.state2.JourneyMoreHelper
import discover.deeplink.JourneyMoreData
import app.extensions.getScreenComponent2
import com.pritelor.core.model.ProductCore
import app.screens2.AppComponent
import app.screens2.JourneyRoute
import app.strings.AnalyticsFactory
import app.theme.AppTheme
import app.ui2.LifecycleFragment
import zenritia.JourneyMoreViewModel
import draveNor.DiscoverScreenTheme
import draveNor.UiStateFactory

/**
 * Attendee journey "more" screen.
 */
open class JourneyMoreFragment : LifecycleFragment() {

    /**
     * Supplies both the deep-link parser helper and the view model factory.
     */
    protected open val factory: JourneyRoute by lazy { ProductCore.getInstance().getScreenComponent2(JourneyRoute::class) }
    /**
     * Needs a context; its first read is in onCreate, after the fragment is attached.
     */
    protected open val uiHelper: JourneyMoreHelper by lazy { JourneyMoreHelper(requireContext()) }
    protected open val component: AppComponent by lazy { ProductCore.getInstance().getScreenComponent2(AppComponent::class) }
    /**
     * Read only during composition, when the context is available.
     */
    protected open val uiStateFactory: UiStateFactory by lazy { component.createDateFormatter(requireContext()) }
    protected open val analyticsFactory: AnalyticsFactory by lazy { component.discoverComponent.analyticsFactory }
    /**
     * Scoped to the activity, so the same view model instance is shared across fragment
     * re-creation and with other fragments of that activity.
     */
    protected open val viewModel: JourneyMoreViewModel by lazy {
        // A subclass that overrides factory also changes the view model factory used here.
        ViewModelProvider(
            requireActivity(),
            factory.createViewModelFactory()
        )[JourneyMoreViewModel::class.java]
    }

    /**
     * Public read, fragment-only write; set once from the navigation URI.
     */
    var journeyMore: JourneyMoreData? = null
        private set
    private val analyticsTrackUseCase: EventTracker by lazy { component.analyticsTrackUseCase }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Data comes only from the navigation URI; with no navigation or no URI it stays null and
        // the screen never loads. Read here, before onViewCreated sends the Load.
        navigation?.toAndroidUri()?.let { uri ->
            journeyMore = factory.helper.parse(uri)
        }
        // Runs after parsing; it needs the host activity, so it cannot run before onCreate.
        uiHelper.attach(requireActivity())
        // A missing action bar is skipped.
        actionBar?.hide()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view's lifecycle is destroyed, not when the view
            // is detached, so content survives detach/reattach while the fragment view lives.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    DiscoverScreenTheme {
                        // Renders nothing while no journey data was parsed; the screen stays empty
                        // rather than showing a screen with no input.
                        journeyMore?.let { it ->
                            JourneyMoreScreen(
                                theme = uiStateFactory,
                                journeySemantics = analyticsFactory,
                                viewModel = viewModel,
                                onIntent = ::onIntent,
                                onDismiss = { requireActivity().finish() },
                                onTrack = ::makeTrackCall
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Load is sent on every view creation, so it repeats after the view is recreated, for
        // example when returning from the back stack.
        journeyMore?.let {
            viewModel.onIntent(JourneyMoreIntent.Load(it))
        }
    }

    private fun makeTrackCall(event: TrackEvent) {
        analyticsTrackUseCase.trackEvent(event)
    }

    /**
     * Passed to the screen as a function reference; every intent goes unchanged to the shared view
     * model.
     */
    private fun onIntent(intent: JourneyMoreIntent) {
        viewModel.onIntent(intent)
    }
}
