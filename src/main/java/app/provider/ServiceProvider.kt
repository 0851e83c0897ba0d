/*
 * App component exposing a date range formatter factory and a date-time transformer provider.
 */
package app.provider

import app.component.AppComponent
import app.datetime.DateRangeFormatterFactory
import datetime.DateTimeTransformerProvider

interface ServiceProvider : AppComponent {
  val store: DateRangeFormatterFactory

  val planner: DateTimeTransformerProvider
}
