/*
 * Starts or stops the component's delegate manager on each clear, depending on whether location is
 * enabled.
 */
package app.beacon

import app.content.ModelBootstrap
import com.pritelor.core.model.AppInfoProvider

open class BeaconUpdateUseCase(private val beaconComponent: BeaconComponent, private val appInfoProvider: AppInfoProvider) : ModelBootstrap.ClearListener {


    override fun onClear() {
        beaconComponent.progressBarElement.apply {
            if (isLocationEnabled) {
                start()

                // Runs only after start, and restores the settings for the app's default event
                // code.
                beaconComponent.beaconSettings.restoreForUser(appInfoProvider.getDefaultEventCode())
            } else {
                stop()
            }
        }
    }

}
