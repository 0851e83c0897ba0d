// Stand-in for Urban Airship's LocationRequestOptions (not served): priority, minimum distance and
// minimum time.
package com.urbanairship.location

import java.util.concurrent.TimeUnit

class LocationRequestOptions private constructor(val priority: Int, val minDistance: Float, val minTimeMillis: Long) {
    class Builder {
        private var priority = 2
        private var minDistance = 800f
        private var minTimeMillis = 300_000L

        fun setPriority(priority: Int) = apply { this.priority = priority }
        /**
         * No range check here; Airship's builder rejects a negative distance or time with
         * IllegalArgumentException.
         */
        fun setMinDistance(meters: Float) = apply { minDistance = meters }
        fun setMinTime(time: Long, unit: TimeUnit) = apply { minTimeMillis = unit.toMillis(time) }
        fun build() = LocationRequestOptions(priority, minDistance, minTimeMillis)
    }
}
