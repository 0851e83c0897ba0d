/*
 * Declares the channel, scale, flags, timeout and title texts a rich push configuration supplies.
 */
package app.richpush2

interface PushConfig {

    val channelId: String

    val displayScale: Float

    val isEnabled: Boolean

    val isSilent: Boolean

    val timeoutMillis: Long

    val errorTitle: String

    val emptyTitle: String

    val detailErrorTitle: String

    val detailErrorSubtitle: String

}
