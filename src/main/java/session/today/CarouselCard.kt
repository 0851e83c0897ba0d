/*
 * CarouselCard is sealed, so a when over it can be exhaustive over these four data classes. Each
 * card compares equal by its fields.
 */
package session.today

import app.schedule4.Entity2
import schedule.ScheduleItemDetail

/**
 * A card of the today carousel, as TodayCarouselUseCase emits them and app.today.TodayListMapper shows them.
 */
sealed class CarouselCard

/** The guest's sign-in card. */
data class SimpleCard(val header: String, val body: String, val action: String) : CarouselCard()

/** The signed-in attendee's card linking to the schedule. */
data class LoggedInInputs(val header: String, val body: String, val action: String) : CarouselCard()

/**
 * Wraps one session entity for the carousel.
 */
data class SessionCard(val session: Entity2) : CarouselCard()

/**
 * Wraps one schedule item detail for the carousel.
 */
data class GenericCard(val item: ScheduleItemDetail) : CarouselCard()
