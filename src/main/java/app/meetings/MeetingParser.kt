/*
 * Turns a meetings JSON object into Meeting models. Gson maps the object onto MeetingResponse, and
 * each meeting item is copied field by field into a Meeting. The description text is assembled
 * from status, organizer and participants, using labels and a status map from AppConfig.
 * parseObject returns an empty list on malformed JSON, on a server error code, or when no meetings
 * come back. buildDescription and addDataExtensions are open, so subclasses can change how items
 * are rendered.
 */
package app.meetings

import android.util.Log
import app.adapter.JsonParser
import app.config.AppConfig
import app.content.Meeting
import app.util.DateUtil
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

open class MeetingParser(val mConfig: AppConfig = AppConfig()) : JsonParser {
    companion object {
        private val gson by lazy { Gson() }
    }

    override fun parseArray(array: JSONArray?): List<Meeting>? {
        return null
    }

    override fun parseObject(json: JSONObject?): List<Meeting>? {
        val meetingList = ArrayList<Meeting>()

        // A null json yields the text "null", which Gson reads as a null response, so the method
        // returns an empty list.
        val jsonStr = json.toString()
        var meetingResponse: MeetingResponse?
        meetingResponse = try {
            gson.fromJson(jsonStr, MeetingResponse::class.java)
        } catch (e: JsonSyntaxException) {
            Log.d("ProxyMeetingParser", "parseObject: $e")
            return meetingList
        }

        // A missing error_code counts as success, even when data or meetings are absent. Any
        // present code, zero included, is logged as an error and the list is returned empty.
        if (meetingResponse?.getErrorCode() == null) {
            meetingResponse?.getData()?.getMeetings()?.let { list ->
                for (item in list) {
                    val meeting = Meeting(item.getId())
                    meeting.setName(item.getName())
                    // Start and end times arrive as ISO 8601 strings converted by DateUtil. The
                    // picture becomes the top-right image that MeetingItemView shows.
                    meeting.setStartTime(DateUtil.parseIso8601(item.getStartTime()))
                    meeting.setEndTime(DateUtil.parseIso8601(item.getEndTime()))
                    meeting.setTopRightImage(item.getPicture())
                    // A meeting without a location is left without one.
                    item.getLocation()?.let { meeting.setLocation(it.getName()) }
                    meeting.setDescription(buildDescription(item))
                    meeting.addDataExtensions(item)

                    meetingList.add(meeting)
                }
            }
        } else {
            Log.d("ProxyMeetingParser", "parseObject: Error returned from server. Error code: "
                    + meetingResponse.getErrorCode() + "  Message: " + meetingResponse.getMessage()
            )
        }
        return meetingList
    }

    /**
     * This is an extension on the target Meeting, and the parameter is the JSON item. Bare
     * addDataExtension calls therefore go to the Meeting receiver, one per extension in list
     * order.
     */
    protected open fun Meeting.addDataExtensions(meeting: MeetingResponse.MeetingData.MeetingItem) {
        meeting.getDataExtensions()?.let { list ->
            for (item in list) {
                addDataExtension(
                    item.getKey(),
                    item.getValue(),
                    item.getTitle(),
                    item.getSubtitle(),
                    item.getPictureUrl()
                )
            }
        }
    }

    protected open fun buildDescription(meeting: MeetingResponse.MeetingData.MeetingItem): String {
        val description: String? = meeting.getDescription()

        val builder: StringBuilder = if (description.isNullOrBlank()) StringBuilder() else StringBuilder(description)

        // A non-blank description is followed by a blank line before the status block; a blank
        // description is dropped entirely.
        if (builder.isNotEmpty()) {
            builder.append('\n').append('\n')
        }

        // Map the raw status through the configured status map, if any
        val statusMap: JSONObject? = mConfig.getStatusMap()
        // The status key is lowercased with a fixed locale so lookup does not vary by device
        // language; an unmapped status falls back to the raw value. Without a status map, or without
        // a status, no status block is written.
        val status: String = if (statusMap != null)
            meeting.getStatus()?.let { statusMap.optString(it.lowercase(Locale.US), it) } ?: ""
        else
            ""

        // For example, with the map {"done": "Completed"}, a status "DONE" writes the label, a
        // newline and "Completed", while "Open" writes "Open" itself.
        if (!status.isBlank()) {
            builder.append(mConfig.getStatusLabel()).append('\n').append(status)
        }

        // The organizer and participants sections each open with two line breaks and a label line.
        // A person is written as the name, then ", title" and " - company" when those are
        // non-blank.
        val organizer = meeting.getOrganizer()
        if (organizer != null) {
            builder.appendLine()
                .appendLine()
                .appendLine(mConfig.getOrganizerLabel())
                .append(organizer.getName())
            if (!organizer.getTitle().isNullOrBlank()) {
                builder.append(", ").append(organizer.getTitle())
            }
            if (!organizer.getCompany().isNullOrBlank()) {
                builder.append(" - ").append(organizer.getCompany())
            }
        }

        val participants = meeting.getParticipants()
        if (!participants.isNullOrEmpty()) {
            builder.appendLine()
                .appendLine()
                .appendLine(mConfig.getParticipantsLabel())
            for ((i: Int, person: MeetingResponse.MeetingData.MeetingItem.MeetingPerson) in participants.withIndex()) {
                builder.append(person.getName())
                if (!person.getTitle().isNullOrBlank()) {
                    builder.append(", ").append(person.getTitle())
                }

                if (!person.getCompany().isNullOrBlank()) {
                    builder.append(" - ").append(person.getCompany())
                }

                // The line break goes only between participants, so the text ends right after the
                // last one.
                if (i < participants.size - 1) {
                    builder.appendLine()
                }
            }
        }

        return builder.toString()
    }
}
