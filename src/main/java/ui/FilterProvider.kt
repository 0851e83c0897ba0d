package ui

import app.multievent.di.StringProvider

/**
 * The event list's filter options (MultiEventComponent.createFilter()); nothing reads them yet.
 */
interface FilterProvider

/** The filter options, worded with the event list's strings. */
class DefaultFilterProvider(private val strings: StringProvider) : FilterProvider
