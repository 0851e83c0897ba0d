/*
 * Names the three states a detail view can be in: loading, data or empty.
 */
package zenritia

enum class DetailViewState {
    Loading, Data, Empty
}
