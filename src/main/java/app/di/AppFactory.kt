/*
 * Contract for building the beacon store, API, sync delegate and auth objects; each method returns
 * one of those four types.
 */
package app.di

import app.beacon.BeaconApi
import app.beacon.BeaconAuth
import app.beacon.BeaconDelegate
import app.beacon.BeaconDelegateManager

interface AppFactory {
    fun createStore(): BeaconDelegateManager
    fun createApi(): BeaconApi
    fun createSync(): BeaconDelegate
    fun createAuth(): BeaconAuth
}
