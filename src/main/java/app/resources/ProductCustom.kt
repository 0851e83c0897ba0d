/*
 * Extends the proxy application's module setup with four feature modules, InterestsModule,
 * RemindersModule, SurveysModule and PushComponentProvider. Each module is built with the app
 * context and this product instance. Because the constructor is private, no other code can create
 * this class directly.
 */
package app.resources

import android.content.Context
import app.survey3.SurveysModule
import com.pritelor.proxy.ProxyApplication
import features.PushComponentProvider
import interests.InterestsModule
import reminders.RemindersModule

/**
 * This app's product: ProductCore.createInstance loads <package>.ProductCustom by reflection. On
 * top of the proxy product's modules it registers the feature modules that nothing else does.
 */
class ProductCustom private constructor(context: Context) : ProxyApplication(context) {

    override fun registerDefaultModules() {
        // Runs first so that the proxy product's own modules stay registered; without this call
        // only these four modules would be added.
        super.registerDefaultModules()
        registerModule(InterestsModule(appContext, this))
        registerModule(RemindersModule(appContext, this))
        registerModule(SurveysModule(appContext, this))
        registerModule(PushComponentProvider(appContext, this))
    }
}
