// Stand-in for Urban Airship's AirshipConfigOptions (not served). Builder members under the names
// the app calls: t0/u0 production key/secret, f0/g0 development key/secret, R transports,
// m0 in production, S analytics, j0 enabled features, q0 channel, r0/s0 icons, C0 URL allow list,
// O build. Building fails with IllegalArgumentException when the key or secret in use is blank.
package com.urbanairship

class AirshipConfigOptions private constructor(builder: Builder) {
    val appKey: String? = if (builder.inProduction) builder.productionKey else builder.developmentKey
    val appSecret: String? = if (builder.inProduction) builder.productionSecret else builder.developmentSecret
    val inProduction = builder.inProduction
    val analyticsEnabled = builder.analyticsEnabled
    val enabledFeatures = builder.enabledFeatures
    val notificationChannel = builder.notificationChannel
    val notificationIcon = builder.notificationIcon
    val notificationAccentIcon = builder.notificationAccentIcon
    val allowedTransports = builder.transports.toList()
    val urlAllowList = builder.urlAllowList.toList()

    class Builder {
        internal var productionKey: String? = null
        internal var productionSecret: String? = null
        internal var developmentKey: String? = null
        internal var developmentSecret: String? = null
        internal var transports: Array<String?> = emptyArray()
        internal var inProduction = false
        internal var analyticsEnabled = true
        internal var enabledFeatures = 255
        internal var notificationChannel: String? = null
        internal var notificationIcon = 0
        internal var notificationAccentIcon = 0
        internal var urlAllowList: Array<String> = emptyArray()

        fun t0(key: String?) = apply { productionKey = key }
        fun u0(secret: String?) = apply { productionSecret = secret }
        fun f0(key: String?) = apply { developmentKey = key }
        fun g0(secret: String?) = apply { developmentSecret = secret }
        fun R(transports: Array<String?>) = apply { this.transports = transports }
        fun m0(inProduction: Boolean) = apply { this.inProduction = inProduction }
        fun S(enabled: Boolean) = apply { analyticsEnabled = enabled }
        fun j0(features: Int) = apply { enabledFeatures = features }
        fun q0(channel: String?) = apply { notificationChannel = channel }
        fun r0(icon: Int) = apply { notificationIcon = icon }
        fun s0(icon: Int) = apply { notificationAccentIcon = icon }
        fun C0(urls: Array<String>) = apply { urlAllowList = urls }

        fun O(): AirshipConfigOptions {
            val options = AirshipConfigOptions(this)
            require(!options.appKey.isNullOrBlank() && !options.appSecret.isNullOrBlank()) {
                "Airship app key and secret must be set"
            }
            return options
        }
    }
}
