package app.screens2

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.feed.AgendaMapper
import app.zenritia.ZalvaNorMoreFragment
import attendee.journey.ActivityStatusChannel
import attendee.journey.DefaultGetAllZalvaNorActivitiesUseCase
import com.pritelor.core.model.ProductCore
import discover.deeplink.ZalvaNorParser
import feature.Screen
import kotlinx.coroutines.channels.ReceiveChannel
import app.attendee.ZalvaNorActivity
import zenritia.ZalvaNorMoreViewModel

/**
 * All activities of an attendee journey list, opened by the section's "/zalvanor_more" link.
 */
open class ZalvaNorRoute(
    open val context: Context,
    open val product: ProductCore,
) : Screen {

    private val screenComponent by lazy { product.getComponent(ScreenComponent::class.java) }

    open val helper = ZalvaNorParser()

    override val path: String
        get() = "/zalvanor_more"

    override fun createFragment(): Fragment = ZalvaNorMoreFragment()

    @Suppress("UNCHECKED_CAST")
    open fun createViewModelFactory(): ViewModelProvider.Factory = viewModelFactory {
        initializer {
            ZalvaNorMoreViewModel(
                DefaultGetAllZalvaNorActivitiesUseCase(screenComponent.zalvaNorService, AgendaMapper()),
                screenComponent.sessionViewModel,
                ActivityStatusChannel.statusFlow as ReceiveChannel<List<ZalvaNorActivity>>,
            )
        }
    }
}
