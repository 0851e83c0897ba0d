/*
 * Carries up to three optional sponsor logos in order. isEmpty is true only when all three are
 * null.
 */
package ui.loginscreen

import app.theme2.ImageTheme

data class SponsorLogoTheme(
    val firstSponsorLogo: ImageTheme?,
    val secondSponsorLogo: ImageTheme?,
    val thirdSponsorLogo: ImageTheme?,
) {
    fun isEmpty(): Boolean {
        return firstSponsorLogo == null &&
               secondSponsorLogo == null &&
               thirdSponsorLogo == null
    }
}
