/*
 * Registers the surveys feature with the host: a module name, a version from string resources, one
 * core component with a lazy initializer, one screen feature, and a detail-row data source.
 */
package app.survey3

import android.content.Context
import android.database.Cursor
import com.pritelor.core.model.ProductCore
import app.adapter.DetailsItem
import app.adapter.CardHost
import app.content.DataObject
import app.component.AppComponent as Component
import app.component.ComponentBundle
import app.component.ComponentSource
import feature.Screen
import surveys2.SurveyCardItem
import app.res.DefaultSurveysFeature
import surveyscore.R
import app.res.SurveysComponent
import app.res.SurveysComponentApi
import app.res.SurveysComponentInitializer
import app.res.SurveysFeatureApi

public class SurveysModule(
    private val context: Context,
    private val product: ProductCore
) : ComponentSource {

    override val moduleName: String = "surveys"

    /**
     * Read once, when the module is constructed.
     */
    override val productVersion: String = context.getString(R.string.surveys_version)

    /**
     * The custom getter runs on every access, so each read creates a new array, SurveysComponent
     * and SurveysComponentInitializer.
     */
    override val components: Array<ComponentBundle<out Component>>
        get() = arrayOf(
            ComponentBundle(
                kClass = SurveysComponentApi::class,
                component = SurveysComponent(context, product),
                lazyInitializer = SurveysComponentInitializer()
            )
        )

    /**
     * Likewise creates a new DefaultSurveysFeature on each read.
     */
    override val featureComponents: Array<ComponentBundle<out Screen>>
        get() = arrayOf(
            ComponentBundle(
                kClass = SurveysFeatureApi::class,
                component = DefaultSurveysFeature(product)
            )
        )

    /**
     * The getter builds a new map on every access; the "survey" key selects SurveyCardItem to
     * render details rows of that type.
     */
    override fun getDataSources(): Map<String, (Cursor, CardHost, DataObject) -> DetailsItem> =
        mapOf(
            "survey" to ::SurveyCardItem
        )
}
