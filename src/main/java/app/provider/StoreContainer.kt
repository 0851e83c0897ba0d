/*
 * Implements the service provider with concrete factories, each built on first access and reused
 * after.
 */
package app.provider

import app.datetime.DefaultDateRangeFormatterFactory
import datetime.DateTimeTransformerFactory

/**
 * Lazily creates the factories exposed by [ServiceProvider].
 */
internal open class StoreContainer : ServiceProvider {
  /**
   * Default lazy is synchronized, so each container holds one instance.
   */
  override val store: DefaultDateRangeFormatterFactory
      by lazy { DefaultDateRangeFormatterFactory() }
  override val planner: DateTimeTransformerFactory
      by lazy { DateTimeTransformerFactory() }
}
