/*
 * Reads a token response by pattern matching rather than full JSON parsing, and builds the library
 * token from the id_token value, not an access_token. OauthEndpoints uses it when a policy is
 * configured. extract rejects empty bodies, hands non-200 responses to generateError, then
 * parseToken pulls each field out with extractParameter.
 */
package oauth

import android.text.TextUtils
import app.util.HashUtil
import app.util.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.util.regex.Pattern
import com.github.scribejava.core.exceptions.OAuthException
import com.github.scribejava.core.extractors.OAuth2AccessTokenJsonExtractor
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.Response
import com.github.scribejava.core.utils.Preconditions

class TokenResponseParser : OAuth2AccessTokenJsonExtractor() {
    @Throws(IOException::class)
    override fun extract(response: Response): OAuth2AccessToken? {
        val body = response.body
        Preconditions.checkEmptyString(
            body,
            "Response body is incorrect. Can't extract a token from an empty string"
        )
        // Non-200 responses go to generateError with the body before any parsing is tried.
        if (HttpURLConnection.HTTP_OK != response.code) {
            generateError(response)
        }
        return parseToken(body)
    }

    private fun parseToken(responseJson: String): OAuth2AccessToken? {
        var idToken = ""
        var tokenType = ""
        var expiresIn = ""
        var refreshToken = ""
        var scope = ""

        // Values not extracted before a failure stay empty; only the id token is required
        try {
            // The id token is required, so its absence throws here and the remaining fields are
            // never read; the catch leaves idToken empty and the method returns null. Example: a
            // body holding only token_type yields null.
            idToken = extractParameter(responseJson, ID_TOKEN_PATTERN, true)
            tokenType = extractParameter(responseJson, TOKEN_TYPE_PATTERN, false)
            expiresIn = extractParameter(responseJson, EXPIRES_IN_PATTERN, false)
            refreshToken = extractParameter(responseJson, REFRESH_TOKEN_PATTERN, false)
            scope = extractParameter(responseJson, SCOPE_PATTERN, false)
        } catch (e: OAuthException) {
            Logger.debug(TAG, "createToken: " + e.message)
        }
        // A present but empty id_token also yields null. Otherwise the id token fills the
        // access-token slot, a missing or unparsable expiry becomes -1, and the whole body is kept
        // as the raw response.
        return if (TextUtils.isEmpty(idToken)
        ) null
        else OAuth2AccessToken(
            idToken,
            tokenType,
            HashUtil.parseIntOrDefault(expiresIn, -1),
            refreshToken,
            scope,
            responseJson
        )
    }

    /** The first group of [pattern] in [response]; a missing required value throws OAuthException. */
    private fun extractParameter(response: String, pattern: Pattern, required: Boolean): String {
        val matcher = pattern.matcher(response)
        if (matcher.find()) return matcher.group(1) ?: ""
        if (required) throw OAuthException("Response body is incorrect. Can't extract a '${pattern.pattern()}' from this: '$response'")
        return ""
    }

    companion object {
        /**
         * Logs under the parent extractor's class name.
         */
        private val TAG = OAuth2AccessTokenJsonExtractor::class.java.simpleName

        /**
         * Captures up to the next double quote and allows no whitespace, so a value containing a
         * space does not match and that field counts as absent.
         */
        private val ID_TOKEN_PATTERN : Pattern = Pattern.compile("\"id_token\"\\s*:\\s*\"(\\S*?)\"")

        private val TOKEN_TYPE_PATTERN : Pattern = Pattern.compile("\"token_type\"\\s*:\\s*\"(\\S*?)\"")

        /**
         * Accepts the expiry quoted or bare but needs a non-digit after it:
         * "id_token_expires_in":3600} gives 3600. Only digits are captured, so 3.5 gives 3.
         */
        private val EXPIRES_IN_PATTERN : Pattern = Pattern.compile("\"id_token_expires_in\"\\s*:\\s*\"?(\\d*?)\"?\\D")

        private val REFRESH_TOKEN_PATTERN : Pattern = Pattern.compile("\"refresh_token\"\\s*:\\s*\"(\\S*?)\"")

        private val SCOPE_PATTERN : Pattern = Pattern.compile("\"scope\"\\s*:\\s*\"(\\S*?)\"")
    }
}
