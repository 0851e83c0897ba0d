package match.list

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.item.Item
import app.item.ItemFactory
import app.recommendations.RecommendationDTO as RecommendationDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * Pages an in-memory list of recommendation DTOs. Each load slices one page by a 1-based key,
 * converts the entries to Items through the ItemFactory on the IO dispatcher, and drops items that
 * shouldInclude rejects. After filtering, a page can hold fewer than pageSize items, and any
 * exception becomes LoadResult.Error.
 */
internal open class MatchesPagingSource(
    private val matchViewModelFactory: ItemFactory,
    private val data: List<RecommendationDto>,
    private var detailDisplayTypes: Set<String>,
    private val pageSize: Int
) : PagingSource<Int, Item>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Item> {
        return try {
            withContext(Dispatchers.IO) {
                val pageNo = params.key ?: 1

                // For example, with pageSize 20, key 3 and 45 entries, fromIndex is 40 and toIndex
                // is 45. Clamping means a key past the end yields an empty slice.
                var fromIndex = min(data.size, (pageNo - 1) * pageSize)
                var toIndex = min(data.size, fromIndex + pageSize)

                val dataSubList = data.subList(fromIndex, toIndex).map {
                    matchViewModelFactory.createItem(it)
                }.filter {
                    shouldInclude(it)
                }

                // A next page key is only given while items remain after this page
                LoadResult.Page(
                        dataSubList, null, if (toIndex < data.size) ((min(data.size, fromIndex + pageSize) / pageSize) + 1) else null
                )
            }
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    /**
     * An empty detailDisplayTypes set accepts every caption.
     */
    protected open fun shouldInclude(match: Item) = match.itemType != Item.ItemType.EMPTY
            && match.isValid
            && (detailDisplayTypes.isEmpty() || match.caption in detailDisplayTypes)

    override fun getRefreshKey(state: PagingState<Int, Item>): Int? {
        // For example, an anchor in page key 2 of 45 entries with pageSize 20 has nextKey 40 / 20
        // + 1 = 3, so refresh restarts at key 2.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.let { anchorPage ->
                if (anchorPage.nextKey != null) {
                    // The refresh key is taken from the anchor page's neighbour keys, stepped back
                    // to the anchor page itself.
                    anchorPage.nextKey!! - 1
                } else {
                    anchorPage.prevKey?.plus(1)
                }
            }
        }
    }
}
