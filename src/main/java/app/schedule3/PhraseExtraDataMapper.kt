/*
 * Maps data-extension models one-to-one into ExtraData entries. Each entry's identifier is built
 * from the model's type and id, and a missing key becomes an empty string.
 */
package app.schedule3

import com.pritelor.core.model.ObjectIdentifier
import data.catalog.EventMapper
import model.DataExtensionModel
import schedule.ExtraData

class PhraseExtraDataMapper : EventMapper {

    private val type = "type_phrase"

    override fun toEvents(dataExtensionsList: List<DataExtensionModel>): List<ExtraData> {
        return dataExtensionsList.map { dataExtension ->
            val objectType = dataExtension.type
            val id = dataExtension.id
            ExtraData(
                ObjectIdentifier(objectType, id),
                dataExtension.key.orEmpty(),
                dataExtension.value
            )
        }
    }
}
