/*
 * Gson model of the survey sync reply. It holds a message, an optional error code and optional
 * data. The data carries the data version and, for each survey, its id, submitted flag, links and
 * answers as read by SurveyAnswerTypeAdapter.
 */
package app.survey.sync

import com.google.gson.annotations.SerializedName
import survey.SurveyAnswer

data class AnswersSyncResponse(
    @SerializedName("msg")
    var msg: String,

    @SerializedName("error_code")
    var errorCode: String? = null,

    @SerializedName("data")
    var data: Data? = null
) {
    /**
     * When this block is absent, the repository emits an Error result instead of a Success, even
     * if the message field is present.
     */
    data class Data(
        @SerializedName("data_version")
        var dataVersion: String? = null,

        @SerializedName("surveys")
        var surveys: List<Survey>
    ) {
        data class Survey(
            @SerializedName("id")
            var id: String,

            @SerializedName("is_submitted")
            var submitted: Boolean,

            @SerializedName("links")
            var links: List<Link>,

            @SerializedName("questions")
            var questions: List<SurveyAnswer<*>>
        ) {
            data class Link(
                @SerializedName("object_id")
                var id: String,

                @SerializedName("object_type")
                var type: String
            )
        }
    }
}
