/*
 * Reads the value through the context's content resolver on every call; nothing is cached.
 */
package app.extensions

import android.content.Context
import android.provider.Settings

/**
 * The device's id for this app (Android's ANDROID_ID), or null when it has none.
 */
object DeviceIds {
    @JvmStatic
    fun getDeviceId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
