/*
 * Describes the JSON body of the survey sync endpoint as nested classes that Gson binds. The
 * envelope carries a message and an error code next to an optional data block. That block holds
 * one data version and a list of surveys, each with its own items and links. SurveyMappings reads
 * these classes to build the app models. options and parameters stay untyped Any values, so any
 * JSON shape parses and can later be re-serialized as text.
 */
package app.survey2

import com.google.gson.annotations.SerializedName

/**
 * Sync payload; data is null when the server returned no survey data. Each property is bound to
 * the JSON key named in its SerializedName annotation.
 */
data class SurveysSyncResponse(
    @SerializedName("msg")
    val message: String?,
    @SerializedName("data")
    val data: SurveysData?,
    @SerializedName("error_code")
    val errorCode: String?,
) {
    /**
     * dataVersion is copied onto every mapped survey and into the Success result. surveys may
     * include deleted entries, which the mappings keep but mark inactive.
     */
    data class SurveysData(
        @SerializedName("data_version")
        val dataVersion: String?,
        @SerializedName("surveys")
        val surveys: List<Survey>,
    ) {
        /**
         * One survey with its items and links. Links carry no survey id of their own, so the
         * mapping passes this survey's id to each of them. isVisible is copied as is, while
         * isDeleted is inverted into active.
         */
        data class Survey(
            @SerializedName("external_id")
            val externalId: String?,
            @SerializedName("id")
            val id: String,
            @SerializedName("items")
            val items: List<SurveyItem>,
            @SerializedName("link_parent")
            val linkParent: String?,
            @SerializedName("link_type")
            val linkType: String?,
            @SerializedName("links")
            val links: List<SurveyLink>,
            @SerializedName("name")
            val name: String?,
            @SerializedName("type")
            val type: String?,
            @SerializedName("is_deleted")
            val isDeleted: Boolean,
            @SerializedName("is_visible")
            val isVisible: Boolean,
        ) {
            /**
             * Points the survey at an object named by objectId and objectType, either of which may
             * be null.
             */
            data class SurveyLink(
                @SerializedName("id")
                val id: String,
                @SerializedName("object_id")
                val objectId: String?,
                @SerializedName("object_type")
                val objectType: String?,
                @SerializedName("is_deleted")
                val isDeleted: Boolean,
            )

            /**
             * A survey item; questionType, externalId, options and parameters may be missing.
             */
            data class SurveyItem(
                @SerializedName("external_id")
                val externalId: String?,
                @SerializedName("id")
                val id: String,
                @SerializedName("options")
                val options: Any?,
                @SerializedName("parameters")
                val parameters: Any?,
                @SerializedName("question_type")
                val questionType: String?,
                @SerializedName("text")
                val text: String?,
                @SerializedName("type")
                val type: String?,
                @SerializedName("is_deleted")
                val isDeleted: Boolean,
                @SerializedName("is_required")
                val isRequired: Boolean,
            )
        }
    }
}
