package app.survey2

import gr.h_2
import gr.n_2
import hr.c_2

/**
 * Response body of a surveys sync; each property is bound to the JSON key named in its c_2
 * annotation. data and errorCode are nullable, so a response may carry only msg.
 */
internal data class SurveysSyncResponse(

    @c_2("msg")
    val msg: String,

    @c_2("data")
    val data: Data?,

    @c_2("error_code")
    val errorCode: String?
) {

    /**
     * dataVersion is nullable, while surveys is typed non-null and holds the surveys carried in
     * this response.
     */
    data class Data(

        @c_2("data_version")
        val dataVersion: String?,

        @c_2("surveys")
        val surveys: List<Survey>
    ) {

        /**
         * Deleted and hidden surveys stay in the list, flagged by isDeleted and isVisible;
         * linkParent and externalId may be absent.
         */
        data class Survey(

            @c_2("id")
            val id: String,

            @c_2("name")
            val name: String,

            @c_2("type")
            val type: String,

            @c_2("external_id")
            val externalId: String?,

            @c_2("is_deleted")
            val isDeleted: Boolean,

            @c_2("is_visible")
            val isVisible: Boolean,

            @c_2("link_type")
            val linkType: String,

            @c_2("link_parent")
            val linkParent: String?,

            @c_2("items")
            val items: List<Item>,

            @c_2("links")
            val links: List<Link>
        ) {

            /**
             * A survey item; questionType, externalId, options and parameters are nullable and may
             * be missing.
             */
            data class Item(

                @c_2("id")
                val id: String,

                @c_2("text")
                val text: String,

                @c_2("type")
                val type: String,

                @c_2("question_type")
                val questionType: String?,

                @c_2("is_required")
                val isRequired: Boolean,

                @c_2("is_deleted")
                val isDeleted: Boolean,

                @c_2("external_id")
                val externalId: String?,

                @c_2("options")
                val options: h_2?,

                @c_2("parameters")
                val parameters: n_2?
            )

            /**
             * Ties a survey to another object, identified by objectId together with objectType.
             */
            data class Link(

                @c_2("id")
                val id: String,

                @c_2("object_id")
                val objectId: String,

                @c_2("object_type")
                val objectType: String,

                @c_2("is_deleted")
                val isDeleted: Boolean
            )
        }
    }
}
