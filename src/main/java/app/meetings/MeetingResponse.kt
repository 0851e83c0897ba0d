package app.meetings

/**
 * JSON model of the meetings response; every field is nullable because any key may be absent.
 */
class MeetingResponse {
    @hr.c_2("request_id")
    private var requestId: String? = null

    @hr.c_2("msg")
    private var message: String? = null

    @hr.c_2("data")
    private var data: MeetingData? = null

    /**
     * Presence of this value, not the message, is what marks a response as failed.
     */
    @hr.c_2("error_code")
    private var errorCode: Int? = null

    fun getData(): MeetingData? = data

    fun getErrorCode(): Int? = errorCode

    fun getMessage(): String? = message

    /**
     * Wrapper for the "data" object; meetings stays null when the key is missing.
     */
    class MeetingData {
        @hr.c_2("meetings")
        private var meetings: Array<MeetingItem>? = null
        fun getMeetings(): Array<MeetingItem>? = meetings

        /**
         * One meeting as sent by the server. Start and end times are ISO 8601 strings parsed
         * later. Type is mapped but never read here.
         */
        class MeetingItem {
            @hr.c_2("id")
            private var id: String? = null

            @hr.c_2("name")
            private var name: String? = null

            @hr.c_2("start_time")
            private var startTime: String? = null

            @hr.c_2("end_time")
            private var endTime: String? = null

            @hr.c_2("status")
            private var status: String? = null

            @hr.c_2("location")
            private var location: MeetingLocation? = null

            @hr.c_2("type")
            private var type: String? = null

            @hr.c_2("description")
            private var description: String? = null

            @hr.c_2("picture")
            private var picture: String? = null

            @hr.c_2("organizer")
            private var organizer: MeetingPerson? = null

            @hr.c_2("participants")
            private var participants: Array<MeetingPerson>? = null

            @hr.c_2("data_extensions")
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
             * Extra key and value pair with display fields, passed unchanged to the meeting.
             */
            class MeetingDataExtension {
                @hr.c_2("key")
                private var key: String? = null

                @hr.c_2("value")
                private var value: String? = null

                @hr.c_2("title")
                private var title: String? = null

                @hr.c_2("subtitle")
                private var subtitle: String? = null

                @hr.c_2("picture_url")
                private var pictureUrl: String? = null

                fun getKey(): String? = key
                fun getPictureUrl(): String? = pictureUrl
                fun getSubtitle(): String? = subtitle
                fun getTitle(): String? = title
                fun getValue(): String? = value
            }

            /**
             * Only the name is exposed; the id is mapped but not read.
             */
            class MeetingLocation {
                @hr.c_2("id")
                private var id: String? = null

                @hr.c_2("name")
                private var name: String? = null

                fun getName(): String? = name
            }

            /**
             * Used for both organizer and participants; only company, name and title are read when
             * building the description.
             */
            class MeetingPerson {
                @hr.c_2("id")
                private var id: String? = null

                @hr.c_2("name")
                private var name: String? = null

                @hr.c_2("title")
                private var title: String? = null

                @hr.c_2("company")
                private var company: String? = null

                @hr.c_2("description")
                private var description: String? = null

                @hr.c_2("email")
                private var email: String? = null

                @hr.c_2("website")
                private var website: String? = null

                @hr.c_2("picture")
                private var picture: String? = null

                fun getCompany(): String? = company
                fun getName(): String? = name
                fun getTitle(): String? = title
            }
        }
    }
}
