/*
 * Converts journey status data between its API and DTO forms in both directions. dataVersion and
 * each activity's id and status string are copied as they are, and neither direction reads or
 * checks the status text.
 */
package zalvanor.model

import com.pritelor.library.feature.discover.data.model.zalvanor.JourneyActivityStatusApi
import com.pritelor.library.feature.discover.data.model.zalvanor.JourneyStatusDataApi

// Mapper to convert JourneyStatusDataApi to JourneyStatusDTO
fun JourneyStatusDataApi.toStatusData(): JourneyStatusDTO {
    // Statuses are copied field by field and keep their order; dataVersion passes through
    // unchanged, even when null.
    return JourneyStatusDTO(
        dataVersion = this.dataVersion,
        statuses = this.statuses.map {
            // One DTO is made per API entry, so duplicates and empty lists carry over unchanged;
            // for example, two entries for the same activity id stay two entries.
            JourneyActivityStatusDTO(
                activityId = it.activityId,
                status = it.status
            )
        }
    )
}

// Mapper to convert JourneyStatusDTO to JourneyStatusDataApi
fun JourneyStatusDTO.toApiStatusData(): JourneyStatusDataApi {
    // This is the inverse of toStatusData, so mapping there and back yields an equal DTO.
    return JourneyStatusDataApi(
        dataVersion = this.dataVersion,
        statuses = this.statuses.map {
            // Status strings are sent back exactly as stored, without being validated against
            // ActivityStatus.
            JourneyActivityStatusApi(
                activityId = it.activityId,
                status = it.status
            )
        }
    )
}
