/*
 * Registers the journey activity details screen under its path. It supplies the details fragment,
 * a view model factory and a parser that splits a link into an activity id and a list id, either
 * of which may be null.
 */
package app.screens2

import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.feed.AgendaMapper
import app.zenritia.JourneyActivityDetailsFragment
import attendee.journey.ActivityStatusChannel
import attendee.journey.DefaultGetJourneyActivityUseCase
import com.pritelor.core.model.ProductCore
import discover.deeplink.IdPairParser
import feature.Screen
import zenritia.JourneyActivityDetailsViewModel

/**
 * The details of one activity of an attendee journey, opened by "/attendee_journey_activity?id=&list_id=".
 */
open class ActivityRoute(
    open val context: Context,
    open val product: ProductCore,
) : Screen {

    private val screenComponent by lazy { product.getComponent(ScreenComponent::class.java) }

    override val path: String
        get() = "/attendee_journey_activity"

    override fun createFragment(): Fragment = JourneyActivityDetailsFragment()

    /**
     * The use case built here is new on each run. The status update use case and the journey
     * service come from ScreenComponent's lazy properties, so every journey screen shares them.
     * The component itself is looked up only when this initializer first runs.
     */
    open fun viewModelFactory(): ViewModelProvider.Factory = viewModelFactory {
        initializer {
            JourneyActivityDetailsViewModel(
                DefaultGetJourneyActivityUseCase(screenComponent.journeyService, AgendaMapper()),
                screenComponent.sessionViewModel,
                ActivityStatusChannel.statusFlow,
            )
        }
    }

    /** The activity id and list id a details link names. */
    open fun deeplinkParser(): (Uri) -> Pair<String?, String?> = IdPairParser()::parse
}
