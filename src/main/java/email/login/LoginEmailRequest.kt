/*
 * JSON body for the login email call; Gson serializes the private fields under the names given by
 * SerializedName, and equals, hashCode and toString are written by hand over both fields.
 */
package email.login

import com.google.gson.annotations.SerializedName

class LoginEmailRequest(

        @SerializedName("event_code")
        private val event: String,

        @SerializedName("email")
        private val email: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LoginEmailRequest) {
            return false
        }
        if (event != other.event) {
            return false
        }
        return if (email != other.email) false else true
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + email.hashCode()
        return result
    }

    override fun toString(): String {
        return "EBSendLoginEmailRequest(event=$event, email=$email)"
    }

}
