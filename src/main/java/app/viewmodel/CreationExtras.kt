package app.viewmodel

/**
 * Extra information passed to [ViewModelProvider.Factory.create] about how the ViewModel
 * should be created.
 */
abstract class CreationExtras internal constructor() {

    private val data = mutableMapOf<Key<*>, Any?>()

    /**
     * Returns the backing map itself, so writes through it change these extras.
     */
    val extrasMap: MutableMap<Key<*>, Any?>
        get() = data

    /**
     * Key for the extras information that can be stored in the [CreationExtras].
     * */
    interface Key<T>

    /**
     * An empty [CreationExtras].
     */
    object Empty : CreationExtras()
}
