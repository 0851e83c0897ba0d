package oauth

import android.text.TextUtils
import app.util.HashUtil
import app.util.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.util.regex.Pattern

class TokenResponseParser : cm.a_2() {
    @Throws(IOException::class)
    override fun a(response: gm.g_2): gm.a_2? {
        // Empty bodies are rejected before the status check.
        val body = response.a()
        km.b_2.b(
            body,
            "Response body is incorrect. Can't extract a token from an empty string"
        )
        // Non-200 responses go to f with the body before any parsing is tried.
        if (HttpURLConnection.HTTP_OK != response.b()) {
            f(body)
        }
        return parseToken(body)
    }

    private fun parseToken(responseJson: String): gm.a_2? {
        var idToken = ""
        var tokenType = ""
        var expiresIn = ""
        var refreshToken = ""
        var scope = ""

        // Values not extracted before a failure stay empty; only the id token is required
        try {
            idToken = e(responseJson, ID_TOKEN_PATTERN, true)
            tokenType = e(responseJson, TOKEN_TYPE_PATTERN, false)
            expiresIn = e(responseJson, EXPIRES_IN_PATTERN, false)
            refreshToken = e(responseJson, REFRESH_TOKEN_PATTERN, false)
            scope = e(responseJson, SCOPE_PATTERN, false)
        } catch (e: bm.a_2) {
            Logger.debug(TAG, "createToken: " + e.message)
        }
        // Without an id token no token is built and null is returned.
        return if (TextUtils.isEmpty(idToken)
        ) null
        else c(
            idToken,
            tokenType,
            HashUtil.parseIntOrDefault(expiresIn, -1),
            refreshToken,
            scope,
            responseJson
        )
    }

    companion object {
        private val TAG = cm.a_2::class.java.simpleName

        private val ID_TOKEN_PATTERN : Pattern = Pattern.compile("\"id_token\"\\s*:\\s*\"(\\S*?)\"")

        private val TOKEN_TYPE_PATTERN : Pattern = Pattern.compile("\"token_type\"\\s*:\\s*\"(\\S*?)\"")

        /**
         * Matches quoted or bare digits and needs one non-digit after them, e.g.
         * "id_token_expires_in": 3600, gives 3600.
         */
        private val EXPIRES_IN_PATTERN : Pattern = Pattern.compile("\"id_token_expires_in\"\\s*:\\s*\"?(\\d*?)\"?\\D")

        private val REFRESH_TOKEN_PATTERN : Pattern = Pattern.compile("\"refresh_token\"\\s*:\\s*\"(\\S*?)\"")

        private val SCOPE_PATTERN : Pattern = Pattern.compile("\"scope\"\\s*:\\s*\"(\\S*?)\"")
    }
}
