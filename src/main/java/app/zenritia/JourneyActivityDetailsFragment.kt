/*
 * Hosts the journey activity details screen in a fragment. onCreate parses the navigation URI into
 * an activity id and an optional list id. onCreateView builds a ComposeView that shows
 * JourneyActivityDetailsScreen only when an activity id exists, and onViewCreated sends the Load
 * for that id. Dependencies are lazy and mostly open, resolved from the screen and app components
 * on first read; themeProvider needs an attached context. Intents from the screen return through
 * the public onIntent to the activity-scoped view model, and track events through makeTrackCall to
 * the event tracker.
 */
package app.zenritia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import app.screens2.ActivityRoute
import app.screens2.AppComponent
import app.strings.AnalyticsFactory
import app.ui2.LifecycleFragment
import zenritia.JourneyActivityDetailsViewModel
import app.analytics.EventTracker
import app.analytics.TrackingEvent as TrackEvent
import app.extensions.getScreenComponent2
import com.pritelor.core.model.ProductCore
import draveNor.DiscoverScreenTheme
import draveNor.UiStateFactory
import app.theme.AppTheme

/**
 * Open, so subclasses can swap the protected dependencies; analyticsTrackUseCase stays private but
 * still reads component, so overriding component changes it too.
 */
open class JourneyActivityDetailsFragment : LifecycleFragment() {
    /**
     * Open lazy dependencies so subclasses can override them.
     */
    protected open val discoverComponent: ActivityRoute by lazy {
        ProductCore.getInstance().getScreenComponent2(ActivityRoute::class)
    }

    protected open val component: AppComponent by lazy {
        ProductCore.getInstance().getScreenComponent2(AppComponent::class)
    }

    protected open val themeProvider: UiStateFactory by lazy {
        // Built from the context, so its first read must come after attach; here that read happens
        // during composition.
        component.createDateFormatter(requireContext())
    }

    protected open val activityRepository: AnalyticsFactory by lazy {
        // Feeds both the screen's section state and the texts of its snack bar.
        component.discoverComponent.analyticsFactory
    }

    private val analyticsTrackUseCase: EventTracker by lazy {
        component.analyticsTrackUseCase
    }

    protected open val viewModel: JourneyActivityDetailsViewModel by lazy {
        // Scoped to the host activity, so fragments in the same activity share one view model.
        ViewModelProvider(requireActivity(), discoverComponent.viewModelFactory())
            .get(JourneyActivityDetailsViewModel::class.java)
    }

    /**
     * Written only in onCreate. listId can be null even when activityId is set, and the screen
     * passes it on as it is.
     */
    var activityId: String? = null
        private set
    var listId: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The deeplink is parsed twice, once for the activity id and once for the list id. If
        // there is no navigation or no URI, both ids stay null and the screen shows nothing. Read
        // here, before the view is made and onViewCreated sends the Load.
        navigation?.toAndroidUri()?.let { deeplinkUri ->
            activityId = discoverComponent.deeplinkParser().invoke(deeplinkUri).first
            listId = discoverComponent.deeplinkParser().invoke(deeplinkUri).second
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val context = requireContext()

        val composeView = ComposeView(context).apply {
            // Disposes the composition when the view tree lifecycle is destroyed, so it does not
            // outlive the fragment's view.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AppTheme {
                    DiscoverScreenTheme {
                        // With a null activity id the theme wrappers render nothing inside them.
                        activityId?.let {
                            JourneyActivityDetailsScreen(
                                themeProvider = themeProvider,
                                listId = listId,
                                analyticsFactory = activityRepository,
                                viewModel = viewModel,
                                sendIntent = { intent ->
                                    onIntent(intent)
                                },
                                dispatchTrackEvent = { event ->
                                    makeTrackCall(event)
                                },
                            )
                        }
                    }
                }
            }
        }
        return composeView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A Load intent is sent only when the deeplink gave an activity id, matching the null
        // check around the screen content.
        activityId?.let { activityId ->
            viewModel.onIntent(JourneyActivityDetailsIntent.Load(activityId))
        }
    }

    private fun makeTrackCall(event: TrackEvent) {
        analyticsTrackUseCase.trackEvent(event)
    }

    /**
     * Public entry point for screen intents; the sendIntent lambda calls it, and it forwards each
     * intent unchanged to the view model.
     */
    fun onIntent(intent: JourneyActivityDetailsIntent) {
        viewModel.onIntent(intent)
    }
}
