/*
 * Exposes one Retrofit instance for callers to build service interfaces from.
 */
package app.discover.data

import retrofit2.Retrofit

/**
 * Hands out the Retrofit client that a feature's API is created from.
 */
interface ClientProvider {
    val retrofitClient: Retrofit
}
