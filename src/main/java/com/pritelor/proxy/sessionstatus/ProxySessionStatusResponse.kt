package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Response of the proxy session status request: a message, an optional error code and
// the status of each session object.
@JsonClass(generateAdapter = true)
data class ProxySessionStatusResponse(
    val msg: String,
    @param:Json(name = "error_code")
    val errorCode: Int?,
    val data: Data?
) {
    /**
     * Payload of the response; a "data" object must carry a "session_status" array or parsing
     * fails.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        val session_status: List<SessionStatus>
    ) {
        /**
         * One entry per session object; "object_id" maps to originalSerial, and both fields are
         * required.
         */
        @JsonClass(generateAdapter = true)
        data class SessionStatus(
            @param:Json(name = "object_id")
            val originalSerial: String,
            val status: String
        )
    }
}
