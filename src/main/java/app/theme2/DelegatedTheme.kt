/*
 * Resolves theme values from a ThemeDelegate first and falls back to the app's Android resources.
 * For colors, strings and integers, the resource ID is turned into a ResourceKey by splitting its
 * entry name on underscores. That key is looked up in the delegate, and the Context's resources
 * are used when the key is absent or its value is unusable. Image lookups check the delegate for
 * the key and then an xxhdpi variant. Bundled resources are used for images only when fallback is
 * true.
 */
package app.theme2

import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.net.Uri
import app.content.ResourceUtils
import app.theme.model.ThemeDelegate
import app.theme.model.ResourceKey

internal class DelegatedTheme(private val delegate: ThemeDelegate): ThemeProvider {

    private fun requireResId(resId: Int) {
        if (resId == 0) throw IllegalArgumentException("Invalid Resource ID given.")
    }

    /**
     * The entry name needs at least four underscore-separated parts. For example, "a_b_c_d_e" maps
     * to ResourceKey("a","b","c","d"), dropping the fifth part. A name with fewer than four parts
     * throws IndexOutOfBoundsException.
     */
    private fun resourceKeyFor(context: Context, resId: Int): ResourceKey {
        val resName = context.resources.getResourceEntryName(resId)
        val keys = resName.split('_')
        return ResourceKey(keys[0], keys[1], keys[2], keys[3])
    }

    override fun getColor2(context: Context, resId: Int): Int {
        requireResId(resId)
        val key = resourceKeyFor(context, resId)

        return if (delegate.contains(key)) {
            try {
                // A delegate value that is not a valid color string makes parseColor throw, which
                // routes to the resource color.
                Color.parseColor(delegate[key])
            } catch (e: IllegalArgumentException) {
                // This should only occur due to a bad theme. Use system if theme is bad.
                @Suppress("DEPRECATION")
                context.resources.getColor(resId, context.theme)
            }
        } else {
            @Suppress("DEPRECATION")
            context.resources.getColor(resId, context.theme)
        }
    }

    override fun getString3(context: Context, resId: Int): String {
        requireResId(resId)
        val key = resourceKeyFor(context, resId)

        return if (delegate.contains(key)) {
            // A key that is present but maps to null still falls back to the bundled string.
            delegate[key] ?: context.resources.getString(resId)
        } else {
            context.resources.getString(resId)
        }
    }

    override fun getInteger2(context: Context, resId: Int): Int {
        requireResId(resId)
        val key = resourceKeyFor(context, resId)

        return if (delegate.contains(key)) {
            // A non-numeric theme value falls back to the resource integer.
            delegate[key]?.toIntOrNull() ?: context.resources.getInteger(resId)
        } else {
            context.resources.getInteger(resId)
        }
    }

    private fun buildResourceUri(
        context: Context,
        key: ResourceKey,
        type: String,
    ): Uri? {
        val resId = ResourceUtils.getResourceId(type, key.name)

        return if (resId != 0) {
            Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(resId.toString())
                .build()
        } else {
            null
        }
    }

    override fun getImageUri(
        context: Context,
        key: ResourceKey,
        fallback: Boolean,
    ): Uri? = when {
        // A delegate hit wins even when fallback is false, and its value is parsed as a URI as-is.
        delegate.contains(key) -> Uri.parse(delegate[key])
        !fallback -> null
        else -> buildResourceUri(context, key, "raw")
    }

    override fun getImage(
        context: Context,
        key: ResourceKey,
        fallback: Boolean
    ): ImageTheme? {
        val altTextKey = ResourceKey(key.type, key.section, key.resource, "alt_text")
        val rasterKey = ResourceKey(key.type, key.section, key.resource, "xxhdpi")

        return when {
            delegate.contains(key) ->
                ImageTheme(Uri.parse(delegate[key]), delegate[altTextKey])
            // The xxhdpi variant is only a second choice. Alt text still comes from the delegate
            // and may be null.
            delegate.contains(rasterKey) ->
                ImageTheme(Uri.parse(delegate[rasterKey]), delegate[altTextKey])
            !fallback ->
                null
            else -> {
                // If no drawable resource has this name, the whole method returns null.
                val uri = buildResourceUri(context, key, "drawable")
                    ?: return null

                // In the fallback path, alt text comes from a bundled string resource, not from
                // the delegate.
                val altTextId = ResourceUtils.getResourceId("string", altTextKey.name)

                // if ID is 0 or alt ID does not exist assign alt text as null (default)
                if (altTextId != 0) {
                    ImageTheme(uri, getString3(context, altTextId))
                } else {
                    ImageTheme(uri, null)
                }
            }
        }
    }
}
