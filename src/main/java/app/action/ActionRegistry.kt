package app.action

/**
 * Keeps two indexes of providers, one by type and one by type name.
 */
class ActionRegistry {

    private val byName = mutableMapOf<String, ActionProvider<*>>()
    private val byType = mutableMapOf<ActionType, ActionProvider<*>>()

    /**
     * Register an [ActionProvider]
     * @param actionProvider the [ActionProvider] to register
     * @throws IllegalArgumentException if a provider with a different type is already registered under the same name
     */
    fun <T : Action> register(actionProvider: ActionProvider<T>) {
        // This write happens before the name check below. A rejected registration still replaces
        // the by-type entry.
        byType[actionProvider.getType()] = actionProvider

        val existingProvider = byName[actionProvider.getType().getName()]
        // A second provider with the same type replaces the first in both maps. Only a different
        // type sharing a name throws.
        require(existingProvider == null || existingProvider.getType() == actionProvider.getType()) {
            "A provider of with type ${existingProvider!!.getType()} is already registered with '${existingProvider.getType().getName()}'"
        }
        byName[actionProvider.getType().getName()] = actionProvider
    }

    /**
     * Find a specific [ActionProvider] by [ActionType]
     * @return the [ActionProvider] if found, `null` otherwise
     */
    fun find(type: ActionType): ActionProvider<*>? =
        byType[type]

    /**
     * @return all registered [ActionProvider]s
     */
    fun getAll(): List<ActionProvider<*>> =
        byType.values.toList()
}
