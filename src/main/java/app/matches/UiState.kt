/*
 * Sealed set of states a matches screen can be in; Success carries a paged Item flow.
 */
package app.matches

import app.item.Item
import kotlinx.coroutines.flow.Flow
import androidx.paging.PagingData

sealed class UiState {
    object Idle: UiState()
    object Loading: UiState()
    /**
     * Error is nullable, so a failure may carry no cause.
     */
    data class Failure(val error: Throwable?): UiState()
    data class Success(val data: Flow<PagingData<Item>>): UiState()
    object Empty: UiState()
}
