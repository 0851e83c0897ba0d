/*
 * State shape for lists: items, loading flag, error and position.
 */
package mvi

interface ListState<VM> : State {

    val error: Throwable?

    val isLoading: Boolean

    val data: List<VM>

    val position: Int?

}
