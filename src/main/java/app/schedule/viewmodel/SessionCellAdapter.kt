/*
 * Binds each session row of a cursor-backed schedule list into a cell showing the title, venue
 * name, thumbnail and time range. In the alternate layout, it also shows a day header above the
 * first row of each day or of each run of to-be-announced sessions. bindView reads the row's
 * "_id", builds an Event from it and passes the cached views to bindSession, which calls the
 * per-field binders; bindHeaders runs only when useAlternateLayout is set. Stored times are read
 * as UTC and converted to the transformer's zone before formatting. bindHeaders reads the previous
 * row by moving the shared cursor.
 */
package app.schedule.viewmodel

import android.content.Context
import android.database.Cursor
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.actions2.ActionsUseCase
import app.adapter2.EventAdapter2
import app.agenda.ui.ScheduleTimeContext
import app.component.AppComponent
import app.config2.AccessibilityStrings
import app.content.Event
import app.content.Theme
import app.schedule.R
import app.schedule.ScheduleAppComponent
import app.schedule3.SessionTransformer
import app.util.DateUtil
import app.config2.AppConfig
import app.util.SqliteDB
import com.selbero.azimov.view.ViewCache
import schedule2.FilterConfig
import com.bumptech.glide.Glide
import java.util.Calendar
import java.util.Date
import java.time.ZoneOffset
import schedule.ScheduleItemDetail
import veltaria.ScheduleStyle
import viewutil.GradientUtils
import viewutil.hide
import viewutil.show

open class SessionCellAdapter(
    context: FragmentActivity?,
    cursor: Cursor?,
    tagClickListener: View.OnClickListener?,
    private val actionComponent: AppComponent,
    private val scheduleAppComponent: ScheduleAppComponent,
    private val config: FilterConfig,
    private val dateFormatter: ScheduleTimeContext,
    private val actionsUseCase: ActionsUseCase<ScheduleItemDetail>,
    private val scheduleSessionTransformer: SessionTransformer,
    private val theme: ScheduleStyle
) : EventAdapter2(context, cursor, tagClickListener) {

    /**
     * The session's stored start and end (UTC dates) as zoned times; null where a date is missing.
     */
    private val timeRangeResolver = object {
        // Each side is converted on its own, so a missing end date still gives a usable start, as
        // bindHeaders relies on.
        fun resolve(start: Date?, end: Date?) =
            Pair(start?.toInstant()?.atZone(ZoneOffset.UTC), end?.toInstant()?.atZone(ZoneOffset.UTC))
    }

    /**
     * The venue name comes from a Venue built from the session's venue id; a null name hides the
     * location view.
     */
    private fun bindSession(sessionCellVH: ViewCache, session: Event, view: View) {
        bindTitle(sessionCellVH, session.name())
        bindLocation(sessionCellVH, app.content.Venue(session.getVenueId()).name())
        bindThumbnail(sessionCellVH, session.getPictureUrl(), view)
        bindTime(sessionCellVH, session)
    }

    private fun bindLocation(sessionCellVH: ViewCache, location: String?) {
        val locationTV = sessionCellVH.getView(R.id.session_location) as TextView
        if (location != null) {
            // Apply the theme's typeface style when it is a valid one.
            if (theme.dayOfMonthTextSize in 0 until 4) {
                // The value is passed as an Android typeface style, so 1 gives bold and 3 bold
                // italic, while 4 or -1 keeps the layout's typeface.
                locationTV.setTypeface(null, theme.dayOfMonthTextSize)
            }
            locationTV.setText(location)
            // The spoken description is the same text that is shown.
            locationTV.contentDescription = location
            locationTV.show()
        } else {
            locationTV.hide()
        }
    }

    private fun bindThumbnail(sessionCellVH: ViewCache, thumbnailUrl: String?, view: View) {
        // Cast to a nullable type, so layouts without a thumbnail view skip this binder entirely.
        val thumbnail = sessionCellVH.getView(R.id.session_thumbnail) as ImageView?
        if (thumbnail != null) {
            if (thumbnailUrl != null) {
                // Clips the loaded image to the view's outline, for example a rounded background
                // shape.
                thumbnail.clipToOutline = true
                // Glide tied to the view cancels the request when the view goes away; the
                // placeholder shows until the image loads.
                Glide.with(view)
                    .load(thumbnailUrl)
                    .placeholder(Theme.getDrawableByName("ic_session_thumbnail_placeholder", true))
                    .into(thumbnail)
                thumbnail.visibility = View.VISIBLE
            } else {
                setVisible(thumbnail, false)
            }
        }
    }

    private fun bindTime(sessionCellVH: ViewCache, session: Event) {
        val startDateTV = sessionCellVH.getView(R.id.session_time) as TextView
        // Apply the theme's typeface style when it is a valid one.
        if (theme.dayOfMonthTextSize in 0 until 4) {
            startDateTV.setTypeface(null, theme.dayOfMonthTextSize)
        }
        // If either date is missing, the time view's text and description are left untouched.
        val (startTime, endTime) =
            timeRangeResolver.resolve(
                session.getStartDate(),
                session.getEndDate())
        val zoneId = this.scheduleSessionTransformer.zoneId
        if (startTime != null && endTime != null) {
            // Same instant, new zone: 14:00 at UTC becomes 16:00 in a UTC+2 zone.
            val localStart = startTime.toOffsetDateTime().atZoneSameInstant(zoneId)
            val localEnd = endTime.toOffsetDateTime().atZoneSameInstant(zoneId)
            // The alternate layout gets the shorter range, since its day headers carry the date;
            // otherwise localStart is passed in the first two positions of the detailed formatter.
            if (useAlternateLayout) {
                val (time, description) = dateFormatter.formatTimeRange(localStart, localEnd)
                startDateTV.text = time
                startDateTV.contentDescription = description
            } else {
                val (time, description) = dateFormatter.formatDetailedTimeRange(localStart, localStart, localEnd)
                startDateTV.text = time
                startDateTV.contentDescription = description
            }
        }
    }

    /**
     * Open so subclasses can change title binding; the cell layout view may be absent, hence the
     * safe call.
     */
    protected open fun bindTitle(holder: ViewCache, title: String?) {
        val titleTV = holder.getView(R.id.session_title) as TextView
        // accessibility - content description
        val cellLayout = holder.getView(R.id.cell_layout)

        if (title != null) {
            // Apply the theme's typeface style when it is a valid one.
            if (theme.dayOfWeekTextSize in 0 until 4) {
                titleTV.setTypeface(null, theme.dayOfWeekTextSize)
            }
            titleTV.text = title
            titleTV.contentDescription = title
            // A title of "Keynote" gives the whole cell the description "Keynote - Cell"; a null
            // title leaves the cell's description unchanged.
            cellLayout?.contentDescription = "$title - Cell"
            titleTV.show()
        } else {
            titleTV.hide()
        }
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // The ViewCache must already be stored under R.id.holder when the view was created, or
        // this cast fails.
        val holder = (view.getTag(R.id.holder) as ViewCache)
        // Despite its name, position holds the row's "_id" value, which identifies the Event and
        // the tag.
        val position = cursor.getInt(
            Event.projection().indexOfName(
                "_id"
            ))
        val session = Event(position.toLong())
        bindTag(view, position)
        bindSession(holder, session, view)
        if (useAlternateLayout) {
            // Show the day headers.
            bindHeaders(holder, cursor)
        }
    }

    override fun bindHeaders(holder: ViewCache, cursor: Cursor) {
        // Layouts without a day header skip headers entirely.
        val headerView = holder.getView(R.id.day_header) as FrameLayout? ?: return
        val dowText = holder.getView(R.id.day_header_text) as TextView
        // If the date has changed or the first one, display the new day
        headerView.visibility = View.VISIBLE
        dowText.visibility = View.VISIBLE
        if (groupByTime) {
            val cursorPosition = cursor.position
            // The times are read as text and parsed as UTC; the end time is parsed but its result
            // is discarded.
            val startDate = cursor.getString(
                Event.projection().indexOfName(
                    "event.time_start"
                ))
            val endDate = cursor.getString(
                Event.projection().indexOfName(
                    "event.time_stop"
                ))
            val (startTime, _) = timeRangeResolver.resolve(
                DateUtil.parseUtcDateTime(startDate),
                DateUtil.parseUtcDateTime(endDate))

            val zoneId = scheduleSessionTransformer.zoneId
            if (startTime != null) {
                var localStart = startTime.toOffsetDateTime().atZoneSameInstant(zoneId)

                // The to-be-announced check runs only when the schema has that column; any nonzero
                // value counts as announced later.
                if (SqliteDB.hasField("event", "event.is_tba") && cursor.getInt(
                        Event.projection().indexOfName(
                            "event.is_tba"
                        )) != 0) {
                    // currently set to To Be Announced
                    cursor.moveToPosition(cursorPosition - 1)
                    // On the first row, moveToPosition(-1) puts the cursor before the first row,
                    // and the position check short-circuits before any column is read.
                    if (cursorPosition <= 0 || cursor.getInt(Event.projection().indexOfName(
                            "event.is_tba")) == 0) {
                        // First row, or the previous session is not To Be Announced:
                        // show the To Be Announced header without a click action.
                        headerView.setOnClickListener(null)
                        headerView.isClickable = false
                        headerView.visibility = View.VISIBLE
                        dowText.text = AccessibilityStrings.favoritesTbaSection()
                        headerView.contentDescription = dowText.text
                    } else {
                        // Consecutive To Be Announced sessions share the first one's header.
                        headerView.visibility = View.GONE
                        dowText.visibility = View.GONE
                    }
                    // The cursor goes back to the row being bound so the caller and later reads
                    // see the right row.
                    cursor.moveToPosition(cursorPosition)
                } else {
                    val currentDate = localStart.toLocalDate()
                    val currentCal = Calendar.getInstance(DateUtil.getAppTimeZone())
                    if (currentDate != null) {
                        currentCal.time = Date.from(localStart.toInstant())
                    }
                    // Hours before the day start hour belong to the previous day.
                    if (currentCal.get(Calendar.HOUR_OF_DAY) < AppConfig.getScheduleHourDayStart()) {
                        currentCal.roll(Calendar.DAY_OF_YEAR, -1)
                    }
                    val isNewDay: Boolean
                    // The first row always opens a new day.
                    if (cursorPosition <= 0) {
                        isNewDay = true
                    } else {
                        cursor.moveToPosition(cursorPosition - 1)
                        val previousStartDate = cursor.getString(
                            Event.projection().indexOfName(
                                "event.time_start"
                            ))
                        val previousEndDate = cursor.getString(
                            Event.projection().indexOfName(
                                "event.time_stop"
                            ))
                        val (previousStartTime, _) = timeRangeResolver.resolve(
                            DateUtil.parseUtcDateTime(previousStartDate),
                            DateUtil.parseUtcDateTime(previousEndDate))
                        if (previousStartTime != null) {
                            // localStart now holds the previous row's time; the header text below
                            // re-reads the current row instead.
                            localStart = previousStartTime.toOffsetDateTime().atZoneSameInstant(zoneId)
                            val previousDate = localStart.toLocalDate()
                            val previousCal = Calendar.getInstance(DateUtil.getAppTimeZone())
                            if (previousDate != null) {
                                previousCal.time = Date.from(localStart.toInstant())
                            }
                            if (previousCal.get(Calendar.HOUR_OF_DAY) < AppConfig.getScheduleHourDayStart()) {
                                previousCal.roll(Calendar.DAY_OF_YEAR, -1)
                            }
                            val currentDateStr = formatDate(currentCal.time)
                            val previousDateStr = formatDate(previousCal.time)
                            // Days are compared as formatted strings, ignoring case, so the same
                            // calendar day from two rows never opens a second header.
                            isNewDay = !previousDateStr.equals(currentDateStr, ignoreCase = true)
                            cursor.moveToPosition(cursorPosition)
                        } else {
                            // A previous row whose start cannot be parsed gets no new header for
                            // this row.
                            isNewDay = false
                        }
                    }

                    // Show the header on the first row and whenever the day changes.
                    if (isNewDay) {
                        if (!TextUtils.isEmpty(localStart.toString())) {
                            val localizedStartDate =
                                cursor.getString(Event.projection().indexOfName(
                                    "event.time_start"
                                ))
                            val localizedEndDate =
                                cursor.getString(Event.projection().indexOfName(
                                    "event.time_stop"
                                ))
                            val (localizedStartTime, _) =
                                timeRangeResolver.resolve(
                                    DateUtil.parseUtcDateTime(localizedStartDate),
                                    DateUtil.parseUtcDateTime(localizedEndDate))
                            if (localizedStartTime != null) {
                                val localStartTime =
                                    localizedStartTime.toOffsetDateTime().atZoneSameInstant(zoneId)
                                // The header shows the current row's start formatted as a single
                                // time, not only the date.
                                val (time, description) = dateFormatter.formatSingleTime(localStartTime)
                                headerView.setOnClickListener(null)
                                headerView.isClickable = false
                                headerView.visibility = View.VISIBLE
                                dowText.text = time
                                headerView.contentDescription = description
                            }
                        }
                    } else {
                        headerView.visibility = View.GONE
                        dowText.visibility = View.GONE
                    }
                }

                // Date header. Update color with theme settings
                val headerViewBackground = headerView.background as? GradientDrawable
                if (headerViewBackground != null) {
                    // The theme's headerPadding and headerMargin values are used as the two
                    // gradient colors; backgrounds that are not GradientDrawables are left as they
                    // are.
                    headerViewBackground.colors = intArrayOf(
                        theme.headerPadding,
                        theme.headerMargin)
                    GradientUtils.setAngle(headerViewBackground, theme.gradientAngle)
                }
            }
        }
    }

    override fun setUseAlternateLayout(use: Boolean) {
        this.useAlternateLayout = use
    }

    override fun getLayoutId(cursor: Cursor?): Int {
        // The same cell layout is used whatever the cursor holds.
        return R.layout.schedule_session_cell
    }

    companion object
}
