/*
 * Moshi adapter converting ZonedDateTime to and from ISO-8601 offset date-time text; only the
 * offset is written, so a region zone comes back as a fixed offset.
 */
package com.pritelor.core.http.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class ZonedDateTimeJsonAdapter {

    @FromJson
    fun fromJson(dateTime: String): ZonedDateTime {
        return ZonedDateTime.parse(dateTime, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    }

    @ToJson
    fun toJson(dateTime: ZonedDateTime): String {
        return dateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    }

}
