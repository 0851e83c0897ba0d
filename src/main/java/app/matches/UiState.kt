package app.matches

import app.item.Item
import kotlinx.coroutines.flow.Flow
import paging.PagedData

sealed class UiState {
    object Idle: UiState()
    object Loading: UiState()
    /**
     * A null error still means failure; the screen has no cause to show.
     */
    data class Error(val error: Throwable?): UiState()
    data class Data(val data: Flow<PagedData<Item>>): UiState()
}
