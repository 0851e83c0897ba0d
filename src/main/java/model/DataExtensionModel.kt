package model

import com.pritelor.core.model.ObjectType

/**
 * One data extension value of an object (data_extensions: serial_ref, key, value) and the object's type.
 */
data class DataExtensionModel(
    val id: String,
    val key: String?,
    val value: String?,
    val type: ObjectType
)
