/*
 * Declares what the login screen reads from its theme: colors as Ints, texts as Strings, a
 * gradient orientation, a list of login links, sponsor logos, and a background video URI plus
 * background and header images that may be null. LoginThemeImpl answers each of these from a
 * ThemeProvider.
 */
package ui.loginscreen

import android.graphics.drawable.GradientDrawable
import android.net.Uri
import app.theme2.ImageTheme
import login.LoginLink

interface LoginTheme {
    fun getAccentColor(): Int
    fun getBackgroundColor(): Int
    fun getFooterText(): String
    fun getTextColor(): Int
    fun getSecondaryColor(): Int
    fun getTitle(): String
    fun getBackgroundVideoUri(): Uri?
    fun getSubtitle(): String
    fun getEmailHint(): String
    fun getPasswordHint(): String
    fun getLoginButtonText(): String
    fun getHintColor(): Int
    fun getLinks(): List<LoginLink>

    fun getGradientOrientation(): GradientDrawable.Orientation
    fun getSponsorLogos(): SponsorLogoTheme
    fun getLinkColor(): Int
    fun getDividerColor(): Int
    fun getBackgroundImage(): ImageTheme?
    fun getHeaderImage(): ImageTheme?
    fun getErrorColor(): Int
    fun getForgotPasswordText(): String
    fun getSignUpText(): String
    fun getUsernameHint(): String
    fun getRequestMagicLinkText(): String
    fun getSignInText(): String
}
