/*
 * Makes the meeting request flow use the personal-time-merging parser.
 */
package app.meetings2

import app.adapter.JsonParser
import app.meetings.MeetingRequestFactory

open class PersonalTimeFactory : MeetingRequestFactory() {
    override fun getParser(): JsonParser = PersonalTimeParser()
}
