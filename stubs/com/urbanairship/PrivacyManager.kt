// Stand-in for Urban Airship's PrivacyManager (not served): a set of enabled feature bits.
// c = disable, d = enable, j = set the enabled features.
package com.urbanairship

class PrivacyManager(private var features: Int) {
    fun c(feature: Int) { features = features and feature.inv() }
    fun d(feature: Int) { features = features or feature }
    fun j(features: Int) { this.features = features }
    fun isEnabled(feature: Int): Boolean = features and feature == feature
}
