/*
 * Attaches a BeaconComponent: it runs the caller's init block on the component's delegate manager,
 * then creates a BeaconUpdateUseCase, runs it once and registers it for later clears.
 */
package app.beacon

import app.component.ComponentHolder
import app.beacon.LocationPermissionHelper as BeaconDelegateManager
import app.content.ModelBootstrap
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore

open class BeaconUpdateComponentHolder(private val product: ProductCore, private val init: BeaconDelegateManager.() -> Unit = {}) : ComponentHolder<BeaconComponent>() {

    // Set only in onAttach, so reading it earlier throws UninitializedPropertyAccessException.
    internal lateinit var updateUseCase: BeaconUpdateUseCase

    open fun applyBeaconDelegate(beaconDelegateManager: BeaconDelegateManager) {
        beaconDelegateManager.init()
    }

    override fun onAttach(component: BeaconComponent) {
        applyBeaconDelegate(component.progressBarElement)

        updateUseCase =
            BeaconUpdateUseCase(
                component,
                product.getComponent(AppInfoProvider::class.java)
            )
        // Runs once right away, so start or stop matches the current location state before any
        // clear event arrives.
        updateUseCase.onClear()

        ModelBootstrap.addListener(updateUseCase)
    }

}
