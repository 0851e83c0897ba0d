package app.auth

import android.net.Uri

/**
 * Client-side auth behavior flags.
 *
 * [forgotPasswordUri] is the forgot-password URL.
 */
data class AuthConfig(
    val usePasswordlessLogin: Boolean = false,
    val passwordlessLoginRecaptchaUri: String = "",
    val forgotPasswordUri: Uri? = null,
    val forgotPasswordOpenExternal: Boolean = false
)
