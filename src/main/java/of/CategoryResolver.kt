/*
 * Maps a numeric entity or session id to the category objects linked to it.
 */
package of

import survey4.LinkedObject

interface CategoryResolver {

    fun findEntityCategories(entityId: Long): List<LinkedObject>

    fun findSessionCategories(sessionId: Long): List<LinkedObject>

    fun findAncestorCategories(entityId: Long): List<LinkedObject>
}
