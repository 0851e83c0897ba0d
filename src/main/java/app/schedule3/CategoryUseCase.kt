package app.schedule3

import model.Category
import messaging.repository.MessageRepositoryApi
import io.reactivex.Flowable as h_2

/**
 * Category tree built from the repository's delivered summaries, one nesting level deep.
 */
open class CategoryUseCase(protected open val repo: MessageRepositoryApi) :
    CategoryTreeUseCase() {

    override val categorySource: h_2<List<Category>>
        get() = repo.getDeliveredSummaries()
}
