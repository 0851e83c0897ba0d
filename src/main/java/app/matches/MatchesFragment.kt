/*
 * Shows a paged list of matches with an optional header cell, a rotating ad banner and an empty
 * state whose button action depends on the attendee sync state. onViewCreated first reads filters
 * from the navigation in resetState, then builds the views in a fixed order and starts collecting
 * both the view model's UiState and the paging adapter's load states. onResume registers for bus
 * events, posts a page view and dispatches a FilterSpec.Config built from pageName, typeFilters
 * and detailDisplayTypes. renderState turns each resulting state into loading, empty or list
 * display. The ad rotator runs between onStart and onStop and pauses or resumes with scroll
 * direction.
 */
package app.matches

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.ScreenMatches
import analytics.Nav
import app.adapter.OnHeaderHeightListener
import app.agenda.ScheduleScreen
import app.extensions.getScreenComponent2
import app.item.Item
import app.recommendations.ObjectTypeDTO as ObjectTypeDto
import app.screens.ScreenTracker
import app.sync.AttendeeSyncManager
import app.sync.RestrictionChecker
import app.ui.AdBannerRotator
import app.ui2.LifecycleFragment
import app.util.ActionRouter
import app.util.BottomBarFinder
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.recommendations.screen.view.cells.CellFactory
import com.selbero.azimov.view.BottomBarView
import com.selbero.azimov.view.emptyview.EmptyView
import com.squareup.otto.Subscribe
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.bus.EventBus
import match.list.HeaderAdapter
import match.list.LoadStateAdapter
import match.list.MatchAdapter
import recommendation.RecommendationComponent
import recommendation.app.RecommendationsComponent
import recommendations2.R
import viewutil.hide
import viewutil.show

/**
 * Every setup step, renderer and state hook is protected open, so subclasses can replace any
 * single step while onViewCreated keeps the order in which they run.
 */
open class MatchesFragment : LifecycleFragment(),
    OnHeaderHeightListener {

    /**
     * These lateinit views are assigned during onViewCreated; touching one before that point
     * throws UninitializedPropertyAccessException.
     */
    protected open lateinit var recyclerView: RecyclerView
    protected open lateinit var loadingView: ProgressBar
    protected open lateinit var adController: AdBannerRotator
    protected open lateinit var imageSwitcher: ImageSwitcher

    /**
     * Stays null when the list adapter creates no header cell, and in that case the list has no
     * header.
     */
    private var adAdapter: HeaderAdapter? = null
    /**
     * Holds the collection started for the latest Success, so the next Success can cancel it.
     */
    private var pagingJob: Job? = null

    protected open lateinit var pagingAdapter: MatchAdapter
    protected open var bottomBar: BottomBarView? = null

    protected open lateinit var emptyViewContainer: EmptyView

    protected open lateinit var emptyView: EmptyView
    protected open lateinit var emptyViewTextTitle: TextView
    protected open lateinit var emptyViewTextSubtitle: TextView
    protected open lateinit var emptyViewImageIcon: ImageView
    protected open lateinit var emptyViewButtonLogin: Button

    private var pageName: String? = null

    /**
     * resetState puts at most one entry here, built from the first navigation object type.
     */
    private var typeFilters: Set<ObjectTypeDto> = emptySet()
    private var detailDisplayTypes: Set<String> = emptySet()

    private val sessionManager: RecommendationComponent by lazy {
        ProductCore.getInstance().getScreenComponent2(RecommendationComponent::class)
    }

    /**
     * Scoped to the activity with the component's factory, so the same view model instance
     * outlives a recreated fragment view within that activity.
     */
    private val viewModel: MatchesScreenViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            sessionManager.getViewModelFactory()
        )[MatchesScreenViewModel::class.java]
    }

    private fun createCellsFactory(objectTypeDto: Set<ObjectTypeDto>): CellFactory {
        return CellFactory(requireActivity(), objectTypeDto)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_matches,
            viewGroup, false
        )
    }

    protected open fun setupProgressBar(view: View) {
        this.loadingView = view.findViewById(R.id.progress_loader)
    }

    protected open fun dispatchIntent(intent: FilterSpec) {
        this.viewModel.onIntent(intent)
    }

    /**
     * The first branch that matches picks the button action. When none matches, no listener is set
     * and renderEmptyState hides the button. For example, with a sync token, no pending login
     * sync, a tag filter, a logged-in user and the add-tags config on, the button opens tag
     * selection.
     */
    protected open fun createEmptyState(emptyView: EmptyView): ActionItem {
        val syncManager = AttendeeSyncManager.getInstance()
        val isAttendeeListEnabled = ProductCore.getInstance()
            .getComponent(RecommendationsComponent::class.java)
            .createConfig()
            .isShowAddTagsButton()
        // True only when a filter's type equals this exact literal.
        val withTagFilters =
            this.typeFilters.any { objectTypeDto -> objectTypeDto.type == "a" }

        val actionItemBuilder = ActionItem.ActionItemBuilder(sessionManager.getAccessibilityStrings())
            .withAttendeeApi(syncManager)
            .withSelected(withTagFilters)
            .withDisabled(
                !RestrictionChecker.getInstance()
                    .isFeatureAllowed(RestrictionChecker.Feature.attendee_list)
            )

        if (!syncManager.hasSyncToken()) {
            actionItemBuilder.withOnClick(View.OnClickListener { view ->
                onEmptyRetryClick(
                    this,
                    emptyView,
                    view
                )
            })
        } else if (syncManager.requiresLoginSync()) {
            actionItemBuilder.withOnClick(View.OnClickListener { view ->
                onLoginButtonClick(this, view)
            })
        } else if (withTagFilters && syncManager.hasLoggedIn() && isAttendeeListEnabled) {
            actionItemBuilder.withOnClick(View.OnClickListener { view ->
                onTagsClick(view)
            })
        }

        return actionItemBuilder.build()
    }


    /**
     * A missing bottom bar is tolerated: the safe calls then skip theming and hiding.
     */
    protected open fun attachBottomBar(bottomBarView: BottomBarView?) {
        this.bottomBar = bottomBarView
        this.bottomBar?.applyTheme()
        this.bottomBar?.hide()
    }

    /**
     * The four child views are looked up on the view built by the builder and kept for
     * renderEmptyState. The returned outer EmptyView is the one that later receives setState.
     */
    protected open fun inflateEmptyView(): EmptyView {
        val emptyView = EmptyView(requireActivity())
        val stateView = EmptyView.Builder.forView(emptyView).build()

        this.emptyViewTextTitle = stateView.findViewById(R.id.title)
        this.emptyViewTextSubtitle = stateView.findViewById(R.id.message)
        this.emptyViewImageIcon = stateView.findViewById(R.id.image)
        this.emptyViewButtonLogin = stateView.findViewById(R.id.button)
        return emptyView
    }


    /**
     * The banner key is chosen by AdBannerRotator.firstNonEmpty from the navigation's adPage and
     * the screen's default layout key. adController must exist before onStart, which calls start
     * on it.
     */
    protected open fun setupImageSwitcher(view: View) {
        this.imageSwitcher = view.findViewById(R.id.is_switcher)
        val nav = getNavigation()
        adController = AdBannerRotator(
            AdBannerRotator.firstNonEmpty(
                nav?.adPage,
                ScreenMatches.getLayoutMatchKey()
            ),
            imageSwitcher,
            this
        )
    }

    protected open fun bindBottomBar(view: View) {
        attachBottomBar(BottomBarFinder.findBottomBar(view, R.id.bottom_bar))
    }

    protected open fun setupEmptyViews(view: View) {
        emptyViewContainer = view.findViewById(R.id.empty)
        emptyView = inflateEmptyView()
        emptyViewContainer.addView(emptyView)
    }


    /**
     * The RelativeLayout only serves as the parent passed to createView and is never attached.
     * This step must run after resetState, because it reads pageName and typeFilters, and before
     * setupRecyclerView, which reads adAdapter.
     */
    protected open fun setupHeaderAd(view: View) {
        val parent = RelativeLayout(activity)
        val cellView = sessionManager.createListAdapter()
            .createView(
                pageName, typeFilters.toList(),
                parent
            )
        if (cellView != null) {
            this.adAdapter = HeaderAdapter(cellView)
        }
    }

    protected open fun setupRecyclerView(view: View) {
        this.recyclerView = view.findViewById(R.id.recycler_view)
        this.recyclerView.setLayoutManager(LinearLayoutManager(context))
        // Scrolling up resumes banner rotation and hides the switcher. Scrolling down pauses
        // rotation and shows it.
        this.recyclerView.addOnScrollListener(object : ScrollDirectionListener() {
            override fun onScrolledUp() {
                adController.resume()
                imageSwitcher.hide()
            }

            override fun onScrolledDown() {
                adController.pause()
                imageSwitcher.show()
            }
        })
        this.pagingAdapter = MatchAdapter(
            requireActivity(),
            this.createCellsFactory(typeFilters)
        )
        // The load state footer wraps the match adapter. When a header exists, a ConcatAdapter
        // puts it first, so the header sits at position 0 ahead of all matches.
        var withLoadStateFooter = this.pagingAdapter.withLoadStateFooter(LoadStateAdapter())

        val adAdapter = this.adAdapter
        if (adAdapter != null) {
            withLoadStateFooter = ConcatAdapter(adAdapter, withLoadStateFooter)
        }
        this.recyclerView.setAdapter(withLoadStateFooter)
    }

    /**
     * The fields are cleared first so that a view built without navigation starts with no filters.
     * Only the first object type is used, and a null or empty "sub_type" parameter becomes null.
     * For example, objTypes ["x","y"] with sub_type "" gives {ObjectTypeDto("x", null)}.
     */
    protected open fun resetState() {
        this.typeFilters = emptySet()
        this.detailDisplayTypes = emptySet()
        this.pageName = null
        val nav = getNavigation()
        if (nav != null) {
            pageName = nav.source
            detailDisplayTypes = nav.detailDisplayTypes.toSet()
            val objTypes = nav.objTypes
            if (!objTypes.isNullOrEmpty()) {
                val type = objTypes.first()
                val stringParam = nav.getParam("sub_type")
                val str =
                    if (TextUtils.isEmpty(stringParam)) null else stringParam
                typeFilters = setOf(
                    ObjectTypeDto(type, str)
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Bus events reach this fragment only between onResume and onPause. Events sent while
        // paused are lost, but onResume reloads anyway.
        EventBus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.register(this)
        postPageViewEvent()
        // Each resume re-sends the current filter config to the view model.
        reloadData()
    }


    override fun onStart() {
        super.onStart()
        adController.start()
    }

    override fun onStop() {
        super.onStop()
        adController.stopRotation()
    }

    override fun onHeaderHeightChanged(height: Int) {
    }

    /**
     * Runs on resume, on either bus login event and after a successful login, each time with the
     * same three fields.
     */
    protected open fun reloadData() {
        dispatchIntent(
            FilterSpec.Config(
                pageName,
                typeFilters,
                detailDisplayTypes
            )
        )
    }

    protected open fun showLoadingState() {
        this.loadingView.show()
        this.emptyViewContainer.hide()
        this.recyclerView.hide()
    }

    protected open fun showEmptyState() {
        renderEmptyState(createEmptyState(emptyView))
        emptyViewContainer.show()
        recyclerView.hide()
        loadingView.hide()
    }

    /**
     * Errors share the empty-state rendering, and the throwable is not displayed.
     */
    protected open fun showError(th: Throwable?) {
        showEmptyState()
    }

    protected open fun renderSuccess(pagingDataFlow: Flow<PagingData<Item>>) {
        // Tied to the view lifecycle, so paging collection stops when the view is destroyed.
        // collectLatest drops an older PagingData as soon as a newer one arrives, and a newer
        // Success cancels the collection of the previous one.
        pagingJob?.cancel()
        pagingJob = viewLifecycleOwner.lifecycleScope.launch {
            // The list is shown before the first page arrives. From then on, the spinner is driven
            // by LoadStateCollector.
            loadingView.hide()
            emptyViewContainer.hide()
            recyclerView.show()
            pagingDataFlow.collectLatest { pagingData ->
                pagingAdapter.submitData(pagingData)
            }
        }
    }

    protected open fun renderState(viewState: UiState) {
        when (viewState) {
            is UiState.Loading -> showLoadingState()
            is UiState.Empty -> showEmptyState()
            is UiState.Failure -> showError(viewState.error)
            is UiState.Success -> renderSuccess(viewState.data)
            is UiState.Idle -> Unit
        }
    }

    /**
     * Both overloads share a name. The bus tells them apart by parameter type, and each triggers a
     * reload.
     */
    @Subscribe
    open fun onAttendeeLogin(d: AttendeeSyncManager.PendingSyncEvent?) {
        reloadData()
    }

    @Subscribe
    open fun onAttendeeLogin(d: AttendeeSyncManager.UserLoggedInEvent?) {
        reloadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resetState()
        setupProgressBar(view)
        setupHeaderAd(view)
        bindBottomBar(view)
        setupImageSwitcher(view)
        setupEmptyViews(view)
        setupRecyclerView(view)
        // Collection of view states pauses whenever the view drops below STARTED and restarts when
        // it is started again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getState()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect(StateCollector())
        }

        // Load states are collected for the whole view lifetime, not only while the view is
        // started.
        viewLifecycleOwner.lifecycleScope.launch {
            pagingAdapter.loadStateFlow
                .collect(LoadStateCollector())
        }
    }

    protected open fun postPageViewEvent() {
        val nav = getNavigation()
        if (nav != null) {
            // A screen view is tracked only when navigation data is present.
            ScreenTracker.trackScreenViewAsync(ScheduleScreen(nav))
        }
    }

    private inner class LoadStateCollector : FlowCollector<CombinedLoadStates> {
        override suspend fun emit(value: CombinedLoadStates) {
            emitLoadState(value)
        }

        private fun emitLoadState(loadStates: CombinedLoadStates) {
            // During a refresh the spinner is shown. It is hidden only once the adapter holds
            // items; otherwise it is left as it is and the UiState rendering decides.
            if (loadStates.refresh is LoadState.Loading) {
                loadingView.show()
            } else if (pagingAdapter.itemCount > 0) {
                loadingView.hide()
            }
        }

    }

    private inner class StateCollector : FlowCollector<UiState> {
        override suspend fun emit(value: UiState) {
            emitState(value)
        }

        private fun emitState(value: UiState) {
            renderState(value)
        }
    }

    protected open fun renderEmptyState(defaultEmptyView: ActionItem) {
        // Title, subtitle, icon and button are filled only when the item's state is 0. The state
        // itself is passed to the empty view in every case.
        if (defaultEmptyView.state == 0) {
            emptyViewTextTitle.text = defaultEmptyView.title
            emptyViewTextTitle.show()
            emptyViewTextSubtitle.text = defaultEmptyView.description
            emptyViewTextSubtitle.show()
            emptyViewImageIcon.setImageResource(defaultEmptyView.iconRes)
            emptyViewImageIcon.show()

            val listener = defaultEmptyView.clickListener
            // The button appears only when createEmptyState attached a click action.
            if (listener != null) {
                emptyViewButtonLogin.setText(defaultEmptyView.buttonText)
                emptyViewButtonLogin.setOnClickListener(listener)
                emptyViewButtonLogin.show()
            } else {
                emptyViewButtonLogin.hide()
            }
        }
        emptyView.setState(defaultEmptyView.state)
    }

    /**
     * These helpers receive the fragment explicitly as h instead of capturing it.
     */
    companion object {
        private fun onTagsClick(view: View) {
            val nav = Nav("/tags_selection")
            // The user id is turned into the serial string by concatenation.
            nav.setSerial("" + AttendeeSyncManager.getInstance().userId)
            ActionRouter.routeDefault(nav)
        }

        /**
         * Nothing happens without an attached activity. The login callback reloads data only when
         * the result is exactly true, so false and null are both ignored.
         */
        private fun onLoginButtonClick(h: MatchesFragment, view: View?) {
            val activity = h.activity
            if (activity != null) {
                AttendeeSyncManager.getInstance()
                    .requestLogin(activity) { result -> onLoginResult(h, result) }
            }
        }

        private fun onLoginResult(h: MatchesFragment, result: Boolean?) {
            if (result == true) {
                h.reloadData()
            }
        }

        private fun onEmptyRetryClick(
            h: MatchesFragment,
            emptyView: EmptyView,
            view: View?
        ) {
            val activity = h.activity
            if (activity != null) {
                // The empty view is switched to state 1 before login starts. A declined or failed
                // login restores STATE_DEFAULT.
                emptyView.setState(1)
                AttendeeSyncManager.getInstance().startLogin(
                    activity,
                    object : AttendeeSyncManager.SyncResultCallback {
                        override fun onAccepted(z: Boolean) {
                        }

                        override fun onDeclined() {
                            emptyView.setState(EmptyView.STATE_DEFAULT)
                        }

                        override fun onFailure() {
                            emptyView.setState(EmptyView.STATE_DEFAULT)
                        }
                    })
            }
        }
    }
}
