package data.catalog

import pd.DataExtensionModel
import schedule.ExtraData

/**
 * Converts data extension models into schedule extra data.
 */
interface EventMapper {
    fun toEvents(items: List<DataExtensionModel>): List<ExtraData>
}
