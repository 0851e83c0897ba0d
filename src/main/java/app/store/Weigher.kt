package app.store

/**
 * Abstraction to determine the weight of a specific key value pair
 */
interface Weigher<in K, in V> {
  /**
   * @return A non-negative integer representing the weight of this key-value pair
   */
  fun weigh(key: K, value: V): Int
}
