package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The factory that uses initializers to create instances of [ViewModel]s without reflection.
 */
class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    /** ViewModelProvider hands in AndroidX's extras; the initializers take this package's own. */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: androidx.lifecycle.viewmodel.CreationExtras): T =
        create(modelClass, CreationExtras.Empty)

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null
        // Every initializer is checked. When several match modelClass, the last match wins.
        initializers.forEach {
            if (it.clazz == modelClass) {
                viewModel = it.initializer(extras)
            }
        }

        // Only an exact class match counts, so subclasses and supertypes of modelClass end up
        // here.
        if (viewModel == null) {
            throw IllegalArgumentException(
                "No initializer set for given class ${modelClass.name}"
            )
        }

        return viewModel as T
    }
}
