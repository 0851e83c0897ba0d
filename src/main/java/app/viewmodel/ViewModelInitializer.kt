package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Initialization parameters for a [ViewModel] ([clazz] and [initializer]).
 * To be used as parameter of [InitializerViewModelFactory].
 */
class ViewModelInitializer<T : ViewModel>(
    val clazz: Class<T>,
    val initializer: CreationExtras.() -> T
)
