/*
 * A plain enum without fields; each constant only tags the source of a response.
 */
package app.store

/** Where a StoreResponse came from: the in-memory cache, the local source of truth or the fetcher. */
enum class ResponseOrigin {
    Cache,
    SourceOfTruth,
    Fetcher
}
