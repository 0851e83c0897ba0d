/*
 * Hooks sponsorship into the schedule screen. It adds a SponsorshipMapper as a transformer on the
 * schedule repository and a view holder factory to the event catalog. It also appends a Glide
 * loader that turns SponsorshipViewModel models into input streams.
 */
package sponsorship2

import app.component.ComponentInitializer
import app.extensions.getScreenComponent2
import app.image.loader.ImageModelLoaderFactory
import app.schedule.ScheduleDependencies
import app.sponsorship2.SponsorshipMapper
import app.sponsorship2.SponsorshipViewHolderFactory
import com.bumptech.glide.Glide
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import java.io.InputStream
import sponsorship.SponsorshipViewModel

/** Initialize the Sponsorship Component */
open class SponsorshipInitializer : ComponentInitializer<SponsorshipComponent>() {
    override fun initialize(component: SponsorshipComponent) {
        val product = ProductCore.getInstance()
        // The schedule screen component supplies both the repository and the event catalog used
        // below.
        val screenComponent = product.getScreenComponent2<ScheduleDependencies>()
        screenComponent.scheduleRepository.registerTransformer(
            SponsorshipMapper(),
        )
        screenComponent.eventCatalog.register(SponsorshipViewHolderFactory())

        // Register the image loader for sponsorship view models with Glide
        Glide.get(Controller.getAppContext())
            .registry
            .append(
                SponsorshipViewModel::class.java,
                InputStream::class.java,
                ImageModelLoaderFactory(),
            )
    }
}
