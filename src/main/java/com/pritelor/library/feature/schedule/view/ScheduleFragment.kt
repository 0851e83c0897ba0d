package com.pritelor.library.feature.schedule.view

import app.action.Action as ActionModel
import app.action.ActionRegistry
import app.actions.ActionComponent
import app.action.handling.dispatch
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.sync.AttendeeSyncManager
import schedule.AuthenticationState
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.schedule.view.widget.day.DaySelectorAdapter
import com.pritelor.library.feature.schedule.view.widget.day.DaySelector
import com.pritelor.library.feature.schedule.view.widget.page.SchedulePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.selbero.azimov.Controller
import com.selbero.azimov.view.AzimovTextView
import com.selbero.azimov.view.emptyview.EmptyView
import app.extensions.getAppComponent
import app.extensions.getScreenComponent2
import emptyview.EmptyViewBuilder
import app.bus.EventBus
import events.SearchClickEvent
import app.filter2.FeatureComponent as FilterComponent
import app.filter3.FilterMenuBinder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import app.util.Logger
import schedule.R
import app.schedule.ScheduleAppComponent
import app.schedule.ScheduleDependencies
import match.action.MatchAction as MviScheduleIntent
import app.schedule.model.ScheduleDataViewModel
import app.schedule2.PositionIntent
import app.schedule2.PositionUpdate
import app.state.RenderState
import app.state.ScheduleAction
import app.state.ScheduleViewState
import veltaria.ScheduleStyle
import app.agenda.ui.ScheduleTimeContext
import app.agenda.SchedulePagerAdapter as SchedulePageTracker
import app.agenda.ScheduleScreen
import app.schedule.viewmodel.ScheduleViewModel
import app.screens.ScreenTracker
import viewutil.hide
import viewutil.show
import viewutil.setStrokeColor
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Represents the schedule fragment view
 */
open class ScheduleFragment : BaseStateFragment<ScheduleDataViewModel?, MviScheduleIntent, ScheduleViewState, ScheduleAction>() {

    /**
     * Scope for the coroutines started by this screen.
     *
     * Its context is cancelled when the fragment is destroyed. Private, so that no getScope() getter
     * clashes with LifecycleFragment.getScope().
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    /**
     * The app component
     */
    protected open val config: ScheduleAppComponent =
        ProductCore.getInstance().getAppComponent(ScheduleAppComponent::class)

    /**
     * The theme provider
     */
    protected open val themeProvider: ScheduleDependencies =
        ProductCore.getInstance().getScreenComponent2(ScheduleDependencies::class)

    /**
     * The action handler
     */
    protected open val actionHandler: ActionRegistry =
        ProductCore.getInstance().getAppComponent(ActionComponent::class).actionRegistry

    /**
     * The data formatter
     */
    protected open val dataFormatter: DateTimeFormatter by lazy {
        // The pattern comes from resources, so this needs a context and must not be read before
        // the fragment is attached.
        DateTimeFormatter.ofPattern(getString(R.string.schedule_date_format))
    }

    /**
     * View model containing and processing the schedule
     */
    open val viewModel: ScheduleViewModel by lazy {
        // grab the activity
        val activity = requireActivity()

        // get the factory
        val factory = themeProvider.calendarConfig

        // get the view model
        val viewModel = ViewModelProvider(activity, factory)
            .get(ScheduleViewModel::class.java)

        // The view model is shared through the activity, so initialize runs every time this
        // fragment first reads viewModel; it is skipped when there is no navigation or it has no
        // URI.
        navigation?.toAndroidUri()?.let { uri ->
            viewModel.initialize(themeProvider.stateStore.parse(uri))
        }

        // The lazy block returns the view model and caches it for the fragment's life.
        viewModel
    }

    override val presenter: ScheduleViewModel
        get() = viewModel

    /**
     * Listen for when the auth state change is complete
     */
    protected open val authListener: AttendeeSyncManager.SyncResultCallback = object : AttendeeSyncManager.SyncResultCallback {
        // Failure and decline both leave the screen unauthenticated, so the request can be made
        // again.
        override fun onFailure() {
            // update the auth state, something went wrong
            onIntent(
                MviScheduleIntent.AuthChange(AuthenticationState.NOT_AUTHENTICATED)
            )
        }

        override fun onDeclined() {
            // update the auth state, the request was declined
            onIntent(
                MviScheduleIntent.AuthChange(AuthenticationState.NOT_AUTHENTICATED)
            )
        }

        // The accepted flag is ignored; every acceptance is reported as authenticated.
        override fun onAccepted(accepted: Boolean) {
            // update the auth state
            onIntent(
                MviScheduleIntent.AuthChange(AuthenticationState.AUTHENTICATED)
            )
        }
    }

    /**
     * Receiver for the time tick and time change broadcasts
     */
    protected open val timeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Runs on every minute tick and on manual clock changes, so the day selector moves to
            // the new day after midnight in the configured time zone.
            updateToday()
        }
    }

    /**
     * Listener for a new page selection
     */
    protected open val pageChangeListener: ViewPager.SimpleOnPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {

        // This listener stays attached during programmatic page changes, so it also sends a
        // position intent for pages set in render.
        override fun onPageSelected(position: Int) {
            // update the tab
            updateTabSelection(position)

            // get the selected day
            val dayPage = daySelectorAdapter.selectedItem

            // update the schedule position
            onIntent(MviScheduleIntent.UpdatePosition(
                PositionIntent.Page(position, dayPage?.day)
            ))
        }
    }

    /**
     * Listen for when the page changes
     */
    protected open val dayListener = SchedulePageTracker()

    /**
     * The last rendered page
     */
    protected open var currentPage = -1

    /**
     * The currently highlighted tab
     */
    protected open var currentTab = -1

    /**
     * Subscriptions that are reset whenever new pages are loaded
     */
    protected open val positionDisposables = CompositeDisposable()

    /**
     * The rendered state
     */
    protected open var rendered = false

    /**
     * Whether a section header is shown.
     */
    protected open var sectionVisible: Boolean = false

    /**
     * The selected date
     */
    protected open var selectedDate: ZonedDateTime? = null

    /**
     * The filter menu binder
     */
    protected open var searchMenu: FilterMenuBinder? = null

    /**
     * The selected day
     */
    protected open var selectedDayId: String? = null

    /**
     * The page adapter
     */
    protected open var pageAdapter: SchedulePagerAdapter? = null

    /**
     * The day selector
     */
    protected open lateinit var daySelector: DaySelector

    /**
     * The day adapter
     */
    protected open lateinit var daySelectorAdapter: DaySelectorAdapter

    /**
     * The divider between the day selector and the other elements.
     */
    protected open lateinit var daySelectorDivider: View

    /**
     * The tab layout
     */
    protected open lateinit var tabLayout: TabLayout

    /**
     * The view pager
     */
    protected open lateinit var viewPager: ViewPager

    /**
     * Container to change color of the tab layout
     */
    protected open lateinit var tabContainer: View

    /**
     * The section header
     */
    protected open lateinit var sectionheader: AzimovTextView

    /**
     * The section header container
     */
    protected open lateinit var sectionHeaderContainer: FrameLayout

    /**
     * The date formatter for sections
     */
    protected open lateinit var scheduleDateFormatter: ScheduleTimeContext

    /**
     * The request event
     */
    protected open val requestAction: () -> Unit = {
        // dispatch the action
        onIntent(
            MviScheduleIntent.AuthChange(AuthenticationState.REQUESTED)
        )
    }

    /**
     * Listener for when an action is clicked
     */
    protected open val actionClickListener: (ActionModel) -> Unit = { actionModel ->
        onIntent(MviScheduleIntent.Action(actionModel))
    }

    override fun showLoading() {
        super.showLoading()

        // hide day stepper
        KotlinUtil.hide(daySelector)
        // The loading, error and empty states hide the same views and clear the tracked pages, so
        // the next render rebuilds both.
        KotlinUtil.hide(daySelectorDivider)

        // hide tabs
        KotlinUtil.hide(tabLayout)
        KotlinUtil.hide(viewPager)
        rendered = false
        // Pages tracked by the day listener belong to the old data and are dropped here.
        dayListener.clearPages()
    }

    override fun showError(throwable: Throwable) {
        super.showError(throwable)

        if (throwable != null) {
            // A missing message is logged as an empty string rather than being skipped.
            Logger.logError(TAG, throwable.message.orEmpty(), throwable)
        }

        // hide day stepper
        KotlinUtil.hide(daySelector)
        KotlinUtil.hide(daySelectorDivider)

        // hide tabs
        KotlinUtil.hide(tabLayout)
        KotlinUtil.hide(viewPager)
        rendered = false
        dayListener.clearPages()
    }

    override fun showEmpty() {
        super.showEmpty()

        // hide day stepper
        KotlinUtil.hide(daySelector)
        KotlinUtil.hide(daySelectorDivider)

        // hide tabs
        KotlinUtil.hide(tabLayout)
        KotlinUtil.hide(viewPager)
        rendered = false
        dayListener.clearPages()
    }

    /**
     * Applies the theme to this fragment
     *
     * @param theme the theme
     */
    protected open fun applyTheme(theme: ScheduleStyle) {
        // update the background
        daySelector.setBackgroundColor(theme.dayBackgroundColor)

        // update the text and indicator color
        tabLayout.setTabTextColors(theme.borderColor, theme.selectedBorderColor)
        // The indicator takes the selected text color, while the tab text takes the border colors.
        tabLayout.setSelectedTabIndicatorColor(theme.selectedTextColor)
        tabLayout.setBackgroundColor(theme.sectionBackgroundColor)

        // update the divider
        daySelectorDivider.setBackgroundColor(theme.secondaryBorderColor)

        // update the tab container
        tabContainer.setBackgroundColor(theme.primaryBackgroundColor)

        // the header colors
        sectionheader.setTextColor(theme.sectionHeaderColor)

        // get the background
        val background = sectionHeaderContainer.background

        // check the type
        (background as? GradientDrawable)?.let { gradient ->
            // set the color
            gradient.setColors(
                intArrayOf(
                    theme.headerBackgroundColor,
                    theme.sectionBackgroundColor)
            )

            // Only applied when the header background is a GradientDrawable; other backgrounds
            // keep their own colors.
            gradient.setStrokeColor(theme.borderColor)
        }
    }

    /**
     * Tracks the view of this screen
     */
    protected open fun triggerRefresh() {
        // Without navigation no screen view is tracked.
        navigation?.let { nav ->
            ScreenTracker.trackScreenViewAsync(ScheduleScreen(nav))
        }
    }

    /**
     * Updates the title
     *
     * @param day the current day
     */
    protected open fun updateTitle(day: ZonedDateTime?) {

        // update the data
        val updatedDay = day?.truncatedTo(ChronoUnit.DAYS)

        // set default title
        if (updatedDay == null) {

            // set the title
            requireActivity().title = navigation?.title

            // check for the tool bar at the top
            val toolbar = requireActivity().findViewById<View?>(R.id.toolbar)

            // check the tool bar
            toolbar?.let {
                // set the text
                toolbar.contentDescription = navigation?.title
            }

        // check if the updated date is different to the old date
        } else if (updatedDay != selectedDate) {

            // save the selected date
            selectedDate = updatedDay

            // set the title
            requireActivity().title = updatedDay.format(dataFormatter)

            // check for the tool bar at the top
            val toolbar = requireActivity().findViewById<View?>(R.id.toolbar)

            // check the tool bar
            toolbar?.let {
                // set the text
                toolbar.contentDescription = updatedDay.format(dataFormatter)
            }
        }
    }

    override fun onAttach(context: Context) {
        // The day adapter is created on attach because onViewCreated binds it to the day selector,
        // and updateToday uses it.
        super.onAttach(context)

        // configure the adapter
        daySelectorAdapter = DaySelectorAdapter(
            themeProvider.scheduleStyle,
            config.createReporter()
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // check if the filter menu should be shown
        if (!config.createReporter().isFiltersHidden) {
            // clear the old menu binder
            searchMenu?.unbind()

            // create a new menu binder
            searchMenu = ProductCore.getInstance().getModule(FilterComponent::class.java).createMenuController(
                menu, requireActivity()
            ).apply {
                // The filter binds to the current day's filter id, which render updates when the
                // selected day changes.
                bindFilter(selectedDayId)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // get the style provider and apply style
        themeProvider.scheduleStyle.applyStyle(requireContext())

        // The style is applied to the context before inflating so the layout picks it up.
        return inflater.inflate(R.layout.fragment_schedule, container, false)
    }

    /**
     * Cancelling the scope stops the coroutines that the page adapter was given.
     */
    override fun onDestroy() {
        super.onDestroy()

        // cancel the scope
        scope.coroutineContext.cancel()

        // unbind the menu, if required
        searchMenu?.unbind()
        searchMenu = null
    }

    override fun onDetach() {
        super.onDetach()

        // unbind the menu, if required
        searchMenu?.unbind()
        searchMenu = null
    }

    /**
     * Listeners and the adapter are removed because the pager goes away with the view, while this
     * fragment may outlive it.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // remove listeners
        viewPager.removeOnPageChangeListener(pageChangeListener)
        viewPager.removeOnPageChangeListener(dayListener)

        // remove adapter
        viewPager.adapter = null

        // remove listener.
        tabLayout.setupWithViewPager(null)

        // clear the pager
        pageAdapter?.clear2()
        // A new adapter is created in onViewCreated when the view is made again.
        pageAdapter = null
    }

    /**
     * Gets an on filter menu click
     *
     * @param searchClickEvent the filter for the menu
     */
    @com.squareup.otto.Subscribe
    fun getSearchClick(searchClickEvent: SearchClickEvent) {
        // check if clear is requested
        if (searchClickEvent.isClearRequested) {
            // A clear request binds no filter, so no day filter stays applied.
            searchMenu?.bindFilter(null)
        }
        // check if update is requested
        if (searchClickEvent.isUpdateRequested) {
            // update the menu
            requireActivity().invalidateOptionsMenu()
        }
    }

    override fun onResume() {
        super.onResume()

        // track the view
        triggerRefresh()

        // start the day listener
        dayListener.trackSelectedPage()
    }

    /**
     * Previous subscriptions are cleared first so a second onStart does not subscribe twice.
     */
    override fun onStart() {
        super.onStart()

        // clear the existing disposables
        disposables.clear()

        // configure observer
        val observer = viewModel.scheduleViewState
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // bind observer
        disposables += observer.subscribeBy(
            onError = ::showError,
            onNext = { viewState ->
                // render the state
                renderState(viewState)
            }
        )

        // update day
        updateToday()

        // listen for page intents
        pageAdapter?.getIntents()?.let { intents ->
            disposables += intents.subscribeBy(
                onError = ::showError,
                onNext = ::onIntent
            )
        }

        // bind listener
        disposables += daySelector.itemSelectedObservable.subscribeBy(
            onError = ::showError,
            onNext = { dayPosition ->
                onIntent(MviScheduleIntent.UpdatePosition(
                    dayPosition
                ))
            }
        )

        // listen for the time update
        activity?.registerReceiver(timeReceiver, IntentFilter().apply {
            // TIME_TICK is only delivered to receivers registered at runtime, which is why this
            // receiver is registered in onStart and removed in onStop.
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
        })

        // register this page on the event bus
        EventBus.register(this)
    }

    /**
     * Event bus registration is matched to onStart and onStop, so search clicks are only handled
     * while the screen is visible.
     */
    override fun onStop() {
        super.onStop()

        // unregister this page from the event bus
        EventBus.unregister(this)

        // Unregistering must pair with the registration in onStart; if the activity is gone here,
        // the receiver stays registered.
        activity?.unregisterReceiver(timeReceiver)
    }

    /**
     * Updates to today
     */
    protected open fun updateToday() {
        // get today's date
        val currentTime = ZonedDateTime.now(
            config.createReporter().timeZone
        ).truncatedTo(ChronoUnit.DAYS)

        // set the item
        daySelectorAdapter.selectDay(currentTime)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // get the day selector
        daySelector = view.findViewById(R.id.ds_days)

        // get the divider
        daySelectorDivider = view.findViewById(R.id.day_selector_divider)

        // get the tab container
        tabContainer = view.findViewById(R.id.fl_tab_container)

        // set the adapter
        daySelector.bindAdapter(daySelectorAdapter)

        // get the view pager and tab layout
        tabLayout = view.findViewById(R.id.tl_schedule)
        viewPager = view.findViewById(R.id.vp_schedule)

        // get the headers
        sectionheader = view.findViewById(R.id.tv_section_header)
        sectionHeaderContainer = view.findViewById(R.id.fl_section)

        // create date formatter
        scheduleDateFormatter = ScheduleTimeContext(
            Controller.getContext(),
            config.createReporter().defaultTimezone
        )

        // create the adapter
        pageAdapter = SchedulePagerAdapter(
            requireContext(),
            config,
            themeProvider,
            actionHandler,
            requestAction,
            actionClickListener,
            scope
        )

        // configure pager
        viewPager.adapter = pageAdapter
        tabLayout.setupWithViewPager(viewPager)

        // configure listeners
        viewPager.addOnPageChangeListener(pageChangeListener)
        viewPager.addOnPageChangeListener(dayListener)

        // apply the style to this fragment
        applyTheme(themeProvider.scheduleStyle)
    }

    /**
     * Checks if an action need to be processed
     */
    protected open fun handleAction(viewState: ScheduleViewState) {

        // get the render state
        val renderState = viewState.takeOverRenderState

        // check if we can render this state
        if (renderState !is RenderState.RenderReady) return

        // get the actions
        val modelAction = renderState.current

        // dispatch the action
        if (!dispatch(
                actionHandler,
                requireActivity(),
                modelAction
            ) {
                // action handled
                onIntent(
                    MviScheduleIntent.ConsumeTakeOverAction(
                        modelAction,
                        it
                    )
                )
            }
        ) {
            // not handled
            onIntent(
                MviScheduleIntent.ConsumeTakeOverAction(
                    modelAction, modelAction
                )
            )
        }
    }

    /**
     * The empty view is reset to state 0 and hidden, and every schedule view is shown, before the
     * state is applied.
     */
    override fun showContent(viewState: ScheduleViewState) {
        // reset and hide the empty view
        emptyView.state = 0
        KotlinUtil.hide(emptyView)

        // show day stepper
        KotlinUtil.show(daySelector)
        KotlinUtil.show(daySelectorDivider)

        // show tabs
        KotlinUtil.show(tabLayout)
        KotlinUtil.show(viewPager)
        KotlinUtil.show(sectionheader)
        KotlinUtil.show(sectionHeaderContainer)

        // check if we should refresh the adapter
        val refreshAdapter = !rendered

        // check if data has changed
        if (viewState.data != null && (viewState.dataChanged || refreshAdapter)) {
            // The pages and days are reloaded when the data changed, or on the first render after
            // a reset, even if the data is unchanged.
            val dayList = viewState.data!!.days

            // set the items
            daySelector.setDays(dayList)

            // restore the position once the view pager is laid out
            viewPager.post {
                // The day listener is detached while the item is set programmatically, so this
                // restore is not reported as a page change made by the user.
                viewPager.removeOnPageChangeListener(dayListener)
                // The pager is reset to the user's day after the next layout pass, because setting
                // currentItem before the new page list is laid out has no effect; with no position
                // data it falls back to the first page.
                viewPager.currentItem = viewState.positionData?.userDayPosition?.index ?: 0
                viewPager.addOnPageChangeListener(dayListener)
            }

            // get the page list
            val pageList = viewState.data!!.pages

            // update the day listener
            dayListener.setPages(pageList)

            // load the pages
            pageAdapter?.loadPages(
                pageList,
                viewState.positionData
            )
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeBy(
                    onError = { error ->
                        // show the error
                        showError(error)
                    },
                    onSuccess = { pos ->
                        // get the day index
                        val tabIndex = pos.userDayPosition?.index ?: 0

                        // update the tab
                        updateTabSelection(tabIndex)

                        // check if there is a change
                        if (tabIndex != currentPage) {

                            // save the page
                            currentPage = tabIndex

                            // remove listener
                            viewPager.removeOnPageChangeListener(dayListener)

                            // update the page
                            viewPager.currentItem = tabIndex

                            // add listener
                            viewPager.addOnPageChangeListener(dayListener)

                            // notify the day listener of the change
                            dayListener.onPageSelected(tabIndex)
                        }

                        // update pages
                        pos.updates?.forEach { viewIntent ->
                            // check item type
                            if (viewIntent.position is PositionIntent.Schedule) {
                                // Only schedule updates are forwarded here, once the new pages
                                // exist; day updates are applied to the day selector in the
                                // position block below.
                                pageAdapter?.dispatchUpdate(viewIntent)
                            }
                        }
                    }
                )
                ?.let { disposable ->
                    positionDisposables.clear()
                    // The load subscription is kept in the shared disposables, so it is cleared on
                    // the next onStart rather than by positionDisposables.
                    disposables += disposable
                }
        }

        // check the position data
        viewState.positionData?.let { posData ->
            // check if refresh
            if (refreshAdapter) {
                // After a loading, error or empty state the day selector is re-synced to the view
                // model's day position without animation, since its previous selection no longer
                // matches the rebuilt list.
                daySelector.publishSelectDay(
                    PositionUpdate(posData.dayPosition, false)
                )
            }

            // we have no section
            sectionVisible = false

            // process updates
            posData.updates?.forEach { viewIntent ->
                // get the position
                val intent = viewIntent.position

                // check type
                when (intent) {
                    is PositionIntent.Day -> {
                        // pass through the data
                        daySelector.publishSelectDay(viewIntent)

                        // show section
                        sectionVisible = true

                        // update the formatter
                        updateSectionHeader(intent.day)
                    }
                    is PositionIntent.Schedule -> {
                        // updates for changed data are sent once the pages are loaded
                        if (!viewState.dataChanged) {
                            // pass the update
                            pageAdapter?.dispatchUpdate(viewIntent)

                            // show section
                            sectionVisible = true

                            // update the formatter
                            updateSectionHeader(intent.day)
                        }
                    }
                    is PositionIntent.Page -> Unit
                }
            }

            // check if the section is visible
            if (!sectionVisible && !viewState.dataChanged && posData.updates != null) {
                // update the page data
                posData.userSchedulePosition?.let { position ->
                    pageAdapter?.dispatchUpdate(
                        PositionUpdate(position, false)
                    )
                }
            }

            // update the title
            updateTitle(posData.dayPosition.day)
        }

        // get user's selected day
        viewState.positionData?.userDayPosition?.let { userDayPos ->
            // get the page of the selected day
            viewState.data?.pages?.getOrNull(userDayPos.index ?: -1)?.let {
                // check if the filter differs
                if (selectedDayId != it.filterId) {
                    // update the day filter
                    selectedDayId = it.filterId

                    // bind the filter
                    searchMenu?.bindFilter(selectedDayId)
                }
            }
        }

        // handle the action
        handleAction(viewState)

        // Set only after a full render; showLoading, renderError and showEmpty reset it, so the
        // next render reloads the pages even when isDataChanged is false.
        rendered = true

        // check for authentication action
        if (viewState.authState == AuthenticationState.REQUESTED) {
            // sign in
            AttendeeSyncManager.getInstance().startLogin(activity, authListener)

            // The state moves on from REQUESTED at once, so a later render with the same state
            // does not call waitForLogin a second time.
            onIntent(
                MviScheduleIntent.AuthChange(AuthenticationState.AUTHENTICATING)
            )
        }
    }

    override fun createEmptyView(view: View): EmptyView {
        val scheduleEmptyView: EmptyView = view.findViewById(R.id.ev_schedule)
        themeProvider.dayConfig.buildEmptyView(null, scheduleEmptyView)
        return scheduleEmptyView
    }

    /**
     * Updates the tab selection
     *
     * @param newIndex the new index
     */
    private fun updateTabSelection(newIndex: Int) {
        // get the previous and the new tab
        val currentTabItem = tabLayout.getTabAt(currentTab)
        // getTabAt returns null for -1 or an index out of range, so the first call only formats
        // the new tab.
        val newTabItem = tabLayout.getTabAt(newIndex)

        // reset the text
        currentTabItem?.let { it.text = pageAdapter?.getPageTitle(currentTab) ?: it.text }

        // update the title
        newTabItem?.let { it.text = resources.getString(R.string.tab_title_format, pageAdapter?.getPageTitle(newIndex) ?: it.text) }

        // save the new tab
        currentTab = newIndex
    }

    /**
     * Updates the section header
     */
    private fun updateSectionHeader(scheduleDate: ZonedDateTime?) {
        // format the scheduled time
        val sectionHeader = scheduleDateFormatter.formatSingleTime(scheduleDate)

        // update the text
        sectionheader.text = sectionHeader.first

        // update the description
        sectionheader.contentDescription = sectionHeader.second
    }

    /**
     * Dispatches the intent
     */
    protected open fun onIntent(intent: MviScheduleIntent) {
        // Every intent from this screen goes through the view model's sendIntent.
        viewModel.sendIntent(intent)
    }

    companion object {

        private const val TAG = "ScheduleFragment"
    }

}

// The view visibility helpers (viewutil.ViewVisibility) in the call form this screen uses
private object KotlinUtil {
    fun hide(view: View) = view.hide()
    fun show(view: View) = view.show()
}
