/*
 * Maps a list to Empty or Data by its size alone; it never yields Loading or Error.
 */
package recommendation.model

fun List<*>.stateOf(): LoadState {
    return if (isEmpty()) LoadState.Empty else LoadState.Data
}
