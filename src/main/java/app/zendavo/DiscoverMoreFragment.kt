/*
 * Hosts the discover "more" screen in a fragment. onCreate parses the navigation URI into a
 * DiscoverMoreData and attaches the helper to the activity. onCreateView builds a ComposeView that
 * renders DiscoverMoreScreen for that data, and onViewCreated sends the Load intent to the view
 * model. Dependencies are lazy properties taken from the screen components, so each is resolved on
 * first read; the ones that call requireContext or requireActivity must not be read before the
 * fragment is attached. Intents and track events from the screen come back through dispatchAction
 * and makeTrackCall, which forward them to the activity-scoped view model and the event tracker.
 */
package app.zendavo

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
import app.discover2.DiscoverLabels
import app.screens2.AppComponent
import app.screens2.DiscoverV2Route
import app.ui2.LifecycleFragment
import discover.config.DiscoverConfig
import discover.deeplink.DiscoverMoreData
import discover.ui.DiscoverMoreViewModel
import draveNor.DiscoverScreenTheme
import draveNor.UiStateFactory
import app.theme.AppTheme
import app.extensions.getScreenComponent2
import com.pritelor.core.model.ProductCore

/**
 * Open, so a subclass can override the protected dependencies; viewModel and trackUseCase stay
 * private but still read componentDependency and productService, so overriding either of those
 * also changes them.
 */
open class DiscoverMoreFragment : LifecycleFragment() {
    /**
     * Open and lazy, so a subclass can override these before first use. Each one is resolved only
     * when it is first read.
     */
    protected open val componentDependency: DiscoverV2Route by lazy {
        ProductCore.getInstance().getScreenComponent2(DiscoverV2Route::class)
    }

    protected open val productService: AppComponent by lazy {
        ProductCore.getInstance().getScreenComponent2(AppComponent::class)
    }
    protected open val discoverModel: UiStateFactory by lazy {
        // Built from the context, so it can be read only once the fragment is attached; here the
        // first read happens during composition.
        productService.createDateFormatter(requireContext())
    }

    private val dataSource: DiscoverConfig by lazy {
        productService.discoverComponent.config
    }
    protected open val settings: DiscoverLabels by lazy {
        productService.discoverComponent.labels
    }

    protected open val tracker: JourneyMoreHelper by lazy {
        JourneyMoreHelper(requireContext())
    }

    // Resolved from the navigation URI in onCreate; stays null without one.
    private var discoverItem: DiscoverMoreData? = null

    /**
     * Scoped to the activity, not the fragment, so every fragment in the same activity shares this
     * instance and its loaded state.
     */
    private val viewModel: DiscoverMoreViewModel by lazy {
        // The factory comes from componentDependency, so a subclass that overrides that route also
        // supplies the factory used here.
        ViewModelProvider(
            requireActivity(),
            componentDependency.viewModelFactory
        )[DiscoverMoreViewModel::class.java]
    }

    private val trackUseCase: EventTracker by lazy {
        productService.analyticsTrackUseCase
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val destination = navigation
        val uri = destination?.toAndroidUri()
        // Without a URI the item stays null and the screen never loads.
        if (uri != null) {
            discoverItem = componentDependency.helper.parse(uri)
        }

        // Uses requireActivity(), so this must stay in onCreate or later, once the fragment is
        // attached.
        tracker.attach(requireActivity())

        // The action bar is hidden only when one exists; a null actionBar is skipped.
        actionBar?.hide()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The schedule style is applied to the context before the ComposeView is built from that
        // same context.
        val style = productService.scheduleComponent.style
        style.applyStyle(requireContext())

        return ComposeView(requireContext()).apply {
            // Ties the composition to the fragment view's lifecycle, so each recreated view gets a
            // fresh composition that reads discoverItem again.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    DiscoverScreenTheme {
                        // When no item was resolved the theme renders with empty content and no
                        // load intent is sent.
                        discoverItem?.let {
                            // onDismiss finishes the whole host activity rather than only this
                            // fragment, and intents and track events are routed back through the
                            // fragment's two private forwarders.
                            DiscoverMoreScreen(
                                theme = discoverModel,
                                semantics = settings,
                                viewModel = viewModel,
                                discoverMoreData = it,
                                onIntent = ::dispatchAction,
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
        // The load intent goes out after the view exists, so it runs again each time the view is
        // recreated. Any duplicate-load handling is left to the view model.
        discoverItem?.let {
            viewModel.onIntent(DiscoverMoreIntent.Load(it))
        }
    }

    /**
     * Forwards screen tap events to the tracker taken from productService.
     */
    private fun makeTrackCall(event: TrackEvent) = trackUseCase.trackEvent(event)

    /**
     * Every screen intent, including take-over consumption, reaches the activity-scoped view model
     * through here.
     */
    private fun dispatchAction(action: DiscoverMoreIntent) =
        viewModel.onIntent(action)
}
