package sponsorship.config

import app.resources.Settings

/**
 * Use this to read configuration values for the sponsorship service.
 */
class SponsorshipConfig: SponsorshipConfig2 {

    /**
     * The base URL for sponsorship service API requests.
     *
     * @return the URL string
     */
    override val baseUrl: String
        get() = Settings.requireString(
            "CONFIG_sponsorship_service_base_url",
            ""
        )
}
