/*
 * Supplies the user-visible texts of the today screen: login and schedule carousel cards,
 * greetings for three parts of the day, and list section headers. Each getter makes one call to
 * Settings.getStringRes with a fixed string key and an Int default from ScheduleIds, and returns
 * the result without caching it, so every call repeats the lookup. TodayGreetingUseCase reads the
 * six greeting texts from here.
 */
package session.today

import app.schedule.ScheduleIds

/**
 * The class holds no state and every getter is open, so a subclass can override any single text
 * while the rest keep their keys and defaults.
 */
open class SemanticsStrings {

    /**
     * Each getter pairs one key with one ScheduleIds default. A new text needs its own key in the
     * same SEMANTICS_today_ form and its own default constant, because reusing a key ties two
     * texts to the same lookup.
     */
    open fun getLoginCardActionText(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_carousel_login_card_action_text",
            defaultValue = ScheduleIds.TODAY_CAROUSEL_LOGIN_CARD_ACTION_TEXT
        )
    }

    open fun getLoginCardBody(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_carousel_login_card_body",
            defaultValue = ScheduleIds.TODAY_CAROUSEL_LOGIN_CARD_BODY
        )
    }

    open fun getLoginCardHeader(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_carousel_login_card_header",
            defaultValue = ScheduleIds.TODAY_CAROUSEL_LOGIN_CARD_HEADER
        )
    }

    open fun getScheduleCardActionText(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_carousel_schedule_card_action_text",
            defaultValue = ScheduleIds.TODAY_CAROUSEL_SCHEDULE_CARD_ACTION_TEXT
        )
    }

    open fun getScheduleCardBody(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_carousel_schedule_card_body",
            defaultValue = ScheduleIds.TODAY_CAROUSEL_SCHEDULE_CARD_BODY
        )
    }

    open fun getScheduleCardHeader(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_carousel_schedule_card_header",
            defaultValue = ScheduleIds.TODAY_CAROUSEL_SCHEDULE_CARD_HEADER
        )
    }

    /**
     * formatGreeting uses the plain greetings when the user has no first name. The three Name
     * variants are templates whose {:user.name:} token is replaced with the first name.
     */
    open fun getAfternoonGreeting(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_greeting_afternoon",
            defaultValue = ScheduleIds.TODAY_GREETING_AFTERNOON
        )
    }

    /**
     * The text returned here goes through an exact, case-sensitive replacement of {:user.name:}. A
     * translation that changes the token's spelling or case is shown with the raw token left in.
     */
    open fun getAfternoonGreetingName(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_greeting_afternoon_name",
            defaultValue = ScheduleIds.TODAY_GREETING_AFTERNOON_NAME
        )
    }

    open fun getEveningGreeting(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_greeting_evening",
            defaultValue = ScheduleIds.TODAY_GREETING_EVENING
        )
    }

    open fun getEveningGreetingName(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_greeting_evening_name",
            defaultValue = ScheduleIds.TODAY_GREETING_EVENING_NAME
        )
    }

    open fun getMorningGreeting(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_greeting_morning",
            defaultValue = ScheduleIds.TODAY_GREETING_MORNING
        )
    }

    open fun getMorningGreetingName(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_greeting_morning_name",
            defaultValue = ScheduleIds.TODAY_GREETING_MORNING_NAME
        )
    }

    /**
     * TodayGreetingUseCase does not read the list section texts below. They follow the same key
     * and default pattern.
     */
    open fun getSignInSection(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_list_section_sign_in",
            defaultValue = ScheduleIds.TODAY_LIST_SECTION_SIGN_IN
        )
    }

    open fun getTodayHeader(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_list_section_today_header",
            defaultValue = ScheduleIds.TODAY_LIST_SECTION_TODAY_HEADER
        )
    }

    open fun getTomorrowHeader(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_list_section_tomorrow_header",
            defaultValue = ScheduleIds.TODAY_LIST_SECTION_TOMORROW_HEADER
        )
    }

    open fun getUpcomingSessions(): String {
        return Settings.getStringRes(
            key = "SEMANTICS_today_list_section_upcoming_sessions",
            defaultValue = ScheduleIds.TODAY_LIST_SECTION_UPCOMING_SESSIONS
        )
    }
}

// app.resources.Settings.getStringRes (Java) in the named-argument form these texts use
private object Settings {
    /**
     * Forwards both arguments unchanged to the Java app.resources.Settings. This lets the getters
     * above use named arguments, which Kotlin does not allow on Java methods.
     */
    fun getStringRes(key: String, defaultValue: Int): String = app.resources.Settings.getStringRes(key, defaultValue)
}
