// Stand-in for Urban Airship's ActionValue (not served): c = the value as a string.
package com.urbanairship.actions

class ActionValue(private val value: String?) {
    fun c(): String? = value
}
