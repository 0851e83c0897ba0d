/*
 * Tag operations; PushTagManager calls setTags and removeTag from this set.
 */
package app.pushtags2

/**
 * Sets and removes the push channel's tags. A tag group is the set of tags under "prefix/".
 */
interface PushTagService {
    fun setTag(prefix: String, tag: String?)
    fun setTagGroup(prefix: String, tags: Set<String?>?)
    fun setTags(tags: Set<String?>)
    fun removeTag(tag: String)
    fun clearTag(tag: String)
    fun clearTagGroup(prefix: String?)
    fun removeTags(tags: Set<String>)
}
