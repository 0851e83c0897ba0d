/*
 * Gson binding for the meetings reply. Each private field is filled from the JSON key named in its
 * SerializedName, and the nested classes mirror the nesting of data, meetings, items, locations,
 * people and data extensions. Only getters are exposed, so the parsed objects cannot be changed
 * from outside. Every field is nullable and stays null when its key is missing.
 */
package app.meetings

import com.google.gson.annotations.SerializedName

class MeetingResponse {
    @SerializedName("request_id")
    private var requestId: String? = null

    @SerializedName("msg")
    private var message: String? = null

    @SerializedName("data")
    private var data: MeetingData? = null

    /**
     * This is a nullable Int, so a missing key reads as null while an explicit 0 does not;
     * MeetingParser treats only null as success.
     */
    @SerializedName("error_code")
    private var errorCode: Int? = null

    fun getData(): MeetingData? = data

    fun getErrorCode(): Int? = errorCode

    fun getMessage(): String? = message

    class MeetingData {
        @SerializedName("meetings")
        private var meetings: Array<MeetingItem>? = null
        fun getMeetings(): Array<MeetingItem>? = meetings

        class MeetingItem {
            @SerializedName("id")
            private var id: String? = null

            @SerializedName("name")
            private var name: String? = null

            /**
             * Times are kept as raw strings; MeetingParser converts start and end times with
             * DateUtil.parseIso8601.
             */
            @SerializedName("start_time")
            private var startTime: String? = null

            @SerializedName("end_time")
            private var endTime: String? = null

            /**
             * This is the raw status text, which MeetingParser looks up in the config status map
             * after lowercasing it.
             */
            @SerializedName("status")
            private var status: String? = null

            @SerializedName("location")
            private var location: MeetingLocation? = null

            @SerializedName("type")
            private var type: String? = null

            @SerializedName("description")
            private var description: String? = null

            @SerializedName("picture")
            private var picture: String? = null

            @SerializedName("organizer")
            private var organizer: MeetingPerson? = null

            @SerializedName("participants")
            private var participants: Array<MeetingPerson>? = null

            /**
             * Each entry becomes one addDataExtension call on the Meeting, in list order.
             */
            @SerializedName("data_extensions")
            private var dataExtensions: List<MeetingDataExtension>? = null

            fun getDataExtensions(): List<MeetingDataExtension>? = dataExtensions

            fun getDescription(): String? = description

            fun getEndTime(): String? = endTime

            fun getId(): String? = id

            fun getLocation(): MeetingLocation? = location

            fun getName(): String? = name

            fun getOrganizer(): MeetingPerson? = organizer

            fun getParticipants(): Array<MeetingPerson>? = participants

            fun getPicture(): String? = picture

            fun getStartTime(): String? = startTime

            fun getStatus(): String? = status

            /**
             * Its five string fields go unchanged to Meeting.addDataExtension, in the order key,
             * value, title, subtitle, picture URL.
             */
            class MeetingDataExtension {
                @SerializedName("key")
                private var key: String? = null

                @SerializedName("value")
                private var value: String? = null

                @SerializedName("title")
                private var title: String? = null

                @SerializedName("subtitle")
                private var subtitle: String? = null

                @SerializedName("picture_url")
                private var pictureUrl: String? = null

                fun getKey(): String? = key
                fun getPictureUrl(): String? = pictureUrl
                fun getSubtitle(): String? = subtitle
                fun getTitle(): String? = title
                fun getValue(): String? = value
            }

            /**
             * Only the name is read; MeetingParser stores it as the meeting's location text.
             */
            class MeetingLocation {
                @SerializedName("id")
                private var id: String? = null

                @SerializedName("name")
                private var name: String? = null

                fun getName(): String? = name
            }

            /**
             * Organizer and participants share this shape. Only company, name and title are
             * exposed, which is all buildDescription writes.
             */
            class MeetingPerson {
                @SerializedName("id")
                private var id: String? = null

                @SerializedName("name")
                private var name: String? = null

                @SerializedName("title")
                private var title: String? = null

                @SerializedName("company")
                private var company: String? = null

                @SerializedName("description")
                private var description: String? = null

                @SerializedName("email")
                private var email: String? = null

                @SerializedName("website")
                private var website: String? = null

                @SerializedName("picture")
                private var picture: String? = null

                fun getCompany(): String? = company
                fun getName(): String? = name
                fun getTitle(): String? = title
            }
        }
    }
}
