/*
 * Shows one filter group and forwards user input to an activity-scoped view model as intents.
 * onViewCreated reads the filter id and semantics, which later callbacks rely on. It then builds
 * the filter views once, from the first state that carries data. onStart subscribes to every state
 * to update the apply button and push changed selections into the existing views. Selection and
 * state outputs from each view, apply clicks and menu clicks all become FilterIntent values, and
 * an applied state finishes the activity.
 */
package app.filter2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.content.Theme
import app.extensions.getAppComponent
import app.extensions.getScreenComponent
import app.filters.FiltersRoute
import app.schedule.R
import app.screens.ScreenTracker
import app.ui.theme.FilterStyle
import app.util.CustomFontManager
import viewutil.hide
import viewutil.show
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.schedule.view.BaseStateFragment
import com.jakewharton.rxbinding2.view.RxView
import com.selbero.azimov.view.emptyview.EmptyView
import schedule2.DefaultScheduleConfig as DefaultFilterConfig
import schedule2.FilterConfig
import filter.intent.FilterIntent
import filter.registry.FilterRegistry
import filter.registry.FilterRegistryHolder
import semantics.FilterSemantics
import filter.state.FilterAction
import filter.state.FilterViewState
import filter3.FilterDataViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class FilterFragment : BaseStateFragment<FilterDataViewModel, FilterIntent, FilterViewState, FilterAction>() {

    /**
     * Assigned in onViewCreated; onCreateOptionsMenu, renderFilters and showContent read it, and
     * reading it before then throws.
     */
    protected open lateinit var semantics: FilterSemantics

    /**
     * Null until renderFilters runs; holds only the views the factory could create, in the order
     * of the filter data.
     */
    protected open var filterViews: List<FilterView>? = null

    protected open lateinit var constraintContainer : ConstraintLayout

    protected open lateinit var linearLayout: LinearLayout

    protected open lateinit var applyButton: Button

    /**
     * Comes from the "filter_id" navigation parameter and may be null; it is passed as is to the
     * registry and to the SwitchFilterGroup intent.
     */
    protected open var filterId: String? = null

    protected open val filterRepository: FilterRegistry by lazy {
        val app = ProductCore.getInstance()
        app.getAppComponent(FilterRegistryHolder::class).filterRegistry
    }

    protected open val component: FeatureComponent by lazy {
        val product = ProductCore.getInstance()
        product.getScreenComponent(FeatureComponent::class.java)
    }

    protected open val theme: FilterStyle by lazy {
        component.createTheme(requireContext())
    }

    protected open val colorScheme: FilterConfig by lazy {
        DefaultFilterConfig()
    }

    /**
     * Scoped to the host activity through ViewModelProvider(requireActivity()), so fragments in
     * the same activity get the same instance from component's factory.
     */
    open val viewModel: FilterViewModel by lazy {
        ViewModelProvider(requireActivity(), component.viewModelFactory)
                .get(FilterViewModel::class.java)
    }

    override val presenter: FilterViewModel get() = viewModel


    /**
     * Runs after onViewCreated, which has already read the filter id and its semantics.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sent here because filterId has already been set in onViewCreated; sending it earlier
        // would switch to a null group.
        viewModel.sendIntent(FilterIntent.SwitchFilterGroup(filterId))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_filter_clear, menu)
        // The cast throws if the clear item's action view is not a TextView.
        val view = menu.findItem(R.id.action_clear).actionView as TextView
        view.setOnClickListener(::onClearClicked)
        view.text = semantics.getFiltersReset()
        view.setTextColor(theme.getSecondaryColor())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_filter, container, false)
        // These lateinit views must be assigned here, before the lifecycle callbacks and renderers
        // that read them.
        constraintContainer = view.findViewById(R.id.cl_filter_container)
        linearLayout = view.findViewById(R.id.ll_filter_list)
        applyButton = view.findViewById(R.id.btn_apply)
        return view
    }


    override fun createEmptyView(view: View): EmptyView {
        return view.findViewById(R.id.ev_filters)
    }


    protected open fun renderFilters(filterData: FilterDataViewModel){
        // Clears earlier rows so that a second render does not add duplicates.
        linearLayout.removeAllViews()
        filterViews = filterData.filters.mapNotNull { it ->
            val factory = filterRepository.getFilterSpec(filterId)
            // A null view from the factory drops that filter from filterViews and from the layout.
            factory.createView(it.type, requireContext())?.also { view ->
                view.bind(it.title, semantics, theme, it.source, it.state, colorScheme)
                view.setSelection(it.currentValue)
                linearLayout.addView(view.view)
            }
        }

        emptyView.state = 0
        emptyView.state = 8
        applyButton.show()
        linearLayout.show()
        linearLayout.setBackgroundColor(theme.getBackgroundColor())
        constraintContainer.setBackgroundColor(theme.getBackgroundColor())

        // Subscribes to the outputs of the views just created; views built later than onStart
        // would otherwise have no listeners.
        attachFilterListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The Up button closes the whole activity instead of going back inside it.
        return if (itemId == android.R.id.home) {
            requireActivity().finish()
            true
        } else {
         super.onOptionsItemSelected(item)
        }
    }

    override fun showError(e: Throwable) {
        super.showError(e)
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE
    }

    override fun showEmpty() {
        super.showEmpty()
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE
        // Removes the rows, but filterViews keeps its list.
        linearLayout.removeAllViews()
    }


    override fun showContent(viewState: FilterViewState) {
        viewState.data?.also {
            // The all case is checked first: with maxCount 5, currentCount 5 gives the apply-all
            // text, 0 gives the none text, and 3 gives the count text for 3.
            applyButton.text = when {
                it.maxCount == it.currentCount -> semantics.getApplyAllButtonText()
                it.currentCount == 0 -> semantics.getApplyNoneButtonText()
                else -> semantics.getAppliedCountText(it.currentCount)
            }
            applyButton.contentDescription = applyButton.text
            // Applying is only possible with at least one selected value; the gray background
            // below marks the same case.
            applyButton.isEnabled = it.currentCount > 0

            // Pushes values into the views only when some filter reports an updated value.
            if (it.filters.any { it.valueUpdated }){
                applyFilterSelection(it)
            }

            if (it.currentCount == 0){
                applyButton.setBackgroundColor(theme.getLightGrayColor())
            } else {
                applyButton.setBackgroundColor(theme.getStrokeColor())
            }
        }
        applyButton.show()
        linearLayout.show()
        emptyView.hide()
        // An applied state closes the screen after rendering.
        if (viewState.applied) {
            requireActivity().finish()
        }
    }



    override fun onPause() {
        super.onPause()
        // Marks that a pause has happened, so the next onStart attaches listeners again itself.
        firstLoad = false
    }

    protected open var firstLoad = true
    protected open fun applyFilterSelection(filterData: FilterDataViewModel)
    {
        // zip pairs views and filters by position and stops at the shorter list; only entries
        // flagged valueUpdated are set.
        filterViews?.zip(filterData.filters){ view, it ->
            if (it.valueUpdated) {
                view.setSelection(it.currentValue)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Tracks a screen view on every resume, using the current action bar title; nothing is
        // tracked without navigation parameters.
        openFilterScreen()
    }

    override fun onStart() {
        super.onStart()

        // Every state is rendered on the main thread; errors go to showError.
        disposables += viewModel.filterViewState
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = ::showError,
                        onNext = { state -> renderState(state) }
                )

        // Clicks are moved to an io thread before the ApplyFilters intent is sent.
        disposables += RxView.clicks(applyButton).map { Unit }
                .observeOn(Schedulers.io())
                .subscribe {
                    onApplyClicked(it)
                }


        // On the first start renderFilters attaches listeners once the views exist; after a pause
        // the views already exist, so they are attached here.
        if(!firstLoad) {
            attachFilterListeners()
        }
    }

    protected open fun attachFilterListeners() {
        // The index is the view's position in filterViews and is sent with each event;
        // throttleFirst passes the first event and drops the rest for 50 ms.
        filterViews?.forEachIndexed { index, filterView ->
            disposables += filterView.selectionOutput
                    .throttleFirst(50, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .subscribe { onSelectionChanged(index, it) }
            // stateOutput is optional and defaults to null, so views without it only report
            // selections.
            filterView.stateOutput
                    ?.throttleFirst(50, TimeUnit.MILLISECONDS)
                    ?.subscribeOn(Schedulers.computation())
                    ?.subscribe { onStateChanged(index, it) }
                    ?.let { disposables += it }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no navigation parameters filterId stays null.
        filterId = navigation?.getParam("filter_id")
        semantics = filterRepository.getSemantics(filterId)
        val bar = actionBar
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true)
            bar.setHomeButtonEnabled(true)

            // Tints the back arrow with the theme's primary color before setting it as the Up
            // indicator.
            val upArrow = resources.getDrawable(R.drawable.ic_arrow_back_black_24dp ,null)
            upArrow.setTint(theme.getPrimaryColor())
            bar.setHomeAsUpIndicator(upArrow)
            bar.setBackgroundDrawable(ColorDrawable(Theme.getColor(context, R.attr.als_pdtColor)))
        }
        activity?.window?.statusBarColor = Theme.getColor(context, R.attr.als_ctdColor)

        // Sets the empty view's color, title and message from semantics, which must already be
        // loaded above.
        EmptyView.Builder.forView(emptyView)
                .color(Color.WHITE)
                .title(semantics.getEmptyViewErrorTitle())
                .message(semantics.getViewErrorSubtitle())
                .build()

        actionBar?.run {
            val title = CustomFontManager.getInstance(requireContext())
                    .createStyledText(semantics.getFiltersTitle(),
                            resources.getInteger(R.integer.fs_title))
            // The span covers the whole styled title.
            title.setSpan(ForegroundColorSpan(theme.getPrimaryTextColor()), 0, title.length, 0)
            subtitle = title
        }

        // Builds the filter views once, from the first state that carries data
        disposables += viewModel.filterViewState
                .subscribeOn(Schedulers.io())
                .filter { state -> state.data != null }
                .take(1)
                .map{it.data}
                .cast(FilterDataViewModel::class.java)
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::renderFilters, this::showError)
    }

    /**
     * Builds the tracking route from the navigation parameters and the action bar title; a null
     * title becomes the text "null".
     */
    protected open fun openFilterScreen() {
        val params = navigation
        params?.let {
            ScreenTracker.trackScreenViewAsync(
                FiltersRoute(it, actionBar?.title.toString())
            )
        }
    }


    private fun onClearClicked(view: View) {
        // The clear action sends LoadFilters.
        viewModel.sendIntent(FilterIntent.LoadFilters)
    }

    private fun onApplyClicked(unit: Unit) {
        viewModel.sendIntent(FilterIntent.ApplyFilters)
    }


    /**
     * Sends the view's index in filterViews with the raw value the view emitted.
     */
    private fun onSelectionChanged(i: Int, o: Any) {
        viewModel.sendIntent(FilterIntent.SelectFilterValue(i, o))
    }

    private fun onStateChanged(i: Int, o: Any) {
        viewModel.sendIntent(FilterIntent.ChangeFilterValue(i, o))
    }
}
