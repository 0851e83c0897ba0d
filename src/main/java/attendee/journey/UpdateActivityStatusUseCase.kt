package attendee.journey

import app.attendee.ActivityListResult
import app.attendee.ZalvaNor
import kotlinx.coroutines.flow.Flow

interface UpdateActivityStatusUseCase {
    /**
     * limit defaults to null, meaning the result is not capped.
     */
    suspend operator fun invoke(zalvaNor: ZalvaNor, id: String, limit: Int? = null): Flow<ActivityListResult>
}
