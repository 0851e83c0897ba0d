package app.attendee

import zalvanor.model.ZalvaNorActivityStatusDTO

/**
 * The enum name is sent in lowercase, for example COMPLETED becomes "completed".
 */
fun ZalvaNor.toSummary() : ZalvaNorActivityStatusDTO =
     ZalvaNorActivityStatusDTO(
             activityId = id,
             status = status.name.lowercase())
