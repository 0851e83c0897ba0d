/*
 * Turns a meetings JSON response into Meeting objects and merges them with personal time entries
 * from a feature component. parseObject(JSONObject) builds two streams. One decodes the JSON with
 * Gson in the companion helper when subscribed. The other maps each PersonalTimeDto through
 * toMeeting. It blocks until both complete and returns all meetings as one list, or null on any
 * error. Descriptions are text blocks: the source description, then optional status, organizer and
 * participant sections labelled from the config.
 */
package app.meetings2

import app.config.AppConfig
import app.content.Meeting
import feature.FeatureSettingsHost
import app.meetings.MeetingParser
import app.meetings.MeetingResponse
import app.personaltime.PersonalTimeDto
import app.util.DateUtil
import app.util.Logger
import com.pritelor.core.model.ProductCore
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import org.json.JSONObject
import java.util.Locale

open class PersonalTimeParser(config: AppConfig = AppConfig()) : MeetingParser(config) {

    /**
     * Looked up on first use, so the component is resolved when parseObject first runs, not when
     * the parser is built.
     */
    private val personalTimesComponent: FeatureSettingsHost by lazy {
        ProductCore.getInstance().getComponent(FeatureSettingsHost::class.java)
    }

    /**
     * Deferred: the companion parseObject runs only when the merged stream subscribes, and emits
     * every meeting before completing within that same call.
     */
    protected open fun createMeetingStream(obj: JSONObject): Observable<Meeting> {
        return Observable.create { source -> parseObject(obj, this, source) }
    }

    private fun personalTimesStream(): Observable<Meeting> {
        return personalTimesComponent.personaltimeSource.source.map { toMeeting(it) }
    }

    /**
     * obj!! throws before the try, so a null argument is not turned into a null result. An onError
     * from either stream, such as a server error code, is logged and yields null with no partial
     * list. blockingGet waits for both merged streams to complete.
     */
    override fun parseObject(obj: JSONObject?): List<Meeting>? {
        val meetingStreams = Observable.merge(createMeetingStream(obj!!), personalTimesStream())

        return try {
            meetingStreams.toList()
                    .blockingGet()
        } catch (e: Throwable) {
            Logger.debug("ProxyMeetingsPTParser", e.toString())
            null
        }
    }


    /**
     * Copies the personal time fields as they are, with no date parsing, and tags the meeting with
     * meeting_type = personal_time.
     */
    protected open fun toMeeting(dto: PersonalTimeDto): Meeting {
        val meeting = Meeting(dto.id)
        meeting.name = dto.name
        meeting.startTime = dto.startTime
        meeting.endTime = dto.endTime
        meeting.location = dto.location
        meeting.addDataExtension("meeting_type", "personal_time", null, null, null)
        var descText = if (!dto.description.isNullOrBlank()) {
            dto.description
        } else {
            ""
        }
        val description = StringBuilder(descText)

        // A non-blank description gets two trailing newlines, so "Gym" ends up followed by a blank
        // line; an empty one stays empty.
        if (description.isNotEmpty()) {
            description.append('\n').append('\n')
        }
        meeting.description = description.toString()
        return meeting
    }

    companion object {

        /**
         * A JsonSyntaxException leaves response null, which passes the error-code check: the
         * forEach is skipped and the stream completes empty. Only a parsed response carrying an
         * error code produces onError.
         */
        private fun parseObject(obj: JSONObject, parser: PersonalTimeParser, source: ObservableEmitter<Meeting>) {
            val gson = Gson()
            val response: MeetingResponse? = try {
                gson.fromJson(obj.toString(), MeetingResponse::class.java)
            } catch (e: JsonSyntaxException) {
                Logger.debug("ProxyMeetingsPTParser", "parseObject: ${e.message}")
                null
            }

            if (response?.getErrorCode() == null) {
                response?.getData()?.getMeetings()?.forEach { meetingDTO ->
                    val meeting = Meeting(meetingDTO.getId())
                    meeting.setName(meetingDTO.getName())
                    meeting.startTime = DateUtil.parseIso8601(meetingDTO.getStartTime())
                    meeting.endTime = DateUtil.parseIso8601(meetingDTO.getEndTime())
                    meeting.topRightImage = meetingDTO.getPicture()
                    meeting.location = meetingDTO.getLocation()?.getName()
                    var descText = if (!meetingDTO.getDescription().isNullOrBlank()) {
                        meetingDTO.getDescription()
                    } else {
                        ""
                    }
                    val description = StringBuilder(descText)
                    if (description.isNotEmpty()) {
                        description.append('\n').append('\n')
                    }
                    // Looks up the lower-cased status in statusMap, falling back to the raw text:
                    // "Confirmed" uses the value under "confirmed", or else "Confirmed". With no
                    // statusMap nothing is written; the block follows the description with no
                    // newline of its own.
                    var statusVal: String = ""
                    parser.mConfig.statusMap?.let {
                        statusVal = it.optString(meetingDTO.getStatus()?.lowercase(Locale.getDefault()), meetingDTO.getStatus())
                    }
                    if (statusVal.isNotBlank()) {
                        description.append(parser.mConfig.statusLabel)
                                .append('\n')
                                .append(statusVal)
                    }
                    // Organizer block: two newlines, the label, then the name with optional ",
                    // title" and " - company", as in "Name, Title - Company".
                    meetingDTO.getOrganizer()?.let {
                        description.append('\n')
                                .append('\n')
                                .append(parser.mConfig.organizerLabel)
                                .append('\n')
                                .append(it.getName())
                        if (!it.getTitle().isNullOrBlank()) {
                            description.append(", ")
                                    .append(it.getTitle())
                        }
                        if (!it.getCompany().isNullOrBlank()) {
                            description.append(" - ")
                                    .append(it.getCompany())
                        }
                    }
                    // An empty list writes nothing; otherwise each participant takes one line in
                    // the organizer's format, with newlines between entries but not after the
                    // last, so A and B give "A", newline, "B".
                    meetingDTO.getParticipants()?.let {
                        if (it.isNotEmpty()) {
                            description.append('\n')
                                    .append('\n')
                                    .append(parser.mConfig.participantsLabel)
                                    .append('\n')
                            it.forEachIndexed { index, participant ->
                                description.append(participant.getName())
                                if (!participant.getTitle().isNullOrBlank()) {
                                    description.append(", ")
                                            .append(participant.getTitle())
                                }
                                if (!participant.getCompany().isNullOrBlank()) {
                                    description.append(" - ")
                                            .append(participant.getCompany())
                                }
                                if (index < it.size - 1) {
                                    description.append('\n')
                                }
                            }
                        }
                    }
                    meeting.description = description.toString()
                    source.onNext(meeting)
                }
                source.onComplete()
            } else {
                // Reached only when parsing succeeded and an error code is set; onError makes the
                // outer parseObject return null.
                source.onError(Exception("parseObject: Error returned from server. Error code: ${response.getErrorCode()} Message: ${response.getMessage()}"))
            }
        }
    }
}
