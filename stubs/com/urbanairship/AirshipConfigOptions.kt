// Stand-in for Urban Airship's AirshipConfigOptions (not served): the Builder setters the app calls
// and build. Building fails with IllegalArgumentException when the key or secret in use is blank.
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
        // Starts empty in this stub, whereas Airship's builder allows its push transports by
        // default.
        internal var transports: Array<String?> = emptyArray()
        internal var inProduction = false
        internal var analyticsEnabled = true
        internal var enabledFeatures = 255
        internal var notificationChannel: String? = null
        internal var notificationIcon = 0
        internal var notificationAccentIcon = 0
        internal var urlAllowList: Array<String> = emptyArray()

        fun setProductionAppKey(key: String?) = apply { productionKey = key }
        fun setProductionAppSecret(secret: String?) = apply { productionSecret = secret }
        fun setDevelopmentAppKey(key: String?) = apply { developmentKey = key }
        fun setDevelopmentAppSecret(secret: String?) = apply { developmentSecret = secret }
        fun setAllowedTransports(transports: Array<String?>) = apply { this.transports = transports }
        fun setInProduction(inProduction: Boolean) = apply { this.inProduction = inProduction }
        fun setAnalyticsEnabled(enabled: Boolean) = apply { analyticsEnabled = enabled }
        fun setEnabledFeatures(features: Int) = apply { enabledFeatures = features }
        fun setNotificationChannel(channel: String?) = apply { notificationChannel = channel }
        fun setNotificationIcon(icon: Int) = apply { notificationIcon = icon }
        // This stub keeps the large icon in notificationAccentIcon, whereas Airship's options
        // expose it as notificationLargeIcon.
        fun setNotificationLargeIcon(icon: Int) = apply { notificationAccentIcon = icon }
        fun setUrlAllowList(urls: Array<String>) = apply { urlAllowList = urls }

        fun build(): AirshipConfigOptions {
            val options = AirshipConfigOptions(this)
            require(!options.appKey.isNullOrBlank() && !options.appSecret.isNullOrBlank()) {
                "Airship app key and secret must be set"
            }
            return options
        }
    }
}
