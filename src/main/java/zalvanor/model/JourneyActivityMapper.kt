/*
 * Converts API activity responses into JourneyActivityDTOs one for one and in order. Missing
 * subtitle, description and picture URL become empty strings, and a missing sortOrder becomes 0.
 * Times go through ZonedDateTime.parse, which throws on text without a zone or offset. statusDTO
 * always keeps its INCOMPLETE default.
 */
package zalvanor.model

import com.pritelor.library.feature.discover.data.model.zalvanor.ActivityActionApiResponse
import com.pritelor.library.feature.discover.data.model.zalvanor.JourneyActivityApiResponse
import java.time.ZonedDateTime

// Mapper to convert API response to DTO
fun List<JourneyActivityApiResponse>.toActivities(): List<JourneyActivityDTO> =
    map { api ->
        JourneyActivityDTO(
            id = api.id,
            title = api.title,
            subtitle = api.subtitle ?: "",
            sortOrder = api.sortOrder ?: 0,
            startTime = api.startTime?.let { ZonedDateTime.parse(it) },
            stopTime = api.stopTime?.let { ZonedDateTime.parse(it) },
            description = api.description ?: "",
            pictureUrl = api.pictureUrl ?: "",
            action = api.action.toActionDTO()
        )
    }

/**
 * A null action still yields an ActivityActionDTO with an empty title and link, never null.
 */
private fun ActivityActionApiResponse?.toActionDTO(): ActivityActionDTO {
    // Each field defaults on its own, so an action with only a link keeps that link and gets an
    // empty title.
    return ActivityActionDTO(
        title = this?.title ?: "",
        link = this?.link ?: "",
    )
}
