/*
 * Parses the string as a JSON object, giving an empty one if parsing fails.
 */
package app.extensions

import org.json.JSONException
import org.json.JSONObject

fun String.parseJsonOrEmpty(): JSONObject {
    return try {
        JSONObject(this)
    } catch (e: JSONException) {
        JSONObject()
    }
}
