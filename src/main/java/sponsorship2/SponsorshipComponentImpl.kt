/*
 * Wires the sponsorship feature together: a local store and a service feed one repository, and
 * each sponsorshipView read wraps that repository in a new SponsoredScheduleTransformer. The
 * service and repository are built through weakLazy. The service draws on the app info provider
 * and on settings.
 */
package sponsorship2

import app.extensions.getAppComponent2
import app.extensions.getAppComponent
import app.lazy.weakLazy
import app.sponsorship2.SponsorshipMapper
import sponsorship3.DefaultSponsorshipRepository
import sponsorship3.SponsorshipRepository
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import sponsorship.config.SponsorshipConfig
import sponsorship.config.SponsorshipConfig2
import app.sponsorship3.SponsorshipService
import sponsorship4.PrefsLocalSponsorshipSource
import sponsorship6.SponsoredScheduleTransformer

open class SponsorshipComponentImpl(val product: ProductCore) : SponsorshipComponent {

    /** The Local Store of Sponsorships */
    open val store = PrefsLocalSponsorshipSource()

    /** Sponsorship Service */
    open val sponsorshipService: SponsorshipService by weakLazy {
        // settings is declared further down, so this lambda must not run during construction, or
        // it would see settings before it is assigned.
        SponsorshipService(product.getAppComponent2<AppInfoProvider>(), settings)
    }

    /** Provides the Logic for Sponsorship */
    open val sponsorshipRepository: SponsorshipRepository by weakLazy {
        // The repository gets its own Main-dispatcher scope; SupervisorJob keeps one failed child
        // coroutine from cancelling the others.
        DefaultSponsorshipRepository(
            sponsorshipService, store,
            CoroutineScope(Dispatchers.Main + SupervisorJob()),
            product.getAppComponent(AppInfoProvider::class.java),
        )
    }

    private val analytics = SponsorshipMapper()

    /** The Sponsorship Settings */
    open val settings: SponsorshipConfig2 = SponsorshipConfig()

    /** The Sponsorship View */
    override val sponsorshipView: SponsoredScheduleTransformer
        get() {
            // Each read builds a fresh transformer, but all of them share the one repository held
            // above.
            return SponsoredScheduleTransformer(sponsorshipRepository)
        }

    override fun initialize() {
    }
}
