/*
 * Lists two data source options, PROXY and EVENTBASE, with no attached behavior.
 */
package app.discover.usecase

enum class DataSource {
    PROXY,
    EVENTBASE,
}
