/*
 * Resolves theme values directly from the app's compiled Android resources. Colors, strings and
 * integers are read from the Context's resources by ID. Images are found by looking up a resource
 * whose name is the ResourceKey's name, and are returned as android.resource URIs built from the
 * numeric resource ID. Image alt text is read through getString3.
 */
package app.theme2

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import app.content.ResourceUtils
import app.theme.model.ResourceKey

/**
 * Theme Provider that returns resources from common Android XML resource styles.
 */
internal class BuildViewTheme: ThemeProvider {

    override fun getColor2(context: Context, @ColorRes resId: Int): Int {
        // A zero ID is rejected with IllegalArgumentException before any resource lookup.
        requireResId(resId)
        @Suppress("DEPRECATION")
        return context.resources.getColor(resId, context.theme)
    }

    override fun getString3(context: Context, @StringRes resId: Int): String {
        requireResId(resId)
        return context.resources.getString(resId)
    }

    override fun getImageUri(
        context: Context,
        key: ResourceKey,
        fallback: Boolean,
    ): Uri? {
        // A result of 0 means no raw resource carries this name, which leads to a null URI.
        val imageId = ResourceUtils.getResourceId("raw", key.name)
        return if (imageId != 0) {
            Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(imageId.toString())
                .build()
        } else {
            null
        }
    }

    override fun getInteger2(context: Context, @IntegerRes resId: Int): Int {
        requireResId(resId)
        return context.resources.getInteger(resId)
    }

    override fun getImage(
        context: Context,
        key: ResourceKey,
        fallback: Boolean,
    ): ImageTheme? {
        // The alt text key keeps the type, section and resource parts and replaces the last part
        // with "alt_text".
        val altTextKey = key.run {
            ResourceKey(type, section, resource, "alt_text")
        }
        val imageId = ResourceUtils.getResourceId("drawable", key.name)
        val altTextId = ResourceUtils.getResourceId("string", altTextKey.name)

        // return image if ID is assigned (otherwise empty means no image / invalid)
        return if (imageId != 0) {
            val uri = Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(imageId.toString())
                .build()
            // Alt text is attached only when a matching string resource exists; otherwise altText
            // keeps its null default.
            altTextId.takeIf { it != 0 }
                ?.let { id ->
                    ImageTheme(uri, getString3(context, id))
                } ?: ImageTheme(uri)
        } else {
            null
        }
    }

    private fun requireResId(resId: Int) {
        if (resId == 0) throw IllegalArgumentException("Invalid Resource ID given.")
    }
}
