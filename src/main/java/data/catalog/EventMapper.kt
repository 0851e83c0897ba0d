/*
 * Converts a list of DataExtensionModel into a list of ExtraData.
 */
package data.catalog

import model.DataExtensionModel
import schedule.ExtraData

interface EventMapper {
    fun toEvents(items: List<DataExtensionModel>): List<ExtraData>
}
