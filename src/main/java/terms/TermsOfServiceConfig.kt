/*
 * Reads the terms-of-service enabled flag from a boolean resource of the shared controller
 * instance.
 */
package terms

import app.resources.BooleanResources
import com.selbero.azimov.Controller

open class TermsOfServiceConfig {

    open fun isTosEnabled(): Boolean {
        return Controller.getInstance().resources.getBoolean(BooleanResources.terms_of_service_enabled)
    }
}
