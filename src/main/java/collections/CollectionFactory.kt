/*
 * Factories that return insertion-ordered maps and sets typed as the mutable interfaces.
 */
package collections

fun <T, R> newLinkedHashMap(): MutableMap<T, R> = LinkedHashMap()

fun <T> newLinkedHashSet(): MutableSet<T> = LinkedHashSet()
