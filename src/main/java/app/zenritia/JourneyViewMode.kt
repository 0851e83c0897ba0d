/*
 * Defines the two values a journey view mode can take: DETAILS or LIST.
 */
package app.zenritia

enum class JourneyViewMode { DETAILS, LIST }
