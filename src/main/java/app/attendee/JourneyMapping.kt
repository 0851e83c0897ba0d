/*
 * Builds a status DTO from a Journey from its id and the lowercased name of its status.
 */
package app.attendee

import zalvanor.model.JourneyActivityStatusDTO

fun Journey.toSummary() : JourneyActivityStatusDTO =
     JourneyActivityStatusDTO(
             activityId = id,
             status = status.name.lowercase())
