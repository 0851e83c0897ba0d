/*
 * Load phases a recommendation item or list can report to its viewers.
 */
package recommendation.model

enum class LoadState {
    Loading, Data, Empty, Error
}
