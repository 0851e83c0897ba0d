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

    private val personalTimesComponent: FeatureSettingsHost by lazy {
        ProductCore.getInstance().getComponent(FeatureSettingsHost::class.java)
    }

    protected open fun createMeetingStream(obj: JSONObject): Observable<Meeting> {
        // Parsing starts only on subscription, and it emits into this stream.
        return Observable.create { source -> parseObject(obj, this, source) }
    }

    private fun personalTimesStream(): Observable<Meeting> {
        // Each PersonalTimeDto from the feature settings stream becomes one Meeting.
        return personalTimesComponent.streams.source.map { toMeeting(it) }
    }

    /**
     * Blocks the calling thread until both streams complete. If either stream errors, the error is
     * logged and null is returned, dropping every meeting.
     */
    override fun parseMeetings(obj: JSONObject): List<Meeting>? {
        val meetingStreams = Observable.merge(createMeetingStream(obj), personalTimesStream())

        return try {
            meetingStreams.toList()
                    .blockingGet()
        } catch (e: Throwable) {
            Logger.debug("ProxyMeetingsPTParser", e.toString())
            null
        }
    }


    protected open fun toMeeting(dto: PersonalTimeDto): Meeting {
        val meeting = Meeting(dto.id)
        meeting.name = dto.name
        meeting.startTime = dto.startTime
        meeting.endTime = dto.endTime
        meeting.location = dto.location
        // Every entry built here is tagged as personal time.
        meeting.setMeetingType("meeting_type", "personal_time", null, null, null)
        var descText = if (!dto.description.isNullOrBlank()) {
            dto.description
        } else {
            ""
        }
        val description = StringBuilder(descText)

        // A non-empty description is followed by a blank line; a blank description stays empty.
        if (description.isNotEmpty()) {
            description.append('\n').append('\n')
        }
        meeting.description = description.toString()
        return meeting
    }

    companion object {

        private fun parseObject(obj: JSONObject, parser: PersonalTimeParser, source: ObservableEmitter<Meeting>) {
            val gson = Gson()
            val response: MeetingResponse? = try {
                gson.fromJson(obj.toString(), MeetingResponse::class.java)
            } catch (e: JsonSyntaxException) {
                Logger.debug("ProxyMeetingsPTParser", "parseObject: ${e.message}")
                null
            }

            // A response that fails to parse is null and is handled like an empty success: nothing
            // is emitted and the stream completes.
            if (response?.errorCode == null) {
                response?.data?.meetings?.forEach { meetingDTO ->
                    val meeting = Meeting(meetingDTO.id)
                    meeting.name = meetingDTO.name
                    meeting.startTime = DateUtil.parseIso8601(meetingDTO.startTime)
                    meeting.endTime = DateUtil.parseIso8601(meetingDTO.endTime)
                    meeting.picture = meetingDTO.picture
                    meeting.location = meetingDTO.location.name
                    var descText = if (!meetingDTO.description.isNullOrBlank()) {
                        meetingDTO.description
                    } else {
                        ""
                    }
                    val description = StringBuilder(descText)
                    if (description.isNotEmpty()) {
                        description.append('\n').append('\n')
                    }
                    var statusVal: String = ""
                    // If no mapping is configured, statusVal stays empty and no status section is
                    // written.
                    parser.config.statusMapping?.let {
                        // The lookup key is the lowercased status; an unmapped status falls back
                        // to its raw value.
                        statusVal = it.optString(meetingDTO.status.lowercase(Locale.getDefault()), meetingDTO.status)
                    }
                    if (statusVal.isNotBlank()) {
                        description.append(parser.config.statusLabel)
                                .append('\n')
                                .append(statusVal)
                    }
                    meetingDTO.organizer?.let {
                        description.append('\n')
                                .append('\n')
                                .append(parser.config.locationLabel)
                                .append('\n')
                                .append(it.name)
                        if (!it.title.isNullOrBlank()) {
                            description.append(", ")
                                    .append(it.title)
                        }
                        if (!it.company.isNullOrBlank()) {
                            description.append(" - ")
                                    .append(it.company)
                        }
                    }
                    meetingDTO.participants?.let {
                        // An empty participant list writes no heading at all.
                        if (it.isNotEmpty()) {
                            description.append('\n')
                                    .append('\n')
                                    .append(parser.config.participantsLabel)
                                    .append('\n')
                            it.forEachIndexed { index, participant ->
                                description.append(participant.name)
                                if (!participant.title.isNullOrBlank()) {
                                    description.append(", ")
                                            .append(participant.title)
                                }
                                if (!participant.company.isNullOrBlank()) {
                                    description.append(" - ")
                                            .append(participant.company)
                                }
                                // Participants are separated by newlines, and none is added after
                                // the last one.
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
                // A non-null errorCode fails the whole stream, which parseMeetings turns into a
                // null result.
                source.onError(Exception("parseObject: Error returned from server. Error code: ${response.errorCode} Message: ${response.message}"))
            }
        }
    }
}
