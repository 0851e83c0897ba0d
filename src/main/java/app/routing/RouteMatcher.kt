/*
 * Routes a link by asking each matcher in turn. EventMatcher claims paths of the form
 * /event/<code>/..., and LegacyMatcher claims every link EventMatcher rejects, so exactly one of
 * the two matches any link. Both add the link's query pairs to the params they return.
 */
package app.routing

import java.net.URI

/**
 * Picks the router of a link: [match] tells whether the link is this router's, and the params it
 * reads from the link ("rawPath", "eventCode", "token", "refresh").
 */
interface RouteMatcher {
    fun match(uri: URI): RouteMatch
}

/**
 * route is empty when isMatch is false.
 */
class RouteMatch(val isMatch: Boolean, val route: Map<String, Any?> = emptyMap())

/**
 * Links into one event: /event/<eventCode>/<screen path>.
 */
class EventMatcher : RouteMatcher {
    override fun match(uri: URI): RouteMatch {
        // Splitting on '/' and dropping empty pieces tolerates doubled or trailing slashes, so
        // "/event//abc/" still gives ["event", "abc"].
        val segments = uri.path.orEmpty().split('/').filter { it.isNotEmpty() }
        if (segments.size < 2 || segments[0] != "event") {
            return RouteMatch(false)
        }
        // For /event/abc/sessions/12?x=1 this gives rest "/sessions/12?x=1" and params {x=1,
        // eventCode=abc, rawPath=/sessions/12?x=1}. For /event/abc, rest is "/". Because the map
        // on the right wins, a query parameter named eventCode or rawPath is overwritten.
        val rest = "/" + segments.drop(2).joinToString("/") + (uri.rawQuery?.let { "?$it" } ?: "")
        return RouteMatch(true, queryParams(uri) + mapOf("eventCode" to segments[1], "rawPath" to rest))
    }
}

/**
 * Every other link: a screen path of the current event.
 */
class LegacyMatcher : RouteMatcher {
    override fun match(uri: URI): RouteMatch {
        // Rejecting event links keeps the two matchers mutually exclusive. A new EventMatcher is
        // built on every call.
        if (EventMatcher().match(uri).isMatch) {
            return RouteMatch(false)
        }
        val rawPath = uri.path.orEmpty() + (uri.rawQuery?.let { "?$it" } ?: "")
        return RouteMatch(true, queryParams(uri) + mapOf("rawPath" to rawPath))
    }
}

/**
 * "a=1&b&c=2=3" gives {a=1, c=2=3}: pairs without '=' are dropped, a value keeps any later '=',
 * and a repeated key keeps its last value. A missing or empty query gives an empty map.
 */
private fun queryParams(uri: URI): Map<String, Any?> =
    uri.query.orEmpty().split('&').filter { it.contains('=') }
        .associate { it.substringBefore('=') to it.substringAfter('=') }
