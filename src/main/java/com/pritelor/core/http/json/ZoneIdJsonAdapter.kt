/*
 * Moshi adapter that writes a ZoneId as its ID string and parses such IDs back with ZoneId.of.
 */
package com.pritelor.core.http.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZoneId

class ZoneIdJsonAdapter {

    @FromJson
    fun fromJson(zoneId: String): ZoneId {
        return ZoneId.of(zoneId)
    }

    @ToJson
    fun toJson(zonedId: ZoneId): String {
        return zonedId.id
    }

}
