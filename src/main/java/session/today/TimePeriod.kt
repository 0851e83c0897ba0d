/*
 * Enumerates the three parts of a day a time can fall into.
 */
package session.today

enum class TimePeriod
{
    Morning,
    Afternoon,
    Evening
}
