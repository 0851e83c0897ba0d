/*
 * Gson-mapped status label; each SerializedName ties a field to its snake_case JSON key, and text
 * is the only non-nullable field.
 */
package app.schedule4

import com.google.gson.annotations.SerializedName

data class SessionStatusModel(

    @SerializedName("text")
    var text: String,

    @SerializedName("text_color")
    var textColor: String?,

    @SerializedName("image_url")
    var imageUrl: String?,

    @SerializedName("alt_text")
    var altText: String?
)
