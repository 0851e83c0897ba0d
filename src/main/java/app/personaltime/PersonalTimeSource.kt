/*
 * Callers subscribe to source and receive the entries one at a time.
 */
package app.personaltime

import io.reactivex.Observable

/**
 * The user's personal-time entries (FeatureSettingsHost.personaltimeSource).
 */
interface PersonalTimeSource {
    val source: Observable<PersonalTimeDto>
}
