package app.survey3

import android.content.Context
import android.database.Cursor
import com.pritelor.core.model.ProductCore
import app.adapter.DetailsItem
import com.selbero.azimov.interfaces.DetailsView
import app.content.DataObject
import component.Component
import app.component.ComponentBundle
import app.component.ComponentSource
import feature.FeatureComponent
import surveydetails.SurveyDetails
import app.res.DefaultSurveysFeature
import surveyscore.R
import app.res.SurveysComponent
import app.res.SurveysComponentApi
import app.res.SurveysComponentInitializer
import app.res.SurveysFeatureApi

/**
 * Registers the surveys component, the surveys feature and the "survey" details source with the
 * host under the module name "surveys".
 */
public class SurveysModule(
    private val context: Context,
    private val product: ProductCore
) : ComponentSource {

    override val moduleName: String = "surveys"

    /**
     * The version is read from a string resource, so it is fixed when the app is built.
     */
    override val productVersion: String = context.getString(R.string.surveys_version)

    override fun getComponents(): Array<ComponentBundle<out Component>> {
        return arrayOf(
            ComponentBundle(
                provider = SurveysComponentApi::class,
                implementation = SurveysComponent(context, product),
                initializer = SurveysComponentInitializer()
            )
        )
    }

    /**
     * The feature is registered without an initializer, unlike the component above.
     */
    override fun getFeatureComponents(): Array<ComponentBundle<out FeatureComponent>> {
        return arrayOf(
            ComponentBundle(
                provider = SurveysFeatureApi::class,
                implementation = DefaultSurveysFeature(product)
            )
        )
    }

    /**
     * The getter builds a new map on every access; the "survey" key selects SurveyDetails to
     * render details rows of that type.
     */
    override val dataSources: Map<String, (Cursor, DetailsView, DataObject) -> DetailsItem>
        get() = mapOf(
            "survey" to ::SurveyDetails
        )
}
