/*
 * Lets an item return a version of itself carrying the given extra data.
 */
package app.schedule4

interface ItemWithExtraData {
    fun withExtraData(extraData: Map<String, Any?>?): ItemWithExtraData
}
