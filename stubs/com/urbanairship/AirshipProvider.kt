// Stand-in for Urban Airship's start provider (not served): at process start it calls
// Autopilot.automaticTakeOff, as the library's own provider does. A host that runs several apps in
// one JVM (Robolectric) starts each as a new process: the previous airship lands first.
package com.urbanairship

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri

class AirshipProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        UAirship.land()
        context?.let { Autopilot.automaticTakeOff(it.applicationContext) }
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
