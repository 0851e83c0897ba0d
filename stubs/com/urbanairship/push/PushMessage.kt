// Stand-in for Urban Airship's PushMessage (not served): a push payload held in a Bundle.
// The rich push message id is the message center's id; getActions maps action name -> value.
package com.urbanairship.push

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.urbanairship.actions.ActionValue
import org.json.JSONObject

class PushMessage(private val bundle: Bundle) : Parcelable {
    fun getAlert(): String? = bundle.getString(EXTRA_ALERT)
    fun getSendId(): String? = bundle.getString(EXTRA_SEND_ID)
    fun getRichPushMessageId(): String? = bundle.getString(EXTRA_RICH_PUSH_ID)
    fun getCanonicalPushId(): String? = bundle.getString(EXTRA_PUSH_ID)
    fun getPushBundle(): Bundle = bundle

    fun getActions(): Map<String, ActionValue> {
        val json = bundle.getString(EXTRA_ACTIONS) ?: return emptyMap()
        // Malformed action JSON throws JSONException here, where Urban Airship logs it and returns
        // no actions.
        val actions = JSONObject(json)
        // Values arrive as optString text, where Urban Airship passes on the parsed JSON value.
        return actions.keys().asSequence().associateWith { ActionValue(actions.optString(it)) }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(bundle)
    }

    companion object {
        const val EXTRA_ALERT = "com.urbanairship.push.ALERT"
        const val EXTRA_SEND_ID = "com.urbanairship.push.PUSH_ID"
        const val EXTRA_PUSH_ID = "com.urbanairship.push.CANONICAL_PUSH_ID"
        const val EXTRA_RICH_PUSH_ID = "_uamid"
        const val EXTRA_ACTIONS = "com.urbanairship.actions"
        const val EXTRA_PUSH_MESSAGE = "com.urbanairship.PUSH_MESSAGE"

        @JvmField
        val CREATOR = object : Parcelable.Creator<PushMessage> {
            override fun createFromParcel(source: Parcel) = PushMessage(source.readBundle(PushMessage::class.java.classLoader) ?: Bundle())
            override fun newArray(size: Int) = arrayOfNulls<PushMessage>(size)
        }
    }
}
