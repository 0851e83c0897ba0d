/*
 * Gson mapping of a theme reply: data, which may be null, maps keys to items holding a type and
 * string properties.
 */
package app.theme

import com.google.gson.annotations.SerializedName

data class ThemeServiceResponse(
    @SerializedName("msg") private val msg: String,
    @SerializedName("data") val data: Map<String, Item>?
) {
    data class Item(
        @SerializedName("type") val type: String,
        @SerializedName("properties") val properties: Map<String, String>
    )
}
