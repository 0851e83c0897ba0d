/*
 * Fills an EmptyView with the content for each numbered state of a schedule tab. For the MY_AGENDA
 * tab it sets an empty-agenda state 0 and a login-required state 2. The state 2 button runs the
 * caller's onClick and logs a login event. Every other tab, including null, gets a schedule-empty
 * state 0. In every case an error state -1 with title and message but no image is set last. Texts
 * come from semantics, and icons are tinted with the theme's section background color.
 */
package emptyview

import app.agenda.MyAgendaLoginEvent
import app.analytics.EventTracker
import app.content.Theme
import app.schedule.R
import app.semantics.ScheduleSemantics
import com.selbero.azimov.view.emptyview.EmptyView
import schedule2.FilterConfig
import schedule.UrlTyped
import veltaria.ScheduleStyle

open class DefaultEmptyViewBuilder(
    protected open val theme: ScheduleStyle,
    protected open val semantics: ScheduleSemantics,
    private val config: FilterConfig,
    protected open val analyticsTrackUseCase: EventTracker
) : EmptyViewBuilder {

    override fun buildEmptyView(tab: UrlTyped?, emptyView: EmptyView, onClick: (() -> Unit)?) {
        if (tab == UrlTyped.ScheduleTab.MY_AGENDA) {
            // If the drawable lookup yields null, apply is skipped, and let still passes the null
            // to image.
            Theme.DrawableLookup.ofResource(R.drawable.ic_agenda_empty).build()?.apply {
                setTint(theme.sectionBackgroundColor)
            }.let {
                EmptyView.Builder.forView(emptyView)
                    .state(0)
                    .title(semantics.agendaEmptyTitle)
                    .message(semantics.agendaEmptySubtitle)
                    .image(it)
                    .build()
            }
            Theme.DrawableLookup.ofResource(R.drawable.ic_agenda_login).build()?.apply {
                setTint(theme.sectionBackgroundColor)
            }.let {
                // Inside let, this is still the builder, so the click handler uses this instance's
                // analyticsTrackUseCase, which subclasses may override.
                EmptyView.Builder.forView(emptyView)
                    .state(2)
                    .title(semantics.agendaLoginRequiredEmptyTitle)
                    .message(semantics.agendaLoginRequiredEmptySubtitle)
                    .image(it)
                    .action({ onEmptyViewActionClick(onClick, tab, this) }, semantics.agendaLoginButtonText)
                    .build()
            }
        } else {
            Theme.DrawableLookup.ofResource(R.drawable.ic_schedule_empty).build()?.apply {
                setTint(theme.sectionBackgroundColor)
            }.let { drawable ->
                EmptyView.Builder.forView(emptyView)
                    .state(0)
                    .title(semantics.scheduleEmptyViewEmptyTitle)
                    .message(semantics.scheduleEmptyViewEmptySubtitle)
                    .image(drawable)
                    .build()
            }
        }

        EmptyView.Builder.forView(emptyView)
            .state(-1)
            .title(semantics.scheduleEmptyViewErrorTitle)
            .message(semantics.scheduleEmptyViewErrorSubtitle)
            .build()
    }

    /**
     * Reads analytics from the passed builder, not from its own receiver.
     */
    private fun onEmptyViewActionClick(
        onClick: (() -> Unit)?,
        tab: UrlTyped?,
        builder: DefaultEmptyViewBuilder
    ) {
        // A null onClick only skips the callback; the event is still tracked for MY_AGENDA.
        onClick?.invoke()
        if (tab == UrlTyped.ScheduleTab.MY_AGENDA) {
            builder.analyticsTrackUseCase.trackEvent(MyAgendaLoginEvent())
        }
    }
}
