package app.theme2

import android.content.Context
import android.net.Uri
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import app.theme.model.ResourceKey

/**
 * Implementations resolve colors, strings, integers and images either from the app resources or
 * from a feature theme.
 */
interface ThemeProvider {

    /**
     * Get Color resource using Context implementation.
     *
     * @param[context] The current context used to pull resources from.
     * @param[resId] Resource ID used to specify the color needed by the component.
     *
     * @return Color value specified via Resource theme.
     */
    @ColorInt
    fun getColor2(context: Context, @ColorRes resId: Int): Int

    /**
     * Get String resource using Context implementation.
     *
     * @param[context] The current context used to pull resources from.
     * @param[resId] Resource ID used to specify the string needed by the component.
     *
     * @return String value specified via Resource theme.
     */
    fun getString3(context: Context, @StringRes resId: Int): String

    /**
     * Get Integer resource using Context implementation.
     *
     * @param[context] The current context used to pull resources from.
     * @param[resId] Resource ID used to specify the integer needed by the component.
     *
     * @return Integer value specified via Resource theme.
     */
    fun getInteger2(context: Context, @IntegerRes resId: Int): Int

    /**
     * Get Uri representing resource using implementation. This will attempt to retrieve an image
     * using the key in the theme repository if available and fallback to Android Resources if
     * specified (only if [fallback] is true).
     *
     * @param[context] The current context used to pull resources from.
     * @param[key] Key string used to look up raw resource files by the component.
     * @param[fallback] If true, fallback to Android resources if image was not found on theme.
     *
     * @return Location identifier for file. For Android Resources this takes the scheme
     * `android.resource` and the path Resource ID. Null if resource is not found
     * or cannot be provided by the theme.
     */
    fun getImageUri(
        context: Context,
        key: ResourceKey,
        fallback: Boolean = true,
    ): Uri?

    /**
     * Get Uri representing resource using implementation. This will attempt to retrieve an image
     * using the key in the theme repository if available and fallback to Android Resources if
     * specified (only if [fallback] is true).
     *
     * @param[context] The current context used to pull resources from.
     * @param[key] Key string used to pull resource files by the component. The code will use the
     * provided key as a base and propagate the key with scale values for non-xml, non-svg drawables.
     * @param[fallback] If true, fallback to Android resources if image was not found on theme.
     *
     * @return Location identifier for file. For Android Resources this takes the scheme
     * `android.resource` and the path Resource ID. Null if resource is not found
     * or cannot be provided by the theme.
     */
    fun getImage(
        context: Context,
        key: ResourceKey,
        fallback: Boolean = true,
    ): ImageTheme?

    companion object Unspecified
}
