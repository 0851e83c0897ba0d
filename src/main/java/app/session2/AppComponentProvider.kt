/*
 * Acts as the ScreenView factory for analytics objects and passes itself to each object it builds.
 * The toolbar state and the lifecycle use case are created once, on first request, and then
 * shared. The other trackers and the settings are built anew on every call. One
 * ActivityLifecycleTracker is made when the provider is constructed, and that tracker registers
 * itself with the application.
 */
package app.session2

import android.content.Context
import app.analytics.AnalyticsLifecycleUseCase
import app.analytics.BaseScreenUseCase
import app.analytics.DefaultAnalyticDetailsScreenUseCase
import app.analytics.DefaultAnalyticsEventUseCase
import app.analytics.DefaultAnalyticsGroupUseCase
import app.analytics.DefaultAnalyticsUserUseCase
import app.analytics.ScreenViewStateUseCase
import app.analytics2.AnalyticsSettings
import app.tracking.ToolbarState
import app.extensions.getAppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.core.model.ServiceLocator
import com.selbero.azimov.Controller

class AppComponentProvider(
    private val context: Context,
    private val product: ProductCore,
    private val preferenceHelper: ServiceLocator
) : ScreenView {

    /**
     * Created eagerly, so its callbacks are registered from construction on; each further provider
     * would register another tracker.
     */
    private val lifecycleTracker = ActivityLifecycleTracker(Controller.getInstance())

    /**
     * Both lazies reference this provider, so they must not be read during construction; the
     * lifecycle use case also shares the single lifecycle tracker.
     */
    private val lazyToolbar = lazy {
        ToolbarState()
    }
    private val lazyLifecycleUseCase = lazy {
        AnalyticsLifecycleUseCase(this@AppComponentProvider, lifecycleTracker)
    }

    private val toolbar: ToolbarState get() = lazyToolbar.value
    private val lifecycleUseCase: AnalyticsLifecycleUseCase get() = lazyLifecycleUseCase.value

    /**
     * Builds a new settings object on every call, over the primary store from the service locator.
     */
    override fun getAnalyticsSettings(): AnalyticsSettings =
        AnalyticsSettings(context, preferenceHelper.getPrimaryStore())

    fun reset() {}

    override fun getToolbarState(): ToolbarState =
        toolbar

    /**
     * Returns the same instance each time, built on first access.
     */
    override fun getAnalyticsLifecycleUseCase(): AnalyticsLifecycleUseCase = lifecycleUseCase

    override fun getDetailsScreenTracker(): DefaultAnalyticDetailsScreenUseCase =
        DefaultAnalyticDetailsScreenUseCase(this@AppComponentProvider)

    /**
     * Unlike the other trackers, this one also gets the AppInfoProvider, looked up from the
     * product on each call.
     */
    override fun getAnalyticsGroupUseCase(): DefaultAnalyticsGroupUseCase =
        DefaultAnalyticsGroupUseCase(
            this@AppComponentProvider,
            product.getAppComponent(AppInfoProvider::class.java)
        )

    override fun getAnalyticsUserUseCase(): DefaultAnalyticsUserUseCase =
        DefaultAnalyticsUserUseCase(this@AppComponentProvider)

    override fun getScreenTracker(): BaseScreenUseCase =
        BaseScreenUseCase(this@AppComponentProvider)

    override fun getEventTracker(): DefaultAnalyticsEventUseCase =
        DefaultAnalyticsEventUseCase(this@AppComponentProvider)

    override fun getStateTracker(): ScreenViewStateUseCase =
        ScreenViewStateUseCase(this@AppComponentProvider)
}
