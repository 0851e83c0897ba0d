/*
 * Gives the two day choices that getTimeSlotFlow takes: TODAY and TOMORROW.
 */
package app.discover.usecase

enum class DayOption {
    TODAY,
    TOMORROW,
}
