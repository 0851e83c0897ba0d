package app.component

import android.database.Cursor
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.adapter.CardHost
import app.adapter.DetailsItem
import app.adapter2.EventAdapter2
import app.content.DataObject
import feature.Screen

/**
 * Every collection member defaults to null, so an implementation overrides only what its module
 * actually supplies.
 */
interface ComponentSource {
    /** The module name for this component source, e.g. "Core" */
    val moduleName: String
    
    /** The current product version */
    val productVersion: String
    
    /** Provides the full component list for the product */
    val components: Array<ComponentBundle<out AppComponent>>?
        get() = null
    
    /** Provides the feature component list for the product */
    val featureComponents: Array<ComponentBundle<out Screen>>?
        get() = null
    
    /** Returns the registered data sources, by key */
    fun getDataSources(): Map<String, (Cursor, CardHost, DataObject) -> DetailsItem>? = null
    
    /** Returns the registered action handlers. Registered by key. */
    fun getViewActions(
        fragment: FragmentActivity,
        cursor: Cursor?,
        listener: View.OnClickListener
    ): Map<String, EventAdapter2>? = null
}
