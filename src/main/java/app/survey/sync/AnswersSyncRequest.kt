/*
 * Gson body of the survey answer upload. It holds an optional data version and, for each survey,
 * its id, its linked objects as id and type pairs, and its answers, which SurveyAnswerTypeAdapter
 * serializes.
 */
package app.survey.sync

import com.google.gson.annotations.SerializedName
import survey.SurveyAnswer

data class AnswersSyncRequest(
    @SerializedName("data_version") val dataVersion: String?,
    @SerializedName("surveys") val surveys: List<Survey>
) {
    data class Survey(
        @SerializedName("id") val id: String,
        @SerializedName("links") val linkedObjects: List<LinkedObject>,
        @SerializedName("questions") val questions: List<SurveyAnswer<*>>
    ) {
        data class LinkedObject(
            @SerializedName("object_id") val id: String,
            @SerializedName("object_type") val type: String
        )
    }
}
