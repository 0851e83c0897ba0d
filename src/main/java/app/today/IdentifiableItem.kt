/*
 * Item with an id; the Today adapter treats items with equal ids as the same row.
 */
package app.today

interface IdentifiableItem {

    val id: Any
}
