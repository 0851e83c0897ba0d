/*
 * Converts object types field by field between the recommendations2 model and ObjectTypeDTO in
 * both directions, keeping list order.
 */
package app.recommendations

import app.recommendations2.RecommendationObjectType

fun RecommendationObjectType.toObjectTypeDto() = ObjectTypeDTO(
    type = type,
    subtype = subtype
)

fun List<ObjectTypeDTO>.toRemoteObjectTypes(): List<RecommendationObjectType> = map {
    RecommendationObjectType(type = it.type, subtype = it.subtype)
}
