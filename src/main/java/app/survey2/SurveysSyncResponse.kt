package app.survey2

/**
 * Sync payload; data is null when the server returned no survey data.
 */
data class SurveysSyncResponse(
    val message: String?,
    val data: SurveysData?,
    val errorCode: String?,
) {
    data class SurveysData(
        val dataVersion: String?,
        val surveys: List<Survey>,
    ) {
        /**
         * Deleted surveys are still delivered, and mapping turns the flag into an inactive state.
         */
        data class Survey(
            val externalId: String?,
            val id: String,
            val items: List<SurveyItem>,
            val linkParent: String?,
            val linkType: String?,
            val links: List<SurveyLink>,
            val name: String?,
            val type: String?,
            val isDeleted: Boolean,
            val isVisible: Boolean,
        ) {
            data class SurveyLink(
                val id: String,
                val objectId: String?,
                val objectType: String?,
                val isDeleted: Boolean,
            )

            data class SurveyItem(
                val externalId: String?,
                val id: String,
                val options: Any?,
                val parameters: Any?,
                val questionType: String?,
                val text: String?,
                val type: String?,
                val isDeleted: Boolean,
            )
        }
    }
}
