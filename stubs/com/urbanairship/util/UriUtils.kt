// Stand-in for Urban Airship's UriUtils (not served): parse gives null for a null or blank value.
package com.urbanairship.util

import android.net.Uri

object UriUtils {
    @JvmStatic
    fun parse(value: String?): Uri? = if (value.isNullOrBlank()) null else Uri.parse(value)
}
