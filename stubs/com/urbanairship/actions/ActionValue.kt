// Stand-in for Urban Airship's ActionValue (not served): getString = the value as a string.
package com.urbanairship.actions

class ActionValue(private val value: String?) {
    fun getString(): String? = value
}
