/*
 * Leaves isEnabled and four raw getters to subclasses and maps the raw getters one-to-one onto
 * PushConfig's location getters.
 */
package app.push

/**
 * Push settings read from the geo push configuration: location updates run when geo push is on and
 * the app has its push keys, every getMinSeconds() seconds or getMinDistance() meters.
 */
abstract class UrbanAirshipConfigBase : PushConfig {
    abstract fun getMinSeconds(): Long

    abstract fun getMinDistance(): Float

    abstract fun getAccuracy(): String

    abstract fun hasAppKeys(): Boolean

    /**
     * False whenever push is off, even with app keys, and false without keys even when push is on.
     */
    override fun isLocationEnabled(): Boolean = isEnabled() && hasAppKeys()

    override fun getLocationAccuracy(): String = getAccuracy()

    override fun getLocationDistance(): Float = getMinDistance()

    override fun getLocationInterval(): Long = getMinSeconds()
}
