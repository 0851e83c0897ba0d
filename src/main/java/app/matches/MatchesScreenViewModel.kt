/*
 * Turns filter intents from the screen into a stream of UI states. onIntent writes the latest
 * FilterSpec into intentFlow. The collector started in init maps each intent to loadMatches and
 * copies every state it emits into stateFlow, which getState exposes read-only. loadMatches
 * fetches recommendations and wraps a non-empty result in a cached paging flow of items.
 */
package app.matches

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.item.Item
import app.item.ItemFactory
import app.recommendations.FilteredRequest
import app.recommendations.ObjectTypeDTO as ObjectTypeDto
import app.recommendations.RecommendationDTO as RecommendationDto
import app.recommendations.Filter
import match.list.MatchesPagingSource
import recommendation.RecommendationComponent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

internal open class MatchesScreenViewModel(
    private var screenComponent: RecommendationComponent,
    private val matchViewModelFactory: ItemFactory
) : ViewModel() {

    private val initialState: UiState = UiState.Idle
    /**
     * The null start value is filtered out, so nothing loads until the first intent. Since
     * StateFlow skips values equal to the current one, repeating an equal intent does not reload.
     */
    private val intentFlow = MutableStateFlow<FilterSpec?>(null)
    private val stateFlow = MutableStateFlow(initialState)

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // flatMapLatest cancels the earlier load when a new intent arrives, so only states
            // from the latest load reach the screen.
            intentFlow.filterNotNull()
                .flatMapLatest { intent ->
                    when (intent) {
                        is FilterSpec.Config -> loadMatches(intent.label, intent.objectTypes, intent.detailDisplayTypes)
                    }
                }
                .collect {
                    stateFlow.value = it
                }
        }
    }

    protected open fun createDetailsPagingFlow(
        detailDisplayTypes: Set<String>,
        data: List<RecommendationDto>
    ): Flow<PagingData<Item>> {
        // Positionally this is a page size of 14, a prefetch distance of 5, no placeholders and an
        // initial load of 28 items, with no initial key. The factory builds a fresh paging source
        // each time the old one is invalidated.
        return Pager(
            PagingConfig(PAGING_PAGE_SIZE, 5, false, 2 * PAGING_PAGE_SIZE),
            null,
            pagingSourceFactory = { createDetailsPagingSource(detailDisplayTypes, data) }
        )
            .flow
            .cachedIn(viewModelScope)
    }

    protected open fun createDetailsPagingSource(
        detailDisplayTypes: Set<String>,
        data: List<RecommendationDto>
    ): MatchesPagingSource {
        return MatchesPagingSource(matchViewModelFactory, data, detailDisplayTypes, PAGING_PAGE_SIZE)
    }

    protected open fun loadMatches(
        label: String?,
        objectTypes: Set<ObjectTypeDto>,
        detailDisplayTypes: Set<String>
    ): Flow<UiState> {
        return flow {
            // Each new load first resets the screen to Idle before any fetch result arrives.
            emit(UiState.Idle)
            val filter = FilteredRequest(label, objectTypes.toList(), Filter())
            // The catch covers errors from the fetch flow above it. An exception thrown inside the
            // collect block below is not caught there.
            screenComponent.getAppComponent().createRecommendationsUseCase().fetch(filter)
                .flowOn(Dispatchers.IO)
                .catch {
                    if (it !is CancellationException) {
                        emit(UiState.Failure(it))
                    }
                }
                .collect {
                    val list = it.recommendations
                    // An empty result is reported as Loading, not as Success with no pages. Each
                    // non-empty emission builds a new Pager.
                    if (list.isEmpty()) {
                        emit(UiState.Loading)
                    } else {
                        emit(
                            UiState.Success(
                                createDetailsPagingFlow(
                                    detailDisplayTypes,
                                    list
                                )
                            )
                        )
                    }
                }
        }
    }

    open fun onIntent(intent: FilterSpec) {
        // The value is written from a launched coroutine, so it takes effect after onIntent has
        // returned.
        viewModelScope.launch(Dispatchers.Default) {
            intentFlow.value = intent
        }
    }

    open fun getState(): Flow<UiState> {
        return stateFlow.asStateFlow()
    }

    companion object {
        private const val PAGING_PAGE_SIZE = 14
    }
}
