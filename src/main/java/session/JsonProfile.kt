/*
 * Holds a user's profile fields, filled either from explicit values or by parsing a JSON object.
 * The JSON constructor accepts two shapes: a wrapper whose "user.profile" object holds the "data"
 * object plus email, active flag and display type, or a bare object with "data", which leaves
 * those three fields null. Names and picture URLs come from the data object, and the full name is
 * built from whichever name parts exist.
 */
package session

import org.json.JSONException
import org.json.JSONObject

open class JsonProfile : Profile {
    final override var firstName: String? = null
    final override var lastName: String? = null
    final override var pictureUrl: String? = null
    final override var pictureBigUrl: String? = null
    final override var name: String? = null
    final override var email: String? = null
    final override var data: Map<String, String>? = null
    final override var active: Boolean? = null
    final override var displayType: String? = null

    /**
     * Builds a profile from values already at hand; the data map is always null here.
     */
    constructor(
        firstName: String?,
        lastName: String?,
        name: String?,
        pictureUrl: String?,
        pictureBigUrl: String?,
        email: String?,
        active: Boolean?,
        displayType: String?
    ) {
        this.firstName = firstName
        this.lastName = lastName
        this.name = name
        this.pictureUrl = pictureUrl
        this.pictureBigUrl = pictureBigUrl
        this.email = email
        data = null
        this.active = active
        this.displayType = displayType
    }
    @Throws(JSONException::class) constructor(jsonObject : JSONObject) {
        var profileData: JSONObject
        val userJson = jsonObject.optJSONObject("user")
        if (userJson != null) {
            // getJSONObject throws JSONException when "profile" or its "data" is absent, so a
            // "user" wrapper without them fails instead of falling back to the bare shape.
            val profile = userJson.getJSONObject("profile")
            profileData = profile.getJSONObject("data")
            // optString yields an empty string, not null, when "email" is absent.
            email = profile.optString("email")
            // Only the value 1 counts as active; a missing key defaults to 0, giving false.
            active = profile.optInt("active", 0) == 1
            displayType = profile.optString("display_type", "a")
        } else {
            profileData = jsonObject.getJSONObject("data")
        }
        // Each of these becomes null wherever getString throws, such as for a missing key.
        firstName = readStringOrNull(profileData, "first_name")
        lastName = readStringOrNull(profileData, "last_name")
        pictureUrl = readStringOrNull(profileData, "picture_url")
        pictureBigUrl = readStringOrNull(profileData, "picture_big_url")
        // Joins with one space, e.g. "Ann" and "Lee" give "Ann Lee", while "Ann" with no last name
        // gives "Ann".
        name = when {
            firstName == null && lastName == null -> null
            firstName == null -> lastName
            lastName == null -> firstName
            else -> "$firstName $lastName"
        }

        // Keys whose values are not strings are skipped
        val k: MutableIterator<*> = profileData.keys()
        val d = mutableMapOf<String, String>()
        while (k.hasNext()) {
            val key = k.next() as String
            try {
                val values = profileData.getString(key)
                d[key] = values

            } catch (e : JSONException){
            }
        }
        data = d
    }

    private companion object {
        /**
         * Turns any JSONException from getString into null, so callers never see it.
         */
        private fun readStringOrNull(json: JSONObject, key: String): String? = try {
                json.getString(key)
            } catch (e: JSONException) {
                null
            }
    }
}
