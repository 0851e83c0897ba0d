/*
 * Declares one value, the base URL, that every sponsorship configuration has to supply.
 */
package sponsorship.config

/**
 * Configuration of the sponsorship service.
 */
interface SponsorshipConfig2 {
    val baseUrl: String
}
