/*
 * Supplies the personal-time source as an Observable.empty(), which completes at once without
 * emitting, so a subscriber that merges its entries into meetings sees only completion.
 */
package feature

import app.personaltime.PersonalTimeDto
import app.personaltime.PersonalTimeSource
import io.reactivex.Observable

/**
 * The feature settings host that the program registers (AppComponentProvider). The meetings sync
 * with personal time on (PersonalTimeParser) merges its personal-time entries into the meetings;
 * nothing in the program records personal time, so the source has no entries.
 */
class DefaultFeatureSettingsHost : FeatureSettingsHost {
    override val personaltimeSource = object : PersonalTimeSource {
        override val source: Observable<PersonalTimeDto> = Observable.empty()
    }
}
