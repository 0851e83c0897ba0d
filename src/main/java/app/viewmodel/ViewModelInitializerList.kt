/*
 * Collects initializers and copies them into a factory. An initializer added after build is not
 * seen by factories that were already built. If two initializers share a class, the factory uses
 * the one added last.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/**
 * Collects [ViewModelInitializer]s and builds an [InitializerViewModelFactory] from them.
 */
class ViewModelInitializerList {

    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    fun build(): ViewModelProvider.Factory {
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: CreationExtras.() -> T) {
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

}
