package app.res

import app.bus.EventBus
import app.component.ComponentInitializer
import app.content.ModelBootstrap
import app.util.AppUtils

/**
 * Registers the surveys component for bus events and model clear callbacks.
 */
open class SurveysComponentInitializer : ComponentInitializer<SurveysComponentApi>() {
  /**
   * Only components that listen for model clears are registered; others are left alone.
   */
  override fun initialize(component: SurveysComponentApi) {
    if (component is ModelBootstrap.ClearListener) {
      // Registration with the bus and bootstrap runs on the main thread.
      AppUtils.runOnMainThread {
        EventBus.register(component)
        ModelBootstrap.addListener(component)
      }
    }
  }
}
