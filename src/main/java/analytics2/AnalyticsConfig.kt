/*
 * Supplies the preference store and on/off switch that analytics startup reads.
 */
package analytics2

import app.adapter.PreferenceStore

interface AnalyticsConfig {
    val preferences: PreferenceStore
    val isEnabled: Boolean
}
