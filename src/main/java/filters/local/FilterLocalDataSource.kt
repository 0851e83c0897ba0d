/*
 * Saves filter selections as JSON strings in the secondary key-value store of the service locator,
 * each under a key built from the group id and the filter name. writeValues serializes the
 * non-null values, and observeDefaults reads each given default back. When an entry is missing,
 * holds the wrong type or cannot be parsed, the default itself is returned. clearFilter, clearAll
 * and markCategoriesApplied work on the same prefixed keys, so every method depends on the key
 * format of buildKey.
 */
package filters.local

import com.pritelor.core.model.ServiceLocator
import com.google.gson.Gson
import com.google.gson.JsonParseException
import io.reactivex.Observable
import app.util.Logger
import filter2.FilterValue

/**
 * Saves the selections made within an editable filter group.
 */
open class FilterLocalDataSource(
    protected open val filterId: String,
    protected open val preferenceHelper: ServiceLocator = ServiceLocator()
) {
    companion object {}

    protected open val gson = Gson()

    open fun markCategoriesApplied() {
        // This flag uses the group prefix too, so clearAll also removes it.
        preferenceHelper.getSecondaryStore().putBoolean(buildKey("category_ids.applied"), true)
    }

    open fun clearFilter(filterName: String) {
        preferenceHelper.getSecondaryStore().remove(buildKey(filterName))
    }

    open fun clearAll() {
        // Removes every filter stored under this group.
        val store = preferenceHelper.getSecondaryStore()
        // buildKey with an empty name gives the group prefix, so every key written by this
        // instance matches.
        store.getAll().keys.filter { it.startsWith(buildKey("")) }.forEach { store.remove(it) }
    }

    protected open fun <T> readValue(filterValue: FilterValue<T>): T? {
        val key = buildKey(filterValue.filterName)
        // A non-string entry under the key makes getString throw ClassCastException, and that case
        // returns the default. A missing entry gives null.
        val jsonValue: String? = try {
            preferenceHelper.getSecondaryStore().getString(key, null)
        } catch (error: ClassCastException) {
            Logger.logError(
                "FilterLocalDataSource",
                "Could not retrieve $key from preferences. Returning default of ${filterValue.value}",
                error
            )
            return filterValue.value
        }
        return try {
            // Parses into the runtime class of the default, so a default of 5 and a stored "7"
            // give 7. A null default skips parsing and returns null. Gson returns null for a null
            // string, so a missing entry falls through to the default.
            filterValue.value?.let { gson.fromJson(jsonValue, it::class.java) }
                ?: filterValue.value
        } catch (error: JsonParseException) {
            Logger.logError(
                "FilterLocalDataSource",
                "Could not deserialize value of $jsonValue after retrieving $key from preferences. " +
                        "Returning default of ${filterValue.value}",
                error
            )
            filterValue.value
        } catch (error: UnsupportedOperationException) {
            Logger.logError(
                "FilterLocalDataSource",
                "Could not deserialize value of $jsonValue after retrieving $key from preferences. " +
                        "Returning default of ${filterValue.value}",
                error
            )
            filterValue.value
        }
    }

    protected open fun <T> writeValue(filterValue: FilterValue<T>) {
        // A null value writes nothing and leaves any earlier stored value in place.
        filterValue.value?.let {
            preferenceHelper.getSecondaryStore().putString(
                buildKey(filterValue.filterName),
                gson.toJson(filterValue.value, it::class.java)
            )
        }
    }

    open fun writeValues(values: List<FilterValue<*>>) = values.forEach { writeValue(it) }

    open fun observeDefaults(defaults: List<FilterValue<*>>): Observable<List<*>> {
        // Each subscription reads the store again and emits one list in the same order as
        // defaults.
        return Observable.create<List<*>> { emitter ->
            emitter.onNext(
                defaults.map { filterValue: FilterValue<*> -> readValue(filterValue) }
            )
        }
    }

    /**
     * For example, filterId "events" and filterName "date" give a key ending in
     * ".data.events.date".
     */
    protected open fun buildKey(filterName: String) =
        "com.pritelor.library.feature.filters.data.$filterId.$filterName"
}
