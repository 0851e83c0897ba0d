package zalvanor.model

import com.pritelor.library.feature.discover.data.model.zalvanor.ZalvaNorActivityStatusApi
import com.pritelor.library.feature.discover.data.model.zalvanor.ZalvaNorStatusDataApi

// Mapper to convert ZalvaNorStatusDataApi to ZalvaNorStatusDTO
fun ZalvaNorStatusDataApi.toStatusData(): ZalvaNorStatusDTO {
    // Statuses are copied field by field and keep their order; dataVersion passes through
    // unchanged, even when null.
    return ZalvaNorStatusDTO(
        dataVersion = this.dataVersion,
        statuses = this.statuses.map {
            ZalvaNorActivityStatusDTO(
                activityId = it.activityId,
                status = it.status
            )
        }
    )
}

// Mapper to convert ZalvaNorStatusDTO to ZalvaNorStatusDataApi
fun ZalvaNorStatusDTO.toApiStatusData(): ZalvaNorStatusDataApi {
    // This is the inverse of toStatusData, so mapping there and back yields an equal DTO.
    return ZalvaNorStatusDataApi(
        dataVersion = this.dataVersion,
        statuses = this.statuses.map {
            // Status strings are sent back exactly as stored, without being validated against
            // ActivityStatus.
            ZalvaNorActivityStatusApi(
                activityId = it.activityId,
                status = it.status
            )
        }
    )
}
