/*
 * initialize hands a ShareFeatureFactory this component, so the feature gets its share pieces
 * through these open methods, and a subclass can replace any one of them. Each method builds a new
 * object per call. shareDataFactory calls shareProvider(), so overriding shareProvider also
 * changes the data factory's helper. initialize reads the ActionComponent from product, so that
 * component has to be available when initialize runs.
 */
package share.component

import android.content.Context
import android.graphics.Color
import app.actions.ActionComponent
import app.component.AppComponent
import app.render.Renderer
import app.render.ShareCardRenderer
import app.semantics.Semantics
import app.share.ShareDataFactory
import app.share3.ShareUrlHelper
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import share.ShareFeatureFactory
import share.ShareIntentFactory

/**
 * Session sharing: registers the share action with the app's action registry at startup and
 * gives the share data, the share card renderer and the share intent.
 */
open class ShareComponent(private val context: Context, private val product: ProductCore) : AppComponent {

    override fun initialize() {
        product.getComponent(ActionComponent::class.java).actionRegistry.register(ShareFeatureFactory(context, this))
    }

    open fun shareProvider(): ShareUrlHelper = ShareUrlHelper()

    open fun shareDataFactory(): ShareDataFactory =
        ShareDataFactory(product.getComponent(AppInfoProvider::class.java), context, shareProvider())

    open fun shareIntentFactory(): ShareIntentFactory = ShareIntentFactory()

    /** The share card: white on a light grey border, dark texts; the label line as given. */
    open fun renderer(context: Context): Renderer = ShareCardRenderer(
        context, Color.WHITE, Color.LTGRAY, Color.WHITE, Color.BLACK, Color.BLACK, Color.DKGRAY, 0x33000000,
        object : Semantics {
            // A null label becomes an empty string, and other labels pass through unchanged.
            override fun formatLabel(label: String?): String = label ?: ""
        }
    )
}
