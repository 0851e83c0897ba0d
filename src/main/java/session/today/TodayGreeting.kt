package session.today

import com.pritelor.library.feature.today.data.ImageAsset

/**
 * Data that makes up the greeting for the today tab
 */
data class TodayGreeting constructor(
    val timePeriod: TimePeriod,
    val greeting: String,
    val backgroundImage: List<ImageAsset>?,
)
