/*
 * Registers the journey list screen under its path, supplying the list fragment, a link parser and
 * a view model factory. The factory takes the journey service and status use case from the lazily
 * resolved ScreenComponent, and uses the same status channel object ActivityRoute passes uncast.
 */
package app.screens2

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.feed.AgendaMapper
import app.zenritia.JourneyMoreFragment
import attendee.journey.ActivityStatusChannel
import attendee.journey.DefaultGetAllJourneyActivitiesUseCase
import com.pritelor.core.model.ProductCore
import discover.deeplink.JourneyParser
import feature.Screen
import kotlinx.coroutines.channels.ReceiveChannel
import app.attendee.JourneyActivity
import zenritia.JourneyMoreViewModel

/**
 * All activities of an attendee journey list, opened by the section's "/zalvanor_more" link.
 */
open class JourneyRoute(
    open val context: Context,
    open val product: ProductCore,
) : Screen {

    private val screenComponent by lazy { product.getComponent(ScreenComponent::class.java) }

    open val helper = JourneyParser()

    override val path: String
        get() = "/zalvanor_more"

    override fun createFragment(): Fragment = JourneyMoreFragment()

    /**
     * The cast checks only that the object is a ReceiveChannel at runtime; its element type is not
     * verified, and that unchecked part is what the suppression covers.
     */
    @Suppress("UNCHECKED_CAST")
    open fun createViewModelFactory(): ViewModelProvider.Factory = viewModelFactory {
        initializer {
            JourneyMoreViewModel(
                DefaultGetAllJourneyActivitiesUseCase(screenComponent.journeyService, AgendaMapper()),
                screenComponent.sessionViewModel,
                ActivityStatusChannel.statusFlow as ReceiveChannel<List<JourneyActivity>>,
            )
        }
    }
}
