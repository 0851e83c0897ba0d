package feature

import app.component.AppComponent
import app.personaltime.PersonalTimeSource

/**
 * Host for feature settings.
 */
interface FeatureSettingsHost : AppComponent {

    /**
     * Returns the [PersonalTimeSource] data source.
     */
    val personaltimeSource: PersonalTimeSource

}
