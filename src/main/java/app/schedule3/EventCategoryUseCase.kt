package app.schedule3

import model.Category
import messaging.repository.MessageRepositoryApi
import io.reactivex.Flowable

/**
 * Category tree built from the repository's event categories, one nesting level deep.
 */
open class EventCategoryUseCase(protected open val repo: MessageRepositoryApi) :
    CategoryTreeUseCase() {

    override val categorySource: Flowable<List<Category>>
        get() = repo.observeEventCategories()
}
