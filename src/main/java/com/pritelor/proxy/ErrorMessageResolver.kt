/*
 * Turns a failed request into a user-facing message using a JSON config nested as URL, then HTTP
 * method, then error code, where each level falls back to a "*" entry, and shows the result as a
 * long feedback message.
 */
package com.pritelor.proxy

import ui.feedback.FeedbackFactory
import ui.feedback.MessageBuilder
import org.json.JSONObject
import app.config.AppConfig
import okhttp3.HttpUrl

class ErrorMessageResolver {

    fun resolveErrorMessage(errorMapping: JSONObject, url: HttpUrl, requestedMethod: String, messageKey: String): String {
        // Each lookup yields an empty object rather than null when nothing matches, so the next
        // level always has an object to search.
        val urlMapping = findUrlMapping(errorMapping, url)
        val methodMapping = findMethodMapping(urlMapping, requestedMethod)
        return findMessage(methodMapping, messageKey)
    }

    fun findMethodMapping(httpMethodMapping: JSONObject, requestMethod: String): JSONObject {
        return httpMethodMapping.optJSONObject(requestMethod) ?:
                httpMethodMapping.optJSONObject("*") ?:
                JSONObject()
    }

    fun findMessage(errorMessageMapping: JSONObject, messageKey: String): String {
        // optString gives an empty string for a missing key, so a blank message falls through to
        // "*", which can also be empty.
        val message = errorMessageMapping.optString(messageKey)
                .takeIf { it.isNotBlank() }
                ?: errorMessageMapping.optString("*")
        return message
    }

    fun findUrlMapping(errorMapping: JSONObject, url: HttpUrl): JSONObject {
        return errorMapping.optJSONObject(url.toString()) ?:
                errorMapping.optJSONObject(url.scheme + "://" + url.host) ?:
                errorMapping.optJSONObject(url.encodedPath) ?:
                errorMapping.optJSONObject(url.host) ?:
                errorMapping.optJSONObject("*") ?:
                JSONObject()
    }

    fun reportError(
        url: HttpUrl,
        errorCode: String,
        requestedMethod: String,
        fallbackMessage: String?
    ) {
        // With no configured mapping, an empty object makes every lookup miss, so the fallback
        // message is used.
        val errorMessageMapping = AppConfig().errorMessages() ?: JSONObject()
        val message = resolveErrorMessage(
                errorMessageMapping,
                url,
                requestedMethod,
                errorCode)
                .takeIf { it.isNotBlank() }
                ?: fallbackMessage ?: ""

        FeedbackFactory
                .fromDefaultController()
                .setText(message)
                .setDuration(MessageBuilder.Duration.LONG)
                .show()
    }
}
