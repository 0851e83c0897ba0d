// Stand-in for Urban Airship's PrivacyManager (not served): a set of enabled feature bits.
package com.urbanairship

class PrivacyManager(private var features: Int) {
    fun disable(feature: Int) { features = features and feature.inv() }
    fun enable(feature: Int) { features = features or feature }
    fun setEnabledFeatures(features: Int) { this.features = features }
    fun isEnabled(feature: Int): Boolean = features and feature == feature
}
