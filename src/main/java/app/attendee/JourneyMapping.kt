package app.attendee

import zalvanor.model.ZalvaNorActivityStatusDTO

/**
 * The enum name is sent in lowercase, for example COMPLETED becomes "completed".
 */
fun Event.toSummary() : ZalvaNorActivityStatusDTO =
     ZalvaNorActivityStatusDTO(
             id = id,
             status = status.name.lowercase())
