/*
 * Hosts the Today screen as one vertical list that shows a header adapter followed by the schedule
 * card adapter. Both adapters get their data from TodayViewModel state, which is collected while
 * the fragment's view exists. Each state can also start side effects: routing a deep link,
 * starting a login, or dispatching a take-over action. Every user action and every finished side
 * effect goes back to the view model as an intent through onIntent, and that produces the next
 * state. Components, adapters and the view model are created lazily on first use. The status bar
 * controller is attached in onActivityCreated and cleared in onDestroy.
 */
package app.today

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EdgeEffect
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.ActionComponent as ActionsComponent
import app.action.handling.dispatch
import actions.view.ActionViewFactory
import analytics.Nav
import app.agenda.ui.ScheduleAdapter
import app.content.Theme
import app.extensions.getAppComponent
import app.extensions.getEventBaseApplication
import app.extensions.getScreenComponent
import app.schedule.ColorResources
import app.schedule.DrawableResources
import app.schedule.IdResources
import app.schedule.ScheduleAppComponent
import app.schedule.ScheduleDependencies
import app.state.RenderState
import app.sync.AttendeeSyncManager
import app.today2.TodayComponent
import app.today.ViewIntent as TodayViewIntent
import app.ui2.LifecycleFragment
import app.util.ActionRouter
import binding.RecyclerViewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.rx2.asFlow
import schedule.AuthenticationState

class TodayFragment : LifecycleFragment() {
    private lateinit var binding: RecyclerViewBinding

    private val repositoryLazy = lazy {
        getEventBaseApplication().getScreenComponent<TodayComponent>()
    }
    private val viewModelLazy = lazy {
            // The view model is scoped to the activity, so it outlives this fragment's view and
            // keeps its state when the fragment is recreated.
            requireActivity().let { ViewModelProvider(it, repository.createViewModelFactory()).get(TodayViewModel::class.java) }
    }

    private val navigationStatusBarControllerLazy = lazy {
        DrawerStatusBarController(requireContext())
    }

    private val navigationStatusBarController by navigationStatusBarControllerLazy
    private val actionHandlerLazy = lazy {
        getAppComponent<ActionsComponent>().actionRegistry
    }

    private val actionHandler by actionHandlerLazy

    private val repository by repositoryLazy

    private val viewModel by viewModelLazy

    private val headerAdapterLazy = lazy {
        // Intents raised from header items go to the same onIntent path as the rest of the screen.
        HeaderAdapter(repository.imageLoader, repository.createTodayItem(this::onIntent))
    }
    private val headerAdapter by headerAdapterLazy

    private val cardAdapterLazy = lazy {
        // Builds the card list adapter from the schedule components. Action clicks are reported as
        // ActionIntent with the List layout, and item work runs in the fragment's lifecycle scope
        // on the Main dispatcher.
        getEventBaseApplication().getScreenComponent<ScheduleDependencies>().let { screenComponent ->
            getAppComponent<ScheduleAppComponent>().let { appComponent ->
                ScheduleAdapter(screenComponent.eventCatalog,
                        appComponent.createReporter(),
                        ActionViewFactory(actionHandler),
                        {
                            onIntent(TodayViewIntent.ActionIntent(it, TodayViewIntent.CardLayout.List))
                        },
                        lifecycleScope + Dispatchers.Main)

            }
        }
    }
    private val listAdapter by cardAdapterLazy

    private fun handleState(state: TodayViewModel.TodayState) {
        // Only a RenderReady take-over is handled; any other render state leaves this method
        // without doing anything.
        state.takeOverRenderState.takeIf { it is RenderState.RenderReady } ?: return

        // This cast always holds, because the line above returns for every other type.
        val renderHandler = (state.takeOverRenderState as RenderState.RenderReady).current
        // Reads the card layout stored as a tag on the render state, so the intent that consumes
        // the take-over carries the same layout back.
        val layout = state.takeOverRenderState.getTag<TodayViewIntent.CardLayout>(TodayViewIntent.CardLayout)
        val activity = requireActivity()

        // When dispatch returns false the take-over is still consumed, with the render
        // handler itself as the result, so the same take-over is not offered again on the next
        // state.
        if (!dispatch(actionHandler, activity, renderHandler, {
            onIntent(TodayViewIntent.ConsumeTakeOverIntent(renderHandler, it, layout))
        })) {
            onIntent(TodayViewIntent.ConsumeTakeOverIntent(renderHandler, renderHandler, layout))
        }
    }

    private fun onIntent(viewIntent: TodayViewIntent) {
        viewModel.onIntent(viewIntent)
    }


    /**
     * Turns the login outcome into an auth state: failure and decline both give NOT_AUTHENTICATED,
     * and acceptance gives AUTHENTICATED whatever the force flag is.
     */
    private val authCallback = object : AttendeeSyncManager.SyncResultCallback {
        override fun onFailure() {
            onIntent(TodayViewIntent.AuthChangeIntent(AuthenticationState.NOT_AUTHENTICATED))
        }

        override fun onDeclined() {
            onIntent(TodayViewIntent.AuthChangeIntent(AuthenticationState.NOT_AUTHENTICATED))
        }

        override fun onAccepted(force: Boolean) {
            onIntent(TodayViewIntent.AuthChangeIntent(AuthenticationState.AUTHENTICATED))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The status bar controller gets the activity before the superclass handles activity
        // creation.
        navigationStatusBarController.attachActivity(requireActivity())
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The schedule style is applied before inflation so the views inflated below pick it up from
        // the context.
        getEventBaseApplication().getScreenComponent<ScheduleDependencies>()
            .scheduleStyle
            .applyStyle(requireContext())

        binding = RecyclerViewBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun shouldRegisterOnCreate() = false

    override fun onDestroy() {
        super.onDestroy()

        // Removes the scroll listener added in onViewCreated and detaches the status bar
        // controller from the activity.
        binding.recyclerView.clearOnScrollListeners()
        navigationStatusBarController.clearActivity()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        // Makes the status bar transparent so the header can draw behind it.
        navigationStatusBarController.applyTransparentBar()

        activity.findViewById<DrawerLayout>(IdResources.drawer_layout)
            .also { drawerLayout ->
                drawerLayout.findViewById<View?>(IdResources.leftDrawerViewPadding)?.visibility =
                        View.GONE

                // The controller also listens to drawer events, not only to list scrolling.
                drawerLayout.addDrawerListener(navigationStatusBarController)

                drawerLayout.findViewById<View>(IdResources.nav_host_coordinator_layout)
                    .apply {
                        // The coordinator now handles system windows itself, and the padding view
                        // inside it gets zero height, so the content is no longer pushed down by
                        // that view.
                        fitsSystemWindows = true
                    }
                    .findViewById<View>(IdResources.leftDrawerViewPadding)
                    .apply {
                        updateLayoutParams<ViewGroup.LayoutParams> {
                            height = 0
                        }
                    }
            }

        binding.apply {
            recyclerView.apply {
                layoutManager = LinearLayoutManager(requireContext())
                // Header rows come first, then the schedule cards, all in one scrolling list.
                adapter = ConcatAdapter(
                    headerAdapter,
                    listAdapter
                )


                val dividerItemDecoration =
                    DividerItemDecoration(context, LinearLayout.VERTICAL)
                        .apply {
                            this.setDrawable(context.getDrawable(DrawableResources.today_divider)!!)
                        }
                        .also(this::addItemDecoration)

                val scrollingEdgeColor = Theme.getColor(context, ColorResources.scroll_edge_color)

                edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
                    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
                        return super.createEdgeEffect(view, direction).apply {
                            setColor(scrollingEdgeColor)
                        }
                    }
                }

                // Passes each insets dispatch to the header adapter and returns the insets
                // unconsumed, so child views still receive them.
                ViewCompat.setOnApplyWindowInsetsListener(recyclerView) { _, insets ->
                    headerAdapter.setWindowInsets(WindowInsetsCompat(insets))

                    insets
                }
                // Asks for a new insets dispatch so the listener above runs even if insets were
                // already applied before it was set.
                recyclerView.requestApplyInsets()

                addOnScrollListener(navigationStatusBarController.scrollListener)
            }
        }.also {
            // Forces the header to rebind once the list and its adapters are set up.
            headerAdapter.notifyDataSetChanged()

            // Collecting in the view lifecycle scope stops the collection when the view is
            // destroyed and starts it again for each new view.
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.getState().collect {
                    headerAdapter.setHeader(it.header)
                    // Loading the list runs in a child coroutine, so the header and side effects
                    // below are handled without waiting for the list to finish; every state starts
                    // its own load.
                    launch {
                        listAdapter.setItems(it.list, null).ignoreElement().toObservable<Unit>().asFlow().collect()
                    }

                    if (it.deepLink != null) {
                        // The deep link is cleared before it is routed, so a later state emission
                        // does not route the same link again.
                        onIntent(TodayViewIntent.ClearEphemeralIntent)
                        ActionRouter.routeDefault(Nav(it.deepLink))
                    }

                    if (it.authState == AuthenticationState.REQUESTED) {
                        AttendeeSyncManager.getInstance().startLogin(activity, authCallback)
                        // Moving straight to AUTHENTICATING means later emissions no longer carry
                        // REQUESTED, so the login is not started twice.
                        onIntent(TodayViewIntent.AuthChangeIntent(AuthenticationState.AUTHENTICATING))
                    }

                    // Take-over handling comes last, after the header, list, deep link and login
                    // for this state.
                    handleState(it)
                }
            }
        }
    }
}
