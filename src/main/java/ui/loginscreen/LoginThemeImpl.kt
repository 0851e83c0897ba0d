/*
 * Implements LoginTheme by reading each value from the given ThemeProvider with the stored
 * Context. Colors come from getColor2, strings from getString3 and the gradient angle from
 * getInteger2, while images and the background video are found by ResourceKey. Most methods are
 * single lookups, and getLinks, getGradientOrientation and getSponsorLogos add logic on top. The
 * class keeps no results of its own, so each call asks the provider again.
 */
package ui.loginscreen

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import app.resources.IntegerResources
import app.resources.ResourceIdsOne
import app.resources.StringIds
import app.theme2.ImageTheme
import app.theme2.ThemeProvider
import login.LoginLink
import app.theme.model.ResourceKey

class LoginThemeImpl(private val context: Context, private val viewTheme: ThemeProvider): LoginTheme {

    override fun getBackgroundColor(): Int = viewTheme.getColor2(context, ResourceIdsOne.loginBackgroundColor)

    override fun getBackgroundVideoUri(): Uri? {
        return viewTheme.getImageUri(context, ResourceKey("loginscreen", "background", "video", "url"), false)
    }

    /**
     * Builds up to three links in fixed order. A pair is kept only when both its title and its
     * text are non-blank, so a title with empty text is dropped. All six strings are read before
     * any filtering.
     */
    override fun getLinks(): List<LoginLink> {
        val firstTitle = viewTheme.getString3(context, StringIds.loginLink1Title)
        val firstText = viewTheme.getString3(context, StringIds.loginLink1Text)
        val secondTitle = viewTheme.getString3(context, StringIds.loginLink2Title)
        val secondText = viewTheme.getString3(context, StringIds.loginLink2Text)
        val thirdTitle = viewTheme.getString3(context, StringIds.loginLink3Title)
        val thirdText = viewTheme.getString3(context, StringIds.loginLink3Text)
        return mutableListOf<LoginLink>().apply {
            if (firstTitle.isNotBlank() && firstText.isNotBlank()) add(LoginLink(firstTitle, firstText))
            if (secondTitle.isNotBlank() && secondText.isNotBlank()) add(LoginLink(secondTitle, secondText))
            if (thirdTitle.isNotBlank() && thirdText.isNotBlank()) add(LoginLink(thirdTitle, thirdText))
        }
    }

    override fun getGradientOrientation(): GradientDrawable.Orientation {
        // Clamping to 0..315 keeps transposed between -45 and 270, so the quotient falls between
        // -1 and 6.
        val deg = viewTheme.getInteger2(context, IntegerResources.loginGradientAngle)
            .coerceAtLeast(0).coerceAtMost(315)

        // Converts the angle into an orientation ordinal in 45 degree steps; -1 wraps around to 7.
        val transposed = (270 - deg)
        // Integer division truncates toward zero: 0 gives 270/45 = 6, 90 gives 4, 270 gives 0, 315
        // gives -1, 10 gives 260/45 = 5 and 300 gives -30/45 = 0. Angles between multiples of 45
        // therefore move toward 270.
        val orientation = (transposed / 45).let { if (it == -1) 7 else it }

        // Looks the ordinal up in a map built from the enum's values, and falls back to TOP_BOTTOM
        // if no value has that ordinal.
        return GradientDrawable.Orientation.values()
            .associateBy(GradientDrawable.Orientation::ordinal)[orientation]
            ?: GradientDrawable.Orientation.TOP_BOTTOM
    }

    override fun getSponsorLogos(): SponsorLogoTheme {
        val uri1 = ResourceKey("loginscreen", "sponsor1", "image", "url")
        val uri2 = ResourceKey("loginscreen", "sponsor2", "image", "url")
        val uri3 = ResourceKey("loginscreen", "sponsor3", "image", "url")

        val img1 = viewTheme.getImage(context, uri1, false)
        val img2 = viewTheme.getImage(context, uri2, false)
        val img3 = viewTheme.getImage(context, uri3, false)

        // Results from the first pass are returned as they are, nulls included, once any one logo
        // is found. The second pass runs only when all three missed, and its results are returned
        // even if they are null as well.
        return if (img1 != null || img2 != null || img3 != null) {
            SponsorLogoTheme(img1, img2, img3)
        } else {
            // None found, so look the images up again with the default lookup.
            SponsorLogoTheme(
                viewTheme.getImage(context, uri1),
                viewTheme.getImage(context, uri2),
                viewTheme.getImage(context, uri3),
            )
        }
    }

    override fun getBackgroundImage(): ImageTheme? {
        // Unlike getSponsorLogos, this and getHeaderImage make a single lookup with the false flag
        // and no second pass.
        return viewTheme.getImage(context, ResourceKey("loginscreen", "background", "image", "url"), false)
    }

    override fun getHeaderImage(): ImageTheme? {
        return viewTheme.getImage(context, ResourceKey("loginscreen", "header", "image", "url"), false)
    }

    override fun getAccentColor(): Int = viewTheme.getColor2(context, ResourceIdsOne.loginAccentColor)

    override fun getFooterText(): String {
        return viewTheme.getString3(context, StringIds.loginFooterText)
    }

    override fun getTextColor(): Int {
        return viewTheme.getColor2(context, ResourceIdsOne.loginTextColor)
    }

    override fun getSecondaryColor(): Int = viewTheme.getColor2(context, ResourceIdsOne.loginSecondaryColor)
    override fun getTitle(): String {
        return viewTheme.getString3(context, StringIds.loginTitle)
    }

    override fun getSubtitle(): String {
        return viewTheme.getString3(context, StringIds.loginSubtitle)
    }

    override fun getEmailHint(): String {
        return viewTheme.getString3(context, StringIds.loginEmailHint)
    }

    override fun getPasswordHint(): String {
        return viewTheme.getString3(context, StringIds.loginPasswordHint)
    }

    override fun getLoginButtonText(): String {
        return viewTheme.getString3(context, StringIds.loginButtonText)
    }

    override fun getHintColor(): Int = viewTheme.getColor2(context, ResourceIdsOne.loginHintColor)
    override fun getLinkColor(): Int = viewTheme.getColor2(context, ResourceIdsOne.loginLinkColor)
    override fun getDividerColor(): Int = viewTheme.getColor2(context, ResourceIdsOne.loginDividerColor)
    override fun getErrorColor(): Int = viewTheme.getColor2(context, ResourceIdsOne.loginErrorColor)
    override fun getForgotPasswordText(): String = viewTheme.getString3(context, StringIds.loginForgotPasswordText)
    override fun getSignUpText(): String = viewTheme.getString3(context, StringIds.loginSignUpText)
    override fun getUsernameHint(): String = viewTheme.getString3(context, StringIds.login_hint_username)
    override fun getRequestMagicLinkText(): String = viewTheme.getString3(context, StringIds.account_help_action_passwordless_login_button)
    override fun getSignInText(): String = viewTheme.getString3(context, StringIds.attendee_login_button_title)

    companion object
}
