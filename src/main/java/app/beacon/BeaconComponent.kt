/*
 * Builds and holds the beacon objects. Each one is created from a private Lazy on first use and
 * then reused for the life of this component. BeaconController is wired from beaconState,
 * beaconSettings and progressBarElementFactory, plus two services fetched from product. The
 * delegate manager wraps deviceState, and the notifier wraps beaconSettings. Because the lazies
 * read the open getters, a subclass override changes what the others are built with.
 */
package app.beacon

import features.AccountProvider
import app.component.AppComponent
import app.content.GlobalPrefs
import app.session2.ScreenView
import com.pritelor.core.model.ProductCore

open class BeaconComponent(private val product: ProductCore) : AppComponent {


    override fun initialize() {}

    open val deviceState: BeaconEventListener get() = deviceStateInternal

    /**
     * Built on the first read of deviceState, so the feature flags and event tracker are looked up
     * from product at that moment, not when this component is constructed.
     */
    private val deviceStateLazy: Lazy<BeaconController> = lazy {
        BeaconController(
            beaconState,
            beaconSettings,
            progressBarElementFactory,
            product.getComponent(AccountProvider::class.java).featureFlags,
            product.getComponent(ScreenView::class.java).eventTracker
        )
    }

    private val deviceStateInternal: BeaconController get() = deviceStateLazy.value

    open val beaconState: BeaconDaoManager get() = beaconStateInternal

    private val beaconStateLazy: Lazy<BeaconDaoManager> = lazy { BeaconDaoManager() }

    private val beaconStateInternal get() = beaconStateLazy.value

    open val beaconSettings: BeaconTriggerTracker
        get() = beaconSettingsInternal

    private val beaconSettingsLazy: kotlin.Lazy<BeaconTriggerTracker> = lazy { BeaconTriggerTracker(GlobalPrefs.getInstance()) }

    private val beaconSettingsInternal get() = beaconSettingsLazy.value

    open val progressBarElement: LocationPermissionHelper
        get() = updateUseCaseInternal

    private val updateUseCaseLazy: Lazy<DefaultBeaconDelegateManager> = lazy { DefaultBeaconDelegateManager(deviceState) }

    private val updateUseCaseInternal get() = updateUseCaseLazy.value

    open val progressBarElementFactory: BeaconNotifier
        get() = progressBarElementInternal

    private val progressBarElementLazy: Lazy<BeaconNotifier> = lazy { BeaconNotifier(beaconSettings) }

    private val progressBarElementInternal get() = progressBarElementLazy.value

}
