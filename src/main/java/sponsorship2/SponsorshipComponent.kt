/*
 * App component contract that exposes the sponsorship view as a FilterUseCase.
 */
package sponsorship2

import app.component.AppComponent
import data.catalog.FilterUseCase

interface SponsorshipComponent : AppComponent {
    /** The Sponsorship View */
    val sponsorshipView: FilterUseCase
}
