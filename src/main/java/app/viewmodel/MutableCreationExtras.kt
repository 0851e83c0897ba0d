package app.viewmodel

import app.viewmodel.CreationExtras.Key

/**
 * [CreationExtras] implementation that allows to set the keys and values
 * that should be returned when created through [ViewModelProvider.Factory.create].
 */
class MutableCreationExtras(initialExtras: CreationExtras = Empty) : CreationExtras() {

    /**
     * Copies the entries of initialExtras, so later sets here leave it unchanged.
     */
    init {
        extrasMap.putAll(initialExtras.extrasMap)
    }

    /**
     * Replaces any value already stored for the key.
     */
    operator fun <T> set(key: Key<T>, t: T) {
        extrasMap[key] = t
    }
}
